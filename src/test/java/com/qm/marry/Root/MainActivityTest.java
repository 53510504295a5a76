/*
 * Exercises MainActivity after a real login against the server. It checks the bottom bar's five
 * tabs and the unread badge fed by offline messages fetched over the IM socket. It checks the
 * real-name pay prompt decided by the permission query (Q4), which opens at most once a day. It
 * checks that the "my" tab fills on the first tap of a new main screen, and that a login from
 * another socket forces a logout. Each test creates its users on the server, logs in, builds the
 * activity, and polls with waitFor because answers arrive through the main looper.
 */
package com.qm.marry.Root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.login.activity.LoginMainActivity;
import com.qm.marry.module.person.auth.pay.AuthPayActivity;
import com.qm.marry.server.Api;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The main screen: its five tabs, the unread badge, the daily real-name pay prompt and the forced logout. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void tabsSwitchBadgeCountsUnreadAndPayPromptOpensOncePerDay() {
        Api.User me = createUser("13800000001", "secret1", 1), other = createUser("13800000002", "secret2", 2);
        // Both messages are queued on the chat server before the member is online, so they arrive
        // as offline messages once the socket logs in.
        for (String id : new String[] {"m1", "m2"}) {
            servers.im.deliver(new JSONObject().fluentPut("fromId", other.id).fluentPut("toId", me.id).fluentPut("msgId", id)
                    .fluentPut("type", 1).fluentPut("tag", 1).fluentPut("text", "你好"));
        }
        logIn(me.phone, "secret1");
        Config.putBoolean("open_sound", false); // the host has no notification ringtone
        QMSocket.ClientConnectServer();
        // The socket is closed once both messages are counted, so MainActivity starts from the
        // cached unread count, not from live traffic.
        waitFor("offline messages", () -> QMMessageCache.getLatestUnreadCount(me.id) == 2);
        QMSocket.DisconnectedIM();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EasyNavigationBar bar = main.findViewById(R.id.navigationBar);
        // The bar's second child holds the tab buttons. The third tab's second child is its badge,
        // which must read 2 for the two unread messages.
        ViewGroup tabs = (ViewGroup) bar.getChildAt(1);
        assertEquals(5, tabs.getChildCount());
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(1);
        assertEquals("2", badge.getText().toString());
        tabs.getChildAt(3).performClick();
        // Tab switching is posted, so the looper runs before checking that fragment 3 is shown and
        // fragment 0 hidden.
        idle(100);
        assertFalse(bar.getFragmentList().get(3).isHidden());
        assertTrue(bar.getFragmentList().get(0).isHidden());

        // not real-name certified: Q4 decides, the pay screen opens from the home process, once today
        Intent[] pay = {null};
        // Other activities may start first; nextStarted skips them until an AuthPayActivity intent
        // appears and keeps it in pay[0] for the checks below.
        waitFor("the real-name pay screen", () -> (pay[0] = nextStarted(main, AuthPayActivity.class)) != null);
        assertTrue(pay[0].getBooleanExtra("fromHomeProcess", false));
        assertFalse(pay[0].getBooleanExtra("isFree", true));
        // A second main screen on the same day must not prompt again; 1500 ms gives its permission
        // query time to be answered before the negative check.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        assertNull(nextStarted(again, AuthPayActivity.class));
    }

    @Test
    public void certifiedUserGetsNoPayPrompt() {
        Api.User me = createUser("13800000003", "secret3", 2);
        // Setting auth[1] to 1 marks the member as real-name certified on the server.
        me.auth[1] = 1;
        logIn(me.phone, "secret3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the Q4 request and then idling makes sure the decision was made before
        // checking that no pay screen started.
        waitFor("the permission query", () -> servers.log.stream().anyMatch(l -> l.contains("/api/Q4")));
        idle(1000);
        assertNull(nextStarted(main, AuthPayActivity.class));
    }

    @Test
    public void aNewMainScreenLoadsMyPageOnItsFirstTap() {
        Api.User me = createUser("13800000005", "secret5", 1);
        logIn(me.phone, "secret5");
        MainActivity before = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((EasyNavigationBar) before.findViewById(R.id.navigationBar)).getChildAt(1)).getChildAt(4).performClick();
        idle(300);
        before.finish();                 // logged out and in again: a new main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EasyNavigationBar bar = main.findViewById(R.id.navigationBar);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(4).performClick();
        // The fragment's view exists right after the tap, but its adapter is set only when the
        // profile answer arrives, hence the wait.
        RecyclerView list = bar.getFragmentList().get(4).getView().findViewById(R.id.list);
        waitFor("my page", () -> list.getAdapter() != null);
        idle(300);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.person_name_textview);
        assertEquals(me.p.getString("nickname"), name.getText().toString());
    }

    @Test
    public void loginOnAnotherDeviceLogsOut() throws Exception {
        Api.User me = createUser("13800000004", "secret4", 1);
        logIn(me.phone, "secret4");
        QMSocket.ClientConnectServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the chat login", () -> servers.im.isOnline(me.id));

        // A second raw connection logs in as the same member with a login frame (cmdcode 2001).
        // The JSON is encrypted with SecurityUtil, encoded as UTF-8 and sent after a four-byte
        // big-endian length from writeInt.
        try (Socket other = new Socket("chat-server.example", 996)) {
            JSONObject login = new JSONObject().fluentPut("cmdcode", 2001)
                    .fluentPut("body", new JSONObject().fluentPut("userId", me.id).fluentPut("password", me.psw));
            byte[] frame = SecurityUtil.encrypt(login.toJSONString()).getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            // The wait stays inside the try so the second connection is still open when the app
            // receives the kick-out.
            waitFor("the logout alert", () -> logoutAlert() != null);
        }
        // The stored user id is already cleared while the alert is showing, before it is
        // confirmed.
        assertEquals("", QMShared.currentUserId());
        logoutAlert().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertNotNull(nextStarted(main, LoginMainActivity.class));
        assertTrue(main.isFinishing());
    }

    /** The shown logout alert, whichever dialog came after it (the home tab's location tip may). */
    private static SweetAlertDialog logoutAlert() {
        // All shown dialogs are searched, not just the latest, so a dialog opened after the alert
        // cannot hide it.
        return (SweetAlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SweetAlertDialog && d.isShowing()
                && "该账户已在其他设备登录".equals(((SweetAlertDialog) d).getContentText())).findFirst().orElse(null);
    }

}
