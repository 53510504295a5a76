/*
 * Checks that QMTasksActivity lists the task groups returned by Q13: a daily-group header and
 * three rows, then a newcomer header and four rows. Each row shows progress, reward and state. The
 * signed-in member from MeTestBase has one album photo, which marks the album task as done.
 */
package com.qm.marry.module.tasks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.person.MeTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 任务奖励 shows Q13's daily (c2) and newcomer (c1) tasks with their progress, reward and state. */
public class QMTasksActivityTest extends MeTestBase {

    @Test
    public void showsBothGroupsWithProgress() {
        // This one photo is what turns "上传相册照片" into 1/1, done.
        me.album.put("p1.jpg", 1);
        QMTasksActivity tasks = Robolectric.buildActivity(QMTasksActivity.class, withMe(QMTasksActivity.class)).setup().get();
        RecyclerView list = tasks.findViewById(R.id.task_list);
        // Nine items: two headers plus seven tasks.
        waitFor("tasks", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < 9; p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View v = list.findViewHolderForAdapterPosition(p).itemView;
            // Rows with a header text view are headers. All other rows are joined as name,
            // progress, reward and status.
            rows.add(v.findViewById(R.id.task_headerTextView) != null ? text(v, R.id.task_headerTextView)
                    : text(v, R.id.task_nameTextView) + " " + text(v, R.id.task_ProgressTextView) + " "
                    + text(v, R.id.task_RewardTextView) + " " + text(v, R.id.task_StatusTextView));
        }
        assertEquals(Arrays.asList("每日任务", "每日登录 1/1 邮票+1 已完成", "查看3位会员的资料 0/3 邮票+1 未完成", "喜欢1位会员 0/1 邮票+1 未完成",
                "新手任务", "上传头像 0/1 邮票+2 未完成", "完善资料 1/1 邮票+2 已完成", "实名认证 0/1 邮票+3 未完成",
                "上传相册照片 1/1 邮票+1 已完成"), rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
