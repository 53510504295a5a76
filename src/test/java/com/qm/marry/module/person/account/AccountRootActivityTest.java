/*
 * End-to-end tests for changing the password and the bound phone from the account screen. Each
 * test opens a row of AccountRootActivity, runs the started screens in order, and triggers each
 * local input check by typing into the fields and reading the alert that click returns. Codes come
 * from the fake server's record of sent SMS codes. Each test ends by logging in again with the old
 * and the new credentials to show that only the new ones are accepted. One test also calls
 * AccountLogic directly, showing that the server itself refuses a wrong code.
 */
package com.qm.marry.module.person.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.login.logic.LoginLogic;
import com.qm.marry.module.person.account.changephone.PhoneVerifyActivity;
import com.qm.marry.module.person.account.changephone.QMVerifyUserActivity;
import com.qm.marry.module.person.account.logic.AccountLogic;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Account and security: change the password (Q8) and the bound phone (ResetPhone). */
public class AccountRootActivityTest extends AppTestBase {
    private static final String PHONE = "13800000001";

    /**
     * Builds the account screen, idles 100 ms for its list to fill, clicks the row at the given
     * position and returns the intent that click started.
     */
    private Intent row(int position) {
        AccountRootActivity a = Robolectric.buildActivity(AccountRootActivity.class).setup().get();
        idle(100);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView)
                a.getSupportFragmentManager().findFragmentById(R.id.account_root_fragment).getView();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Writes the text straight into the field, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view; returns the alert it shows, or "" when none. */
    private static String click(Activity a, int id) {
        // Clearing the dialogs first means a dialog left from an earlier click is not returned as
        // this click's alert.
        ShadowDialog.reset();
        a.findViewById(id).performClick();
        idle(50);
        SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        return d == null ? "" : d.getContentText();
    }

