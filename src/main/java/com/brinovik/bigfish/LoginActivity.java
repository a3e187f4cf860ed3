/*
 * Hosts the login form fragment and a link to registration, and closes as soon as a user is known.
 * Both paths end in inputLoginInforCompleted. The form calls it after a successful server login.
 * onActivityResult calls it with the user that the register screen sends back. It stores the user
 * through PubUserInfo and finishes, so the screen that opened login finds the new user on return.
 */
package com.brinovik.bigfish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brinovik.bigfish.inter.OnLoginInforCompleted;
import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;

/**
 * 登录画面：显示登录表单，也可以转到注册画面
 */
public class LoginActivity extends AppCompatActivity implements OnLoginInforCompleted {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This activity registers itself as the listener, so the form's success lands in
        // inputLoginInforCompleted below.
        LoginDialogFragment dlgLogin = new LoginDialogFragment();
        dlgLogin.setOnLoginInforCompleted(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_form, dlgLogin).commit();

        findViewById(R.id.to_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The request code lets onActivityResult tell this register result apart from any
                // other result.
                startActivityForResult(intent, PubConst.mRequestCodeForLogin2Register);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功时带回新用户的信息，直接登录
        if (requestCode == PubConst.mRequestCodeForLogin2Register
                && resultCode == PubConst.mRequestCodeForRegister && data != null) {
            inputLoginInforCompleted(data.getStringExtra("userId"), data.getStringExtra("nickName"),
                    data.getStringExtra("signature"));
        }
    }

    @Override
    public void inputLoginInforCompleted(String id, String nickName, String signature) { //登陆完成后，保存用户信息
        PubUserInfo.setUserInfo(this, id, nickName, signature);
        finish();
    }
}
