/*
 * Shows another user's profile page as a list, with like, chat, report, block, photo, voice, video
 * and contact-exchange actions. onCreate reads the target id and a preloaded UserInfoModel from
 * the hosting activity's intent and records a visit. onCreateView builds the title bar, buttons
 * and pull-to-refresh, and onResume and each refresh call configDataSource. That method fetches
 * the signed-in user's profile first, then fetches the target's profile, the album list and the
 * signed-in user's permissions, and each result reloads a single UserProfileAdapter. The adapter's
 * callbacks lead back into methods that check the signed-in user's verification, VIP level and a
 * per-day exchange counter.
 */
package com.qm.marry.module.profile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.ImagePreview;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.activity.ChatActivity;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.bean.MsgSendStatus;
import com.qm.marry.module.chat.bean.MsgType;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.chat.widget.MediaManager;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMBlackCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.player.QMPlayerActivity;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.person.album.AlbumActivity;
import com.qm.marry.module.person.album.logic.AlbumLogic;
import com.qm.marry.module.person.album.model.AlbumModel;
import com.qm.marry.module.person.auth.AuthActivity;
import com.qm.marry.module.person.infomation.activity.InfomationActivity;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.report.activity.ReportActivity;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 用户资料主页
 */
public class UserProfileFragment extends Fragment implements BGASwipeBackHelper.Delegate {

    private RecyclerView recyclerView;

    /**
     * Callbacks handed to the adapter only when it is first constructed; configDataSource assigns
     * them, and an adapter built earlier keeps the instances it got, since reloadData passes only
     * the two models.
     */
    private UserProfileAdapter.LoginTimeClicked _loginTimeClicked;
    private UserProfileAdapter.IWechatAction _wechatAction;
    private UserProfileAdapter.IVoiceAction _voiceAction;
    private UserProfileAdapter.IVideoAction _videoAction;
    private AdapterView.OnItemClickListener _onItemClickListener;
    private TextView _chatBtn;

    /**
     * Read from the intent's fromChat extra, false when absent; when true, the chat button closes
     * this screen instead of opening a new ChatActivity.
     */
    public boolean _fromChat;
    /**
     * Id of the profile owner; stays null when the intent carries no targetId.
     */
    private String _targetId;
    /**
     * Signed-in user's model: the current-profile and permission callbacks replace it, and the
     * album callback fills its photo list. Photo viewing and contact exchange are checked against
     * it.
     */
    private UserInfoModel _currentUserInfo;
    /**
     * Profile being viewed; starts as the intent's userInfo extra so the title can be set before
     * loading, then is replaced by the fetched target profile.
     */
    private UserInfoModel _userInfoModel;
    private TextView _likeBtn;
    private RefreshLayout _refreshLayout;
    private CommonTitleBar _titleBar;
    /**
     * Reload flag for onResume; set true by onCreate and by each onResume, cleared by onStop.
     */
    public boolean _shouldLoadData;
    /**
     * Created once by the first target-profile callback; later loads call reloadData on it instead
     * of attaching a new adapter.
     */
    private UserProfileAdapter _adapter;


    @Override
    public void onResume() {
        // Any exception raised while starting the load is printed and swallowed, so super.onResume
        // still runs.
        try {
            // Example: a first start runs onCreate (flag true) then onResume, which loads. After
            // another activity covers this one, onStop clears the flag, so coming back skips the
            // reload but re-arms it. A resume that follows only a pause, with no stop, does
            // reload.
            if (_shouldLoadData) {
                configDataSource();
            }
            _shouldLoadData = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        _shouldLoadData = false;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swipe-back helper is built from getActivity() before super.onCreate and registers
        // this fragment as its delegate.
        initSwipeBackFinish();
        super.onCreate(savedInstanceState);
        _shouldLoadData = true;
        // configBundle must run before saveVisotor, which reads _targetId, and before
        // onCreateView, whose configTitle reads _userInfoModel.
        configBundle();
        saveVisotor();
    }

    private void configTitle() {

        // Left button closes the hosting activity and releases playing audio; right button opens
        // the report/block drop-down.
        _titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {

                if ( action == CommonTitleBar.ACTION_LEFT_BUTTON ) {
                    viewWillDisapear();
                }
                else if ( action == CommonTitleBar.ACTION_RIGHT_BUTTON ) {
                    showMenu();
                }
            }
        });