    private static int login(String phone, String password) {
        // 0 marks no answer yet, so the wait ends on any non-zero result code from the server.
        int[] code = {0};
        LoginLogic.saveLoginUser(phone, password, (uid, c, msg) -> code[0] = c);
        waitFor("login answer", () -> code[0] != 0);
        return code[0];
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        Api.User me = logIn(PHONE, "oldpass1", 1);
        Intent reset = row(0);
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // The default is true, so a false result proves the extra was set to false.
        assertFalse(reset.getBooleanExtra("isForget", true));

        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        // Each row holds phone, password and the expected alert; the last two show that the phone
        // must match the logged-in number and the new password must differ from the current one.
        String[][] checks = {{"", "x", "手机号不能为空！"}, {"1380000", "newpass1", "输入正确的手机号！"},
                {"13900000009", "newpass1", "与原手机号不符！"}, {PHONE, "12345", "密码为6-16位"}, {PHONE, "oldpass1", "密码无变化"}};
        for (String[] c : checks) {
            type(r, R.id.account_phone_editText, c[0]);
            type(r, R.id.account_password_editText, c[1]);
            assertEquals(c[2], click(r, R.id.account_btn));
        }
        // The phone field still holds PHONE from the last check row, so only the password changes
        // here.
        type(r, R.id.account_password_editText, "newpass1");
        click(r, R.id.account_btn);
        Intent verify = shadowOf(r).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        // Handing over to the verification screen also finishes the reset screen.
        assertTrue(r.isFinishing());

        VerifyActivity v = Robolectric.buildActivity(VerifyActivity.class, verify).setup().get();
        // Confirming before any code has been requested is refused locally.
        assertEquals("请获取验证码", click(v, R.id.account_btn));
        click(v, R.id.account_code_btn);
        waitFor("SMS code", () -> "短信已经发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(v, R.id.account_verify_code_editText, "x");
        assertEquals("验证码不匹配", click(v, R.id.account_btn));
        // The fake server records the code it sent, keyed by phone number.
        type(v, R.id.account_verify_code_editText, servers.api.smsCodes.get(PHONE));
        click(v, R.id.account_btn);
        waitFor("reset", v::isFinishing);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the new password as an upper-case 32-character MD5.
        assertEquals(SecurityUtil.md5ForUpper32("newpass1"), me.psw);
        // The fake server answers 1001 when login fails and 200 when it succeeds.
        assertEquals(1001, login(PHONE, "oldpass1"));
        assertEquals(200, login(PHONE, "newpass1"));
    }

    @Test
    public void changePhoneThenOnlyTheNewOneLogsIn() {
        logIn(PHONE, "secret1", 1);
        // A second account whose number is later used to show that a taken number is refused.
        createUser("13700000007", "other77", 2);
        Intent check = row(1);
        assertEquals(QMVerifyUserActivity.class.getName(), check.getComponent().getClassName());

        QMVerifyUserActivity u = Robolectric.buildActivity(QMVerifyUserActivity.class, check).setup().get();
        // The number is shown masked: the first three digits, four asterisks, then the last four.
        assertEquals("已绑定手机号：138****0001", ((TextView) u.findViewById(R.id.verify_user_phone_textview)).getText().toString());
        String[][] checks = {{"", "x", "手机号不能为空！"}, {"1380000", "x", "输入正确的手机号！"},
                {"13900000009", "x", "原手机号不正确"}, {PHONE, "", "请输入密码！"}, {PHONE, "12345", "密码为6-16位"}};
        for (String[] c : checks) {
            type(u, R.id.verify_user_phone_editText, c[0]);
            type(u, R.id.verify_user_password_editText, c[1]);
            assertEquals(c[2], click(u, R.id.verify_user_btn));
        }
        // "secret2" passes the local length check, so the refusal below comes from the server.
        type(u, R.id.verify_user_password_editText, "secret2");
        click(u, R.id.verify_user_btn);
        // click cleared the dialogs, so any dialog now is the server's answer.
        waitFor("server refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("密码错误", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        type(u, R.id.verify_user_password_editText, "secret1");
        click(u, R.id.verify_user_btn);
        waitFor("password verified", u::isFinishing);
        Intent next = shadowOf(u).getNextStartedActivity();
        assertEquals(PhoneVerifyActivity.class.getName(), next.getComponent().getClassName());

        PhoneVerifyActivity p = Robolectric.buildActivity(PhoneVerifyActivity.class, next).setup().get();
        // The next screen shows the bound number in full.
        assertEquals("已绑定手机号：" + PHONE, ((TextView) p.findViewById(R.id.PhoneVerify_phone_textview)).getText().toString());
        assertEquals("手机号不能为空", click(p, R.id.PhoneVerify_btn));
        type(p, R.id.PhoneVerify_phone_editText, "1370000");
        // The code button checks the number's format before asking the server.
        assertEquals("输入正确的手机号！", click(p, R.id.PhoneVerify_code_btn));
        assertEquals("请获取验证码", click(p, R.id.PhoneVerify_btn));
        type(p, R.id.PhoneVerify_phone_editText, "13700000007");
        click(p, R.id.PhoneVerify_code_btn);
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("该手机号已被使用", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        type(p, R.id.PhoneVerify_phone_editText, "13600000006");
        click(p, R.id.PhoneVerify_code_btn);
        waitFor("SMS code", () -> "短信已经发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(p, R.id.PhoneVerify_code_editText, "x");
        assertEquals("验证码不匹配", click(p, R.id.PhoneVerify_btn));
        type(p, R.id.PhoneVerify_code_editText, servers.api.smsCodes.get("13600000006"));
        click(p, R.id.PhoneVerify_btn);
        // The screen finishes once binding succeeds, so the checks below run after the server has
        // answered.
        waitFor("bound", p::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The locally stored phone switches to the new number.
        assertEquals("13600000006", QMShared.getPhone());
        // The password stays the same; only the number used to log in changes.
        assertEquals(1001, login(PHONE, "secret1"));
        assertEquals(200, login("13600000006", "secret1"));
    }

    @Test
    public void aCodeBindsOnlyTheNumberItWasSentTo() {
        Api.User me = logIn(PHONE, "secret1", 1);
        // Starting the screen directly with phone and password extras skips the password check
        // screen.
        PhoneVerifyActivity p = Robolectric.buildActivity(PhoneVerifyActivity.class,
                new Intent().putExtra("phone", PHONE).putExtra("password", "secret1")).setup().get();
        type(p, R.id.PhoneVerify_phone_editText, "13600000006");
        click(p, R.id.PhoneVerify_code_btn);
        waitFor("SMS code", () -> "短信已经发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // another number typed after the code came: the code does not carry over to it
        type(p, R.id.PhoneVerify_phone_editText, "1360000");
        assertEquals("输入正确的手机号！", click(p, R.id.PhoneVerify_code_btn));
        type(p, R.id.PhoneVerify_code_editText, servers.api.smsCodes.get("13600000006"));
        // Even with the right code typed, the confirm button is refused, because no code was sent
        // to the number now in the field.
        assertEquals("请获取验证码", click(p, R.id.PhoneVerify_btn));

        // sent straight to the server, a wrong code is refused
        int[] answer = {0};
        // Bypasses the screen and calls the bind request with a wrong code; -1 is the refusal, and
        // the stored phone is unchanged.
        AccountLogic.saveUserPhone("13600000006", PHONE, Const.RESET_PHONE_ACTION_BIND_PHONE, "x", (uid, c, msg) -> answer[0] = c);
        waitFor("the bind answer", () -> answer[0] != 0);
        assertEquals(-1, answer[0]);
        assertEquals(PHONE, me.phone);
    }
}
