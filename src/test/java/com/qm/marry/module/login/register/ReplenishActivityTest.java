/*
 * Drives profile completion and the real-name steps under Robolectric against the test servers.
 * The @Before step makes an uncompleted member, stores its account locally and loads the system
 * config, as after registering. The main test uploads an avatar through a faked photo pick, fills
 * each form row through its picker dialog, sets a nickname in NickNameActivity and hands the
 * result back. It then checks the server record and goes on through AuthRealNameActivity and
 * AuthCardActivity to the payment screen. The second test covers each screen's refusals, and
 * helpers tap rows, set NumberPicker columns and poll for alerts.
 */
package com.qm.marry.module.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.person.auth.pay.AuthPayActivity;
import com.qm.marry.module.person.infomation.activity.nickname.NickNameActivity;
import com.qm.marry.server.Api;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Profile completion after registering (Upload + Qiniu, Q18), nickname, then the real-name steps (AtCenter). */
public class ReplenishActivityTest extends AppTestBase {
    /**
     * Made in registered() for each test, and read back after the form is sent.
     */
    private Api.User user;

    /** A registered member whose profile is not completed, with the app's stored account and config (as after Register). */
    @Before
    public void registered() {
        user = createUser("13800000041", "secret41", 1);
        user.completed = false;
        // Saved locally so the screens act for this member without a login step.
        QMShared.saveCurrentUserId(user.id);
        QMShared.savePhone(user.phone);
        QMShared.savePassword("secret41");
        QMToken.saveToken(user.token);
        boolean[] done = {false};
        // The screens are built only after this config callback has run.
        QMConfig.getSystemConfig(config -> done[0] = true);
        waitFor("the system config", () -> done[0]);
    }

