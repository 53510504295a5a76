/*
 * Lets the user submit an education check: choose a level from the cached education config, type a
 * school name, pick a certificate photo, upload it and then save the form. onCreate must call
 * configAuthInfo before configDataSource, because the second reads the AuthModel the first takes
 * from the intent. On commit, uploadPortrait checks the form and uploads the new photo through
 * QNOpertaion. On success it stores the returned URL and file name and calls saveAuthEducation,
 * which sends them with AuthLogic. After a successful save, or a commit with nothing changed,
 * checkRenzheng may open the pay screen.
 */
package com.qm.marry.module.person.auth.education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.util.LogUtil;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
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
 * 学历认证
 */
public class EducationAuthActivity extends AppCompatActivity {

    /**
     * Shows the chosen education title. "请选择学历" means no level has been chosen yet.
     */
    private TextView _educationLabel;
    private EditText _collegeTextField;
    private TextView auth_commit_textview;
    private TextView _warningLabel;
    private ImageView _warningImageV;
    private SimpleDraweeView _imageV1;
    private SimpleDraweeView _imageV2;
    /**
     * Data passed in by the caller, or an empty model. saveAuthEducation updates its education
     * fields in place.
     */
    private AuthModel _authModel;
    /**
     * The selected education config item. A code of 0 counts as "nothing chosen" in both checks
     * before saving.
     */
    private QMConfigModel _educationItem;

    /**
     * Photo picked in this session. It is non-null only between picking and a successful save, and
     * uploadPortrait uses it to tell whether a new upload is needed.
     */
    private LocalMedia _rightImage;

