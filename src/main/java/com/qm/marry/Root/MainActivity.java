/*
 * Main screen that hosts the bottom tab bar and the flows that run on top of it. onCreate first
 * starts location unless permission was denied, builds the layout and tabs, and registers a socket
 * handler for forced logout. Once the loadings list arrives, it may open the real-name auth
 * payment screen, at most once per day per user. The handler clears the stored user id,
 * disconnects and routes to login. A separate pending-order flow reads a saved trade number,
 * queries its payment result and either clears the number or offers a retry.
 */
package com.qm.marry.Root;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.location.BaseLocationActivity;
import com.qm.marry.module.function.location.QMLocation;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.login.activity.LoginMainActivity;
import com.qm.marry.module.person.auth.pay.AuthPayActivity;
import com.qm.marry.module.person.membership.pay.logic.QMPayment;

import java.util.List;

/**程序功能描述: 主界面
 1. 配置底部Tab导航
 2. 支付逻辑
 3. 定位，位置

 */
public class MainActivity extends BaseLocationActivity {

    private EasyNavigationBar _navigationBar;
    private EasyNavigationBar.OnTabLoadListener _tabLoadListener;

    // region # life

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // goMain must run first because it sets the content view that the tab bar setup reads its
        // view from.
        goMain();
        configLogoutSocket();
        configPayState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void goMain() {
        //保存经纬度
        saveLocation(false);

        // The layout has to be set before ConfigNavigation, which looks up the navigationBar view
        // in this activity.
        setContentView(R.layout.activity_main);

        // getSupportActionBar returns null when the theme has no action bar, so the hide call is
        // guarded.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        QMNavigation.ConfigNavigation(this);
    }


    /**
     * A false argument skips setup when permission was denied, so startup never triggers location
     * work after a denial. A true argument always calls configLocation.
     */
    public void saveLocation(boolean fromSelfSetting) {
        if (!fromSelfSetting && QMLocation.permissionDenied(this)) return;

        QMLocation.configLocation(this);
    }

    //endregion

    /**
     * socket异常登出
     */
    private void configLogoutSocket() {
        // The anonymous block keeps a reference to this activity, so a forced logout from the
        // socket runs logout against this screen.
        QMSocket.SetReceiveForceLogoutMessageBlock(new QMSocket.ReceiveForceLogoutMessageBlock() {
            @Override
            public void onReceiveForceLogout(String content) {
                logout(content);
            }
        });
    }