    @Test
    public void completingTheProfileLeadsThroughRealNameToPayment() throws Exception {
        // Location permissions are granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ReplenishActivity replenish = Robolectric.buildActivity(ReplenishActivity.class).setup().get();
        // Tapping the header opens the photo picker, and pickPhoto then hands it one file.
        replenish.findViewById(R.id.replenish_header).performClick();
        pickPhoto(replenish);
        // The avatar upload is recognised by a key starting with the user id and _1_; the card
        // photos below use _7_.
        waitFor("the avatar upload", () -> servers.api.files.keySet().stream().anyMatch(k -> k.startsWith(user.id + "_1_")));

        row(replenish, 0);              // 性别: 女, which fetches a system nickname
        pick(1);
        row(replenish, 1);              // 出生日期: the picker's default, 25 years ago
        pick();
        row(replenish, 2);              // 工作生活在: the location notice first, then the picker
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The first tap on this row showed a notice instead of the picker, so once it is confirmed
        // the row is tapped again.
        row(replenish, 2);
        pick(0, 0);
        row(replenish, 3);              // 年收入 10-20万
        pick(2);
        row(replenish, 4);              // 学历 本科
        pick(2);
        row(replenish, 5);              // 身高 170
        // Picker value 30 is expected to arrive as height 170 in the check below.
        pick(30);
        row(replenish, 6);              // 职业
        pick(0);
        row(replenish, 7);              // 婚姻状况 未婚
        pick(0);

        // 昵称: two random names at most, then saved from the title bar
        row(replenish, 8);
        Intent nickIntent = shadowOf(replenish).getNextStartedActivity();
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, nickIntent).setup().get();
        // Each tap raises a per-member counter in Config. Waiting on the counter makes sure one
        // random name has arrived before the next tap.
        for (int i = 1; i <= 2; i++) {
            int n = i;
            nick.findViewById(R.id.random_btn).performClick();
            waitFor("random name " + n, () -> Config.getInt("nickName_sys_count_" + user.id, 0) == n);
        }
        // A third tap is refused with a toast.
        nick.findViewById(R.id.random_btn).performClick();
        assertEquals("只可随机生成2次哦~", ShadowToast.getTextOfLatestToast());
        String nickname = ((EditText) nick.findViewById(R.id.nickname_edittext)).getText().toString();
        ((EditText) nick.findViewById(R.id.nickname_edittext)).setText("");   // cleared without a focus change
        ((ViewGroup) nick.findViewById(R.id.titlebar)).getChildAt(3).performClick();
        // Saving an empty name is refused; the same name saved after being put back succeeds.
        alert("请输入昵称");
        ((EditText) nick.findViewById(R.id.nickname_edittext)).setText(nickname);
        ((ViewGroup) nick.findViewById(R.id.titlebar)).getChildAt(3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The two activities are built separately, so the nickname result is delivered to
        // replenish by hand.
        shadowOf(replenish).receiveResult(nickIntent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());

        // Sending the form must start the real-name screen, finish this one and log the member
        // into IM.
        replenish.findViewById(R.id.replenish_choose_btn).performClick();
        waitFor("the real-name step", () -> shadowOf(replenish).peekNextStartedActivity() != null);
        Intent realName = shadowOf(replenish).getNextStartedActivity();
        assertEquals(AuthRealNameActivity.class.getName(), realName.getComponent().getClassName());
        assertTrue(replenish.isFinishing());
        waitFor("the IM login", () -> servers.im.isOnline(user.id));
        assertTrue(user.completed);
        assertEquals(nickname, user.p.getString("nickname"));
        assertEquals(2, user.p.getIntValue("gender"));
        assertTrue(user.p.getString("headimgurl").startsWith(user.id + "_1_"));
        assertTrue(user.p.getIntValue("province") > 0 && user.p.getIntValue("City") > 0);
        // Joined so one assertion shows all five coded values: picker indexes 2, 2, 30, 0 and 0
        // must arrive as 3, 3, 170, 1 and 1.
        assertEquals("3|3|170|1|1", user.p.getIntValue("Income_year") + "|" + user.p.getIntValue("Education") + "|"
                + user.p.getIntValue("Height") + "|" + user.p.getIntValue("Industry") + "|" + user.p.getIntValue("MaritalStatus"));
        // The date came from the picker's default, so it must be exactly 25 whole years before
        // today.
        assertEquals(25, java.time.Period.between(java.time.LocalDate.parse(user.p.getString("birth")), java.time.LocalDate.now()).getYears());

        AuthRealNameActivity name = Robolectric.buildActivity(AuthRealNameActivity.class, realName).setup().get();
        ((EditText) name.findViewById(R.id.realname_name_value_editText)).setText("张三");
        ((EditText) name.findViewById(R.id.realname_id_value_editText)).setText("11010519491231002X");
        name.findViewById(R.id.realname_commit_btn).performClick();
        // The card screen is built from the intent the name screen started.
        AuthCardActivity card = Robolectric.buildActivity(AuthCardActivity.class, shadowOf(name).getNextStartedActivity()).setup().get();
        card.findViewById(R.id.realname_image_left_imageV).performClick();
        pickPhoto(card);
        waitFor("the front upload", () -> servers.api.files.keySet().stream().filter(k -> k.startsWith(user.id + "_7_")).count() == 1);
        idle(900);   // the picker ignores a second tap within 0.8 s
        card.findViewById(R.id.realname_image_right_imageV).performClick();
        pickPhoto(card);
        waitFor("the back upload", () -> servers.api.files.keySet().stream().filter(k -> k.startsWith(user.id + "_7_")).count() == 2);
        idle(200);
        card.findViewById(R.id.realname_commit_btn).performClick();
        waitFor("the payment offer", () -> shadowOf(card).peekNextStartedActivity() != null);
        assertEquals(AuthPayActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, user.auth[1]);
        assertEquals("张三|11010519491231002X", user.authData.getString("Realname_name") + "|" + user.authData.getString("Realname_id"));
        // The two photo keys are joined with >>>, giving two parts.
        assertEquals(2, user.authData.getString("Realname_Photos").split(">>>").length);
    }

