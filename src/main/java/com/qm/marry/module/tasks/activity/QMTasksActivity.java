/*
 * Screen that lists the user's tasks in a vertical RecyclerView, with a title-bar back button that
 * closes it. onCreate builds the views before it asks for data, because the fetch callback writes
 * to _recyclerView. Each result creates the adapter the first time and reloads it after that. The
 * adapter is then attached and refreshed on the UI thread.
 */
package com.qm.marry.module.tasks.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.tasks.adapter.QMTaskAdapter;
import com.qm.marry.module.tasks.logic.QMTaskLogic;
import com.qm.marry.module.tasks.model.QMTaskModel;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.List;

public class QMTasksActivity extends AppCompatActivity {

    private RecyclerView _recyclerView;
    private QMTaskAdapter _adapter;
    private List<List<QMTaskModel>> _tasks;

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Nothing extra is saved; a recreated screen fetches the tasks again in onCreate.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qm_tasks);

        // setupUI must run first so _recyclerView exists when the data callback uses it.
        setupUI();
        configDataSource();
    }

    // 配置用户界面
    private void setupUI() {

        // 任务列表
        _recyclerView = findViewById(R.id.task_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        _recyclerView.setLayoutManager(linearLayoutManager);

        // 返回按钮
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {

            @Override
            public void onClicked(View view, int action, String title) {

                // Only the left button is handled; other title-bar actions are ignored.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {

                    finish();
                }
            }
        });
    }

    // 配置数据源
    private void configDataSource() {

        QMTaskLogic.getTasks(new QMTaskLogic.ITaskCompleted() {
            @Override
            public void completed(List<List<QMTaskModel>> tasks, String msg) {

                _tasks = tasks;

                // The adapter is created lazily, so the list has no adapter until the first result
                // arrives.
                if (_adapter == null) {

                    _adapter = new QMTaskAdapter(QMTasksActivity.this, tasks);
                } else {

                    _adapter.reloadData(tasks);
                }

                // runOnUiThread runs at once when already on the main thread, as when QMTaskLogic
                // reports a missing login without making a request.
                QMTasksActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        _recyclerView.setAdapter(_adapter);
                        // Needed because reloadData only swaps the list and does not notify.
                        _adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
