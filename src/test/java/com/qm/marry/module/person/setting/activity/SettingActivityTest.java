/*
 * Tests the settings screen by finding rows through their visible titles. text walks the view tree
 * for a TextView with exactly that text, and row takes its parent view. Each test clicks rows and
 * answers SweetAlert dialogs through dialog and confirm. It then checks Config, QMShared, the API
 * and IM servers, and the next started activity. The class-level qualifier gives a 2000dp-high
 * screen so more rows are laid out for the view walk at once.
 */
package com.qm.marry.module.person.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.LaunchActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.activity.ChatActivity;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.login.activity.LoginMainActivity;
import com.qm.marry.module.login.logic.LoginLogic;
import com.qm.marry.module.person.account.AccountRootActivity;
import com.qm.marry.module.person.blacklist.BlackListActivity;
import com.qm.marry.module.person.feedback.activity.FeedBackActivity;
import com.qm.marry.module.person.setting.activity.logoff.QMVerifyPsdActivity;
import com.qm.marry.server.Api;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Settings: switches, cache, update check, the rows' screens, log out and log off. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
public class SettingActivityTest extends AppTestBase {

    private SettingActivity open() {
        // The idle lets posted work such as list binding run before rows are looked up.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle(100);
        return a;
    }

    static TextView text(View v, String text) {
        // Depth-first over children in index order; the first exact match wins, and null means the
        // text is nowhere in the tree.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static View row(Activity a, String title) {
        // The title must be on screen: text returns null otherwise, and the cast and getParent
        // assume the title's parent is the row.
        return (View) text(a.getWindow().getDecorView(), title).getParent();
    }

    static SweetAlertDialog dialog() {
        // Only the most recently shown dialog is returned, so callers must read it before another
        // dialog opens.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The idle lets work posted by the confirm listener run before the caller asserts.
        idle(50);
    }

    private static int login(String phone, String password) {
        // The one-element array lets the callback lambda store the code. The wait ends on any
        // non-zero code, so the login answer is assumed never to report 0.
        int[] code = {0};
        LoginLogic.saveLoginUser(phone, password, (uid, c, msg) -> code[0] = c);
        waitFor("login answer", () -> code[0] != 0);
        return code[0];
    }

    @Test
    public void switchesStoreLocallyAndYuanfenGoesToServer() {
        Api.User me = logIn("13800000001", "secret1", 1);
        SettingActivity a = open();
        // The sound and vibrate switches are written to Config synchronously, so they are asserted
        // without waiting.
        row(a, "新消息提醒").findViewById(R.id.setting_switch).performClick();
        row(a, "消息震动提醒").findViewById(R.id.setting_switch).performClick();
        assertFalse(Config.getBoolean("open_sound", true));
        assertFalse(Config.getBoolean("open_vibrate", true));

        View yuanfen = row(a, "缘分助手").findViewById(R.id.setting_switch);
        // Setting the server-side flag to true first makes the switch's effect on the server
        // visible as false.
        me.yuanfen = true;
        yuanfen.performClick();
        // The open_yuanfen_setted key is written only after the request completes, so it marks
        // that the server call is done.
        waitFor("Q14 saved", () -> Config.getBoolean("open_yuanfen_setted", false));
        assertFalse(me.yuanfen);
        assertFalse(Config.getBoolean("open_yuanfen", true));

        // without a token the request is refused before it is sent and nothing is stored
        QMShared.saveRequstToken("");
        yuanfen.performClick();
        // The idle gives the refused request time to post its toast.
        idle(200);
        assertEquals("请求错误，请重新登录。", ShadowToast.getTextOfLatestToast());
        assertFalse(Config.getBoolean("open_yuanfen", true));

        // the sound row's holder, recycled for the vibrate row (on), leaves the sound setting off
        View sound = row(a, "新消息提醒"), vibrate = row(a, "消息震动提醒");
        // The vibrate switch was turned off above; this click turns it back on, so the rebinding
        // below runs with vibrate on and sound off.
        vibrate.findViewById(R.id.setting_switch).performClick();
        View list = sound;
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        RecyclerView rv = (RecyclerView) list;
        ((SettingAdapter) rv.getAdapter()).bindViewHolder((SettingAdapter.ViewHolder) rv.findContainingViewHolder(sound),
                rv.findContainingViewHolder(vibrate).getAdapterPosition());
        assertTrue(Config.getBoolean("open_vibrate", false));
        assertFalse(Config.getBoolean("open_sound", true));
    }

