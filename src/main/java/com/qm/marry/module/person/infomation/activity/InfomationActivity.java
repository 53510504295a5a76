/*
 * Shows the information screen from its layout and closes it when the title bar's left button is
 * tapped.
 */
package com.qm.marry.module.person.infomation.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class InfomationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infomation);
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Other title bar actions, such as right-button or center taps, are ignored.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
                    finish();
            }
        });
    }
}
