/*
 * Runs the real-name verification screen, which shows the stored name, ID number and two ID photos
 * and lets the user re-pick both photos and resubmit. configAuthInfo loads an AuthModel from the
 * intent extras, and configDataSource fills the views and review-status banner from it. On commit,
 * uploadPortrait validates input and uploads the left photo, then the right photo from inside the
 * first upload's callback, then calls saveAuthRealName from the second callback to send name, ID
 * and both file keys through AuthLogic. The fields holding picked media and uploaded URLs and keys
 * are shared by these steps and by isProfileUnchanged. After an unchanged resubmission or a
 * successful save, checkRenzheng may open the payment screen.
 */
package com.qm.marry.module.person.auth.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.chat.util.LogUtil;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.album.model.AlbumModel;
import com.qm.marry.module.person.auth.AuthLogic;
import com.qm.marry.module.person.auth.AuthModel;
import com.qm.marry.module.person.auth.pay.AuthPayActivity;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity state lives in fields because the picker and upload results arrive in callbacks long
 * after the click that started them.
 */
public class NameAuthActivity extends AppCompatActivity {
    private SimpleDraweeView realname_image_left_imageV;
    private SimpleDraweeView realname_image_right_imageV;

    private SimpleDraweeView realname_sampleimage_left_imageV;
    private SimpleDraweeView realname_sampleimage_right_imageV;

    private TextView realname_name_value_editText;
    private TextView realname_id_value_editText;

    private ImageView realname_auth_icon;
    private TextView auth_title_textV;
    private TextView auth_commit_textview;

    /**
     * Routes the next picker result: setLocalImage treats 1 as the left slot and any other value
     * as the right slot.
     */
    private int _selectedImageVTag;

    /**
     * Null until the user picks a photo for that slot; uploadPortrait needs both non-null before
     * uploading, and resetLocalImage clears them after a successful save.
     */
    private LocalMedia _leftImage;
    private LocalMedia _rightImage;

    /**
     * Upload file keys, set only by successful upload callbacks; saveAuthRealName requires both
     * and joins them into the Realname_Photos parameter.
     */
    private String _cardImageV1FileName;
    private String _cardImageV2FileName;

    /**
     * Upload result URLs, compared with the stored album URLs in isProfileUnchanged and written
     * back into _authModel before saving.
     */
    private String _cardImageV1URL;
    private String _cardImageV2URL;

