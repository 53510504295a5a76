/*
 * Asks the user to re-enter their password and reports the outcome to the launching activity.
 * onCreate builds the layout, wires the confirm button to nextAction and the title bar's left
 * button to back(false). nextAction checks the input length and compares it with the locally
 * stored password, and only a match reaches back(true).
 */
package com.qm.marry.module.person.setting.activity.logoff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class QMVerifyPsdActivity extends AppCompatActivity {

    private EditText _account_password_editText;
    private TextView _account_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI must run first because it calls setContentView, and the title bar lookup in
        // setupNavigation needs that layout.
        setupUI();
        setupNavigation();
    }

    //MARK: - 布局
    private void setupUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_verify_psd);
        _account_password_editText = findViewById(R.id.account_password_editText);

        _account_btn = findViewById(R.id.account_btn);
        _account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
    }

    //MARK: - 私有
    private void setupNavigation() {
        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    back(false);
                }
            }
        });
    }

    private void nextAction() {
        String pwd = _account_password_editText.getText().toString();
        // The range 6 to 16 is inclusive: 5 characters are rejected, and 6 or 16 pass on to the
        // comparison; empty input fails here.
        if ((pwd.length() < 6 || pwd.length() > 16)) {
            Const.showAlert(this,"密码为6-16位");
            return;
        }
        if (!pwd.equals(QMShared.password())) {
            Const.showAlert(this,"密码不正确，请重试");
            return;
        }
        back(true);
    }

    private void back(boolean isSuccess) {
        Intent intent = new Intent();
        intent.putExtra("result", isSuccess);
        // RESULT_OK is sent for both cancel and success, so the caller has to read the boolean
        // "result" extra to tell them apart.
        setResult(RESULT_OK, intent);
        finish();
    }
}
