/*
 * Shows the member center screen from its layout and wires the title bar so that a click on its
 * left button finishes the activity; any other title bar action is ignored.
 */
package com.qm.marry.module.person.membership.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class MemberCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);

        // The title bar can only be found after setContentView has inflated the layout, so the
        // listener is wired here and not earlier.
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // action 2: left button pressed
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            } } );

    }
}
