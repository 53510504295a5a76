/*
 * Shows the settings layout with the platform action bar hidden and uses the library title bar
 * instead, whose left button ends the screen by finishing the activity.
 */
package com.qm.marry.module.person.setting.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The support action bar may be absent, depending on the theme, so it is hidden only when
        // one is returned.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View view, int action, String s) {
                // title bar action 2 closes this screen
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });

    }
}
