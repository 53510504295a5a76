/*
 * Drives LoginActivity under Robolectric through a helper that builds a fresh screen, fills phone
 * and password, ticks the agreement box and taps the login button. A good login must start
 * MainActivity, finish the login screen, bring the member online on the IM server and log a POST
 * to Q19. An incomplete profile leads through a confirm alert to ReplenishActivity. Local input
 * checks answer with toasts, server refusals answer with SweetAlert texts, and a closed server
 * gives an unknown-error alert.
 */
package com.qm.marry.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.login.register.ReplenishActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Log in with phone and password (Q19). */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginOpensMainAndTheImSocket() {
        Api.User user = createUser("13800000001", "secret1", 1);
        LoginActivity login = login("13800000001", "secret1");
        // peek leaves the started intent in place; get on the next line consumes it.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The IM connection comes up after the screen change, so it is waited for separately.
        waitFor("the IM login", () -> servers.im.isOnline(user.id));
        assertTrue(servers.log.contains("POST https://v1.app.example/api/Q19"));
    }

    @Test
    public void incompleteProfileGoesToProfileCompletion() {
        // Created directly on the server so the completed flag can be cleared before logging in.
        servers.api.createUser("13800000002", "secret2", 2).completed = false;
        LoginActivity login = login("13800000002", "secret2");
        SweetAlertDialog alert = alert("当前用户未完善，请继续完善信息");
        // Confirming the alert is what starts profile completion.
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor("profile completion", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ReplenishActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputChecksAndRefusals() {
        // An empty phone and a five-digit phone fail the same local check, and an empty password
        // has its own toast; none of these needs the server.
        login("", "secret1");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        login("12345", "secret1");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        login("13800000003", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // From here each case reaches the server and expects its own alert: a wrong password, a
        // banned account, the Lier status and a deleted account.
        createUser("13800000003", "secret3", 1);
        login("13800000003", "wrong");
        alert("密码错误或用户不存在");
        createUser("13800000004", "secret4", 1).status = Const.USER_STATUS_Ban;
        login("13800000004", "secret4");
        alert("账户已封禁");
        createUser("13800000005", "secret5", 1).status = Const.USER_STATUS_Lier;
        login("13800000005", "secret5");
        alert("账户异常");
        createUser("13800000006", "secret6", 1).deleted = true;
        login("13800000006", "secret6");
        alert("该账户已注销");
    }

    @Test
    public void unreachableServerShowsUnknownError() throws Exception {
        // With the servers closed the request gets no answer, and the alert text begins with 0.
        servers.close();
        login("13800000007", "secret7");
        alert("0-未知错误");
    }

    /** Fills the login form with the agreement ticked and taps 登录. */
    private LoginActivity login(String phone, String password) {
        // Each call builds a new activity, and dialogs or toasts from earlier calls may still be
        // the latest ones, so the checks match on text.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_editText)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_editText)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        login.findViewById(R.id.login_login_textview).performClick();
        return login;
    }

    /**
     * Polls until the latest dialog is a SweetAlertDialog with exactly this content text, so an
     * older alert cannot satisfy a later check.
     */
    private static SweetAlertDialog alert(String text) {
        waitFor("the alert " + text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }
}
