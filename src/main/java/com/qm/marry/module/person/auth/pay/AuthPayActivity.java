/*
 * Loads the authentication fee commodity and sends the user to PayCenterActivity. On each later
 * resume it asks the server whether the user is now marked paid. _payStarted links these steps, so
 * the check runs only after a payment has been launched. Every exit goes through leave().
 */
package com.qm.marry.module.person.auth.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.person.membership.logic.MemberLogic;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.pay.PayCenterActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.List;

/**
 * 实名认证付费。isFree（AuthPay 模块开关）时不收费，直接离开本页。否则取认证商品（Plist paymode
 * Pay_Mode_Auth），“立即支付”交给会员购买用的同一个支付页 PayCenterActivity（PaymentList /
 * Pays_H5 / QueryOrders）。回到本页时用 Q4 刷新，Isrenzheng == 1 即已付费，离开本页；未付费则留在本页。
 * 离开：从主页流程打开（fromHomeProcess）时关闭本页；注册流程中（AuthCardActivity 已关闭）进入首页。
 */
public class AuthPayActivity extends AppCompatActivity {

    private UserInfoModel _userInfo;
    private boolean _fromHomeProcess;
    private CommodityModel _commodityModel;
    private boolean _payStarted;

    private TextView auth_pay_title_textView;
    private TextView auth_pay_price_textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // Both extras are read before the isFree check, because leave() needs _fromHomeProcess
        // even when no layout is set. A missing flag reads as false.
        _userInfo = (UserInfoModel) extras.getSerializable("userInfo");
        _fromHomeProcess = extras.getBoolean("fromHomeProcess");
        if (extras.getBoolean("isFree")) {
            // Returning right after leave() skips setContentView and every view lookup, since the
            // activity is already finishing.
            leave();
            return;
        }

        setContentView(R.layout.activity_auth_pay);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // title bar action 2 skips the payment
                if (action == 2) {
                    leave();
                }
            }
        });

        auth_pay_title_textView = findViewById(R.id.auth_pay_title_textView);
        auth_pay_price_textView = findViewById(R.id.auth_pay_price_textView);
        findViewById(R.id.auth_pay_commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPay();
            }
        });

        configDataSource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the pay center: the server marks the user paid once the order is paid.
        if (!_payStarted) return;
        UserLogic.getCurrenctUserPermission(_userInfo, new UserLogic.UserPermissionCallBack() {
            @Override
            public void completed(UserInfoModel model) {
                // Any Isrenzheng other than 1 keeps the user here, and the check runs again on the
                // next resume.
                if (model.getIsrenzheng() == 1) {
                    Const.showToast("支付成功");
                    leave();
                }
            }
        });
    }

    private void configDataSource() {
        // The progress dialog is dismissed in the callback for every answer, including a null or
        // empty list.
        final SweetAlertDialog dialog = Const.showProgress(this);
        MemberLogic.getCommodityList(CommodityModel.Pay_Mode_Auth, new MemberLogic.CallBack() {
            @Override
            public void completed(List<CommodityModel> commodityModels) {
                dialog.dismiss();
                // null when nothing could be sent; the first commodity is the authentication fee
                if (commodityModels == null || commodityModels.size() <= 0) return;
                _commodityModel = commodityModels.get(0);
                auth_pay_title_textView.setText(_commodityModel.getTitle());
                // total_fee is in cents, shown as in the pay center
                auth_pay_price_textView.setText("¥" + _commodityModel.getTotal_fee() / 100.);
            }
        });
    }

    private void goPay() {
        // Until the commodity list arrives, or when it came back empty, _commodityModel is null
        // and a tap only shows an alert.
        if (_commodityModel == null) {
            Const.showAlert(this, "无商品数据");
            return;
        }
        Intent intent = new Intent(this, PayCenterActivity.class);
        intent.putExtra("commodityModel", _commodityModel);
        startActivity(intent);
        // The flag is set when the pay center is launched, so the onResume that follows the return
        // runs the paid check.
        _payStarted = true;
    }

    private void leave() {
        if (!_fromHomeProcess) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so back from MainActivity cannot return
            // to the registration screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // finish() runs on both paths. From the home process it simply goes back to the screen
        // that opened this one.
        finish();
    }
}
