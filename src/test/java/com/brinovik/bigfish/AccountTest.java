/*
 * Robolectric tests that drive LoginActivity and RegisterActivity through their layouts and check
 * the messages, results and stored user. Each test fills fields by view ID and clicks. Login and
 * register report back from background threads, so the tests then poll with waitFor until the
 * expected text or finish state shows. StubTestBase supplies the server, logIn and waitFor used
 * here.
 */
package com.brinovik.bigfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovik.bigfish.pub_info.PubConst;
import com.brinovik.bigfish.pub_info.PubUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StubTestBase {

    /**
     * Finds the EditText in the activity's whole view tree, which also covers fields inside the
     * login form fragment.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the info TextView, where both screens show server results.
     */
    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.info)).getText().toString();
    }

    private static void register(RegisterActivity activity, String name, String pw, String pwConfirm) {
        fill(activity, R.id.userName, name);
        fill(activity, R.id.passWord, pw);
        fill(activity, R.id.passWordConfirm, pwConfirm);
        // The click only sends the form; any result that needs the server appears later and must
        // be waited for.
        activity.findViewById(R.id.reg).performClick();
    }

    private static void logInWith(LoginActivity activity, String name, String pw) {
        fill(activity, R.id.userName, name);
        fill(activity, R.id.passWord, pw);
        activity.findViewById(R.id.login).performClick();
    }

    /** Registering from the log-in screen counts down, returns the new user and logs it in. */
    @Test
    public void registerFromLoginLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.to_register).performClick();
        // Robolectric records startActivityForResult instead of launching, so the test builds
        // RegisterActivity itself from the recorded intent.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PubConst.mRequestCodeForLogin2Register, toRegister.requestCode);

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent)
                .setup().get();
        register(register, "新同学", "secret", "secret");
        // Register first shows the countdown text and then finishes on its own; the test waits for
        // each in turn.
        waitFor(() -> info(register).equals("注册成功!(5秒后自动跳转)"));
        waitFor(register::isFinishing);
        Intent result = shadowOf(register).getResultIntent();
        assertEquals(PubConst.mRequestCodeForRegister, shadowOf(register).getResultCode());

        // Delivers the register result to login as the system would, which drives onActivityResult
        // to log in and finish.
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), result);
        assertTrue(login.isFinishing());
        assertEquals(result.getStringExtra("userId"), PubUserInfo.getUserId());
        assertEquals("新同学", PubUserInfo.getNickName());
    }

    /** Register refuses an empty name, passwords that differ and a taken name, and shows a failed request. */
    @Test
    public void registerFailures() throws Exception {
        // Makes "taken" an existing name first; the third register attempt below expects the
        // failure text for it.
        logIn("taken");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The empty-name and mismatch checks are asserted right after the click without waitFor,
        // so they answer by toast at once.
        register(register, " ", "a", "a");
        assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
        register(register, "other", "a", "b");
        assertEquals("两次密码不一致，请重新填写!", ShadowToast.getTextOfLatestToast());
        register(register, "taken", "a", "a");
        waitFor(() -> info(register).equals("注册失败，请联系程序供应商!"));
        // A refused name keeps the register screen open.
        assertFalse(register.isFinishing());

        // The host URL is shared static state, so this change affects every later request in the
        // test.
        PubConst.mApiHostUrl += "/gone";        // the server answers 404
        register(register, "other", "a", "a");
        waitFor(() -> info(register).equals("登录错误!错误码：404"));
        // With the server stopped the request cannot connect, and register reports it as a
        // timeout.
        server.stop();
        register(register, "other", "a", "a");
        waitFor(() -> info(register).equals("请求超时"));
    }

    /** A wrong password is refused in the form; the right one keeps the user and its token. */
    @Test
    public void logInChecksPassword() throws Exception {
        String userId = logIn("会员");
        // Clears the stored user, so the user ID checked below must come from this login.
        PubUserInfo.setUserInfo(RuntimeEnvironment.getApplication(), "", "", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The stub refuses "wrong", so the form shows the password error and stays open.
        logInWith(login, "会员", "wrong");
        waitFor(() -> info(login).equals("用户名或密码错误!"));
        assertFalse(login.isFinishing());

        logInWith(login, "会员", "pw");
        waitFor(login::isFinishing);
        assertEquals(userId, PubUserInfo.getUserId());
        // The login form stores the token before the activity finishes, so it is already set here.
        assertFalse(PubUserInfo.getToken().isEmpty());
    }

    /** Back from register without a new user leaves the log-in screen open. */
    @Test
    public void backFromRegisterStaysOnLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.to_register).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        register.findViewById(R.id.back_arrow).performClick();
        // Passes on whatever result register left after back. Login's check on the result code
        // keeps it open.
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        assertFalse(login.isFinishing());
    }
}
