/*
 * Shows the detail page of one feed record. onCreate reads the id extra, configures the
 * ScrollWebView with JavaScript on and zoom off, and loads the infoDetail URL for that id. handler
 * can also render a JSON reply by placing its con field inside a minimal HTML body in the same
 * WebView. It shows a timeout toast for what 0. The scroll listener attached to the view has empty
 * callbacks.
 */
package com.brinovik.bigfish;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.view.ScrollWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示动态功能列表的具体内容信息
 */
public class InfoShowActivity extends AppCompatActivity {
    // 成功获取动态列表内容信息
    private static final int SUCCESS_GET_DOC_INFO = 1;

    // 获取服务器提供的动态信息
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created the activity, so it can touch the WebView
        // directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:      // 返回请求超时的消息
                    Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS_GET_DOC_INFO: // 成功获取到主动态的具体内容
                    try {

                        // getString throws when id, con or primaryCon is missing, so any absent
                        // key skips the render and only prints the stack trace.
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        String id = jsonObject.getString("id");
                        String con = jsonObject.getString("con");
                        String primaryCon = jsonObject.getString("primaryCon");


                        // 将具体内容设置到webview中
                        WebView webView = (WebView)findViewById(R.id.webpage);

                        // A null base URL and a null history URL load con as inline HTML, so
                        // relative links inside con have no page address to resolve against.
                        webView.loadDataWithBaseURL(null, "<html><head><title> 欢迎您 </title></head>"+
                                        "<body>"+
                                        con+
                                        "</body></html>", "text/html", "utf-8", null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    // ID编号
    private String mId;
    private Context mContext;

    /**
     * Activity类，初始化参数
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_show);

        // 获取传递过来的ID内容
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the Intent has no extras, so callers must supply the id
        // extra, as InfoFragment's item click does.
        mId = bundle.getString("id");

        // 根据要求获取ScrollWebView对象
        ScrollWebView webView = (ScrollWebView)findViewById(R.id.webpage);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(false);  // 设置是否显示放大缩小插件
        webSetting.setSupportZoom(false);  // 设置是否支持放大缩小
        // A scale of 0 leaves the WebView at its default scale.
        webView.setInitialScale(0);
        webView.setWebChromeClient(new WebChromeClient());

        OnScrollChangeListener listener = new OnScrollChangeListener();
        webView.setOnScrollChangeListener(listener);
        // Uri.encode escapes reserved characters so the id stays a single query value; for
        // example, a b is sent as a%20b.
        webView.loadUrl(PubConst.mApiHostUrl + "/info/infoDetail?id="+Uri.encode(mId));

        // 根据操作，进行返回安排
        TextView tvBack = (TextView) findViewById(R.id.back_arrow);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 具体显示内容的滚动
     */
    private class OnScrollChangeListener implements ScrollWebView.OnScrollChangeListener {


        /**
         * All three callbacks are empty, so page end, scroll and page top events are received but
         * change nothing.
         */
        @Override
        public void onPageEnd(int l, int t, int oldl, int oldt) {
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {

        }

        @Override
        public void onPageTop(int l, int t, int oldl, int oldt) {
        }
    }
}
