/*
 * Lets the user view and submit a vehicle ownership check: an AuthModel passed in the intent seeds
 * the screen, and the review status decides the warning text, icon and whether the fields can be
 * edited. The commit button runs uploadPortrait, which needs a newly picked photo, uploads it
 * through QNOpertaion and then calls saveAuthVehicle with the returned URL and key.
 * saveAuthVehicle checks the input again, updates the local model and sends the form through
 * AuthLogic. After a save, or when nothing changed, checkRenzheng may open AuthPayActivity. The
 * fields _amount, _rightImage, _cardImageV2URL and _cardImageV2FileName are shared by these steps.
 */
package com.qm.marry.module.person.auth.vehiclen;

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

public class CarAuthActivity extends AppCompatActivity {

    //Data Source
    private AuthModel _authModel;

    //逻辑
    private LocalMedia _rightImage;

    //图片存储
    private String _cardImageV2URL;// 用于手动存储
    /**
     * Remote URL and storage key of the vehicle photo; the URL may come from the model or from an
     * upload, but the key is only set by a successful upload.
     */
    private String _cardImageV2FileName;// 用于手动存储


    private TextView _carStatusLabel;//车辆状态展示
    private EditText _carTextField;//用户输入车辆品牌
    /**
     * Vehicle count from the picker (0 to 10) or the model; a value of 0 or less blocks
     * submission.
     */
    private int _amount;//用户选择车辆数量

    private TextView _warningLabel;
    private ImageView _warningImageV;

    private TextView auth_commit_textview;// 提交

