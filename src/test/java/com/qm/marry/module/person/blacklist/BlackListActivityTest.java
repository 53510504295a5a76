/*
 * Puts one user straight into QMBlackCache, then checks three things: the list screen, a fragment
 * whose view is recreated, and the long-press unblock dialog. Cancel keeps the user blocked.
 * Confirm removes the user from the cache and empties the list that was already shown.
 */
package com.qm.marry.module.person.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMBlackCache;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Blacklist: the users blocked from their profiles; a long press unblocks. */
public class BlackListActivityTest extends AppTestBase {

    @Test
    public void listsBlockedUsersAndUnblocksOnLongPress() {
        logIn("13800000001", "secret1", 1);
        Api.User other = createUser("13800000002", "secret2", 2);
        // what the profile's "屏蔽" stores
        UserInfoModel blocked = new UserInfoModel();
        blocked.setUserId(other.id);
        blocked.setNickname(other.p.getString("nickname"));
        blocked.setBlackTime("2026-12-01 10:00:00");
        // Saved before the activity is built, so the list has the entry when the fragment first
        // fills it.
        QMBlackCache.saveBlack(blocked);

        BlackListActivity a = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // Gives the fragment time to bind its row before the counts and texts are read.
        idle(100);
        RecyclerView list = (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.black_list_fragment).getView();
        // One blocked user gives one row; the name and the prefixed block time come from the saved
        // model.
        assertEquals(1, list.getChildCount());
        assertEquals(other.p.getString("nickname"), ((TextView) a.findViewById(R.id.blacklist_name_textView)).getText().toString());
        assertEquals("拉黑时间:2026-12-01 10:00:00", ((TextView) a.findViewById(R.id.blacklist_detail_textView)).getText().toString());
        // a kept fragment whose view is made anew, as on return from the back stack
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BlackListFragment kept = new BlackListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, kept).commitNow();
        // Detach then attach destroys and recreates the fragment's view while keeping the
        // instance, so the new view must fill its list again.
        host.getSupportFragmentManager().beginTransaction().detach(kept).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(kept).commitNow();
        idle(100);
        assertEquals(1, ((RecyclerView) kept.getView()).getChildCount());

        // findViewById finds the first row's background, the only row present.
        a.findViewById(R.id.blacklist_item_bg_rl).performLongClick();
        SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认解除黑名单？", d.getContentText());
        // Cancel must leave the cache unchanged.
        d.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(QMBlackCache.checkUser(other.id));

        a.findViewById(R.id.blacklist_item_bg_rl).performLongClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // After confirming, the cache drops the user and the RecyclerView looked up earlier ends
        // with no children.
        idle(100);
        assertFalse(QMBlackCache.checkUser(other.id));
        assertEquals(0, list.getChildCount());
    }
}
