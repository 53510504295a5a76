/*
 * Shows the member center list with pull-to-refresh: a header with the user's avatar, level and
 * expiry, then commodity rows and a permission grid footer. onCreate starts loading commodities
 * through MemberLogic, and onCreateView sets up the refresh layout, the list and the header views.
 * The load callback then builds or refreshes MemberCenterAdapter on the UI thread and fills the
 * header. onResume and each pull also reload the user's profile and permissions through UserLogic,
 * replacing _userInfoModel and redrawing the header. Tapping a commodity opens PayCenterActivity
 * with it.
 */
package com.qm.marry.module.person.membership.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.membership.logic.MemberLogic;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.model.QMPermissionModel;
import com.qm.marry.module.person.membership.pay.PayCenterActivity;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class MemberCenterFragment extends Fragment {

    /**
     * Permission entries for the footer grid, read again from QMPermissionModel on each data load.
     */
    private List<QMPermissionModel> _permissionArr;

    /**
     * Starts from the host intent's userInfo extra or an empty model and is replaced when the
     * permission reload completes; configHeaderData always reads the current value.
     */
    private UserInfoModel _userInfoModel;

    private List<CommodityModel> _dataSource;
    /**
     * Created on the first completed load and reused by later loads.
     */
    private MemberCenterAdapter _adapter;
    private RecyclerView _recyclerView;
    private RefreshLayout _refreshLayout;



    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemberCenterFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the header picks up a level change made while
        // away.
        reloadUserInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request starts before the view exists; its callback uses _refreshLayout and
        // _recyclerView, so it relies on onCreateView having run by the time the list arrives.
        configDataSource();
    }

    private void configRefrash(View rootView) {
        _refreshLayout = rootView.findViewById(R.id.refreshLayout);
        _refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        _refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull reloads both the profile and the commodity list; each path calls
                // finishRefresh when it completes.
                reloadUserInfo();
                configDataSource();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_center_item_list, container, false);

        configRefrash(view);

        Context context = view.getContext();

        _recyclerView = view.findViewById(R.id.list_member);

        _recyclerView.setLayoutManager(new LinearLayoutManager(context));



        // These header views are read by configHeaderData, which must not run before they are
        // assigned here.
        center_header_imageV = view.findViewById(R.id.center_header_imageV);
        center_vip_level_textView = view.findViewById(R.id.center_vip_level_textView);
        center_vip_time_textView = view.findViewById(R.id.center_vip_time_textView);
        center_vip_icon = view.findViewById(R.id.center_vip_icon);



        return view;
    }



    private void configDataSource()
    {
        _permissionArr = QMPermissionModel.getPermissionList();

        // The data comes from the host activity's intent, not from fragment arguments; missing
        // extras are replaced by an empty bundle so the lookup below yields null instead of
        // failing.
        Bundle args = this.getActivity().getIntent().getExtras();

        if (args == null) {
            args = new Bundle();
        }
        // Falls back to an empty model when no userInfo extra was passed.
        _userInfoModel = (UserInfoModel) args.getSerializable("userInfo");
        if (_userInfoModel == null) {
            _userInfoModel = new UserInfoModel();
        }

        // The progress dialog stays up until the commodity callback runs.
        final SweetAlertDialog dialog = Const.showProgress(this.getActivity());

        MemberLogic.CallBack callBack = new MemberLogic.CallBack() {
            @Override
            public void completed(List<CommodityModel> items) {
                dialog.dismiss();
                // The screen was left before the list came: nothing more to show.
                if (getActivity() == null) return;

                // Views are touched only inside this runnable, on the UI thread, whatever thread
                // the callback arrives on.
                MemberCenterFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MemberCenterFragment.this._refreshLayout.finishRefresh();

                        _dataSource = items;
                        if (_adapter == null) {
                            _adapter = new MemberCenterAdapter(items, _userInfoModel, _permissionArr,getContext());
                            _adapter.setOnItemClickLitener(new MemberCenterAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position, CommodityModel commodityModel) {
                                    goPayCenter(commodityModel);
                                }
                            });
                            _recyclerView.setAdapter(_adapter);
                        } else {
                            // reloadData does not notify, so notifyDataSetChanged must follow it.
                            _adapter.reloadData(items, _userInfoModel);
                            _adapter.notifyDataSetChanged();
                        }
                        // Runs after the list is set, with whichever user model is current at this
                        // moment.
                        configHeaderData();
                    }
                });

            }
        };
        MemberLogic.getCommodityList(2,callBack);
    }

    private SimpleDraweeView center_header_imageV;
    private TextView center_vip_level_textView;
    private TextView center_vip_time_textView;
    private ImageView center_vip_icon;

    private void configHeaderData() {

        // Without a URL the avatar view is left as it was.
        String url = _userInfoModel.getHeadimgurl();
        if (!TextUtils.isEmpty(url)) {
            // The circle setting below makes the avatar round.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            center_header_imageV.getHierarchy().setRoundingParams(roundingParams);
            center_header_imageV.setImageURI(url);
        }

        // Looks up the level's display title in the cached config; a missing entry or an empty
        // title falls back to the default member title.
        QMConfigModel qmConfigModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_LEVEL, _userInfoModel.getLevels());
        String title = "普通会员";
        if (qmConfigModel == null) {
            title = "普通会员";
        } else {
            title = qmConfigModel.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = "普通会员";
        }

        String levelText = "您当前是" + title;
        center_vip_level_textView.setText(levelText);

        String levelTimeText = _userInfoModel.getLevelExpiredTime();
        if (TextUtils.isEmpty(levelTimeText)) {
            levelTimeText = "";
        }
        // Only the first ten characters are shown: a 19-character value keeps characters 0 to 9.
        if (levelTimeText.length() > 10) {
            levelTimeText = levelTimeText.substring(0,10);
        }
        levelTimeText = "到期时间：" + levelTimeText;

        center_vip_time_textView.setText(levelTimeText);

        // Users below Const.USER_LEVEL_VIP get the expiry and icon hidden; INVISIBLE keeps their
        // space, so the header layout does not shift.
        boolean flag = _userInfoModel.getLevels() < Const.USER_LEVEL_VIP;
        if (flag) {
            center_vip_time_textView.setVisibility(View.INVISIBLE);
            center_vip_icon.setVisibility(View.INVISIBLE);
        } else {
            center_vip_time_textView.setVisibility(View.VISIBLE);
            center_vip_icon.setVisibility(View.VISIBLE);
        }
    }


    private void goPayCenter(CommodityModel model) {
        // Passes the tapped commodity as a serializable extra under the key commodityModel.
        Intent intent = new Intent(this.getActivity(), PayCenterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("commodityModel",model);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /** 获取最新个人信息，主要针对权益更新后需要更新本地权益  **/
    private void reloadUserInfo() {

        // Two chained requests: the profile first, then the permissions for that profile; only the
        // second callback updates the screen.
        UserLogic.UserProfileCallBack callBack = new UserLogic.UserProfileCallBack() {
            @Override
            public void completed(UserInfoModel userInfoModelParam, boolean isHavingUserId) {
                // Only a profile with a user id is written to the cache; the permission lookup
                // runs either way.
                if (!TextUtils.isEmpty(userInfoModelParam.getUserId())) {
                    UserInfoCache.saveUserInfoModel(userInfoModelParam);
                }
                UserLogic.UserPermissionCallBack permissionCallBack = new UserLogic.UserPermissionCallBack() {
                    @Override
                    public void completed(UserInfoModel userInfoModelParam) {
                        // Also ends a pull refresh, so whichever of the two loads finishes first
                        // stops the spinner.
                        MemberCenterFragment.this._refreshLayout.finishRefresh();
                        // The adapter keeps the model it was given until the next reloadData call.
                        _userInfoModel = userInfoModelParam;
                        MemberCenterFragment.this.configHeaderData();
                    }
                };
                UserLogic.getCurrenctUserPermission(userInfoModelParam,permissionCallBack);
            }
        };
        UserLogic.getCurrenctUserProfile(callBack);
    }


}
