/*
 * Drives the greeting screen under Robolectric against the test servers. A member logs in and
 * opens the screen, which must show a suggested member's nickname. After the greet button is
 * tapped, the IM server must have received two greet-tagged messages, both from the logged-in
 * member, each with one of three fixed texts and with distinct recipients. The test then checks
 * that the local session cache holds two sessions and waits until the worker threads started by
 * sending have ended.
 */
package com.qm.marry.module.greet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.qm.marry.R;
import com.qm.marry.module.chat.ChatTestBase;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The daily greeting: one real greet message to each suggested member. */
public class QMGreetAlertActivityTest extends ChatTestBase {

    @Test
    public void greetingSendsAMessageToEachSuggestedMember() {
        // b and c are created before a logs in, and the recipient check below requires them to be
        // the only members greeted.
        Api.User b = member("13800000002", 2), c = member("13800000003", 2);
        Api.User a = login(member("13800000001", 1));
        QMGreetAlertActivity greet = Robolectric.buildActivity(QMGreetAlertActivity.class).setup().get();
        // Lets the screen's asynchronous load settle before the view tree is searched for the
        // nickname.
        idle(300);
        assertNotNull(find(greet.getWindow().getDecorView(), b.p.getString("nickname")));
        // Snapshot of the pool-named threads alive before the tap, so the final wait can tell
        // whether threads started by sending have ended.
        Set<Thread> before = pools();
        greet.findViewById(R.id.greet_btn).performClick();
        // Waited for rather than asserted because the messages are sent off the main thread.
        waitFor("two greetings", () -> servers.im.messages.size() == 2);
        HashSet<String> to = new HashSet<>();
        for (JSONObject m : servers.im.messages) {
            assertEquals(a.id, m.getString("fromId"));
            assertEquals(Message.MessageTag_greet, m.getIntValue("tag"));
            assertTrue(m.getString("text"), Arrays.asList("你好，很高兴认识你", "嗨，可以交个朋友吗？", "看了你的资料，想和你聊聊").contains(m.getString("text")));
            to.add(m.getString("toId"));
        }
        // Two messages with exactly these two distinct recipients prove one greeting each and none
        // to a.
        assertEquals(new HashSet<>(Arrays.asList(b.id, c.id)), to);
        waitFor("both cached", () -> QMMessageCache.getSessionList(a.id).size() == 2);
        // Both recipients must also have entries in the IM server's offline map.
        assertTrue(servers.im.offline.containsKey(b.id) && servers.im.offline.containsKey(c.id));
        // Passes once no pool thread is left that was not already alive before the tap.
        waitFor("the sending threads to end", () -> before.containsAll(pools()));
    }

    /**
     * Collects live threads whose names start with pool-, the naming used by the Executors default
     * thread factory.
     */
    private static Set<Thread> pools() {
        Set<Thread> set = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("pool-")) set.add(t);
        return set;
    }
}
