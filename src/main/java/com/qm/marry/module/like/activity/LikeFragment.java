/*
 * Shows one of two like lists, picked with a segment control whose index 0 fetches page type 2 and
 * any other index fetches page type 1 through UserLogic.getLikeList. Each result becomes
 * _dataSource, then configLikeMe sets the empty-state texts. For a non-VIP user on index 0,
 * configLikeMe shows only the count and empties the list. After that the adapter is created once
 * or reloaded. Tapping a row opens UserProfileActivity, except for non-VIP users on index 0, who
 * get an alert leading to MemberCenterActivity. The current user is re-read on each resume, and it
 * drives both VIP checks.
 */
package com.qm.marry.module.like.activity;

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

import java.util.List;

public class LikeFragment extends Fragment{

    private UserInfoModel _currentUserInfo;

    /**
     * True after a resume and false after onCreate or onStop. Only a resume not preceded by a stop
     * refetches, such as one after a pause alone; the first resume and resumes after onStop do
     * not.
     */
    private boolean _reloadData;

    private RecyclerView _recyclerView;
    private LikeAdapter _adapter;
    private SegmentControl _segment;
    /**
     * Defaults to 0, so fetches before any segment click use page type 2.
     */
    private int _selectedIndex;
    private List<UserInfoModel> _dataSource;

    private RelativeLayout _emptyLayout;
    private TextView _emptyTitleTextView;
    private TextView _emptyDetailTextView;
    private TextView _emptyVipBtn;

    private SweetAlertDialog mProgressDialog;

    public LikeFragment() {
    }

    /**
     * Refetches the current segment without a progress dialog.
     */
    public void reloadData() {
        this.configDataSource(_selectedIndex, false);
    }

    @Override
    public void onResume() {
        // Re-read on every resume so the VIP checks in configLikeMe and goProfile use the current
        // level.
        _currentUserInfo = UserInfoCache.getUserInfoWithTargetId(QMShared.currentUserId());
        if (_reloadData) {
            this.configDataSource(_selectedIndex, false);
        }
        _reloadData = true;
        super.onResume();
    }

    @Override
    public void onStop() {
        _reloadData = false;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _reloadData = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_like_list, container, false);

        _recyclerView = view.findViewById(R.id.list);
        Context context = view.getContext();
        _recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // segment
        _segment = view.findViewById(R.id.segment_control);
        _segment.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                _selectedIndex = index;
                configDataSource(index, true);
            }
        });

        _emptyLayout = view.findViewById(R.id.empty_view);
        _emptyLayout.setVisibility(View.GONE);
        _emptyTitleTextView = view.findViewById(R.id.empty_title_textView);
        _emptyDetailTextView = view.findViewById(R.id.empty_detail_textView);
        _emptyVipBtn = view.findViewById(R.id.empty_btn);
        _emptyVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayView();
            }
        });

        return view;
    }

    /**
     * Requires _dataSource to be non-null; an empty list hides the RecyclerView and shows the
     * empty layout.
     */
    private void  showEmpty() {

        if (_dataSource.size() <= 0) {
            _recyclerView.setVisibility(View.GONE);
            _emptyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            _recyclerView.setVisibility(View.VISIBLE);
            _emptyLayout.setVisibility(View.GONE);
        }
    }

    private void configLikeMe() {

        // For a non-VIP user on index 0, the title counts the fetched entries before the list is
        // cleared. With 3 entries it reads "有 3 个人喜欢你", and showEmpty then shows the empty layout
        // with the pay button.
        if (_selectedIndex == 0) {
            // like my
            if (_currentUserInfo.getLevels() < Const.USER_LEVEL_VIP) {
                //非vip，不显示列表
                _emptyVipBtn.setVisibility(View.VISIBLE);
                String title = "看看有谁喜欢你";
                if (_dataSource.size() > 0) {
                    title = "有 " + _dataSource.size() + " 个人喜欢你";
                }
                _emptyTitleTextView.setText(title);

                _emptyDetailTextView.setText("上传高颜值的相册和头像，完善自我介绍以及更详尽的资料，收获喜欢的几率会大幅增加哦！");

                if (_dataSource != null) {
                    // Clears the same list object that was just fetched, so the adapter, which
                    // gets this list right after, shows no rows.
                    _dataSource.clear();
                }

                // Refreshes rows still bound from the previous list; the caller reloads the
                // adapter right after.
                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
            else
            {
                _emptyVipBtn.setVisibility(View.GONE);
                _emptyTitleTextView.setText("暂时没有收到喜欢");
                _emptyDetailTextView.setText("上传高颜值的相册和头像，完善自我介绍以及更详尽的资料，收获喜欢的几率会大幅增加哦！");
            }
        }
        else {
            _emptyTitleTextView.setText("暂时没有喜欢的人");
            _emptyDetailTextView.setText("上传高颜值的相册和头像，完善自我介绍，以及更详尽的资料，发出喜欢后被回应的几率会大幅增加哦！");
            _emptyVipBtn.setVisibility(View.GONE);
        }

        showEmpty();
    }

    private void configDataSource(int index, final boolean show) {

        // Index 0 maps to page type 2; every other index maps to 1.
        int pageType = index == 0 ? 2 : 1;

        // Only segment clicks pass true; lifecycle and public reloads fetch without a dialog.
        if (show) {
            mProgressDialog = Const.showProgress(this.getContext());
        }

        UserLogic.getLikeList(pageType, new UserLogic.LikeListCallBack() {
            @Override
            public void completed(List<UserInfoModel> dataSource) {
                // Dismisses only a dialog that this call showed.
                if (mProgressDialog != null && show) {
                    mProgressDialog.dismissWithAnimation();
                }

                _dataSource = dataSource;

                // Runs before the adapter is updated so that the adapter receives the list as
                // configLikeMe left it.
                configLikeMe();

                // On the first result the adapter is created and its click listener is set before
                // attaching it; later results reuse it.
                if (_adapter == null) {
                    _adapter = new LikeAdapter(_dataSource);

                    _adapter.setOnItemClickLitener(new LikeAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position, UserInfoModel item) {
                            goProfile(item);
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

    private void goProfile(UserInfoModel model) {

        // Non-VIP users on index 0 get the purchase alert instead of the profile.
        if (_selectedIndex == 0) {

            // like my
            if (_currentUserInfo.getLevels() < Const.USER_LEVEL_VIP) {
                //非vip，不可查看
                showVipAlert();
                return;
            }
        }

        Intent intent = new Intent(getActivity(), UserProfileActivity.class);

        Bundle bundle = new Bundle();
        // The profile screen gets the target user id under "targetId" and the whole model under
        // "userInfo".
        bundle.putString("targetId", model.getUserId());
        bundle.putSerializable("userInfo", model);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Two-button alert: cancel only dismisses it, and confirm dismisses it and opens the
     * membership screen.
     */
    private void showVipAlert() {

        String title = "购买VIP可查看心动我的人";

        Const.showAlert(this.getContext(),
                title,
                "取消",
                "现在购买",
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
                });
    }

    /**
     * Opens MemberCenterActivity with the current user under "userInfo"; it is reached from the
     * empty-state button and from the VIP alert.
     */
    private void showPayView() {

        Intent intent = new Intent(getActivity(), MemberCenterActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", _currentUserInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
