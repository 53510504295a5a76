/*
 * Lets the user submit a house ownership claim: a house count, a position text and one proof
 * photo. onCreate reads the AuthModel passed in the intent and fills the views from it. The commit
 * button runs uploadPortrait, which validates the input, uploads a newly picked photo through
 * QNOpertaion and then calls saveAuthHouse. saveAuthHouse sends the claim through AuthLogic, marks
 * the model as under review and may open AuthPayActivity. The fields _amount, _rightImage,
 * _cardImageV2URL and _cardImageV2FileName carry the user's edits between these callbacks.
 */
package com.qm.marry.module.person.auth.house;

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
import com.qm.marry.module.application.QMShared;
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

public class HouseAuthActivity extends AppCompatActivity {
    private AuthModel _authModel;

    private TextView _amountLabel;
    private EditText _positionTextField;
    private TextView _warningLabel;
    private ImageView _warningImageV;
    private TextView auth_commit_textview;

    private SimpleDraweeView _imageV1;
    private SimpleDraweeView _imageV2;

    /**
     * Photo picked but not yet uploaded; a non-null value makes uploadPortrait upload before
     * saving, and a successful save clears it.
     */
    private LocalMedia _rightImage;
    /**
     * URL of the proof photo, taken from the model's first house entry or from a finished upload;
     * isProfileUnchanged compares it with the stored URL.
     */
    private String _cardImageV2URL;

    /**
     * House count from the model, then replaced by the picker's choice of 0 to 10; values of 0 or
     * less block submission.
     */
    private int _amount;

