/*
 * Drives a phone-and-password sign-in screen. onCreate runs configView once, which inflates the
 * layout, wires three click targets, pre-fills both fields from QMShared, and then calls
 * configLink to make the two agreement titles tappable. goLogin checks the agreement checkbox
 * before anything else. If it is unchecked, a consent dialog appears, and its accept button ticks
 * the box and calls goLogin again. If it is checked, consent is stored, the input is validated and
 * the credentials go to LoginLogic.saveLoginUser. The status in that callback decides between
 * opening MainActivity, a profile-completion prompt or an error alert.
 */
package com.qm.marry.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.function.keyboard.QMKeyboard;
import com.qm.marry.module.function.linkword.QMLinkword;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.function.umeng.QMUMeng;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.login.logic.LoginLogic;
import com.qm.marry.module.login.register.RegisterActivity;
import com.qm.marry.module.login.register.ReplenishActivity;
import com.qm.marry.module.person.account.ResetPasswordActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
    private TextView _login_login_textview;
    private EditText _login_phone_editText;
    private EditText _login_password_editText;
    private TextView _login_forgetpassword_textview;
    private TextView _login_go_register_textview;
    /**
     * Every login attempt checks this box first; the consent dialog's accept button is the only
     * code here that ticks it.
     */
    private CheckBox login_checkbox;
    private TextView agree_tip_textview;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // All view setup happens in configView, so the stored phone and password are written back
        // into the fields each time the activity is created.
        configView();
    }
    //init view
    private void configView() {
        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_login);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The null check is needed because getSupportActionBar returns null when the theme has no
        // action bar.
        ActionBar actionBar = getSupportActionBar(); if( actionBar != null ) actionBar.hide();

        _login_login_textview = findViewById(R.id.login_login_textview);
        _login_phone_editText = findViewById(R.id.login_phone_editText);
        _login_password_editText = findViewById(R.id.login_password_editText);
        _login_go_register_textview = findViewById(R.id.login_go_register_textview);
        login_checkbox = findViewById(R.id.login_checkbox);
        agree_tip_textview = findViewById(R.id.agree_tip_textview);

        _login_login_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                goLogin();
            }
        });

        // This view is looked up apart from the others, but still before its listener is set.
        _login_forgetpassword_textview = findViewById(R.id.login_forgetpassword_textview);
        _login_forgetpassword_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                goForgetAction();
            }
        });
        _login_go_register_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                goRegister();
            }
        });

        // Only non-empty stored values replace the inflated text; TextUtils.isEmpty also treats
        // null as empty, so a missing value leaves its field as it is.
        String phone = QMShared.getPhone();
        String password = QMShared.password();
        if( !TextUtils.isEmpty(phone) ) { _login_phone_editText.setText(phone); }
        if( !TextUtils.isEmpty(password) ) { _login_password_editText.setText(password); }

        configLink();
    }
    private void configLink() {
        List<String> strings = new ArrayList<String>();
        strings.add("《用户协议》"); strings.add("《隐私协议》");
        // The click handler branches on index: 0 opens the user agreement page and any other value
        // opens the privacy page, which matches the order the two titles were added to strings.
        SpannableStringBuilder spannableString = QMLinkword.linkWord(this, "勾选《用户协议》和《隐私协议》表示已阅读并同意全部条款", strings, new QMLinkword.OnClickLinkWord() {
            @Override
            public void click( int index ) {
                if( index == 0 ) {
                    protocalAction();
                } else {
                    goPrivacy();
                }
            }
        });
        agree_tip_textview.setText(spannableString);
        // Clickable spans in a TextView only respond to taps once LinkMovementMethod is set.
        agree_tip_textview.setMovementMethod(LinkMovementMethod.getInstance());
    }
    //主要逻辑
    //-----------------------------------------------------------------------------------------------------------------------------
    //登录
    private void goLogin() {
        // The keyboard is hidden first so it does not cover the toast or dialog that may follow.
        QMKeyboard.HideKeyboard(_login_password_editText);

        if( !login_checkbox.isChecked() ) {
            List<String> strings = new ArrayList<String>();
            strings.add("《用户协议》"); strings.add("《隐私协议》");
            SpannableStringBuilder spannableString = QMLinkword.linkWord(this, "牵手记重视与保障您的个人隐私，在你使用牵手记前，请你认真阅读并了解《用户协议》和《隐私协议》，点击同意即表示你已阅读并同意全部条款。", strings, new QMLinkword.OnClickLinkWord() {
                @Override
                public void click( int index ) {
                    if( index == 0 ) {
                        protocalAction();
                    } else {
                        goPrivacy();
                    }
                }
            });
            // The dialog body is built in code so the consent text carries the same two tappable
            // links as the on-screen tip, which again needs LinkMovementMethod.
            TextView agreeView = new TextView(this);
            agreeView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            agreeView.setPadding(0, 0, 0, 0);
            agreeView.setText(spannableString);
            agreeView.setTextSize(14);
            agreeView.setMovementMethod(LinkMovementMethod.getInstance());

            // Decline only dismisses, so the box stays unchecked and the next login tap shows this
            // dialog again. Accept ticks the box and calls goLogin again; that second pass takes
            // the checked branch, so the recursion goes only one level deep.
            Const.showCustomViewAlert(this, agreeView, "欢迎使用牵手记APP", "不同意", "同意", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();

                    login_checkbox.setChecked(true);
                    goLogin();
                }
            });
            // Returning here keeps validation and the network request from running until consent
            // is given.
            return;
        } else {
            //用户协议和隐私协议同意，存储一下，启用友盟统计
            configUMeng();
        }

        String phone = _login_phone_editText.getText().toString();
        String password = _login_password_editText.getText().toString();

        // The phone number is checked before the password, and each failed check returns, so only
        // one toast shows per tap.
        if( !Regular.validateMobile(phone) ) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_LONG).show(); return;
        }
        if( TextUtils.isEmpty(password) ) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show(); return;
        }

        // The progress dialog stays up during the request and is dismissed first in the callback,
        // whatever the status.
        final SweetAlertDialog sweetDialog = Const.showProgress(this);

        LoginLogic.saveLoginUser(phone, password, new LoginLogic.CallBack() {
            @Override
            public void completed(String uid, int status, String message) {
                sweetDialog.dismiss();

                // Each known status keeps a non-empty server message as it is and only falls back
                // to its own text when the message is empty. For example,
                // HTTP_Response_Code_Psw_Invalid with an empty message shows the text starting
                // "1001-", while the same status with a server message shows that message.
                if( status == Const.HTTP_Response_Code_Success ) {
                    // An empty uid leaves any previously stored user id in place.
                    if( !TextUtils.isEmpty(uid) ) {
                        QMShared.saveCurrentUserId(uid);
                    }

                    // gotoMainView finishes this activity, so nothing after this call should rely
                    // on it staying alive.
                    QMShared.saveLoginTime(true);
                    gotoMainView();
                } else if( status == Const.HTTP_Response_Code_Illegal_Error ) {
                    message = TextUtils.isEmpty(message) ? "-1-非法操作" : message;
                    Const.showAlert(LoginActivity.this, message);
                } else if( status == Const.HTTP_Response_Code_Unknow_Error ) {
                    message = TextUtils.isEmpty(message) ? "0-未知错误" : message;
                    Const.showAlert(LoginActivity.this, message);
                } else if( status == Const.HTTP_Response_Code_Psw_Invalid ) {
                    message = TextUtils.isEmpty(message) ? "1001-密码错误或用户不存在" : message;
                    Const.showAlert(LoginActivity.this, message);
                } else if( status == Const.HTTP_Response_Code_UserDetail_Not_Exist ) {
                    message = TextUtils.isEmpty(message) ? "1002-当前用户未完善，请继续完善信息" : message;
                    // This is the only status that gets a dedicated alert; its button leads to
                    // goReplenish instead of just closing.
                    Const.showUserProfileAlert(LoginActivity.this, message, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            goReplenish();
                        }
                    });
                } else if( status == Const.HTTP_Response_Code_Banned ) {
                    message = TextUtils.isEmpty(message) ? "1003-账户已封禁" : message;
                    Const.showAlert(LoginActivity.this, message);
                } else if( status == Const.HTTP_Response_Code_Lier ) {
                    message = TextUtils.isEmpty(message) ? "1004-账户异常" : message;
                    Const.showAlert(LoginActivity.this, message);
                } else {
                    // Any status that none of the branches above match falls through to this
                    // generic message.
                    message = TextUtils.isEmpty(message) ? "登录失败，稍后重试" : message;
                    Const.showAlert(LoginActivity.this, message);
                }
            }
        });
    }
    //友盟统计初始化
    private void configUMeng() {
        // The consent flag is saved under "key_protocal_agreed" before the analytics setup in
        // QMUMeng.configUMeng runs.
        Config.putBoolean("key_protocal_agreed", true);
        QMUMeng.configUMeng(this);
    }
    //完善个人信息
    private void goReplenish() {
        // The activity is kept in a local because inside the anonymous callback "this" would refer
        // to the callback, not the activity.
        final LoginActivity context = this;
        QMToken.getToken(new QMToken.CallBack() {
            @Override
            public void completed(String token) {
                // A null or empty token skips the profile screen without telling the user
                // anything.
                if( !TextUtils.isEmpty(token) ) {
                    Intent intent = new Intent(context, ReplenishActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    //进入app
    private void gotoMainView() {
        // The socket connection and both config requests are started with empty callbacks, so
        // their results go unused here and the main screen opens without waiting for them.
        QMSocket.ClientConnectServer();

        QMConfig.getLoadings(new QMConfig.Array_CallBack() {
            @Override
            public void array_completed( List<String> array ) {}
        });
        QMConfig.postLoadings(new QMConfig.CallBack() {
            @Override
            public void completed( int status ) {}
        });

        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);

        // finish removes this screen from the back stack, so pressing back in MainActivity does
        // not return to login.
        finish();
    }
    private void goRegister() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }
    private void goForgetAction() {
        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
        Bundle bundle = new Bundle();
        // The isForget flag tells ResetPasswordActivity it was opened from the forgot-password
        // link.
        bundle.putBoolean("isForget", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void goVisitors() {

    }
    //webview
    private void protocalAction() {
        // Both agreement links open in QMCustomWebActivity, which receives the page address in the
        // "url" extra.
        Intent intent = new Intent(LoginActivity.this, QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.example/marry/Res/register/");
        startActivity(intent);
    }
    private void goPrivacy() {
        Intent intent = new Intent(LoginActivity.this, QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.example/marry/Res/privacy/");
        startActivity(intent);
    }
}
