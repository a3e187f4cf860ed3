/*
 * Lets the user pay for one item through Alipay. The launching intent supplies the item id, type,
 * name and price, and the subscribe button starts a two-step flow. First, a worker thread posts
 * the cart id, the URL-encoded note, the item and the user id to the server, and mHandler receives
 * the reply on the main thread. The handler takes the order string from its "con" field and starts
 * a second worker that runs the Alipay SDK. The SDK result comes back through the same handler,
 * which shows the outcome; mCartId is fixed once per activity instance, so every pay attempt from
 * this screen sends the same value.
 */
package com.brinovik.bigfish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinovik.bigfish.pub_info.AliPayResult;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bin.WHttpURLConnection;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusActivity extends AppCompatActivity {

    private TextView m_txCartNo = null;
    private TextView m_txProductName = null;
    private TextView m_txPrice = null;
    private EditText m_etCartNote = null;

    private String mOrderInfo = "";
    private String mOrderDt = "";
    /**
     * Random 32-character hex id made in onCreate; every getAlipaySign call from this activity
     * instance sends this same value.
     */
    private String mCartId = "";
    private String mCartBody = "";
    private String m_productName = "";
    /**
     * Shown in the price view; onCreate overwrites it from the intent extras and turns "0" into
     * "1".
     */
    private String m_price = "1";
    private String m_elementID = "";
    private String m_elementType =  "";

    // 支付宝  start
    private static final int ALIPAY_PAY_FLAG = 1;
    private static final int SUCCESS_GET_CART_ALIPAY_SIGN = 2;
    /**
     * resultStatus value that the handler treats as a user cancel: only the memo is shown, with no
     * dialog and no JSON parsing.
     */
    private static final String ALIPAY_USER_CANCEL = "6001";
    // 支付宝 end

    private Handler mHandler = new Handler() {
        // A Handler built with no Looper binds to the thread that constructs the activity, the
        // main thread, so UI calls here are allowed; both worker paths reach the UI only by
        // posting here.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 支付宝
                case ALIPAY_PAY_FLAG: {
                    try {
                        // msg.obj is the Map returned by payV2 in startSubmitAlipay; any failure
                        // below, such as a bad cast or a JSON error, is caught and shows nothing.
                        AliPayResult retObj = new AliPayResult((Map<String, String>) msg.obj);

                        String info = "";
                        if (retObj.getResultStatus().equals(ALIPAY_USER_CANCEL)) {
                            info = retObj.getMemo();
                        } else {
                            String result = retObj.getResult();// 同步返回需要验证的信息
                            AlertDialog.Builder dlgTipBuilder = new AlertDialog.Builder(BonusActivity.this);
                            AlertDialog dlgTip = dlgTipBuilder.create();
                            dlgTip.setMessage(result);
                            dlgTip.show();

                            // Parses the same result text the dialog showed; if it is not JSON
                            // holding an alipay_trade_app_pay_response object, the catch skips the
                            // toast.
                            JSONObject json = new JSONObject(result);
                            JSONObject json1 = json.getJSONObject("alipay_trade_app_pay_response");
                            // Prefers sub_msg and falls back to msg, so a success reply without
                            // sub_msg toasts msg.
                            info = json1.optString("sub_msg", json1.optString("msg"));  // 成功时没有sub_msg
                        }
                        Toast.makeText(BonusActivity.this, info, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                // 获取支付宝的签名
                case SUCCESS_GET_CART_ALIPAY_SIGN:
                {
                    try {
                        // msg.obj is the raw reply of getAlipaySign, or "" when the status was not
                        // 200 or the request threw; "" fails to parse and shows the request-failed
                        // toast.
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        String allOrderInfo = jsonObject.getString("con");
                        startSubmitAlipay(allOrderInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BonusActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                }

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);

        m_txProductName = (TextView)findViewById(R.id.productName);
        m_etCartNote = (EditText)findViewById(R.id.orderNote);
        m_txPrice = (TextView) findViewById(R.id.price);

        // Hyphens are stripped, so a 36-character UUID becomes 32 hex characters.
        mCartId = UUID.randomUUID().toString();
        mCartId = mCartId.replace("-","");

        Bundle myBundle = this.getIntent().getExtras();
        m_elementID = myBundle.getString("id");
        m_productName = myBundle.getString("productName");
        m_elementType = myBundle.getString("type");
        m_price = myBundle.getString("price");

        m_txProductName.setText(m_productName);
        // Only the exact string "0" is replaced; any other price string is displayed unchanged.
        if (m_price.equals("0")) {
            m_price = "1";
        }
        m_txPrice.setText(m_price);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);

        setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button subscribe = (Button) findViewById(R.id.subscribe);
        subscribe.setOnClickListener(
                new Button.OnClickListener(){
                    public void onClick(View v){
                        handlePay();
                    }
                });

    }

    private void handlePay() {

        // The note is encoded as UTF-8 form text before being spliced into the JSON body, so a
        // space becomes "+" and a double quote becomes %22 and cannot break the hand-built string.
        mCartBody = m_etCartNote.getText().toString();
        try {
            mCartBody = URLEncoder.encode(mCartBody ,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Runnable mRunnable = new Runnable() {
            //重写run()方法，具体实现
            public void run() {
                getAlipaySign();
            }
        };
        // The network call runs off the main thread; its result returns only through mHandler.
        ThreadPool.mThreadPoolExecutor.execute(mRunnable);
    }

    private void getAlipaySign() {
        try {
            // A fresh random UUID is appended as the query, so each request URL differs.
            String baseUrl = PubConst.mApiHostUrl + "/order/getAlipayOrderInfo?" + UUID.randomUUID().toString();
            String param = "{\"cartId\":\"" + mCartId
                    + "\",\"body\":\"" + mCartBody
                    + "\", \"id\":\"" + m_elementID
                    + "\", \"type\":\"" + m_elementType
                    + "\", \"userId\":\"" + PubUserInfo.getUserId()
                    +  "\"}";
            WHttpURLConnection objConn = new WHttpURLConnection(baseUrl, "POST", param);

            objConn.connect();
            String strRet = "";
            // Any status other than 200 leaves strRet empty, which the handler reports as a failed
            // request.
            if (objConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                strRet = objConn.getResponseContent();
            }
            objConn.disconnect();

            Message msg = Message.obtain();
            msg.what = SUCCESS_GET_CART_ALIPAY_SIGN;
            msg.obj = strRet;
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            Log.e("ddd", e.toString());
            // Failures post the same message code with an empty body, so the handler's parse-error
            // path reports them.
            mHandler.obtainMessage(SUCCESS_GET_CART_ALIPAY_SIGN, "").sendToTarget();
        }
    }

    private void startSubmitAlipay(final String allOrderInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BonusActivity.this);
                // payV2 blocks until the Alipay flow ends, so it runs on a pool thread, and its
                // result Map is handed back through mHandler.
                Map<String, String> result = alipay.payV2(allOrderInfo, true);

                Message msg = new Message();
                msg.what = ALIPAY_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        ThreadPool.mThreadPoolExecutor.execute(payRunnable);
    }
}
