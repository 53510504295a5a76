/*
 * Shows the entry screen with login, register and visitor buttons, and on first launch a consent
 * dialog whose two linked phrases open the user agreement and the privacy page in a web activity.
 * Accepting the dialog stores a boolean flag, so later launches skip it and go straight to
 * location setup and setupJverify. getJVerifyPhone turns a phone-verification result into an
 * account. It registers with a random six-character password, and when registration returns -1 it
 * resets the password and logs in with that same password. Every server step reports through a
 * callback, so each next step runs only inside the previous step's callback.
 */
package com.qm.marry.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMApplication;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.click.QMClick;
import com.qm.marry.module.function.linkword.QMLinkword;
import com.qm.marry.module.function.location.BaseLocationActivity;
import com.qm.marry.module.function.location.QMLocation;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.login.logic.LoginLogic;
import com.qm.marry.module.login.register.RegisterActivity;
import com.qm.marry.module.login.register.ReplenishActivity;
import com.qm.marry.module.login.register.logic.RegisterLogic;
import com.qm.marry.module.person.account.logic.AccountLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class LoginMainActivity extends BaseLocationActivity {

    /**
     * All three views are bound in configView. They are null until it runs, and configVisitorMode
     * reads _login_visitor_textview.
     */
    private TextView _login_logintextView;
    private TextView _login_registertextView;
    private TextView _login_visitor_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        // configView must run before configVisitorMode, or setting the visitor view's visibility
        // fails on a null field.
        configView();
        configVisitorMode();
        showAgree();
    }

    private void configVisitorMode() {
        // INVISIBLE still keeps the view's space in the layout, so the other buttons do not shift
        // when visitor mode is off.
        if (QMConfigCache.getVisitorAllowed()) {
            _login_visitor_textview.setVisibility(View.VISIBLE);
        }else {
            _login_visitor_textview.setVisibility(View.INVISIBLE);
        }
    }

    private void configView() {
        // Hides the status bar. The action bar is hidden only if the theme supplies one.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        _login_logintextView = findViewById(R.id.login_logintextView);
        _login_registertextView = findViewById(R.id.login_registertextView);
        _login_visitor_textview = findViewById(R.id.login_visitor_textview);
        _login_logintextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });

        _login_registertextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goRegister();
            }
        });

        _login_visitor_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goVisitors();
            }
        });
    }



    private void goLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void goRegister() {
        // Rapid repeated taps are dropped here so the register screen is not opened twice. The
        // login button has no such guard.
        if (QMClick.isFastDoubleClick()) {
            Log.i("多次点击", "点击太快啦");
            return;
        }
        // doRegister skips the double-click guard. getJVerifyPhone also uses it to fall back to
        // manual registration.
        this.doRegister();
    }

    private void doRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void goVisitors() {

    }

    private void protocalAction() {
        // The web activity reads the page address from the "url" extra. goPrivacy opens its page
        // the same way.
        Intent intent = new Intent(this, QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.example/marry/Res/register/");
        startActivity(intent);
    }

    private void goPrivacy() {
        Intent intent = new Intent(this, QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.example/marry/Res/privacy/");
        startActivity(intent);
    }

    private void showAgree(){
        // 弹出提示语
        // 只弹出1次
        boolean agree_key = Config.getBoolean("agreement_key", false);
        // The flag becomes true only after the user taps agree. From then on the dialog never
        // shows again, and only location setup and setupJverify run. The activation report in the
        // agree handler is sent on that first acceptance only.
        if (agree_key) {
            saveLocation();
            setupJverify();
            return;
        }
        // The order of this list sets the click index: 0 opens the user agreement, and any other
        // index opens the privacy page.
        List<String> links = new ArrayList<>();
        links.add("《用户协议》");
        links.add("《隐私协议》");
        String text = "牵手记重视与保障您的个人隐私，在你使用牵手记前，请你认真阅读并了解《用户协议》和《隐私协议》，点击同意即表示你已阅读并同意全部条款。";
        SpannableStringBuilder spannableString = QMLinkword.linkWord(this, text, links, new QMLinkword.OnClickLinkWord() {
            @Override
            public void click(int index) {
                if (index == 0) {
                    protocalAction();
                }else {
                    goPrivacy();
                }
            }
        });
        TextView textView = new TextView(this);
        textView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setPadding(0, 0, 0, 0);
        textView.setText(spannableString);
        textView.setTextSize(14);
        // Without LinkMovementMethod the clickable spans built by QMLinkword would not react to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The first listener belongs to the disagree button. It sends the task to the background
        // without finishing the activity or storing the flag, so the dialog appears again the next
        // time this screen is created.
        Const.showCustomViewAlert(this, textView, "欢迎使用牵手记APP", "不同意", "同意", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                moveTaskToBack(true);
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // On agree, location, activation and the flag are handled before setupJverify, so
                // setupJverify only ever runs after consent.
                sweetAlertDialog.dismiss();
                saveLocation();
                saveUserActive();
                Config.putBoolean("agreement_key", true);
                setupJverify();
            }
        });
    }

    private void saveUserActive() {
        // The result code is ignored, so a failed activation report has no effect on the flow.
        QMConfig.saveActivation(new QMConfig.ISaveActiveCallBack() {
            @Override
            public void completed(int code) {
                // 回调不管
            }
        });
    }

    private void saveLocation() {
        // If location permission was denied, nothing is configured and no permission is requested
        // from here.
        if (QMLocation.permissionDenied(this)) {
            return;
        }else {
            // 配置定位
            QMLocation.configLocation(this);
        }
    }

    /**
     * 一键登录返回的手机号
     */
    private void getJVerifyPhone(final JSONObject phone){
        // Only the "content" field of the result is sent. If no phone number comes back, the
        // server alert (or "认证失败" when empty) is toasted and the manual register screen opens.
        UserLogic.saveAutoRegister(phone.optString("content"), new UserLogic.ISaveAutoRegisterCallBack() {
            @Override
            public void completed(String phone_number,String alert,int code) {
                // 回调
                if ( !TextUtils.isEmpty(phone_number)) {
                    registerUser(phone_number);
                }else {
                    String alert_m = alert;
                    if (TextUtils.isEmpty(alert_m)) {
                        alert_m = "认证失败";
                    }
                    Const.showToast(alert_m);
                    doRegister();
                }
            }
        });
    }
    /**
     * 注册
     */
    private void registerUser(final String phone){
        // Each attempt uses a fresh random password. The two empty strings are passed through to
        // saveRegisterUser as they are.
        String password = defaultPassword();

        RegisterLogic.saveRegisterUser(phone, password, "", "", new RegisterLogic.RegisterCallBack() {
            @Override
            public void completed(int code, String message, String user_id) {
                // On success the share id is cleared before moving on. Code -1 is treated as the
                // number already having an account, so the flow switches to resetting its
                // password. Any other code shows the server message or a default.
                if (code == Const.HTTP_Response_Code_Success) {
                    QMShared.setShareId("");
                    registerSucc();
                }else if(code == -1){
                    resetPassword(phone);
                }else {
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "注册失败，请稍后重试。";
                    }
                    Const.showAlert(LoginMainActivity.this, mess);
                }
            }
        });
    }

    /**
     * 用户存在的状态下重置密码
     */
    private void resetPassword(final String phone){
        // The password is final and passed on to resetPasswordSucc, so the login uses exactly the
        // value just set. Calling defaultPassword again there would produce a password that does
        // not match.
        final String password = defaultPassword();

        AccountLogic.saveUserPassword(phone, password, "", new AccountLogic.SaveCallBack() {
            @Override
            public void completed(String user_id, int code, String message) {
                if (code == Const.HTTP_Response_Code_Success) {
                    if (!TextUtils.isEmpty(user_id)) {
                        // The user id is stored only when the server returns one, and the login
                        // that follows stores it again.
                        QMShared.saveCurrentUserId(user_id);
                    }
                    resetPasswordSucc(phone, password);
                }else {
                    // On failure only a toast is shown, and the user stays on this screen to log
                    // in by hand.
                    Const.showToast("用户已存在，一键登录失败，请手动登录");
                }
            }
        });
    }

    /**
     * 重置密码成功之后，继续登录
     */
    private void resetPasswordSucc(String phone, String password){
        // The progress dialog is dismissed first in the callback, so it closes whatever code comes
        // back.
        final SweetAlertDialog pDialog = Const.showProgress(this);
        LoginLogic.saveLoginUser(phone, password, new LoginLogic.CallBack() {
            @Override
            public void completed(String user_id, int code, String message) {
                pDialog.dismiss();
                // Each recognised failure code shows the server message, or a default text
                // carrying that code when the message is empty.
                if (code == Const.HTTP_Response_Code_Success) {
                    if (!TextUtils.isEmpty(user_id)) {
                        QMShared.saveCurrentUserId(user_id);
                    }
                    // 登录成功
                    QMShared.saveLoginTime(true);
                    loginSucc();
                }else if (code == Const.HTTP_Response_Code_Illegal_Error) {
                    // 非法操作
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "-1-非法操作";
                    }
                    Const.showAlert(LoginMainActivity.this, mess);

                }else if (code == Const.HTTP_Response_Code_Unknow_Error) {
                    // 未知错误
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "0-未知错误";
                    }
                    Const.showAlert(LoginMainActivity.this, mess);

                }else if (code == Const.HTTP_Response_Code_Psw_Invalid) {
                    // 密码错误或用户不存在
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "1001-密码错误或用户不存在";
                    }
                    Const.showAlert(LoginMainActivity.this, mess);

                }else if (code == Const.HTTP_Response_Code_UserDetail_Not_Exist) {
                    // 当前用户未完善，请继续完善信息
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "1002-当前用户未完善，请继续完善信息";
                    }
                    // Incomplete-profile accounts get a dialog whose button opens the
                    // profile-completion screen, not a plain alert.
                    Const.showUserProfileAlert(LoginMainActivity.this, mess, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            goReplenish();
                        }
                    });
                }else if (code == Const.HTTP_Response_Code_Banned) {
                    // 用户已封禁
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "1003-账户已封禁";
                    }
                    Const.showAlert(LoginMainActivity.this, mess);

                }else if (code == Const.HTTP_Response_Code_Lier) {
                    // 用户异常
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "1004-账户异常";
                    }
                    Const.showAlert(LoginMainActivity.this, mess);

                }else {
                    String mess = message;
                    if (TextUtils.isEmpty(mess)) {
                        mess = "登录失败，稍后重试";
                    }
                    Const.showAlert(LoginMainActivity.this, mess);

                }
            }
        });
    }


    /**
     * 登录成功之后
     */
    private void loginSucc(){
        // 连接socket
        QMSocket.ClientConnectServer();

        // 请求loading
        QMConfig.getLoadings(new QMConfig.Array_CallBack() {
            @Override
            public void array_completed(List<String> loading_array) {
            }
        });

        // Both loading calls have empty callbacks, and navigation below does not wait for either
        // of them.
        QMConfig.postLoadings(new QMConfig.CallBack() {
            @Override
            public void completed(int code) {
            }
        });
        // 跳转到Main
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity starts right after the socket connect and loading requests are issued.
        // finish removes this screen so back does not return to it.
        startActivity(intent);
        finish();
    }

    /**
     * 注册成功之后
     */
    private void registerSucc(){
         //获取token
        QMToken.getToken(new QMToken.CallBack() {
            @Override
            public void completed(String token) {
                // An empty token ends the flow silently, with no navigation and no message.
                if (!TextUtils.isEmpty(token)) {
                    QMConfig.getLoadings(new QMConfig.Array_CallBack() {
                        @Override
                        public void array_completed(List<String> loading_array) {

                        }
                    });
                    QMConfig.postLoadings(new QMConfig.CallBack() {
                        @Override
                        public void completed(int code) {
                            // The profile screen opens only once postLoadings reports back,
                            // whatever its code. getLoadings is not awaited.
                            goReplenish();
                        }
                    });

                }
            }
        });

    }

    /**
     * 跳转到完善页面
     */
    private void goReplenish(){
        // This activity is not finished, so back from the profile screen returns here.
        Intent intent = new Intent(this, ReplenishActivity.class);
        startActivity(intent);
    }

    /**
     * 默认密码
     */
    private String defaultPassword(){
        String password;
        // A UUID string is 36 characters with four hyphens. Stripping them leaves 32 lowercase hex
        // characters, so the first six are taken; for example "3f2a9c1e-…" gives "3f2a9c".
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        if (!TextUtils.isEmpty(uuid) && uuid.length() >= 6) {
            password = uuid.substring(0, 6);
        }else {
            password = uuid;
        }
        return password;
    }

    private void goJverify() {

    }

    private void setupJverify() {
        // The work is done by the application object. This activity calls it only after consent
        // has been given, on either path in showAgree.
        QMApplication.getApplication().setupJVerify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
