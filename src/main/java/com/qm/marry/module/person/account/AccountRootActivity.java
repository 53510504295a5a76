/*
 * Hosts the account-and-security layout. The activity hides the support action bar so that only
 * the layout's CommonTitleBar shows a title, and it wires that bar so the screen can be closed.
 */
package com.qm.marry.module.person.account;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 账号与安全：布局里嵌入 AccountRootFragment（修改密码 / 更换绑定手机）。
 */
public class AccountRootActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_root);

        // getSupportActionBar returns null when the theme has no action bar, so the hide is
        // guarded.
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
