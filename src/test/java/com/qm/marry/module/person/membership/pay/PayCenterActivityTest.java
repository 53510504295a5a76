/*
 * Drives the membership purchase through Robolectric, end to end. It logs in, sees the visitors
 * screen locked, opens the member centre and taps its first commodity to start the pay centre.
 * Orders are then placed and their numbers read back from the Config key temp_out_trade_no. Paid
 * state is kept on servers.api.orders, and the pay centre asks about it only after a pause and
 * resume, which raises the completion dialog. The helpers order, alert and confirm are public
 * static so other screens' tests can place orders and answer SweetAlert dialogs the same way.
 */
package com.qm.marry.module.person.membership.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.visiting.activity.VisitingActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** An order through the billing stand-in stays unpaid; once test code marks it paid the level opens the VIP gates. */
public class PayCenterActivityTest extends AppTestBase {

    @Test
    public void orderStaysUnpaidUntilMarkedPaidThenVipGateOpens() {
        Api.User me = logIn("13800000001", "abc123", 1);
        // setup() runs create, start and resume, so the screen starts loading its gate now; the
        // same controller is resumed later to reload it.
        ActivityController<VisitingActivity> visiting = Robolectric.buildActivity(VisitingActivity.class).setup();
        TextView gate = visiting.get().findViewById(R.id.empty_title_textView);
        View buy = visiting.get().findViewById(R.id.empty_btn);
        // The gate text arrives asynchronously, so waitFor polls instead of asserting at once.
        waitFor("the visitors gate", () -> "看看有谁来过".equals(gate.getText().toString()));
        assertEquals(View.VISIBLE, buy.getVisibility());

        // The member centre takes the user it shows from the "userInfo" extra, here the cached
        // info for the logged-in id.
        Intent intent = new Intent().putExtra("userInfo", UserInfoCache.getUserInfoWithTargetId(me.id));
        ActivityController<MemberCenterActivity> centre = Robolectric.buildActivity(MemberCenterActivity.class, intent).setup();
        ActivityController<PayCenterActivity> pay = buyFirst(centre);

        String no = order(pay, 1);   // WeChat H5: its pay page loaded with the Referer
        assertEquals("¥18.0", ((TextView) pay.get().findViewById(R.id.pay_center_price_value_textview)).getText().toString());
        ShadowWebView web = shadowOf((WebView) pay.get().findViewById(R.id.paycenter_webview));
        assertEquals("https://pay.example/pay/" + no, web.getLastLoadedUrl());
        assertEquals("https://pay.example/", web.getLastAdditionalHttpHeaders().get("Referer"));
        // A second order overwrites temp_out_trade_no, so from here no names this order and the
        // paid checks below all refer to it.
        no = order(pay, 0);          // Alipay: its form loaded
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains(no));

        // Pausing and resuming the pay centre makes it ask whether the payment is finished;
        // confirming that dialog sends the status check.
        pay.pause().resume();
        confirm(alert("支付完成"));
        SweetAlertDialog unpaid = alert("尚未支付！请稍后重试");
        // The server still has the order unpaid, which is why the unpaid alert appeared.
        assertFalse(servers.api.orders.get(no).paid);

