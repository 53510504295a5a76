/*
 * Shows the current user's visitor list, reusing the like-list layout with its segment control and
 * title bar hidden. On each onResume it reloads the current user from the cache and requests the
 * list from UserLogic. The callback stores the list, sets up the empty-state view by VIP level,
 * then creates or refreshes the VisitingAdapter. Users whose level reaches Const.USER_LEVEL_VIP
 * see the visitors and can open a profile. Other users have the list cleared, see a visitor count
 * in the empty view, and get prompts that lead to the member center.
 */
package com.qm.marry.module.visiting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.profile.activity.UserProfileActivity;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.List;

public class VisitingFragment extends Fragment {

    private RecyclerView _recyclerView;
    private VisitingAdapter _adapter;
    private List<UserInfoModel> _dataSource;
    private RelativeLayout _emptyLayout;
    private TextView _emptyTitleTextView;
    private TextView _emptyDetailTextView;
    private TextView _emptyVipBtn;

    /**
     * Read from UserInfoCache on every resume; configVisitors, goProfile and showPayView all
     * depend on it.
     */
    private UserInfoModel _currentUserInfo;

    @Override
    public void onResume() {
        // Set before configDataSource so the VIP check in the callback uses the freshly cached
        // user.
        _currentUserInfo = UserInfoCache.getUserInfoWithTargetId(QMShared.currentUserId());
        this.configDataSource();
        super.onResume();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VisitingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like_list, container, false);

        Context context = view.getContext();

        SegmentControl segmentControl = view.findViewById(R.id.segment_control);
        segmentControl.setVisibility(View.GONE);

        _recyclerView = view.findViewById(R.id.list);
        _recyclerView.setLayoutManager(new LinearLayoutManager(context));

        _emptyLayout = view.findViewById(R.id.empty_view);
        // Hidden until the first list arrives; after that, showEmpty decides its visibility.
        _emptyLayout.setVisibility(View.GONE);
        _emptyTitleTextView      = view.findViewById(R.id.empty_title_textView);
        _emptyDetailTextView     = view.findViewById(R.id.empty_detail_textView);
        _emptyVipBtn      = view.findViewById(R.id.empty_btn);
        // The empty-state button is shown only to non-VIP users and leads straight to the member
        // center.
        _emptyVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayView();
            }
        });

        CommonTitleBar commonTitleBar = view.findViewById(R.id.titlebar);
        commonTitleBar.setVisibility(View.GONE);

        return view;
    }

    private void showEmpty() {
        // Needs _dataSource to be set, so it is reached only through the load callback.
        if (this._dataSource.size() <= 0) {
            this._recyclerView.setVisibility(View.GONE);
            this._emptyLayout.setVisibility(View.VISIBLE);
        } else {
            this._recyclerView.setVisibility(View.VISIBLE);
            this._emptyLayout.setVisibility(View.GONE);
        }
    }

    private void configVisitors() {
        // 判断是否是VIP
        boolean isVIP = false;
        // A user counts as VIP when their level is at or above Const.USER_LEVEL_VIP; goProfile
        // repeats the same test.
        if (_currentUserInfo.getLevels() >= Const.USER_LEVEL_VIP) {
            isVIP = true;
        }
        String title = "";
        String detail = "";
        int buttonHide = View.GONE;

        // For VIP users the list is kept, the empty view appears only when no one has visited, and
        // the button stays hidden.
        if (isVIP == true) {
            title = "还没有人来过";
            detail = "上传高颜值的相册和头像，完善自我介绍，" +
                    "以及更详尽的资料，会吸引更多的人哦！";
        } else {
            title = "看看有谁来过";
            if (_dataSource.size() > 0) {
                // The count is read before the list is cleared below; with 3 visitors the title
                // becomes "有 3 个人来过".
                title = "有 " + _dataSource.size() + " 个人来过";
            }
            detail = "上传高颜值的相册和头像，完善自我介绍，" +
                    "以及更详尽的资料，会吸引更多的人哦！";
            buttonHide = View.VISIBLE;
            if (_dataSource != null) {
                // Clearing hides the entries from non-VIP users, so showEmpty always shows the
                // empty view for them.
                _dataSource.clear();
            }
            if (this._adapter != null) {
                this._adapter.notifyDataSetChanged();
            }
        }

        this._emptyVipBtn.setVisibility(buttonHide);
        this._emptyTitleTextView.setText(title);
        this._emptyDetailTextView.setText(detail);
        // Runs last so that it sees the list after any clearing above.
        this.showEmpty();
    }

    private void configDataSource() {
        // The list is assigned only inside this callback, so _dataSource stays null until the
        // first result arrives.
        UserLogic.getVisitingList(new UserLogic.LikeListCallBack() {
            @Override
            public void completed(List<UserInfoModel> tempDataSource) {
                // configVisitors runs before the adapter is built or reloaded because it may clear
                // this list first.
                _dataSource = tempDataSource;

                configVisitors();

                // The adapter is built once, with its click listener set before setAdapter so
                // every bound row gets it. Later results swap the list and then notify, because
                // reloadData alone does not.
                if (_adapter == null) {
                    _adapter = new VisitingAdapter(_dataSource);
                    _adapter.setOnItemClickLitener(new VisitingAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position, UserInfoModel userInfoModel) {
                            goProfile(userInfoModel);
                        }

                    });
                    _recyclerView.setAdapter(_adapter);
                } else {
                    _adapter.reloadData(_dataSource);
                    _adapter.notifyDataSetChanged();
                }
            }

        });
    }

    private void goProfile(UserInfoModel userInfoModel) {
        // 判断是否是VIP
        boolean isVIP = false;
        if (_currentUserInfo.getLevels() >= Const.USER_LEVEL_VIP) {
            isVIP = true;
        }

        // Non-VIP users get the purchase prompt instead of a profile.
        if (isVIP == false) {
            this.showVipAlert();
            return;
        }

        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        Bundle bundle = new Bundle();
        // UserProfileActivity receives the user id under "targetId" and the whole model under
        // "userInfo".
        bundle.putString("targetId", userInfoModel.getUserId());
        bundle.putSerializable("userInfo", userInfoModel);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showVipAlert() {
        // The first listener only dismisses the dialog; the second dismisses it and then opens the
        // member center.
        Const.showAlert(getContext(), "购买VIP可查看所有访客记录",
                "取消", "现在购买",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                },
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        showPayView();
                    }
                }
        );
    }

    private void showPayView() {
        Intent intent = new Intent(getActivity(), MemberCenterActivity.class);
        Bundle bundle = new Bundle();
        // The member center receives the current user's cached info under "userInfo".
        bundle.putSerializable("userInfo", _currentUserInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