    /**
     * URL of the certificate photo. It starts as the model's stored URL and is replaced by the URL
     * returned from a successful upload.
     */
    private String _cardImageV2URL;
    /**
     * File name returned by the upload. It is set only after a successful upload in this session,
     * so saveAuthEducation cannot save without one.
     */
    private String _cardImageV2FileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_auth);
        _educationLabel = findViewById(R.id.edu_name_value_textview);
        _collegeTextField = findViewById(R.id.edu_id_value_editText);
        _warningLabel = findViewById(R.id.edu_title_textV);
        _warningImageV = findViewById(R.id.edu_auth_icon);
        auth_commit_textview = findViewById(R.id.auth_edu_commit_textview);
        _imageV1 = findViewById(R.id.edu_sampleimage_left_imageV);
        _imageV2 = findViewById(R.id.edu_sampleimage_right_imageV);

        _imageV1.setImageResource(R.drawable.xlslt);
        _imageV2.setImageResource(R.drawable.scxlzs);

        // Only the right-hand image can be tapped. The left one is a fixed sample picture.
        _imageV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaCenter();
            }
        });

        _educationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the picker labels in the order the cache returns them. The picker
                // callback relies on that order to map a selected position back to a config item.
                List<QMConfigModel> arr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_EDUCATION);
                List<String> stringArr = new ArrayList<>();

                for (int i = 0; i < arr.size(); i++) {
                    stringArr.add(arr.get(i).getTitle());
                }

                showStringPickerInView(stringArr, 0);
            }
        });

        setTitle("学历认证");

        // Order matters: configDataSource reads _authModel, which configAuthInfo sets.
        configAuthInfo();
        configDataSource();

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        // 标题栏左右按钮及中间文字点击事件
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });

        // Commit runs the whole upload-then-save chain starting from uploadPortrait.
        auth_commit_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPortrait();
            }
        });
    }


    private void configAuthInfo() {
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            extras = new Bundle();
        }

        // With no extras, or no "authModel" entry, the screen starts from an empty model whose
        // education status reads as Review_Rejected.
        AuthModel authModel = (AuthModel) extras.getSerializable("authModel");

        if (authModel == null) {
            authModel = new AuthModel();
        }

        _authModel = authModel;
    }

    private void configDataSource() {
        String codeStr = _authModel.getEducation();

        // An empty code becomes "0", so parseInt still gets a number and the lookup falls through
        // to the placeholder below.
        if (TextUtils.isEmpty(codeStr)) {
            codeStr = "0";
        }

        QMConfigModel education = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_EDUCATION, Integer.parseInt(codeStr));

        // An empty title means the code matched no cached level. The placeholder uses code 0 so
        // the save checks reject it until the user picks a level.
        if (TextUtils.isEmpty(education.getTitle())) {
            education = new QMConfigModel();
            education.setTitle("请选择学历");
            education.setCode(0);
        }

        _educationItem = education;

        _educationLabel.setText(education.getTitle());
        _collegeTextField.setText(_authModel.getEducation_school());

        // Shows the stored certificate photo, if any, and keeps its URL so isProfileUnchanged can
        // compare against it later.
        if (_authModel.getEducation_Array().size() > 0) {
            String url = _authModel.getEducation_Array().get(0).getUrl();

            if (!TextUtils.isEmpty(url)) {
                _imageV2.setImageURI(url);
            }
            _cardImageV2URL = url;
        }

        // The defaults are the rejected message, icon and red color. Only the branches below
        // override them.
        int warningColor = getResources().getColor(R.color.color_red);
        int warningIcon = R.drawable.shmtg;
        String warningStr = "你上传的学历认证未通过审核，请重新认证。";

        // With no stored school the user has never submitted, so the warning text is blanked and
        // both warning views are hidden below, whatever the status. A status outside the three
        // codes keeps the rejected defaults.
        if (TextUtils.isEmpty(_authModel.getEducation_school())) {
            warningIcon = R.drawable.scxlzs;
            warningStr = "";
        } else if (_authModel.getEducationAuthentication_ok() == AuthModel.Review_Rejected) {
            warningColor = getResources().getColor(R.color.color_red);
        } else if (_authModel.getEducationAuthentication_ok() == AuthModel.Review_Passed) {
            warningIcon = R.drawable.rzwc;
            warningColor = getResources().getColor(R.color.name_color_343434);
            warningStr = "你上传的学历认证经通过审核，谢谢。";
        } else if(_authModel.getEducationAuthentication_ok() == AuthModel.Review_Ing) {
            warningColor = getResources().getColor(R.color.theme_color);
            warningIcon = R.drawable.rzsh;
            warningStr = "你上传的学历认证正在审核中，我们会在1-3个工作日内完成审核。";
        }

        _warningLabel.setText(warningStr);
        _warningLabel.setTextColor(warningColor);
        _warningImageV.setImageResource(warningIcon);

        if (TextUtils.isEmpty(warningStr)) {
            _warningLabel.setVisibility(View.GONE);
            _warningImageV.setVisibility(View.GONE);
        }

        // Once the check has passed, the level label, school field and photo are all locked.
        // openMediaCenter and uploadPortrait also refuse a passed check.
        boolean isReviewPassed = _authModel.getEducationAuthentication_ok() == AuthModel.Review_Passed ? true : false;

        if (isReviewPassed) {
            _educationLabel.setEnabled(false);
            _collegeTextField.setEnabled(false);
            _imageV2.setClickable(false);
        }
    }

    /**
     * Reads the pay-module switch from Config, false if unset. When true, checkRenzheng never
     * opens the pay screen.
     */
    private boolean isAuthPayForbidden() {
        return Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay,false);
    }

    /**
     * Opens the pay screen only when a user is logged in, that user's cached info does not have
     * isrenzheng equal to 1, and the pay switch is off.
     */
    private void checkRenzheng() {
        String userId = QMShared.currentUserId();

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        boolean forbid = isAuthPayForbidden();
        UserInfoModel userInfoModel = UserInfoCache.getUserInfoWithTargetId(userId);

        if (userInfoModel.getIsrenzheng() != 1 && !forbid) {
            showPayView();
        }
    }

    /**
     * Returns true only when the school field is non-empty and equals the stored school, and the
     * photo URL is unset or matches the stored first photo. For example, stored "A" with the field
     * "A" and no new URL gives true. A field left empty always gives false.
     */
    private boolean isProfileUnchanged() {
        // 资料是否有改变
        String collegeStr = _collegeTextField.getText().toString();
        String originCollege = _authModel.getEducation_school();

        if (TextUtils.isEmpty(originCollege)) {
            originCollege = "";
        }

        boolean isCollegeUnchanged = TextUtils.isEmpty(collegeStr) ? false : originCollege.equals(collegeStr);
        // No URL counts as an unchanged image.
        boolean isImageUnchanged = TextUtils.isEmpty(_cardImageV2URL) ? true : false;

        // A set URL with no stored photo stays counted as changed, because the comparison is
        // skipped.
        if (!isImageUnchanged && _authModel.getEducation_Array().size() > 0) {
            String originUrl = _authModel.getEducation_Array().get(0).getUrl();
            isImageUnchanged = _cardImageV2URL.equals(originUrl) ? true : false;
        }

        boolean unchanged = (isCollegeUnchanged && isImageUnchanged) ? true : false;
        return unchanged;
    }

    /**
     * Opens a single-image picker. Only the first result is used, and an empty result leaves the
     * current photo in place.
     */
    private void openMediaCenter() {
        if (_authModel.getEducationAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(this, "审核已通过，无需重复提交");
            return;
        }

        PictureFileUtil.openSinglePicture(EducationAuthActivity.this, new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> arr) {
                boolean success = arr.size() > 0;

                if (success) {
                    LocalMedia localMedia = arr.get(0);
                    LogUtil.d("获取图片路径成功:" + localMedia.getPath());
                    setLocalImage(localMedia);
                }
            }
        });
    }

    /**
     * Shows the pick right away, trying getPath first, then getRealPath, then an empty string. The
     * upload later reads only getRealPath.
     */
    private void setLocalImage(LocalMedia localMedia) {
        String path = localMedia.getPath();
        if (TextUtils.isEmpty(path)) {
            path = localMedia.getRealPath();
        }

        if (TextUtils.isEmpty(path)) {
            path = "";
        }

        _rightImage = localMedia;
        _imageV2.setImageURI(path);
    }

    /**
     * Clearing the pick after a save makes the next commit take the no-upload branch, where the
     * updated model reads as unchanged.
     */
    private void resetLocalImage() {
        _rightImage = null;
    }

    /**
     * With a new photo, the form is checked before the upload so a bad form costs no upload.
     * Without one, the user only gets a message, and if nothing changed, the pay check.
     */
    private void uploadPortrait() {
        if (_authModel.getEducationAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(this, "审核已通过，无需重复提交");
            return;
        }

        if (_rightImage != null) {
            if (TextUtils.isEmpty(_collegeTextField.getText().toString())) {
                Const.showAlert(this, "毕业院校不能为空");
                return;
            }

            // Requires both a label and a real level. The placeholder item has code 0 and fails
            // here.
            if (TextUtils.isEmpty(_educationLabel.getText().toString()) || _educationItem.getCode() == 0) {
                Const.showAlert(this, "请选择学历");
                return;
            }

            String path = _rightImage.getRealPath();
            File file = new File(path);
            Context context = this;
            SweetAlertDialog pDialog = Const.showProgress(this);
            // The progress callback does nothing. The dialog closes only in the completion
            // callback, on success or failure.
            QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_AUTH_FILE, new QNOpertaion.UploadProgressBlock() {
                @Override
                public void progress(double percent) {

                }
            }, new QNOpertaion.Completed() {
                @Override
                public void completed(String completeURL, long size, String fileName, int errCode) {
                    pDialog.dismissWithAnimation();

                    // The returned URL and file name must be stored before saveAuthEducation runs,
                    // because its checks and request use them.
                    if (errCode == Const.HTTP_Response_Code_Success) {
                        EducationAuthActivity.this._cardImageV2URL = completeURL;
                        EducationAuthActivity.this._cardImageV2FileName = fileName;
                        saveAuthEducation();
                    } else {
                        Const.showAlert(context, "上传失败");
                    }
                }
            });

        } else {
            // 资料是否有改变
            boolean unchanged = isProfileUnchanged();

            if (unchanged) {
                checkRenzheng();
                Const.showAlert(this, "资料未修改，无需重复提交");
            } else {
                Const.showAlert(this, "请点击“图片示例”右侧按钮添加照片");
            }
        }
    }

    /**
     * Checks again because it runs after an asynchronous upload. The unchanged check compares the
     * new upload URL with the stored one, so a fresh upload normally counts as a change.
     */
    private void saveAuthEducation() {
        if (_authModel.getEducationAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(this, "审核已通过，无需重复提交");
            return;
        }

        // 资料是否有改变
        boolean unchanged = isProfileUnchanged();

        if (unchanged) {
            checkRenzheng();
            Const.showAlert(this, "资料未修改，无需重复提交");
            return;
        }

        String collegeStr = _collegeTextField.getText().toString();

        if (TextUtils.isEmpty(collegeStr)) {
            Const.showAlert(this, "毕业院校不能为空");
            return;
        }

        if (TextUtils.isEmpty(_educationLabel.getText().toString()) || _educationItem.getCode() == 0) {
            Const.showAlert(this, "请选择学历");
            return;
        }

        // An empty file name means no upload has succeeded in this session.
        if (TextUtils.isEmpty(_cardImageV2FileName)) {
            Const.showAlert(this, "请上传毕业证书照片");
            return;
        }

        Map<String, Object> param = new HashMap<>();

        // The level is sent as its config code, the school as typed, and the type as the education
        // code.
        param.put("Education", _educationItem.getCode());
        param.put("Education_school", collegeStr);
        param.put("type", AuthModel.AUTH_TYPE_EDUCATION);

        // The local model gets the new URL and school before the request returns, so these values
        // stay in the model even if the save fails.
        if (_authModel.getEducation_Array().size() > 0) {
            _authModel.getEducation_Array().get(0).setUrl(_cardImageV2URL);
        } else {
            List<AlbumModel> rawArr = new ArrayList<>();
            AlbumModel albumModel = new AlbumModel();

            if (!TextUtils.isEmpty(_cardImageV2URL)) {
                albumModel.setUrl(_cardImageV2URL);
            }

            rawArr.add(albumModel);
            _authModel.setEducation_Array(rawArr);
        }

        // The request carries the upload's file name, not its URL.
        param.put("Education_Photos", _cardImageV2FileName);
        _authModel.setEducation_school(collegeStr);

        final Context context = this;

        AuthLogic.saveUserAuth(param, new AuthLogic.SaveUserAuthCallBack() {
            @Override
            public void completed(int code, String msg) {
                if (code == Const.HTTP_Response_Code_Success) {
                    // Marks the check as under review locally, so the status in this model matches
                    // the request just accepted.
                    _authModel.setEducationAuthentication_ok(AuthModel.Review_Ing);
                    checkRenzheng();
                    Const.showAlert(context, "提交成功");
                    resetLocalImage();
                } else {
                    // Shows the server's message when it gives one, otherwise a generic failure
                    // text.
                    String message = TextUtils.isEmpty(msg) ? "保存失败" : msg;
                    Const.showAlert(context, message);
                }
            }
        });
    }

    private void showStringPickerInView(final List<String> stringArr, int index) {
        // options1 is the position in the label list, and it indexes a fresh copy of the same
        // cached list. The index parameter is not passed to the picker.
        OptionsPickerView pv = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                QMConfigModel model = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_EDUCATION).get(options1);
                _educationLabel.setText(model.getTitle());
                _educationItem = model;
            }
        }).build();

        pv.setPicker(stringArr);
        pv.show();
    }

    /**
     * Passes the current user's cached info to AuthPayActivity with these fixed flags. It returns
     * without opening anything when no user is logged in.
     */
    private void showPayView() {
        String userId = QMShared.currentUserId();

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        UserInfoModel userInfoModel = UserInfoCache.getUserInfoWithTargetId(userId);

        Intent newAuth = new Intent(this, AuthPayActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("userInfo", userInfoModel);
        extras.putBoolean("fromHomeProcess", true);
        extras.putBoolean("isFree", false);
        extras.putBoolean("fromAuthVc", false);
        newAuth.putExtras(extras);
        startActivity(newAuth);
    }
}
