/*
 * Launch screen that decides where the app goes first. After the system config callback arrives,
 * it re-logs in with the stored user id, phone and password if all three are set, and otherwise
 * goes straight to login. A successful login waits for the loadings list, then connects the socket
 * and opens the main screen. An incomplete profile shows an alert that leads to profile
 * completion. Every other failure clears the stored user id and shows an alert that leads back to
 * login. Each go method finishes this activity after starting the next one, so Back never returns
 * to the launch screen.
 */
package com.qm.marry.Root;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.function.location.BaseLocationActivity;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.login.activity.LoginMainActivity;
import com.qm.marry.module.login.logic.LoginLogic;
import com.qm.marry.module.login.register.ReplenishActivity;

import java.util.List;

import org.json.JSONObject;

/**
 入口界面
 */
public class LaunchActivity extends BaseLocationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // All routing happens inside this callback, so until the config arrives only the launch
        // layout is shown.
        QMConfig.getSystemConfig(new QMConfig.SystemConfigCallBack() {
            @Override
            public void completed(JSONObject config) {
                String userId = QMShared.currentUserId();
                String phone = QMShared.getPhone();
                String password = QMShared.password();
                // All three stored values must be non-empty. For example, a stored id and phone
                // with an empty password gives false, and the app goes to login without a network
                // call.
                boolean isLogin = !(TextUtils.isEmpty(userId) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(password));
                if (isLogin) {
                    LoginLogic.saveLoginUser(phone, password, new LoginLogic.CallBack() {
                        @Override
                        public void completed(String userInfoId, int responseCode, String message) {
                            // Failure means either no user id came back or the response code is
                            // not success; the branches below decide between profile completion
                            // and login.
                            if (TextUtils.isEmpty(userInfoId) || responseCode != Const.HTTP_Response_Code_Success) {
                                // This branch keeps the stored user id and does not return, so
                                // control continues to getLoadings and the two config calls below;
                                // the guard inside getLoadings then decides whether main opens.
                                if (responseCode == Const.HTTP_Response_Code_UserDetail_Not_Exist) {
                                    String info = TextUtils.isEmpty(message) ? "1002-当前用户未完善，请继续完善信息": message;
                                    showUserProfileAlert(info);
                                }
                                else {
                                    // Clearing the stored id makes isLogin false on the next
                                    // launch, so later starts go to login instead of retrying
                                    // these credentials.
                                    QMShared.saveCurrentUserId("");
                                    // Each known code gets its own fallback text, used only when
                                    // the server message is empty; a non-empty message is always
                                    // shown as it came.
                                    if (responseCode == Const.HTTP_Response_Code_Illegal_Error) {
                                        String info = TextUtils.isEmpty(message) ? "-1-非法操作": message;
                                            showAlert(info);
                                    }
                                    else if (responseCode == Const.HTTP_Response_Code_Unknow_Error) {
                                        String info = TextUtils.isEmpty(message) ? "0-未知错误": message;
                                        showAlert(info);
                                    }
                                    else if (responseCode == Const.HTTP_Response_Code_Psw_Invalid) {
                                        String info = TextUtils.isEmpty(message) ? "1001-密码错误或用户不存在": message;
                                            showAlert(info);
                                    }
                                    else if (responseCode == Const.HTTP_Response_Code_Banned) {
                                        String info = TextUtils.isEmpty(message) ? "1003-账户已封禁": message;
                                        showAlert(info);
                                    }
                                    else if (responseCode == Const.HTTP_Response_Code_Lier) {
                                        String info = TextUtils.isEmpty(message) ? "1004-账户异常": message;
                                        showAlert(info);
                                    }
                                    else{
                                        showAlert("用户信息过期，重新登录");
                                    }
                                    // Returning here skips getLoadings, configAd and configUM for
                                    // every failure except the incomplete profile case.
                                    return;
                                }
                            }

                            // The main screen opens only after the loadings list has been
                            // delivered; the list itself is not read here.
                            QMConfig.getLoadings(new QMConfig.Array_CallBack() {
                                @Override
                                public void array_completed(List<String> modules) {
                                    // The success test is repeated because the incomplete profile
                                    // path also reaches this callback, and it must not open main
                                    // while the profile alert leads to the completion screen.
                                    if (!TextUtils.isEmpty((userInfoId)) && responseCode == Const.HTTP_Response_Code_Success) {
                                        goMain();
                                    }
                                }
                            });

                            configAd();
                            configUM();
                        }
                    });
                }
                else {
                    goLogin();
                }
            }
        });

        // Publishes the application context on the shared Const field, so other code can reach a
        // context without holding this activity.
        Const.applicationContext = getApplicationContext();
    }

    /**
     * Both dialog buttons dismiss and go to profile completion, so the user cannot stay on the
     * launch screen from this alert.
     */
    private void showUserProfileAlert(String message) {
        Const.showAlert(this, message, null, "知道了", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                goReplenish();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                goReplenish();
            }
        });
    }

    /**
     * Both buttons dismiss and go to login, which finishes this activity.
     */
    private void showAlert(String message) {
        Const.showAlert(this, message, null, "知道了", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                goLogin();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                goLogin();
            }
        });
    }

    /**
     * 跳转登录界面
     */
    private void goLogin() {
        Intent intent = new Intent(this, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转首页
     */
    private void goMain() {
        // The socket connection is started only on this successful-login path, before the main
        // screen is created.
        QMSocket.ClientConnectServer();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转资料完善界面
     */
    private void goReplenish() {
        // Finishing here means Back from profile completion leaves the app instead of reopening
        // the launch screen.
        Intent intent = new Intent(this, ReplenishActivity.class);
        startActivity(intent);
        finish();
    }

    //region 配置
    /**
     * 配置广告
     */
    private void configAd() {

    }

    /**
     * 配置友盟
     */
    private void configUM() {

    }

    //endregion
}
