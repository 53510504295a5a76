/*
 * First step of changing the bound phone: it confirms the user by current phone and password
 * before allowing a new number. configData shows the stored phone from QMShared in masked form.
 * nextAction checks the typed phone and password locally, then asks the server through
 * AccountLogic.saveUserPhone with the auth action and no code. Only a success response moves on to
 * PhoneVerifyActivity, which receives the confirmed phone and password in its extras, and this
 * screen then finishes.
 */
package com.qm.marry.module.person.account.changephone;

import android.content.Context;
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
import com.qm.marry.module.person.account.logic.AccountLogic;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class QMVerifyUserActivity extends AppCompatActivity {

    private TextView _verify_user_phone_textview;
    private EditText _verify_user_phone_editText;
    private EditText _verify_user_password_editText;
    private TextView _verify_user_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar){
            actionBar.hide();
        }

        setContentView(R.layout.activity_q_m_verify_user);

        _verify_user_phone_textview = findViewById(R.id.verify_user_phone_textview);
        _verify_user_phone_editText = findViewById(R.id.verify_user_phone_editText);
        _verify_user_password_editText = findViewById(R.id.verify_user_password_editText);
        _verify_user_btn = findViewById(R.id.verify_user_btn);
        _verify_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        configData();

        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
                {
                    QMVerifyUserActivity.this.finish();
                }
            }
        });

    }

    private void configData(){
        String oriPhone = QMShared.getPhone();
        // Numbers shorter than 11 characters are shown unmasked.
        if(oriPhone.length() >= 11){
            // Keeps the first three characters and those at index 7 to 10, so 12345678901 becomes
            // 123****8901; any characters after index 10 are dropped.
            oriPhone = oriPhone.substring(0, 3) + "****" + oriPhone.substring(7, 11);
        }
        //设置ui文字
        _verify_user_phone_textview.setText("已绑定手机号：" + oriPhone);
    }

    private void nextAction(){
        Bundle bundle = getIntent().getExtras();
        if (null == bundle){
            bundle = new Bundle();
        }
        boolean _isForget = bundle.getBoolean("isForget");
        // Both are declared final so the callback below can hand them to goPhoneVerify.
        final String phone = _verify_user_phone_editText.getText().toString();
        final String password = _verify_user_password_editText.getText().toString();
        if (TextUtils.isEmpty(phone)){
            Const.showAlert(QMVerifyUserActivity.this, "手机号不能为空！");
            return;
        }
        if (!Regular.validateMobile(phone)){
            Const.showAlert(QMVerifyUserActivity.this, "输入正确的手机号！");
            return;
        }
        // This local check against the stored phone runs before any network call, so a mismatched
        // number never reaches the server.
        if (!phone.equals(QMShared.getPhone())){
            Const.showAlert(QMVerifyUserActivity.this, "原手机号不正确");
            return;
        }
        if (TextUtils.isEmpty(password)){
            Const.showAlert(QMVerifyUserActivity.this, "请输入密码！");
            return;
        }
        // Uses the same inclusive 6 to 16 character rule as the password reset form.
        if (password.length() < 6 || password.length() > 16){
            Const.showAlert(QMVerifyUserActivity.this, "密码为6-16位");
            return;
        }
        //调用接口判定用户是否能够改手机号：
        final Context context = this;
        // Sends the typed password and phone with RESET_PHONE_ACTION_AUTH_USER and a null code, so
        // the server response decides whether the flow continues.
        AccountLogic.saveUserPhone(password, phone, Const.RESET_PHONE_ACTION_AUTH_USER, null, new AccountLogic.SavePhoneCallBack() {
            @Override
            public void completed(String uid, int code, String msg) {
                if (code == Const.HTTP_Response_Code_Success){
                    //验证成功
                    goPhoneVerify(phone, password);
                }else{
                    String alertMsg = TextUtils.isEmpty(msg) ? "验证失败" : msg;
                    Const.showAlert(context, alertMsg);
                }
            }
        });
        // Returns before the response arrives; navigation happens later, in the callback.
        return;
    }


    private void goPhoneVerify (String phone, String password){
        Intent intent = new Intent(this, PhoneVerifyActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("password", password);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes this form from the back stack, so backing out of PhoneVerifyActivity
        // skips the password check screen.
        finish();
    }
}
