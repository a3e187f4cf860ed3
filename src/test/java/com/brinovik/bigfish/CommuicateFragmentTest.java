package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommuicateFragmentTest extends StubTestBase {

    /** The groups tab lists both groups; the group button opens the chat, whose back closes it. */
    @Test
    public void groupsTabOpensChat() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_group).performClick();
        waitFor(() -> main.findViewById(R.id.group_list) != null);
        ListView groups = main.findViewById(R.id.group_list);
        assertEquals(2, groups.getCount());
        assertTrue(shownTexts(groups).containsAll(Arrays.asList("java技术开发群3", "讨论JAVA开发技术",
                "web前端技术讨论群", "讨论javascript, css, html等开发技术")));

        main.findViewById(R.id.btn_group).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        assertEquals("333", ((TextView) chat.findViewById(R.id.chat_name)).getText().toString());
        chat.findViewById(R.id.back_arrow).performClick();
        assertTrue(chat.isFinishing());
    }
}