    private void logout(String message) {
        // Clearing the stored id makes the next launch take the login path, and disconnecting
        // stops further socket messages for this session.
        QMShared.saveCurrentUserId("");
        QMSocket.DisconnectedIM();

        // The single button leads to login, which finishes this activity, so the forced-logout
        // state cannot be dismissed back into the main screen.
        Const.showAlert(this, message, "知道了",
                new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                goLogin();
            }
        });
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }

    //region 支付逻辑

    private void checkLocalOrder() {
        // The temp_out_trade_no entry is the only record of a pending order; an empty value means
        // there is nothing to check.
        final String out_trade_no = Config.getString("temp_out_trade_no", "");
        if (TextUtils.isEmpty(out_trade_no) || out_trade_no.length() <= 0) return;

        Const.showAlert(this,
                "检测到您有订单尚未完成，是否继续？",
                "不再提示",
                "查询",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Clearing the saved number is what stops this prompt from appearing
                        // again.
                        Config.putString("temp_out_trade_no", "");
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The trade number captured before the dialog is passed on, so a query
                        // runs even if the stored value changes while the dialog is open.
                        checkOrder(out_trade_no);
                    }
                });
    }

    private void checkOrder(final String out_trade_no) {
        final Context context = this;
        // Success, closed and not-exist results clear the saved number and end the flow. Fail and
        // unknown codes keep it and offer a retry that calls this method again with the same
        // number, and unpaid keeps it and offers goPayView. The retry has no limit, so it repeats
        // for as long as the user keeps choosing retry.
        QMPayment.getPayResult(out_trade_no, new QMPayment.PayResultCallBack() {
            @Override
            public void completed(int code) {
                if (code == QMPayment.Pay_Result_Succ) {
                    Const.showAlert(getBaseContext(), "购买成功！");
                    Config.putString("temp_out_trade_no", "");
                }
                else if (code == QMPayment.Pay_Result_Fail) {
                    Const.showAlert(context, "购买失败！请稍后重试", "取消", "重试",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            }, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    checkOrder(out_trade_no);
                                }
                            });
                }
                else if (code == QMPayment.Pay_Result_UnPay) {
                    Const.showAlert(context, "尚未支付！请稍后重试", "取消", "重试",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            }, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    goPayView();
                                }
                            });
                }
                else if (code == QMPayment.Pay_Result_Order_Closed) {
                    Const.showAlert(context, "交易已关闭！");
                    Config.putString("temp_out_trade_no", "");
                }
                else if (code == QMPayment.Pay_Result_Order_NotExist) {
                    Const.showAlert(context, "订单不存在！");
                    Config.putString("temp_out_trade_no", "");
                }
                else {
                    Const.showAlert(context, "购买失败！请稍后重试", "取消", "重试",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            }, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    checkOrder(out_trade_no);
                                }
                            });
                }
            }
        });
    }

    private void goPayView() {

    }

    //endregion;

    //region 系统等级支付内购

    /**
     * 配置支付通知
     */
    private void configPayState() {
        // The level check waits for the loadings list, so it runs only after that config request
        // has finished.
        QMConfig.getLoadings(new QMConfig.Array_CallBack() {
            @Override
            public void array_completed(List<String> module) {
                configUserLevelAlert();
            }
        });
    }

    /**
     * 配置等级提示，弹出支付框
     */
    private void configUserLevelAlert(){
        // The check stops early with no user, and stops when the cached user has isrenzheng equal
        // to 1, before any permission request is sent.
        final String userId = QMShared.currentUserId();
        if (TextUtils.isEmpty(userId)) return;
        UserInfoModel user = UserInfoCache.getUserInfoWithTargetId(userId);
        if (user.getIsrenzheng() == 1) return;

        // The callback's user parameter hides the outer cached user, so the checks below use the
        // refreshed data.
        UserLogic.getCurrenctUserPermission(user, new UserLogic.UserPermissionCallBack() {
            @Override
            public void completed(UserInfoModel user) {
                // The key joins a fixed prefix, today's date string and the user id. For user 42
                // it is the prefix, then today's date, then 42, so each new day or each other user
                // gets a fresh flag.
                final String modulePayKey = "ad_hide_today_" + QMDate.getToday() + userId;
                // Users whose real-name status is passed never see the screen, and no flag is
                // written for them.
                if (user.getRealnameAuthentication() == Const.STATUS_CODE_PASS) return;
                boolean todayPayed = Config.getBoolean(modulePayKey, false);

                // The flag is written after the screen is opened, so a second trigger on the same
                // day for the same user skips it.
                if (!todayPayed) {
                    showPayView();
                    Config.putBoolean(modulePayKey, true);
                }
            }
        });
    }

    /**
     * 实名认证支付页面
     */
    private void showPayView() {
        // The screen is not opened without a current user id; isFree comes from the auth-pay
        // module flag and is false when that flag is unset.
        String userId = QMShared.currentUserId();
        if (TextUtils.isEmpty(userId)) return;
        boolean isFree = Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay, false);
        UserInfoModel userInfo = UserInfoCache.getUserInfoWithTargetId(userId);
        isFree = Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay, false);

        //实名认证
        userInfo = UserInfoCache.getUserInfoWithTargetId(userId);
        Intent intent = new Intent(MainActivity.this, AuthPayActivity.class);
        Bundle bundle = new Bundle();
        // These extras tell AuthPayActivity that it was opened from the home flow and not from the
        // auth screen. This activity is not finished, so Back returns here.
        bundle.putSerializable("userInfo",userInfo);
        bundle.putBoolean("fromHomeProcess", true);
        bundle.putBoolean("isFree", isFree);
        bundle.putBoolean("fromAuthVc", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //endregion
}
