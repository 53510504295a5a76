/*
 * Exercises the likes tab of the main screen against the test servers. likesTab creates two
 * members and has her like him through the app's UserLogic call while she is logged in. It then
 * logs him in, builds MainActivity and switches the bottom bar to the likes fragment. The tests
 * check the rows a VIP sees and the profile a row opens, that a recycled row drops an earlier
 * avatar, and that a non-VIP sees only a count and a button to the member center.
 */
package com.qm.marry.module.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.profile.activity.UserProfileActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The likes tab: who liked me (VIP only) and whom I liked. */
public class LikeFragmentTest extends AppTestBase {

    /**
     * Kept from likesTab so the tests can ask which activity the main screen started next.
     */
    private MainActivity main;

    /** She likes me (through the app's own call, logged in as her), then I log in and open the likes tab. */
    private View likesTab(boolean vip) {
        Api.User she = createUser("13900000010", "pw", 2), me = createUser("13800000001", "secret1", 1);
        // Set on the server's record before he logs in, so the likes tab sees the level chosen
        // here.
        if (vip) me.level = Const.USER_LEVEL_VIP;
        logIn(she.phone, "pw");
        // One-element array so the callback lambda can write the answer code; 0 means no answer
        // yet.
        int[] code = {0};
        // Made while she is the current user, so the like goes from her to me.id.
        UserLogic.saveLikeUser(me.id, Const.USER_LIKE_TYPE_LIKE, 0, (c, msg) -> code[0] = c);
        waitFor("the like", () -> code[0] == 200);
        logIn(me.phone, "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EasyNavigationBar bar = main.findViewById(R.id.navigationBar);
        // The bar's second child is taken as the row of tab buttons. Tab 3 is tapped before tab 1,
        // and the likes fragment is then entry 1 of the bar's fragment list.
        ViewGroup tabs = (ViewGroup) bar.getChildAt(1);
        tabs.getChildAt(3).performClick();
        tabs.getChildAt(1).performClick();
        View view = bar.getFragmentList().get(1).getView();
        // The adapter is set only once the list answer arrives; the short idle after it lets the
        // rows lay out.
        waitFor("the likes list", () -> ((RecyclerView) view.findViewById(R.id.list)).getAdapter() != null);
        idle(100);
        return view;
    }

    @Test
    public void vipSeesWhoLikedHimAndOpensTheProfile() {
        View view = likesTab(true);
        RecyclerView list = view.findViewById(R.id.list);
        // One row: the only member who liked him.
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(servers.api.userByPhone("13900000010").p.getString("nickname"),
                ((TextView) item.findViewById(R.id.like_name_textView)).getText().toString());
        item.performClick();
        // The row hands her id to the profile screen in the targetId extra.
        assertEquals(servers.api.userByPhone("13900000010").id, nextStarted(main, UserProfileActivity.class).getStringExtra("targetId"));

        // 我喜欢的: nobody yet
        ((ViewGroup) view.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        // Switching segment reloads the list; he has liked nobody, so the count drops to zero.
        waitFor("whom I like", () -> list.getAdapter().getItemCount() == 0);
        assertEquals("暂时没有喜欢的人", ((TextView) view.findViewById(R.id.empty_title_textView)).getText().toString());
        // In this state the empty view shows no button, unlike the non-VIP case.
        assertEquals(View.GONE, view.findViewById(R.id.empty_btn).getVisibility());
    }

    @Test
    public void aRowReusedForAMemberWithoutAvatarDropsTheOneBefore() {
        // The second segment shows b with an avatar, so its one row gets an image controller.
        // Switching back reuses that row for her. She has no avatar, so the controller must be
        // cleared rather than keep b's image.
        View view = likesTab(true);
        Api.User b = createUser("13900000011", "pw", 2);
        // Only b gets an image value, so the two segments' rows differ in whether an avatar is
        // set.
        b.p.put("headimgurl", "b.jpg");
        int[] code = {0};
        // He is the current user after likesTab, so this like goes from him to b.
        UserLogic.saveLikeUser(b.id, Const.USER_LIKE_TYPE_LIKE, 0, (c, msg) -> code[0] = c);
        waitFor("my like", () -> code[0] == 200);
        RecyclerView list = view.findViewById(R.id.list);
        ViewGroup segments = view.findViewById(R.id.segment_control);
        segments.getChildAt(1).performClick();
        // Waits for the controller too, because the image is set after the row's data arrives.
        waitFor("whom I like, with an avatar", () -> list.getChildCount() == 1 && avatar(list).getController() != null);
        segments.getChildAt(0).performClick();
        String she = servers.api.userByPhone("13900000010").p.getString("nickname");
        // Waits until the reused row shows her nickname, so the check below looks at her binding.
        waitFor("who likes me", () -> list.getChildCount() == 1
                && she.equals(((TextView) list.getChildAt(0).findViewById(R.id.like_name_textView)).getText().toString()));
        assertNull(avatar(list).getController());
    }

    /**
     * The avatar view of the first on-screen child; each segment has a single row in this test.
     */
    private static SimpleDraweeView avatar(RecyclerView list) {
        return list.getChildAt(0).findViewById(R.id.like_header_imageV);
    }

    @Test
    public void nonVipSeesOnlyTheCountAndTheBuyButton() {
        View view = likesTab(false);
        // A non-VIP gets no rows even though one member liked him; only the empty view's title
        // gives the count.
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
        assertEquals("有 1 个人喜欢你", ((TextView) view.findViewById(R.id.empty_title_textView)).getText().toString());
        view.findViewById(R.id.empty_btn).performClick();
        assertNotNull(nextStarted(main, MemberCenterActivity.class));
    }
}
