/*
 * Shows the pay center layout and closes the screen when the title bar's left button is clicked;
 * other title bar actions are ignored.
 */
package com.qm.marry.module.person.membership.pay;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class PayCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the title bar lookup returns null and the
        // setListener call below throws.
        setContentView(R.layout.activity_pay_center);

        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // title bar action 2 closes this screen
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    // finish() ends this activity only; the screen below it in the back stack
                    // shows again.
                    PayCenterActivity.this.finish();
                }
            }
        });
    }


}
