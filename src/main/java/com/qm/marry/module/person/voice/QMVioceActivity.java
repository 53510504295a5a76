/*
 * An Android screen where the user records a voice introduction, plays it back and submits it for
 * review. A long press on the wave button starts a take, and a one-second Timer updates the clock
 * label until the user releases or 30 seconds pass. The recorder's didFinish callback keeps the
 * file path and duration only when the duration is between 3 and 30. Submitting fetches upload
 * info, saves the profile voice value, then uploads the file. Recording state is shared across
 * callbacks and the timer thread through the flags _canStart, _isLongPress and _isTimeOver.
 */
package com.qm.marry.module.person.voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.chat.widget.MediaManager;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.auth.AuthModel;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;
import com.qm.marry.module.person.voice.Wave.WaveView;
import com.qm.marry.module.person.voice.record.IRecorderProtocal;
import com.qm.marry.module.person.voice.record.QMRecorder;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QMVioceActivity extends AppCompatActivity {
    /**
     * Filled by configUserInfo; saveUserProfile overwrites its voice fields before the profile is
     * saved and cached.
     */
    private UserInfoModel _userInfo;
    private WaveView _recordButton;
    private TextView _againVoiceButton;
    private TextView _submitButton;
    private TextView _alertLabel;
    /**
     * True only when a voice URL exists and the voice value has the ">>>" separator; it decides
     * which status branch configDataSource shows.
     */
    private boolean _isExist; //是否有录音

    private Timer _timer;
    private TimerTask _timerTask;
    private boolean _canStart; //是否能开始长按录制音频
    /**
     * Set by the long click and cleared on the first single-pointer ACTION_UP, so a release that
     * follows a plain tap does not stop anything.
     */
    private boolean _isLongPress;
    /**
     * False only while a timed take runs; saveUserProfile and againVoiceAction do nothing while it
     * is false.
     */
    private boolean _isTimeOver;
    /**
     * Seconds counter read on each timer tick; it starts at 1 and ends the take once it reaches
     * 30.
     */
    private int _timeout;
    /**
     * Written only by didFinish with a value from 3 to 30; it becomes the suffix of the saved
     * voice value.
     */
    private int _recordDuration;
    /**
     * Written by each timer tick, but saveUserProfile resets it from _recordDuration before using
     * it.
     */
    private int _secIndex;
    private QMRecorder _recorder;
    /**
     * When non-empty, preview plays this local file instead of the server URL.
     */
    private String _recordPath;



    /**
     * Falls back to an empty Bundle and a new UserInfoModel, so _userInfo is never null after this
     * runs.
     */
    private void configUserInfo(){
        Bundle args = getIntent().getExtras();
        if (args == null)
            args = new Bundle();
        UserInfoModel userInfo = (UserInfoModel)args.getSerializable("userInfo");
        if (userInfo == null) {
            userInfo = new UserInfoModel();
        }
        _userInfo = userInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qm_vioce);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    releasePlayer();
                    finish();
                }
            }
        });

        // Order matters: configViews must bind the views before configDataSource writes to them,
        // and configUserInfo must set _userInfo before it is read.
        checkPermission();
        setupRecorder();
        configUserInfo();
        configViews();
        configDataSource();
    }

    private void configViews(){
        _recordButton = findViewById(R.id.record_btn);
        _againVoiceButton = findViewById(R.id.againVoiceButton);
        _submitButton = findViewById(R.id.submitButton);
        _alertLabel = findViewById(R.id.status_textView);
        setupListeners();
    }


    private void setupListeners() {
        // Returning true consumes the long click, so the click listener's preview does not also
        // fire. A take starts only while _canStart is true.
        _recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                _isLongPress = true;
                releasePlayer();
                if (_canStart) {
                    _recordButton.startAnimation();
                    showTimeAction();
                    _recorder.startRecording();
                }
                return true;
            }
        });
        // Stops the take on release, but only if a long press is active and recording was allowed.
        _recordButton.setLongPress(new WaveView.ILongPress() {
            @Override
            public void longPress(MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
                    if (_isLongPress) {
                        _isLongPress = false;
                        if (_canStart) {
                            _recordButton.stopAnimation();
                            // The take ends now, so the timer's next tick does not end it again.
                            _timer.cancel();
                            // Re-enables submit and re-record, which are ignored while a take
                            // runs.
                            _isTimeOver = true;
                            setupWillCommit();
                        }
                    }
                }
            }
        });
        _recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                //试听音频
               preparePlayAudio();
            }
        });
        _submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                saveUserProfile();
            }
        });
        _againVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                againVoiceAction();
            }
        });
    }

    /**
     * The bounds 3 and 30 passed here match the checks in didFinish and saveUserProfile.
     */
    private void setupRecorder(){

        IRecorderProtocal recordProtocal = new IRecorderProtocal() {
            @Override
            public void didStart(String fileName, int maxDuration) {
            }

            @Override
            public void didFinish(String fileName, int duration) {
                // For example, a 2-second take shows the toast and resets to the normal state,
                // while _recordPath and _recordDuration keep any values from an earlier accepted
                // take.
                if (duration < 3 || duration > 30) {
                    Const.showToast("最短3秒，最长30秒");
                    setupNormal();
                    return;
                }
                _recordPath = fileName;
                _recordDuration = duration;
            }

            @Override
            public void didCancel(String fileName, int duration) {

            }

            @Override
            public void didStop(String fileName, int duration) {

            }

            @Override
            public void onError(String fileName, int duration) {

            }
        };
        _recorder = new QMRecorder(this, 3, 30, recordProtocal);
    }



    private void destroyStreamer(){

    }

    /**
     * Releases only while MediaManager reports it has started, so calling this with nothing
     * playing does nothing.
     */
    private void releasePlayer(){
        if(MediaManager.isStart()){
            MediaManager.release();
        }
    }

    /**
     * Re-recording is allowed only when no take is running.
     */
    private void againVoiceAction(){
        if (_isTimeOver) {
            releasePlayer();
            setupNormal();
        }
    }

    /*---------------------- state action -----------*/
    private void setupNormal(){
        //重新录  显示录音按钮是可点击的
        _alertLabel.setTextColor(getResources().getColor(R.color.text_color));
        _alertLabel.setText("长按按钮录音，最短3秒，最长30秒");
        _againVoiceButton.setVisibility(View.INVISIBLE);
        _submitButton.setVisibility(View.INVISIBLE);
        _canStart = true;

        // Cancelling both the timer and its task keeps a pending tick from changing the label
        // after the reset. The null checks cover a screen where no take has begun.
        _recordButton.stopAnimation();
        if (_timer != null) {
            _timer.cancel();
        }
        if (_timerTask != null) {
            _timerTask.cancel();
        }
    }

    /**
     * Changes only the labels and buttons; _canStart keeps the false value that configDataSource
     * set for an existing voice.
     */
    private void setupReviewPassed(){
        //过审了
        _againVoiceButton.setText("重录");
        _submitButton.setVisibility(View.INVISIBLE);
        _alertLabel.setText("审核通过");
        _alertLabel.setTextColor(getResources().getColor(R.color.theme_color));
    }

    private void setupReviewIng(){
        _alertLabel.setText("审核中（可重新录制上传）");
        _alertLabel.setTextColor(getResources().getColor(R.color.theme_color));
        _submitButton.setVisibility(View.INVISIBLE);
        _recordButton.stopAnimation();
        // Blocks long-press recording until the user taps 重录, which goes through againVoiceAction
        // to setupNormal.
        _canStart = false;
    }

    private void setupReviewRejected(){
        _alertLabel.setText("审核未通过（可重新录制上传）");
        _alertLabel.setTextColor(getResources().getColor(R.color.color_red));
    }

    /**
     * Posted to the UI thread because the timer thread also calls this. Both ways of ending a take
     * reach _recorder.finishRecord here, and clearing _canStart blocks a new take.
     */
    private void setupWillCommit(){
        //录制完成，展示试听  重录
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _canStart = false;
                _alertLabel.setText("点击试听");
                _alertLabel.setTextColor(getResources().getColor(R.color.text_color));
                _alertLabel.setTextSize(16);
                _againVoiceButton.setVisibility(View.VISIBLE);
                _submitButton.setVisibility(View.VISIBLE);
                _recorder.finishRecord();
                _recordButton.stopAnimation();
            }
        });
    }

    private void setupRecording(){
        //录制中时间显示
        _alertLabel.setText("00:00");
        _alertLabel.setTextSize(24);
        _alertLabel.setTextColor(getResources().getColor(R.color.color_red));
    }

    private void setupEndRecord() {
        _alertLabel.setTextSize(24);
        _alertLabel.setTextColor(getResources().getColor(R.color.color_red));
    }

    /*----------------- 数据处理 ------------*/
    private void configDataSource() {
        // Marks no take as running, so submit and re-record respond from the start.
        configAudioToCache();
        _isTimeOver = true;

        //判断音频是否存在，存 过审、未过审、审核中状态, 不存在默认模式
        if (TextUtils.isEmpty(_userInfo.getVoiceURL())
                || !_userInfo.getVoice().contains(">>>")
        ) {
            // A stored voice counts only in the key>>>duration form that saveUserProfile writes,
            // such as "k1>>>12"; otherwise recording is allowed straight away.
            _canStart = true;
            _isExist = false;
        } else {
            _canStart =false;
            _isExist = true;
        }

        // For an existing voice whose status matches none of the three constants, only the submit
        // button is hidden and the labels stay unchanged.
        _submitButton.setVisibility(View.VISIBLE);
        if (_isExist) {
            _submitButton.setVisibility(View.INVISIBLE);
            if (_userInfo.getVoice_ok() == AuthModel.Review_Passed) {
                setupReviewPassed();
            } else if (_userInfo.getVoice_ok() == AuthModel.Review_Ing) {
                setupReviewIng();
            } else if(_userInfo.getVoice_ok() == AuthModel.Review_Rejected) {
                setupReviewRejected();
            }
        } else{
            setupNormal();
        }
    }


    private void configAudioToCache() {
        String url = _userInfo.getVoiceURL();
    }

    /*------------- 保存资料逻辑 --------------*/
    private void commitWithPath(String path, String token, String url, String key){
        // Runs only after the profile save succeeds. The progress dialog is dismissed on every
        // completion, and an empty fileURL or fileName counts as failure. On success, the
        // already-updated _userInfo is cached and the screen switches to the under-review state.
        File file = new File(path);
        SweetAlertDialog progressHud = Const.showProgress(this);
        QNOpertaion.UploadWithData(file, url, token, key, new QNOpertaion.UploadProgressBlock() {
            @Override
            public void progress(double progress) {
                //不需要
            }
        }, new QNOpertaion.Completed() {
            @Override
            public void completed(String fileURL, long fileSize, String fileName, int code) {
                progressHud.dismissWithAnimation();
                if(TextUtils.isEmpty(fileURL) || TextUtils.isEmpty(fileName)) {
                    Const.showToast("上传失败");
                    return;
                }
                //缓存用户资料
                UserInfoCache.saveUserInfoModel(_userInfo);
                setupReviewIng();
                Const.showToast("成功提交，请耐心等待审核");
            }
        });
    }

    private void saveUserProfile() {

        // A submit while the timer runs is ignored.
        if (!_isTimeOver)
            return;
        destroyStreamer();

        // Captured now so the callbacks further down use this take's path.
        String audioPath = _recordPath;

        // For example, with nothing recorded the duration is 0, and a 31-second value is also
        // rejected here before any network call.
        _secIndex = _recordDuration;
        if (_secIndex < 3 || _secIndex > 30) {
            Const.showToast("最短3秒，最长30秒");
            return;
        }

        QNOpertaion.GetUploadInfoWithFileType(QNOpertaion.QN_UPLOAD_FILE_TYPE_SELF_INTRODUCTION, new QNOpertaion.UploadProgressBlock() {
            @Override
            public void progress(double num) {

            }
        }, new QNOpertaion.ICompleted() {
            @Override
            public void completed(String url, String token, String key, int resultCode) {
                Map<String, String> params = new HashMap<>();
                _userInfo.setVoiceDuration(_secIndex);
                // For example, key "k1" and a 12-second take give "k1>>>12", the form
                // configDataSource later recognises.
                String voiceValue = key + ">>>" + _recordDuration;
                _userInfo.setVoiceURL(url);
                _userInfo.setVoice(voiceValue);
                _userInfo.setVoice_ok(AuthModel.Review_Ing);

                String valueVoice = _userInfo.getVoice();
                if (!TextUtils.isEmpty(valueVoice))
                    params.put("voice", valueVoice);
                params.put("uid", _userInfo.getUserId());
                if (params.size() <= 1)
                    return;
                // The file is uploaded only after the server accepts the profile fields; otherwise
                // the server message, or 保存失败, is shown.
                UserLogic.saveUserProfile(params, new UserLogic.SaveUserCallBack() {
                    @Override
                    public void completed(int code, String message) {
                        if (code == Const.HTTP_Response_Code_Success) {
                            commitWithPath(audioPath, token, url, key);
                        } else {
                            Const.showToast(TextUtils.isEmpty(message)? "保存失败":message);
                        }
                    }
                });
            }
        });
    }

    /*-----------播放音频--------------*/
    private void preparePlayAudio() {
        String audioUrl = _userInfo.getVoiceURL();
        // A local take, once recorded, takes priority over the previously submitted server voice.
        if (!TextUtils.isEmpty(_recordPath))
            audioUrl = _recordPath;

        if (TextUtils.isEmpty(audioUrl)) {
            Const.showToast("录音不存在，请录制后再试听");
            return;
        }

        // The completion listener stops this animation and releases the player when playback ends.
        _recordButton.startAnimation();
        MediaManager.playSound(this, audioUrl, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                _recordButton.stopAnimation();
                MediaManager.release();
            }
        });
    }

    /*-------------- 计时器 ---------------*/
    private void showTimeAction() {
        setupRecording();
        // The first tick fires at once and shows "00:01". Tick n shows n seconds and sets _timeout
        // to n+1, so on the 30th tick, about 29 seconds in, the take ends.
        _timeout = 1;
        _isTimeOver = false;
        _timer = new Timer();
        DecimalFormat df = new DecimalFormat("00");
        _timerTask = new TimerTask() {
            public void run() {
                // If _canStart has gone false, the tick ends the take through the same path as the
                // 30-second limit.
                if (_canStart) {
                    if (_timeout >= 30) {
                        _timer.cancel();
                        _timerTask.cancel();
                        _isTimeOver = true;
                        setupWillCommit();
                    } else {
                        // Minutes and seconds are each padded to two digits; for example, _timeout
                        // 75 would read "01:15", although the 30 cap ends the take before that.
                        String timeText = df.format(_timeout / 60) + ":" + df.format(_timeout % 60);
                        // Ticks come on the timer's thread; the label is changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _alertLabel.setText(timeText);
                            }
                        });
                        _timeout++;
                        _secIndex = _timeout;
                    }
                } else {
                    _timer.cancel();
                    _timerTask.cancel();
                    _isTimeOver = true;
                    setupWillCommit();
                }
            }
        };
        // Delay 0 and period 1000 ms give one tick per second, starting immediately.
        _timer.schedule(_timerTask, 0, 1000);
    }


    /*-----------------  权限 ------------*/
    public void checkPermission() {
        // If any one of the permissions is missing, both are requested together under code 200,
        // which onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String [] permission = new String [] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permission, 200);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 200) {
                // The first denied permission opens this app's system settings page, and the loop
                // stops there.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 200);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then any playing audio is released.
        super.onBackPressed();
        releasePlayer();
    }
}
