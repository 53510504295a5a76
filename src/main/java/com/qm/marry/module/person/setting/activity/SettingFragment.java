/*
 * Shows the account settings screen as a vertical list of JSON-described rows and turns each row
 * tap into an action. The row list is built once in onCreate, before any view exists, and some
 * rows appear only when config flags allow. onCreateView hands that list to SettingAdapter and
 * wires three callbacks into this fragment: row clicks, button clicks and switch toggles. Row
 * clicks are routed by their "vcId" string to navigation, cache cleanup, update checks, logout or
 * account deletion. The deletion path chains two confirmation dialogs around a password screen,
 * then a server call, and records the result per user in Config.
 */
package com.qm.marry.module.person.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.Root.LaunchActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.activity.ChatActivity;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.function.clean.QMClean;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.function.upgrade.QMUpgrade;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.person.account.AccountRootActivity;
import com.qm.marry.module.person.blacklist.BlackListActivity;
import com.qm.marry.module.person.feedback.activity.FeedBackActivity;
import com.qm.marry.module.person.setting.activity.logoff.QMVerifyPsdActivity;
import com.qm.marry.module.person.setting.logic.QMSettingLogic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.qm.marry.module.person.SpaceItemDecoration;

public class SettingFragment extends Fragment {

    /**
     * Position of the cache row in _dataSource1. The cache row is always the second row added
     * (account is first), so index 1 holds as long as that order in configLocalDataSource stays
     * the same.
     */
    private static int Cache_Index = 1;
    private RecyclerView _recyclerView;
    private SettingAdapter _settingAdapter;
    /**
     * Rows shown by the adapter. Each row has "title", "value" (right-hand text), "viewType" (1, 2
     * or 3), "vcId" (the action key used by goAction) and "className". The adapter receives this
     * same list object, so edits here show after a notify call.
     */
    private List<JSONObject> _dataSource1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so _dataSource1 already exists when the adapter is built from
        // it.
        configLocalDataSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_list, container, false);
        // The layout root must itself be the RecyclerView. Otherwise the view is returned without
        // an adapter and no callbacks are wired.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            _recyclerView = (RecyclerView) view;
            _recyclerView.setLayoutManager(new LinearLayoutManager(context));
            _settingAdapter = new SettingAdapter(_dataSource1);
            // Row taps go to goAction, which dispatches on the row's vcId.
            _settingAdapter.setOnItemClickLitener(new SettingAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position, JSONObject jsonObj) {
                    goAction(jsonObj);
                }
            });

            // A second adapter callback, apart from row taps, that handles only the "logout" and
            // "logoff" ids. Any other vcId, or a null model, does nothing.
            _settingAdapter.setListener(new SettingAdapter.IOnClicked() {
                @Override
                public void click(JSONObject model) {

                    if (model == null) {
                        return;
                    }
                    String vcId = model.optString("vcId");

                    if ("logout".equals(vcId)) {
                        doLogout();
                        return;
                    }

                    if ("logoff".equals(vcId)) {
                        doLogOff();
                        return;
                    }
                }
            });

            // Toggling a switch row sends the new state to the server through saveYuanfenStatus.
            _settingAdapter.set_switchListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveYuanfenStatus(isChecked);
                }
            });

            _recyclerView.setAdapter(_settingAdapter);

            // The item decoration is added only after the adapter is set, and only on this first
            // view creation.
            setRecyclelerView();
        }
        return view;
    }


    /**
     * Builds every row, then appends them in display order. The account-deletion and
     * customer-service rows are optional, and the logout row is always last. Any JSON exception is
     * printed and leaves the rows added up to that point.
     */
    private void configLocalDataSource() {

        _dataSource1 = new ArrayList<>();

        try {

            JSONObject accountObj = new JSONObject();
            accountObj.put("title", "账号与安全");
            accountObj.put("value", "");
            accountObj.put("viewType", 1);
            accountObj.put("vcId", "account");
            accountObj.put("className", "com.qm.marry.module.person.account.AccountRootActivity");


            JSONObject clearCacheObj = new JSONObject();
            // The cache size text is read once here; reloadCache refreshes it after a cleanup.
            String total = QMClean.getTotalCacheSize();
            clearCacheObj.put("title", "清除缓存");
            clearCacheObj.put("vcId", "clearcache");
            clearCacheObj.put("value", total);
            clearCacheObj.put("viewType", 1);
            clearCacheObj.put("className", "com.qm.marry.module.person.organization.AboutActivity");

            JSONObject upgradeObj = new JSONObject();
            upgradeObj.put("title", "版本更新");
            upgradeObj.put("value", "");
            upgradeObj.put("vcId", "upgrade");
            upgradeObj.put("viewType", 1);
            upgradeObj.put("className", "com.qm.marry.module.person.organization.AboutActivity");


            JSONObject feedBackObj = new JSONObject();
            feedBackObj.put("title", "意见反馈");
            feedBackObj.put("value", "");
            feedBackObj.put("viewType", 1);
            feedBackObj.put("vcId", "feedback");
            feedBackObj.put("className", "com.qm.marry.module.person.organization.AboutActivity");

            JSONObject yuanfenObj = new JSONObject();
            yuanfenObj.put("title", "缘分助手");
            yuanfenObj.put("value", "自动精准匹配异性，并打招呼");
            yuanfenObj.put("viewType", 2);
            yuanfenObj.put("vcId", "notification_yuanfen");
            yuanfenObj.put("className", "com.qm.marry.module.person.feedback.activity.FeedBackActivity");

            // Until the user has saved a choice for the matching switch, "open_yuanfen" is reset
            // to true each time this fragment is created. Once saveYuanfenStatus succeeds,
            // "open_yuanfen_setted" becomes true and the stored choice is kept.
            if (!Config.getBoolean("open_yuanfen_setted", false)) {
                Config.putBoolean("open_yuanfen", true);
            }


            JSONObject newMsgObj = new JSONObject();
            newMsgObj.put("title", "新消息提醒");
            newMsgObj.put("value", "");
            newMsgObj.put("viewType", 2);
            newMsgObj.put("vcId", "notification");
            newMsgObj.put("className", "com.qm.marry.module.person.feedback.activity.FeedBackActivity");

            JSONObject shockObj = new JSONObject();
            shockObj.put("title", "消息震动提醒");
            shockObj.put("value", "");
            shockObj.put("viewType", 2);
            shockObj.put("vcId", "notification_vibrate");
            shockObj.put("className", "com.qm.marry.module.person.organization.AboutActivity");

            JSONObject blackListObj = new JSONObject();
            blackListObj.put("title", "黑名单");
            blackListObj.put("value", "");
            blackListObj.put("viewType", 1);
            blackListObj.put("vcId", "blacklist");
            blackListObj.put("className", "import com.qm.marry.module.person.blacklist.BlackListActivity");

            JSONObject zhuxiaoObj = new JSONObject();
            zhuxiaoObj.put("title", "账户注销");
            zhuxiaoObj.put("value", "");
            zhuxiaoObj.put("viewType", 1);
            zhuxiaoObj.put("vcId", "logoff");
            zhuxiaoObj.put("className", "com.qm.marry.module.person.organization.AboutActivity");


            JSONObject exitObj = new JSONObject();
            exitObj.put("title", "退出登录");
            exitObj.put("value", "");
            exitObj.put("viewType", 3);
            exitObj.put("vcId", "logout");
            exitObj.put("className", "com.qm.marry.module.person.organization.AboutActivity");


            JSONObject customServiceObj = new JSONObject();
            customServiceObj.put("title", "客服助手");
            customServiceObj.put("value", "");
            customServiceObj.put("viewType", 1);
            customServiceObj.put("vcId", "custom_service");
            customServiceObj.put("className", "com.qm.marry.module.chat.activity.ChatActivity");


            // The first eight rows are added on every build. Example order: account at 0, cache at
            // 1 (Cache_Index), upgrade at 2, and so on through blacklist at 7.
            _dataSource1.add(accountObj);
            _dataSource1.add(clearCacheObj);
            _dataSource1.add(upgradeObj);
            _dataSource1.add(feedBackObj);
            _dataSource1.add(yuanfenObj);
            _dataSource1.add(newMsgObj);
            _dataSource1.add(shockObj);
            _dataSource1.add(blackListObj);

            //注销model判断
            boolean reviewEnable = QMReview.getReviewState() == Const.Review_State_InReview;
            // While the app is in review, the account-deletion row is always shown. Otherwise it
            // is shown only when the logoff module flag is false, which is its default.
            boolean isLogoffEnable = reviewEnable ? true : !Config.getBoolean(QMConfig.APP_MODULE_KEY_Logoff, false);

            if (isLogoffEnable) {
                _dataSource1.add(zhuxiaoObj);
            }

            //客服是否显示
            boolean isCustomSericeEnable = Config.getBoolean(QMConfig.APP_MODULE_KEY_Customer_Service, false);
            // The customer-service row is added only when this flag reads false, which is its
            // default when unset.
            if (!isCustomSericeEnable) {
                _dataSource1.add(customServiceObj);
            }
            _dataSource1.add(exitObj);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads the cache size and writes it into the row at Cache_Index, then redraws that single
     * row instead of the whole list.
     */
    private void reloadCache() {
        String total = QMClean.getTotalCacheSize();
        JSONObject cacheObj = _dataSource1.get(Cache_Index);
        try {
            cacheObj.put("value", total);
            _dataSource1.set(Cache_Index, cacheObj);

            // Needed because the row object is changed in place, and the adapter does not notice
            // changes to the list by itself.
            _settingAdapter.notifyItemChanged(Cache_Index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a row's vcId to its action. Ids with no branch here, such as the switch rows, do
     * nothing on tap.
     */
    private void goAction(JSONObject jsonObject) {
        try {
            // getString throws when "vcId" is missing; the catch below prints the error and
            // ignores the tap.
            String vcID = jsonObject.getString("vcId");

            if ("account".equals(vcID)) {
                goAccount();
                return;
            }

            if ("clearcache".equals(vcID)) {
                doCleanCache();
                return;
            }

            if ("upgrade".equals(vcID)) {
                goUpgrade();
                return;
            }

            if ("feedback".equals(vcID)) {
                goFeedback();
                return;
            }

            if ("blacklist".equals(vcID)) {
                goBlacklist();
                return;
            }

            if ("logout".equals(vcID)) {
                doLogout();
                return;
            }

            if ("logoff".equals(vcID)) {
                doLogOff();
                return;
            }

            if ("custom_service".equals(vcID)) {
                doChat();
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void goAccount() {
        Intent intent = new Intent(getActivity(), AccountRootActivity.class);
        startActivity(intent);
    }

    //MARK:清除缓存
    private void doCleanCache() {

        try {

            // Shows the current size in the prompt so the user sees what will be freed.
            String cache = QMClean.getTotalCacheSize();
            String msg = "缓存为" + cache + "，确定要清除么？";
            String confirm = "清除";

            Const.showAlert(getActivity(), msg, "取消", confirm, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();

                    // Deletes the cache first, so that reloadCache then reads the new, smaller
                    // size.
                    QMClean.clearAllCache();

                    //刷新界面
                    reloadCache();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //MARK:升级版本
    private void goUpgrade() {

        // The server result comes back through a callback. "Mode" picks the dialog type, "content"
        // is the message and "Link" is the update page.
        QMUpgrade.checkingVersion(new QMUpgrade.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                try {
                    int mode = jsonObject.optInt("Mode");
                    String content = jsonObject.optString("content");
                    String link = jsonObject.optString("Link");

                    // optInt gives 0 when "Mode" is absent, so a missing mode is compared to the
                    // no-update constant like any other value. An empty "content" falls back to a
                    // default message.
                    if (mode == QMUpgrade.UPGRADE_MODE_NONE) {
                        if (TextUtils.isEmpty(content)) {
                            content = "当前已是最新版本。";
                        }
                        Const.showAlert(getActivity(), content);

                    } else {

                        if (TextUtils.isEmpty(content)) {
                            content = "已检测到新版本，请及时更新。";
                        }

                        // A forced update shows a dialog with only a confirm button. Any other
                        // mode also offers a cancel button.
                        if (QMUpgrade.UPGRADE_MODE_FORCE == mode) {

                            String confirm = "立即更新";
                            Const.showAlert(getActivity(), content, confirm, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    sweetAlertDialog.dismiss();

                                    goUpGradeWeb(link);

                                }
                            });

                        } else {

                            String cancel = "稍后再说";
                            String confirm = "立即更新";

                            Const.showAlert(getActivity(), content, cancel, confirm,
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }
                                    , new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            goUpGradeWeb(link);
                                        }
                                    }
                            );

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }

    private void goFeedback() {
        Intent intent = new Intent(getActivity(), FeedBackActivity.class);
        startActivity(intent);
    }

    private void goBlacklist() {
        Intent intent = new Intent(getActivity(), BlackListActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then signs the user out through resetRootVc.
     */
    private void doLogout() {

        String cancel = "取消";
        String confirm = "确定";

        Const.showAlert(getActivity(), "确定要退出登录？", cancel, confirm, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();

                resetRootVc();
            }
        });
    }

    /**
     * First of two confirmations for account deletion. Confirming leads to the password check,
     * which must pass before the second confirmation in showConfirm.
     */
    private void doLogOff() {

        String cancel = "取消";
        String confirm = "继续";
        String msg = "销户后删除所有数据不可恢复，确定继续么？";

        Const.showAlert(getActivity(), msg, cancel, confirm,
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        goVerifyPassword();
                    }
                });
    }


    //MARK: 客服助手
    private void doChat() {

        // Opens a chat screen with a fixed session id and title, passed as extras.
        Intent intent = new Intent(getContext(), ChatActivity.class);

        Bundle bundle = new Bundle();
        String sessionId = "5511354";
        bundle.putString("sessionId", sessionId);
        bundle.putString("title", "客服助手");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goUpGradeWeb(String url) {

        // An empty or null link does nothing, so a missing "Link" in the update response never
        // opens a blank web page.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(getActivity(), QMCustomWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);

    }


    //MARK: 用户操作

    private void resetRootVc() {
        // Disconnects the chat socket before the stored user id is cleared.
        QMSocket.DisconnectedIM();
        clearUserInfo();

        Intent intent = new Intent();
        intent.setClass(getContext(), LaunchActivity.class);
        // NEW_TASK with CLEAR_TASK clears the back stack, so the back button cannot return to
        // logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    private void goVerifyPassword() {

        // Once this user has submitted a deletion, only a toast is shown and the password screen
        // does not open again.
        boolean isIn = isLogoffInReview();
        if (isIn) {
            String msg = "该账号已注销，请耐心等待";
            Const.showToast(msg);
            return;
        }

        Intent intent = new Intent(getActivity(), QMVerifyPsdActivity.class);
        // Request code 200 is matched in onActivityResult to continue the deletion flow.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues only when the password screen returned RESULT_OK and set the boolean extra
        // "result" to true. A cancel or a false result ends the flow silently.
        if (resultCode == Activity.RESULT_OK) {
            if (200 == requestCode) {
                boolean isOk = data.getBooleanExtra("result", false);

                if (isOk) {
                    showConfirm();
                }

            }
        }
    }

    /**
     * Second confirmation. Confirming it sends the deletion request through saveResult.
     */
    private void showConfirm() {

        String cancel = "取消";
        String content = "再次提醒，销户后删除所有数据，不可恢复，确定么？";
        String confirm = "注销";
        Const.showAlert(getActivity(), content, cancel, confirm,
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        saveResult();
                    }
                });
    }

    private void saveResult() {

        // On success, the per-user deletion flag is stored and the server message is shown, or a
        // default if it is empty. On failure, a fixed retry message replaces the server message.
        UserLogic.saveLogoff(new UserLogic.ISaveLogoffCallBack() {
            @Override
            public void completed(int code, String message) {

                String msg = message;
                if (code == Const.HTTP_Response_Code_Success) {
                    saveLogoffCache();

                    if (TextUtils.isEmpty(msg)) {
                        msg = "该账号已注销成功";
                    }

                } else {
                    msg = "注销失败，请稍后重试";

                }

                Const.showToast(msg);

                // Closes the host activity whether the request succeeded or failed.
                goBack();
            }
        });

    }

    private void goBack() {
        getActivity().finish();
    }


    /**
     * The key is "logoff" followed by the current user id, so each account on the device has its
     * own flag. For example, user 42 uses the key "logoff42".
     */
    private boolean isLogoffInReview() {
        String key = "logoff" + QMShared.currentUserId();
        return Config.getBoolean(key, false);
    }

    /**
     * Uses the same key format as isLogoffInReview. Setting it to true blocks later attempts by
     * goVerifyPassword for this user.
     */
    private void saveLogoffCache() {
        String key = "logoff" + QMShared.currentUserId();
        Config.putBoolean(key, true);
    }

    private void clearUserInfo() {
        // Signs the user out by storing an empty string as the current user id.
        QMShared.saveCurrentUserId("");
    }


    private void setRecyclelerView() {

        // Adds a spacing of 25 between rows.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(25);
        _recyclerView.addItemDecoration(spaceItemDecoration);
    }


    /**
     * Local flags change only after the server confirms the new state. On failure they stay
     * unchanged and a toast shows the server message, or a default one.
     */
    private void saveYuanfenStatus(final boolean isOn) {

        QMSettingLogic.saveYuanfenHelper(isOn, new QMSettingLogic.ICompleted() {
            @Override
            public void completed(int code, String message) {
                if (code == Const.HTTP_Response_Code_Success) {
                    // 保存成功
                    Config.putBoolean("open_yuanfen", isOn);
                    // Marks the switch as set by the user, so configLocalDataSource stops
                    // resetting it to on.
                    Config.putBoolean("open_yuanfen_setted", true);

                } else {
                    // 保存失败
                    String msg = message;
                    if (TextUtils.isEmpty(msg)) {
                        msg = "设置保存失败，稍后重试";
                    }
                    Const.showToast(msg);
                }
            }
        });
    }

}
