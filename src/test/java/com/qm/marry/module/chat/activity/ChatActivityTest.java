/*
 * Drives ChatActivity against the chat and API servers. It covers text sending with its length
 * limit, the stamp prompt, the send interval and the new-chat record. It covers the gates that
 * send a member without stamps or VIP to the membership centre and restrict voice, and the free
 * voice counted per day. It also covers VIP sending of emoji, image, voice and video with their
 * uploads, the WeChat exchange request, and the customer-service chat opened from settings. Each
 * test logs a member in through ChatTestBase.login, opens the chat with open, and checks both the
 * screen and what the servers received.
 */
package com.qm.marry.module.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.chat.ChatTestBase;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.person.setting.activity.SettingActivity;
import com.qm.marry.module.profile.activity.UserProfileActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.TimeZone;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Chat screen: sending through the gates, receiving, the WeChat exchange, media, emoji, customer service. */
public class ChatActivityTest extends ChatTestBase {

    private ChatActivity open(Api.User target, String title) {
        // Recording voice and writing files need these permissions, so they are granted before the
        // activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The chat takes the peer's id from sessionId and the title bar text from title.
        Intent i = new Intent().putExtra("sessionId", target.id).putExtra("title", title);
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        // Answers to the screen's first requests arrive through the looper, so the screen gets 300
        // ms before use.
        idle(300);
        return a;
    }

