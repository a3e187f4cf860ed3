package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bin.HttpUtils;

import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PageShowActivityTest extends StubTestBase {

    private static PageShowActivity open(String docId) {
        return Robolectric.buildActivity(PageShowActivity.class, new Intent().putExtra("id", docId)).setup().get();
    }

    private static String loadedUrl(PageShowActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webpage)).getLastLoadedUrl();
    }

    /** Calls the page's bridge as its script does, from the bridge's thread. */
    private static void onBridgeThread(PageShowActivity activity, Consumer<PageShowActivity.JsInteraction> script)
            throws Exception {
        final PageShowActivity.JsInteraction bridge = (PageShowActivity.JsInteraction)
                shadowOf((WebView) activity.findViewById(R.id.webpage)).getJavascriptInterface("control");
        FutureTask<Void> call = new FutureTask<>(() -> script.accept(bridge), null);
        new Thread(call).start();
        call.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the app the info of its page as the page's script does. */
    private static void runPageScript(PageShowActivity activity, boolean ordered) throws Exception {
        Matcher info = Pattern.compile("var info = (\\{.*\\});").matcher(HttpUtils.getDataByUrl(loadedUrl(activity)));
        assertTrue(info.find());
        String json = ordered ? info.group(1).replace("\"ordered\":\"0\"", "\"ordered\":\"1\"") : info.group(1);
        onBridgeThread(activity, bridge -> bridge.putInfoEx(json));
    }

    private static String text(PageShowActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void comment(PageShowActivity activity, String text, String answer) {
        ((EditText) activity.findViewById(R.id.comment_con)).setText(text);
        activity.findViewById(R.id.comment).performClick();
        waitForToast(answer);
    }

    /** The page loads with its user and token; a paid one shows its price and 购买, a free one 赞赏. */
    @Test
    public void pageShowsPriceFromScript() throws Exception {
        PageShowActivity paid = open("d2");
        assertEquals(PubConst.mApiHostUrl + "/doc/docDetailEx?id=d2&userId=&token=", loadedUrl(paid));
        runPageScript(paid, false);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.toolbar).getVisibility());
        assertEquals("¥20", text(paid, R.id.price));
        assertEquals("购买", text(paid, R.id.order));

        PageShowActivity free = open("d1");
        runPageScript(free, false);
        assertEquals("", text(free, R.id.price));
        assertEquals("赞赏", text(free, R.id.order));

        PageShowActivity ordered = open("d3");
        runPageScript(ordered, true);
        assertEquals("赞赏", text(ordered, R.id.order));
        assertEquals(0, ordered.findViewById(R.id.price).getLayoutParams().width);

        PageShowActivity byFields = open("d2");
        onBridgeThread(byFields, bridge -> bridge.putInfo("第二课：变量与类型", "2", "20"));
        assertEquals("¥20", text(byFields, R.id.price));
    }

    /** A comment needs a user and a short text; a user's comment is stored and shows on the page. */
    @Test
    public void commentBranches() throws Exception {
        PageShowActivity activity = open("d1");
        comment(activity, "很好", "请先登录或注册（免费），再提交评论!");

        logIn("reader");
        comment(activity, new String(new char[1001]).replace('\0', '长'), "评论内容过长,提交失败!");

        comment(activity, "讲得清楚", "提交评论成功!");
        assertEquals("javascript:loadComment()", loadedUrl(activity));
        String page = HttpUtils.getDataByUrl(PubConst.mApiHostUrl + "/doc/docDetailEx?id=d1");
        assertTrue(page.contains("<b>reader</b>: 讲得清楚"));
    }

    /** Favourite asks first, stores it, and a second time says it is there already. */
    @Test
    public void favoriteTwice() throws Exception {
        PageShowActivity activity = open("d2");
        logIn("collector");
        for (String expected : new String[] {"已经添加到我的收藏", "你已经收藏过这个文档!"}) {
            activity.findViewById(R.id.add_favorite).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            waitForToast(expected);
        }
    }

    /** Order: no user logs in first; price 0 tips, a price buys. */
    @Test
    public void orderBranches() throws Exception {
        PageShowActivity free = open("d1");
        runPageScript(free, false);
        free.findViewById(R.id.order).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        logIn("buyer");
        free.findViewById(R.id.order).performClick();
        assertEquals(BonusActivity.class.getName(),
                shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        PageShowActivity paid = open("d2");
        runPageScript(paid, false);
        paid.findViewById(R.id.order).performClick();
        Intent buy = shadowOf(paid).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("d2", buy.getStringExtra("id"));
        assertEquals("1", buy.getStringExtra("type"));
        assertEquals("第二课：变量与类型", buy.getStringExtra("productName"));
        assertEquals("20", buy.getStringExtra("price"));
    }
}
