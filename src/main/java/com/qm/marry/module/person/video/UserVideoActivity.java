/*
 * Lets the user pick a local video, upload it with a generated thumbnail, and save the resulting
 * reference to their profile. It can also open the uploaded video in QMVideoActivity. _userInfo,
 * taken from the "userInfo" extra or newly created, is the state every step reads and updates.
 * Picking a video starts the flow through upload, which uploads the video and then its thumbnail.
 * Only when both succeed does it store "fileName>>>coverName>>>duration" in the model and reveal
 * the commit button. Committing sends "video" and "uid" through UserLogic.saveUserProfile. On
 * success the model is cached and the review tip is refreshed.
 */
package com.qm.marry.module.person.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import xyz.doikki.videoplayer.util.L;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.auth.AuthModel;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVideoActivity extends AppCompatActivity {

    private UserInfoModel _userInfo;
    private SimpleDraweeView _playBtn;
    private TextView _commitBtn;
    private TextView _tipLabel;
    private SimpleDraweeView _playerBgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_video);

        // configViews must come first because the later steps write into its views. configUserInfo
        // must precede the two steps that read _userInfo.
        configViews();
        configUserInfo();
        configVideoStatus();
        configDataSource();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
        CommonTitleBar titleBar = this.findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String title) {
                // 2: left button closes, 4: right button picks a video
                if(action == CommonTitleBar.ACTION_LEFT_BUTTON){
                    finish();
                }else if(action == CommonTitleBar.ACTION_RIGHT_BUTTON){
                    showVideoCenter();
                }
            }
        });
    }

    private void configDataSource() {
        // Shows the stored cover image, if any, as the player background.
        String videoCoverImage = _userInfo.getVideoCoverImage();
        if(!TextUtils.isEmpty(videoCoverImage)){
            // Every "mp4" in the URL becomes "jpg", e.g. ".../a.mp4" turns into ".../a.jpg", so a
            // video URL stored as the cover still loads as an image.
            if(videoCoverImage.contains("mp4")){
                videoCoverImage = videoCoverImage.replace("mp4","jpg");
            }
            _playerBgView.setImageURI(videoCoverImage);
        }
    }

    private void showVideoCenter() {
        PictureFileUtil.openVideoMedia(this, new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> selectList) {
                // Only the first selected item is uploaded; an empty selection does nothing.
                if (selectList.size() > 0) {
                    final LocalMedia media = selectList.get(0);
                    upload(media);
                }
            }
        });
    }

    /**
     * Returns a frame taken by MediaMetadataRetriever, or null when the file does not exist.
     */
    private Bitmap getVideoThumbnail(String path) {
        File videoFile = new File(path);
        if(!videoFile.exists()){
            L.e("视频文件不存在");
            return null;
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        return media.getFrameAtTime();
    }

    private byte[] getBytesWithBitmap(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
        // Encodes at JPEG quality 100, the highest setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos) ;
        return baos.toByteArray() ;
    }

    /**
     * Returns the duration in whole seconds, or 0 when the file is missing or has no duration
     * metadata.
     */
    private int getDuration(File path) {
        if(!path.exists()){
            L.e("视频文件不存在");
            return 0;
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path.getAbsolutePath());
        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Metadata duration is in milliseconds and integer division truncates, e.g. "15800" gives
        // 15.
        return TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration) / 1000;
    }

    private void upload(final LocalMedia mediaFile) {
        String videoPath = mediaFile.getRealPath();
        File videoFile = new File(videoPath);
        Bitmap bitMap = getVideoThumbnail(videoPath);
        // Without a thumbnail, nothing is uploaded and the user sees a failure alert.
        if (bitMap == null) {
            Const.showAlert(UserVideoActivity.this,"上传失败");
            return;
        }
        _playerBgView.setImageBitmap(bitMap);
        final byte[] imageData = getBytesWithBitmap(bitMap);
        // Thumbnail bytes and duration are computed before the upload starts, so the callbacks
        // below capture final values.
        final int duration = getDuration(videoFile);
        // The progress dialog is dismissed on each end path: video failure, thumbnail failure or
        // thumbnail success.
        final SweetAlertDialog dialog = Const.showProgress(UserVideoActivity.this);
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(videoFile, QNOpertaion.QN_UPLOAD_FILE_TYPE_NORMAL_VIDEO, new QNOpertaion.UploadProgressBlock() {
            @Override
            public void progress(double percent) {

            }
        }, new QNOpertaion.Completed() {
            @Override
            public void completed(String fileURL, long fileSize, final String fileName, int code) {
                if(code == 200){
                    // The video URL and review status are set before the thumbnail upload, so they
                    // keep these values even if that second upload fails.
                    _userInfo.setVideoURL(fileURL);
                    _userInfo.setVideo_ok(AuthModel.Review_Ing);
                    // The thumbnail is uploaded only after the video upload returns code 200, so
                    // the cover always follows a stored video.
                    QNOpertaion.UpLoadBytes(imageData, QNOpertaion.QN_UPLOAD_FILE_TYPE_VIDEO_THUMBNAIL, new QNOpertaion.UploadProgressBlock() {
                        @Override
                        public void progress(double percent) {

                        }
                    }, new QNOpertaion.Completed() {
                        @Override
                        public void completed(String fileURL, long fileSize, final String coverName, int code) {
                            dialog.dismiss();
                            if (code != 200) {
                                Const.showAlert(UserVideoActivity.this,"上传失败");
                                return;
                            }
                            // Joins the two returned names and the duration with ">>>", e.g. "a"
                            // and "b" at 15 seconds give "a>>>b>>>15". configVideoStatus later
                            // checks for that separator.
                            String value = fileName + ">>>" + coverName + ">>>" + duration;
                            _userInfo.setVideo(value);
                            _userInfo.setVideoCoverImage(fileURL);
                            configDataSource();
                            // The commit button appears only after both uploads succeed.
                            _commitBtn.setVisibility(View.VISIBLE);
                        }
                    });
                }else
                {
                    dialog.dismiss();
                    Const.showAlert(UserVideoActivity.this,"上传失败");
                }
            }
        });
    }

    private void configViews() {
        _playBtn = this.findViewById(R.id.video_play_btn);
        _commitBtn = this.findViewById(R.id.commit_btn);
        _tipLabel = this.findViewById(R.id.tip_textView);
        _playerBgView = this.findViewById(R.id.player_bgView);

        _playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparePlayerVideo();
            }
        });

        _commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserProfile();
            }
        });
    }

    /**
     * Opens the player with the uploaded URL, not the local file. Without a URL the user sees a
     * toast.
     */
    private void preparePlayerVideo() {
        String videoURL = _userInfo.getVideoURL();
        if(TextUtils.isEmpty(videoURL)){
            Const.showToast("未上传视频");
            return;
        }
        Intent intent = new Intent(UserVideoActivity.this,QMVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoPath",videoURL);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void saveUserProfile() {
        // An empty video value means no upload has completed yet, so there is nothing to save.
        String video = _userInfo.getVideo();
        if(TextUtils.isEmpty(video)){
            Const.showToast("请选择视频");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("video",video);
        map.put("uid",_userInfo.getUserId());

        if(map.size() <= 1){
            return;
        }
        
        UserLogic.saveUserProfile(map, new UserLogic.SaveUserCallBack() {
            @Override
            public void completed(int code, String msg) {
                // On success the updated model is cached, and the tip is recomputed from the
                // review status set during upload.
                if(code == Const.HTTP_Response_Code_Success){
                    Const.showToast("保存成功");
                    UserInfoCache.saveUserInfoModel(_userInfo);
                    configVideoStatus();
                    return;
                }
                // Falls back to a generic failure text when the server sends no message.
                if(TextUtils.isEmpty(msg)){
                    msg = "保存失败";
                }
                Const.showAlert(UserVideoActivity.this,msg);
            }
        });
    }

    private void configVideoStatus() {
        // Shows the upload prompt unless there is both a video URL and a video value in the joined
        // ">>>" format. Otherwise the review status picks the text and color. A status matching
        // none of the three leaves the tip unchanged.
        if(TextUtils.isEmpty(_userInfo.getVideoURL())
                || !_userInfo.getVideo().contains(">>>")){
            String tip = "上传好看的视频介绍，会吸引更多异性。\n视频小于30M";
            _tipLabel.setText(tip);
            _tipLabel.setTextColor(getResources().getColor(R.color.theme_color));
        }else
        {
            if(_userInfo.getVideo_ok() == AuthModel.Review_Passed){
                _tipLabel.setText("审核通过");
                _tipLabel.setTextColor(getResources().getColor(R.color.color_333333));
            }else if(_userInfo.getVideo_ok() == AuthModel.Review_Ing){
                _tipLabel.setText("审核中（可重新上传）");
                _tipLabel.setTextColor(getResources().getColor(R.color.theme_color));
            }else if(_userInfo.getVideo_ok() == AuthModel.Review_Rejected){
                _tipLabel.setText("审核未通过（可重新上传）");
                _tipLabel.setTextColor(getResources().getColor(R.color.color_red));
            }
        }
    }

    private void configUserInfo() {
        Bundle bundle = null;
        if(getIntent().getExtras() != null){
            bundle = getIntent().getExtras();
        }else
        {
            bundle = new Bundle();
        }
        // Reads the model passed as a Serializable under "userInfo". A missing model is replaced
        // by an empty one so later getters have an object to call.
        _userInfo = (UserInfoModel)bundle.getSerializable("userInfo");
        if(_userInfo == null){
            _userInfo = new UserInfoModel();
        }
    }
}