    private void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        idle(300);
    }

    private RecyclerView list(ChatActivity chat) {
        // An 8000-pixel-high layout gives every row a view holder, so
        // findViewHolderForAdapterPosition returns a holder for rows that would be off screen.
        return (RecyclerView) tall(chat.findViewById(R.id.rv_chat_list));
    }

    private static void hold(android.view.View button, long millis) throws Exception {
        // The voice folder must exist once ACTION_DOWN has started recording, since listFiles
        // returns null otherwise.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (File f : new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice").listFiles()) {
            Files.write(f.toPath(), new byte[]{1, 2, 3, 4});      // what the microphone would have recorded
        }
        idle(millis);
        // The hold is also timed by the looper's clock, so this moves that clock past the whole
        // hold before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));      // the host's clock too
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(300);
    }

    @Test
    public void textSpendsAStampReachesThePeerAndRepliesShowLive() {
        Api.User b = member("13800000002", 2);
        Api.User a = login(member("13800000001", 1));
        ChatActivity chat = open(b, "B");
        assertEquals("B", ((com.wuhenzhizao.titlebar.widget.CommonTitleBar) chat.findViewById(R.id.titlebar)).getCenterTextView().getText().toString());

        // 101 characters, one over the limit the toast names, are refused before any stamp prompt.
        send(chat, String.join("", Collections.nCopies(101, "字")));
        assertEquals("每条消息不能超过100个文字。", ShadowToast.getTextOfLatestToast());
        send(chat, "你好");
        waitFor("stamp prompt", () -> dialog(null) != null);
        // The member starts with 3 stamps; confirming spends one, which leaves a.sends at 2.
        assertEquals("你当前写信邮票数量为3，是否消耗1张邮票？", dialog("确定"));
        waitFor("the message on the server", () -> servers.im.messages.size() == 1);
        assertTrue(sent().contains("\"text\":\"你好\"") && sent().contains("\"toId\":\"" + b.id + "\""));
        assertEquals(2, a.sends);
        // The first message to a new partner makes the API server record a chat event with act 1.
        waitFor("new-chat record", () -> servers.api.chatEvents.size() == 1);
        assertEquals(1, servers.api.chatEvents.get(0).getIntValue("act"));

        // Just over a second lets the next message pass the interval check; the two sends after it
        // are not spaced.
        idle(1100);
        ((EditText) chat.findViewById(R.id.et_content)).setText("在吗");     // already chatting: no stamp
        chat.findViewById(R.id.btn_send).performClick();
        // idle runs the queued work without moving the clock, so the third send falls within the
        // interval.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.et_content)).setText("人呢");     // but the next one comes too soon
        chat.findViewById(R.id.btn_send).performClick();
        // The too-soon message is refused with a dialog. Only the second one reaches the server,
        // and no further stamp is spent.
        assertEquals("消息间隔太短", dialog("确定"));
        waitFor("the second message", () -> servers.im.messages.size() == 2);
        idle(300);
        assertEquals(2, a.sends);
        assertEquals(2, servers.im.messages.size());

        deliver(b, a, 1, "你好呀", null);
        waitFor("the reply in the chat", () -> find(list(chat), "你好呀") != null);
        // cmdcode 1008 is the receipt the app sends back for the delivered reply.
        waitFor("its receipt", () -> servers.im.received.stream().anyMatch(f -> f.getIntValue("cmdcode") == 1008));

        RecyclerView rv = list(chat);
        // All three rows fall in the same minute, so only the first shows a time label, even after
        // tall redrew the list.
        for (int i = 0; i < 3; i++) {      // one minute, one time label, however often a row was redrawn
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.chat_item_msgTime).getVisibility());
        }
        // Row 2 is the peer's reply; tapping its avatar opens the peer's profile, marked as coming
        // from the chat.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_item_header).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(b.id, profile.getStringExtra("targetId"));
        assertTrue(profile.getBooleanExtra("fromChat", false));
    }

    @Test
    public void withoutStampsOrVipTheGatesLeadToMembership() throws Exception {
        Api.User b = member("13800000002", 2);
        Api.User a = member("13800000001", 1);
        // With no stamps and no VIP, sending text shows a refusal whose button opens
        // MemberCenterActivity.
        a.sends = 0;
        login(a);
        ChatActivity chat = open(b, "B");
        send(chat, "你好");
        waitFor("stamp prompt", () -> dialog(null) != null);
        assertEquals("你的写信邮票数量为0，不能写信，VIP用户无限制！", dialog("购买VIP"));
        assertEquals(MemberCenterActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // voice, once allowed to write: real name first, then only as the very first message
        a.sends = 1;
        send(chat, "你好");
        waitFor("stamp prompt", () -> "你当前写信邮票数量为1，是否消耗1张邮票？".equals(dialog(null)));
        dialog("确定");
        waitFor("the message", () -> servers.im.messages.size() == 1);
        chat.findViewById(R.id.ivAudio).performClick();
        hold(chat.findViewById(R.id.btnAudio), 1200);
        // Voice from a member without real-name certification is refused first.
        assertEquals("请先实名认证！购买vip无此限制。", dialog("确定"));
        // After certification the chat is reopened, and the next gate points to VIP; the server
        // still holds only the one text.
        a.auth[1] = 1;
        chat = open(b, "B");
        chat.findViewById(R.id.ivAudio).performClick();
        hold(chat.findViewById(R.id.btnAudio), 1200);
        assertEquals("请先购买vip，解锁聊天。（提高诚意度，过滤非真诚用户）", dialog("购买VIP"));
        assertEquals(MemberCenterActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, servers.im.messages.size());

        // The member logs in again after reviewState changes. The message then goes out without a
        // prompt, and sends stays at 0.
        servers.api.reviewState = 0;                 // while the app is in review nothing is gated
        login(a);
        send(open(b, "B"), "审核中");
        waitFor("the message", () -> servers.im.messages.size() == 2);
        assertEquals(0, a.sends);
    }

    @Test
    public void theFreeVoiceMessageIsCountedPerDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The text is sent on this zone's date and the voice on the later zone's date, so the
            // voice falls on a new day.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));     // today, where the date is earliest
            Api.User b = member("13800000002", 2);
            Api.User a = member("13800000001", 1);
            a.auth[1] = 1;
            login(a);
            ChatActivity chat = open(b, "B");
            send(chat, "你好");
            waitFor("stamp prompt", () -> dialog(null) != null);
            dialog("确定");
            waitFor("the message", () -> servers.im.messages.size() == 1);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));     // the same moment 26 hours east: another day
            chat = open(b, "B");
            chat.findViewById(R.id.ivAudio).performClick();
            hold(chat.findViewById(R.id.btnAudio), 1200);
            // On the new day the certified member's voice goes out although a text was already
            // sent.
            waitFor("the voice", () -> servers.im.messages.size() == 2);
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void vipSendsEmojiImageAndVoiceWithoutStamps() throws Exception {
        Api.User b = member("13800000002", 2);
        Api.User a = member("13800000001", 1);
        // Level 2 makes the member a VIP on the server, so none of the sends below asks for
        // stamps.
        a.level = 2;
        login(a);
        ChatActivity chat = open(b, "B");

        chat.findViewById(R.id.ivEmo).performClick();
        idle(300);
        // The emotion panel's first child holds the pages and its first child is the first page's
        // grid; tall gives row 0 a holder.
        RecyclerView page = (RecyclerView) ((android.view.ViewGroup) ((android.view.ViewGroup) chat.findViewById(R.id.rlEmotion)).getChildAt(0)).getChildAt(0);
        tall(page);
        page.findViewHolderForAdapterPosition(0).itemView.performClick();
        String emoji = ((EditText) chat.findViewById(R.id.et_content)).getText().toString();
        assertFalse(emoji.isEmpty());
        // The emoji goes out as plain text, and no dialog follows for a VIP.
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the emoji", () -> servers.im.messages.size() == 1);
        assertNull(dialog(null));
        assertTrue(sent().contains("\"text\":\"" + emoji + "\""));

        chat.findViewById(R.id.rlPhoto).performClick();
        LocalMedia photo = new LocalMedia();
        photo.setRealPath(file("p.jpg").getPath());
        // The picture selector's static listener is called directly with the chosen file, as if it
        // had been picked in the gallery.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(photo));
        waitFor("the image", () -> servers.im.messages.size() == 2);

        chat.findViewById(R.id.ivAudio).performClick();
        hold(chat.findViewById(R.id.btnAudio), 1200);
        // The wait also ends on a dialog, so a refusal fails the next assertion at once instead of
        // timing out.
        waitFor("the voice", () -> servers.im.messages.size() == 3 || dialog(null) != null);
        assertNull(dialog(null));

        // Messages 2 and 3 are the image (type 2) and the voice (type 3). Their urls hold the user
        // id followed by _9_ and _8_. The part after Api.FILES must be a key of the server's
        // stored files.
        String[] acts = {"_9_", "_8_"};
        int[] types = {2, 3};
        for (int i = 0; i < 2; i++) {
            com.alibaba.fastjson.JSONObject m = servers.im.messages.get(i + 1);
            assertEquals(types[i], m.getIntValue("type"));
            assertTrue(m.getString("url"), m.getString("url").contains(a.id + acts[i]));
            assertTrue(servers.api.files.containsKey(m.getString("url").substring(Api.FILES.length())));
        }
        // VIP sends spend no stamps, so sends keeps the 3 it started with.
        assertEquals(3, a.sends);
    }

    @Test
    public void vipVideoGoesWithItsCoverAndAFailedUploadSaysSo() throws Exception {
        Api.User b = member("13800000002", 2);
        Api.User a = member("13800000001", 1);
        a.level = 2;
        login(a);
        ChatActivity chat = open(b, "B");
        File mp4 = file("v.mp4");
        // The retriever answers this path with a 32x32 frame at time 1, the source of the video's
        // cover.
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        LocalMedia video = new LocalMedia();
        video.setRealPath(mp4.getPath());

        String token = a.token;
        // The failure dialog must replace the progress dialog, so no progress-type dialog may
        // still be showing.
        a.token = "expired";                          // the upload service refuses this one
        chat.findViewById(R.id.rlVideo).performClick();
        PictureSelectionConfig.listener.onResult(Collections.singletonList(video));
        waitFor("the upload failure", () -> "上传失败，请稍后重试".equals(dialog(null)));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE));
        dialog("确定");

        a.token = token;
        chat.findViewById(R.id.rlVideo).performClick();
        PictureSelectionConfig.listener.onResult(Collections.singletonList(video));
        waitFor("the video", () -> servers.im.messages.size() == 1);
        com.alibaba.fastjson.JSONObject m = servers.im.messages.get(0);
        // A successful send stores two files, cover and video, and the url holds the user id
        // followed by _10_.
        assertTrue(m.toString(), m.getString("url").contains(a.id + "_10_") && servers.api.files.size() == 2);

        video.setRealPath(file("w.mp4").getPath());      // no frame to read: no cover
        chat.findViewById(R.id.rlVideo).performClick();
        PictureSelectionConfig.listener.onResult(Collections.singletonList(video));
        // Without a cover the same failure shows, and neither a list row nor a server message is
        // added.
        waitFor("the cover failure", () -> "上传失败，请稍后重试".equals(dialog(null)));
        idle(300);
        assertEquals(1, list(chat).getAdapter().getItemCount());
        assertEquals(1, servers.im.messages.size());
    }

    @Test
    public void wechatRequestNeedsOwnWechatToAgreeAndCanBeRejected() {
        Api.User b = member("13800000002", 2);
        Api.User a = login(member("13800000001", 1));
        ChatActivity chat = open(b, "B");
        // Type 5 with parm wechat=s arrives as the peer's exchange request, and its row offers
        // agree and refuse.
        deliver(b, a, 5, "请求交换微信联系方式", "wechat=s");
        waitFor("the request", () -> find(list(chat), "同意") != null);
        click(list(chat), "同意");
        // A new member has no WeChat filled in, so agreeing only shows a dialog asking for it.
        assertEquals("您尚未填写联系方式，请在“我的-编辑资料-微信和QQ”填写后重试", dialog("确定"));
        click(list(chat), "拒绝");
        // The refusal is the member's second message on the server and carries parm wechat=n.
        waitFor("the refusal", () -> servers.im.messages.size() == 2);
        assertTrue(servers.im.messages.get(1).toString(), servers.im.messages.get(1).getString("parm").equals("wechat=n")
                && servers.im.messages.get(1).getString("text").equals("拒绝联系方式交换请求"));
    }

    @Test
    public void customerServiceOpensFromSettings() {
        Api.User a = login(member("13800000001", 1));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle(300);
        // The settings screen is laid out tall so the customer-service row is shown and can be
        // found by its label.
        click(tall(settings.getWindow().getDecorView()), "客服助手");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The customer-service chat uses the fixed Api.SERVICE_ID as its session.
        assertEquals(Api.SERVICE_ID, intent.getStringExtra("sessionId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle(300);
        send(chat, "你好，我想咨询");
        waitFor("stamp prompt", () -> dialog(null) != null);
        dialog("确定");
        waitFor("the message to customer service", () -> servers.im.messages.size() == 1);
        // The service account is not online, so the message waits in the server's offline queue
        // under its id.
        assertTrue(servers.im.offline.get(Api.SERVICE_ID).get(0).getString("text").equals("你好，我想咨询"));
        idle(300);
        assertTrue(servers.api.chatEvents.isEmpty());     // system accounts get no chat record
        assertEquals(a.id, servers.im.messages.get(0).getString("fromId"));
    }

    private static File file(String name) throws Exception {
        // Media only need to exist with some content, so four bytes go into a file in the app's
        // cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        return f;
    }
}
