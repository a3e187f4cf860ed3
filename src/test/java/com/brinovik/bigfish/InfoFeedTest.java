package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brinovik.bigfish.inter.IInfoListViewItem;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bigfish.view.WsListView;
import com.brinovik.bin.HttpUtils;
import com.brinovik.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InfoFeedTest extends StubTestBase {

    private static List<String> ids(WsListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((IInfoListViewItem) list.getItemAtPosition(i)).map.get("id").toString());
        }
        return ids;
    }

    private static void touch(WsListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    /** First load newest first in all three styles, load more appends older rows, pull finds none newer. */
    @Test
    public void feedLoadsPagesAndRefreshes() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WsListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 4);
        assertEquals(Arrays.asList("10", "9", "8", "7"), ids(list));
        List<String> texts = shownTexts(list);
        // info 10 has style 0, 9 style 2 and 8 style 1
        assertTrue(texts.containsAll(Arrays.asList("会员优惠活动开始啦", "老师答疑时间调整", "线下交流会花絮")));
        final ImageView picture = list.getChildAt(2).findViewById(R.id.main_pic2);
        waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            return shown.getWidth() != shown.getHeight();   // the stand-in's picture, not the square placeholder
        });

        list.setSelection(3);
        waitFor(() -> list.getLastVisiblePosition() == 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 8);
        assertEquals(Arrays.asList("10", "9", "8", "7", "6", "5", "4", "3"), ids(list));

        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_UP, 300);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, list.getCount());
    }

    /** A failed load more says why and leaves the list ready to load again. */
    @Test
    public void failedLoadMoreCanBeRetried() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WsListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 4);
        list.setSelection(3);
        waitFor(() -> list.getLastVisiblePosition() == 3);

        PubConst.mApiHostUrl += "/gone";        // the server answers 404
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("请求失败");
        server.stop();                          // no server at all
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("请求超时");
        server = new StubServer(0);
        PubConst.mApiHostUrl = "http://127.0.0.1:" + server.getPort() + "/bigfish";
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 8);
    }

    /** An answer that comes after the tab was left is dropped. */
    @Test
    public void answerAfterLeavingTabIsDropped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WsListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 4);
        long done = ThreadPool.mThreadPoolExecutor.getCompletedTaskCount();
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_UP, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (ThreadPool.mThreadPoolExecutor.getCompletedTaskCount() == done) {
            Thread.sleep(10);                   // the answer (none newer) waits for the main looper
        }
        activity.findViewById(R.id.tab_group).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A row opens InfoShowActivity, which loads that info's page from the server. */
    @Test
    public void rowOpensInfoPage() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WsListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 4);
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoShowActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(InfoShowActivity.class, started).setup().get();
        String url = shadowOf(page.<android.webkit.WebView>findViewById(R.id.webpage)).getLastLoadedUrl();
        assertEquals(PubConst.mApiHostUrl + "/info/infoDetail?id=9", url);
        assertTrue(HttpUtils.getDataByUrl(url).contains("<h1>老师答疑时间调整</h1>"));

        page.findViewById(R.id.back_arrow).performClick();
        assertTrue(page.isFinishing());
    }
}
