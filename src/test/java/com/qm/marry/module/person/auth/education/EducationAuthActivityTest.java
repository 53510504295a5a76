/*
 * Drives the education screen, opened from the certification centre's second row, through each
 * input check in the order the screen reports them: photo, then school, then level. Each alert is
 * raised by tapping submit with only the earlier fields filled. The test then checks what the fake
 * server stored. After success, auth slot 2 holds 2 and the centre row reads 审核中.
 */
package com.qm.marry.module.person.auth.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.person.auth.AuthActivity;
import com.qm.marry.module.person.auth.AuthTestBase;
import com.qm.marry.server.Api;

import org.junit.Test;

/** Education certification (real name passed): level picker, school, diploma photo, AtCenter type 2. */
public class EducationAuthActivityTest extends AuthTestBase {

    @Test
    public void checksInputAndSubmitsDiploma() throws Exception {
        Api.User me = logIn("13800000001", "abc123", 1);
        // Marks real name as passed, which the class comment gives as the precondition of this
        // screen.
        me.auth[1] = 1;
        EducationAuthActivity screen = openRow(openCentre(), 1, EducationAuthActivity.class);
        View commit = screen.findViewById(R.id.auth_edu_commit_textview);
        TextView level = screen.findViewById(R.id.edu_name_value_textview);
        assertEquals("请选择学历", level.getText().toString());

        expectAlert(commit, "请点击“图片示例”右侧按钮添加照片");
        pick(screen.findViewById(R.id.edu_sampleimage_right_imageV), "diploma");
        expectAlert(commit, "毕业院校不能为空");
        ((TextView) screen.findViewById(R.id.edu_id_value_editText)).setText("北京大学");
        expectAlert(commit, "请选择学历");
        // Index 2 shows 本科 and is stored further down as the Education code "3".
        choose(level, 2);
        assertEquals("本科", level.getText().toString());
        expectAlert(commit, "提交成功");

        assertEquals(2, me.auth[2]);
        assertEquals("3", me.authData.getString("Education"));
        assertEquals("北京大学", me.authData.getString("Education_school"));
        // The photo field holds an upload key, so the key must be present in the fake server's
        // file map.
        assertTrue(servers.api.files.containsKey(me.authData.getString("Education_Photos")));
        AuthActivity centre = openCentre();
        assertEquals("审核中", state(centre, 1));
    }
}
