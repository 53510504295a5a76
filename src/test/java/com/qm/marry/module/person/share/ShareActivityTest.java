/*
 * Opens the share screen with the current user from withMe and waits for the title and detail the
 * server sends. The share button opens a channel sheet found by its tag; picking the second
 * channel asks the server again, then raises the no-WeChat alert. Counting /api/Shares lines in
 * the server log checks there were exactly two requests. A second test closes the servers before
 * opening the screen and checks the title stays empty.
 */
package com.qm.marry.module.person.share;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.person.MeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Share the app — Shares (POST) fills the page, a channel asks Shares (GET) then WeChat; no WeChat here. */
public class ShareActivityTest extends MeTestBase {

    @Test
    public void sharingWithoutWeChatSaysSo() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, withMe(ShareActivity.class)).setup().get();
        TextView title = share.findViewById(R.id.share_title_textView);
        waitFor("share info", () -> title.getText().length() > 0);
        assertEquals("邀请你来缘分婚恋", title.getText().toString());
        assertEquals("认真找对象，就来这里", ((TextView) share.findViewById(R.id.share_detail_textView)).getText().toString());

        share.findViewById(R.id.share_btn).performClick();
        idle(200);
        // The sheet's root view is the RecyclerView of channels, which is why getView is cast
        // directly.
        DialogFragment sheet = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("ShareListDialogFragment");
        RecyclerView channels = (RecyclerView) sheet.getView();
        assertEquals(3, channels.getAdapter().getItemCount());
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("no WeChat", () -> "您还没有安装微信".equals(alert()));
        // One request fills the page and one is made when the channel is picked, so any extra
        // request would change the count.
        assertEquals(2, servers.log.stream().filter(l -> l.contains("/api/Shares")).count());
    }

    @Test
    public void unreachableServerLeavesThePageBlank() throws Exception {
        servers.close();
        // The screen is built without the withMe intent, and the idle lets the failed request
        // finish before the empty title is checked.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        idle(1000);
        assertEquals("", ((TextView) share.findViewById(R.id.share_title_textView)).getText().toString());
    }
}
