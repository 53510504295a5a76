/*
 * Tests for resetting a forgotten password, starting from the login screen. The first test follows
 * the link, fills in the phone and new password, requests a code, enters the one the fake server
 * recorded, and then shows that only the new password logs in. The second test triggers each local
 * input check, a code request for an unregistered number, and a wrong code, both on the screen and
 * straight to the server. The helpers fill the reset form and click, log in and return the server
 * code, and wait for a given alert text.
 */
package com.qm.marry.module.person.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.login.activity.LoginActivity;
import com.qm.marry.module.login.logic.LoginLogic;
import com.qm.marry.module.person.account.logic.AccountLogic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Forgotten password: login → ResetPasswordActivity → VerifyActivity (Q8 GET/POST). */
public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void newPasswordLogsInOldOneNoLonger() {
        // The user is created but not logged in, as when a password has been forgotten.
        createUser("13800000031", "oldpass31", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgetpassword_textview).performClick();
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertTrue(forget.getBooleanExtra("isForget", false));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, forget).setup().get();
        // Valid input starts the verification screen at once, with no server call, so its intent
        // can be read straight after.
        fill(reset, "13800000031", "newpass31");
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, shadowOf(reset).getNextStartedActivity()).setup().get();
        assertTrue(reset.isFinishing());
        verify.findViewById(R.id.account_code_btn).performClick();
        waitFor("the code", () -> "短信已经发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.account_verify_code_editText)).setText(servers.api.smsCodes.get("13800000031"));
        verify.findViewById(R.id.account_btn).performClick();
        waitFor("the reset", () -> "重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(verify.isFinishing());

        // 1001 is the failed login and 200 the accepted one.
        assertEquals(1001, login("13800000031", "oldpass31"));
        assertEquals(200, login("13800000031", "newpass31"));
    }

    @Test
    public void inputChecks() {
        // Started directly in forgotten-password mode, with no one logged in.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("isForget", true)).setup().get();
        fill(reset, "", "newpass32");
        alert("手机号不能为空！");
        fill(reset, "1380000003", "newpass32");
        alert("输入正确的手机号！");
        fill(reset, "13800000032", "12345");
        alert("密码为6-16位");
        // "密码无变化" is checked against the password saved locally, so it is saved here first.
        QMShared.savePassword("samepass32");
        fill(reset, "13800000032", "samepass32");
        alert("密码无变化");

        Intent unknown = new Intent().putExtra("phone", "13800000032").putExtra("password", "newpass32").putExtra("isForget", true);
        // The phone in these extras has no account, so the code request below is refused.
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, unknown).setup().get();
        verify.findViewById(R.id.account_btn).performClick();
        alert("请获取验证码");
        verify.findViewById(R.id.account_code_btn).performClick();
        alert("该手机号未注册");

        createUser("13800000033", "oldpass33", 2);
        // putExtra changes the shared intent in place, so it now carries the registered number.
        VerifyActivity other = Robolectric.buildActivity(VerifyActivity.class, unknown.putExtra("phone", "13800000033")).setup().get();
        other.findViewById(R.id.account_code_btn).performClick();
        // Waits until the server has recorded the code, then idles so the screen handles the
        // answer before the code is typed.
        waitFor("the code", () -> servers.api.smsCodes.containsKey("13800000033"));
        idle(200);
        ((EditText) other.findViewById(R.id.account_verify_code_editText)).setText("x");
        other.findViewById(R.id.account_btn).performClick();
        alert("验证码不匹配");
        // sent straight to the server, a wrong code is refused there too, and the refused password is not kept
        int[] answer = {0};
        // Bypasses the screen; -1 is the refusal.
        AccountLogic.saveUserPassword("13800000033", "newpass33", "x", (uid, c, msg) -> answer[0] = c);
        waitFor("the reset answer", () -> answer[0] != 0);
        assertEquals(-1, answer[0]);
        // The locally saved password is still the one stored for the earlier check.
        assertEquals("samepass32", QMShared.password());
        // The old password still works, so the server did not change it.
        assertEquals(200, login("13800000033", "oldpass33"));
    }

    private static void fill(ResetPasswordActivity reset, String phone, String password) {
        ((EditText) reset.findViewById(R.id.account_phone_editText)).setText(phone);
        ((EditText) reset.findViewById(R.id.account_password_editText)).setText(password);
        reset.findViewById(R.id.account_btn).performClick();
    }

    private static int login(String phone, String password) {
        // Integer.MIN_VALUE marks no answer yet, so any server code, including 0, ends the wait.
        int[] code = {Integer.MIN_VALUE};
        LoginLogic.saveLoginUser(phone, password, (uid, c, msg) -> code[0] = c);
        waitFor("the login answer", () -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    private static void alert(String text) {
        // Waits rather than checking once, because some alerts appear only after the server
        // answers.
        waitFor("the alert " + text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
    }
}
