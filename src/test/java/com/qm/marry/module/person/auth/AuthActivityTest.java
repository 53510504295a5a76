/*
 * Tests for the certification centre screen, seeded with real-name data and a review state on the
 * fake server. The test reads each row's state text and shows that the other certifications are
 * blocked with an alert while real name is under review. It checks that the pay button opens the
 * payment screen, then passes the review and resumes the screen. The education row then opens and
 * receives the passed state in its model extra.
 */
package com.qm.marry.module.person.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.qm.marry.R;
import com.qm.marry.module.person.auth.education.EducationAuthActivity;
import com.qm.marry.module.person.auth.pay.AuthPayActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The certification centre lists the server's states; other certifications wait for real name. */
public class AuthActivityTest extends AuthTestBase {

    @Test
    public void listsStatesAndOtherCertificationsNeedRealNamePassed() {
        Api.User me = logIn("13800000001", "abc123", 1);
        me.authData.fluentPut("Realname_name", "张三").fluentPut("Realname_id", "110101199003071234");
        // Index 1 set to 2 shows as "审核中" on the first row.
        me.auth[1] = 2;
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity centre = controller.get();
        // Waits until the fourth row exists, meaning the list has loaded.
        waitFor("the four rows", () -> row(centre, 3) != null);
        assertEquals("审核中", state(centre, 0));
        assertEquals("", state(centre, 1));
        View pay = centre.findViewById(R.id.auth_commit_btn);
        assertEquals(View.VISIBLE, pay.getVisibility());

        row(centre, 1).performClick();
        assertEquals("实名认证通过后，再进行其他认证，谢谢", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        // The alert replaces navigation, so no screen was started.
        assertNull(shadowOf(centre).getNextStartedActivity());

        pay.performClick();
        assertEquals(AuthPayActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        me.auth[1] = 1;   // the review passes
        // Pausing and resuming makes the screen fetch the states again, so the changed value
        // shows.
        controller.pause().resume();
        waitFor("the passed state", () -> row(centre, 0) != null && "审核通过".equals(state(centre, 0)) && pay.getVisibility() == View.INVISIBLE);
        EducationAuthActivity education = openRow(centre, 1, EducationAuthActivity.class);
        // The opened screen receives the real-name state as Review_Passed in its "authModel"
        // extra.
        assertEquals(AuthModel.Review_Passed, ((AuthModel) education.getIntent().getSerializableExtra("authModel")).getRealnameAuthentication_ok());
    }
}
