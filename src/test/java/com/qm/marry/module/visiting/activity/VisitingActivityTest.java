/*
 * Tests VisitingActivity, the list of recent visitors. One member visits another through the app's
 * own UserLogic call while logged in as herself. The visited member then logs in and opens the
 * screen. A VIP sees the visitor and can open her profile. A non-VIP sees only the visitor count
 * and a button to the member centre.
 */
package com.qm.marry.module.visiting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.profile.activity.UserProfileActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Recent visitors: a visit shows in the visited member's list, for a VIP only. */
public class VisitingActivityTest extends AppTestBase {

    private VisitingActivity screen;

    /** She visits me (the app's own call, logged in as her), then I log in and open the visitors screen. */
    private View visitors(boolean vip) {
        // She is the visitor. Me is the member whose visitors are listed, with a separate password
        // so the two logins differ.
        Api.User she = createUser("13900000010", "pw", 2), me = createUser("13800000001", "secret1", 1);
        if (vip) me.level = Const.USER_LEVEL_VIP;
        logIn(she.phone, "pw");
        int[] code = {0};
        // The app's own call records the visit. Waiting for code 200 ensures it is stored before
        // switching users.
        UserLogic.saveVisitorWithTargetId(me.id, (c, msg) -> code[0] = c);
        waitFor("the visit", () -> code[0] == 200);
        // The screen is opened only after logging in as the visited member.
        logIn(me.phone, "secret1");
        screen = Robolectric.buildActivity(VisitingActivity.class).setup().get();
        waitFor("the visitors", () -> ((RecyclerView) screen.findViewById(R.id.list)).getAdapter() != null);
        idle(100);
        return screen.findViewById(android.R.id.content);
    }

    @Test
    public void vipSeesTheVisitorAndOpensTheProfile() {
        View view = visitors(true);
        RecyclerView list = view.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row opens the profile of the visitor, found again by her phone number.
        assertEquals(servers.api.userByPhone("13900000010").id, nextStarted(screen, UserProfileActivity.class).getStringExtra("targetId"));
    }

    @Test
    public void nonVipSeesOnlyTheCountAndTheBuyButton() {
        View view = visitors(false);
        // A non-VIP gets no rows, yet the empty view still counts the one visit.
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("有 1 个人来过", ((TextView) view.findViewById(R.id.empty_title_textView)).getText().toString());
        view.findViewById(R.id.empty_btn).performClick();
        assertNotNull(nextStarted(screen, MemberCenterActivity.class));
    }
}
