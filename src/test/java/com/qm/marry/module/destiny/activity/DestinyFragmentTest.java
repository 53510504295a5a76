/*
 * Tests the home tab of MainActivity: the recommended list from the HomePage call, paged ten at a
 * time, and its filtering by the member's target province, city and age. It also covers the alerts
 * for an empty list, the location tip with its permission requests and close button, and that a
 * refused own-profile request is not kept. home() builds a new MainActivity and returns the first
 * tab's view, keeping the activity in main. settingsOpened and permissionRequest read main's
 * started intents and the tab's permission fragment, so home() must run before them. List sizes
 * are polled through count until the expected answer is bound.
 */
package com.qm.marry.module.destiny.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.XXPermissions;
import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.profile.activity.UserProfileActivity;
import com.qm.marry.server.Api;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home tab: recommended members, their filter and paging, the location tip. */
public class DestinyFragmentTest extends AppTestBase {

    /**
     * Replaced on every home() call, so the helpers always look at the most recently built
     * activity.
     */
    private MainActivity main;

    /**
     * Builds a fresh activity on each call, so calling it again re-reads stored state such as the
     * tip close time; the fragment at index 0 of the navigation bar is the home tab.
     */
    private View home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EasyNavigationBar bar = main.findViewById(R.id.navigationBar);
        idle(100);
        return bar.getFragmentList().get(0).getView();
    }

    /**
     * Returns -1 until the list has an adapter, so a waitFor on a count keeps polling until the
     * first answer is bound.
     */
    private static int count(View home) {
        RecyclerView list = home.findViewById(R.id.list);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void homeListPagesAndCardOpensProfile() {
        // Twelve members get loginTime 1000 down to 989, so 13900000010 comes first; the extra
        // member shares the logging-in member's third argument and is left out, so the first page
        // holds 10 and load-more brings the total to 12.
        for (int i = 0; i < 12; i++) createUser("139000000" + (10 + i), "pw", 2).loginTime = 1000 - i;
        createUser("13900000099", "pw", 1);
        logIn("13800000001", "secret1", 1);
        View home = home();
        waitFor("first page", () -> count(home) == 10);
        ((RefreshLayout) home.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor("second page", () -> count(home) == 12);

        RecyclerView list = home.findViewById(R.id.list);
        Api.User first = servers.api.userByPhone("13900000010");
        idle(100);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first.p.getString("nickname"), ((TextView) card.findViewById(R.id.name_textview)).getText().toString());
        ViewGroup tags = card.findViewById(R.id.textview_list_layout);
        assertEquals("163cm", ((TextView) tags.getChildAt(1)).getText().toString());
        // Clicking the first card must start UserProfileActivity with that member's id as
        // targetId.
        card.performClick();
        Intent profile = nextStarted(main, UserProfileActivity.class);
        assertEquals(first.id, profile.getStringExtra("targetId"));
        // The server log must show that the list came from a POST to HomePage.
        assertTrue(servers.log.stream().anyMatch(l -> l.startsWith("POST https://api.app.example/api/HomePage")));
    }

    @Test
    public void ownMateChoiceFiltersTheListOnRefresh() {
        Api.User match = createUser("13900000010", "pw", 2), elsewhere = createUser("13900000011", "pw", 2),
                younger = createUser("13900000012", "pw", 2);
        match.p.fluentPut("province", 11).fluentPut("City", 1101);
        elsewhere.p.fluentPut("province", 31).fluentPut("City", 3101);
        younger.p.fluentPut("province", 11).fluentPut("City", 1101).fluentPut("birth", "2004-01-01");
        Api.User me = logIn("13800000001", "secret1", 1);
        // match and younger share province 11 and city 1101 while elsewhere does not, and
        // younger's 2004 birth puts it outside the age band, so only match fits every target.
        me.p.fluentPut("Target_Province", 11).fluentPut("Target_City", 1101).fluentPut("Target_Age", 3); // 31-35岁
        View home = home();
        // The first load is answered before MyData, so all three show unfiltered; only the refresh
        // after the own profile arrives applies the targets and leaves one card.
        waitFor("the list before the own profile is known", () -> count(home) == 3);
        waitFor("own profile", () -> servers.log.stream().anyMatch(l -> l.contains("/api/MyData")));
        idle(300);
        ((RefreshLayout) home.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor("filtered list", () -> count(home) == 1);
        RecyclerView list = home.findViewById(R.id.list);
        idle(100);
        assertEquals(match.p.getString("nickname"),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_textview)).getText().toString());
    }

    @Test
    public void emptyListAsksForLocationThenBlamesTheNetwork() {
        logIn("13800000001", "secret1", 1);
        View home = home();
        // With no stored coordinates the empty list asks for location; once latitude and longitude
        // are saved, the refresh's empty answer brings the network alert instead.
        waitFor("location alert", () -> shownAlert() != null && shownAlert().contains("获取您的定位"));
        QMShared.saveLatitude(30.5);
        QMShared.saveLongitude(114.3);
        ((RefreshLayout) home.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor("no-data alert", () -> "暂无数据，请检查您的网络是否正常".equals(shownAlert()));
    }

    @Test
    public void leavingBeforeTheListArrivesDoesNotCrash() {
        createUser("13900000010", "pw", 2);
        logIn("13800000001", "secret1", 1);
        // gone before the main loop runs again, so before the list's answer is handled
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        // The test passes if, after the activity is destroyed, the HomePage request still goes out
        // and a further second of idle time raises nothing.
        waitFor("the list request", () -> servers.log.stream().anyMatch(l -> l.contains("/api/HomePage")));
        idle(1000);
    }

    @Test
    public void ownProfileRefusedOnceIsNotKeptAsTheProfile() {
        Api.User me = logIn("13800000001", "secret1", 1);
        String token = me.token;
        // A wrong token makes the server refuse the first request, which still reaches the
        // callback with a user. After the token is restored, the second request must return the
        // real nickname, so the refused result was not kept as the profile.
        me.token = "elsewhere";
        UserInfoModel[] got = new UserInfoModel[1];
        UserLogic.getCurrenctUserProfile((user, fromCache) -> got[0] = user);
        waitFor("the refused profile", () -> got[0] != null);
        me.token = token;
        got[0] = null;
        UserLogic.getCurrenctUserProfile((user, fromCache) -> got[0] = user);
        waitFor("the profile", () -> got[0] != null);
        assertEquals(me.p.getString("nickname"), got[0].getNickname());
    }

    @Test
    public void locationTipAsksPermissionOpensSettingsAfterSecondRefusalAndCanBeClosed() {
        logIn("13800000001", "secret1", 1);
        View home = home();
        View tip = home.findViewById(R.id.topTipView);
        assertEquals(View.VISIBLE, tip.getVisibility());
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Each pass clicks the tip and denies both permissions (-1); only the second denial, i ==
        // 1, opens the app details settings, and afterwards location_did_rejected is stored as
        // true.
        for (int i = 0; i < 2; i++) {
            tip.performClick();
            idle(100);
            permissionRequest().onRequestPermissionsResult(1, asked, new int[] {-1, -1});
            assertEquals(i == 1, settingsOpened());
        }
        assertTrue(Config.getBoolean("location_did_rejected", false));

        // Closing hides the tip, and a freshly built tab keeps it hidden. A close time set 30 days
        // back makes it visible again.
        home.findViewById(R.id.clozeBtn).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.GONE, home().findViewById(R.id.topTipView).getVisibility());
        Config.putString("topTipViewClozeTime", QMDate.getTimeString(new Date(System.currentTimeMillis() - 30 * 86400_000L), "yyyy-MM-dd HH:mm:ss"));
        assertEquals(View.VISIBLE, home().findViewById(R.id.topTipView).getVisibility());

        // With an old close time the tip shows, and granting both permissions (0) in the request
        // hides it.
        Config.putString("topTipViewClozeTime", "2000-01-01 00:00:00");
        View again = home();
        assertEquals(View.VISIBLE, again.findViewById(R.id.topTipView).getVisibility());
        again.findViewById(R.id.topTipView).performClick();
        idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        permissionRequest().onRequestPermissionsResult(1, asked, new int[] {0, 0});
        assertEquals(View.GONE, again.findViewById(R.id.topTipView).getVisibility());
    }

    /**
     * Pops main's started intents one by one and returns true as soon as one carries the
     * application details settings action; intents after the match stay queued, and an empty queue
     * gives false.
     */
    private boolean settingsOpened() {
        Intent i;
        while ((i = shadowOf(main).getNextStartedActivity()) != null) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) return true;
        }
        return false;
    }

    /**
     * The request is the fragment XXPermissions adds under the tag "XXPermissions" to the home
     * tab's child fragment manager; the cast result is null if no such fragment is present.
     */
    private XXPermissions.RequestFragment permissionRequest() {
        EasyNavigationBar bar = main.findViewById(R.id.navigationBar);
        return (XXPermissions.RequestFragment) bar.getFragmentList().get(0).getChildFragmentManager().findFragmentByTag("XXPermissions");
    }
}
