/*
 * Tests the IM socket link against the test IM server. It covers heartbeat frames and the answer
 * to a server ping, and the caching and receipting of messages while no chat is open. It also
 * checks that senders in the blacklist cache are skipped both live and in offline batches, and
 * that the link comes back after a drop. The last two cases are the automatic reply to an agreed
 * contact exchange and the forced logout when the same account logs in over another socket. Frames
 * sent by the app are read from servers.im.received, forwarded messages from servers.im.messages,
 * and from() narrows the latter to one sender.
 */
package com.qm.marry.module.function.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.ChatTestBase;
import com.qm.marry.module.chat.activity.ChatActivity;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMBlackCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.login.activity.LoginMainActivity;
import com.qm.marry.server.Api;
import com.easysocket.EasySocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/** The IM link: heartbeats, receipts in the background, blocked senders, the WeChat auto-reply, forced logout. */
public class QMSocketTest extends ChatTestBase {

    /**
     * Keeps the order in which messages reached the server, so later indexes are later messages.
     */
    private List<JSONObject> from(Api.User u) {
        return servers.im.messages.stream().filter(m -> u.id.equals(m.getString("fromId"))).collect(Collectors.toList());
    }

    @Test
    public void backgroundMessagesAreCachedAckedAndFilteredAndServerPingsAnswered() {
        Api.User b = member("13800000002", 2), c = member("13800000003", 2);
        Api.User a = login(member("13800000001", 1));
        // Waits for a 3001 frame, the heartbeat, then pings A and expects a 3002 frame whose body
        // text is "pang".
        waitFor("heartbeat", () -> servers.im.received.stream().anyMatch(f -> f.getIntValue("cmdcode") == 3001));
        assertTrue(servers.im.ping(a.id));
        waitFor("the heartbeat answer", () -> servers.im.received.stream().anyMatch(f -> f.getIntValue("cmdcode") == 3002
                && f.getJSONObject("body").getString("text").equals("pang")));

        // C is put in the black cache before anything is delivered. Only B's message may be cached
        // and counted as unread, and exactly one 1008 frame must come back, carrying the msgId of
        // B's message at index 1.
        UserInfoModel blocked = new UserInfoModel();
        blocked.setUserId(c.id);
        QMBlackCache.saveBlack(blocked);
        deliver(c, a, 1, "在吗", null);
        deliver(b, a, 1, "你好", null);
        waitFor("B's message cached", () -> QMMessageCache.getUnreadCount(b.id, a.id) == 1);
        idle(300);
        assertEquals(1, QMMessageCache.getLatestUnreadCount(a.id));
        List<JSONObject> receipts = servers.im.received.stream().filter(f -> f.getIntValue("cmdcode") == 1008).collect(Collectors.toList());
        assertEquals(1, receipts.size());
        assertEquals(servers.im.messages.get(1).getString("msgId"), receipts.get(0).getJSONObject("body").getString("msgId"));
        assertTrue(servers.im.messages.size() == 2);   // receipts are not forwarded as messages
    }

    @Test
    public void offlineMessagesAreFilteredSenderBySender() {
        Api.User a = member("13800000001", 1), b = member("13800000002", 2), c = member("13800000003", 2);
        login(a);
        UserInfoModel blocked = new UserInfoModel();
        blocked.setUserId(c.id);
        QMBlackCache.saveBlack(blocked);
        String[][] batches = {{"c", "b"}, {"b", "c"}};          // waiting while A is away, the blocked sender first, then last
        // Each round disconnects A, waits until A is offline, queues one message from each sender
        // in the given order, then logs A in again. B's unread count and the 1008 total grow by
        // one per round, 1 then 2, so the blocked message is skipped whether it comes first or
        // last.
        for (int i = 0; i < batches.length; i++) {
            QMSocket.DisconnectedIM();
            waitFor("A away", () -> !servers.im.isOnline(a.id));
            for (String from : batches[i]) deliver(from.equals("b") ? b : c, a, 1, "在吗", null);
            login(a);
            int count = i + 1;
            waitFor("B's messages cached", () -> QMMessageCache.getUnreadCount(b.id, a.id) == count);
            idle(500);
            assertEquals(count, QMMessageCache.getLatestUnreadCount(a.id));
            assertEquals(count, servers.im.received.stream().filter(f -> f.getIntValue("cmdcode") == 1008).count());
        }
    }

