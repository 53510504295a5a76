/*
 * Tests ReportActivity end to end against the test servers. It fills the form, feeds picked images
 * through the picture selector's static result listener, submits, and then inspects the report the
 * fake API stored. One test checks that an image without a real path is dropped. Another walks
 * through the validation alerts in order and confirms that none of them leads to an upload or a
 * stored report.
 */
package com.qm.marry.module.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.server.Api;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Reporting a member: the input checks, then the evidence uploaded (Upload act 9 + Qiniu) and the report stored. */
public class ReportActivityTest extends AppTestBase {

    @Test
    public void reportUploadsTheEvidenceAndStoresTheReport() throws Exception {
        // The reporter is logged in and the reported member only exists on the server. Their ids
        // must show up as userid and toid.
        Api.User me = logIn("13700000001", "pw", 1), target = createUser("13800000000", "pw", 2);
        Activity a = open(target.id);
        fill(a, "他发广告骚扰我", "13912345678");
        a.findViewById(R.id.report_image_tip_rl).performClick();
        // Tapping the image area configures the picker for at most three images.
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum);
        // Hands the picked images straight to the picker's listener, as the picker would after a
        // choice.
        PictureSelectionConfig.listener.onResult(media(2));
        assertEquals(2, ((GridView) a.findViewById(R.id.report_gridView)).getAdapter().getCount());
        a.findViewById(R.id.report_commit_btn).performClick();
        waitFor("the report", () -> !servers.api.reports.isEmpty());

        JSONObject report = servers.api.reports.get(0);
        assertEquals(me.id, report.getString("userid"));
        assertEquals(target.id, report.getString("toid"));
        assertEquals("他发广告骚扰我", report.getString("content"));
        assertEquals("13912345678", report.getString("contacts"));
        // The file field joins one uploaded key per image with ">>>". Each key starts with the
        // reporter's id and "_9_" and must exist in the fake server's file store.
        String[] files = report.getString("file").split(">>>");
        assertEquals(2, files.length);
        for (String key : files) {
            assertTrue(key, key.startsWith(me.id + "_9_") && servers.api.files.containsKey(key));
        }
        waitFor("the screen to close", a::isFinishing);
        // The success toast is read only after the screen has closed.
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageWithoutARealPathIsLeftOutOfTheReport() throws Exception {
        logIn("13700000001", "pw", 1);
        Activity a = open(createUser("13800000000", "pw", 2).id);
        fill(a, "他发广告骚扰我", "13912345678");
        a.findViewById(R.id.report_image_tip_rl).performClick();
        List<LocalMedia> picked = media(2);
        // The second image loses its real path, so only one key reaches the report.
        picked.get(1).setRealPath(null);
        PictureSelectionConfig.listener.onResult(picked);
        a.findViewById(R.id.report_commit_btn).performClick();
        waitFor("the report", () -> !servers.api.reports.isEmpty());
        assertEquals(1, servers.api.reports.get(0).getString("file").split(">>>").length);
        waitFor("the screen to close", a::isFinishing);
    }

    @Test
    public void contentContactAndEvidenceAreChecked() {
        logIn("13700000001", "pw", 1);
        Activity a = open("100002");
        assertEquals("请输入您要反馈的问题", commit(a, "", "13912345678"));
        assertEquals("请留下您的联系方式", commit(a, "骚扰", ""));
        assertEquals("请输入正确的联系方式", commit(a, "骚扰", "abc"));
        assertEquals("请上传凭证", commit(a, "骚扰", "12345@qq.com"));
        // 150 characters typed, 100 kept.
        assertEquals(100, fillLong(a));
        idle(300);
        assertTrue(servers.api.reports.isEmpty());
        // No failed check may start an upload or store a report.
        assertTrue(servers.log.stream().noneMatch(l -> l.contains("/api/Upload")));
    }

    private static Activity open(String targetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("targetId", targetId);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private static void fill(Activity a, String content, String contact) {
        ((EditText) a.findViewById(R.id.report_content_edit)).setText(content);
        ((EditText) a.findViewById(R.id.report_contact_edit)).setText(contact);
    }

    private static String commit(Activity a, String content, String contact) {
        fill(a, content, contact);
        a.findViewById(R.id.report_commit_btn).performClick();
        // Assumes the click raised a SweetAlertDialog. Dismissing it lets the next call read its
        // own alert.
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        alert.dismiss();
        return alert.getContentText();
    }

    /** The content field takes at most 100 characters. */
    private static int fillLong(Activity a) {
        EditText content = a.findViewById(R.id.report_content_edit);
        content.setText(new String(new char[150]).replace('\0', '字'));
        return content.length();
    }

    /** Picked gallery images, as the picker hands them over. */
    private static List<LocalMedia> media(int n) throws Exception {
        List<LocalMedia> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + i + ".jpg");
            Files.write(f.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i, (byte) 0xFF, (byte) 0xD9});
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setMimeType("image/jpeg");
            list.add(m);
        }
        return list;
    }
}
