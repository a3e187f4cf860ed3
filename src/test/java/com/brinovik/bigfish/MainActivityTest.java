package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;


import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends StubTestBase {

    /** Starts the activity that the manifest's launcher intent names. */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.brinovik.bigfish");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, intent.setClassName(info.activityInfo.packageName,
                info.activityInfo.name)).setup().get();
    }

    /** The start: the launcher shows the info tab filled from the server; prints the screen. */
    @Test
    public void launcherShowsInfoRows() throws Exception {
        Activity activity = launch();
        final ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 4);

        List<String> texts = shownTexts(activity.getWindow().getDecorView());
        System.out.println("First screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(texts.contains("会员优惠活动开始啦"));
    }

    /** A user saved by an earlier run is back after the start. */
    @Test
    public void startRestoresSavedUser() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(PubConst.mLocalInfoName, 0).edit()
                .putString("userId", "u7").putString("nickName", "小鱼").commit();
        launch();
        assertEquals("u7", PubUserInfo.getUserId());
        assertEquals("小鱼", PubUserInfo.getNickName());
    }
}
