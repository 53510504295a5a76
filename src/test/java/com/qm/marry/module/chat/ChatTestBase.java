package com.qm.marry.module.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qm.marry.AppTestBase;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.server.Api;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;

import butterknife.internal.DebouncingOnClickListener;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Chat tests: members log in as the login screen does it (Q0, Q19, then the IM socket). */
public abstract class ChatTestBase extends AppTestBase {

    protected Api.User member(String phone, int gender) {
        return createUser(phone, "pw" + phone, gender);
    }

    /** Logs this member in on the app (after the previous one, if any, logged out of the socket). */
    protected Api.User login(Api.User u) {
        QMSocket.DisconnectedIM();
        logIn(u.phone, "pw" + u.phone);
        QMSocket.ClientConnectServer();
        waitFor("IM login", () -> servers.im.isOnline(u.id) && QMSocket.shareInstance().isOnline());
        return u;
    }

    /** A message from another member's phone, as its app sends it (cmd 1000 body). */
    protected void deliver(Api.User from, Api.User to, int type, String text, String parm) {
        JSONObject b = new JSONObject().fluentPut("msgId", UUID.randomUUID().toString()).fluentPut("userId", from.id)
                .fluentPut("fromId", from.id).fluentPut("toId", to.id).fluentPut("type", type).fluentPut("tag", 1)
                .fluentPut("nickname", from.p.getString("nickname")).fluentPut("text", text);
        if (parm != null) b.put("parm", parm);
        servers.im.deliver(b);
    }

    /** Messages the server took from the app's user, as text. */
    protected String sent() {
        return servers.im.messages.toString();
    }

    /** The text of the latest dialog; clicks its button with this label when one is given. */
    protected static String dialog(String button) {
        SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        if (button != null) {
            for (int id : new int[]{cn.pedant.SweetAlert.R.id.confirm_button, cn.pedant.SweetAlert.R.id.cancel_button}) {
                Button b = d.findViewById(id);
                if (b.getVisibility() == View.VISIBLE && button.equals(b.getText().toString())) b.performClick();
            }
        }
        return d.getContentText();
    }

    @Before
    public void media() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // ButterKnife lets one click through per turn of the main loop; a test that ended before that turn left it shut
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Lays out every list under root tall enough to hold all its rows. */
    protected static View tall(View root) {
        if (root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 8000);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tall(((ViewGroup) root).getChildAt(i));
        }
        return root;
    }

    /** The shown TextView with this text under root, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the view with this text, or its nearest clickable parent. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    @After
    public void disconnect() {
        QMSocket.DisconnectedIM();
        QMSocket.shareInstance().setReceiveMessageBlock(null);     // the chat screens of this test are gone
    }
}