    /**
     * Never null after configAuthInfo, which substitutes a fresh AuthModel when none was passed
     * in.
     */
    private AuthModel _authModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_auth);

        setTitle("实名认证");

        // Defaults the picker target to the left slot before any tap.
        _selectedImageVTag = 1;

        realname_image_left_imageV = findViewById(R.id.realname_image_left_imageV);
        realname_image_right_imageV = findViewById(R.id.realname_image_right_imageV);

        this.realname_sampleimage_left_imageV = findViewById(R.id.realname_sampleimage_left_imageV);
        this.realname_sampleimage_right_imageV = findViewById(R.id.realname_sampleimage_right_imageV);

        realname_name_value_editText = findViewById(R.id.realname_name_value_editText);
        realname_id_value_editText = findViewById(R.id.realname_id_value_editText);

        realname_auth_icon = findViewById(R.id.realname_auth_icon);
        auth_title_textV = findViewById(R.id.auth_title_textV);
        auth_commit_textview = findViewById(R.id.auth_commit_textview);

        // Placeholder images; configDataSource runs later and replaces them with stored photo URLs
        // when the model has any.
        realname_image_left_imageV.setImageResource(R.drawable.scsfzzmz1);
        realname_image_right_imageV.setImageResource(R.drawable.scsfzzmz);

        this.realname_sampleimage_left_imageV.setImageResource(R.drawable.smrzsl1);
        this.realname_sampleimage_right_imageV.setImageResource(R.drawable.smrzsl2);

        realname_image_left_imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerImage(1);
            }
        });
        realname_image_right_imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerImage(2);
            }
        });

        // configAuthInfo must run first because configDataSource reads _authModel without a null
        // check.
        configAuthInfo();
        configDataSource();

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View view, int action, String extra) {
                // 左侧返回按钮
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    NameAuthActivity.this.finish();
                }
            }
        });

        auth_commit_textview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Commit only starts validation and uploads; the actual save happens once both
                // uploads have succeeded.
                uploadPortrait();
            }
        });
    }

    /**
     * Reads the serializable "authModel" extra; a missing bundle or key yields a new empty
     * AuthModel, so later code can dereference _authModel directly.
     */
    private void configAuthInfo() {
        Bundle extra = getIntent().getExtras();
        if (extra == null) extra = new Bundle();

        AuthModel model = (AuthModel) extra.getSerializable("authModel");
        if (model == null) model = new AuthModel();

        _authModel = model;
    }

    private void configDataSource() {
        String realname_name = _authModel.getRealname_name();
        this.realname_name_value_editText.setText(realname_name);

        String realname_id = _authModel.getRealname_id();
        this.realname_id_value_editText.setText(realname_id);

        List<AlbumModel> realname_Array = _authModel.getRealname_Array();

        // With one stored album only the left view gets a URL; with two or more, entry 0 goes left
        // and entry 1 goes right, and extra entries are ignored.
        if (realname_Array.size() > 0) {
            AlbumModel album = realname_Array.get(0);
            String imageHeader = album.getUrl();

            if (realname_Array.size() > 1) {
                AlbumModel model = realname_Array.get(1);
                String imageHeader1 = model.getUrl();
                realname_image_right_imageV.setImageURI(imageHeader1);
            }

            realname_image_left_imageV.setImageURI(imageHeader);
        }

        // Default banner is the rejection text in red with the shmtg icon; a review status
        // matching none of the three branches below keeps these defaults.
        String msg = "你上传的证件照未通过审核，证件照信息和所填身份证信息需为同一人，且证件应清晰真实。";
        int hintColor = getResources().getColor(R.color.color_red);
        int image_res = R.drawable.shmtg;
        // An empty stored name is treated as never submitted: the message becomes empty, which
        // hides both banner views further down.
        boolean isEmpty = TextUtils.isEmpty(_authModel.getRealname_name());
        if (isEmpty == true) {
            msg = "";
            hintColor = getResources().getColor(R.color.color_red);
            realname_auth_icon.setVisibility(View.INVISIBLE);
        } else {
            realname_auth_icon.setVisibility(View.VISIBLE);

            if (_authModel.getRealnameAuthentication_ok() == AuthModel.Review_Rejected) {
                msg = "你上传的证件照未通过审核，证件照信息和所填身份证信息需为同一人，且证件应清晰真实。";
                hintColor = getResources().getColor(R.color.color_red);
            } else if (_authModel.getRealnameAuthentication_ok() == AuthModel.Review_Passed) {
                hintColor = getResources().getColor(R.color.name_color_343434);
                image_res = R.drawable.rzwc;
                msg = "你上传的证件照已经通过审核，谢谢。";

                // A passed review also locks the photo views so the picker cannot be opened.
                realname_image_left_imageV.setClickable(false);
                realname_image_right_imageV.setClickable(false);
            } else if (_authModel.getRealnameAuthentication_ok() == AuthModel.Review_Ing) {
                hintColor = getResources().getColor(R.color.theme_color);
                image_res = R.drawable.rzsh;
                msg = "你上传的证件照正在审核中，我们会在1-3个工作日内完成审核。";
            }
        }
        realname_auth_icon.setImageResource(image_res);
        auth_title_textV.setText(msg);
        auth_title_textV.setTextColor(hintColor);

        // GONE rather than INVISIBLE collapses the banner space when there is nothing to show.
        if (TextUtils.isEmpty(msg)) {
            auth_title_textV.setVisibility(View.GONE);
            realname_auth_icon.setVisibility(View.GONE);
        }

        // 审核通过后不可再修改
        boolean isReviewPassed = _authModel.getRealnameAuthentication_ok() == AuthModel.Review_Passed;

        // After approval both text fields and both photos are locked, and uploadPortrait refuses
        // to resubmit anyway.
        if (isReviewPassed) {
            this.realname_name_value_editText.setEnabled(false);
            this.realname_id_value_editText.setEnabled(false);
            realname_image_left_imageV.setClickable(false);
            realname_image_right_imageV.setClickable(false);
        }
    }

    /**
     * Reads the pay-module flag, false when unset; true suppresses the payment screen in
     * checkRenzheng.
     */
    private boolean isAuthPayForbidden() {
        return Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay, false);
    }

    /**
     * Opens the payment screen only when a current user id exists, the cached user's isrenzheng is
     * not 1, and the pay flag is off; otherwise it does nothing.
     */
    private void checkRenzheng() {
        String currentUserId = QMShared.currentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        boolean isAuthPayForbidden = isAuthPayForbidden();

        UserInfoModel userInfo = UserInfoCache.getUserInfoWithTargetId(currentUserId);
        if (userInfo.getIsrenzheng() != 1 && !isAuthPayForbidden) {
            showPayView();
        }
    }

    /**
     * True only when the typed name and ID are both non-empty and equal to the stored ones, and
     * each uploaded URL is either empty or equal to the stored URL at the same index. Example:
     * stored name "A" and ID "X", typed "A" and "X", no uploads yet gives true; clearing the name
     * field gives false.
     */
    private boolean isProfileUnchanged() {
        String id = realname_id_value_editText.getText().toString();
        String name = realname_name_value_editText.getText().toString();
        String cachedName = _authModel.getRealname_name();
        // Null stored values become "" so equals can be called safely.
        cachedName = !TextUtils.isEmpty(cachedName) ? cachedName : "";

        String cachedIdcard = _authModel.getRealname_id();
        cachedIdcard = !TextUtils.isEmpty(cachedIdcard) ? cachedIdcard : "";

        boolean isNameEqual = !TextUtils.isEmpty(name) && cachedName.equals(name);
        boolean isIdEqual = !TextUtils.isEmpty(id) && cachedIdcard.equals(id);

        String leftFrontURL = "";
        String rightSmallImageURL = "";

        // Stored URLs default to "" when the model has fewer than two albums, so a non-empty
        // uploaded URL then never matches.
        if (_authModel.getRealname_Array().size() > 0) {
            AlbumModel album = _authModel.getRealname_Array().get(0);
            leftFrontURL = album.getUrl();

            if (_authModel.getRealname_Array().size() > 1) {
                album = _authModel.getRealname_Array().get(1);
                rightSmallImageURL = album.getUrl();
            }
        }

        // The fallback branch is reached only when the URL is empty, so an un-uploaded slot always
        // counts as matching.
        boolean leftImageOK = !TextUtils.isEmpty(_cardImageV1URL) ? _cardImageV1URL.equals(leftFrontURL) : TextUtils.isEmpty(_cardImageV1URL);
        boolean rightImageOK = !TextUtils.isEmpty(_cardImageV2URL) ? _cardImageV2URL.equals(rightSmallImageURL) : TextUtils.isEmpty(_cardImageV2URL);

        return isNameEqual && isIdEqual && leftImageOK && rightImageOK;
    }

    /**
     * Passes the cached user info and fixed flags to AuthPayActivity; without a current user id no
     * screen opens.
     */
    private void showPayView() {
        String currentUserId = QMShared.currentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        UserInfoModel userInfo = UserInfoCache.getUserInfoWithTargetId(currentUserId);

        Intent intent = new Intent(this, AuthPayActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", userInfo);
        bundle.putBoolean("fromHomeProcess", true);
        bundle.putBoolean("isFree", false);
        bundle.putBoolean("fromAuthVc", false);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * The tag must be stored before the picker opens because the result callback reads it later to
     * pick the slot.
     */
    private void pickerImage(int tag) {
        _selectedImageVTag = tag;
        openMediaCenter();
    }

    private void openMediaCenter() {
        PictureFileUtil.openSinglePicture(this, new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> list) {
                // An empty result leaves the previous pick and image unchanged.
                if (list.size() > 0) {
                    LocalMedia media = list.get(0);
                    LogUtil.d("获取图片路径成功:" + media.getPath());
                    setLocalImage(media);
                }
            }
        });
    }

    /**
     * Displays getPath, falling back to getRealPath and then to "", but uploadPortrait later
     * uploads from getRealPath.
     */
    private void setLocalImage(LocalMedia media) {
        String realPath = media.getPath();
        if (TextUtils.isEmpty(realPath)) {
            realPath = media.getRealPath();
        }
        realPath = realPath != null ? realPath : "";

        if (_selectedImageVTag == 1) {
            _leftImage = media;
            this.realname_image_left_imageV.setImageURI(realPath);
        } else {
            _rightImage = media;
            this.realname_image_right_imageV.setImageURI(realPath);
        }
    }

    /**
     * Clearing picks after a successful save makes a second tap go through the unchanged-profile
     * check instead of uploading again.
     */
    private void resetLocalImage() {
        _leftImage = null;
        _rightImage = null;
    }

    /**
     * Checks run in order and each failure shows one alert and stops: already approved, nothing
     * changed, missing left photo, missing right photo, empty or too long name, empty or invalid
     * ID. Only then does it upload both files one after the other.
     */
    private void uploadPortrait() {
        final NameAuthActivity context = this;

        if (_authModel.getRealnameAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(NameAuthActivity.this, "审核已通过，无需重复提交");
            return;
        }

        // 未选择新照片且资料未修改时避免重复提交
        boolean okAll = _leftImage == null && _rightImage == null && isProfileUnchanged();

        if (okAll) {
            checkRenzheng();
            Const.showAlert(NameAuthActivity.this, "资料未修改，无需重复提交");
            return;
        }

        // Even with edited text, both photos must be re-picked before anything is submitted.
        if (_leftImage == null) {
            Const.showAlert(NameAuthActivity.this, "请点击“图片示例一”下方按钮添加照片");
            return;
        }
        if (_rightImage == null) {
            Const.showAlert(NameAuthActivity.this, "请点击“图片示例二”下方按钮添加照片");
            return;
        }

        String name = this.realname_name_value_editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Const.showAlert(NameAuthActivity.this, "姓名不能为空");
            return;
        }
        // Counts UTF-16 chars, so 12 Chinese characters pass and 13 are rejected.
        if (name.length() > 12) {
            Const.showAlert(NameAuthActivity.this, "姓名不能超过12个字");
            return;
        }

        String idcard = this.realname_id_value_editText.getText().toString();
        if (TextUtils.isEmpty(idcard)) {
            Const.showAlert(NameAuthActivity.this, "身份证不能为空");
            return;
        }
        if (!Regular.validIdCard(idcard)) {
            Const.showAlert(NameAuthActivity.this, "身份证不正确");
            return;
        }

        String fileImageFullPath1 = _leftImage.getRealPath();
        final File file1 = new File(fileImageFullPath1);

        String fileImageFullPath2 = _rightImage.getRealPath();
        final File file2 = new File(fileImageFullPath2);

        // The dialog is dismissed on the first upload's failure or in the second upload's
        // callback, whichever ends the chain.
        final SweetAlertDialog pDialog = Const.showProgress(context);

        // Upload progress is ignored; the dialog shows no percentage.
        QNOpertaion.UploadProgressBlock progressBlock = new QNOpertaion.UploadProgressBlock() {
            @Override
            public void progress(double percent) {

            }
        };

        final QNOpertaion.Completed completed = new QNOpertaion.Completed() {
            @Override
            public void completed(final String imageStr1, long fileSize, String fileKey, final int code) {
                if (code == Const.HTTP_Response_Code_Success) {
                    // The first result is stored before the second upload starts; if the second
                    // fails, these values remain set.
                    _cardImageV1URL = imageStr1;
                    _cardImageV1FileName = fileKey;

                    QNOpertaion.UploadProgressBlock progressBlock = new QNOpertaion.UploadProgressBlock() {
                        @Override
                        public void progress(double percent) {

                        }
                    };

                    QNOpertaion.Completed completed = new QNOpertaion.Completed() {
                        @Override
                        public void completed(final String imageStr2, long fileSize, String fileKey, int code) {
                            // Dismissing before the code check closes the dialog on both success
                            // and failure.
                            pDialog.dismiss();

                            if (code == Const.HTTP_Response_Code_Success) {
                                _cardImageV2URL = imageStr2;
                                _cardImageV2FileName = fileKey;

                                // saveAuthRealName repeats the text checks and now compares the
                                // freshly uploaded URLs against the stored ones.
                                saveAuthRealName();
                            } else {
                                Const.showAlert(context, "上传失败");
                            }
                        }
                    };

                    QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file2, QNOpertaion.QN_UPLOAD_FILE_TYPE_AUTH_FILE, progressBlock, completed);
                } else {
                    Const.showAlert(context, "上传失败");
                    pDialog.dismiss();
                }
            }
        };

        // Starts the chain; nothing after this line waits for the uploads.
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file1, QNOpertaion.QN_UPLOAD_FILE_TYPE_AUTH_FILE, progressBlock, completed);

    }

    /**
     * Runs after both uploads succeed, rechecks approval, duplicate input and field rules, then
     * sends the form and updates the local model.
     */
    private void saveAuthRealName() {
        // 避免重复提交, 两次都认证成功
        if (_authModel.getRealnameAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(NameAuthActivity.this, "审核已通过，无需重复提交");
            return;
        }

        boolean okAll = isProfileUnchanged();

        if (okAll) {
            checkRenzheng();
            Const.showAlert(NameAuthActivity.this, "资料未修改，无需重复提交");
            return;
        }

        String name = this.realname_name_value_editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Const.showAlert(NameAuthActivity.this, "姓名不能为空");
            return;
        }
        if (name.length() > 12) {
            Const.showAlert(NameAuthActivity.this, "姓名不能超过12个字");
            return;
        }

        String idcard = this.realname_id_value_editText.getText().toString();
        if (TextUtils.isEmpty(idcard)) {
            Const.showAlert(NameAuthActivity.this, "身份证不能为空");
            return;
        }
        if (!Regular.validIdCard(idcard)) {
            Const.showAlert(NameAuthActivity.this, "身份证不正确");
            return;
        }

        // Both file keys must come from successful uploads in this session, since they are only
        // set in upload callbacks.
        if (TextUtils.isEmpty(_cardImageV1FileName) || TextUtils.isEmpty(_cardImageV2FileName)) {
            Const.showAlert(NameAuthActivity.this, "请上传身份证正反面照片");
            return;
        }

        Map<String, String> info = new HashMap<String, String>();
        info.put("Realname_name", name);
        info.put("type", String.valueOf(AuthModel.AUTH_TYPE_REALNAME));
        info.put("Realname_Id", idcard);
        // Keys are joined with ">>>", for example keys k1 and k2 give "k1>>>k2".
        info.put("Realname_Photos", _cardImageV1FileName + ">>>" + _cardImageV2FileName);

        // With two or more stored albums the first two are updated in place; otherwise the list is
        // replaced by a new two-entry list. This happens before the server call, so later
        // unchanged checks compare against these values whatever the result.
        if (_authModel.getRealname_Array().size() > 1) {
            _authModel.getRealname_Array().get(0).setUrl(_cardImageV1URL);
            _authModel.getRealname_Array().get(1).setUrl(_cardImageV2URL);
        } else {
            List<AlbumModel> realnameArray = new ArrayList<AlbumModel>();
            AlbumModel model = new AlbumModel();
            model.setUrl(_cardImageV1URL);
            AlbumModel model1 = new AlbumModel();
            model1.setUrl(_cardImageV2URL);

            realnameArray.add(model);
            realnameArray.add(model1);

            _authModel.setRealname_Array(realnameArray);
        }

        _authModel.setRealname_name(name);
        _authModel.setRealname_id(idcard);

        final NameAuthActivity context = this;

        AuthLogic.SaveUserAuthCallBack callBack = new AuthLogic.SaveUserAuthCallBack() {
            @Override
            public void completed(int code, String errorMessage) {

                if (code == Const.HTTP_Response_Code_Success) {
                    // Marks the model as under review locally and then may open the payment
                    // screen.
                    _authModel.setRealnameAuthentication_ok(AuthModel.Review_Ing);
                    checkRenzheng();
                    Const.showAlert(context, "提交成功");

                    resetLocalImage();
                } else {
                    // Prefers the server's message and falls back to a generic save-failed text.
                    String msg = !TextUtils.isEmpty(errorMessage) ? errorMessage : "保存失败";
                    Const.showAlert(context, msg);
                }
            }
        };

        AuthLogic.saveUserAuth(info, callBack);
    }
}