        // Uses the model passed in the intent, since this runs in onCreateView before any fetch
        // completes; an empty nickname falls back to a generic heading.
        String nickname = _userInfoModel.getNickname();
        String title;
        if ( !TextUtils.isEmpty(nickname) ) {
            title = nickname+"的主页";
        }else {
            title = "个人主页";
        }
        _titleBar.getCenterTextView().setText(title);

    }


    private void configBundle() {
        // A missing extras bundle is replaced by an empty one, so the lookups below return
        // defaults instead of failing.
        Bundle bundle = getActivity().getIntent().getExtras();
        if ( bundle == null ) {
            bundle = new Bundle();
        }
        _fromChat = bundle.getBoolean("fromChat");
        String targetId = (String) bundle.get("targetId");
        // Without a target id, neither userInfo nor _targetId is stored, and both stay null.
        if ( targetId == null ) return;
        _userInfoModel = (UserInfoModel) bundle.getSerializable("userInfo");
        _targetId = targetId;
    }

    private void configRefrash(View rootView) {
        _refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reruns the whole load chain; the spinner is stopped by the first
        // callback inside configDataSource.
        _refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        _refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                configDataSource();
            }
        });
    }

    private void showMenu() {
        final TopRightMenu topRightMenu = new TopRightMenu(getActivity());
        List<MenuItem> menuItems = new ArrayList<>();
        // Item order matters: menuAction maps position 0 to report and position 1 to block.
        menuItems.add(new MenuItem("举报"));
        menuItems.add(new MenuItem("屏蔽"));
        topRightMenu
                .setHeight(320)
                .setWidth(320)
                .showIcon(false)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        menuAction(position);
                    }
                }).showAsDropDown(_titleBar.getRightImageButton(), -225, 0);
    }

    private void menuAction(int position) {
        if ( position == 0 ) {
            goReport();
        }else if ( position == 1 ) {
            addToBlackListAction();
        }
    }

    private void goReport() {
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        Bundle bundle = new Bundle();
        // The report screen receives only the target id.
        bundle.putString("targetId",_targetId);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void addToBlackListAction() {
        // The second button dismisses the dialog and calls saveBlack; the first button only
        // dismisses.
        Const.showAlert(getActivity(),
                "拉黑后将不会收到对方发来的消息，可在“系统设置--黑名单”中解除，是否拉黑?",
                "取消",
                "拉黑",
                new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        saveBlack();
                    }
                });
    }

    private void saveBlack() {
        // Stamps the model with the current time formatted by QMDate, then stores it through
        // QMBlackCache and confirms with an alert.
        String date = QMDate.StringFromDate(new Date());
        _userInfoModel.setBlackTime(date);
        QMBlackCache.saveBlack(_userInfoModel);
        Const.showAlert(getContext(),
                "已加入黑名单，将不会收到对方发来的消息");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile_list, container, false);
        configRefrash(view);
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // The list uses a vertical LinearLayoutManager; the adapter is attached later, once the
        // first target-profile load completes.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.recyclerView = recyclerView;

        this._likeBtn = view.findViewById(R.id.profile_like_textView);
        this._chatBtn = view.findViewById(R.id.profile_chat_textView);
        _titleBar = view.findViewById(R.id.titlebar);
        // configTitle and configSkin use _titleBar, _likeBtn and _chatBtn, so they must run after
        // the findViewById calls.
        configTitle();
        configSkin();

        _likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the locally stored like state for this target and requests the opposite;
                // the stored state changes only after the server call succeeds.
                boolean isLike = QMShared.getLike(_targetId);
                boolean newLike = !isLike;
                likeAction(newLike);
            }
        });

        _chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goChat();
            }
        });
        return view;
    }

    private void configSkin() {
        //喜欢按钮
        Drawable likeDrawable = getResources().getDrawable(R.drawable.gerenzhuyexh);
        //根据用户是否点过赞， 决定心型图标
        boolean isLike = QMShared.getLike(_targetId);
        _likeBtn.setSelected(isLike);
        if (isLike) {
            likeDrawable = getResources().getDrawable(R.drawable.gerenzhuyexhdj);
        }
        // setCompoundDrawables draws only drawables whose bounds are already set; both icons are
        // drawn at 68 by 68 pixels.
        likeDrawable.setBounds(0, 0, 68, 68);
        _likeBtn.setCompoundDrawables(likeDrawable, null, null, null);

        //聊天按钮
        Drawable chatDrawable = getResources().getDrawable(R.drawable.faxiaoxi);
        chatDrawable.setBounds(0, 0, 68, 68);
        _chatBtn.setCompoundDrawables(chatDrawable, null, null, null);


    }

    private void configDataSource() {

        Activity lambdaActivity = getActivity();
        // This progress dialog is dismissed only in the nested target-profile callback.
        final SweetAlertDialog dialog = Const.showProgress(getContext());
        //获取当前用户信息， 包括照片等
        UserLogic.getCurrenctUserProfile(new UserLogic.UserProfileCallBack() {
            @Override
            public void completed(UserInfoModel userInfoModel, boolean isNoData) {
                // Stops the pull-to-refresh spinner as soon as the signed-in user's profile
                // arrives, before the target fetch starts.
                _refreshLayout.finishRefresh();
                //保存当前用户全部信息
                if ( !TextUtils.isEmpty( userInfoModel.getUserId() )) {
                    UserInfoCache.saveUserInfoModel(userInfoModel);
                }
                _currentUserInfo = userInfoModel;
                //获取目标用户信息
                UserLogic.getUserProfile(_targetId, new UserLogic.UserProfileCallBack() {
                    @Override
                    public void completed(UserInfoModel userInfoModel, boolean isNoData) {
                        _userInfoModel = userInfoModel;
                        dialog.dismissWithAnimation();
                        // Adapter creation or reload is posted to the UI thread of the activity
                        // captured at the start of configDataSource.
                        lambdaActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On the first load, builds the adapter with the listener fields
                                // as they stand and attaches it. Later loads refill the existing
                                // adapter and redraw it fully.
                                if ( _adapter == null ) {
                                    _adapter = new UserProfileAdapter(lambdaActivity, _userInfoModel,
                                            _currentUserInfo,
                                            _onItemClickListener,_loginTimeClicked,
                                            _wechatAction, _voiceAction,_videoAction);
                                    _adapter.set_onHeaderClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping the header opens a one-image preview of the
                                            // target's avatar; an empty URL does nothing.
                                            List<String> imgUrlList = new ArrayList<>();
                                            String headUrl = _userInfoModel.getHeadimgurl();
                                            if ( TextUtils.isEmpty(headUrl) ) return;
                                            imgUrlList.add(headUrl);
                                            showImage(0, imgUrlList);
                                        }
                                    });
                                    recyclerView.setAdapter(_adapter);
                                } else {
                                    _adapter.reloadData(_userInfoModel,_currentUserInfo);
                                    _adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

                //异步获取相册列表
                AlbumLogic.getNormalAlbumList(isNoData, new AlbumLogic.CallBack() {
                    @Override
                    public void completed(List<AlbumModel> albumArray, List<String> photoURLArray) {

                        lambdaActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Album URLs become the signed-in user's original photos, which
                                // prepareShowImageBrowser checks before letting the viewer open
                                // another user's album. The adapter is reloaded only if it already
                                // exists.
                                _currentUserInfo.setPhotos_original(photoURLArray);
                                if ( _adapter != null ) {
                                    _adapter.reloadData(_userInfoModel,_currentUserInfo);
                                }
                            }
                        });

                    }
                });

                // 获取当前用户权限
                UserLogic.getCurrenctUserPermission(_currentUserInfo,
                        new UserLogic.UserPermissionCallBack() {
                    @Override
                    public void completed(UserInfoModel userInfoModel) {
                        lambdaActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _currentUserInfo = userInfoModel;
                                if ( _adapter != null ) {
                                    _adapter.reloadData(_userInfoModel, _currentUserInfo);
                                }
                            }
                        });
                    }
                });
            }
        });


        // These listeners are assigned after the requests have been started, and they reach the
        // adapter only when it is constructed in the target callback.
        _onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prepareShowImageBrowser(position);
            }
        };

        _loginTimeClicked = new UserProfileAdapter.LoginTimeClicked() {
            @Override
            public void click() {
                goPayView();
            }
        };

        _wechatAction = new UserProfileAdapter.IWechatAction() {
            @Override
            public void onClick() {
                goExchangeContact();
            }
        };

        _voiceAction = new UserProfileAdapter.IVoiceAction() {
            @Override
            public void onClick(String voiceUrl) {
                showVoice(voiceUrl);
            }
        };

        _videoAction = new UserProfileAdapter.IVideoAction() {
            @Override
            public void onClick(String videoUrl) {
                showVideo(videoUrl);
            }
        };

    }

    private void saveVisotor() {
        //保存浏览记录
        String selfUserId = QMShared.currentUserId();
        // No visit is recorded when there is no target or the profile is one's own; the server
        // result is ignored.
        if ( TextUtils.isEmpty(_targetId) ) return;
        if ( !_targetId.equals(selfUserId) ) {
            UserLogic.saveVisitorWithTargetId(_targetId, new UserLogic.SaveVisitorCallBack() {
                @Override
                public void completed(int resultCode, String msg) {

                }
            });
        }
    }


    private void likeAction(boolean saveLike) { // 点赞行为
        String selfUserId = QMShared.currentUserId();
        // Liking oneself is refused with an alert, and no request is sent.
        if ( _targetId.equals(selfUserId)) {
            Const.showAlert(getContext(),"请勿对自己操作");
        }else {
            // Maps the requested state to the like or unlike operation code; the target's user
            // status is sent along with it.
            int operation = Const.USER_LIKE_TYPE_LIKE;
            if ( !saveLike ) {
                operation = Const.USER_LIKE_TYPE_UNLIKE;
            }
            UserLogic.saveLikeUser(_targetId, operation,_userInfoModel.getUserStatus(),
                    new UserLogic.SaveLikeCallBack() {
                @Override
                public void completed(int resultCode, String msg) {
                    // Only on success are the model's like flag (1 or 0), the cached model, the
                    // stored like state and the icon updated; any other result code leaves
                    // everything unchanged.
                    if (resultCode == Const.HTTP_Response_Code_Success) {
                        int isLike = 1;
                        if ( !saveLike ) {
                            isLike = 0;
                        }
                        _userInfoModel.setLike(isLike);
                        //更新缓存
                        UserInfoCache.saveUserInfoModel(_userInfoModel);
                        QMShared.saveLike(_targetId,saveLike);
                        configSkin();
                    }
                }
            });
        }
    }

    private void prepareShowImageBrowser(int position) {
        // One's own profile is detected by comparing the target's id with the signed-in user's id.
        boolean isSelf = false;
        if ( _userInfoModel.getUserId().equals(_currentUserInfo.getUserId()) ) {
            isSelf = true;
        }

        if ( isSelf ) {
            // Cells at position 5 and beyond open the full album instead of a preview.
            if ( position >= 5 ) {
                goAlbum(); return;
            }
            List<String> originPhotoArray = _userInfoModel.getPhotos_original();
            List<String> photoArray = originPhotoArray;
            // More than six photos are cut to the first five for the preview, while a list of
            // exactly six stays whole. Example: eight photos tapped at position 2 preview items 0
            // to 4, starting at the third.
            if ( originPhotoArray.size() > 6 ) {
                photoArray = originPhotoArray.subList(0,5);
            }
            ImagePreview.getInstance()
                    .setContext(getContext())
                    .setShowDownButton(false)
                    .setIndex(position)
                    .setImageList(photoArray)
                    .start();
        }else {
            // On another user's profile, opening the album is checked in order: real-name
            // verification (at least 1), avatar approval (exactly 1), then at least one of the
            // viewer's own album photos. The first failing check picks prompt type 100, 101 or
            // 102.
            if ( position >= 5 ) {
                boolean isRelnamed = false;
                if ( _currentUserInfo.getRealnameAuthentication() >= 1 ) {
                    isRelnamed = true;
                }
                boolean isHeadImageOK = false;
                if ( _currentUserInfo.getHeadimgurl_ok() == 1 ) {
                    isHeadImageOK = true;
                }
                boolean hasPhotos = false;
                if ( _currentUserInfo.getPhotos_original().size() > 0 ) {
                    hasPhotos = true;
                }
                if ( isRelnamed ) {
                    if ( isHeadImageOK ) {
                        if ( !hasPhotos ) {
                            goAuthSetting(102);
                        }else {
                            goAlbum();
                        }
                    }else {
                        goAuthSetting(101);
                    }
                }else {
                    goAuthSetting(100);
                }
            }else {

                List<String> originPhotoArray = _userInfoModel.getPhotos_original();
                List<String> photoArray = originPhotoArray;
                // Same truncation as in the self case before showing the preview.
                if ( originPhotoArray.size() > 6 ) {
                    photoArray = originPhotoArray.subList(0,5);
                }
                showImage(position, photoArray);
            }

        }
    }

    private void showImage(int index, List<String> photoArray) {
        ImagePreview.getInstance()
                .setContext(getContext())
                .setShowDownButton(false)
                .setIndex(index)
                .setImageList(photoArray)
                .start();
    }

    private void goAlbum() {
        // Photos are copied into an ArrayList because Bundle.putStringArrayList takes that type;
        // an empty list opens nothing.
        List<String> photoArray =  _userInfoModel.getPhotos_original();
        ArrayList<String> targetPhotoArray=new ArrayList<>();
        targetPhotoArray.addAll(photoArray);
        if (photoArray.size() > 0) {
            Intent intent = new Intent(getActivity(), AlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isTargetUser",true);
            bundle.putStringArrayList("targetPhoto",targetPhotoArray);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void goAuthSetting(int type) {
        // Type 100 keeps the default real-name message, and 101 and 102 switch to the
        // avatar-review and empty-album messages.
        String title = "实名认证通过后，方可查看相册大图。快去设置吧~";
        if ( type == 101 ) {
            title = "头像审核通过后，方可查看相册大图。快去设置吧~";
        }else if (type == 102 ){
            title = "未上传相册，只能看一张大图，想要解锁更多，快去设置吧~";
        }
        Const.showAlert(getContext(), title, "稍后设置", "立即设置",
                new SweetAlertDialog.OnSweetClickListener() {
            @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // On confirm, the type picks the destination: 100 opens AuthActivity, 101 opens
                // InfomationActivity with the signed-in user's model, and 102 opens AlbumActivity
                // with no extras.
                if (type == 100) {
                    Intent intent = new Intent(getActivity(), AuthActivity.class);
                    startActivity(intent);
                } else if (type == 101) {
                    Intent intent = new Intent(getActivity(), InfomationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userInfo", _currentUserInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type == 102) {
                    Intent intent = new Intent(getActivity(), AlbumActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private int isExchangeWechatValid() {
        // The counter key joins a fixed prefix, today's date string, the target id and the
        // signed-in id, so each pair gets a fresh count each day. Example: target 7 and self 3
        // give a key ending in 73 after the date. A missing key reads as 0.
        String today = QMDate.getToday();
        String userId = _currentUserInfo.getUserId();
        String str = "exchangewechat_"+today+_userInfoModel.getUserId()+userId;
        int times = Config.getInt(str,0);
        return times;
    }

    /**
     * Writes under the same key that isExchangeWechatValid reads, so both must build it
     * identically.
     */
    private void saveExchangeWechatTimes(int times) {
        String today = QMDate.getToday();
        String userId = _currentUserInfo.getUserId();
        String str = "exchangewechat_"+today+_userInfoModel.getUserId()+userId;
        Config.putInt(str,times);
    }

    private Message getBaseSendMessage(MsgType msgType) {
        // Builds an outgoing message shell with a random UUID, the current time in milliseconds,
        // SENDING status and the given type.
        Message message = new Message();
        message.setUuid("" + UUID.randomUUID());
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(MsgSendStatus.SENDING);
        message.setMsgType(msgType);
        return message;
    }

    private void goExchangeContact() { //交换联系方式
        // Exchanging contact details with oneself is refused.
        if ( _userInfoModel.getUserId().equals(_currentUserInfo.getUserId()) ) {
            Const.showAlert(getActivity(),"请勿对自己操作"); return;
        }
        //审核状态判断
        if ( QMReview.getReviewState() != Const.Review_State_InReview ) {
            if ( _currentUserInfo.getLevels() < Const.USER_LEVEL_VIP ) { //非VIP
                if ( TextUtils.isEmpty(_currentUserInfo.getWeixin()) ) {
                    showContactEmptyAlert("您尚未填写联系方式，请在“我的-编辑资料-微信和QQ”填写后重试");
                    return;
                }
                if ( _currentUserInfo.getRealnameAuthentication() <=0 ) { // 需要实名认证
                    Const.showAlert(getActivity(),"请先实名认证！购买vip无此限制。");
                    return;
                }else {// 显示购买VIP弹窗
                    showPermissionAlert();
                    return;
                }
            }else { // 是VIP 可以发微信请求
                if ( TextUtils.isEmpty(_currentUserInfo.getWeixin()) ) {
                    showContactEmptyAlert("您尚未填写联系方式，请在“我的-编辑资料-微信和QQ”填写后重试");
                    return;
                }
            }
        }else { // 送审状态
            if ( TextUtils.isEmpty(_currentUserInfo.getWeixin()) ) {
                showContactEmptyAlert("您尚未填写联系方式，请在“我的-编辑资料-微信和QQ”填写后重试");
                return;
            }
        }

        //一天只能发一次
        int times = isExchangeWechatValid();
        if ( times >=1 ) {
            showWechatValidAlert(); return;
        }
        Message message = Message.configWechatMessage(_currentUserInfo,_userInfoModel);
        // The counter and the cached message are written only when the socket reports state 200;
        // other states show nothing.
        QMSocket.SendExchangeWeChatMessage(message, new QMSocket.SendMessageCallBackBlock() {
            @Override
            public void onSendMessage(String messageId, int state, Message message) {
                if ( state == 200 ) {
                    // 如果请求由0变为1的时候，保存, 否则之前就是1了，保存之后会变成2
                    if ( times <= 0 ) {
                        saveExchangeWechatTimes(times+1); // 只有在当前次数少于1次的时候才保存
                    }
                    // The sent message is stored in QMMessageCache with its status code before the
                    // confirmation alert appears.
                    message.setMessageStatusCode(state);
                    QMMessageCache.saveMessage(message);
                    showContactEmptyAlert("已发送请求");
                }
            }
        });


    }

    private void goPayView() { // 去充值页面
        Intent intent = new Intent(getActivity(), MemberCenterActivity.class);
        Bundle bundle = new Bundle();
        // The member center receives the signed-in user's model.
        bundle.putSerializable("userInfo", _currentUserInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void viewWillDisapear() {
        // Finishes the hosting activity and releases MediaManager if it is playing, so audio stops
        // with the page.
        getActivity().finish();
        if ( MediaManager.isStart() ) {
            MediaManager.release();
        }
    }

    private void goChat() { // 去聊天页面
        String selfUserId = QMShared.currentUserId();
        // Chatting with oneself does nothing. When the page was opened from a chat, the button
        // just closes this screen instead of stacking another ChatActivity.
        if ( _targetId.equals(selfUserId) ) return;
        if ( _fromChat ) {
            viewWillDisapear(); return;
        }
        String nickName = _userInfoModel.getNickname();
        // An empty nickname falls back to the target id as the chat title.
        if ( TextUtils.isEmpty(nickName)) {
            nickName = _targetId;
        }

        Intent intent = new Intent(getContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        // ChatActivity receives the target id as sessionId.
        bundle.putString("sessionId", _targetId);
        bundle.putString("title", nickName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showPermissionAlert() {
        Const.showAlert(getActivity(),
                "购买VIP即可与对方交换联系方式哦", "确定",
                "购买VIP",
                new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        goPayView(); //去购买
                    }
                });
    }

    private void showContactEmptyAlert(String title) {
        Const.showAlert(getActivity(),title);
    }

    private void showWechatValidAlert() {
        Const.showAlert(getActivity(),
                "一天只能交换一次联系方式请求，不要强求哦");
    }

    private void showVideo(String videoUrl) {
        // An empty URL shows an alert instead of launching the player; otherwise QMPlayerActivity
        // gets the URL under the url key.
        if ( TextUtils.isEmpty(videoUrl) ) {
            Const.showAlert(getContext(),"无效的URL");
        }else {
            Intent intent = new Intent(getContext(), QMPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url",videoUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void showVoice(String voiceUrl) {
        if ( TextUtils.isEmpty(voiceUrl) ) {
            Const.showAlert(getContext(),"无效的URL");
        } else {
            // MediaManager is released when the clip finishes, so a later viewWillDisapear finds
            // nothing left to release.
            MediaManager.playSound(getContext(),voiceUrl, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MediaManager.release();
                }
            });
        }
    }

	// --滑动返回--
	protected BGASwipeBackHelper mSwipeBackHelper;
	private void initSwipeBackFinish() {
		// Built against the hosting activity with this fragment as its delegate, so swipe events
		// come back to the onSwipeBackLayout methods below.
		mSwipeBackHelper = new BGASwipeBackHelper(getActivity(), this);
		// 设置滑动返回是否可用
		mSwipeBackHelper.setSwipeBackEnable(true);
		// 设置是否仅仅跟踪左侧边缘的滑动返回
		mSwipeBackHelper.setIsOnlyTrackingLeftEdge(true);
		// 设置是否是微信滑动返回样式
		mSwipeBackHelper.setIsWeChatStyle(true);
		// 设置阴影资源 id
		mSwipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow);
		// 设置是否显示滑动返回的阴影效果
		mSwipeBackHelper.setIsNeedShowShadow(true);
		// 设置阴影区域的透明度是否根据滑动的距离渐变
		mSwipeBackHelper.setIsShadowAlphaGradient(true);
		// 设置触发释放后自动滑动返回的阈值
		mSwipeBackHelper.setSwipeBackThreshold(0.3f);
		// 设置底部导航条是否悬浮在内容上
		mSwipeBackHelper.setIsNavigationBarOverlap(false);
	}

    /**
     * 是否支持滑动返回
     */
    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * Slide progress and cancelled swipes need no handling on this page.
     */
    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) { }

    @Override
    public void onSwipeBackLayoutCancel() { }

	@Override
	public void onSwipeBackLayoutExecuted() {
		// Once a swipe completes, the helper performs the backward navigation for the hosting
		// activity.
		mSwipeBackHelper.swipeBackward();
	}
	// ------
}
