package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.bigfish.entity.EptNewClassMediaInfo;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bin.HttpUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassTest extends StubTestBase {

    private static ClassActivity openClass() {
        Intent intent = new Intent().putExtra("id", "c1").putExtra("titleName", "Java 编程入门");
        final ClassActivity activity = Robolectric.buildActivity(ClassActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.doc_list)).getCount() == 3
                && ((TextView) activity.findViewById(R.id.outline_info)).length() > 0);
        return activity;
    }

    /** Answers the favourite dialog with yes. */
    private static void confirmFavorite(Activity activity) {
        activity.findViewById(R.id.favorite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** The class tab lists the classes; a row opens ClassActivity with its id and name. */
    @Test
    public void classTabOpensClass() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_class).performClick();
        waitFor(() -> main.findViewById(R.id.class_list) != null
                && ((ListView) main.findViewById(R.id.class_list)).getCount() == 2);
        ListView list = main.findViewById(R.id.class_list);
        assertTrue(shownTexts(list).containsAll(Arrays.asList("Java 编程入门", "王老师", "英语口语提升",
                "每天半小时，轻松提升日常英语口语。")));
        assertNotNull(((EptNewClassMediaInfo) list.getItemAtPosition(0)).getGroupIcon());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c2", started.getStringExtra("id"));
        assertEquals("英语口语提升", started.getStringExtra("titleName"));
    }

    /** The class page shows the class and its documents; a document, subscribe and settings answer. */
    @Test
    public void classPageShowsClassAndDocs() throws Exception {
        ClassActivity activity = openClass();
        assertEquals("主讲：王老师", ((TextView) activity.findViewById(R.id.group_intro_Info)).getText().toString());
        assertTrue(shownTexts(activity.findViewById(R.id.doc_list)).contains("第二课：变量与类型"));
        assertTrue(activity.findViewById(R.id.doc_list).getLayoutParams().height > 0);
        final ImageView picture = activity.findViewById(R.id.class_main_pic);
        waitFor(() -> picture.getDrawable() != null);

        ListView docs = activity.findViewById(R.id.doc_list);
        docs.performItemClick(docs.getChildAt(1), 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("d2", page.getStringExtra("id"));

        activity.findViewById(R.id.subscribe).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("c1", order.getStringExtra("id"));
        assertEquals("2", order.getStringExtra("type"));
        assertEquals("Java 编程入门", order.getStringExtra("productName"));
        assertEquals("300", order.getStringExtra("price"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar2);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_settings) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals("Click setting", ShadowToast.getTextOfLatestToast());
    }

    /** Favourite with a user stores it at the server; with none it sends nothing. */
    @Test
    public void favoriteNeedsUser() throws Exception {
        ClassActivity activity = openClass();
        long done = ThreadPool.mThreadPoolExecutor.getCompletedTaskCount();
        confirmFavorite(activity);
        waitFor(() -> ThreadPool.mThreadPoolExecutor.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        String userId = logIn("fan");
        confirmFavorite(activity);
        waitForToast("已经添加到我的收藏");
        String again = HttpUtils.postDataByUrl(PubConst.mApiHostUrl + "/favorite/app/add2MyFavorite",
                new JSONObject().put("id", "c1").put("type", "0").put("userId", userId).toString());
        assertEquals("2", new JSONObject(again).getString("retValue"));
    }
}
