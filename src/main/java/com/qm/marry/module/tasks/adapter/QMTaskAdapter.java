/*
 * Presents task groups in a grouped RecyclerView list: each inner list becomes one group with a
 * title header and one row per task, and there is no footer. Headers are picked by group position,
 * so the meaning of each group depends on the order the caller supplies; QMTaskLogic puts its c2
 * list first. The data is held by reference and swapped by reloadData. A null list becomes empty,
 * and callers must notify afterwards.
 */
package com.qm.marry.module.tasks.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.qm.marry.R;
import com.qm.marry.module.tasks.model.QMTaskModel;

import java.util.ArrayList;
import java.util.List;

public class QMTaskAdapter extends GroupedRecyclerViewAdapter {

    private Context _context;
    private List<List<QMTaskModel>> mValues;

    public QMTaskAdapter(Context context, List<List<QMTaskModel>> src) {

        super(context);
        _context = context;

        // mValues
        if (src == null) {

            // A null source becomes an empty list so getGroupCount never dereferences null.
            src = new ArrayList<>();
        }

        mValues = src;
    }

    // 重新加载数据
    public void reloadData(List<List<QMTaskModel>> src) {

        if (src == null) {

            src = new ArrayList<>();
        }

        mValues = src;
    }

    @Override
    public int getGroupCount() {

        return mValues.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        List<QMTaskModel> tasks = mValues.get(groupPosition);

        // A null inner list counts as a group with no rows.
        if (tasks == null) {

            return 0;
        }

        return tasks.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {

        // Every group gets a header, so an empty group still shows its title with no rows beneath
        // it.
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {

        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {

        return R.layout.item_task_header;
    }

    @Override
    public int getFooterLayout(int viewType) {

        // Never requested, since hasFooter is always false.
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {

        return R.layout.item_task_list;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

        String headerTitle;

        // The title depends only on position: group 0 is "每日任务", and groups 1, 2 and so on are all
        // "新手任务".
        if (groupPosition == 0) {

            headerTitle = "每日任务";
        } else {

            headerTitle = "新手任务";
        }

        holder.setText(R.id.task_headerTextView, headerTitle);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

        // The inner list is non-null here, because a null one reports zero children and so has no
        // rows to bind.
        QMTaskModel task = mValues.get(groupPosition).get(childPosition);

        // title
        String title = task.getTitle();
        // TextUtils.isEmpty is true for null as well, so a null title is shown as "".
        title = (TextUtils.isEmpty(title)) ? "" : title;
        holder.setText(R.id.task_nameTextView, title);

        // Progress
        String progress = task.getProgress();
        progress = (TextUtils.isEmpty(progress)) ? "" : progress;
        holder.setText(R.id.task_ProgressTextView, progress);

        // Reward
        String reward = task.getReward();
        reward = (TextUtils.isEmpty(reward)) ? "" : reward;
        holder.setText(R.id.task_RewardTextView, reward);

        // 状态
        if (task.getStatus() == 1) {

            holder.setBackgroundColor(R.id.task_StatusTextView, _context.getResources().getColor(R.color.gray_btn_bg_color));
            holder.setText(R.id.task_StatusTextView, "已完成");
        } else {

            holder.setBackgroundColor(R.id.task_StatusTextView, _context.getResources().getColor(R.color.blue_btn_bg_color));
            holder.setText(R.id.task_StatusTextView, "未完成");
        }
    }
}
