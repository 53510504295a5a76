/*
 * Tests the discovery tab, whose list starts with a local visitors entry followed by entries taken
 * from the cached system config. The tests check the entry count, the titles, the screen each
 * entry starts, and that hide code 6006 drops the visitors entry. entries() opens the tab and
 * stores the activity in main, which nextStarted reads. The likes screen is also built to check
 * that it requests the members who liked the current one.
 */
package com.qm.marry.module.discovery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.like.activity.LikeActivity;
import com.qm.marry.module.visiting.activity.VisitingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The discovery tab: the local visitors entry, then the entries of the cached system config. */
public class DiscoveryFragmentTest extends AppTestBase {

    private MainActivity main;

    /**
     * Clicks the fourth child of the bar's second child to switch to the fragment at index 3, then
     * waits until its list has an adapter; the short idle lets the rows lay out so view holders
     * can be looked up.
     */
    private RecyclerView entries() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EasyNavigationBar bar = main.findViewById(R.id.navigationBar);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(3).performClick();
        RecyclerView list = bar.getFragmentList().get(3).getView().findViewById(R.id.list);
        waitFor("the entries", () -> list.getAdapter() != null);
        idle(100);
        return list;
    }

    /**
     * Needs the row at position i to be laid out, otherwise findViewHolderForAdapterPosition
     * returns null.
     */
    private static String title(RecyclerView list, int i) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.discover_title_textView)).getText().toString();
    }

    @Test
    public void entriesOpenVisitorsWebPagesAndLikes() {
        logIn("13800000001", "secret1", 1);
        RecyclerView list = entries();
        // Visitors sits at position 0 and the config entries follow; position 1 opens a web page
        // with its url, and position 3 opens the likes screen.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("最近访客", title(list, 0));
        assertEquals("恋爱课堂", title(list, 1));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(nextStarted(main, VisitingActivity.class));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://agreement.docs.example/marry/Res/class/",
                nextStarted(main, QMCustomWebActivity.class).getStringExtra("url"));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertNotNull(nextStarted(main, LikeActivity.class));

        // the likes screen asks for who liked me at once
        Robolectric.buildActivity(LikeActivity.class).setup();
        // The likes screen must issue an Attention request with type=2 as soon as it is set up.
        waitFor("the likes list", () -> servers.log.stream().anyMatch(l -> l.contains("/api/Attention") && l.contains("type=2")));
    }

    @Test
    public void hideCode6006RemovesTheVisitorsEntry() {
        // The hide code is set in the served config before login, so the cached config carries it;
        // the list shrinks from 4 to 3 and the class entry moves to position 0.
        servers.api.config.getJSONObject("hide").put("code", "6006");
        logIn("13800000001", "secret1", 1);
        RecyclerView list = entries();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("恋爱课堂", title(list, 0));
    }
}
