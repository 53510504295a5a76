/*
 * Drives UserProfileActivity under Robolectric against the test servers from AppTestBase. It
 * checks the recorded visit, the profile sections, the like toggle, the gated album preview, voice
 * and video, the last-login line, the WeChat exchange, the menu's report and block, and
 * swipe-back. Each scenario first logs in a fresh viewer through viewer(), then opens a profile
 * through open(), which waits for the screen's network loads. The Before method gives every test
 * the same target member. The After method tears down the chat socket and the media player,
 * because both are static and would otherwise carry over into the next test.
 */
package com.qm.marry.module.profile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.chat.widget.MediaManager;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMBlackCache;
import com.qm.marry.module.function.player.QMPlayerActivity;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.person.album.AlbumActivity;
import com.qm.marry.module.person.auth.AuthActivity;
import com.qm.marry.module.person.infomation.activity.InfomationActivity;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.profile.cache.QMAPICache;
import com.qm.marry.module.report.activity.ReportActivity;
import com.qm.marry.server.Api;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Another member's profile: sections, like, photos and their gate, voice/video, last login, WeChat exchange, menu, block, swipe back. */
public class UserProfileActivityTest extends AppTestBase {

    /**
     * The member whose profile is opened. It is rebuilt before every test.
     */
    private Api.User target;
    /**
     * A counter that viewer() appends to its phone prefix, so each call registers a different
     * number: 13700000000, then 13700000001, and so on.
     */
    private int phones;

    @Before
    public void target() {
        // Makes Robolectric's media player report every data source as 2000 ms long with no
        // preparation delay, so that tapping the voice row really starts playback.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        target = createUser("13800000000", "pw", 2);
        // Three days and one minute in the past, which the VIP test expects to read as "最后登录：3天前".
        target.loginTime = System.currentTimeMillis() - 3 * 86400_000L - 60_000;
        // The voice and video values are ">>>"-separated fields. The video test shows that the
        // first video field is the file the player is given under Api.FILES.
        target.p.fluentPut("nickname", "小鹿").fluentPut("Target_Age", 2).fluentPut("voice", "t_6.aac>>>12").fluentPut("video", "t_4.mp4>>>t_4.jpg>>>15");
        // Seven album photos. The grid shows six cells, the preview pages through five, and the
        // sixth cell reads "+2" (7 − 5) and leads to the album screen.
        for (int i = 0; i < 7; i++) target.album.put("t_2_" + i + ".jpg", 1);
        // Flag 1 drives the first certification row, which realName() reads. The refresh test
        // flips this flag to prove the reload.
        target.auth[1] = 1;
        target.authData.put("Realname_name", "王小鹿");
    }

    @After
    public void leaveSocket() {
        QMSocket.DisconnectedIM();
        MediaManager.release();
    }

    @Test
    public void openingRecordsTheVisitAndShowsTheSections() {
        Api.User me = viewer();
        Activity a = open(target);
        // Exactly one visit from this viewer to the target, so opening the profile records it
        // once, not once per load.
        assertEquals(1, servers.api.visits.stream().filter(v -> v.from.equals(me.id) && v.to.equals(target.id)).count());
        assertEquals("小鹿的主页", titleBar(a).getCenterTextView().getText().toString());
        assertEquals("小鹿", ((TextView) row(a, 1).findViewById(R.id.profile_name_textView)).getText().toString());
        assertTrue(texts(row(a, 5).findViewById(R.id.profile_more_linearLayout)).contains("163cm"));
        // Target_Age 2 is rendered as the single chip "年龄：26-30岁".
        assertEquals("[年龄：26-30岁]", texts(row(a, 12).findViewById(R.id.targetLinearLayout)).toString());
        GridView album = row(a, 4).findViewById(R.id.profile_album_gridView);
        assertEquals(6, album.getCount());
        assertEquals("+2\nMore", ((TextView) album.getChildAt(5).findViewById(R.id.profile_album_more_tv)).getText().toString());
        // a cell made for the first photo, reused for the sixth and back
        View recycled = album.getAdapter().getView(5, album.getAdapter().getView(0, null, album), album);
        // The "more" label must turn on when a recycled cell is bound to position 5, and off again
        // when the same view goes back to position 0. Otherwise state would leak between reused
        // cells.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.profile_album_more_tv).getVisibility());
        assertEquals(View.INVISIBLE, album.getAdapter().getView(0, recycled, album).findViewById(R.id.profile_album_more_tv).getVisibility());
        ListView auths = row(a, 11).findViewById(R.id.profile_auth_listview);
        assertEquals("已认证", ((TextView) auths.getAdapter().getView(0, null, auths).findViewById(R.id.profile_auth_showBtn)).getText().toString());
        assertEquals("未认证", ((TextView) auths.getAdapter().getView(1, null, auths).findViewById(R.id.profile_auth_showBtn)).getText().toString());

        // one's own profile records no visit
        open(me);
        // Opening one's own profile must not add a visit addressed to oneself.
        assertFalse(servers.api.visits.stream().anyMatch(v -> v.to.equals(me.id)));
    }

