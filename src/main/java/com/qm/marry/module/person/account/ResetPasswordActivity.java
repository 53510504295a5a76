/*
 * Collects a phone number and a new password, checks them locally, and hands them to
 * VerifyActivity for the SMS code step. The isForget extra, false when missing, decides whether
 * the phone must equal the number stored in QMShared. nextAction runs its checks in order and
 * stops at the first failure with an alert, so each tap shows at most one message. When every
 * check passes it starts VerifyActivity with phone, password and isForget, and finishes this
 * screen.
 */
package com.qm.marry.module.person.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.Regular;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText _account_phone_editText;
    private EditText _account_password_editText;
    private TextView _account_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The layout carries its own CommonTitleBar, whose left button closes the screen below, so
        // the support action bar is hidden.
        if (null != actionBar){
            actionBar.hide();
        }
        setContentView(R.layout.activity_reset_password);

        _account_phone_editText = findViewById(R.id.account_phone_editText);
        _account_password_editText = findViewById(R.id.account_password_editText);
        _account_btn = findViewById(R.id.account_btn);
        _account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
                {
                    ResetPasswordActivity.this.finish();
                }
            }
        });
    }

    private void nextAction(){
        Bundle bundle = getIntent().getExtras();
        // With no extras an empty Bundle is used, so getBoolean returns false and the stored-phone
        // check applies.
        if (null == bundle){
            bundle = new Bundle();
        }
        boolean _isForget = bundle.getBoolean("isForget");
        String phone = _account_phone_editText.getText().toString();
        String password = _account_password_editText.getText().toString();
            if (TextUtils.isEmpty(phone)){
                Const.showAlert(ResetPasswordActivity.this, "手机号不能为空！");
                return;
            }
            if (!Regular.validateMobile(phone)){
                Const.showAlert(ResetPasswordActivity.this, "输入正确的手机号！");
                return;
            }
            //当忘记密码为NO的时候
            if (!_isForget){
                if (!phone.equals(QMShared.getPhone())){
                    Const.showAlert(ResetPasswordActivity.this, "与原手机号不符！");
                    return;
                }
            }
            // The bounds are inclusive: 6 and 16 characters pass, while 5 or 17 are rejected.
            if (password.length() < 6 || password.length() > 16){
                Const.showAlert(ResetPasswordActivity.this, "密码为6-16位");
                return;
            }
            // Compared with the password held by QMShared; an unchanged value is refused before
            // any code is requested.
            if (password.equals(QMShared.password())){
                Const.showAlert(ResetPasswordActivity.this, "密码无变化");
                return;
            }
            Intent intent = new Intent(ResetPasswordActivity.this, VerifyActivity.class);
            Bundle verifyBundle=new Bundle();
            verifyBundle.putString("phone", phone);
            verifyBundle.putString("password", password);
            verifyBundle.putBoolean("isForget", _isForget);
            intent.putExtras(verifyBundle);
            startActivity(intent);
            // Finishing here means backing out of VerifyActivity returns to the screen before this
            // one, not to this form.
            finish();
            return;
    }
}
