/*
 * Shows one document in a WebView, loading its detail page from the API host with the document id
 * from the launching Intent plus the stored user id and token. The page's script reports product
 * name, type, price and ordered flag through the "control" bridge, which updates shared fields
 * and, on the UI thread, sets up the order toolbar. The favorite and comment actions run network
 * requests on the shared thread pool and pass the raw reply string to mHandler, which parses it on
 * the thread that created the activity and shows toasts. The order button, or the page calling
 * startOrder, opens login, a bonus screen or an order screen depending on login state and price.
 */
package com.brinovik.bigfish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovik.bigfish.inter.OnLoginInforCompleted;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bigfish.view.ScrollWebView;
import com.brinovik.bin.IconFontTextview;
import com.brinovik.bin.WAlertDialog;
import com.brinovik.bin.WHttpURLConnection;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PageShowActivity extends AppCompatActivity implements OnLoginInforCompleted {
    /**
     * Checked against the raw comment text in UTF-16 chars, not against the URL-encoded form that
     * is sent.
     */
    private static final int MAX_COMMENT_LEN = 1000;  //最大评论长度

    /**
     * Message codes read by mHandler; code 0, which has no constant, is what the worker threads
     * send when a request throws.
     */
    private static final int SUCCESS_GET_DOC_INFO = 1;
    private static final int SUCCESS_ADD_2_FAVORITE = 2;
    private static final int SUBMIT_DOC_COMMENT = 3;
    private static final int SHOW_TIP = 4;

    /**
     * Compared with mDocType; only this value makes the toolbar show a "¥" price and the 购买 label.
     */
    public static final String DOC_NOT_FREE = "2";

    private RelativeLayout mOrderToolBar = null;
    private ScrollWebView mWebView;
    private TextView m_txPrice = null;
    private Button m_btnOrder = null;
    private Button m_btnComment = null;

    private EditText m_edtCommentCon = null;

    private Context mContext;

    private String mId;
    private String m_productName = "";
    /**
     * These defaults stay in effect until the page calls the bridge; putInfo never sets mOrdered,
     * so it stays "0" unless putInfoEx supplies it.
     */
    private String mDocType = "1";
    private String mPrice = "0";
    private String mOrdered = "0";

    private IconFontTextview m_ivAdd2Favorite = null;

    private LoginDialogFragment mDlgLoginIn;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_show);
        // Base context used for every toast and for saving user info after login.
        mContext = getBaseContext();

        // 初始化用户登陆对话框
        mDlgLoginIn = new LoginDialogFragment();
        mDlgLoginIn.setOnLoginInforCompleted(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching Intent must carry extras with an "id" entry; this id goes into the page
        // URL and every request body below.
        mId = bundle.getString("id");

        mOrderToolBar = (RelativeLayout) findViewById(R.id.toolbar);

        m_txPrice = (TextView) findViewById(R.id.price);
        m_btnOrder = (Button) findViewById(R.id.order);

        m_edtCommentCon = (EditText) findViewById(R.id.comment_con);
        m_btnComment  = (Button) findViewById(R.id.comment);

        // 处理评论请求
        m_btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动线程提交评论
                Runnable mRunnable = new Runnable() {
                    public void run() {
                        handleComment();
                    }
                };
                // The comment request does network I/O, so it is handed to the shared pool instead
                // of running in the click handler.
                ThreadPool.mThreadPoolExecutor.execute(mRunnable);
            }
        });

        // 设置添加到收藏夹响应
        m_ivAdd2Favorite = (IconFontTextview) findViewById(R.id.add_favorite);
        m_ivAdd2Favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 操作确认
                final WAlertDialog selfDialog = new WAlertDialog(PageShowActivity.this);
                selfDialog.setTitle("提示");
                selfDialog.setMessage("添加到我的收藏夹?");
                selfDialog.setYesOnclickListener("确定", new WAlertDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        selfDialog.dismiss();
                        // 启动线程处理添加到我的收藏
                        Runnable mRunnable = new Runnable() {
                            public void run() {
                                add2MyFavorite();
                            }
                        };
                        // The favorite request runs only after the user confirms in the dialog,
                        // and off the UI thread because it blocks on the network.
                        ThreadPool.mThreadPoolExecutor.execute(mRunnable);
                    }
                });
                selfDialog.setNoOnclickListener("取消", new WAlertDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        selfDialog.dismiss();
                    }
                });
                selfDialog.show();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);

        // 去掉标题.
        setTitle("");

        setSupportActionBar(toolbar);
        // 设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });

        mWebView = (ScrollWebView) findViewById(R.id.webpage);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        // A scale of 0 leaves the initial zoom to the WebView's default behaviour.
        mWebView.setInitialScale(0);

        mWebView.setWebChromeClient(new WebChromeClient());

        OnScrollChangeListener scrollListener = new OnScrollChangeListener();
        mWebView.setOnScrollChangeListener(scrollListener);

        JsInteraction jsItc = new JsInteraction();
        // The page's script reaches JsInteraction under the name "control", for example
        // control.putInfoEx(json) once it knows the document's price.
        mWebView.addJavascriptInterface(jsItc, "control");

        String userId = PubUserInfo.getUserId();
        String token = PubUserInfo.getToken();

        // The query string is built by plain concatenation; id, user id and token go in without
        // URL encoding.
        mWebView.loadUrl(PubConst.mApiHostUrl + "/doc/docDetailEx?id=" + mId+"&userId="+userId+"&token="+token);

        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });


    }
    /**
     * Every case except SHOW_TIP and 0 expects msg.obj to be the server's JSON reply; a non-200
     * reply arrives as an empty string, fails to parse, and for the favorite and comment cases
     * shows 请求失败.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_GET_DOC_INFO:{
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        String id = jsonObject.getString("id");
                        String con = jsonObject.getString("con");
                        String primaryCon = jsonObject.getString("primaryCon");
                        WebView wv = (WebView) findViewById(R.id.webpage);
                        // getString throws if id, con or primaryCon is missing, so nothing is
                        // shown unless all three are present; only con is rendered, with no base
                        // URL for relative links.
                        wv.loadDataWithBaseURL(null,"<html><head><title> 欢迎您 </title></head><body>" + con + "</body></html>","text/html", "utf-8",null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }break;
                case SUCCESS_ADD_2_FAVORITE:{
                    try {
                        JSONObject jsonObj = new JSONObject(String.valueOf(msg.obj));
                        String retValue = jsonObj.getString("retValue");
                        // retValue "1" means newly added and "2" means already in favorites; any
                        // other value shows no toast.
                        if( retValue.equals("1") ) {
                            Toast.makeText(PageShowActivity.this.mContext, "已经添加到我的收藏" , Toast.LENGTH_LONG).show();
                        }
                        else if( retValue.equals("2") ) {
                            Toast.makeText(PageShowActivity.this.mContext, "你已经收藏过这个文档!" , Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PageShowActivity.this.mContext, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                }break;
                case SUBMIT_DOC_COMMENT:{
                    try {
                        JSONObject jsonObj = new JSONObject(String.valueOf(msg.obj));
                        String retValue = jsonObj.getString("retValue");
                        if( retValue.equals("1") ) {
                            Toast.makeText(PageShowActivity.this.mContext, "提交评论成功!" , Toast.LENGTH_LONG).show();
                            // Asks the page's own loadComment function to reload the comment list
                            // so the new comment appears.
                            mWebView.loadUrl("javascript:loadComment()");
                        }
                        else {
                            Toast.makeText(PageShowActivity.this.mContext, "提交评论失败(错误号:" + retValue +")!", Toast.LENGTH_LONG).show();
                        }
                        // The input is cleared after any parsed reply, failed or not; when parsing
                        // throws, the text is kept so the user can retry.
                        m_edtCommentCon.setText("");
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PageShowActivity.this.mContext, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                }break;
                // Shown for any exception on a worker thread, not only timeouts.
                case 0: {
                    Toast.makeText(PageShowActivity.this.mContext, "请求超时", Toast.LENGTH_SHORT).show();
                }break;
                case SHOW_TIP: {
                    Toast.makeText(PageShowActivity.this.mContext, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                }break;
            }
        }
    };

    /**
     * Runs on a pool thread, and every outcome reaches the user through mHandler; checks go in
     * order: encoding, raw length, then login.
     */
    private void handleComment() {
        //读取评论内容
        String s = m_edtCommentCon.getText().toString();

        String strCon = "";
        try {
            // Encoding keeps quotes and other characters from breaking the hand-built JSON below;
            // for example 你好 "x" becomes %E4%BD%A0%E5%A5%BD+%22x%22.
            strCon = URLEncoder.encode(s, "UTF-8");
        } catch(Exception e) {
            mHandler.obtainMessage(SHOW_TIP, "字符编码错误,提交失败!").sendToTarget();
            return;
        }

        // A comment of 1000 Chinese characters passes, though its encoded form is about nine times
        // longer.
        if( s.length() > MAX_COMMENT_LEN) {
            mHandler.obtainMessage(SHOW_TIP, "评论内容过长,提交失败!").sendToTarget();
            return;
        }

        String userId = PubUserInfo.getUserId();
        // An empty user id means no one is logged in.
        if( userId.equals("")) {
            mHandler.obtainMessage(SHOW_TIP, "请先登录或注册（免费），再提交评论!").sendToTarget();
            return;
        }

        // A random UUID query makes each request URL distinct; the body is JSON built by
        // concatenation, with mId and userId inserted unescaped.
        try {

            //构造向服务器请求的URL
            String baseUrl = PubConst.mApiHostUrl + "/doc/addDocDiscuss?" + UUID.randomUUID().toString();
            //构造向服务器请求的URL结束

            //构造向服务器请求的参数内容
            String param = "{\"id\":\"" + mId + "\",\"userId\":\"" + userId + "\",\"con\":\"" + strCon + "\"}";
            //构造向服务器请求的参数内容结束

            //创建连接
            WHttpURLConnection objConn = new WHttpURLConnection(baseUrl, "POST", param);

            //连接服务器
            objConn.connect();

            //获取返回结果，出错时为空
            String strResult = "";
            int iRetCode = objConn.getResponseCode();
            // Any other status leaves strResult empty, which the handler reports as 请求失败.
            if (iRetCode== HttpURLConnection.HTTP_OK) { //返回无错误
                strResult = objConn.getResponseContent();
            }

            //释放连接资源
            objConn.disconnect();
            //释放连接资源结束

            //发送消息给各注册Message的Handler类处理
            Message msg = Message.obtain();
            msg.what = SUBMIT_DOC_COMMENT;
            msg.obj = strResult;
            mHandler.sendMessage(msg);
            //发送消息给各注册Message的Handler类处理结束
        }
        catch (Exception ex) {
            Log.e("ddd", ex.toString());
            mHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Called on the UI thread after the page reports its info, with three layouts: already ordered
     * shows 赞赏 and collapses the price to zero width; paid (type "2") shows e.g. "¥9.9" with 购买;
     * anything else shows an empty price with 赞赏.
     */
    private void handlePageLoadFinish() {
        if( mOrdered.equals("1") ) {//No need to order again.
            m_btnOrder.setText("赞赏");
            m_txPrice.setWidth(0);
            ViewGroup.LayoutParams lp = m_txPrice.getLayoutParams();
            lp.width = 0;
            m_txPrice.setLayoutParams(lp);
        }
        else {
            String strPrice = "";
            if( mDocType.equals(DOC_NOT_FREE) ) {
                strPrice = "¥" + mPrice;
                m_txPrice.setText(strPrice);
                m_btnOrder.setText("购买");
            }
            else {
                m_txPrice.setText(strPrice);
                m_btnOrder.setText("赞赏");
            }

            // Setting the current params again requests a new layout after the text change.
            ViewGroup.LayoutParams lp = m_txPrice.getLayoutParams();
            m_txPrice.setLayoutParams(lp);
        }

        mOrderToolBar.setVisibility(View.VISIBLE);
    }

    /****************************************************************************************************
     方法说明: 添加到收藏夹
     ****************************************************************************************************/
    private void add2MyFavorite() {
        // When no user is logged in, the method returns without any request or message.
        String userId = PubUserInfo.getUserId();
        if (!userId.equals("")) {
            String strProductName = m_productName;
            try {
                // If encoding throws, the unencoded name is sent instead.
                strProductName = URLEncoder.encode(m_productName, "UTF-8");
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Same request pattern as handleComment: a distinct URL, a JSON body built by hand,
            // and a reply handed to mHandler with SUCCESS_ADD_2_FAVORITE.
            try {
                //构造向服务器请求的URL
                String baseUrl = PubConst.mApiHostUrl + "/favorite/app/add2MyFavorite?" + UUID.randomUUID().toString();
                //构造向服务器请求的URL结束

                //构造向服务器请求的参数内容
                String param = "{\"id\":\"" + mId + "\",\"type\":\"" + PubConst.FAVORITE_DOC + "\",\"favoriteName\":\"" + strProductName + "\",\"userId\":\"" + userId + "\"}";
                //构造向服务器请求的参数内容结束

                //创建连接
                WHttpURLConnection objConn = new WHttpURLConnection(baseUrl, "POST", param);

                //连接服务器
                objConn.connect();

                //获取返回结果，出错时为空
                String strResult = "";
                int iRetCode = objConn.getResponseCode();
                if (iRetCode == HttpURLConnection.HTTP_OK) {//返回无错误
                    strResult = objConn.getResponseContent();
                }

                //释放连接资源
                objConn.disconnect();
                //释放连接资源结束

                //发送消息给各注册Message的Handler类处理
                Message msg = Message.obtain();
                msg.what = SUCCESS_ADD_2_FAVORITE;
                msg.obj = strResult;
                mHandler.sendMessage(msg);
                //发送消息给各注册Message的Handler类处理结束
            } catch (Exception e) {
                Log.e("ddd", e.toString());
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    public class JsInteraction {
        @JavascriptInterface
        public void putInfo(String productName, String type, String price) {
            m_productName = productName;
            mDocType = type;
            mPrice = price;

            runOnUiThread(new Runnable() {
                public void run() {
                    handlePageLoadFinish();
                }
            });
        }
        @JavascriptInterface
        public void putInfoEx(String info) {
            // If a key is missing, fields assigned before it take new values and later ones keep
            // old values, yet the toolbar is still refreshed; for example, a missing "ordered"
            // updates name, type and price but leaves mOrdered unchanged.
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(info));
                m_productName=jsonObject.getString("productName");
                mDocType = jsonObject.getString("type");
                mPrice=jsonObject.getString("price");
                mOrdered=jsonObject.getString("ordered");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    handlePageLoadFinish();
                }
            });
        }
        @JavascriptInterface
        public void startOrder() {
            // Runs order() on the bridge thread, not the UI thread.
            order();
        }


    }

    /**
     * Only reaching the bottom of the page has an effect; the other callbacks are empty.
     */
    private class OnScrollChangeListener implements ScrollWebView.OnScrollChangeListener {

        @Override
        public void onScrollChanged(int l, int t,
                                    int oldl, int oldt) {
        }

        @Override
        public void onPageTop(int l, int t, int oldl, int oldt) {
        }

        @Override
        public void onPageEnd(int l, int t, int oldl, int oldt) {
            // At the end of a paid document the toolbar and price are shown again; the button
            // label is left as it is.
            if( mDocType.equals(DOC_NOT_FREE) ) {
                mOrderToolBar.setVisibility(View.VISIBLE);
                m_txPrice.setText("¥" + mPrice);
            }

        }

    }


    /**
     * Not logged in opens LoginActivity; otherwise the price string decides, with exactly "0"
     * opening BonusActivity and anything else, including "0.00", opening OrderActivity.
     */
    private void order() {
        if( PubUserInfo.getUserId().equals("") ) {//尚未登陆
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("id", mId);
            bundle.putString("type", PubConst.CLASS_DOC);
            bundle.putString("productName", m_productName);
            bundle.putString("price", mPrice);

            Intent intent;
            if( mPrice.equals("0")) {//'赞赏'
                intent = new Intent(getBaseContext(), BonusActivity.class);
            }
            else {//购买
                intent = new Intent(getBaseContext(), OrderActivity.class);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    @Override
    public void inputLoginInforCompleted(String id, String nickName, String signature) { //登陆完成后，保存用户信息
        // Callback from LoginDialogFragment that stores the logged-in user's id, nickname and
        // signature.
        PubUserInfo.setUserInfo(mContext, id, nickName, signature);
    }
}
