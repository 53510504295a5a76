/*
 * Runs the personal-center screen: it builds the local list of settings rows, loads the current
 * user's profile and letter counts, and feeds them into a PersonAdapter on a RecyclerView. The
 * adapter is only created in the first profile callback; later loads reuse it through reloadData
 * and a notify call. _dataSource1, _userInfo, _read and _send are shared between the async
 * callbacks and the adapter, so the counts can arrive before or after the profile. Taps on the
 * header, the upload buttons and the settings rows each start an activity, and every one of them
 * gets the same "userInfo" extra.
 */
package com.qm.marry.module.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.person.album.AlbumActivity;
import com.qm.marry.module.person.infomation.activity.InfomationActivity;
import com.qm.marry.module.person.stamp.logic.QMLetterLogic;
import com.qm.marry.module.person.video.UserVideoActivity;
import com.qm.marry.module.person.voice.QMVioceActivity;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends Fragment {

    /**
     * Replaced by a new list whenever configLocalDataSource runs, so the adapter keeps the old
     * list until reloadData passes it the new one.
     */
    private List<JSONObject> _dataSource1;
    private PersonAdapter _adapter;
    private UserInfoModel _userInfo;
    private RecyclerView _recyclerView;
    /**
     * Latest letter counts; they are kept here so an adapter created later still gets them.
     */
    private int _send;
    private int _read;
    private RefreshLayout _refreshLayout;
    private CommonTitleBar _titleBar;
    /**
     * Set in onResume and cleared in onCreate and onStop, so a reload only runs when a resume
     * follows a pause with no stop between them.
     */
    private boolean _reloadData;

    @Override
    public void onResume() {
        // On the first resume after onCreate the flag is still false, so no reload runs there.
        if (_reloadData) {
            reloadData();
        }
        _reloadData = true;
        super.onResume();
    }

    @Override
    public void onStop() {
        _reloadData = false;
        super.onStop();
    }

    /**
     * Profile and letter counts load separately, and either may finish first.
     */
    public void reloadData() {
        configDataSource();
        configStampData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _reloadData = false;
        CheckMudule();
    }

    private void configRefrash(View view) {
        _refreshLayout = view.findViewById(R.id.refreshLayout);
        _refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        _refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads only the profile; the letter counts are not fetched
                // again.
                configDataSource();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_list, container, false);
        configRefrash(view);
        Context context = view.getContext();
        _recyclerView = view.findViewById(R.id.list);
        _recyclerView.setLayoutManager(new LinearLayoutManager(context));
        _titleBar = view.findViewById(R.id.titlebar);
        _titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // The title bar's left button closes the host activity.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    getActivity().finish();
                }
            }
        });
        setRecyclelerView();
        return view;
    }

    // 加载模块配置后构建本地数据源
    private void CheckMudule() {
        // The local rows are built only after the config load returns, because the share row
        // depends on a config value.
        QMConfig.getLoadings(new QMConfig.Array_CallBack() {
            @Override
            public void array_completed(List<String> array) {
                configLocalDataSource();
            }
        });
    }

    private void configLocalDataSource() {
        _dataSource1 = new ArrayList<JSONObject>();
        try {
            // 会员中心
            JSONObject membership = new JSONObject();
            membership.put("title", "会员中心");
            membership.put("icon", R.drawable.hyzx);
            membership.put("value", "甜蜜放价，极速脱单！");
            membership.put("viewType", 1);
            membership.put("className", "com.qm.marry.module.person.membership.activity.MemberCenterActivity");
            _dataSource1.add(membership);

            // 任务奖励
            JSONObject taskAward = new JSONObject();
            taskAward.put("title", "任务奖励");
            taskAward.put("icon", R.drawable.rzzx);
            taskAward.put("value", "");
            taskAward.put("viewType", 2);
            taskAward.put("className", "com.qm.marry.module.tasks.activity.QMTasksActivity");
            _dataSource1.add(taskAward);

            //认证
            JSONObject approveInfo = new JSONObject();
            approveInfo.put("title", "认证中心");
            approveInfo.put("icon", R.drawable.rzzx);
            approveInfo.put("value", "");
            approveInfo.put("viewType", 1);
            approveInfo.put("className", "com.qm.marry.module.person.auth.AuthActivity");
            _dataSource1.add(approveInfo);

            //分享
            JSONObject shareInfo = new JSONObject();
            shareInfo.put("title", "分享给朋友");
            shareInfo.put("icon", R.drawable.fxghy);
            shareInfo.put("value", "");
            shareInfo.put("value", "");
            shareInfo.put("viewType", 2);
            shareInfo.put("className", "com.qm.marry.module.person.share.ShareActivity");
            //意见反馈
            JSONObject feedBackInfo = new JSONObject();
            feedBackInfo.put("title", "意见反馈");
            feedBackInfo.put("icon", R.drawable.fxghy);
            feedBackInfo.put("value", "");
            feedBackInfo.put("viewType", 2);
            feedBackInfo.put("className", "com.qm.marry.module.person.feedback.activity.FeedBackActivity");
            //设置
            JSONObject settingInfo = new JSONObject();
            settingInfo.put("title", "设置");
            settingInfo.put("icon", R.drawable.sz);
            settingInfo.put("value", "");
            settingInfo.put("viewType", 2);
            settingInfo.put("className", "com.qm.marry.module.person.setting.activity.SettingActivity");
            //关于我们
            JSONObject aboutInfo = new JSONObject();
            aboutInfo.put("title", "关于我们");
            aboutInfo.put("icon", R.drawable.fxghy);
            aboutInfo.put("value", "");
            aboutInfo.put("viewType", 2);
            aboutInfo.put("className", "com.qm.marry.module.person.organization.AboutActivity");
            //是否显示分享
            if (Config.getBoolean(QMConfig.APP_MODULE_KEY_Share, false) == false) {
                _dataSource1.add(shareInfo);
            }
            _dataSource1.add(feedBackInfo);
            _dataSource1.add(settingInfo);
            _dataSource1.add(aboutInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void configDataSource() {
        QMShared.currentUserId();
        // The progress dialog is dismissed in the callback whether or not the request succeeded.
        final SweetAlertDialog pDialog = Const.showProgress(getContext());
        UserLogic.getCurrenctUserProfile(new UserLogic.UserProfileCallBack() {
            @Override
            public void completed(UserInfoModel user, boolean success) {
                pDialog.dismissWithAnimation();
                // Also ends the pull-to-refresh animation when the load was not started by a
                // refresh.
                PersonFragment.this._refreshLayout.finishRefresh();
                PersonFragment.this._userInfo = user;
                // The adapter is built only once, on the first profile result; until then the
                // RecyclerView has no adapter.
                if (_adapter == null) {
                    _adapter = new PersonAdapter(_dataSource1, user, _read, _send);
                    _adapter.setOnItemClickLitener(new PersonAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int index, JSONObject jsonObject) {
                            // Position 0 is the header, so it opens the profile editor; other
                            // positions open the class named in the row's "className".
                            if (index == 0) {
                                goInfomation();
                            } else {
                                goIntent(jsonObject);
                            }
                        }

                    });

                    _adapter.setmUploadClickLitener(new PersonAdapter.OnUploadClickLitener() {
                        @Override
                        public void onItemClick(View view, int index) {
                            goMediaCenter(index);
                        }
                    });

                    _recyclerView.setAdapter(_adapter);
                } else {
                    // Passes the current _dataSource1, which may be a newer list than the one the
                    // adapter held.
                    _adapter.reloadData(_dataSource1, user, _read, _send);
                    _adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void configStampData() {
        QMLetterLogic.getLetterStamp(new QMLetterLogic.ICompleted() {
            @Override
            public void completed(int send, int read, String errorMessage) {
                // Stored even when no adapter exists yet, so the first adapter built in
                // configDataSource shows them.
                _read = read;
                _send = send;
                if (_adapter != null) {
                    _adapter.reloadData(_dataSource1, _userInfo, read, send);
                    // Only the header row shows the counts, so only position 0 is rebound.
                    _adapter.notifyItemChanged(0);
                }
            }
        });
    }

    private void goMediaCenter(int index) {
        Intent intent;
        // Indexes match the adapter's upload buttons; any value other than 1 or 2 opens the video
        // screen.
        if (index == 1) {
            intent = new Intent(getActivity(), AlbumActivity.class);
        } else if (index == 2) {
            intent = new Intent(getActivity(), QMVioceActivity.class);
        } else {
            intent = new Intent(getActivity(), UserVideoActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", _userInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goInfomation() {
        Intent intent = new Intent(getActivity(), InfomationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", _userInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goIntent(JSONObject jsonObject) {
        try {
            // The class is looked up by name at run time; a missing key or unknown class is caught
            // below, and no screen opens.
            Class activity = Class.forName(jsonObject.getString("className"));
            Intent intent = new Intent(getActivity(), activity);
            Bundle bundle = new Bundle();
            bundle.putSerializable("userInfo", _userInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRecyclelerView() {
        // Adds the spacing decoration once, as the list is set up in onCreateView.
        _recyclerView.addItemDecoration(new SpaceItemDecoration(25));
    }

}
