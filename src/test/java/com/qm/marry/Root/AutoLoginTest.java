/*
 * Checks where LaunchActivity sends a returning user whose id, phone and password are already
 * stored. With a valid, completed account it opens MainActivity and the chat server sees the
 * member online. With an unfinished profile an alert leads to ReplenishActivity and the stored id
 * is kept. With a wrong password an alert leads back to LoginMainActivity and the stored id is
 * cleared. store writes the credentials first; launch then builds the activity, confirms the
 * expected alert and returns the class of the next started screen.
 */
package com.qm.marry.Root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qm.marry.AppTestBase;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.login.activity.LoginMainActivity;
import com.qm.marry.module.login.register.ReplenishActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Auto-login at start with the stored user id, phone and password (Q19). */
public class AutoLoginTest extends AppTestBase {

    @Test
    public void storedAccountOpensMain() {
        Api.User user = createUser("13800000011", "secret11", 1);
        store(user, "secret11");
        assertEquals(MainActivity.class.getName(), launch(null));
        // The IM login follows the switch to the main screen, so the test polls until the chat
        // server reports the member online.
        waitFor("the IM login", () -> servers.im.isOnline(user.id));
    }

    @Test
    public void incompleteProfileGoesToCompletionOtherRefusalsToLogin() {
        Api.User fresh = createUser("13800000012", "secret12", 2);
        // Clearing completed on the server's record makes the login answer report an unfinished
        // profile while the password still matches.
        fresh.completed = false;
        store(fresh, "secret12");
        assertEquals(ReplenishActivity.class.getName(), launch("当前用户未完善，请继续完善信息"));
        assertEquals(fresh.id, QMShared.currentUserId());

        // The stored password differs from the account's, so the server refuses the login; the
        // previous stored id is overwritten first.
        store(createUser("13800000013", "secret13", 1), "changed");
        assertEquals(LoginMainActivity.class.getName(), launch("密码错误或用户不存在"));
        // A refused auto-login leaves the stored id empty rather than null, hence isEmpty.
        assertTrue(QMShared.currentUserId().isEmpty());
    }

    private static void store(Api.User user, String password) {
        QMShared.saveCurrentUserId(user.id);
        QMShared.savePhone(user.phone);
        QMShared.savePassword(password);
    }

    /** Starts the app; confirms the alert with this text if given; answers the next screen's class. */
    private String launch(String alert) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        if (alert != null) {
            // The alert appears only after the login answer reaches the main looper, so the test
            // polls for a SweetAlertDialog with exactly this content.
            waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                    && alert.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        }
        // peek leaves the intent in place so that the getNext call on the following line consumes
        // it.
        waitFor("the next screen", () -> shadowOf(launch).peekNextStartedActivity() != null);
        return shadowOf(launch).getNextStartedActivity().getComponent().getClassName();
    }
}