        // With the server record now paid, pressing the unpaid alert's confirm button repeats the
        // check, and this time it succeeds.
        servers.api.markPaid(no);
        confirm(unpaid);             // 重试
        waitFor("the pay centre to close", () -> pay.get().isFinishing());
        assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());

        // Resuming makes each screen reload the user's level, so the new membership shows without
        // rebuilding the activities.
        centre.pause().resume();
        TextView level = centre.get().findViewById(R.id.center_vip_level_textView);
        waitFor("the new level", () -> "您当前是周卡会员".equals(level.getText().toString()));
        assertEquals(View.VISIBLE, centre.get().findViewById(R.id.center_vip_time_textView).getVisibility());
        visiting.pause().resume();
        waitFor("the open visitors list", () -> "还没有人来过".equals(gate.getText().toString()));
        assertEquals(View.GONE, buy.getVisibility());
    }

    @Test
    public void leavingWhileAPaidOrderIsCheckedDoesNotCrash() {
        Api.User me = logIn("13800000001", "abc123", 1);
        Intent intent = new Intent().putExtra("userInfo", UserInfoCache.getUserInfoWithTargetId(me.id));
        ActivityController<MemberCenterActivity> centre = Robolectric.buildActivity(MemberCenterActivity.class, intent).setup();
        ActivityController<PayCenterActivity> pay = buyFirst(centre);
        // Marking the order paid before the check means the answer the screen receives is a
        // success.
        servers.api.markPaid(order(pay, 0));
        pay.pause().resume();
        SweetAlertDialog done = alert("支付完成");
        synchronized (servers.api) {   // the server answers only once the screen is gone
            // The test thread holds the servers.api lock through confirm and destroy. The status
            // response can only run once the activity is already destroyed.
            confirm(done);
            pay.pause().stop().destroy();
        }
        waitFor("the answer", () -> "购买成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The extra idle gives any late callback time to show a dialog before the check below.
        idle(300);
        assertTrue(ShadowDialog.getShownDialogs().stream()   // and no failure told after it
                .noneMatch(d -> "购买失败！请稍后重试".equals(((SweetAlertDialog) d).getContentText())));
    }

    /** Buys the centre's first commodity: the pay centre that it opens. */
    private static ActivityController<PayCenterActivity> buyFirst(ActivityController<MemberCenterActivity> centre) {
        // The commodity rows bind asynchronously; findViewHolderForAdapterPosition returns null
        // until row 0 is bound.
        RecyclerView rows = centre.get().findViewById(R.id.list_member);
        waitFor("the commodities", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.center_product_buy_btn).performClick();
        // The buy click only records the started intent on the centre's shadow. Building the pay
        // centre from that intent gives it the same extras the centre sent.
        return Robolectric.buildActivity(PayCenterActivity.class,
                shadowOf(centre.get()).getNextStartedActivity()).setup();
    }

    /** Waits for the pay types, checks the unselected case once, picks a type, places the order; gives its number. */
    public static String order(ActivityController<PayCenterActivity> pay, int type) {
        RecyclerView types = pay.get().findViewById(R.id.list);
        View commit = pay.get().findViewById(R.id.paycenter_commit_textView);
        // Waiting for position 1 ensures at least two pay types are bound, so either type index
        // used by the tests can be clicked.
        waitFor("the pay types", () -> types.findViewHolderForAdapterPosition(1) != null);
        // The no-type check runs only while no order number is stored, in practice before the
        // first order. Later calls skip it.
        if (Config.getString("temp_out_trade_no", "").isEmpty()) {
            commit.performClick();
            dismiss(alert("请选择支付方式"));
        }
        types.findViewHolderForAdapterPosition(type).itemView.performClick();
        // The previous number is remembered so the wait below ends only when a new order has
        // written a different number; an order that reused the same number would keep waiting.
        String before = Config.getString("temp_out_trade_no", "");
        commit.performClick();
        waitFor("the order", () -> !Config.getString("temp_out_trade_no", "").equals(before));
        return Config.getString("temp_out_trade_no", "");
    }

    public static SweetAlertDialog alert(String text) {
        // All three conditions are checked on the latest dialog only. An older dialog with the
        // same text does not match once a newer one is shown.
        waitFor("alert " + text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void confirm(SweetAlertDialog dialog) {
        // Clicking the library's confirm button view runs whatever confirm listener the screen set
        // on the dialog.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private static void dismiss(SweetAlertDialog dialog) {
        dialog.dismiss();
        // The short idle lets the dismissal finish on the main looper before the caller clicks
        // again.
        idle(100);
    }
}