    /**
     * Upload key sent to the server as House_Photos; it is set only by a successful upload, so a
     * save without a fresh upload stops at the photo check unless nothing changed.
     */
    private String _cardImageV2FileName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_auth);

        _amountLabel = findViewById(R.id.edu_name_value_textview);
        _positionTextField = findViewById(R.id.edu_id_value_editText);
        _warningLabel = findViewById(R.id.edu_title_textV);
        _warningImageV = findViewById(R.id.edu_auth_icon);
        auth_commit_textview = findViewById(R.id.auth_commit_textview);

        _imageV1 = findViewById(R.id.edu_sampleimage_left_imageV);
        _imageV2 = findViewById(R.id.edu_sampleimage_right_imageV);
        // Sample images shown until configDataSource replaces the right one with a stored photo
        // URL.
        _imageV1.setImageResource(R.drawable.fcrzsl);
        _imageV2.setImageResource(R.drawable.scgfzm);

        _imageV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaCenter();
            }
        });
        _amountLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String >  list = new ArrayList<>();
                // Builds the strings "0" to "10", so the picker's selected index equals the chosen
                // count.
                for (int i=0;i<11;i++){
                    list.add(i+"");
                }
                showStringPickerInView(list,0);

            }
        });
        this.setTitle("房产认证");

        // configAuthInfo must run first, because configDataSource reads _authModel without a null
        // check.
        configAuthInfo();
        configDataSource();
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    HouseAuthActivity.this.finish();
                }
            }
        });
        auth_commit_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPortrait();
            }
        });
    }

    /**
     * Falls back to an empty Bundle and a new AuthModel, so _authModel is never null afterwards.
     */
    private void configAuthInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) bundle = new Bundle();
        AuthModel model = (AuthModel) bundle.getSerializable("authModel");
        if (model == null) model = new AuthModel();
        _authModel = model;
    }

    private void configDataSource() {
        String position = _authModel.getHouse_position();
        if (TextUtils.isEmpty(position)) position = "";

        String amountText = "";
        // A rejected claim shows the no-house label even when a count is stored; for example,
        // amount 2 under review shows "2间", while amount 2 rejected shows "未购房".
        if (_authModel.getHouse_amount() > 0 && _authModel.getHouseAuthentication_ok() != AuthModel.Review_Rejected) {
            amountText = _authModel.getHouse_amount() + "间";
        } else {
            amountText = "未购房";
        }
        // Runs after the branch above, so a passed review always overrides the label text and
        // locks the picker.
        if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Passed) {
            _amountLabel.setEnabled(false);
            amountText = "已购房";
        }
        _amountLabel.setText(amountText);
        _positionTextField.setText(position);

        // The stored count is kept in _amount even when the label hides it, so a rejected claim
        // with amount 2 can be resubmitted without picking again.
        _amount = _authModel.getHouse_amount();

        if (_authModel.getHouse_Array().size() > 0) {
            AlbumModel albumM = _authModel.getHouse_Array().get(0);
            String url = albumM.getUrl();
            if (!TextUtils.isEmpty(url)) {
                _imageV2.setImageURI(url);
            }
            _cardImageV2URL = url;
        }

        String tips = "";
        int warnImage = R.drawable.shmtg;
        int textColor = getResources().getColor(R.color.color_red);
        // A count of 0 or less leaves tips empty, which hides both warning views below; otherwise
        // the review state chooses the message, colour and icon, and an unknown state falls back
        // to the rejected message.
        if (_authModel.getHouse_amount() <= 0) {
            warnImage = R.drawable.scxlzs;
        } else {
            if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Rejected) {
                tips = "你上传的房产认证未通过审核，请重新认证。";
                textColor = getResources().getColor(R.color.color_red);
            } else if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Passed) {
                tips = "你上传的房产认证经通过审核，谢谢。";
                warnImage = R.drawable.rzwc;
                textColor = getResources().getColor(R.color.name_color_343434);
            } else if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Ing) {
                tips = "你上传的房产认证正在审核中，我们会在1-3个工作日内完成审核。";
                textColor = getResources().getColor(R.color.theme_color);
                warnImage = R.drawable.rzsh;
            } else {
                tips = "你上传的房产认证未通过审核，请重新认证。";
            }
        }

        _warningLabel.setText(tips);
        _warningLabel.setTextColor(textColor);
        _warningImageV.setImageResource(warnImage);
        if (TextUtils.isEmpty(tips)){
            _warningLabel.setVisibility(View.GONE);
            _warningImageV.setVisibility(View.GONE);
        }
        // A passed review locks every editable input, and openMediaCenter and saveAuthHouse also
        // refuse to resubmit it.
        boolean disabled = _authModel.getHouseAuthentication_ok() == AuthModel.Review_Passed;
        if (disabled) {
            _amountLabel.setEnabled(false);
            _positionTextField.setEnabled(false);
            _imageV2.setClickable(false);
        }
    }

    /**
     * Reads the module flag with a default of false; a true value keeps checkRenzheng from opening
     * the payment screen.
     */
    private boolean isAuthPayForbidden() {
        boolean pay_forbidden = Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay, false);
        return pay_forbidden;
    }

    /**
     * Does nothing without a current user id; otherwise it opens the payment screen when the
     * cached user's isrenzheng flag is not 1 and payment is not forbidden.
     */
    private void checkRenzheng() {
        String currentUserID = QMShared.currentUserId();
        if (TextUtils.isEmpty(currentUserID)) return;
        boolean pay_forbidden = this.isAuthPayForbidden();
        UserInfoModel uModel = UserInfoCache.getUserInfoWithTargetId(currentUserID);
        if (uModel.getIsrenzheng() != 1) {
            if (!pay_forbidden) {
                showPayView();
            }
        }
    }

    private boolean isProfileUnchanged() {
        String currentPosition = _positionTextField.getText().toString();

        String position = _authModel.getHouse_position();
        if (TextUtils.isEmpty(position)) position = "";

        // Empty input never counts as unchanged, so saveAuthHouse can go on to report the empty
        // field.
        boolean isPositionUnchanged = !TextUtils.isEmpty(currentPosition) && position.equals(currentPosition);

        // With no photo URL, the image counts as unchanged; with a URL, it is unchanged only when
        // it equals the first stored house entry's URL, and stays false when the model has no
        // entries.
        boolean isImageUnchanged = TextUtils.isEmpty(_cardImageV2URL);
        if (!isImageUnchanged && _authModel.getHouse_Array().size() > 0) {
            AlbumModel albumM = _authModel.getHouse_Array().get(0);
            String url = albumM.getUrl();
            isImageUnchanged = _cardImageV2URL.equals(url);
        }

        return isPositionUnchanged && isImageUnchanged;
    }

    /**
     * Picks a single image; only the first returned item is used, and an empty result leaves the
     * current photo as it is.
     */
    private void openMediaCenter() {
        if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(HouseAuthActivity.this, "审核已通过，无需重复提交");
            return;
        }
        PictureFileUtil.openSinglePicture(HouseAuthActivity.this, new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> medias) {
                if (medias.size() > 0) {
                    LocalMedia media = medias.get(0);
                    LogUtil.d("获取图片路径成功:" + media.getPath());
                    setLocalImage(media);
                }
            }
        });
    }

    private void setLocalImage(LocalMedia media) {
        String path = media.getPath();
        // The preview tries getPath, then getRealPath, then an empty string.
        if (TextUtils.isEmpty(path)) path = media.getRealPath();
        if (TextUtils.isEmpty(path)) path = "";

        _rightImage = media;
        _imageV2.setImageURI(path);

    }

    /**
     * Called after a successful save, so a second commit does not upload the same picked file
     * again.
     */
    private void resetLocalImage() {
        _rightImage = null;
    }

    /**
     * The checks on position and count come before the upload so that a bad form never uploads a
     * file; saveAuthHouse repeats them for the path that skips the upload.
     */
    private void uploadPortrait() {
        if (TextUtils.isEmpty(_positionTextField.getText().toString())) {
            Const.showAlert(HouseAuthActivity.this, "房产位置不能为空");
            return;
        }
        if (_amount <= 0){
            Const.showAlert(HouseAuthActivity.this, "房产数量不能为0");
            return;
        }
        // No new image picked: let the save step report what is missing or unchanged
        if (_rightImage == null) {
            saveAuthHouse();
            return;
        }
        // The uploaded file is built from the real path, while the preview in setLocalImage
        // prefers getPath.
        String path = _rightImage.getRealPath();
        File file = new File(path);

        final HouseAuthActivity context = this;
        final SweetAlertDialog pDialog = Const.showProgress(context);

        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_AUTH_FILE, new QNOpertaion.UploadProgressBlock() {
            @Override
            public void progress(double percent) {

            }
        }, new QNOpertaion.Completed() {
            @Override
            public void completed(String fileUrl, long fileSize, String fileKey, int resultCode) {
                // The progress dialog is dismissed on both outcomes; the photo URL and key are
                // stored only on success, before saving.
                pDialog.dismissWithAnimation();
                if (resultCode == Const.HTTP_Response_Code_Success) {
                    _cardImageV2URL = fileUrl;
                    _cardImageV2FileName = fileKey;
                    saveAuthHouse();
                } else {
                    Const.showAlert(context, "上传失败");
                }
            }
        });
    }

    /**
     * The checks run in this order: passed review, unchanged profile, empty position, count of
     * zero, missing upload key. The first one that matches shows its alert and ends the method.
     */
    private void saveAuthHouse() {
        if (_authModel.getHouseAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(getBaseContext(), "审核已通过，无需重复提交");
            return;
        }

        // An unchanged profile still calls checkRenzheng, so a user without the flag can reach
        // payment without resubmitting.
        if (isProfileUnchanged()) {
            checkRenzheng();
            Const.showAlert(HouseAuthActivity.this, "资料未修改，无需重复提交");
            return;
        }

        String position = _positionTextField.getText().toString();

        if (TextUtils.isEmpty(position)) {
            Const.showAlert(HouseAuthActivity.this, "房产位置不能为空");
            return;
        }
        if (_amount <= 0){
            Const.showAlert(HouseAuthActivity.this, "房产数量不能为0");
            return;
        }
        if (TextUtils.isEmpty(_cardImageV2FileName)) {
            Const.showAlert(HouseAuthActivity.this, "请上传房产证等购房证明照片");
            return;
        }
        // Only the count, position, auth type and upload key go to the server; the photo URL is
        // kept only in the local model.
        Map<String, Object> paraM = new HashMap<String, Object>();
        paraM.put("House_amount", _amount);
        paraM.put("House_position", position);
        paraM.put("type", AuthModel.AUTH_TYPE_HOUSE);

        paraM.put("House_Photos", _cardImageV2FileName);


        // The proof photo URL and position text are stored into the model's house fields. If
        // that list is empty, a single entry is created; its URL is left unset when
        // _cardImageV2URL is empty.
        if (_authModel.getHouse_Array().size() > 0) {
            AlbumModel albumModel = _authModel.getHouse_Array().get(0);
            albumModel.setUrl(_cardImageV2URL);
        } else {
            List<AlbumModel> aList = new ArrayList<AlbumModel>();
            AlbumModel albumModel = new AlbumModel();
            if (!TextUtils.isEmpty(_cardImageV2URL)) {
                albumModel.setUrl(_cardImageV2URL);
            }
            aList.add(albumModel);
            _authModel.setHouse_Array(aList);
        }
        _authModel.setHouse_position(position);

        final HouseAuthActivity context = this;
        AuthLogic.saveUserAuth(paraM, new AuthLogic.SaveUserAuthCallBack() {
            @Override
            public void completed(int resultCode, String message) {
                if (resultCode == Const.HTTP_Response_Code_Success) {
                    // The local model is switched to under review only after the server reports
                    // success; on failure the model fields written above keep the new position and
                    // URL.
                    _authModel.setHouseAuthentication_ok(AuthModel.Review_Ing);

                    checkRenzheng();

                    Const.showAlert(context, "提交成功");

                    // Only _rightImage is cleared; the URL and upload key stay, so an immediate
                    // second commit of the same data is reported as unchanged.
                    resetLocalImage();
                } else {
                    // A server message is shown as is; the generic failure text is used only when
                    // that message is empty.
                    if (TextUtils.isEmpty(message)) {
                        message = "保存失败";
                    }
                    Const.showAlert(context, message);
                }
            }
        });
    }

    /**
     * initialIndex is accepted but never passed to the picker, so the first entry starts selected.
     */
    private void showStringPickerInView(List<String > strings, int initialIndex){
        OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                _amount = options1;
                // Only the first-level index is used, and the label is updated at once; the value
                // reaches the server only at the next commit.
                _amountLabel.setText(_amount+"间");
            }
        }).build();

        pvNoLinkOptions.setPicker(strings);
        pvNoLinkOptions.show();
    }

    /**
     * Does nothing without a current user id; otherwise it passes the cached user info and fixed
     * flags (fromHomeProcess true, isFree false, fromAuthVc false) to AuthPayActivity.
     */
    private void showPayView() {
        String currentUserID = QMShared.currentUserId();
        if (TextUtils.isEmpty(currentUserID)) return;
        UserInfoModel model = UserInfoCache.getUserInfoWithTargetId(currentUserID);

        Intent intent = new Intent(this, AuthPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", model);
        bundle.putBoolean("fromHomeProcess", true);
        bundle.putBoolean("isFree", false);
        bundle.putBoolean("fromAuthVc", false);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }
}