    @Test
    public void inputChecks() {
        ReplenishActivity replenish = Robolectric.buildActivity(ReplenishActivity.class).setup().get();
        // With no avatar the form is refused first.
        replenish.findViewById(R.id.replenish_choose_btn).performClick();
        alert("请上传头像");
        QMReview.saveReviewState(QMConfig.Review_State_InReview);   // in review no avatar is needed
        replenish.findViewById(R.id.replenish_choose_btn).performClick();
        alert("请输入昵称");
        row(replenish, 8);              // a nickname but no gender
        // The nickname comes back in the nickName extra, the way NickNameActivity returns it.
        shadowOf(replenish).receiveResult(shadowOf(replenish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("nickName", "小明"));
        replenish.findViewById(R.id.replenish_choose_btn).performClick();
        alert("请选择性别");

        // Built without an intent, NickNameActivity still refuses an empty name and a 17-letter
        // name over the 16-character limit.
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
        ((ViewGroup) nick.findViewById(R.id.titlebar)).getChildAt(3).performClick();
        alert("请输入昵称");
        ((EditText) nick.findViewById(R.id.nickname_edittext)).setText("abcdefghijklmnopq");
        ((ViewGroup) nick.findViewById(R.id.titlebar)).getChildAt(3).performClick();
        alert("昵称不超过16个英文字符");

        AuthRealNameActivity name = Robolectric.buildActivity(AuthRealNameActivity.class).setup().get();
        // Each case is name, id number and expected alert: an empty id, an id the app rejects, an
        // empty name, and a 13-character name over the 12-character limit.
        String[][] cases = {{"张三", "", "身份证不能为空"}, {"张三", "110105194912310021", "身份证不正确"},
                {"", "11010519491231002X", "姓名不能为空"}, {"一二三四五六七八九十一二三", "11010519491231002X", "姓名不能超过12个字"}};
        for (String[] c : cases) {
            ((EditText) name.findViewById(R.id.realname_name_value_editText)).setText(c[0]);
            ((EditText) name.findViewById(R.id.realname_id_value_editText)).setText(c[1]);
            name.findViewById(R.id.realname_commit_btn).performClick();
            alert(c[2]);
        }
        ((ViewGroup) name.findViewById(R.id.titlebar)).getChildAt(3).performClick();   // 跳过
        // Skipping the real-name step goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(name).getNextStartedActivity().getComponent().getClassName());

        AuthCardActivity card = Robolectric.buildActivity(AuthCardActivity.class).setup().get();
        // With no photos the card step is refused.
        card.findViewById(R.id.realname_commit_btn).performClick();
        alert("请上传身份证正反面照片");
    }

    /** The photo picker was opened: the user picks one image (what PictureSelector hands back). */
    private static void pickPhoto(Activity from) throws Exception {
        // Confirms that the previous tap opened a picture library screen before its result is
        // faked.
        assertTrue(shadowOf(from).getNextStartedActivity().getComponent().getClassName().startsWith("com.luck.picture.lib."));
        File photo = File.createTempFile("photo", ".jpg");
        // Writes a small temporary file whose path is handed back as the picked image.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        // Calls the picker config's static result listener directly with one image, in place of
        // the picker screen.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
    }

    /** Taps a row of the form (the header is adapter position 0). */
    private static void row(ReplenishActivity replenish, int row) {
        RecyclerView list = replenish.findViewById(R.id.replenish_list_rv);
        // Scrolls toward the row until its holder exists, since rows off screen have none.
        waitFor("row " + row, () -> {
            boolean shown = list.findViewHolderForAdapterPosition(row + 1) != null;
            if (!shown) list.scrollToPosition(row + 1);
            return shown;
        });
        list.findViewHolderForAdapterPosition(row + 1).itemView.performClick();
        idle(50);
    }

    /** Sets the columns of the picker now showing and confirms it. */
    private static void pick(int... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker dialog's custom view holds one row whose children are the NumberPicker
        // columns, in order.
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Columns without a value keep their defaults, which is how pick() with no values confirms
        // the birth date default.
        for (int i = 0; i < values.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm handler update the form before the next row is tapped.
        idle(100);
    }

    /**
     * Polls until the latest dialog is a SweetAlertDialog with exactly this content text.
     */
    private static void alert(String text) {
        waitFor("the alert " + text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
    }
}
