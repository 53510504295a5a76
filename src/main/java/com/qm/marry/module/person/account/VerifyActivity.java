/*
 * Second step of the password reset: it asks the server for an SMS code for the phone received
 * from ResetPasswordActivity, then sends the phone, the new password and the code to save the
 * password. configBundle runs in onCreate before any click can happen, since both actions read
 * _phone and _password. doVerifycodeAction stores the code returned by AccountLogic in _varifyCode
 * and starts a 60-second countdown on the code button. commitAction refuses to submit until that
 * code exists and matches what the user typed, then calls AccountLogic.saveUserPassword and closes
 * the screen on success.
 */
package com.qm.marry.module.person.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.person.account.logic.AccountLogic;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class VerifyActivity extends AppCompatActivity {

    private String _phone;
    private String _password;
    private boolean _isForget;
    private TextView _accnout_verify_tip_textview;
    private EditText _account_verify_code_editText;
    private TextView _account_code_btn;
    private TextView _account_btn;
    /**
     * The code returned with an OK status from the SMS request; it stays null until the first
     * successful request, and a later failed request leaves the previous value in place.
     */
    private String _varifyCode;
    /**
     * Holds the running countdown; a new one is created on each successful code request.
     */
    private CountDownTimer _timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar){
            actionBar.hide();
        }
        setContentView(R.layout.activity_verify);

        configBundle();

        _accnout_verify_tip_textview = findViewById(R.id.accnout_verify_tip_textview);
        _account_verify_code_editText = findViewById(R.id.account_verify_code_editText);
        _account_code_btn = findViewById(R.id.account_code_btn);
        _account_btn = findViewById(R.id.account_btn);

        _account_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doVerifycodeAction();
            }
        });
        _account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitAction();
            }
        });

        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
                {
                    VerifyActivity.this.finish();
                }
            }
        });

    }

    private void configTimer() {
        // The button stays unclickable until onFinish, so no new code can be requested during the
        // countdown.
        _account_code_btn.setClickable(false);
        _timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so for example 42,900 ms left shows "42".
                int seconds = (int)(millisUntilFinished/1000);
                String secondesStr = String.valueOf(seconds);
                _account_code_btn.setText(secondesStr);
            }
            @Override
            public void onFinish() {
                _account_code_btn.setText("获取验证码");
                _account_code_btn.setClickable(true);
            }
        }.start();
    }

    private void doVerifycodeAction(){
        // Validates the phone carried in the extras, not a typed field.
        if (!Regular.validateMobile(_phone)){
            Const.showAlert(this, "输入正确的手机号！");
            return;
        }
        final Context context = this;
        AccountLogic.getResetPasswordValifyCode(_phone, new AccountLogic.CallBack() {
            @Override
            public void completed(String code, String status, String msg) {
                // Success here is the string status "OK", unlike the integer code that
                // saveUserPassword reports.
                if ("OK".equals(status)){
                    _varifyCode = code;
                    Const.showToast("短信已经发送，请注意查收");
                    //执行倒计时
                    configTimer();
                } else {
                    // Falls back to a fixed message when the server sends none.
                    String alertMsg = TextUtils.isEmpty(msg) ? "短信发送失败":msg;
                    Const.showAlert(context, alertMsg);
                }
            }
        });
    }

    private void commitAction(){
        //先判断没值的情况
        if (TextUtils.isEmpty(_phone)){
            Const.showAlert(this, "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(_password)){
            Const.showAlert(this, "密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(_varifyCode)){
            Const.showAlert(this, "请获取验证码");
            return;
        }
        String verifyCode = _account_verify_code_editText.getText().toString();
        // This is an exact string match, so spaces typed around the code make it fail.
        if (!_varifyCode.equals(verifyCode)){
            Const.showAlert(this, "验证码不匹配");
            return;
        }
        //提交数据修改密码
        final Context context = this;
        AccountLogic.saveUserPassword(_phone, _password, verifyCode, new AccountLogic.SaveCallBack() {
            @Override
            public void completed(String uid, int code, String msg) {
                // Only the success code closes the screen; any other code keeps the form open so
                // the user can retry, with the server message shown.
                if (code == Const.HTTP_Response_Code_Success){
                    //重置成功
                    Const.showToast("重置成功");
                    VerifyActivity.this.finish();
                }else{
                    String alertMsg = TextUtils.isEmpty(msg) ? "重置失败，请重试" : msg;
                    Const.showAlert(context, alertMsg);
                }
            }
        });
    }

    private void configBundle(){
        Bundle bundle = getIntent().getExtras();
        if (null == bundle){
            bundle = new Bundle();
        }
        _phone = bundle.getString("phone");
        _password = bundle.getString("password");
        // Missing extras leave phone and password null, which commitAction then rejects as empty.
        _isForget = bundle.getBoolean("isForget");
    }



}
