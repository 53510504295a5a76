/*
 * Lists the current user's four verification items (real name, education, vehicle, house) with
 * their review status and opens the matching submission screen when a row is tapped. Each onResume
 * reloads the cached user info, which decides whether the pay button shows, and requests the
 * verification record from AuthLogic. When the record arrives, configLocalDatasource rebuilds the
 * rows and creates a new adapter. Rows are JSON objects: AuthAdapter renders their title, value
 * and icon keys, and their selectedId key drives didselected. The screens other than real name
 * stay locked until the real-name review has passed.
 */
package com.qm.marry.module.person.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.auth.education.EducationAuthActivity;
import com.qm.marry.module.person.auth.house.HouseAuthActivity;
import com.qm.marry.module.person.auth.pay.AuthPayActivity;
import com.qm.marry.module.person.auth.realname.NameAuthActivity;
import com.qm.marry.module.person.auth.vehiclen.CarAuthActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends AppCompatActivity {

    //  数据源模型
    private AuthModel _authModel;

    //  适配器
    private AuthAdapter _adapter;

    // 本地数据源
    private List<JSONObject> _dataSource;

    // 表格
    private RecyclerView _recyclerView;

    //  选择支付按钮
    private TextView _choose_btn;

    /**
     * Current user's profile. configUserInfo reloads it from the cache each time it runs.
     */
    private UserInfoModel _userInfo;

    @Override
    protected void onResume() {
        // These run before super.onResume, so returning from a submission screen refreshes both
        // the button and the status rows.
        configUserInfo();
        configDatasource();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        _recyclerView = findViewById(R.id.auth_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        _recyclerView.setLayoutManager(linearLayoutManager);

        //  选择支付按钮
        _choose_btn = findViewById(R.id.auth_commit_btn);
        // The pay button is wired once here; configUserInfo only toggles its visibility.
        _choose_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPay();
            }
        });

        CommonTitleBar commonTitleBar = findViewById(R.id.titlebar);
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
    }

    //  用户信息更新
    private void configUserInfo() {
        // An isrenzheng value of 1 hides the pay button but keeps its space in the layout; any
        // other value shows it.
        _userInfo = UserInfoCache.getUserInfoWithTargetId(QMShared.currentUserId());
        if (_userInfo.getIsrenzheng() == 1) {
            _choose_btn.setVisibility(View.INVISIBLE);
        } else {
            _choose_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs _authModel to be set, so it runs only from the getAuthInfo callback. Each row's status
     * is blank when nothing has been submitted. Otherwise the review flag maps to passed, in
     * review or not passed, and any flag value other than the first two reads as not passed.
     */
    private void configLocalDatasource() {

        _dataSource = new ArrayList<>();
        try {
            //  实名认证
            String real_name_status = "";
            if (TextUtils.isEmpty(_authModel.getRealname_name())) {
                real_name_status = "";
            } else {
                if (_authModel.getRealnameAuthentication_ok() == AuthModel.Review_Passed) {
                    real_name_status = "审核通过";
                } else if (_authModel.getRealnameAuthentication_ok() == AuthModel.Review_Ing) {
                    real_name_status = "审核中";
                } else {
                    real_name_status = "审核未通过";
                }
            }
            JSONObject item1 = new JSONObject();
            item1.put("title", "实名认证");
            item1.put("value", real_name_status);
            item1.put("selectedId", "real_name");
            // The icon is stored as a drawable resource id, which the adapter reads back with
            // optInt.
            item1.put("icon", R.drawable.smrz);
            _dataSource.add(item1);
            //  学历认证
            String education_status = "";
            if (TextUtils.isEmpty(_authModel.getEducation_school())) {
                education_status = "";
            } else {
                if (_authModel.getEducationAuthentication_ok() == AuthModel.Review_Passed) {
                    education_status = "审核通过";
                } else if (_authModel.getEducationAuthentication_ok() == AuthModel.Review_Ing) {
                    education_status = "审核中";
                } else {
                    education_status = "审核未通过";
                }
            }
            JSONObject item2 = new JSONObject();
            item2.put("title", "学历认证");
            item2.put("value", education_status);
            item2.put("selectedId", "education");
            item2.put("icon", R.drawable.xlrz);
            _dataSource.add(item2);
            //  车辆认证
            String vehicle_status = "";
            // Vehicles are judged by amount rather than by a text field, so an amount of zero or
            // less means nothing has been submitted.
            if (_authModel.getVehicle_amount() <= 0) {
                vehicle_status = "";
            } else {
                if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Passed) {
                    vehicle_status = "审核通过";
                } else if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Ing) {
                    vehicle_status = "审核中";
                } else {
                    vehicle_status = "审核未通过";
                }
            }

            JSONObject item3 = new JSONObject();
            item3.put("title", "车辆认证");
            item3.put("value", vehicle_status);
            // The selectedId strings must match the branches in didselected. A row whose id
            // matches none of them does nothing when tapped.
            item3.put("selectedId", "vehiclen");
            item3.put("icon", R.drawable.clrz);
            _dataSource.add(item3);
            //  房产认证
            String house_status = "";
            if (TextUtils.isEmpty(_authModel.getHouse_position())) {
                house_status = "";
            } else {
                if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Passed) {
                    house_status = "审核通过";
                } else if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Ing) {
                    house_status = "审核中";
                } else {
                    house_status = "审核未通过";
                }
            }
            JSONObject item4 = new JSONObject();
            item4.put("title", "房产认证");
            item4.put("value", house_status);
            item4.put("selectedId", "house");
            item4.put("icon", R.drawable.fcrz);
            _dataSource.add(item4);
            // Every rebuild replaces the old adapter with a fresh one, so the click listener is
            // registered again each time.
            _adapter = new AuthAdapter(_dataSource);
            _adapter.setAnimationEnable(true);
            _adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    didselected(position);
                }
            });
            _recyclerView.setAdapter(_adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void didselected(int position) {
        // The position indexes _dataSource, which is the same list the adapter shows, so rows keep
        // the order they were built in above.
        JSONObject jsonObject = _dataSource.get(position);
        String selectedId = jsonObject.optString("selectedId");

        if ("real_name".equals(selectedId)) {
            //  实名认证

            Intent intent = new Intent(AuthActivity.this, NameAuthActivity.class);
            Bundle bundle = new Bundle();
            // Each screen receives the whole AuthModel as a Serializable extra under the key
            // authModel.
            bundle.putSerializable("authModel", _authModel);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("education".equals(selectedId)) {
            //  学历认证

            if (_authModel.getRealnameAuthentication_ok() != AuthModel.Review_Passed) {
                showPermissionAlert();
                return;

            }

            Intent intent = new Intent(AuthActivity.this, EducationAuthActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("authModel", _authModel);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if ("vehiclen".equals(selectedId)) {
            //  车辆认证

            if (_authModel.getRealnameAuthentication_ok() != AuthModel.Review_Passed) {
                showPermissionAlert();
                return;

            }

            Intent intent = new Intent(AuthActivity.this, CarAuthActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("authModel", _authModel);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("house".equals(selectedId)) {
            //  房产认证

            if (_authModel.getRealnameAuthentication_ok() != AuthModel.Review_Passed) {
                showPermissionAlert();
                return;

            }

            Intent intent = new Intent(AuthActivity.this, HouseAuthActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("authModel", _authModel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void showPermissionAlert() {
        String content = "实名认证通过后，再进行其他认证，谢谢";
        Const.showAlert(this, content);
    }

    private void configDatasource() {

        // The two requests are independent and may complete in either order.
        AuthLogic.getAuthInfo(new AuthLogic.CallBack() {
            @Override
            public void completed(AuthModel model) {
                _authModel = model;
                configLocalDatasource();
            }
        });

        // Loads the cached profile when none is held yet, so the permission request has a model to
        // work from.
        if (_userInfo == null) {
            _userInfo = UserInfoCache.getUserInfoWithTargetId(QMShared.currentUserId());
        }
        UserLogic.getCurrenctUserPermission(_userInfo, new UserLogic.UserPermissionCallBack() {
            @Override
            public void completed(UserInfoModel model) {
                // configUserInfo reloads _userInfo from the cache, so the button reflects the
                // cached profile after this request.
                _userInfo = model;
                configUserInfo();

            }
        });
    }


    private void goPay() {

        String userId = QMShared.currentUserId();
        // Nothing opens unless a user id is set.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // isFree comes from a locally stored module flag and is false when the flag is unset. It
        // is passed through for the payment screen to read.
        boolean isFree = Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay, false);

        UserInfoModel userInfoModel = UserInfoCache.getUserInfoWithTargetId(userId);

        Intent intent = new Intent(AuthActivity.this, AuthPayActivity.class);
        Bundle bundle = new Bundle();
        // The profile is read from the cache here rather than taken from _userInfo. The three
        // boolean extras tell the payment screen where the flow started.
        bundle.putSerializable("userInfo", userInfoModel);
        bundle.putBoolean("fromHomeProcess", true);
        bundle.putBoolean("isFree", isFree);
        bundle.putBoolean("fromAuthVc", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