    @Test
    public void clearCacheShowsSizeThenEmptiesIt() throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "x.bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 2048 bytes put the cache size in the kilobyte range, so the row value ends with KB.
            out.write(new byte[2048]);
        }
        SettingActivity a = open();
        View cache = row(a, "清除缓存");
        String size = ((TextView) cache.findViewById(R.id.setting_value_textview)).getText().toString();
        assertTrue(size, size.endsWith("KB"));
        cache.performClick();
        // The confirmation text embeds the same size string the row shows.
        assertEquals("缓存为" + size + "，确定要清除么？", dialog().getContentText());
        confirm();
        idle(100);
        assertFalse(f.exists());
        // The row is looked up again because the list may have rebound after clearing.
        assertEquals("0B", ((TextView) row(a, "清除缓存").findViewById(R.id.setting_value_textview)).getText().toString());
    }

    @Test
    public void updateCheckSaysLatestOrOffersTheNewVersion() {
        logIn("13800000001", "secret1", 1);
        SettingActivity a = open();
        row(a, "版本更新").performClick();
        waitFor("upgrade answer", () -> ShadowDialog.getLatestDialog() != null);
        // With the server's default version, the check answers that the app is already current.
        assertEquals("已是最新版本", dialog().getContentText());

        servers.api.latestVersion = "9.9.9";
        // A forced upgrade offers no way out, which the hidden cancel button checks.
        servers.api.forceUpgrade = true;
        row(a, "版本更新").performClick();
        waitFor("upgrade offer", () -> "发现新版本 9.9.9".equals(dialog().getContentText()));
        assertEquals(View.GONE, dialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).getVisibility());
        confirm();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(QMCustomWebActivity.class.getName(), web.getComponent().getClassName());
        // Confirming the offer opens the in-app web page on the download address.
        assertEquals("http://agreement.docs.example/marry/Res/download/", web.getStringExtra("url"));
    }

    @Test
    public void rowsOpenTheirScreensAndModuleCodesHideRows() {
        SettingActivity a = open();
        // Each pair is a row title and the class of the screen that row must start.
        String[][] rows = {{"账号与安全", AccountRootActivity.class.getName()}, {"意见反馈", FeedBackActivity.class.getName()},
                {"黑名单", BlackListActivity.class.getName()}, {"客服助手", ChatActivity.class.getName()}};
        for (String[] r : rows) {
            row(a, r[0]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(r[1], next.getComponent().getClassName());
            // The customer service row also passes a fixed sessionId to the chat screen.
            if (r[0].equals("客服助手")) assertEquals("5511354", next.getStringExtra("sessionId"));
        }

        // hide codes 6007 (logoff) and 6008 (customer service) from the system config
        servers.api.config.getJSONObject("hide").put("code", "6007,6008");
        boolean[] cached = {false};
        // The system config is fetched and cached first; the callback flag shows it arrived.
        QMConfig.getSystemConfig(body -> cached[0] = true);
        waitFor("system config", () -> cached[0]);
        QMConfig.getLoadings(codes -> { });
        // The screen reads the hide codes when it is built, so a new one is opened.
        a = open();
        assertNull(text(a.getWindow().getDecorView(), "账户注销"));
        assertNull(text(a.getWindow().getDecorView(), "客服助手"));
        // in review the logoff row is always there
        QMReview.saveReviewState(Const.Review_State_InReview);
        a = open();
        assertTrue(text(a.getWindow().getDecorView(), "账户注销") != null);
    }

    @Test
    public void logOutClosesImClearsUserAndRelaunchesToLogin() {
        Api.User me = logIn("13800000001", "secret1", 1);
        // IM is connected first so the log out can be seen taking the user offline.
        QMSocket.ClientConnectServer();
        waitFor("IM login", () -> servers.im.isOnline(me.id));
        SettingActivity a = open();
        text(a.getWindow().getDecorView(), "退出登录").performClick();
        assertEquals("确定要退出登录？", dialog().getContentText());
        confirm();
        waitFor("IM closed", () -> !servers.im.isOnline(me.id));
        assertEquals("", QMShared.currentUserId());
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts the launch screen as a fresh task with no
        // settings screen behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // With no user stored, the launch screen routes to the login screen.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        waitFor("login screen", () -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(LoginMainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOffChecksPasswordThenServerRefusesTheUser() {
        Api.User me = logIn("13800000001", "secret1", 1);
        SettingActivity a = open();
        row(a, "账户注销").performClick();
        assertEquals("销户后删除所有数据不可恢复，确定继续么？", dialog().getContentText());
        confirm();
        // Log off is started for a result; Robolectric records the request, and the result is
        // handed back manually further down.
        Intent verify = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QMVerifyPsdActivity.class.getName(), verify.getComponent().getClassName());

        QMVerifyPsdActivity v = Robolectric.buildActivity(QMVerifyPsdActivity.class, verify).setup().get();
        // Each pair is a password and the dialog it must raise: "12345" fails the length rule,
        // "secret2" fails the server check.
        String[][] checks = {{"12345", "密码为6-16位"}, {"secret2", "密码不正确，请重试"}};
        for (String[] c : checks) {
            ((TextView) v.findViewById(R.id.account_password_editText)).setText(c[0]);
            v.findViewById(R.id.account_btn).performClick();
            assertEquals(c[1], dialog().getContentText());
        }
        ((TextView) v.findViewById(R.id.account_password_editText)).setText("secret1");
        v.findViewById(R.id.account_btn).performClick();
        assertTrue(v.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        // Delivering RESULT_OK back to the settings screen triggers its second confirmation.
        shadowOf(a).receiveResult(verify, Activity.RESULT_OK, shadowOf(v).getResultIntent());
        idle(50);

        assertEquals("再次提醒，销户后删除所有数据，不可恢复，确定么？", dialog().getContentText());
        confirm();
        // Q15 removes the user on the server; the wait ends when servers.api no longer has that
        // id.
        waitFor("Q15", () -> servers.api.user(me.id) == null);
        waitFor("settings closed", a::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, login("13800000001", "secret1"));   // "该账户已注销"

        // a second try only reminds
        while (shadowOf(a).getNextStartedActivity() != null) ;
        a = open();
        row(a, "账户注销").performClick();
        confirm();
        // For an already closed account, confirming shows a toast and starts nothing.
        assertEquals("该账号已注销，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
