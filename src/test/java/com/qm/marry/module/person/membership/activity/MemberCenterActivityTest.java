/*
 * Opens the member centre for the logged-in user. It waits for both the commodity list and the Q4
 * request, then checks the first commodity, the level text and the permission grid in the footer
 * row. The footer is checked again after the adapter is removed and set back, so its grid must
 * fill in a new holder too. Buying the second commodity starts PayCenterActivity with that
 * commodity. A second test destroys the screen before the commodity answer arrives.
 */
package com.qm.marry.module.person.membership.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.model.QMPermissionModel;
import com.qm.marry.module.person.membership.pay.PayCenterActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The member centre shows the commodities (Plist), the own level (MyData, Q4) and the permission grid. */
public class MemberCenterActivityTest extends AppTestBase {

    @Test
    public void showsCommoditiesOwnStateAndPermissions() {
        Api.User me = logIn("13800000001", "abc123", 1);
        // The screen reads the user from the userInfo extra, taken from the local cache.
        Intent intent = new Intent().putExtra("userInfo", UserInfoCache.getUserInfoWithTargetId(me.id));
        MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class, intent).setup().get();
        RecyclerView rows = centre.findViewById(R.id.list_member);
        TextView level = centre.findViewById(R.id.center_vip_level_textView);
        // All three must hold together: row 0 bound, a Q4 request in the server log, and the level
        // text filled.
        waitFor("the commodities and the own level", () -> rows.findViewHolderForAdapterPosition(0) != null
                && servers.log.stream().anyMatch(l -> l.contains("/api/Q4")) && level.getText().length() > 0);
        assertEquals(5, rows.getAdapter().getItemCount());   // four commodities and the permission footer
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("周卡会员", ((TextView) first.findViewById(R.id.center_product_title_textview)).getText().toString());
        assertEquals("￥30.0", ((TextView) first.findViewById(R.id.center_product_price_textview)).getText().toString());
        assertEquals("7天畅聊", ((TextView) first.findViewById(R.id.center_product_describe_textview)).getText().toString());
        assertEquals("您当前是普通用户", level.getText().toString());
        // For a plain user, the time label stays invisible.
        assertEquals(View.INVISIBLE, centre.findViewById(R.id.center_vip_time_textView).getVisibility());

        // Scrolls so the footer at position 4 gets a holder.
        rows.scrollToPosition(4);
        waitFor("the permission grid", () -> rows.findViewHolderForAdapterPosition(4) != null);
        GridView grid = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.center_permission_gridview);
        assertEquals(7, grid.getAdapter().getCount());   // the entries of the Permission asset
        assertEquals("会员标识", ((QMPermissionModel) grid.getAdapter().getItem(0)).getTitle());
        assertEquals(R.drawable.icon_permission_vip, ((QMPermissionModel) grid.getAdapter().getItem(0)).getResourceId());
        RecyclerView.Adapter<?> adapter = rows.getAdapter();
        // Setting null and then the same adapter drops every existing holder.
        rows.setAdapter(null);
        rows.setAdapter(adapter);   // the footer is bound again into a new holder
        rows.scrollToPosition(4);
        waitFor("the new footer", () -> rows.findViewHolderForAdapterPosition(4) != null);
        grid = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.center_permission_gridview);
        assertEquals(7, grid.getAdapter().getCount());

        rows.scrollToPosition(1);
        waitFor("the second row", () -> rows.findViewHolderForAdapterPosition(1) != null);
        // Row 1 holds the second commodity, whose list id is 2.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.center_product_buy_btn).performClick();
        Intent pay = shadowOf(centre).getNextStartedActivity();
        assertEquals(PayCenterActivity.class.getName(), pay.getComponent().getClassName());
        CommodityModel bought = (CommodityModel) pay.getSerializableExtra("commodityModel");
        assertEquals(2, bought.getListId());
        // Only a positive fee is required, not a particular amount.
        assertTrue(bought.getTotal_fee() > 0);
    }

    @Test
    public void leavingBeforeTheCommoditiesArriveDoesNotCrash() {
        Api.User me = logIn("13800000001", "abc123", 1);
        Intent intent = new Intent().putExtra("userInfo", UserInfoCache.getUserInfoWithTargetId(me.id));
        // The whole lifecycle, up to destroy, runs while the fake server's monitor is held.
        synchronized (servers.api) {   // the server answers only once the screen is gone
            Robolectric.buildActivity(MemberCenterActivity.class, intent).setup().pause().stop().destroy();
        }
        // Once the lock is released, the Plist request shows in the log.
        waitFor("the commodity request", () -> servers.log.stream().anyMatch(l -> l.contains("/api/Plist")));
        // Leaves a second for the late reply to be handled; the test passes as long as nothing
        // throws.
        idle(1000);
    }
}