    @Test
    public void refreshingAfterTheCacheExpiredShowsNewCertifications() {
        viewer();
        target.auth[1] = 0;
        Activity a = open(target);
        assertEquals("未认证", realName(a));
        target.auth[1] = 1;
        Config.putString("Api_Home_User_Cache" + target.id, "");   // 12 hours later
        // A snapshot of the Detail request count. The wait below passes only on a new request made
        // by the refresh, not on the earlier load.
        long detail = count("/api/Detail");
        ((RefreshLayout) a.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor("the reload", () -> count("/api/Detail") > detail);
        // Gives the reloaded data time to rebind the list before the row is read.
        idle(400);
        assertEquals("已认证", realName(a));
    }

    @Test
    public void aCachedProfileWithoutBodyStillLoads() {
        viewer();
        // A cached reply with code -1 and no data. The test passes as long as open() still sees
        // the adapter and a fresh Q4 request, meaning the screen neither crashes nor stalls.
        QMAPICache.saveHomeUserInfo("{\"code\":-1}", target.id);
        open(target);
    }

    /**
     * Reads the status text of the first certification row by binding a fresh view, independent of
     * which rows are on screen.
     */
    private static String realName(Activity a) {
        ListView auths = row(a, 11).findViewById(R.id.profile_auth_listview);
        return ((TextView) auths.getAdapter().getView(0, null, auths).findViewById(R.id.profile_auth_showBtn)).getText().toString();
    }

    @Test
    public void likeTogglesOnTheServerAndNotForOneself() {
        Api.User me = viewer();
        Activity a = open(target);
        TextView like = a.findViewById(R.id.profile_like_textView);
        like.performClick();
        // The like goes through the server, so the test waits for the selected state rather than
        // asserting right after the click.
        waitFor("the like", () -> like.isSelected());
        assertTrue(servers.api.likes.stream().anyMatch(l -> l.from.equals(me.id) && l.to.equals(target.id)));
        like.performClick();
        waitFor("the unlike", () -> !like.isSelected());
        // The second click removes the only like this test created, so the server list ends up
        // empty.
        assertTrue(servers.api.likes.isEmpty());

        Activity own = open(me);
        ((TextView) own.findViewById(R.id.profile_like_textView)).performClick();
        // Liking one's own profile is refused locally with an alert.
        assertEquals("请勿对自己操作", alertText());
        // Leaves time for any stray request to reach the server before checking that nothing was
        // stored.
        idle(300);
        assertTrue(servers.api.likes.isEmpty());
    }

    @Test
    public void photosPreviewFreelyAndTheSixthNeedsRealNameAvatarAndOwnPhotos() {
        viewer();
        Activity a = open(target);
        tile(a, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        // Tapping the first photo previews the first five photos only, starting at page 0.
        assertEquals(5, pager(preview).getAdapter().getCount());
        assertEquals(0, pager(preview).getCurrentItem());
        preview.dismiss();

        // The gates on the sixth cell are checked in order. Each step logs in a new viewer who
        // meets one more condition: first real name, then an avatar (headimgurl), then a photo of
        // their own. The prompt then names the next unmet condition, and confirming it opens the
        // screen that fixes it.
        assertGate(a, "实名认证通过后，方可查看相册大图。快去设置吧~", AuthActivity.class);

        Api.User me = viewer();
        me.auth[1] = 1;
        assertGate(open(target), "头像审核通过后，方可查看相册大图。快去设置吧~", InfomationActivity.class);

        me = viewer();
        me.auth[1] = 1;
        me.p.put("headimgurl", me.id + "_1.jpg");
        assertGate(open(target), "未上传相册，只能看一张大图，想要解锁更多，快去设置吧~", AlbumActivity.class);

        me = viewer();
        me.auth[1] = 1;
        me.p.put("headimgurl", me.id + "_1.jpg");
        me.album.put(me.id + "_2.jpg", 1);
        a = open(target);
        tile(a, 5);
        // With all three conditions met, the sixth cell skips the prompt and opens the album
        // screen in target mode with all seven photos.
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("isTargetUser", false));
        assertEquals(7, album.getStringArrayListExtra("targetPhoto").size());
    }

    @Test
    public void voicePlaysVideoOpensThePlayerAndLeavingStopsTheVoice() {
        viewer();
        Activity a = open(target);
        row(a, 2).findViewById(R.id.voiceBgLayout).performClick();
        // Playback can start only because of the media info provider set in the Before method.
        assertTrue(MediaManager.isStart());
        row(a, 3).findViewById(R.id.videoBgLayout).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(QMPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Api.FILES + "t_4.mp4", player.getStringExtra("url"));

        // Child 0 of the title bar is its left button. Leaving the screen must also stop the voice
        // that is still playing.
        titleBar(a).getChildAt(0).performClick();   // the left button
        assertTrue(a.isFinishing());
        assertFalse(MediaManager.isStart());
    }

    @Test
    public void lastOnlineTimeIsShownToVipViewersOnly() {
        viewer();
        Activity a = open(target);
        TextView time = row(a, 1).findViewById(R.id.profile_loginTime_textView);
        // A non-VIP viewer sees a prompt instead of the time, and tapping it leads to the member
        // centre.
        assertEquals("查看最近上线时间", time.getText().toString());
        time.performClick();
        assertEquals(MemberCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The level is raised on the server-side user before the profile loads, so the screen sees
        // a VIP.
        viewer().level = 1;
        time = row(open(target), 1).findViewById(R.id.profile_loginTime_textView);
        assertEquals("最后登录：3天前", time.getText().toString());
    }

    @Test
    public void wechatExchangeNeedsVipAndWechatAndGoesOnceADayThroughTheSocket() {
        viewer();
        exchange(open(target));
        // Checks run in this order: own contact filled in, then real name (waived for VIPs), then
        // VIP. Each later step adds one more condition to the same or a new viewer.
        assertEquals("您尚未填写联系方式，请在“我的-编辑资料-微信和QQ”填写后重试", alertText());

        Api.User me = viewer();
        me.p.put("weixin", "wx_me");
        exchange(open(target));
        assertEquals("请先实名认证！购买vip无此限制。", alertText());

        me.auth[1] = 1;
        Activity a = open(target);
        exchange(a);
        assertEquals("购买VIP即可与对方交换联系方式哦", alertText());
        confirm();
        assertEquals(MemberCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Declining to buy sends nothing over the chat socket.
        assertTrue(servers.im.messages.isEmpty());

        me.level = 1;
        QMSocket.ClientConnectServer();
        // The request travels over the chat socket, so the viewer must be online there before the
        // profile is opened.
        waitFor("the chat login", () -> servers.im.isOnline(me.id));
        a = open(target);
        exchange(a);
        waitFor("the request sent", () -> "已发送请求".equals(alertText()));
        JSONObject sent = servers.im.messages.get(0);
        assertEquals(me.id, sent.getString("fromId"));
        assertEquals(target.id, sent.getString("toId"));
        // One socket message carries both member ids and the "wechat=s" parameter.
        assertEquals("wechat=s", sent.getString("parm"));
        exchange(a);
        // A second request from the same screen is refused before sending, leaving the server with
        // one message.
        assertEquals("一天只能交换一次联系方式请求，不要强求哦", alertText());
        assertEquals(1, servers.im.messages.size());
    }

    @Test
    public void menuReportsAndBlockingDropsTheirMessages() {
        Api.User me = viewer();
        // A second sender, created before the socket connects, whose messages must still arrive
        // after the block.
        Api.User other = createUser("13800000099", "pw", 2);
        QMSocket.ClientConnectServer();
        waitFor("the chat login", () -> servers.im.isOnline(me.id));
        Activity a = open(target);
        // Menu item 0 reports, passing the target's id to the report screen.
        menu(a, 0);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(target.id, report.getStringExtra("targetId"));

        menu(a, 1);
        assertTrue(alertText().startsWith("拉黑后将不会收到对方发来的消息"));
        confirm();
        assertEquals("已加入黑名单，将不会收到对方发来的消息", alertText());
        // Confirming the block puts the target in the local blacklist cache.
        assertTrue(QMBlackCache.checkUser(target.id));

        servers.im.deliver(new JSONObject().fluentPut("fromId", target.id).fluentPut("toId", me.id).fluentPut("msgId", "m1").fluentPut("type", 1).fluentPut("text", "在吗"));
        servers.im.deliver(new JSONObject().fluentPut("fromId", other.id).fluentPut("toId", me.id).fluentPut("msgId", "m2").fluentPut("type", 1).fluentPut("text", "你好"));
        // Waits for the unblocked member's message. The idle that follows gives the blocked one
        // time to arrive too, so the single session proves it was dropped rather than late.
        waitFor("the other member's message", () -> !QMMessageCache.getSessionList(me.id).isEmpty());
        idle(300);
        assertEquals(1, QMMessageCache.getSessionList(me.id).size());
        assertEquals(other.id, QMMessageCache.getSessionList(me.id).get(0).getTargetId());
    }

    @Test
    public void swipingFromTheLeftEdgeGoesBack() {
        viewer();
        Activity a = open(target);
        int width = a.getWindow().getDecorView().getWidth();
        // A stroke starting mid-screen is not at the edge, so no swipe-back starts however far it
        // goes.
        swipe(a, width / 2f, width * 0.9f);    // not from the edge: stays
        assertFalse(a.isFinishing());
        // Starting 2 px from the edge but moving only to 20% of the width stays below the
        // threshold, so the screen stays. Moving to 60% passes it and finishes the screen.
        swipe(a, 2, width * 0.2f);             // from the edge, short of the threshold: stays
        assertFalse(a.isFinishing());
        swipe(a, 2, width * 0.6f);
        assertTrue(a.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** A new member, logged in as the viewer. */
    private Api.User viewer() {
        // Registers a new phone each call, so every viewer starts with no certification, avatar,
        // photos or contact.
        return logIn("1370000" + String.format("%04d", phones++), "pw", 1);
    }

    /** Opens the profile as a home card does (targetId + the card's model) and waits for its loads (MyData and album may come from the cache). */
    private Activity open(Api.User who) {
        UserInfoModel card = new UserInfoModel();
        card.setUserId(who.id);
        card.setNickname(who.p.getString("nickname"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("targetId", who.id).putExtra("userInfo", card);
        // Earlier opens in the same test already logged Q4 requests. The wait compares against
        // this snapshot so it only passes on this screen's own request.
        long q4 = count("/api/Q4");
        Activity a = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        waitFor("the profile", () -> list.getAdapter() != null && count("/api/Q4") > q4);
        // Lets the later loads, such as the album or cached data, bind before the caller reads
        // rows.
        idle(400);
        return a;
    }

    private long count(String path) {
        return servers.log.stream().filter(l -> l.contains(path)).count();
    }

    /**
     * Scrolls first so the holder at that position is laid out. An unbound position would give a
     * null holder and fail here. The tests use rows 1 (name, login time), 2 (voice), 3 (video), 4
     * (album), 5 (details), 10 (exchange), 11 (certifications) and 12 (target).
     */
    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.list);
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Expects every child of the chip container to be a TextView. Any other child throws
     * ClassCastException.
     */
    private static List<String> texts(ViewGroup chips) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) list.add(((TextView) chips.getChildAt(i)).getText().toString());
        return list;
    }

    private static CommonTitleBar titleBar(Activity a) {
        return a.findViewById(R.id.titlebar);
    }

    private static void tile(Activity a, int position) {
        GridView album = row(a, 4).findViewById(R.id.profile_album_gridView);
        album.getChildAt(position).findViewById(R.id.profile_album_item).performClick();
    }

    /**
     * Relies on the preview dialog's content view being the ViewPager itself, as the ImagePreview
     * in this build sets it.
     */
    private static ViewPager pager(Dialog dialog) {
        return (ViewPager) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Taps the sixth cell and expects the given prompt. Confirming it must then start the given
     * screen.
     */
    private void assertGate(Activity a, String prompt, Class<?> next) {
        tile(a, 5);
        assertEquals(prompt, alertText());
        confirm();
        assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void exchange(Activity a) {
        row(a, 10).findViewById(R.id.btn_exchange_wx).performClick();
    }

    /**
     * Opens the title bar's right-button popup and clicks the child at the given index.
     */
    private static void menu(Activity a, int item) {
        titleBar(a).getRightImageButton().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }

    /**
     * Sends down, move and up events that share one down time, at a fixed height of 200. The move
     * lands halfway, so the helper sees a rightward slide before the release.
     */
    private static void swipe(Activity a, float from, float to) {
        long t = SystemClock.uptimeMillis();
        View decor = a.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 200, 0));
    }

    private static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a SweetAlertDialog that is still showing, so a prompt
        // check never reads a dismissed earlier alert.
        return d instanceof SweetAlertDialog && d.isShowing() ? ((SweetAlertDialog) d).getContentText() : null;
    }

    private static void confirm() {
        // Confirms the latest dialog, then lets its follow-up actions, such as starting a screen,
        // run.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle(100);
    }
}
