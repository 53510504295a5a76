/*
 * Shows the about layout. Its only work is hiding the support action bar and letting the layout's
 * CommonTitleBar close the screen.
 */
package com.qm.marry.module.person.organization;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 关于我们：布局里嵌入 AboutFragment。PersonFragment 通过反射打开本页并带上 "userInfo"，本页不读取它。
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The action bar is hidden so that the title bar from activity_about is the only header.
        // The null check covers themes without one.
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