    @Test
    public void aDroppedLinkIsLoggedInAgainAndKeepsItsHeartbeat() {
        Api.User a = login(member("13800000001", 1));
        EasySocket.getInstance().disconnect(false);                // the link drops: three heartbeats go unanswered
        idle(3000);
        // The link must be logged in again on its own, with no call from the test.
        waitFor("logged in again", () -> servers.im.isOnline(a.id));
        idle(27_000);                                               // past ten reconnect tries and their pause
        // Heartbeats counted after the reconnect window must grow during the next 4 seconds, so
        // the restored link keeps its heartbeat.
        long beats = servers.im.received.stream().filter(f -> f.getIntValue("cmdcode") == 3001).count();
        idle(4000);
        assertTrue(servers.im.received.stream().filter(f -> f.getIntValue("cmdcode") == 3001).count() > beats);
    }

    @Test
    public void agreedWechatExchangeIsAnsweredOnceWithOwnWechat() {
        Api.User a = member("13800000001", 1), b = member("13800000002", 2);
        // Each member's weixin value is the text the exchange answers are expected to carry.
        a.p.put("weixin", "wx_a");
        b.p.put("weixin", "wx_b");
        login(a);
        boolean[] loaded = new boolean[1];
        UserLogic.getCurrenctUserProfile((u, cache) -> {                     // as the home tab does
            // Storing A's profile in UserInfoCache gives A a saved weixin value that its later
            // automatic reply uses.
            UserInfoCache.saveUserInfoModel(u);
            loaded[0] = true;
        });
        waitFor("A's profile", () -> loaded[0]);

        login(b);
        // The request is delivered with the exchange message type, so B's chat shows it with an
        // agree button.
        deliver(a, b, Message.SSChatMessageTypeExchangeWechat, "请求交换微信联系方式", "wechat=s");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("sessionId", a.id).putExtra("title", "A")).setup().get();
        waitFor("the request", () -> find(tall(chat.findViewById(R.id.rv_chat_list)), "同意") != null);
        idle(300);
        click(tall(chat.findViewById(R.id.rv_chat_list)), "同意");
        // Agreeing sends one message from B whose text holds B's weixin after a full-width colon.
        waitFor("B's answer", () -> from(b).size() == 1);
        assertEquals("微信号：wx_b", from(b).get(0).getString("text"));
        chat.finish();

        login(a);                                   // A gets B's answer and replies with A's own WeChat
        // A now has sent two messages, the request and the automatic reply; the reply uses an
        // ASCII colon, carries A's own weixin and goes to B.
        waitFor("A's auto-reply", () -> from(a).size() == 2);
        JSONObject reply = from(a).get(1);
        assertEquals("微信号:wx_a", reply.getString("text"));
        assertEquals(b.id, reply.getString("toId"));

        login(b);                                   // B gets it, keeps its own answer and does not reply again
        // B's cache for the pair must hold the request, B's answer and A's reply in that order,
        // and B must not send anything more after receiving the reply.
        waitFor("A's reply at B", () -> QMMessageCache.getMessageList(a.id, b.id).size() == 3);
        idle(1000);
        List<String> texts = QMMessageCache.getMessageList(a.id, b.id).stream().map(Message::getText).collect(Collectors.toList());
        assertEquals("[请求交换微信联系方式, 微信号：wx_b, 微信号:wx_a]", texts.toString());
        assertEquals(1, from(b).size());
    }

    @Test
    public void loginElsewhereForcesLogout() throws Exception {
        Api.User a = login(member("13800000001", 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        // Opens a second raw socket as the same member; the login frame is fastjson text encrypted
        // by SecurityUtil, encoded as UTF-8, and written after a 4-byte big-endian length from
        // writeInt.
        try (Socket other = new Socket("chat-server.example", 996)) {      // the same member on another phone
            byte[] login = SecurityUtil.encrypt(new JSONObject().fluentPut("cmdcode", 2001).fluentPut("body",
                    new JSONObject().fluentPut("userId", a.id).fluentPut("password", a.psw)).toJSONString())
                    .getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.writeInt(login.length);
            out.write(login);
            out.flush();
            waitFor("the logout notice", () -> "该账户已在其他设备登录".equals(dialog(null)));
        }
        // After the notice the current user id is cleared and the socket is offline; pressing the
        // dialog button must start LoginMainActivity.
        assertEquals("", QMShared.currentUserId());
        assertFalse(QMSocket.shareInstance().isOnline());
        dialog("知道了");
        assertEquals(LoginMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
