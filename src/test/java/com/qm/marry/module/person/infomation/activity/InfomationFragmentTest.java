/*
 * Edits the logged-in user's data from InfomationActivity. Row taps open sub-screens or picker
 * dialogs, and each test waits until me.p shows the saved value. Sub-screens are taken with next
 * and answered back with returnResult, picker choices go through pick, and the avatar row goes
 * through picked with a chosen file. Before each test, the partner location is set so the editor
 * and the partner screen open with a known target.
 */
package com.qm.marry.module.person.infomation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.person.MeTestBase;
import com.qm.marry.module.person.infomation.activity.choose.ChooseActivity;
import com.qm.marry.module.person.infomation.activity.contact.QMContactActivity;
import com.qm.marry.module.person.infomation.activity.monologue.MonologueActivity;
import com.qm.marry.module.person.infomation.activity.more.MoreActivity;
import com.qm.marry.module.person.infomation.activity.nickname.NickNameActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Editing my data; every change is POSTed to MyData with only the changed fields. */
public class InfomationFragmentTest extends MeTestBase {

    /**
     * A fresh editor, built by openEditor before each test.
     */
    private InfomationActivity info;

    @Before
    public void openEditor() {
        // Set before the activity is built, so the editor reads these values when it is created.
        me.p.fluentPut("Target_Province", 32).fluentPut("Target_City", 3201);   // 江苏 南京
        info = Robolectric.buildActivity(InfomationActivity.class, withMe(InfomationActivity.class)).setup().get();
    }

    /** Adapter row p: 0 avatar, then 昵称 1, 收入 4, 内心独白 8, 身高 9, 微信和QQ 13, 择偶 14, 更多 15. */
    private static View row(Activity screen, int listId, int p) {
        // Scrolls to p and runs the main looper so a holder for p is bound. Without this,
        // findViewHolderForAdapterPosition can return null for an off-screen row, and the call
        // throws.
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(p);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void nicknameIntroAndPickerAreSaved() throws Exception {
        row(info, R.id.list, 1).performClick();
        NickNameActivity nick = next(info);
        // The save action is the titlebar's fourth child.
        View save = ((ViewGroup) nick.findViewById(R.id.titlebar)).getChildAt(3);
        type(nick, R.id.nickname_edittext, "");
        save.performClick();
        assertEquals("请输入昵称", alert());
        // Seventeen Latin letters, one past the 16 limit.
        type(nick, R.id.nickname_edittext, "abcdefghijklmnopq");
        save.performClick();
        assertEquals("昵称不超过16个英文字符", alert());
        assertFalse(nick.isFinishing());
        type(nick, R.id.nickname_edittext, "阿明");
        save.performClick();
        // The nickname reaches me.p only after the result is handed back to the editor.
        returnResult(info, nick);
        waitFor("nickname saved", () -> "阿明".equals(me.p.getString("nickname")));

        row(info, R.id.list, 8).performClick();
        MonologueActivity intro = next(info);
        type(intro, R.id.introduce_edittext, "喜欢旅行和读书");
        intro.findViewById(R.id.introduce_btn).performClick();
        returnResult(info, intro);
        waitFor("introduction saved", () -> "喜欢旅行和读书".equals(me.p.getString("Introduce")));

        row(info, R.id.list, 4).performClick();
        pick(3);   // C1: 20-30万, code 4
        waitFor("income saved", () -> me.p.getIntValue("Income_year") == 4);
        // The row is fetched again and must show the label for the new code.
        assertEquals("20-30万", ((TextView) row(info, R.id.list, 4).findViewById(R.id.info_value_textV)).getText().toString());
    }

    @Test
    public void contactChecksQQAndAFailedSaveShowsTheServerMessage() throws Exception {
        row(info, R.id.list, 13).performClick();
        QMContactActivity contact = next(info);
        type(contact, R.id.wechat_value_editText, "wx_ming");
        // 01234 is refused here, while 12345678 is accepted further down.
        type(contact, R.id.qq_value_editText, "01234");
        contact.findViewById(R.id.contact_btn).performClick();
        assertEquals("QQ格式不正确", alert());
        assertFalse(contact.isFinishing());
        type(contact, R.id.qq_value_editText, "12345678");
        contact.findViewById(R.id.contact_btn).performClick();
        returnResult(info, contact);
        waitFor("contact saved", () -> "12345678".equals(me.p.getString("qq")));
        assertEquals("wx_ming", me.p.getString("weixin"));

        // A token the server does not accept makes the next save fail, and the server's message
        // must surface as the alert.
        me.token = "expired";
        row(info, R.id.list, 9).performClick();
        pick(30);   // 170 cm
        waitFor("refused", () -> "非法操作".equals(alert()));
    }

    @Test
    public void partnerRequirementsAndMoreAreSavedAsPicked() throws Exception {
        row(info, R.id.list, 14).performClick();
        ChooseActivity choose = next(info);
        // In the partner list, row 1 is age and row 0 is location.
        row(choose, R.id.list_rv, 1).performClick();
        pick(2);   // C12: 31-35岁, code 3
        waitFor("partner age saved", () -> me.p.getIntValue("Target_Age") == 3);
        row(choose, R.id.list_rv, 0).performClick();
        pick(0);   // 北京市 北京市
        // Index 0 must replace the Target_City 3201 set before the test with 1101.
        waitFor("partner location saved", () -> me.p.getIntValue("Target_City") == 1101);

        // reopened: the new location shows, and an age changed and then set back is saved both times
        row(info, R.id.list, 14).performClick();
        choose = next(info);
        assertEquals("北京市 北京市", ((TextView) row(choose, R.id.list_rv, 0).findViewById(R.id.info_value_textV)).getText().toString());
        row(choose, R.id.list_rv, 1).performClick();
        pick(3);   // 36-40岁, code 4
        waitFor("partner age changed", () -> me.p.getIntValue("Target_Age") == 4);
        row(choose, R.id.list_rv, 1).performClick();
        pick(2);
        waitFor("partner age set back", () -> me.p.getIntValue("Target_Age") == 3);

        row(info, R.id.list, 15).performClick();
        MoreActivity more = next(info);
        // The first row of the more screen opens the constellation picker.
        row(more, R.id.more_list_rv, 0).performClick();
        pick(4);   // C4: 狮子座, code 5
        waitFor("constellation saved", () -> me.p.getIntValue("Constellation") == 5);
    }

    @Test
    public void avatarIsUploadedThenSaved() throws Exception {
        // This file is never written, so its upload must fail.
        File missing = new File(info.getCacheDir(), "gone.jpg");
        row(info, R.id.list, 0).performClick();
        picked("image/jpeg", missing);
        waitFor("upload failure", () -> "上传失败".equals(alert()));

        row(info, R.id.list, 0).performClick();
        // A 2048-byte file; the stored key must begin with the user id and _1_, and the server
        // must hold the same number of bytes.
        picked("image/jpeg", file("head.jpg", 2048));
        waitFor("avatar saved", () -> me.p.getString("headimgurl") != null);
        String key = me.p.getString("headimgurl");
        assertTrue(key, key.startsWith(me.id + "_1_") && servers.api.files.get(key).length == 2048);
        // A newly saved avatar shows as under review.
        assertEquals("审核中", ((TextView) row(info, R.id.list, 0).findViewById(R.id.info_status_textview)).getText().toString());
    }
}
