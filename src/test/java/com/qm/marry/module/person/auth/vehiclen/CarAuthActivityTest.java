/*
 * Walks the vehicle screen, the centre's third row, through its checks: proof photo, then brand,
 * then a nonzero count. Each alert shows until its field is filled. On success, auth slot 3 is 2,
 * and the brand, the count and an uploaded photo key are stored.
 */
package com.qm.marry.module.person.auth.vehiclen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.person.auth.AuthTestBase;
import com.qm.marry.server.Api;

import org.junit.Test;

/** Vehicle certification (real name passed): brand, count picker, proof photo, AtCenter type 3. */
public class CarAuthActivityTest extends AuthTestBase {

    @Test
    public void checksInputAndSubmitsVehicle() throws Exception {
        Api.User me = logIn("13800000001", "abc123", 1);
        // Real name passed, as the class comment requires.
        me.auth[1] = 1;
        CarAuthActivity screen = openRow(openCentre(), 2, CarAuthActivity.class);
        View commit = screen.findViewById(R.id.auth_commit_textview);
        TextView count = screen.findViewById(R.id.edu_name_value_textview);

        expectAlert(commit, "请点击“图片示例”右侧按钮添加照片");
        pick(screen.findViewById(R.id.edu_sampleimage_right_imageV), "licence");
        expectAlert(commit, "车辆品牌不能为空");
        ((TextView) screen.findViewById(R.id.edu_id_value_editText)).setText("红旗");
        expectAlert(commit, "车辆数量不能为0");
        // Index 2 reads 2辆 and is stored as Vehicle_amount "2".
        choose(count, 2);
        assertEquals("2辆", count.getText().toString());
        expectAlert(commit, "提交成功");

        assertEquals(2, me.auth[3]);
        assertEquals("2", me.authData.getString("Vehicle_amount"));
        assertEquals("红旗", me.authData.getString("Vehicle_text"));
        // The photo field must name a key present in the fake server's file map.
        assertTrue(servers.api.files.containsKey(me.authData.getString("Vehicle_Photos")));
    }
}
