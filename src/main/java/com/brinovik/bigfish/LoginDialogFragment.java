/*
 * Collects a user name and password, sends them to the server's login endpoint off the main
 * thread, and reports a successful login to the listener. The click handler trims the name, hashes
 * the password with MD5Util and queues handleLogin on the shared ThreadPool. handleLogin posts the
 * raw reply text to the handler as a LOGIN_RET message. That text is empty on a non-200 answer or
 * on any exception. The handler parses the reply on the main thread. Call setOnLoginInforCompleted
 * before the user can tap login, because the handler calls that listener directly when a
 * successful reply arrives.
 */
package com.brinovik.bigfish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovik.bigfish.inter.OnLoginInforCompleted;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubEventID;
import com.brinovik.bigfish.pub_info.PubUserInfo;
import com.brinovik.bigfish.pub_info.ThreadPool;
import com.brinovik.bin.MD5Util;
import com.brinovik.bin.WHttpURLConnection;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用户登录表单，登录成功后把用户ID、昵称和签名交给监听者
 */
public class LoginDialogFragment extends DialogFragment {
    /**
     * The what-code of the one message type this handler acts on; messages with any other code are
     * ignored.
     */
    private static final int LOGIN_RET = 1;

    private OnLoginInforCompleted mOnLoginInforCompleted;

    private EditText m_etUserName = null;
    private EditText m_etPassWord = null;
    private TextView m_txInfo = null;

    public void setOnLoginInforCompleted(OnLoginInforCompleted listener) {
        mOnLoginInforCompleted = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        m_etUserName = (EditText) view.findViewById(R.id.userName);
        m_etPassWord = (EditText) view.findViewById(R.id.passWord);
        m_txInfo = (TextView) view.findViewById(R.id.info);

        view.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userName = m_etUserName.getText().toString().trim();
                // The name is trimmed but the password is hashed as typed. Spaces around the name
                // don't matter; spaces in the password change the MD5 that is sent.
                final String passWordMD5 = MD5Util.getMD5(m_etPassWord.getText().toString());

                // 启动线程处理登录
                ThreadPool.mThreadPoolExecutor.execute(new Runnable() {
                    public void run() {
                        handleLogin(userName, passWordMD5);
                    }
                });
            }
        });
        return view;
    }

    private void handleLogin(String userName, String passWord) {
        try {
            // A random UUID is appended as the query string, so each login request uses a
            // different URL.
            String baseUrl = PubConst.mApiHostUrl + "/user/appLogin?" + UUID.randomUUID().toString();
            JSONObject paramObj = new JSONObject();
            paramObj.put("userName", userName);
            paramObj.put("passWord", passWord);
            WHttpURLConnection objConn = new WHttpURLConnection(baseUrl, "POST", paramObj.toString());
            objConn.connect();

            // This stays empty on a non-200 status. Parsing "" as JSON then throws in the handler,
            // which shows the try-later text.
            String strRet = "";
            if (objConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                strRet = objConn.getResponseContent();
            }
            objConn.disconnect();

            Message msg = Message.obtain();
            msg.what = LOGIN_RET;
            msg.obj = strRet;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            Log.e("ddd", ex.toString());
            // Sends the same empty payload as a non-200 answer, so network errors and bad statuses
            // show the same message on screen.
            handler.obtainMessage(LOGIN_RET, "").sendToTarget();
        }
    }

    //消息处理
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the fragment,
        // here the main thread, so this method may change views.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != LOGIN_RET) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(String.valueOf(msg.obj));
                String code = jsonObj.getString("code");
                String retValue = jsonObj.getString("retValue");
                // Success needs both code equal to PubEventID.LOGIN and retValue "1". A reply with
                // retValue "0" shows the wrong-password text. A missing key throws and shows the
                // try-later text instead.
                if (code.equals(PubEventID.LOGIN) && retValue.equals("1")) {//登录成功
                    JSONObject jsonCon = jsonObj.getJSONObject("con");
                    // The token is stored before the listener runs, because LoginActivity finishes
                    // inside that call.
                    PubUserInfo.setToken(jsonCon.getString("token"));
                    mOnLoginInforCompleted.inputLoginInforCompleted(jsonCon.getString("userId"),
                            jsonCon.getString("nickName"), jsonCon.getString("signature"));
                } else {
                    m_txInfo.setText("用户名或密码错误!");
                }
            } catch (Exception e) {
                m_txInfo.setText("登录失败，请稍后再试!");
            }
        }
    };
}