    private SimpleDraweeView _imageV1;
    private SimpleDraweeView _imageV2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_auth);

        //基本属性配置
        _carStatusLabel = findViewById(R.id.edu_name_value_textview);
        _carTextField = findViewById(R.id.edu_id_value_editText);
        _warningLabel = findViewById(R.id.edu_title_textV);
        _warningImageV = findViewById(R.id.edu_auth_icon);

        auth_commit_textview = findViewById(R.id.auth_commit_textview);

        //图片
        _imageV1 = findViewById(R.id.edu_sampleimage_left_imageV);
        _imageV2 = findViewById(R.id.edu_sampleimage_right_imageV);
        _imageV1.setImageResource(R.drawable.clrzsl);
        _imageV2.setImageResource(R.drawable.scxsz);
        // Only the right image is tappable and opens the picker; the left one just shows a sample.
        _imageV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaCenter();
            }
        });

        _carStatusLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> amounts = new ArrayList<>();
                // Builds the labels "0" to "10", so the picker's selected index equals the vehicle
                // count.
                for (int i = 0; i < 11; i++) {
                    amounts.add(i + "");
                }
                showStringPickerInView(amounts, 0);
            }
        });

        setTitle("车辆认证");
        // configAuthInfo must run first, because configDataSource reads _authModel and would
        // otherwise hit a null field.
        configAuthInfo();
        configDataSource();

        CommonTitleBar commonTitleBar = findViewById(R.id.titlebar);
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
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
     * Falls back to an empty Bundle and then a new AuthModel, so the screen still opens with
     * default values when the caller passes no model.
     */
    private void configAuthInfo() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        AuthModel authModel = (AuthModel) (bundle.getSerializable("authModel"));
        if (authModel == null) {
            authModel = new AuthModel();
        }

        _authModel = authModel;
    }

    private void configDataSource() {
        _amount = _authModel.getVehicle_amount();
        String carStatus = _amount + "辆";
        if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Passed) {
            _carStatusLabel.setEnabled(false);
            // Once the check has passed, the label always reads one vehicle, whatever count the
            // model holds.
            carStatus = "1" + "辆";
        }

        _carStatusLabel.setText(carStatus);

        String text = _authModel.getVehicle_text();
        if (!TextUtils.isEmpty(text)) {
            _carTextField.setText(text);
        }

        // Only the first album entry is used; the matching URL is kept so isProfileUnchanged can
        // later compare against it.
        if (_authModel.getVehicle_Array().size() > 0) {
            // 有图片显示图片
            AlbumModel albumModel = _authModel.getVehicle_Array().get(0);
            String coverUrl = albumModel.getUrl();
            if (!TextUtils.isEmpty(coverUrl)) {
                _imageV2.setImageURI(coverUrl);
            }

            // 第二张图片存储到本地
            _cardImageV2URL = coverUrl;
        }

        int warningColor = getResources().getColor(R.color.color_red);
        int warningImageName = R.drawable.shmtg;//默认图片
        String warningText = "你上传的车辆认证未通过审核，请重新认证。";

        // The count is tested before the status, so a count of 0 hides the warning even for a
        // passed or pending review; a status matching no branch keeps the red "not passed"
        // default.
        if (_amount <= 0) {
            warningText = "";
            warningImageName = R.drawable.scxlzs;
        } else if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Rejected) {
            warningColor = getResources().getColor(R.color.color_red);

        } else if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Passed) {
            warningImageName = R.drawable.rzwc;
            warningText = "你上传的车辆认证经通过审核，谢谢。";
            warningColor = getResources().getColor(R.color.name_color_343434);
        } else if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Ing) {
            warningImageName = R.drawable.rzsh;
            warningText = "你上传的车辆认证正在审核中，我们会在1-3个工作日内完成审核。";
            warningColor = getResources().getColor(R.color.theme_color);
        }

        _warningLabel.setText(warningText);
        _warningLabel.setTextColor(warningColor);
        _warningImageV.setImageResource(warningImageName);

        // An empty text means no check yet, so the label and icon are hidden rather than shown
        // blank.
        if (TextUtils.isEmpty(warningText)) {
            _warningLabel.setVisibility(View.GONE);
            _warningImageV.setVisibility(View.GONE);
        }

        // A passed review locks the count, the brand field and the photo, which matches the early
        // returns in openMediaCenter, uploadPortrait and saveAuthVehicle.
        boolean canEdit = _authModel.getVehicleAuthentication_ok() != AuthModel.Review_Passed;
        if (!canEdit) {
            _carStatusLabel.setEnabled(false);
            _carTextField.setEnabled(false);
            _imageV2.setClickable(false);
        }
    }

    /**
     * Reads a remote config flag that defaults to false; true means the paid verification screen
     * must not be shown.
     */
    private boolean isAuthPayForbidden() {
        boolean isForbiden = false;
        isForbiden = Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay, false);
        return isForbiden;
    }

    private void checkRenzheng() {
        String userId = QMShared.currentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        boolean isAuthForbidden = isAuthPayForbidden();

        UserInfoModel userInfoModel = UserInfoCache.getUserInfoWithTargetId(userId);
        // The pay screen opens only for a user whose cached isrenzheng is not 1 and only when the
        // config flag allows it.
        if (userInfoModel.getIsrenzheng() != 1 && !isAuthForbidden) {
            showPayView();
        }
    }

    /**
     * Returns true only when both the brand text and the photo match the model.
     */
    private boolean isProfileUnchanged() {
        String text = _carTextField.getText().toString();
        String originText = _authModel.getVehicle_text();
        if (TextUtils.isEmpty(originText)) {
            originText = "";
        }

        // Empty input never counts as unchanged, so clearing the field always leads to a save
        // attempt, which then fails the brand check.
        boolean isTextUnchanged = !TextUtils.isEmpty(text) && originText.equals(text);
        boolean isImageUnchanged = false;

        // With no URL at all the photo counts as unchanged; a URL with no stored entry counts as
        // changed.
        if (TextUtils.isEmpty(_cardImageV2URL)) {
            isImageUnchanged = true;
        } else {
            if (_authModel.getVehicle_Array().size() > 0) {
                AlbumModel albumModel = _authModel.getVehicle_Array().get(0);
                String imageUrl = albumModel.getUrl();
                isImageUnchanged = _cardImageV2URL.equals(imageUrl);
            } else {
                isImageUnchanged = false;
            }
        }

        return isTextUnchanged && isImageUnchanged;
    }

    /**
     * 打开相册
     */
    private void openMediaCenter() {
        // Stops a passed check from being changed by picking a new photo.
        if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(this, "审核已通过，无需重复提交");
            return;
        }

        PictureFileUtil.openSinglePicture(this, new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> result) {
                // Only the first item is taken; an empty result, such as a cancelled picker,
                // changes nothing.
                if (result.size() > 0) {
                    LocalMedia media = result.get(0);
                    LogUtil.d("获取图片路径成功:" + media.getPath());
                    setLocalImage(media);
                }
            }
        });
    }

    /**
     * Prefers getPath and falls back to getRealPath for the preview, but the upload in
     * uploadPortrait always reads getRealPath.
     */
    private void setLocalImage(LocalMedia rightImage) {
        String imagePath = rightImage.getPath();
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = rightImage.getRealPath();
        }

        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "";
        }

        _rightImage = rightImage;

        _imageV2.setImageURI(imagePath);
    }

    /**
     * Clears the pending photo after a successful save, so pressing commit again goes to the "no
     * new photo" branch instead of uploading twice.
     */
    private void resetLocalImage() {
        _rightImage = null;
    }

    /**
     * 上传车辆证明照片
     */
    private void uploadPortrait() {
        if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(this, "审核已通过，无需重复提交");
            return;
        }

        // Without a new photo the request is never sent: an unchanged profile gets the "not
        // modified" alert and may open the pay screen, while anything else asks the user to add a
        // photo.
        if (_rightImage == null) {
            if (isProfileUnchanged()) {
                checkRenzheng();
                Const.showAlert(this, "资料未修改，无需重复提交");
            } else {
                Const.showAlert(this, "请点击“图片示例”右侧按钮添加照片");
            }

            return;
        }

        String carText = _carTextField.getText().toString();
        if (TextUtils.isEmpty(carText)) {
            Const.showAlert(this, "车辆品牌不能为空");
            return;
        }

        if (_amount <= 0) {
            Const.showAlert(this, "车辆数量不能为0");
            return;
        }

        // The brand and count are checked before this point, so an upload only starts when the
        // form can pass the same checks in saveAuthVehicle.
        String local_path = _rightImage.getRealPath();
        File file = new File(local_path);

        CarAuthActivity context = this;
        final SweetAlertDialog progressDialog = Const.showProgress(context);

        // The progress callback is left empty; only the completion callback drives the flow, and
        // it closes the dialog on both success and failure.
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_AUTH_FILE, new QNOpertaion.UploadProgressBlock() {
            @Override
            public void progress(double percentage) {
            }
        }, new QNOpertaion.Completed() {
            @Override
            public void completed(String url, long fsize, String key, int respCode) {
                progressDialog.dismiss();
                if (respCode == Const.HTTP_Response_Code_Success) {
                    // Both must be set before saveAuthVehicle. It compares the URL with the
                    // stored one and refuses to save without a key.
                    _cardImageV2URL = url;
                    _cardImageV2FileName = key;
                    saveAuthVehicle();

                } else {
                    Const.showAlert(context, "上传失败");
                }
            }
        });
    }

    /**
     * Repeats the upload checks because it runs later, inside the upload callback.
     */
    private void saveAuthVehicle() {
        if (_authModel.getVehicleAuthentication_ok() == AuthModel.Review_Passed) {
            Const.showAlert(this.getBaseContext(), "审核已通过，无需重复提交");
            return;
        }

        // Here _cardImageV2URL already holds the new upload URL, so a fresh upload differs from
        // the stored URL and normally gets past this check.
        if (isProfileUnchanged()) {
            checkRenzheng();
            Const.showAlert(this, "资料未修改，无需重复提交");
            return;
        }

        String carText = _carTextField.getText().toString();
        if (TextUtils.isEmpty(carText)) {
            Const.showAlert(this, "车辆品牌不能为空");
            return;
        }

        if (_amount <= 0) {
            Const.showAlert(this, "车辆数量不能为0");
            return;
        }

        // The key, not the URL, is sent as Vehicle_Photos; a URL loaded only from the model cannot
        // satisfy this check.
        if (TextUtils.isEmpty(_cardImageV2FileName)) {
            Const.showAlert(this, "请上传行驶证等购车证明照片");
            return;
        }

        // 参数
        Map<String, Object> params = new HashMap<>();
        params.put("Vehicle_amount", _amount);
        params.put("Vehicle_text", carText);
        params.put("type", AuthModel.AUTH_TYPE_CAR);
        params.put("Vehicle_Photos", _cardImageV2FileName);


        // The local model is updated before the request finishes, so later isProfileUnchanged
        // checks compare against these new values whatever the server answers.
        if (_authModel.getVehicle_Array().size() > 0) {
            AlbumModel albumModel = _authModel.getVehicle_Array().get(0);
            albumModel.setUrl(_cardImageV2URL);
        } else {
            List<AlbumModel> list = new ArrayList<>();
            AlbumModel albumModel = new AlbumModel();

            if (!TextUtils.isEmpty(_cardImageV2URL)) {
                albumModel.setUrl(_cardImageV2URL);
            }

            list.add(albumModel);
            _authModel.setVehicle_Array(list);
        }
        _authModel.setVehicle_text(carText);

        CarAuthActivity context = this;
        AuthLogic.saveUserAuth(params, new AuthLogic.SaveUserAuthCallBack() {
            @Override
            public void completed(int respCode, String message) {
                if (respCode == Const.HTTP_Response_Code_Success) {
                    // Marks the model as pending review locally, without reloading it from the
                    // server.
                    _authModel.setVehicleAuthentication_ok(AuthModel.Review_Ing);
                    checkRenzheng();
                    Const.showAlert(context, "提交成功");

                    resetLocalImage();
                } else {
                    // A server message is shown as is; an empty one becomes the generic failure
                    // alert.
                    if (TextUtils.isEmpty(message)) {
                        message = "保存失败";
                    }

                    Const.showAlert(context, message);
                }
            }
        });
    }

    /**
     * Only the first wheel is used; defaultSelected is not passed to the builder.
     */
    private void showStringPickerInView(List<String> itemsList, int defaultSelected) {
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The index is the count itself; for example, picking "3" gives options1 = 3,
                // _amount = 3 and the label "3辆".
                _amount = options1;

                _carStatusLabel.setText(_amount + "辆");
            }
        }).build();

        pickerView.setPicker(itemsList);
        pickerView.show();
    }

    /**
     * Passes the cached user info and fixed flags to AuthPayActivity; with no current user id it
     * does nothing.
     */
    private void showPayView() {
        String userId = QMShared.currentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserInfoModel infoModel = UserInfoCache.getUserInfoWithTargetId(userId);

        Intent intent = new Intent(this, AuthPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", infoModel);
        bundle.putBoolean("fromHomeProcess", true);
        bundle.putBoolean("isFree", false);
        bundle.putBoolean("fromAuthVc", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
