package com.brinovik.bigfish;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;
import com.brinovik.bin.HttpUtils;
import com.brinovik.bin.MD5Util;
import com.brinovik.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in on a free port (or -Dstub.port), points the app at it and starts
 * each test with no user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(Integer.getInteger("stub.port", 0));
        PubConst.mApiHostUrl = "http://127.0.0.1:" + server.getPort() + "/bigfish";
        PubUserInfo.setUserInfo(RuntimeEnvironment.getApplication(), "", "", "");
        PubUserInfo.setToken("");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers a user at the server and logs it in; answers its id. */
    protected static String logIn(String name) throws Exception {
        JSONObject answer = new JSONObject(HttpUtils.postDataByUrl(PubConst.mApiHostUrl + "/user/appRegister",
                new JSONObject().put("userName", name).put("passWord", MD5Util.getMD5("pw")).toString()));
        String userId = answer.getJSONObject("con").getString("userId");
        PubUserInfo.setUserInfo(RuntimeEnvironment.getApplication(), userId, name, "");
        return userId;
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the visible TextViews (buttons too) under the view. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
