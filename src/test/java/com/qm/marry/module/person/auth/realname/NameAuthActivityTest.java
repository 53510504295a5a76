/*
 * Tests the real-name screen, the centre's first row. The first test fills the form one field at a
 * time, in the order its checks fire: front photo, back photo, name, name length, ID presence and
 * ID validity. It then checks the AtCenter record, the two uploaded photo files joined by >>>, the
 * jump to the unpaid fee screen, and the refusal of an unchanged resubmission. The second test
 * starts from a stored record with a single photo key and shows that new picks replace it with
 * two.
 */
package com.qm.marry.module.person.auth.realname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.person.auth.AuthActivity;
import com.qm.marry.module.person.auth.AuthTestBase;
import com.qm.marry.module.person.auth.pay.AuthPayActivity;
import com.qm.marry.server.Api;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Real-name certification, its input checks, the two photos uploaded and the AtCenter record. */
public class NameAuthActivityTest extends AuthTestBase {

    @Test
    public void checksInputUploadsBothPhotosAndSubmits() throws Exception {
        Api.User me = logIn("13800000001", "abc123", 1);
        AuthActivity centre = openCentre();
        NameAuthActivity screen = openRow(centre, 0, NameAuthActivity.class);
        View commit = screen.findViewById(R.id.auth_commit_textview);
        TextView name = screen.findViewById(R.id.realname_name_value_editText);
        TextView id = screen.findViewById(R.id.realname_id_value_editText);

        expectAlert(commit, "请点击“图片示例一”下方按钮添加照片");
        File front = pick(screen.findViewById(R.id.realname_image_left_imageV), "front");
        expectAlert(commit, "请点击“图片示例二”下方按钮添加照片");
        File back = pick(screen.findViewById(R.id.realname_image_right_imageV), "back");
        expectAlert(commit, "姓名不能为空");
        // Fourteen characters, two over the twelve-character limit the alert names.
        name.setText("张三李四王五赵六钱七孙八周九");
        expectAlert(commit, "姓名不能超过12个字");
        name.setText("张三");
        expectAlert(commit, "身份证不能为空");
        // Eighteen characters that the screen still rejects; the X-ending number below is
        // accepted.
        id.setText("110101199003071235");
        expectAlert(commit, "身份证不正确");
        id.setText("11010519491231002X");
        expectAlert(commit, "提交成功");

        // Slot 1 at 2 is what the reopened centre shows as 审核中 at the end.
        assertEquals(2, me.auth[1]);
        assertEquals("张三", me.authData.getString("Realname_name"));
        assertEquals("11010519491231002X", me.authData.getString("Realname_id"));
        // Realname_Photos holds the two upload keys, front first and back second, joined by >>>,
        // as the byte comparisons below check.
        String[] keys = me.authData.getString("Realname_Photos").split(">>>");
        assertTrue(keys[0].startsWith(me.id + "_7_"));   // Upload act 7: an auth file
        assertArrayEquals(Files.readAllBytes(front.toPath()), servers.api.files.get(keys[0]));
        assertArrayEquals(Files.readAllBytes(back.toPath()), servers.api.files.get(keys[1]));
        // Submitting starts the fee step; isFree defaults to true here, so only an explicit false
        // passes.
        Intent pay = shadowOf(screen).getNextStartedActivity();   // the fee is not paid yet
        assertEquals(AuthPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(false, pay.getBooleanExtra("isFree", true));

        // A second tap with nothing changed is refused, even though the photos were picked before.
        expectAlert(commit, "资料未修改，无需重复提交");
        AuthActivity again = openCentre();
        assertEquals("审核中", state(again, 0));
    }

    @Test
    public void resubmitsOverOneStoredPhoto() throws Exception {
        Api.User me = logIn("13800000001", "abc123", 1);
        // A stored record whose Realname_Photos holds a single key.
        me.authData.fluentPut("Realname_name", "张三").fluentPut("Realname_id", "11010519491231002X").fluentPut("Realname_Photos", "old.png");
        NameAuthActivity screen = openRow(openCentre(), 0, NameAuthActivity.class);
        pick(screen.findViewById(R.id.realname_image_left_imageV), "front");
        pick(screen.findViewById(R.id.realname_image_right_imageV), "back");
        expectAlert(screen.findViewById(R.id.auth_commit_textview), "提交成功");
        // The two new keys replace the single stored one rather than being appended to it.
        assertEquals(2, me.authData.getString("Realname_Photos").split(">>>").length);
    }
}
