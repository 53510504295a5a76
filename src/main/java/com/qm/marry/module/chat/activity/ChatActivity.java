/*
 * Runs a one-to-one chat screen. It loads the cached history for the session id in the launch
 * extras and shows it through ChatAdapterV1, and it appends incoming QMSocket messages that belong
 * to the same session. Outgoing text, image, video and voice each pass the same series of checks:
 * review state, account status, VIP level on either side, an earlier paid chat and a free target,
 * with a paid letter-stamp flow as the last resort. Media is uploaded before it is sent, so the
 * message carries a remote URL. Each confirmed send is cached, updates a per-day free counter and
 * may record a new-chat or reply action. Both user profiles are read from cache first, then
 * replaced by network callbacks that also refresh the tip banner and show account status alerts.
 */
package com.qm.marry.module.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.shinichi.library.ImagePreview;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.adapter.ChatAdapterV1;
import com.qm.marry.module.chat.bean.AudioMsgBody;
import com.qm.marry.module.chat.bean.FileMsgBody;
import com.qm.marry.module.chat.bean.ImageMsgBody;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.bean.MsgSendStatus;
import com.qm.marry.module.chat.bean.MsgType;
import com.qm.marry.module.chat.bean.TextMsgBody;
import com.qm.marry.module.chat.bean.VideoMsgBody;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.chat.logic.QMChatLogic;
import com.qm.marry.module.chat.util.ChatUiHelper;
import com.qm.marry.module.chat.util.FileUtils;
import com.qm.marry.module.chat.util.LogUtil;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.chat.widget.MediaManager;
import com.qm.marry.module.chat.widget.RecordButton;
import com.qm.marry.module.chat.widget.StateButton;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMBlackCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.player.QMPlayerActivity;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;
import com.qm.marry.module.person.membership.activity.MemberCenterActivity;
import com.qm.marry.module.person.stamp.logic.QMLetterLogic;
import com.qm.marry.module.profile.activity.UserProfileActivity;
import com.qm.marry.module.report.activity.ReportActivity;
import com.wuhenzhizao.titlebar.utils.KeyboardConflictCompat;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds one chat session. Views are bound by ButterKnife in initContent and the session id comes
 * from the launch extras. Most send paths and the tip logic read _currentUser and _targetUser,
 * which configUser sets during onCreate before any click can reach them.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ChatActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Per-day limit on voice messages from a non-VIP sender to a non-VIP target. sendAudio blocks
     * once the stored counter is at or above this value, so with 1 the counter must still be 0. It
     * is static and not final, so every instance of this screen shares it.
     */
    private static int Send_Free_Message_Count = 1;

    /**
     * Chat list. mAdapter supplies its rows, and the send and receive paths scroll it to the last
     * item.
     */
    @BindView(R.id.rv_chat_list) RecyclerView mRvChat;
    /**
     * Holds every row on screen: cached history added in configDataSource, incoming socket
     * messages and outgoing messages. Outgoing rows are found again by msgId or uuid when the send
     * is confirmed.
     */
    private ChatAdapterV1 mAdapter;
    /**
     * Pull-to-refresh container. onRefresh only stops the spinner, so pulling loads no older
     * messages.
     */
    @BindView(R.id.swipe_chat) SwipeRefreshLayout mSwipeRefresh;
    /**
     * These input-bar views are handed to ChatUiHelper in initChatUi, which switches between the
     * keyboard, the emoji panel, the add panel and the voice button.
     */
    @BindView(R.id.bottom_layout) RelativeLayout mRlBottomLayout;
    @BindView(R.id.btn_send) StateButton mBtnSend;
    @BindView(R.id.et_content) EditText mEtContent;
    @BindView(R.id.llAdd) LinearLayout mLlAdd;
    @BindView(R.id.ivAdd) ImageView mIvAdd;
    @BindView(R.id.ivEmo) ImageView mIvEmo;
    @BindView(R.id.rlEmotion) LinearLayout mLlEmotion;
    @BindView(R.id.llContent) LinearLayout mLlContent;
    @BindView(R.id.ivAudio) ImageView mIvAudio;
    /**
     * Recording button. Its finish callback passes the recorded path and length into
     * sendAudioMessage.
     */
    @BindView(R.id.btnAudio) RecordButton mBtnAudio;

    // 拍照
    public static final int REQUEST_CODE_IMAGE = 0;
    // 视频
    public static final int REQUEST_CODE_VEDIO = 1111;
    // 文件
    public static final int REQUEST_CODE_FILE = 2222;

    /**
     * Paid-chat tip banner, toggled through showTip. It is looked up near the end of onCreate,
     * after configUser has already started its network requests, and resetTipView in those
     * callbacks writes to it.
     */
    private TextView _chatTipTextView;

    /**
     * Title shown in the title bar, read from the launch extras.
     */
    private String _title;
    /**
     * Id of the other user. It is the cache key for the history and the profile, the report
     * target, and the filter for incoming socket messages.
     */
    private String _sessionId;
    /**
     * False during onCreate and set by onPause, so onResume fetches the profiles again only when
     * the screen comes back, not on its first show.
     */
    private boolean _needReloadUser;
    /**
     * Socket listener created once and handed to QMSocket again on every onResume.
     */
    private QMSocket.ReceiveMessageBlock _receiveMessageBlock;
    private int _currentPage;
    /**
     * Copy of the history as it was when the screen opened. setupChatRelationship checks it to
     * choose between a new chat and a reply, and nothing in this class adds to it when messages
     * are sent or received.
     */
    private List<Message> _mReceiveMsgList;
    /**
     * History list returned by QMMessageCache for this session and the current user.
     */
    private List<Message> _allMessageList;

    /**
     * Other user's profile, first from UserInfoCache and later from UserLogic.getUserProfile.
     */
    private UserInfoModel _targetUser;
    /**
     * Own profile, first from cache and then replaced by the profile callback and again by the
     * permission callback.
     */
    private UserInfoModel _currentUser;
    /**
     * Time of the last accepted outgoing text or contact reply. timeIntervalValid compares against
     * it and moves it forward only when a send passes.
     */
    private Date _currentDate;

    private CommonTitleBar _titleBar;

    /**
     * Voice icon of the row last tapped for playback, stored by showAudio.
     */
    private ImageView ivAudio;

    @Override
    protected void onResume() {
        // Skipped on the first resume because onCreate has just called configUser. After a pause
        // both profiles are fetched again.
        if (_needReloadUser) configUser();
        // Registered again on every resume rather than once, so QMSocket points at this screen's
        // listener each time it returns to the foreground.
        configReceiveMessageBlock();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks that the next onResume must reload the profiles.
        _needReloadUser = true;

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        _needReloadUser = false;

        // Must come first: it binds the views and creates mAdapter, which configDataSource and
        // configOnClickListener use.
        initContent();
        // Reads _sessionId before configUser, which needs it for the cache and profile lookups.
        configBunble();
        // Fills both user models from cache at once, so the send checks have data, then starts the
        // network refreshes.
        configUser();

        //判断权限是否打开，如果没有打开则弹出框进行申请
        checkPermission();
        //读取好友ID和标题
        configTargetId();
        //加载数据
        configDataSource();

        _titleBar = findViewById(R.id.titlebar);
        // The left button closes the screen and the right button opens the report or block menu.
        _titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                } else if (action == CommonTitleBar.ACTION_RIGHT_BUTTON) {
                    showMenu();
                }
            }
        });
        _titleBar.getCenterTextView().setText(_title);

        configOnClickListener();

        // Assigned here, after configUser has started. The banner is hidden until a profile
        // callback decides otherwise.
        _chatTipTextView = findViewById(R.id.chat_tip_text);
        showTip(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hands the window to the title-bar library's keyboard helper once the activity is
        // attached, when getWindow is fully set up.
        KeyboardConflictCompat.assistWindow(getWindow());
    }

    //取出上个页面传过来的值
    private void configBunble() {
        // A missing extras bundle is replaced by an empty one, so both fields become null instead
        // of throwing.
        Bundle extras = getIntent().getExtras();
        if (extras==null) extras = new Bundle();
        _sessionId = extras.getString("sessionId");
        _title = extras.getString("title");
    }

    //配置收到消息后的事件
    private void configReceiveMessageBlock() {

        // The listener is built only on the first call. Later calls reuse the same instance.
        if (_receiveMessageBlock == null) {

            _receiveMessageBlock = new QMSocket.ReceiveMessageBlock() {
                @Override
                public void onReceiveMessage(final Message message) {

                    // 当前聊天
                    if (message.getTargetId().equals(_sessionId)) {

                        // Messages whose target id is not this session are ignored. Matching ones
                        // are handled on the UI thread because the adapter and RecyclerView may
                        // only be touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addData(message);
                                // Scrolls to the end, marks the message SENT and refreshes its
                                // row.
                                updateUI(message);
                                // 正在看这个会话：收到的消息已读（QMSocket 存的是未读，否则回到会话列表仍算未读）
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) QMMessageCache.getMessageList(_sessionId, QMShared.currentUserId());
                            }
                        });

                    }

                }
            };
        }

        QMSocket.shareInstance().setReceiveMessageBlock(_receiveMessageBlock);
    }

    //配置好友的ID和标题
    private void configTargetId() {
        // Reads the same two extras as configBunble, so running both leaves the same values.
        Bundle extras = getIntent().getExtras();
        if (extras == null) extras = new Bundle();
        _sessionId = extras.getString("sessionId");
        _title = extras.getString("title");
    }

    //配置聊天记录的数据源
    private void configDataSource() {
        String userId = QMShared.currentUserId();
        // Cached history for this pair. It is shown as is, and its copy below drives
        // setupChatRelationship.
        _allMessageList = QMMessageCache.getMessageList(_sessionId, userId);
        // Copied into a new list, so later changes to one list do not show up in the other.
        _mReceiveMsgList = new ArrayList<>(_allMessageList);

        if (_mReceiveMsgList.size() > 0) {
            mAdapter.addData(0, _mReceiveMsgList);
        }

        // Starts at the newest message.
        mRvChat.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    //是否需要显示tips
    private boolean shouldShowTipView(boolean isShow) {
        // Shown only when the target is not free and both users are below VIP level. Then a pair
        // that chatted before always sees it, and otherwise isShow decides. Example: target not
        // free, both non-VIP, no earlier chat: isShow true shows the banner and false hides it.
        boolean shouldShow = false;
        //好友非免费，都要使用信件函付费
        if (QMLetterLogic.getLetterSpend(_targetUser.getUserId()) != 1) {
            //VIP用户不管
            if (_targetUser.getLevels() < Const.USER_LEVEL_VIP && _currentUser.getLevels() < Const.USER_LEVEL_VIP) {
                shouldShow = isChatAlready() ? true : isShow;
            }
        }
        return shouldShow;
    }

    //Tips提示具体配置
    private void resetTipView(boolean isShow) {
        // Send paths pass true and the profile callbacks pass false, so after a fresh load the
        // banner stays only for pairs that paid before.
        showTip(shouldShowTipView(isShow) ? true : false);
    }

    // Tips提示显示隐藏
    private void showTip(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden banner takes no space.
        if (isShow) {
            _chatTipTextView.setVisibility(View.VISIBLE);
        }else {
            _chatTipTextView.setVisibility(View.GONE);
        }
    }

    protected void initContent() {
        // Binding must happen before the adapter and listener calls below, since the @BindView
        // fields stay null until then.
        ButterKnife.bind(this);
        // The adapter starts empty; configDataSource adds the cached history later.
        mAdapter = new ChatAdapterV1(R.layout.activity_chat , new ArrayList<Message>());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRvChat.setLayoutManager(mLayoutManager);
        mRvChat.setAdapter(mAdapter);
        // Pull-to-refresh calls back into onRefresh on this activity.
        mSwipeRefresh.setOnRefreshListener(this);

        initChatUi();

    }

    /**
     * 下拉刷新，直接结束刷新状态
     */
    @Override
    public void onRefresh() {
        // Only stops the refresh spinner; no data is loaded.
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * 初始化聊天界面
     */
    private void initChatUi() {

        // The same helper instance is kept for the touch listener below, which closes the panels
        // and the keyboard through it.
        final ChatUiHelper mUiHelper = ChatUiHelper.with(this);

        //绑定视图
        mUiHelper.bindContentLayout(mLlContent)
                .bindToSendButton(mBtnSend)
                .bindEditText(mEtContent)
                .bindBottomLayout(mRlBottomLayout)
                .bindEmojiLayout(mLlEmotion)
                .bindAddLayout(mLlAdd)
                .bindToAddButton(mIvAdd)
                .bindToEmojiButton(mIvEmo)
                .bindAudioBtn(mBtnAudio)
                .bindAudioIv(mIvAudio)
                .bindEmojiData();

        //底部布局弹出,聊天内容上滑
        mRvChat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom edge means the list lost height, for example when the keyboard
                // or a bottom panel opens. The scroll is posted so it runs after this layout pass,
                // and it is skipped when the list is empty.
                if (bottom < oldBottom) {
                    mRvChat.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter.getItemCount() > 0) {
                                mRvChat.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            }
        });

        //点击空白区域关闭键盘
        mRvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the panels and the keyboard and resets the emoji
                // icon. Returning false lets the RecyclerView still handle the touch and scroll.
                mUiHelper.hideBottomLayout(false);
                mUiHelper.hideSoftInput();
                mEtContent.clearFocus();
                mIvEmo.setImageResource(R.mipmap.ic_emoji);

                return false;
            }
        });

        //语音按钮
        mBtnAudio.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int time) {
                LogUtil.d("录音结束回调");
                // The recording result goes through the same voice checks as any other send.
                sendAudioMessage(audioPath, time);
            }
        });

    }

    @OnClick({R.id.btn_send, R.id.rlPhoto, R.id.rlVideo, R.id.rlLocation, R.id.rlFile})
    public void onViewClicked(View view) {
        // Photo and video picks send only the first selected item. File and location only show a
        // placeholder alert.
        switch (view.getId()) {
            case R.id.btn_send:
                // The input is cleared after the call in every case, including when sendTextMsg
                // rejects the text for length or timing.
                sendTextMsg(mEtContent.getText().toString());
                mEtContent.setText("");
                break;
            // 相册
            case R.id.rlPhoto:
                PictureFileUtil.openSinglePicture(this, new PictureFileUtil.Completed() {
                    @Override
                    public void completed(List<LocalMedia> photoList) {
                        if (photoList.size() > 0) {
                            LocalMedia media = photoList.get(0);
                            LogUtil.d("获取图片路径成功:" + media.getPath());
                            // The picked image enters the send checks. Its real path is uploaded
                            // later in sendImage.
                            sendImageMessage(media);
                        }
                    }
                });
                break;
            // 视频
            case R.id.rlVideo:
                PictureFileUtil.openVideoMedia(this, new PictureFileUtil.Completed() {
                    @Override
                    public void completed(List<LocalMedia> photoList) {
                        if (photoList.size() > 0) {
                            LocalMedia media = photoList.get(0);
                            LogUtil.d("获取图片路径成功:" + media.getRealPath());
                            sendVedioMessage(media);
                        }
                    }
                });
                break;
            // 文件
            case R.id.rlFile:
                Const.showAlert(ChatActivity.this, "敬请期待");
                break;
            // 定位
            case R.id.rlLocation:
                Const.showAlert(ChatActivity.this, "敬请期待");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Images arrive through the PictureFileUtil callback
        // in onViewClicked, so REQUEST_CODE_IMAGE does nothing here, and a file result is only
        // logged.
        if (resultCode== Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE: // 图片选择
                    break;
                case REQUEST_CODE_VEDIO: // 视频
                    // Every selected video is sent, and each one goes through the full checks, so
                    // several picks can each ask for a stamp.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        LogUtil.d("获取视频路径成功:" + media.getPath());
                        sendVedioMessage(media);
                    }
                    break;
                case REQUEST_CODE_FILE:
                    String filePath = data.getStringExtra("result_file_path");
                    LogUtil.d("获取到的文件路径:" + filePath);
                    break;
            }

        }
    }

    private boolean isChatAlready() {
        // Per-pair flag in Config keyed by current id, target id and a suffix; for ids "12" and
        // "34" the key is "1234_ChatAlready". It is set after a stamp-paid send, and later
        // messages then skip the stamp flow.
        return Config.getBoolean(_currentUser.getUserId() + _targetUser.getUserId()  + "_ChatAlready", false);
    }

    private void saveChatAlready() {
        // Stored without any server call, right after the write permission is granted.
        Config.putBoolean(_currentUser.getUserId() + _targetUser.getUserId()  + "_ChatAlready", true);
    }

    /**
     * Decides whether a new-chat or reply action may still be reported to the server for this
     * pair. System accounts never get one.
     */
    private boolean canSaveAction(int chatAction) {
        //系统号
        if (_targetUser.getUserStatus() == Const.USER_STATUS_System) {
            return false;
        }

        String uId = _currentUser.getUserId();
        String tId = _targetUser.getUserId();

        // Reads the opposite action's flag: for NewChat it reads the NewReply key, and for any
        // other action the NewChat key. Once either action has been recorded for this pair, the
        // other one is never sent.
        boolean hadFirstSend = Config.getBoolean(uId + tId + (chatAction == QMChatLogic.ChatAction_NewChat ? QMChatLogic.ChatAction_NewReply : QMChatLogic.ChatAction_NewChat)  + "save", false);

        // Reads this action's own flag, so the same action is not reported twice.
        boolean hadAction = Config.getBoolean(uId + tId + chatAction  + "save", false);
        // True only when neither flag has been set.
        return (hadFirstSend == false) && (hadAction == false);
    }

    private void saveChatAction(final int chatAction) {

        // Returns early for system accounts and for actions already recorded.
        boolean canSave = canSaveAction(chatAction);
        if (canSave == false) return;

        final String uId = _currentUser.getUserId();
        final String tId = _targetUser.getUserId();

        // Built from the same parts as in canSaveAction, so a stored flag blocks both a repeat of
        // this action and the opposite one.
        final String cacheKey = uId + tId + chatAction  + "save";

        QMChatLogic.saveChatWithAction(chatAction, tId, new QMChatLogic.IChatCompleted() {
            @Override
            public void completed(int status, String message) {
                if (status == Const.HTTP_Response_Code_Success) {
                    // Written only when the request reports success.
                    Config.putBoolean(cacheKey, true);
                }
            }
        });
    }

    private void setupChatRelationship() {
        // The history copy is from when the screen opened. If it is empty, this user started the
        // conversation here; otherwise the pair already had messages.
        if (_mReceiveMsgList.size() <= 0) {
            // 发送
            if (firstSend() == false) {
                // The local first-send mark is saved before the server request starts, whatever
                // that request returns.
                saveFirstSend();

                saveChatAction(QMChatLogic.ChatAction_NewChat);
            }

        } else {
            // 回复
            if (firstReply() == false) {
                boolean isFromOther = false;

                // Looks for any message from the other user. Finding one records the reply and
                // reports it.
                for (Message m : _mReceiveMsgList) {
                    //对方的和自己或者对方的消息
                    if (m.getMessageFrom() == Message.SSChatMessageFromOther) {
                        isFromOther = true;
                        break;
                    } else if ((m.getMessageFrom() == Message.SSChatMessageFromMe)
                            && (m.getMessageFrom() == Message.SSChatMessageFromOther)) {
                        isFromOther = true;
                    }
                }

                if (isFromOther) {
                    // The first-reply mark is saved only when a message from the other user
                    // exists. Without one, the check runs again after the next confirmed send.
                    saveFirstReply();

                    saveChatAction(QMChatLogic.ChatAction_NewReply);
                }
            }
        }
    }

    private void saveFirstReply() {
        QMChatLogic.saveFirstReply(_currentUser.getUserId() , _targetUser.getUserId());
    }

    private boolean firstReply() {
        return QMChatLogic.firstReply(_currentUser.getUserId() , _targetUser.getUserId());
    }

    private void saveFirstSend() {
        QMChatLogic.saveFirstSend(_currentUser.getUserId() , _targetUser.getUserId());
    }

    private boolean firstSend() {
        return QMChatLogic.firstSend(_currentUser.getUserId() , _targetUser.getUserId());
    }

    private void showLetterStampNotEnoughAlert(int count , final IConfirm confirm) {
        // count is the free stamp count from QMLetterLogic. At 0 or below, the dialog tells the
        // user they cannot write and offers VIP. Above 0, for example 3, it asks whether to spend
        // one of the 3 stamps.
        String btnTitle = (count <= 0 ) ? "购买VIP" : "取消";

        String message = (count <= 0) ? "你的写信邮票数量为0，不能写信，VIP用户无限制！" : "你当前写信邮票数量为" + count + "，是否消耗1张邮票？" ;

        Const.showAlert(ChatActivity.this, message ,"确定", btnTitle,

                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // The confirm button agrees only when stamps remain.
                        confirm.confirm( (count <= 0) ? false : true);
                    }
                },
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();

                        // With no stamps, the second button opens the VIP purchase screen. In both
                        // cases the caller is told no.
                        if (count <= 0) {
                            goPay();
                        }

                        confirm.confirm( false);
                    }
                }
        );
    }

    //TODO 发送文本消息
    private void sendTextMsg(String content) {
        // Empty input sends nothing. The first check that matches sends directly, and only when
        // none match does the stamp flow run.
        if (TextUtils.isEmpty(content)) return;

        // String.length counts UTF-16 units, so a character outside the basic plane counts as two
        // toward the 100 limit.
        if (content.length() > 100) {
            Const.showToast("每条消息不能超过100个文字。");
            return;
        }

        //审核中
        if (QMReview.getReviewState() == QMConfig.Review_State_InReview) {
            // During review the account status, VIP and stamp checks below are all skipped.
            sendText(content);
            return;
        }

        //当前号异常
        if (!isCurrentUserNormal()) {
            showUnusualUserAlert();
            return;
        }

        //对方为vip
        if (_targetUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendText(content);
            return;
        }
        //当前用户为vip
        if (_currentUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendText(content);
            return;
        }

        //曾经聊过
        if (isChatAlready() == true) {
            sendText(content);
            return;
        }

        //对方为免费
        if (QMLetterLogic.getLetterSpend(_targetUser.getUserId()) == 1) {
            sendText(content);
            return;
        }

        // Stamp flow: fetch the stamp count, ask the user, then ask the server for write
        // permission. The text goes out only when permission is granted.
        QMLetterLogic.getLetterStamp(new QMLetterLogic.ICompleted() {
            @Override
            public void completed( final int freeCount, int totalCount, String message) {
                showLetterStampNotEnoughAlert(freeCount, new IConfirm() {
                    @Override
                    public void confirm(Boolean agree) {
                        if (agree) {
                            QMLetterLogic.getLetterPermission(QMLetterLogic.QMLetterAct_Write, new QMLetterLogic.IPermissonCompleted() {
                                @Override
                                public void completed(int permission, int consumeLetterNumber, String message) {
                                    if (permission == QMLetterLogic.QMLetterPermission_True) {
                                        sendText(content);
                                        // Once this flag is stored, later messages to this user
                                        // skip the stamp flow.
                                        saveChatAlready();
                                    } else {
                                        // A blank server message falls back to a generic retry
                                        // toast.
                                        Const.showToast(TextUtils.isEmpty(message) ? "未知错误，请重试。" : message);
                                    }
                                }
                            });
                        }

                    }
                });
            }
        });
    }

    private void sendText(String content) {
        //消息间隔
        if (timeIntervalValid() == false) {
            // The interval check comes first, so a rejected message changes nothing, not even the
            // tip banner.
            Const.showAlert(ChatActivity.this, "消息间隔太短");
            return;
        }

        // Passing true shows the banner after sending unless the target is free or either side is
        // VIP.
        resetTipView(true);
        Message message = getBaseSendMessage(MsgType.TEXT);
        TextMsgBody body = new TextMsgBody();
        body.setMessage(content);

        message.setBody(body);

        // msgId is set to the uuid. updateUI matches rows by msgId and updateMsg matches by uuid,
        // so both lookups find this row.
        message.setMsgId(message.getUuid());
        message.setTargetUser(_targetUser);
        message.setCurrentUser(_currentUser);
        message.setMessageFrom(Message.SSChatMessageFromMe); //消息来源于自己

        String currentId = _currentUser.getUserId();
        String targetId = _targetUser.getUserId();

        message.setRead(true);
        message.setMsgTag(Message.MessageTag_chat);
        // The displayed time is the creation time set in getBaseSendMessage, not the time the
        // socket confirms.
        message.setMsgTime(message.getSentTime()); //消息时间
        message.setCurrentId(currentId);
        message.setTargetId(targetId);
        message.setMsgType(MsgType.TEXT);
        message.setIos_msgType(Message.SSChatMessageTypeText);

        message.setText(content);

        // The text row is added before the socket send and shows SENDING until the callback in
        // updateMsg marks it SENT.
        mAdapter.addData(message);

        // The free counter is stored as 1 once the socket confirms.
        updateMsg(message , 0);
    }

    //TODO 发送图片消息
    private void sendImageMessage(final LocalMedia media) {

        //审核中
        if (QMReview.getReviewState() == QMConfig.Review_State_InReview) {
            // Images use the same checks as sendTextMsg without the length limit. There is no
            // interval check for images.
            sendImage(media);
            return;
        }

        //当前号异常
        if (!isCurrentUserNormal()) {
            showUnusualUserAlert();
            return;
        }

        //对方为vip
        if (_targetUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendImage(media);
            return;
        }
        //当前用户为vip
        if (_currentUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendImage(media);
            return;
        }

        //曾经聊过
        if (isChatAlready() == true) {
            sendImage(media);
            return;
        }

        //对方为免费
        if (QMLetterLogic.getLetterSpend(_targetUser.getUserId()) == 1) {
            sendImage(media);
            return;
        }

        // Same stamp flow as text; the image is sent only when write permission is granted.
        QMLetterLogic.getLetterStamp(new QMLetterLogic.ICompleted() {
            @Override
            public void completed(final int freeCount, int totalCount, String message) {
                showLetterStampNotEnoughAlert(freeCount, new IConfirm() {
                    @Override
                    public void confirm(Boolean agree) {
                        if (agree) {
                            QMLetterLogic.getLetterPermission(QMLetterLogic.QMLetterAct_Write, new QMLetterLogic.IPermissonCompleted() {
                                @Override
                                public void completed(int permission, int consumeLetterNumber, String message) {
                                    if (permission == QMLetterLogic.QMLetterPermission_True) {
                                        sendImage(media);
                                        saveChatAlready();
                                    } else {
                                        Const.showToast(TextUtils.isEmpty(message) ? "未知错误，请重试。" : message);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void sendImage(LocalMedia media) {
        // The banner is updated before the upload starts, so it changes even if the upload later
        // fails.
        resetTipView(true);
        final Message message = getBaseSendMessage(MsgType.IMAGE);

        message.setMsgId(message.getUuid());
        message.setTargetUser(_targetUser);
        message.setCurrentUser(_currentUser);
        message.setMessageFrom(Message.SSChatMessageFromMe); //消息来源于自己

        String currentId = _currentUser.getUserId();
        String targetId = _targetUser.getUserId();

        message.setRead(true);
        message.setMsgTag(Message.MessageTag_chat);
        message.setMsgTime(message.getSentTime()); //消息时间
        message.setCurrentId(currentId);
        message.setTargetId(targetId);
        message.setMsgType(MsgType.IMAGE);
        message.setIos_msgType(Message.SSChatMessageTypeImage);
        message.setText("[图片]");

        // The real path is uploaded, not the compressed one. No progress dialog is shown while it
        // runs.
        String urlPath = media.getRealPath();
        final ChatActivity context = ChatActivity.this;
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(new File(urlPath), QNOpertaion.QN_UPLOAD_FILE_TYPE_IM_IMAGE, new QNOpertaion.UploadProgressBlock() {
            @Override
            public void progress(double percent) {

            }
        }, new QNOpertaion.Completed() {
            @Override
            public void completed(String url, long fileSize, String fileName, int code) {
                // The row is added only after the upload returns a URL, so a failed upload leaves
                // nothing in the list. The thumbnail is the local compressed path, and the URL
                // points to the uploaded file.
                if (TextUtils.isEmpty(url) == false) {
                    ImageMsgBody body = new ImageMsgBody();
                    body.setThumbUrl(media.getCompressPath());
                    message.setBody(body);

                    message.setFileName(fileName);
                    message.setUrl(url);
                    mAdapter.addData(message);

                    // Passes 0, so the free counter is stored as 1 once the socket confirms.
                    updateMsg(message , 0);

                } else {
                    Const.showAlert(context, "上传失败，请稍后重试");
                }

            }
        });

    }

    //TODO 发送视频消息
    private void sendVedioMessage(final LocalMedia media) {

        //审核中
        if (QMReview.getReviewState() == QMConfig.Review_State_InReview) {
            // Video uses the same checks as images. In review it is sent at once.
            sendVedio(media);
            return;
        }

        //当前号异常
        if (!isCurrentUserNormal()) {
            showUnusualUserAlert();
            return;
        }

        //对方为vip
        if (_targetUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendVedio(media);
            return;
        }
        //当前用户为vip
        if (_currentUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendVedio(media);
            return;
        }

        //曾经聊过
        if (isChatAlready() == true) {
            sendVedio(media);
            return;
        }

        //对方为免费
        if (QMLetterLogic.getLetterSpend(_targetUser.getUserId()) == 1) {
            sendVedio(media);
            return;
        }

        // Same stamp flow as text; the video is sent only when write permission is granted.
        QMLetterLogic.getLetterStamp(new QMLetterLogic.ICompleted() {
            @Override
            public void completed(final int freeCount, int totalCount, String message) {
                showLetterStampNotEnoughAlert(freeCount, new IConfirm() {
                    @Override
                    public void confirm(Boolean agree) {
                        if (agree) {
                            QMLetterLogic.getLetterPermission(QMLetterLogic.QMLetterAct_Write, new QMLetterLogic.IPermissonCompleted() {
                                @Override
                                public void completed(int permission, int consumeLetterNumber, String message) {

                                    if (permission == QMLetterLogic.QMLetterPermission_True) {
                                        sendVedio(media);
                                        saveChatAlready();
                                    } else {
                                        Const.showToast(TextUtils.isEmpty(message) ? "未知错误，请重试。" : message);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void sendVedio(LocalMedia media) {
        // As with images, the banner changes before any upload.
        resetTipView(true);
        final Message message = getBaseSendMessage(MsgType.VIDEO);

        message.setMsgId(message.getUuid());
        message.setTargetUser(_targetUser);
        message.setCurrentUser(_currentUser);
        message.setMessageFrom(Message.SSChatMessageFromMe); //消息来源于自己

        String currentId = _currentUser.getUserId();
        String targetId = _targetUser.getUserId();

        message.setRead(true);
        message.setMsgTag(Message.MessageTag_chat);
        message.setMsgTime(message.getSentTime()); //消息时间
        message.setCurrentId(currentId);
        message.setTargetId(targetId);
        message.setMsgType(MsgType.VIDEO);
        message.setIos_msgType(Message.SSChatMessageTypeVideo);
        message.setText("[视频]");

        //获取缩略图
        String filePath = media.getRealPath();
        // The cover is the frame MediaMetadataRetriever returns when no time is given, read from
        // the local file before any upload.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        Bitmap bmp = mmr.getFrameAtTime();

        //获取图片存放路径
        String coverImgFileName =  System.currentTimeMillis() + ".jpg";
        // The cover is written to the root of external storage under a millisecond timestamp name,
        // which relies on the storage permission requested in checkPermission.
        String coverImgFilePath = Environment.getExternalStorageDirectory() + "/" + coverImgFileName;
        final File coverImageFile = new File(coverImgFilePath);

        try {
            if (coverImageFile.exists())
                coverImageFile.delete();
            // Errors while writing the cover are only logged. The uploads below still run with
            // whatever file exists.
            FileOutputStream out = new FileOutputStream(coverImageFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch(Exception e) {
            LogUtil.d("视频缩略图路径获取失败：" + e.toString());
            e.printStackTrace();
        }

        File file = new File(filePath);
        // One progress dialog covers both uploads. It is dismissed in the cover callback or when
        // the video upload fails.
        final SweetAlertDialog hud = Const.showProgress(ChatActivity.this);
        // The uploads run in sequence. The cover upload starts only after the video returns a URL,
        // and the row is added only when the cover upload returns one too. The cover URL is stored
        // both in the body extra and in coverImgURL.
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_IM_VIDEO, null, new QNOpertaion.Completed() {
            @Override
            public void completed(String url, long fileSize, String fileName, int code) {
                if (TextUtils.isEmpty(url) == false) {
                    message.setFileName(fileName);
                    message.setUrl(url);

                    QNOpertaion.UpLoadFileToQiniuRepositoryWithData(coverImageFile, QNOpertaion.QN_UPLOAD_FILE_TYPE_IM_IMAGE, null, new QNOpertaion.Completed() {
                        @Override
                        public void completed(String coverImageURL, long fileSize, String fileName, int code) {
                            // The progress dialog is dismissed here, in the cover callback, or when
                            // the video upload fails.
                            hud.dismiss();
                            if (TextUtils.isEmpty(coverImageURL)) {
                                Const.showAlert(ChatActivity.this, "上传失败，请稍后重试");
                                return;
                            }

                            VideoMsgBody body = new VideoMsgBody();
                            body.setExtra(coverImageURL);
                            message.setBody(body);
                            message.setCoverImgURL(coverImageURL);

                            mAdapter.addData(message);

                            updateMsg(message , 0);
                        }
                    });
                } else {
                    hud.dismiss();
                    Const.showAlert(ChatActivity.this, "上传失败，请稍后重试");
                }
            }
        });
    }

    /**
     * File messages skip the send checks and the upload, keep only the local path, name and size
     * in the body, and pass 1, so the free counter is stored as 2 once confirmed.
     */
    private void sendFileMessage(String name , String type , String path) {
        Message message = getBaseSendMessage(MsgType.FILE);

        FileMsgBody body = new FileMsgBody();
        body.setLocalPath(path);
        body.setDisplayName(FileUtils.getFileName(path));
        body.setSize(FileUtils.getFileLength(path));
        message.setBody(body);
        mAdapter.addData(message);

        updateMsg(message , 1);
    }

    // 录音完成后的回调，返回音频路径和音频长度
    private void sendAudioMessage(String audioPath, final int timeLen) {

        //审核中
        if (QMReview.getReviewState() == QMConfig.Review_State_InReview) {
            // Voice uses the same checks as images, and sendAudio adds its own limits on top.
            sendAudio(audioPath , timeLen);
            return;
        }

        //当前号异常
        if (!isCurrentUserNormal()) {
            showUnusualUserAlert();
            return;
        }

        //对方为vip
        if (_targetUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendAudio(audioPath , timeLen);
            return;
        }
        //当前用户为vip
        if (_currentUser.getLevels() >= Const.USER_LEVEL_VIP)  {
            sendAudio(audioPath , timeLen);
            return;
        }

        //曾经聊过
        if (isChatAlready() == true) {
            sendAudio(audioPath , timeLen);
            return;
        }

        //对方为免费
        if (QMLetterLogic.getLetterSpend(_targetUser.getUserId()) == 1) {
            sendAudio(audioPath, timeLen);
            return;
        }

        // Same stamp flow as text; the recording is sent only when write permission is granted.
        QMLetterLogic.getLetterStamp(new QMLetterLogic.ICompleted() {
            @Override
            public void completed(final int freeCount, int totalCount, String message) {
                showLetterStampNotEnoughAlert(freeCount, new IConfirm() {
                    @Override
                    public void confirm(Boolean agree) {
                        if (agree) {
                            QMLetterLogic.getLetterPermission(QMLetterLogic.QMLetterAct_Write, new QMLetterLogic.IPermissonCompleted() {
                                @Override
                                public void completed(int permission, int consumeLetterNumber, String message) {
                                    if (permission == QMLetterLogic.QMLetterPermission_True) {
                                        sendAudio(audioPath , timeLen);
                                        saveChatAlready();
                                    } else {
                                        Const.showToast(TextUtils.isEmpty(message) ? "未知错误，请重试。" : message);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    private void sendAudio(String audioPath, final int timeLen) {
        resetTipView(true);
        final Message message = getBaseSendMessage(MsgType.AUDIO);

        // Read before any check and before the upload. The counter saved after confirmation is
        // this value plus one.
        final int free_count = isFreeCountValid();
        // These limits apply only outside review and when the target is below VIP. Example: a
        // non-VIP sender with real-name status 1 and counter 0 passes; with counter 1 the counter
        // reaches Send_Free_Message_Count and the VIP prompt appears.
        if ((QMReview.getReviewState() != QMConfig.Review_State_InReview)
                && (_targetUser.getLevels() < Const.USER_LEVEL_VIP)) {
            if ((_currentUser.getLevels() < Const.USER_LEVEL_VIP)) {
                //是免费用户，判断实名认证是否认证
                if (_currentUser.getRealnameAuthentication() <= 0) {
                    // A non-VIP sender with real-name status 0 or below is stopped before the
                    // count check.
                    showPermissionAlert();
                    return;
                }
                //免费用户发送次数
                if (free_count >= Send_Free_Message_Count) {
                    showFreeCountAlert();
                    return;
                }
            }
            //当前号异常
            if (!isCurrentUserNormal()) {
                // Account status is checked again here for senders of any level.
                showUnusualUserAlert();
                return;
            }
        }

        File file = new File(audioPath);
        // A missing file or a length under 1 is rejected before any upload.
        if (!file.exists() || timeLen < 1) {
            Const.showAlert(ChatActivity.this, "音频太短，请重新录制");
            return;
        }
        AudioMsgBody body = new AudioMsgBody();
        body.setLocalPath(audioPath);
        body.setDuration(timeLen);
        message.setBody(body);

        message.setMsgId(message.getUuid());
        message.setTargetUser(_targetUser);
        message.setCurrentUser(_currentUser);
        message.setMessageFrom(Message.SSChatMessageFromMe); //消息来源于自己

        String currentId = _currentUser.getUserId();
        String targetId = _targetUser.getUserId();

        message.setRead(true);
        message.setMsgTag(Message.MessageTag_chat);
        message.setMsgTime(message.getSentTime()); //消息时间
        message.setCurrentId(currentId);
        message.setTargetId(targetId);
        message.setMsgType(MsgType.AUDIO);
        message.setIos_msgType(Message.SSChatMessageTypeVoice);
        message.setText("[语音]");

        final ChatActivity context = ChatActivity.this;
        // No progress dialog. The row appears only after the upload returns a URL.
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_IM_AUDIO, null, new QNOpertaion.Completed() {
            @Override
            public void completed(String url, long fileSize, String fileName, int code) {
                if (!TextUtils.isEmpty(url)) {
                    message.setFileName(fileName);
                    message.setUrl(url);
                    message.setTimeLength(timeLen);
                    mAdapter.addData(message);

                    // Passes the count read earlier, so the stored counter is that value plus one.
                    updateMsg(message , free_count);
                } else {
                    Const.showAlert(context, "上传失败，请稍后重试");

                }

            }
        });
    }

    /**
     * 获取基本的发送消息
     */
    private Message getBaseSendMessage(MsgType type) {
        // Every outgoing message starts with a fresh random uuid, the current time and SENDING
        // status; callers fill in the rest.
        Message message = new Message();
        message.setUuid(UUID.randomUUID() + "");
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(MsgSendStatus.SENDING);
        message.setMsgType(type);

        return message;
    }

    /**
     * 获取基本的接收消息
     */
    private Message getBaseReceiveMessage(MsgType type) {
        // Builds the same base fields as getBaseSendMessage, including SENDING status.
        Message message = new Message();
        message.setUuid(UUID.randomUUID() + "");
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(MsgSendStatus.SENDING);
        message.setMsgType(type);

        return message;
    }

    private void updateUI(Message message) {

        // Used for incoming messages: the list scrolls to the end and the message is marked SENT.
        mRvChat.scrollToPosition(mAdapter.getItemCount() - 1);
        message.setSentStatus(MsgSendStatus.SENT);

        int pos = 0;

        // Keeps the last row whose msgId matches. With no match, pos stays 0 and the first row is
        // refreshed.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            Message item = mAdapter.getData().get(i);
            if (message.getMsgId().equals(item.getMsgId())) {
                pos = i;
            }
        }

        mAdapter.notifyItemChanged(pos);

    }

    private void updateMsg(final Message message , final int freeCount) {
        // Scrolls first, while the row shows SENDING, and the socket confirmation later updates
        // it.
        mRvChat.scrollToPosition(mAdapter.getItemCount() - 1);

        // The callback does not use its arguments; it works on the captured message and free
        // count.
        QMSocket.SendMessage(message, new QMSocket.SendMessageCallBackBlock() {
            @Override
            public void onSendMessage(String type, int parm, Message msg) {
                message.setSentStatus(MsgSendStatus.SENT);
                int pos = 0;

                // Finds the last row with the same uuid. pos stays 0 when none matches.
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    Message item = mAdapter.getData().get(i);
                    if (message.getUuid().equals(item.getUuid())) {
                        pos = i;
                    }
                }

                // Once the socket confirms, the message is cached and the counter is set to the
                // passed value plus one. Text, image and video pass 0 and leave it at 1, the
                // WeChat reply passes 1 and leaves 2, and voice passes the value read before
                // sending. With the limit at 1, any confirmed message from a non-VIP therefore
                // blocks later voice messages to non-VIP targets for the rest of today.
                QMMessageCache.saveMessage(message);

                //发送信息，免费次数加一
                saveFreeCount(freeCount + 1);

                // Runs after every confirmed send, so the first confirmed message of a session can
                // record the new-chat or reply action.
                setupChatRelationship();

                // Redraws the row so it shows the SENT status.
                mAdapter.notifyItemChanged(pos);
            }
        });

    }

    //TODO   点击事件
    private void configOnClickListener() {
        // Avatar taps open a profile through goProfile.
        mAdapter.setHeaderClicked(new ChatAdapterV1.IHeaderClicked() {
            @Override
            public void onClick(Message message) {
                goProfile(message);
            }
        });

        // Content taps pass the row's voice icon along so playback can use it.
        mAdapter.setContentClicked(new ChatAdapterV1.IContentClicked() {
            @Override
            public void onItemClick(Message message, ImageView iv_audio) {
                ChatActivity.this.onContenClicked(message , iv_audio);
            }
        });

        mAdapter.setWechatAction(new ChatAdapterV1.IWechatAction() {
            @Override
            public void onClick(final Message message, int messageFrom, boolean isAgree) {
                // The choice comes from the message's stored status, not from the isAgree
                // argument. Status 1 sends the user's own contact id, and any other value sends a
                // refusal.
                final int state = message.getWechatStatus();

                //同意
                if (state == 1) {
                    final String weixin = _currentUser.getWeixin();

                    // Without a saved contact id nothing is sent, and the user is told where to
                    // add one.
                    if (TextUtils.isEmpty(weixin)) {
                        showWechatEmptyAlert();
                        return;
                    }
                    String content = "微信号：" + weixin;
                    sendExchangeWechat(content, state);

                } else {
                    String content = "拒绝联系方式交换请求";
                    sendExchangeWechat(content, state);
                }

            }
        });
    }

    private void showWechatEmptyAlert() {
        Const.showAlert(ChatActivity.this, "您尚未填写联系方式，请在“我的-编辑资料-微信和QQ”填写后重试");
    }

    /**
     * Sends the answer as plain text outside the stamp and VIP checks; only the interval check
     * applies.
     */
    private void sendExchangeWechat(String content, final int state) {
        //发送文本
        if (timeIntervalValid() == false) {
            Const.showAlert(ChatActivity.this, "消息间隔太短");
            return;
        }

        final Message message = getBaseSendMessage(MsgType.TEXT);
        TextMsgBody body = new TextMsgBody();
        body.setMessage(content);

        message.setBody(body);

        message.setMsgId(message.getUuid());
        message.setTargetUser(_targetUser);
        message.setCurrentUser(_currentUser);
        message.setMessageFrom(Message.SSChatMessageFromMe); //消息来源于自己

        String currentId = _currentUser.getUserId();
        String targetId = _targetUser.getUserId();

        message.setRead(true);
        message.setMsgTag(Message.MessageTag_chat);
        message.setMsgTime(message.getSentTime()); //消息时间
        message.setCurrentId(currentId);
        message.setTargetId(targetId);
        message.setMsgType(MsgType.TEXT);
        message.setIos_msgType(Message.SSChatMessageTypeText);

        message.setText(content);
        // parm marks the text as agree (y) or refuse (n), following state.
        message.setParm((state == 1) ? "wechat=y" : "wechat=n");

        mAdapter.addData(message);

        // Passes 1, so the free counter is stored as 2 once confirmed.
        updateMsg(message , 1);
    }

    private void onContenClicked(Message message, ImageView iv_audio) {
        // Dispatch uses the ios message type rather than MsgType. Text and any other type do
        // nothing.
        int type = message.getIos_msgType();
        //文本 图片  语音  视频
        if (type== Message.SSChatMessageTypeText) {

        } else if (type== Message.SSChatMessageTypeImage) {
            showImageBrowser(message);
        } else if (type== Message.SSChatMessageTypeVoice) {
            showAudio(message , iv_audio);
        } else if (type== Message.SSChatMessageTypeVideo) {
            showVideo(message);
        } else {
            //其他（文件等）

        }
    }

    private void showImageBrowser(Message message) {
        List<String> showImageUrls = new ArrayList<>();
        // Only this message's remote URL is listed, so the preview holds one image at index 0.
        showImageUrls.add(message.getUrl());

        ImagePreview
                .getInstance()
                .setContext(ChatActivity.this)
                .setShowDownButton(false)
                .setIndex(0)
                .setImageList(showImageUrls)
                .start();
    }

    private void showAudio(Message message , ImageView iv_audio) {
        // Stores the tapped row's icon before playback starts.
        ivAudio = iv_audio;

        //播放url路径的语音
        MediaManager.playSound(ChatActivity.this, message.getUrl(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // The shared player is released as soon as playback finishes.
                MediaManager.release();
            }
        });
    }

    private void showVideo(Message message) {
        String videoUrl = message.getUrl();
        // An empty URL stops here with an alert instead of opening the player.
        if (TextUtils.isEmpty(videoUrl)) {
            Const.showAlert(ChatActivity.this, "无效的URL");
            return;
        }
        Intent intent = new Intent(ChatActivity.this, QMPlayerActivity.class);
        Bundle b = new Bundle();

        // The player screen reads the video address from the "url" extra.
        b.putString("url", videoUrl);
        intent.putExtras(b);
        startActivity(intent);
    }

    //跳转到用户详情
    private void goProfile(Message message) {
        // Own messages open the current user's profile. The other user's profile does not open
        // when their status is banned, liar, test or system.
        int from = message.getMessageFrom();
        Intent intent = new Intent(ChatActivity.this, UserProfileActivity.class);

        UserInfoModel userInfo;

        if (from == Message.SSChatMessageFromMe) {
            userInfo = _currentUser;
        } else {
            userInfo = _targetUser;
            if ((userInfo.getUserStatus() == Const.USER_STATUS_Ban) ||
                    (_targetUser.getUserStatus() == Const.USER_STATUS_Lier) ||
                    (_targetUser.getUserStatus() == Const.USER_STATUS_Test)  ||
                    (_targetUser.getUserStatus() == Const.USER_STATUS_System) ) return;
        }

        Bundle b = new Bundle();
        // Passes the profile model itself along with its id and a flag saying the profile was
        // opened from chat.
        b.putString("targetId", userInfo.getUserId());
        b.putSerializable( "userInfo", userInfo);
        b.putBoolean( "fromChat", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * 检查录音和存储权限，未授权则申请
     */
    public void checkPermission() {
        // 检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        int checkPermission = -1;
        // Runtime permissions exist from API 23 on. Both are requested together as soon as one is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are requested together with code 200, which
            // onRequestPermissionsResult matches.
            String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            for (int i = 0; i < perms.length; i++) {
                checkPermission = ContextCompat.checkSelfPermission(this, perms[i]);
                // The first missing permission triggers one request for both, and the loop stops.
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, perms, 200);
                    break;
                }
            }
        }

    }

    /**
     * 权限处理回调，有未授权的权限时跳转到应用设置页
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If any requested permission was denied, the app's system settings page opens. b starts
        // true, so an empty result opens nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 200) {
                boolean b = true;
                for (int i = 0; i < permissions.length; i++) {
                    // Stops at the first denied permission.
                    b = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    if (b == false)

                        break;
                }
                if (b == false) {

                    Intent localIntent = new Intent();
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
                    startActivityForResult(localIntent, 200);
                    return;
                }

            }

        }

    }

    private void configUser() {
        //首先用缓存内的用户信息
        _currentUser = UserInfoCache.getUserInfoWithTargetId(QMShared.currentUserId());
        // The cached profiles are set first so the send checks have models at once. Both are then
        // replaced by the network callbacks below.
        _targetUser = UserInfoCache.getUserInfoWithTargetId(_sessionId);

        UserLogic.getUserProfile(_sessionId, new UserLogic.UserProfileCallBack() {
            @Override
            public void completed(UserInfoModel userInfo, boolean fromCache) {
                _targetUser = userInfo;
                // Shows a ban or violation alert about the other user, then redraws the rows and
                // resets the banner.
                showAlert(_targetUser, true);
                mAdapter.notifyDataSetChanged();
                // Passing false keeps the banner only for pairs that chatted before under the paid
                // rules.
                resetTipView(false);
            }
        });

        UserLogic.getCurrenctUserProfile(new UserLogic.UserProfileCallBack() {
            @Override
            public void completed(UserInfoModel userInfo, boolean fromCache) {
                _currentUser = userInfo;

                // The permission request starts after the profile arrives and replaces
                // _currentUser again when it returns. That can happen after the save and banner
                // update below.
                UserLogic.getCurrenctUserPermission(_currentUser, new UserLogic.UserPermissionCallBack() {
                    @Override
                    public void completed(UserInfoModel user) {
                        _currentUser = user;
                        //更新当前用户的信息到缓存
                        UserInfoCache.saveUserInfoModel(user);
                    }
                });

                // Shows a ban or violation alert about the current user.
                showAlert(_currentUser, false);
                // 更新本地存储的用户资料
                UserInfoCache.saveUserInfoModel(_currentUser);
                resetTipView(false);
            }
        });

    }

    private void showAlert(UserInfoModel user, boolean isOther) {
        int status = user.getUserStatus();
        // Default and available users get no alert.
        if (status == Const.USER_STATUS_Default || status == Const.USER_STATUS_Available) return;

        String alertMsg = "";
        if (user.getUserStatus() == Const.USER_STATUS_Ban)
        {
            if (isOther) {
                alertMsg = "对方账户已被封禁，将不会接收您的消息！";
            }
            else
            {
                alertMsg = "您的账户已被封禁，请联系客服！";
            }
        }
        else if (user.getUserStatus() == Const.USER_STATUS_Lier)
        {
            if (isOther) {
                alertMsg = "对方账户已严重违规，已被标记，将不会接收您的消息！";
            } else {
                alertMsg = "您的账户严重违规，已被标记，请联系客服！";
            }

        }

        // Any other status leaves the message empty, and nothing is shown.
        if (alertMsg.length() <= 0) return;

        Const.showAlert(ChatActivity.this, alertMsg);
    }


    private interface IConfirm {
        /**
         * Receives true only when the user chose to spend a stamp.
         */
        void confirm(Boolean agree);
    }

    private void showFreeCountAlert() {

        // The second button closes the dialog and opens the VIP purchase screen.
        Const.showAlert(ChatActivity.this, "请先购买vip，解锁聊天。（提高诚意度，过滤非真诚用户）", "确定", "购买VIP", new SweetAlertDialog.OnSweetClickListener() {
             @Override
             public void onClick(SweetAlertDialog sweetAlertDialog) {
             sweetAlertDialog.dismiss();
             }
         },
        new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                goPay();
            }
        });
    }

    private void showPermissionAlert() {

        // Same two buttons as showFreeCountAlert, with the real-name message.
        Const.showAlert(ChatActivity.this, "请先实名认证！购买vip无此限制。", "确定", "购买VIP", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                },
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        goPay();
                    }
                });
    }

    //提示用户数据异常的弹窗
    private void showUnusualUserAlert() {
        // Account status alert shown by each send check.
        Const.showAlert(ChatActivity.this, "当前账户存在异常，无法正常通信，请及时联系客服处理，谢谢");
    }

    /**
     * Returns today's stored count; sendAudio compares it with Send_Free_Message_Count.
     */
    private int isFreeCountValid() {

        String today = QMDate.getToday();

        // The counter is kept per day: its key is "free_count_" plus today's date and the user id,
        // and it reads 0 when not yet written today.
        return Config.getInt("free_count_" + today + _currentUser.getUserId(), 0);
    }

    /**
     * The count is overwritten, not added to, and VIP senders never write it.
     */
    private void saveFreeCount(int count) {

        if (_currentUser.getLevels() >= Const.USER_LEVEL_VIP) {
            return;
        }

        String today = QMDate.getToday();

        // Uses the same key as isFreeCountValid, so a new day starts from 0.
        Config.putInt("free_count_" + today + _currentUser.getUserId(), count);
    }

    private boolean isCurrentUserNormal() {
        // Only banned and liar statuses count as abnormal; every other status passes.
        return !((_currentUser.getUserStatus() == Const.USER_STATUS_Ban) || (_currentUser.getUserStatus() == Const.USER_STATUS_Lier));
    }

    /**
     * The first call always passes. If QMDate.getInterval reports under one second since the last
     * accepted send, the call fails and _currentDate is not moved, so the gap is measured from the
     * last message that went out.
     */
    private boolean timeIntervalValid() {
        Date now = new Date();
        if (_currentDate != null) {
            int second = QMDate.getInterval(_currentDate, now);
            if (second < 1)  { //秒
                return false;
            }
        }

        // Updated only on success.
        _currentDate = now;

        return true;
    }

  //去购买界面
    private void goPay() {
        Intent intent = new Intent(ChatActivity.this, MemberCenterActivity.class);
        Bundle b = new Bundle();
        // The purchase screen receives the current profile model.
        b.putSerializable("userInfo", _currentUser);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void showMenu() {
        TopRightMenu topRightMenu = new TopRightMenu(this);

        List<MenuItem> data = new ArrayList<>();

        data.add(new MenuItem("举报"));
        data.add(new MenuItem("屏蔽"));

        // Fixed 320 by 320 menu, dropped below the right title button and shifted 225 to the left.
        topRightMenu.setHeight(320)
                .setWidth(320)
                .showIcon(false)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(data)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int index) {
                        menuAction(index);
                    }
                })
                .showAsDropDown(_titleBar.getRightImageButton(), -225, 0);
    }

    private void menuAction(int index) {
        // Index 0 reports and 1 blocks, matching the order the items were added.
        if (index == 0)
            goReport();
        else if (index == 1)
            addToBlackListAction();
    }

    private void goReport() {
        Intent intent = new Intent(this, ReportActivity.class);
        Bundle b = new Bundle();
        // The report screen gets only the target's id.
        b.putString("targetId", _sessionId);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void addToBlackListAction() {
        // The first button cancels and the second one blocks.
        Const.showAlert(ChatActivity.this, "拉黑后将不会收到对方发来的消息，可在“系统设置--黑名单”中解除，是否拉黑?", "取消", "拉黑", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                },
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        saveBlack();
                    }
                });
    }

    private void saveBlack() {
        // The block time is formatted from now and set on the target model before it is saved to
        // the block cache. The screen stays open afterwards.
        String blackTime = QMDate.StringFromDate(new Date());
        _targetUser.setBlackTime(blackTime);
        QMBlackCache.saveBlack(_targetUser);

        Const.showAlert(ChatActivity.this, "已加入黑名单，将不会收到对方发来的消息");
    }
}
