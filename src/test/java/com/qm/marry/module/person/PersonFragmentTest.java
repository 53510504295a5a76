/*
 * Tests for the personal page fragment, hosted in a bare activity and loaded the way tab
 * navigation loads it. openMyPage waits until the list has its header row, the media shortcut row
 * and the expected number of setting rows, and until the header stamp shows the send count 5. The
 * tests then check the header text and click every entry, reading back which screen each click
 * started. A second test turns on a server hide code and checks that the share row is dropped.
 */
package com.qm.marry.module.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.application.QMConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The 我的 tab — header with review state and stamps, media shortcuts, rows opened by class name. */
public class PersonFragmentTest extends MeTestBase {

    /**
     * Both are set by openMyPage and read by row and opened, so openMyPage must be called first.
     */
    private AppCompatActivity host;
    private RecyclerView list;

    /** The tab as MainActivity's navigation shows it: the fragment, then reloadData when the tab is selected. */
    private void openMyPage(int rows) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PersonFragment page = new PersonFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Loads the data explicitly, because adding the fragment is not taken to fetch it.
        page.reloadData();
        list = host.findViewById(R.id.list);
        // The count is rows plus the header and the media-shortcut rows, so openMyPage(7) waits
        // for 9 items; it also waits for the header's send stamp to read "5", so each test sets
        // me.sends to 5 first.
        waitFor("my page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows + 2
                && ((TextView) row(0).findViewById(R.id.stamp_WriteTextView)).getText().toString().equals("5"));
    }

    private View row(int position) {
        list.scrollToPosition(position);
        // Idling the main looper lets the scroll lay out the holder; otherwise
        // findViewHolderForAdapterPosition can return null for rows that are off screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String opened() {
        // getNextStartedActivity removes the intent from the queue, so each call sees only the
        // screen started by the latest click; the package part of the class name is stripped off.
        Intent i = shadowOf(host).getNextStartedActivity();
        assertNotNull(i.getSerializableExtra("userInfo"));
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void myPageShowsMeAndOpensEveryRow() {
        // The reads count should appear in the header's read stamp, checked below as "2".
        me.sends = 5;
        me.reads = 2;
        openMyPage(7);
        View header = row(0);
        assertEquals(me.p.getString("nickname"), ((TextView) header.findViewById(R.id.person_name_textview)).getText().toString());
        assertEquals("无数据", ((TextView) header.findViewById(R.id.person_status_textview)).getText().toString());
        assertEquals("2", ((TextView) header.findViewById(R.id.stamp_ReadTextView)).getText().toString());

        header.findViewById(R.id.person_header_bg_rl).performClick();
        assertEquals("InfomationActivity", opened());
        List<String> screens = new ArrayList<>();
        for (int id : new int[] {R.id.person_albumTextView, R.id.person_voiceTextView, R.id.person_videoTextView}) {
            row(1).findViewById(id).performClick();
            screens.add(opened());
        }
        assertEquals(Arrays.asList("AlbumActivity", "QMVioceActivity", "UserVideoActivity"), screens);

        screens.clear();
        // Positions 2 to 8 are the seven setting rows after the header and the media row.
        for (int p = 2; p < 9; p++) {
            row(p).performClick();
            screens.add(opened());
        }
        assertEquals(Arrays.asList("MemberCenterActivity", "QMTasksActivity", "AuthActivity", "ShareActivity",
                "FeedBackActivity", "SettingActivity", "AboutActivity"), screens);
    }

    @Test
    public void hideCode6003RemovesTheShareRow() {
        // The hide code is set on the fake server and fetched into the app's config before the
        // page opens, so the fragment builds its rows with it; only six setting rows remain.
        servers.api.config.getJSONObject("hide").put("code", "6003");
        boolean[] done = new boolean[1];
        QMConfig.getSystemConfig(body -> done[0] = true);
        waitFor("Q0", () -> done[0]);
        me.sends = 5;
        openMyPage(6);
        List<String> titles = new ArrayList<>();
        for (int p = 2; p < 8; p++) titles.add(((TextView) row(p).findViewById(R.id.person_setting_textV)).getText().toString());
        assertEquals(Arrays.asList("会员中心", "任务奖励", "认证中心", "意见反馈", "设置", "关于我们"), titles);
    }
}
