/*
 * Hosts the recent-visitors layout. The activity hides the support action bar and lets the
 * layout's own CommonTitleBar close the screen.
 */
package com.qm.marry.module.visiting.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 最近访客（发现页 10003）：布局里嵌入 VisitingFragment，它隐藏自己的标题栏，所以标题栏由本页布局提供。
 */
public class VisitingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting);

        // getSupportActionBar may be null when the theme has no action bar, so the hide call is
        // guarded.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // the left button closes this screen
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
    }
}
