/*
 * Covers the paid real-name fee screen in two entries. From the centre's pay button, the fee opens
 * unpaid and leads to PayCenterActivity with the auth paymode. It stays open while the pay centre
 * reports no payment. Only after the fake server marks the order paid does resuming it finish the
 * screen, set renzheng and leave level at 0. Entered as a free step with fromHomeProcess false,
 * the screen finishes at once and starts MainActivity.
 */
package com.qm.marry.module.person.auth.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.person.auth.AuthActivity;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.pay.PayCenterActivity;
import com.qm.marry.module.person.membership.pay.PayCenterActivityTest;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The paid real-name step: the fee (Plist paymode 5) stays unpaid until test code marks its order paid. */
public class AuthPayActivityTest extends AppTestBase {

    @Test
    public void feeStaysUnpaidUntilMarkedPaidThenIsrenzhengIsSet() {
        Api.User me = logIn("13800000001", "abc123", 1);
        ActivityController<AuthActivity> centre = Robolectric.buildActivity(AuthActivity.class).setup();
        View choose = centre.get().findViewById(R.id.auth_commit_btn);
        choose.performClick();
        Intent intent = shadowOf(centre.get()).getNextStartedActivity();
        // Each default passed is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertTrue(intent.getBooleanExtra("fromAuthVc", false));
        assertFalse(intent.getBooleanExtra("isFree", true));
        ActivityController<AuthPayActivity> fee = Robolectric.buildActivity(AuthPayActivity.class, intent).setup();
        TextView price = fee.get().findViewById(R.id.auth_pay_price_textView);
        waitFor("the fee", () -> "¥9.9".equals(price.getText().toString()));
        assertEquals("实名认证", ((TextView) fee.get().findViewById(R.id.auth_pay_title_textView)).getText().toString());

        fee.get().findViewById(R.id.auth_pay_commit_btn).performClick();
        Intent payIntent = shadowOf(fee.get()).getNextStartedActivity();
        assertEquals(CommodityModel.Pay_Mode_Auth, ((CommodityModel) payIntent.getSerializableExtra("commodityModel")).getPaymode());
        // Pausing stands for the fee screen being covered by the pay centre; its later resume
        // stands for the return to it.
        fee.pause();
        ActivityController<PayCenterActivity> pay = Robolectric.buildActivity(PayCenterActivity.class, payIntent).setup();
        // Keeps the first order's number so it can be marked paid below; after the pause and
        // resume, the pay centre is expected to ask 支付完成.
        String no = PayCenterActivityTest.order(pay, 0);
        pay.pause().resume();
        PayCenterActivityTest.confirm(PayCenterActivityTest.alert("支付完成"));
        // Confirming while the order is still unpaid must bring the 尚未支付 alert.
        PayCenterActivityTest.alert("尚未支付！请稍后重试");
        fee.resume();                // back without paying: the screen stays
        idle(500);
        assertFalse(fee.get().isFinishing());

        // Only from here does the fake server hold the order as paid, so the next resume is
        // expected to finish the screen.
        servers.api.markPaid(no);
        fee.pause().resume();
        waitFor("the paid fee", () -> fee.get().isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, me.level);
        assertTrue(me.renzheng);
        centre.pause().resume();
        // Once renzheng is set, the resumed centre hides its pay button as INVISIBLE rather than
        // GONE.
        waitFor("the pay button hidden", () -> choose.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void freeStepFromRegistrationGoesHome() {
        logIn("13800000001", "abc123", 1);
        Intent intent = new Intent().putExtra("fromHomeProcess", false).putExtra("isFree", true);
        // create() alone is enough, because the screen is already finishing when it returns.
        AuthPayActivity fee = Robolectric.buildActivity(AuthPayActivity.class, intent).create().get();
        assertTrue(fee.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fee).getNextStartedActivity().getComponent().getClassName());
    }
}
