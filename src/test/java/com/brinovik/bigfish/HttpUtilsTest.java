package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bin.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class HttpUtilsTest extends StubTestBase {

    @Test
    public void getPostAndBitmapReadTheServer() throws Exception {
        assertTrue(HttpUtils.getDataByUrl(PubConst.mApiHostUrl + "/info/infoDetail?id=1")
                .contains("<h1>大鱼学堂春季课程上线</h1>"));
        String answer = HttpUtils.postDataByUrl(PubConst.mApiHostUrl + "/class/classInfo", "{\"id\":\"c2\"}");
        assertEquals("李老师", new JSONObject(answer).getString("mainTeacher"));
        Bitmap bitmap = HttpUtils.loadBitmapFromUrl(PubConst.mApiHostUrl + "/pic/class1.png");
        assertEquals(60, bitmap.getWidth());
    }

    @Test
    public void badAddressesGiveNothing() throws Exception {
        assertNull(HttpUtils.getDataByUrl("not a url"));
        assertNull(HttpUtils.getDataByUrl(PubConst.mApiHostUrl + "/info/infoDetail?id=404"));
        assertNull(HttpUtils.loadBitmapFromUrl(PubConst.mApiHostUrl + "/pic/none.gif"));
        assertNull(HttpUtils.postDataByUrl(PubConst.mApiHostUrl + "/class/none", "{}"));
    }

    @Test
    public void serializeJoinsPairs() {
        HashMap<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "2&c=3");
        String query = HttpUtils.serialize(map);
        assertTrue(query.equals("a=1&b=2%26c%3D3") || query.equals("b=2%26c%3D3&a=1"));
    }
}
