/*
 * Last step of changing the bound phone: it shows the old number, sends an SMS code to a newly
 * typed number, and binds that number once the typed code matches. configBundle fills _oldPhone
 * and _password from the extras sent by QMVerifyUserActivity. configData must run after the views
 * are found, because it writes the old number into a text view. doVerifycodeAction fixes _newPhone
 * when the code is requested and stores the returned code; commitAction checks that state, calls
 * AccountLogic.saveUserPhone with the bind action, and on success updates the phone in QMShared
 * and in the cached user profile before closing.
 */
package com.qm.marry.module.person.account.changephone;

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
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.account.logic.AccountLogic;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class PhoneVerifyActivity extends AppCompatActivity {

    private String _oldPhone;
    private String _password;
    private boolean _isForget;
    private TextView _PhoneVerify_phone_textview;
    private EditText _PhoneVerify_phone_editText;
    private EditText _PhoneVerify_code_editText;
    private TextView _PhoneVerify_code_btn;
    private TextView _PhoneVerify_btn;
    /**
     * The code from the last successful SMS request; it is cleared at the start of every request,
     * so only a code sent to the current _newPhone is accepted.
     */
    private String _varifyCode;
    /**
     * Captured when the code is requested, not at submit time, so editing the field afterwards
     * does not change the number that gets bound.
     */
    private String _newPhone;
    private CountDownTimer _timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar){
            actionBar.hide();
        }

        setContentView(R.layout.activity_phone_verify);

        _PhoneVerify_phone_textview = findViewById(R.id.PhoneVerify_phone_textview);
        _PhoneVerify_phone_editText = findViewById(R.id.PhoneVerify_phone_editText);
        _PhoneVerify_code_editText = findViewById(R.id.PhoneVerify_code_editText);
        _PhoneVerify_code_btn = findViewById(R.id.PhoneVerify_code_btn);
        _PhoneVerify_btn = findViewById(R.id.PhoneVerify_btn);
        _PhoneVerify_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doVerifycodeAction();
            }
        });
        _PhoneVerify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitAction();
            }
        });
        // Runs after the findViewById calls above because it writes into
        // _PhoneVerify_phone_textview.
        configData();

        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
                {
                    PhoneVerifyActivity.this.finish();
                }
            }
        });

    }

    private void configData(){
        configBundle();
        //设置ui文字
        _PhoneVerify_phone_textview.setText("已绑定手机号：" + _oldPhone);
    }

    private void configTimer() {
        // Disabling the button blocks new requests until the 60-second countdown ends and onFinish
        // enables it again.
        _PhoneVerify_code_btn.setClickable(false);
        _timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int)(millisUntilFinished/1000);
                String secondesStr = String.valueOf(seconds);
                _PhoneVerify_code_btn.setText(secondesStr);
            }
            @Override
            public void onFinish() {
                _PhoneVerify_code_btn.setText("获取验证码");
                _PhoneVerify_code_btn.setClickable(true);
            }
        }.start();
    }

    private void doVerifycodeAction(){
        _newPhone = _PhoneVerify_phone_editText.getText().toString();
        // Cleared before validation so that a failed or rejected request cannot leave an older
        // code usable for a different number.
        _varifyCode = null;
        if (!Regular.validateMobile(_newPhone)){
            Const.showAlert(this, "输入正确的手机号！");
            return;
        }
        final Context context = this;
        AccountLogic.getResetPhoneValifyCode(_newPhone, new AccountLogic.ResetPhoneValifyCodeCallBack() {
            @Override
            public void completed(String varifyCode, int code, String msg) {
                // Requires both a success code and a non-empty code; a success response with an
                // empty code is handled as a failure.
                if (code == Const.HTTP_Response_Code_Success  && !TextUtils.isEmpty(varifyCode)){
                    _varifyCode = varifyCode;
                    Const.showToast("短信已经发送，请注意查收");
                    //执行倒计时
                    configTimer();
                } else {
                    String alertMsg = TextUtils.isEmpty(msg) ? "短信发送失败":msg;
                    Const.showAlert(context, alertMsg);
                }
            }
        });
    }

    private void commitAction(){
        //先判断没值的情况
        if (TextUtils.isEmpty(_newPhone)){
            Const.showAlert(PhoneVerifyActivity.this, "手机号不能为空");
            return;
        }
        // The password comes from the extras, so this fails only when the previous screen passed
        // none.
        if (TextUtils.isEmpty(_password)){
            Const.showAlert(PhoneVerifyActivity.this, "密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(_varifyCode)){
            Const.showAlert(PhoneVerifyActivity.this, "请获取验证码");
            return;
        }
        String verifyCode = _PhoneVerify_code_editText.getText().toString();
        // An exact match against the code stored from the server response.
        if (!_varifyCode.equals(verifyCode)){
            Const.showAlert(PhoneVerifyActivity.this, "验证码不匹配");
            return;
        }
        //调用绑定手机
        final Context context = this;
        AccountLogic.saveUserPhone(_newPhone, _oldPhone, Const.RESET_PHONE_ACTION_BIND_PHONE, verifyCode, new AccountLogic.SavePhoneCallBack() {
            @Override
            public void completed(String uid, int code, String msg) {
                if (code == Const.HTTP_Response_Code_Success){
                    //新手机绑定成功
                    _oldPhone = _newPhone;
                    // In this flow the stored phone changes only after the server accepts the
                    // bind.
                    QMShared.savePhone(_newPhone);
                    //更新用户数据
                    UserInfoModel userInfoModel = UserInfoCache.getUserInfoWithTargetId(TextUtils.isEmpty(uid) ? QMShared.currentUserId() : uid);
                    userInfoModel.setPhone(_newPhone);
                    //保存数据
                    UserInfoCache.saveUserInfoModel(userInfoModel);
                    Const.showToast("绑定成功");
                    PhoneVerifyActivity.this.finish();
                }else{
                    String alertMsg = TextUtils.isEmpty(msg) ? "绑定失败，请重试" : msg;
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
        _oldPhone = bundle.getString("phone");
        _password = bundle.getString("password");
        _isForget = bundle.getBoolean("isForget");
    }

}
