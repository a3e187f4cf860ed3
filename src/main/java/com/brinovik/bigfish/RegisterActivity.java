/*
 * Registers a new user: validates the form on click, hashes the password with MD5, and posts a
 * JSON body to /user/appRegister on the shared thread pool. The reply, or an error text, goes to
 * the handler, which parses it on the thread that created the activity. On success it shows a
 * notice and starts a Timer; after m_backSep seconds the activity finishes with the result code
 * PubConst.mRequestCodeForRegister and an Intent holding userId, nickName and signature. The back
 * arrow finishes with the same code and no data, and onDestroy cancels any pending timer.
 */
package com.brinovik.bigfish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubEventID;
import com.brinovik.bigfish.pub_info.PubUtil;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bin.MD5Util;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private static final int REGISTER_RET = 1;

    private EditText m_etUserName = null;
    private EditText m_txPassWord = null;
    private EditText m_txPassWordConfirm = null;
    private TextView m_txInfo = null;

    /**
     * Seconds before returning after a successful registration; used both in the notice text and
     * as the timer delay (5 gives 5000 ms).
     */
    private int m_backSep = 5;

    /**
     * Created only after a successful reply, so onDestroy must allow for null.
     */
    private Timer m_timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        m_etUserName = (EditText) findViewById(R.id.userName);
        m_txPassWord = (EditText) findViewById(R.id.passWord);
        m_txPassWordConfirm = (EditText) findViewById(R.id.passWordConfirm);
        m_txInfo = (TextView) findViewById(R.id.info);

        TextView tvBack = (TextView) findViewById(R.id.back_arrow);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same result code as success but null data, so the caller tells the two
                // apart by whether data is present.
                setResult(PubConst.mRequestCodeForRegister,null);
                finish();
            }
        });

        Button btnRegister = (Button) findViewById(R.id.reg);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed and required to be non-empty; the passwords are
                // neither trimmed nor length-checked, so two matching empty fields pass.
                final String userName = m_etUserName.getText().toString().trim();
                int iLen = userName.length();
                if( iLen <= 0) {
                    Toast.makeText(RegisterActivity.this, "用户名不能为空!", Toast.LENGTH_LONG).show();
                    m_etUserName.requestFocus();
                    return;
                }

                String passWord = m_txPassWord.getText().toString();
                String passWordConfirm = m_txPassWordConfirm.getText().toString();
                if( !passWord.equals(passWordConfirm) ) {
                    Toast.makeText(RegisterActivity.this, "两次密码不一致，请重新填写!", Toast.LENGTH_LONG).show();
                    m_txPassWordConfirm.requestFocus();
                    return;
                }


                // Only this MD5 hash is placed in the request body, never the typed password.
                final String passWordMD5 = MD5Util.getMD5(passWord);

                // 启动线程处理注册
                Runnable mRunnable = new Runnable() {
                    public void run() {
                        handleRegister(userName,passWordMD5);
                    }
                };
                ThreadPool.mThreadPoolExecutor.execute(mRunnable);
            }
        });
    }

    /**
     * Runs on a pool thread with 30-second connect and read timeouts; the body is written after
     * connect(), and the reply or an error text is always sent to the handler as REGISTER_RET.
     */
    private void handleRegister(String userName, String passWord) {
        HttpURLConnection urlConn = null;
        try {
            //构造向服务器请求的URL
            String baseUrl = PubConst.mApiHostUrl + "/user/appRegister?" + UUID.randomUUID().toString();
            //回传时为自定义的JSON格式字符串
            URL url = new URL(baseUrl);
            urlConn = (HttpURLConnection)url.openConnection();

            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(30000);

            urlConn.setUseCaches(false);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);

            //设置参数类型是json格式
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Charset", "UTF-8");

            urlConn.connect();
            //构造向服务器请求的参数内容（经JSONObject转义）
            JSONObject paramObj = new JSONObject();
            // JSONObject escapes quotes and backslashes in the values, unlike the hand-built
            // bodies elsewhere.
            paramObj.put("userName", userName);
            paramObj.put("passWord", passWord);
            String param = paramObj.toString();
            //构造向服务器请求的参数内容结束

            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());

            dos.write(param.getBytes("UTF-8"));
            dos.flush();
            dos.close();

            String strRet = "";
            int iRet = urlConn.getResponseCode();
            if (iRet == HttpURLConnection.HTTP_OK) {
                strRet = PubUtil.streamToString(urlConn.getInputStream());
            }
            else {
                // A non-200 status becomes plain text such as "登录错误!错误码：500", which is not JSON,
                // so the handler shows it through its catch path.
                strRet = "登录错误!错误码：" + String.valueOf(iRet);
            }

            //释放连接资源
            urlConn.disconnect();
            //释放连接资源结束

            //发送消息给各注册Message的Handler类处理
            Message msg = Message.obtain();
            msg.what = REGISTER_RET;
            msg.obj = strRet;
            handler.sendMessage(msg);
            //发送消息给各注册Message的Handler类处理结束
        } catch(Exception ex) {
            Log.e("ddd", ex.toString());
            if (urlConn != null) {
                urlConn.disconnect();
            }
            // Exceptions also produce non-JSON text, shown through the same catch path.
            handler.obtainMessage(REGISTER_RET, "请求超时").sendToTarget();
        }

    }

    //消息处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGISTER_RET:{
                    try {

                        JSONObject jsonObj = new JSONObject(String.valueOf(msg.obj));
                        String code = jsonObj.getString("code");
                        String retValue = jsonObj.getString("retValue");


                        // Success needs both the event code PubEventID.REGISTER and retValue "1";
                        // any other combination shows the generic failure text.
                        if( code.equals(PubEventID.REGISTER) && retValue.equals("1") ) {//注册成功
                            JSONObject jsonCon = jsonObj.getJSONObject("con");
                            final String userId = jsonCon.getString("userId");
                            final String nickName = jsonCon.getString("nickName");
                            final String signature = jsonCon.getString("signature");

                            //弹提示，自动跳转
                            String tip = String.format("注册成功!(%d秒后自动跳转)",m_backSep);
                            m_txInfo.setText(tip);

                            // TimerTask runs on the Timer's own thread, so setResult and finish
                            // are called from that thread.
                            m_timer = new Timer();
                            TimerTask task = new TimerTask(){
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("userId",userId);
                                    intent.putExtra("nickName",nickName);
                                    intent.putExtra("signature",signature);
                                    RegisterActivity.this.setResult(PubConst.mRequestCodeForRegister,intent);
                                    RegisterActivity.this.finish();
                                }
                            };
                            // The delay is m_backSep * 1000 ms; the notice text is set once and
                            // does not count down.
                            m_timer.schedule(task, m_backSep * 1000);

                        }
                        else {
                            m_txInfo.setText("注册失败，请联系程序供应商!");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure, including the plain error texts sent by
                        // handleRegister, shows msg.obj as it is.
                        m_txInfo.setText(String.valueOf(msg.obj));  // 不是JSON时为出错信息
                    }
                }break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops a pending auto-return task if the activity is destroyed
        // before it fires.
        if (m_timer != null) {
            m_timer.cancel();
        }
    }
}
