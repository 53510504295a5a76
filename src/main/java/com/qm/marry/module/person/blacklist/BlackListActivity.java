/*
 * Hosts the blacklist layout and its embedded fragment. The activity only hides the support action
 * bar and makes the layout's title bar able to finish the screen.
 */
package com.qm.marry.module.person.blacklist;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 黑名单：布局里嵌入 BlackListFragment。
 */
public class BlackListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);

        // getSupportActionBar is null when the theme supplies no action bar, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // the title bar's left button closes this screen
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
    }
}
