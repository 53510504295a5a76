/*
 * Walks the house screen, opened from the centre's fourth row, through its checks: location, then
 * a nonzero count, then the proof photo. Each alert shows until that field is set. A successful
 * submit leaves auth slot 4 at 2 and stores the count, the location and a photo key that the fake
 * server holds as an uploaded file.
 */
package com.qm.marry.module.person.auth.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.person.auth.AuthTestBase;
import com.qm.marry.server.Api;

import org.junit.Test;

/** House certification (real name passed): location, count picker, proof photo, AtCenter type 4. */
public class HouseAuthActivityTest extends AuthTestBase {

    @Test
    public void checksInputAndSubmitsHouse() throws Exception {
        Api.User me = logIn("13800000001", "abc123", 1);
        // Real name passed, the precondition named in the class comment.
        me.auth[1] = 1;
        HouseAuthActivity screen = openRow(openCentre(), 3, HouseAuthActivity.class);
        View commit = screen.findViewById(R.id.auth_commit_textview);

        expectAlert(commit, "房产位置不能为空");
        ((TextView) screen.findViewById(R.id.edu_id_value_editText)).setText("杭州市西湖区");
        expectAlert(commit, "房产数量不能为0");
        // Picker index 1 is stored as House_amount "1".
        choose(screen.findViewById(R.id.edu_name_value_textview), 1);
        expectAlert(commit, "请上传房产证等购房证明照片");
        pick(screen.findViewById(R.id.edu_sampleimage_right_imageV), "deed");
        expectAlert(commit, "提交成功");

        assertEquals(2, me.auth[4]);
        assertEquals("1", me.authData.getString("House_amount"));
        assertEquals("杭州市西湖区", me.authData.getString("House_position"));
        assertTrue(servers.api.files.containsKey(me.authData.getString("House_Photos")));
    }
}
