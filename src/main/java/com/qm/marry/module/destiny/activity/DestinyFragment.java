/*
 * Shows a paged home list of users from UserLogic.getHomeList: pull-to-refresh reloads page 1, and
 * load-more appends the page the server named as next. Each completed load rebuilds or refreshes
 * the adapter, then fetches and caches the current user's profile, which leads to a daily greeting
 * prompt and then to profile-completion alerts. The completion alerts are pages parsed from a
 * comma-separated key string; each page is opened for a result, and onActivityResult opens the
 * next page and saves the chosen value. A top tip bar asks for location permission while it is
 * denied, and stays hidden for two days after the user closes it.
 */
package com.qm.marry.module.destiny.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.Root.QMNavigation;
import com.qm.marry.module.alert.QMInfoAlertActivity;
import com.qm.marry.module.alert.QMInfoAlertIntroduceActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.location.BaseLocationFragment;
import com.qm.marry.module.function.location.QMLocation;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.greet.activity.QMGreetAlertActivity;
import com.qm.marry.module.greet.logic.QMGreetLogic;
import com.qm.marry.module.greet.model.GreetMessageSendCompleted;
import com.qm.marry.module.profile.activity.UserProfileActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestinyFragment extends BaseLocationFragment {

    /**
     * Created on the first completed load in configAdapter; later loads reuse it through
     * reloadData.
     */
    private DestinyAdapter _destinyAdapter;

    private RecyclerView mRecyclerView;

    private View _rootView;
    private RelativeLayout _topTipView;
    private TextView _topTipLabel;
    private ImageButton _clozeBtn;
    private TextView _footerLabel;

    private RefreshLayout _refreshLayout;

    /**
     * Page sent with the next request: reset to 1 on a header reload and set to the server's
     * nextPage whenever hasNext is true.
     */
    private int _currentPage;

    private List<String> _userIdArr;

    private boolean _isGppsOk;

    /**
     * All rows loaded so far: replaced when page 1 arrives, extended for later pages.
     */
    private List<UserInfoModel> mDataSource;

    /**
     * One inner list per alert key, in the order of the alert string; the "index" passed to and
     * returned from the alert activities points into this list.
     */
    private List<List<QMConfigModel>> mLists;

    /**
     * Set when the completion-alert text arrives, so the alert chain starts at most once for this
     * fragment instance.
     */
    private boolean _isComleteShowed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Loads page 1 before the view exists; isClick is false so this load may go on to the
            // completion alerts.
            configDataSource(true,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configRefrash(View view){
        _refreshLayout = view.findViewById(R.id.refreshLayout);
        _refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        _refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        _refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down reloads from page 1; isClick true keeps the completion alerts from
                // opening on user-driven reloads.
                configDataSource(true,true);
            }
        });
        _refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more requests _currentPage, which already holds the nextPage from the
                // previous response.
                configDataSource(false,true);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_destiny_cell, container, false);
        _rootView = view;

        configRefrash(view);

        mRecyclerView = view.findViewById(R.id.list);

        Context context = view.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        _topTipView = view.findViewById(R.id.topTipView);
        // Decides whether the location tip is shown and, if so, wires its tap and close actions.
        showTip(view);

        _footerLabel = view.findViewById(R.id.limitTextView);
        // An empty message hides the footer until a response supplies one.
        showFooter("");

        return view;
    }

    /**
     * Called again after every permission answer, so the tip disappears once location access is
     * granted.
     */
    private void showTip(View view) {
        if (canShowTipView()) {

            _topTipView.setVisibility(View.VISIBLE);
            _topTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLocation();
                }
            });

            _topTipLabel = view.findViewById(R.id.topTipLabel);
            _clozeBtn = view.findViewById(R.id.clozeBtn);
            _clozeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clozeTopTip();
                }
            });
        } else {
            _topTipView.setVisibility(View.GONE);
        }
    }

    private void saveLocation() {
        // Asks for both coarse and fine location; on a grant the location is set up through the
        // hosting MainActivity.
        XXPermissions.with(this).permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.ACCESS_FINE_LOCATION").request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                QMLocation.configLocation((MainActivity) getActivity());
                showTip(_rootView);
            }
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // On a permanent denial the first time only records the flag; a second permanent
                // denial opens the system permission screen. Example: first "never" finds the flag
                // false, opens nothing and stores true; the next "never" finds true and opens the
                // settings page.
                if (never) {
                    if (Config.getBoolean("location_did_rejected", false)) {
                        XXPermissions.startPermissionActivity(getContext(), permissions);
                    }
                    Config.putBoolean("location_did_rejected",true);
                }
                showTip(_rootView);
            }
        });
    }

    /**
     * Hides the tip and records the time, so canShowTipView keeps it hidden for the next two days.
     */
    private void clozeTopTip() {
        _topTipView.setVisibility(View.GONE);
        _topTipLabel.setVisibility(View.GONE);
        saveClozeTime();
    }

    private void saveClozeTime() {
        // Stored as "yyyy-MM-dd HH:mm:ss" text; canShowTipView parses it back with
        // QMDate.dateFromeString.
        Config.putString("topTipViewClozeTime",
                QMDate.getTimeString(new Date(),
                        "yyyy-MM-dd HH:mm:ss"));
    }

    private String getClozeTime() {
        return Config.getString("topTipViewClozeTime", "");
    }

    /**
     * True only while location permission is denied and the tip was either never closed or closed
     * at least 2 * 24 * 3600 = 172,800 seconds ago.
     */
    private boolean canShowTipView() {
        boolean ret = false;
        if (QMLocation.permissionDenied(getContext())) {
            ret = true;
        } else {
            return false;
        }
        if (ret) {
            String clozeTime = getClozeTime();
            if (TextUtils.isEmpty(clozeTime)) {
                return true;
            }

            // show again two days after the tip was closed
            Date clozeDate = QMDate.dateFromeString(clozeTime);
            Date today = new Date();
            long leftTime = QMDate.getInterval(clozeDate, today);
            if (leftTime >= 2 * 24 * 3600) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void configDataSource(boolean isHeader, boolean isClick) {
        // Read before the request so that an empty result can be blamed on missing location
        // (either coordinate exactly 0) rather than the network.
        double latitude = QMShared.getLatitude();
        double longitude = QMShared.getLongitude();

        if (isHeader) {
            _currentPage = 1;
        }

        Activity activity = getActivity();
        // The progress dialog is captured by the callback and dismissed there once the response
        // arrives.
        SweetAlertDialog dialog = Const.showProgress(getContext());
        UserLogic.getHomeList(_currentPage, new UserLogic.CallBack() {
            @Override
            public void completed(List<UserInfoModel> dataArray, boolean hasNext, int nextPage, int limit, String message) {
                dialog.dismissWithAnimation();

                // An empty page with location known only alerts on a header reload, so an empty
                // load-more stays silent.
                if (dataArray.size() <= 0) {
                    if (latitude == 0 || longitude == 0) {
                        Const.showAlert(activity,"请允许牵手记获取您的定位，提供更精确的匹配服务");
                    } else {
                        if (isHeader) {
                            Const.showAlert(activity,"暂无数据，请检查您的网络是否正常");
                        }
                    }
                }

                // _currentPage still holds the page just requested, because it is only advanced
                // below. Example: page 1 returns hasNext with nextPage 2, so _currentPage becomes
                // 2; the next load-more requests 2 and appends.
                if (_currentPage<= 1) {
                    mDataSource = dataArray;
                } else {
                    mDataSource.addAll(dataArray);
                }

                // With no further page, load-more is switched off and _currentPage is left as it
                // was.
                if (hasNext) {
                    _currentPage = nextPage;
                    _refreshLayout.setEnableLoadMore(true);
                } else {
                    _refreshLayout.setEnableLoadMore(false);
                }

                // Both finish calls run for either kind of load, so whichever spinner is active
                // stops.
                _refreshLayout.finishLoadMore();
                _refreshLayout.finishRefresh();

                // The screen was left before the answer came: nothing more to show.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A limit of 1 makes the server's message visible in the footer; any other
                        // value hides it.
                        if (limit == 1) {
                            showFooter(message);
                        } else {
                            showFooter("");
                        }

                        // Adapter work and the later greeting chain start on the UI thread.
                        configAdapter(isClick);
                    }
                });
            }
        });
    }

    private void showFooter(String message) {
        // Visibility follows message length, so message must not be null.
        showFooterView(message.length() > 0);

        _footerLabel.setText(message);
    }

    private void showFooterView(boolean visible) {
        if (visible) {
            _footerLabel.setVisibility(View.VISIBLE);
        } else {
            _footerLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the adapter and a click handler that opens UserProfileActivity with
     * the user's id as "targetId" and the model itself as "userInfo"; later calls hand the new
     * list to the existing adapter.
     */
    private void configAdapter(boolean isClick){
        if (_destinyAdapter == null){
            _destinyAdapter = new DestinyAdapter(mDataSource);
            _destinyAdapter.setOnItemClickLitener(new DestinyAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position, UserInfoModel userModel) {
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("targetId",userModel.getUserId());
                    bundle.putSerializable("userInfo",userModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            mRecyclerView.setAdapter(_destinyAdapter);
        } else {
            _destinyAdapter.reloadData(mDataSource);
            _destinyAdapter.notifyDataSetChanged();
        }
        // Every completed list load continues into the profile, greeting and completion-alert
        // chain.
        getCurrentUser(isClick);
    }


    /**
     * Caches the current user's profile, then goes on to the greeting step only while the fragment
     * is still attached to an activity.
     */
    private void getCurrentUser(boolean isClick) {
        String uid = QMShared.currentUserId();

        UserLogic.getCurrenctUserProfile(new UserLogic.UserProfileCallBack() {
            @Override
            public void completed(UserInfoModel user, boolean result) {
                UserInfoCache.saveUserInfoModel(user);
                if (getActivity() == null) return;
                showGreet(isClick);
            }
        });
    }

    //打招呼
    private void showGreet(boolean isClick){
        boolean online = QMSocket.shareInstance().isOnline() ;

        // Without a socket connection the greeting is skipped and the flow goes straight to the
        // completion alerts.
        if (!online) {
            showUnCompleteInfo(isClick);
            return;
        }

        // The key joins the user id and today's date, so the greeting prompt opens at most once
        // per user per day; goGreetIntent sets it when the prompt is launched.
        String todayKey = "greet_today_" + QMShared.currentUserId() + QMDate.getToday();
        if (!Config.getBoolean(todayKey, false)) {
            QMGreetLogic.getGreetUsers(new QMGreetLogic.IGreetUsersCompleted() {
                @Override
                public void completed(List<UserInfoModel> userInfoModelList,
                                      String message) {
                    // Only a non-empty list of greeting candidates opens the prompt; otherwise the
                    // completion alerts follow.
                    if (userInfoModelList != null && userInfoModelList.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goGreetIntent(todayKey);
                            }
                        });
                    } else {
                        showUnCompleteInfo(isClick);
                    }
                }
            });
        } else {
            showUnCompleteInfo(isClick);
        }

        // After a greeting message is sent, the chat tab's unread badge is refreshed and the
        // completion alerts are offered.
        QMGreetAlertActivity.setOnMessageSendBlock(new GreetMessageSendCompleted() {
            @Override
            public void completed(boolean result) {
                reloadChatList();
                showUnCompleteInfo(isClick);
            }
        });
    }

    //打招呼
    private void goGreetIntent(String todayKey) {
        Intent intent = new Intent(getActivity(), QMGreetAlertActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
        Config.putBoolean(todayKey, true);
    }

    /**
     * Puts the current user's latest unread count on navigation item 2, when the navigation bar
     * exists.
     */
    private void reloadChatList(){
        String me = QMShared.currentUserId();
        int messageCount = QMMessageCache.getLatestUnreadCount(me);
        EasyNavigationBar navigationBar = QMNavigation.getNavigationBar();
        if (navigationBar != null) {
            navigationBar.setMsgPointCount(2, messageCount);
        }
    }

    /**
     * Does nothing for user-driven reloads or once the alert text has already arrived in this
     * fragment.
     */
    private void showUnCompleteInfo(boolean isClick) {
        if (isClick) {
            return;
        }
        if (_isComleteShowed) {
            return;
        }

        UserLogic.userinfoAlert(new UserLogic.IInfoAlertCallBack() {
            @Override
            public void completed(String message) {
                _isComleteShowed = true;
                showInfoAlert(message);
            }
        });
    }

    /**
     * An empty or missing alert string yields no pages, so no alert opens.
     */
    private void showInfoAlert(String alertString) {
        mLists = formatStringToArray(alertString);
        if (mLists.size() <= 0) {
            return;
        }

        List<QMConfigModel> configModelList = mLists.get(0);
        goInfomation(configModelList, 0);
    }

    /**
     * Pages whose first model has the parent key "introduce" open the self-introduction screen
     * with request code 1002; other pages open the choice screen with code 1001 and the page's
     * models. The page must hold at least one model; an index past the last page opens nothing.
     */
    private void goInfomation(List<QMConfigModel> configModelList, int index) {
        if (index < mLists.size()) {
            if("introduce".equals(configModelList.get(0).getParentKey())) {
                Intent intent = new Intent(getActivity(), QMInfoAlertIntroduceActivity.class);
                intent.putExtra("index", index);
                startActivityForResult(intent, 1002);
            } else {
                Intent intent = new Intent(getActivity(), QMInfoAlertActivity.class);
                intent.putExtra("list", (Serializable) configModelList);
                intent.putExtra("index", index);
                startActivityForResult(intent, 1001);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, which ends the alert chain.
        if (Activity.RESULT_OK == resultCode) {
            if (1001 == requestCode) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                boolean skip = bundle.getBoolean("skip");
                // The next page opens before the result is saved, whether or not this one was
                // skipped. Example: with 3 pages, a returned index 0 opens page 1; a returned
                // index 2 gives 3, which is not below 3, so the chain ends. A missing "index"
                // reads as 0.
                int index = bundle.getInt("index");
                if (index < mLists.size()) {
                    index++;
                    if (index < mLists.size()) {
                        List<QMConfigModel> newlist = mLists.get(index);
                        goInfomation(newlist, index);
                    }
                }

                if (skip)
                    return;

                // The choice screen returns the selected model, which is saved as its English
                // parent key mapped to its code.
                QMConfigModel model = (QMConfigModel) bundle.getSerializable("result");
                if (model == null) {
                    return;
                }
                saveSystemProfile(model);
            } else if (1002 == requestCode) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                boolean skip = bundle.getBoolean("skip");
                int index = bundle.getInt("index");
                if (index < mLists.size()) {
                    index++;
                    if (index < mLists.size()) {
                        List<QMConfigModel> newlist = mLists.get(index);
                        goInfomation(newlist, index);
                    }
                }

                if (skip)
                    return;

                // The introduction text is saved under the "Introduce" field; empty text is not
                // sent.
                String introduce = bundle.getString("result");

                if (TextUtils.isEmpty(introduce)) {
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("Introduce",introduce);
                saveUserProfile(params);
            }
        }
    }

    /**
     * Splits the alert string on commas and builds one page per key. Example: "a,introduce" gives
     * the cached config list for "a", then a one-model page that carries only the "introduce"
     * parent key.
     */
    private static List<List<QMConfigModel>> formatStringToArray(String alert) {
        List<List<QMConfigModel>> lists = new ArrayList<List<QMConfigModel>>();

        if (TextUtils.isEmpty(alert)) {
            return lists;
        }

        String[] alertKeys = alert.split(",");
        for (int i = 0; i < alertKeys.length; i++) {
            String parentKey = alertKeys[i];
            if ("introduce".equals(parentKey)) {
                QMConfigModel configModel = new QMConfigModel();
                configModel.setParentKey(parentKey);
                List<QMConfigModel> introducePage = new ArrayList<>();
                introducePage.add(configModel);
                lists.add(introducePage);
            } else {
                List<QMConfigModel> configLists = QMConfigCache.getConfigArrayWithParentKey(parentKey);
                lists.add(configLists);
            }
        }
        return lists;
    }

    /**
     * Sends a single field, named by the model's English parent key, with the model's code as its
     * value.
     */
    private void saveSystemProfile(QMConfigModel model) {
        String parentKey = model.getParentKeyEnName();
        int code = model.getCode();
        Map<String, Object> params = new HashMap<>();
        params.put(parentKey, code);
        saveUserProfile(params);
    }

    /**
     * Adds the current user id as "uid" and sends nothing when there is no current user. On a
     * non-success code the server message is shown, or a default failure text when the message is
     * empty.
     */
    private void saveUserProfile(Map<String, Object> params) {
        if (params == null){
            params = new HashMap<>();
        }
        String uid = QMShared.currentUserId();
        if (!TextUtils.isEmpty(uid)){
            params.put("uid",uid);

            if (params.size() <= 0) {
                return;
            }

            UserLogic.saveUserProfile(params, new UserLogic.SaveUserCallBack() {
                @Override
                public void completed(int code, String message) {
                    if (code != Const.HTTP_Response_Code_Success) {
                        if (TextUtils.isEmpty(message)) {
                            message = "保存失败";
                        }
                        Const.showAlert(getContext(), message);
                    }
                }
            });
        }
    }

}
