package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends StubTestBase {

    /** Pays with a note: the server keeps the order, the payment answers unpaid and says so. */
    private JSONObject pay(Activity activity, String note) {
        ((EditText) activity.findViewById(R.id.orderNote)).setText(note);
        activity.findViewById(R.id.subscribe).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付未完成：用户中途取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getOrders().size());
        return server.getOrders().get(0);
    }

    private static Intent product(String id, String type, String name, String price) {
        return new Intent().putExtra("id", id).putExtra("type", type).putExtra("productName", name)
                .putExtra("price", price);
    }

    /** A tip for a free document: its price 0 shows as 1. */
    @Test
    public void tipFreeDocument() throws Exception {
        String userId = logIn("tipper");
        Activity tip = Robolectric.buildActivity(BonusActivity.class,
                product("d1", "1", "第一课：安装开发环境", "0")).setup().get();
        assertEquals("1", ((TextView) tip.findViewById(R.id.price)).getText().toString());
        JSONObject order = pay(tip, "谢谢老师");
        assertEquals("谢谢老师", order.getString("note"));
        assertEquals("d1", order.getString("id"));
        assertEquals(userId, order.getString("userId"));
    }

    /** Buying a class orders it at its price. */
    @Test
    public void buyClass() throws Exception {
        logIn("student");
        Activity buy = Robolectric.buildActivity(OrderActivity.class,
                product("c1", "2", "Java 编程入门", "300")).setup().get();
        assertEquals("Java 编程入门", ((TextView) buy.findViewById(R.id.productName)).getText().toString());
        JSONObject order = pay(buy, "开发票");
        assertEquals("2", order.getString("type"));
        assertEquals("300", order.getString("price"));
        assertEquals("开发票", order.getString("note"));
    }
}
