/*
 * Drives phone-number registration. The verify button checks the number and asks RegisterLogic for
 * an SMS code; a successful reply keeps the returned code in _validCode and starts a 60-second
 * countdown on the button. The commit button first requires the agreement checkbox, offering a
 * dialog that ticks it and retries. It then checks the phone, the password and the typed code
 * against _validCode before calling RegisterLogic.saveRegisterUser. A successful registration
 * fetches a token, posts loadings and opens ReplenishActivity, while the agreement links open the
 * user or privacy terms page according to the link index.
 */
package com.qm.marry.module.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.function.keyboard.QMKeyboard;
import com.qm.marry.module.function.linkword.QMLinkword;
import com.qm.marry.module.function.umeng.QMUMeng;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.login.register.logic.RegisterLogic;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends AppCompatActivity {
    private EditText _phoneTextField, _verifyCodeTextField, _passwordTextField, _inviteCodeTextField;
    private TextView _verifyBtn, _commitBtn;
    /**
     * Holds the 60-second countdown started by configTimer; a new timer is created on each
     * successful code request.
     */
    private CountDownTimer _timer;
    /**
     * Code returned by the server for the last successful SMS request. It stays null until then,
     * so the commit check fails while no code has been received.
     */
    private String _validCode;
    private TextView agree_tip_textview;
    private CheckBox login_checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1.页面布局
        setContentView(R.layout.activity_register);
        setTitle("注册");
        //2.数据初始化
        _commitBtn = findViewById(R.id.register_commit_textview);
        _phoneTextField = findViewById(R.id.register_phone_editText);
        _verifyCodeTextField = findViewById(R.id.verify_code_editText);
        _passwordTextField = findViewById(R.id.register_password_editText);
        _verifyBtn = findViewById(R.id.verify_code_btn);
        login_checkbox = findViewById(R.id.register_checkbox);
        agree_tip_textview=findViewById(R.id.agree_tip_textview);
        //3.回调初始化、点击回调
        _commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserInfoToServerWithType();
            }
        });
        _verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot start overlapping code
                // requests. getVerifyNumber re-enables it on invalid input or when the reply
                // arrives, and configTimer disables it again on success.
                _verifyBtn.setClickable(false);
                getVerifyNumber();
            }
        });
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Only the left title-bar button is handled, and it closes the screen; other
                // actions are ignored.
                if(action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });

        configLink();
    }
    private void configLink(){
        List<String> words = new ArrayList<>();
        words.add("《用户协议》");
        words.add("《隐私协议》");
        // QMLinkword makes each listed word clickable, and the click index follows the list order:
        // 0 opens the user agreement, any other index the privacy page.
        SpannableStringBuilder spannableString = QMLinkword.linkWord(this, "勾选《用户协议》和《隐私协议》表示已阅读并同意全部条款", words, new QMLinkword.OnClickLinkWord() {
            @Override
            public void click(int index) {
                if(index == 0){
                    protocalAction();
                }else {
                    goPrivacy();
                }
            }
        });
        agree_tip_textview.setText(spannableString);
        //设置点击的时候可以设置高亮,不添加的话没有高亮状态
        agree_tip_textview.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void getVerifyNumber() {
        String phone = _phoneTextField.getText().toString();
        // An invalid number must re-enable the button here, because the click handler disabled it
        // before this call.
        if (!Regular.validateMobile(phone)) {
            Const.showAlert(RegisterActivity.this, "输入正确的手机号！");
            _verifyBtn.setClickable(true);
            return;
        }
        final SweetAlertDialog dialog = Const.showProgress(RegisterActivity.this);
        final Context context = this;
        RegisterLogic.getValifyCodeWithPhone(phone, new RegisterLogic.VerifyCallBack() {
            @Override
            public void completed(String code, String message, String phoneCode) {
                _verifyBtn.setClickable(true);
                dialog.dismissWithAnimation();
                // Success needs a non-empty phone code and a status of OK in one of three casings.
                // Anything else, including the empty values RegisterLogic passes when the reply
                // has no body, shows the server message or a default failure text.
                if (!TextUtils.isEmpty(phoneCode) && ("OK".equals(code) || "Ok".equals(code) || "ok".equals(code))) {
                    _validCode = phoneCode;
                    //开始倒计时
                    Const.showToast("短信已经发送，请注意查收");
                    configTimer();
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = "短信发送失败";
                    }
                    Const.showAlert(context, message);
                }
            }
        });
    }

    private void configTimer() {
        _verifyBtn.setClickable(false);
        // Runs 60000 ms with a 1000 ms tick, and onTick shows whole seconds left. For example,
        // 42999 ms remaining becomes 42 by integer division.
        _timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String time = String.valueOf((int) (millisUntilFinished / 1000));
                _verifyBtn.setText(time);
            }

            @Override
            public void onFinish() {
                _verifyBtn.setText("获取验证码");
                _verifyBtn.setClickable(true);
            }
        }.start();
    }

    private void sendUserInfoToServerWithType() {
        QMKeyboard.HideKeyboard(_verifyCodeTextField);
        // With the agreement unchecked, a dialog with the same two links is shown instead of
        // registering. Agreeing ticks the box and calls this method again, which then passes this
        // check; disagreeing only dismisses the dialog.
        if (!login_checkbox.isChecked()) {
            List<String> words = new ArrayList<>();
            words.add("《用户协议》");
            words.add("《隐私协议》");
            SpannableStringBuilder spannableString = QMLinkword.linkWord(this, "牵手记重视与保障您的个人隐私，在你使用牵手记前，请你认真阅读并了解《用户协议》和《隐私协议》，点击同意即表示你已阅读并同意全部条款。", words, new QMLinkword.OnClickLinkWord() {
                @Override
                public void click(int index) {
                    if(index == 0){
                        protocalAction();
                    }else {
                        goPrivacy();
                    }
                }
            });
            TextView view = new TextView(this);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setPadding(0, 0, 0, 0);
            view.setText(spannableString);
            view.setTextSize(14);
            //设置点击的时候可以设置高亮,不添加的话没有高亮状态
            view.setMovementMethod(LinkMovementMethod.getInstance());

            Const.showCustomViewAlert(RegisterActivity.this,
                    view,
                    "欢迎使用牵手记APP"
                    , "不同意", "同意", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            login_checkbox.setChecked(true);
                            sendUserInfoToServerWithType();
                        }
                    });
            return;
        }
        // Runs once the agreement is checked but before field validation, so the agreed flag is
        // stored even if a check below fails.
        configUMeng();
        final String phone = _phoneTextField.getText().toString();
        String password = _passwordTextField.getText().toString();
        String verify = _verifyCodeTextField.getText().toString();
        if (!Regular.validateMobile(phone)) {
            Const.showAlert(RegisterActivity.this, "请输入正确手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Const.showAlert(RegisterActivity.this, "请输入密码");
            return;
        }
        // With no code received yet, _validCode is null and equals returns false, so the error
        // alert is shown.
        if (!verify.equals(_validCode)) {
            Const.showAlert(RegisterActivity.this, "验证码错误");
            return;
        }
        final Context context = this;
        // The share id is passed empty, so RegisterLogic falls back to the stored share id or its
        // default value.
        RegisterLogic.saveRegisterUser(phone, password, "", verify, new RegisterLogic.RegisterCallBack() {
            @Override
            public void completed(int code, String message, String userId) {
                // Code -1 is treated as an already registered user and any other non-success code
                // as a general failure; each case uses the server message when one is present.
                if (code == Const.HTTP_Response_Code_Success) {
                    // Clears the stored share id, which RegisterLogic has already read for this
                    // registration.
                    QMShared.setShareId("");
                    gotoMainView();
                } else if (code == -1) {
                    if (TextUtils.isEmpty(message)) {
                        message = "用户已经存在";
                    }
                    Const.showAlert(context, message);
                } else {
                    if (TextUtils.isEmpty(message)) {
                        message = "注册失败，请稍后重试。";
                    }
                    Const.showAlert(context, message);
                }
            }
        });
    }

    /**
     * Nothing happens unless the token call returns non-empty info. The loadings fetch and post
     * are then issued independently: the fetched list is ignored, and only the post's completion,
     * with any code, opens ReplenishActivity.
     */
    private void gotoMainView() {
        // 1.获取服务器token
        QMToken.getToken(new QMToken.CallBack() {
            @Override
            public void completed(String info) {
                if (!TextUtils.isEmpty(info)) {
                    // 2.同时获取loading
                    QMConfig.getLoadings(new QMConfig.Array_CallBack() {
                        @Override
                        public void array_completed(List<String> loadings) {
                        }
                    });
                    QMConfig.postLoadings(new QMConfig.CallBack() {
                        @Override
                        public void completed(int code) {
                            goReplenish();
                        }
                    });
                }
            }
        });
    }

    private void configUMeng(){
        // Records acceptance of the agreement under key_protocal_agreed before QMUMeng.configUMeng
        // is called.
        Config.putBoolean("key_protocal_agreed", true);
        QMUMeng.configUMeng(this);
    }

    /**
     * This activity is not finished here, so it stays on the back stack beneath ReplenishActivity.
     */
    private void goReplenish(){
        Intent intent = new Intent(this, ReplenishActivity.class);
        startActivity(intent);
    }
    /**
     * Opens the user agreement page in QMCustomWebActivity, passing its address in the url extra.
     */
    private void protocalAction(){
        Intent intent = new Intent(this, QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.example/marry/Res/register/");
        startActivity(intent);
    }
    /**
     * Opens the privacy page in QMCustomWebActivity through the same url extra.
     */
    private  void goPrivacy(){
        Intent intent = new Intent(this, QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.example/marry/Res/privacy/");
        startActivity(intent);
    }
}
