/*
 * Drives RegisterActivity under Robolectric against the test servers. requestCode types a phone,
 * taps the code button and reads the SMS code the fake API stored. fill sets the three fields, and
 * alert polls for a SweetAlert with a given content text. One test registers and expects
 * ReplenishActivity, with the locally stored id and token matching the server's new user. The
 * other covers the local checks, the agreement dialog, a wrong code, a phone registered after its
 * code was sent and a code request for a registered phone.
 */
package com.qm.marry.module.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.login.register.logic.RegisterLogic;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Register with phone, SMS code and password (Register GET/POST, then Q1 token). */
public class RegisterActivityTest extends AppTestBase {

    @Test
    public void registeringOpensProfileCompletion() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The code is read from the server's record, so the test submits exactly what was issued.
        String code = requestCode(register, "13800000021");
        fill(register, "13800000021", code, "secret21");
        ((CheckBox) register.findViewById(R.id.register_checkbox)).setChecked(true);
        register.findViewById(R.id.register_commit_textview).performClick();
        waitFor("profile completion", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(ReplenishActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        Api.User user = servers.api.userByPhone("13800000021");
        assertEquals(user.id, QMShared.currentUserId());
        // The locally stored token must be the one the server holds for the new user.
        assertEquals(user.token, QMShared.requstToken());
    }

    @Test
    public void inputChecksAndExistingPhone() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A seven-digit phone fails the code button's check.
        fill(register, "1380000", "", "");
        register.findViewById(R.id.verify_code_btn).performClick();
        alert("输入正确的手机号！");
        // Committing with the box unticked first shows the agreement dialog. Confirming it ticks
        // the box, and then the phone check runs and alerts.
        register.findViewById(R.id.register_commit_textview).performClick();
        SweetAlertDialog agreement = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("欢迎使用牵手记APP", agreement.getTitleText());
        agreement.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(((CheckBox) register.findViewById(R.id.register_checkbox)).isChecked());
        alert("请输入正确手机号");
        String code = requestCode(register, "13800000022");
        fill(register, "13800000022", code, "");
        register.findViewById(R.id.register_commit_textview).performClick();
        alert("请输入密码");
        // 000 differs from the issued code, so the screen answers with a code error.
        fill(register, "13800000022", "000", "secret22");
        register.findViewById(R.id.register_commit_textview).performClick();
        alert("验证码错误");
        // sent straight to the server, a wrong code is refused there too
        int[] answer = {0};
        // Bypasses the screen; answer stays 0 until the callback runs.
        RegisterLogic.saveRegisterUser("13800000022", "secret22", "", "000", (c, msg, uid) -> answer[0] = c);
        waitFor("the register answer", () -> answer[0] != 0);
        // -1 is the refusal, and no user exists for the phone afterwards.
        assertEquals(-1, answer[0]);
        assertNull(servers.api.userByPhone("13800000022"));

        // the phone gets registered elsewhere after the code came: the server refuses (-1)
        createUser("13800000022", "other", 1);
        // The code issued earlier is unchanged; the phone's new owner is the only reason the
        // server refuses.
        fill(register, "13800000022", code, "secret22");
        register.findViewById(R.id.register_commit_textview).performClick();
        alert("用户已经存在");
        // a registered phone gets no code
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A fresh screen asks for a code for the now-registered phone.
        fill(again, "13800000022", "", "");
        again.findViewById(R.id.verify_code_btn).performClick();
        alert("该手机号已注册");
    }

    private String requestCode(RegisterActivity register, String phone) {
        ((EditText) register.findViewById(R.id.register_phone_editText)).setText(phone);
        register.findViewById(R.id.verify_code_btn).performClick();
        waitFor("the SMS code", () -> servers.api.smsCodes.containsKey(phone));
        // A short idle after the code arrives lets the screen finish handling the answer before
        // the fields are filled.
        idle(200);
        return servers.api.smsCodes.get(phone);
    }

    private static void fill(RegisterActivity register, String phone, String code, String password) {
        ((EditText) register.findViewById(R.id.register_phone_editText)).setText(phone);
        ((EditText) register.findViewById(R.id.verify_code_editText)).setText(code);
        ((EditText) register.findViewById(R.id.register_password_editText)).setText(password);
    }

    /**
     * Same polling as in the login test: the latest dialog must be a SweetAlertDialog with exactly
     * this text.
     */
    private static void alert(String text) {
        waitFor("the alert " + text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
    }
}
