/*
 * Checks the feedback form's alert for each bad input. Then a valid submission must finish the
 * screen, show a toast, and record the content, the contact and the user id on the fake server. A
 * second test destroys the screen while the request is still out and expects the reply to be
 * handled anyway.
 */
package com.qm.marry.module.person.feedback.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Feedback: the form's checks, then Proposal. */
public class FeedBackActivityTest extends AppTestBase {

    @Test
    public void checkedFeedbackReachesTheServer() {
        Api.User me = logIn("13800000001", "secret1", 1);
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        idle(100);
        // The tip shown on the form must contain an @.
        assertTrue(((TextView) a.findViewById(R.id.feedback_tip_value_textview)).getText().toString().contains("@"));

        String[][] checks = {{"", "", "请输入您要反馈的问题"}, {"闪退", "", "请留下您的联系方式"}, {"闪退", "abc", "请输入正确的联系方式"},
                {new String(new char[101]).replace('\0', '字'), "12345678", "不能超过100字符"}};
        for (String[] c : checks) {
            ((TextView) a.findViewById(R.id.feedback_content_edit)).setText(c[0]);
            ((TextView) a.findViewById(R.id.feedback_contact_edit)).setText(c[1]);
            a.findViewById(R.id.feedback_commit_btn).performClick();
            // Only the latest dialog is read, so each case must raise its own new alert.
            assertEquals(c[2], ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        }
        ((TextView) a.findViewById(R.id.feedback_content_edit)).setText("聊天页闪退");
        ((TextView) a.findViewById(R.id.feedback_contact_edit)).setText("a@b.cn");
        a.findViewById(R.id.feedback_commit_btn).performClick();
        waitFor("feedback sent", a::isFinishing);
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        // The first recorded feedback carries the form fields under Content and Contacts, and the
        // logged-in id as userid.
        JSONObject sent = servers.api.feedback.get(0);
        assertEquals("聊天页闪退", sent.getString("Content"));
        assertEquals("a@b.cn", sent.getString("Contacts"));
        assertEquals(me.id, sent.getString("userid"));
    }

    @Test
    public void leavingBeforeTheReplyKeepsTheApp() {
        logIn("13800000001", "secret1", 1);
        ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
        ((TextView) screen.get().findViewById(R.id.feedback_content_edit)).setText("聊天页闪退");
        ((TextView) screen.get().findViewById(R.id.feedback_contact_edit)).setText("a@b.cn");
        screen.get().findViewById(R.id.feedback_commit_btn).performClick();
        // Destroying right after the tap leaves the request outstanding with no screen to answer
        // to.
        screen.pause().stop().destroy();
        waitFor("feedback answered", () -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one feedback reached the server, so the request was neither dropped nor sent
        // twice.
        assertEquals(1, servers.api.feedback.size());
    }
}
