/*
 * Second step of real-name verification: the user fills a left and a right identity-card image
 * slot, each uploaded as soon as it is picked through QNOpertaion, then submits them with the name
 * and id number carried in the incoming UserInfoModel. pickerImage records which slot was tapped,
 * openMediaCenter picks one image and uploadPortrait stores the returned URL and file name in that
 * slot's fields; saveAuthRealName needs both file names before it calls AuthLogic.saveUserAuth. On
 * success the model is cached and willShowPayView leaves either for AuthPayActivity or for
 * MainActivity depending on a config flag.
 */
package com.qm.marry.module.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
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

public class AuthCardActivity extends AppCompatActivity {
    private SimpleDraweeView realname_image_left_imageV;
    private SimpleDraweeView realname_image_right_imageV;

    private SimpleDraweeView realname_sampleimage_left_imageV;
    private SimpleDraweeView realname_sampleimage_right_imageV;

    /**
     * 1 for the left image, 2 for the right; set by pickerImage before the picker opens and read
     * when the upload starts.
     */
    private int _selectedImageVTag;

    private TextView _nextBtn;

    /**
     * File names are what the server receives in Realname_Photos; the URLs go into the model's
     * Realname_Array.
     */
    private String _cardImageV1FileName;
    private String _cardImageV2FileName;
    private String _cardImageV1URL;
    private String _cardImageV2URL;

    /**
     * Read from the userInfo extra; saveAuthRealName takes the name and id number from its
     * AuthModel.
     */
    private UserInfoModel _userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_card);

        realname_image_left_imageV = findViewById(R.id.realname_image_left_imageV);
        realname_image_right_imageV = findViewById(R.id.realname_image_right_imageV);
        realname_sampleimage_left_imageV = findViewById(R.id.realname_sampleimage_left_imageV);
        realname_sampleimage_right_imageV = findViewById(R.id.realname_sampleimage_right_imageV);

        realname_image_left_imageV.setImageResource(R.drawable.scsfzzmz1);
        realname_image_right_imageV.setImageResource(R.drawable.scsfzzmz);

        realname_sampleimage_left_imageV.setImageResource(R.drawable.smrzsl1);
        realname_sampleimage_right_imageV.setImageResource(R.drawable.smrzsl2);

        realname_image_left_imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerImage(1);
            }
        });

        realname_image_right_imageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerImage(2);
            }
        });

        _nextBtn = findViewById(R.id.realname_commit_btn);
        _nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAuthRealName();
            }
        });

        configUserInfo();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Only the right text action is handled; it goes to the same exit as back or a
                // successful save.
                if (action == CommonTitleBar.ACTION_RIGHT_TEXT) {
                    willShowPayView();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Navigation is started before the default handling finishes this activity; if the flag is
        // off and no user id is stored, back simply closes the screen.
        willShowPayView();
        super.onBackPressed();
    }

    private void configUserInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // No fallback model is created here, so _userInfo stays null when the extra is absent.
        _userInfo = (UserInfoModel) bundle.getSerializable("userInfo");
    }

    private void pickerImage(int tag) {
        // The tag must be stored before the picker opens, because the upload callback has no other
        // way to know the slot.
        _selectedImageVTag = tag;
        openMediaCenter();
    }

    private void saveAuthRealName() {
        // Both uploads must have succeeded; either file name still null or empty blocks submission
        // with an alert.
        if (TextUtils.isEmpty(_cardImageV1FileName) || TextUtils.isEmpty(_cardImageV2FileName)) {
            Const.showAlert(AuthCardActivity.this,"请上传身份证正反面照片");
            return;
        }

        Map<String, String> params = new HashMap<>();
        String name = _userInfo.getAuthModel().getRealname_name();
        String cardId = _userInfo.getAuthModel().getRealname_id();

        params.put("Realname_name", name);
        params.put("type", String.valueOf(AuthModel.AUTH_TYPE_REALNAME));
        params.put("Realname_Id", cardId);
        // The two server file names are joined with ">>>", e.g. a.jpg and b.jpg become
        // "a.jpg>>>b.jpg".
        params.put("Realname_Photos", _cardImageV1FileName + ">>>" + _cardImageV2FileName);

        // A non-empty existing Realname_Array is updated in place at indexes 0 and 1, so it must
        // then hold at least two entries; otherwise a new two-item list is built.
        if (_userInfo.getAuthModel().getRealname_Array().size() > 0){
            _userInfo.getAuthModel().getRealname_Array().get(0).setUrl(_cardImageV1URL);
            _userInfo.getAuthModel().getRealname_Array().get(1).setUrl(_cardImageV2URL);
        }
        else {
            List<AlbumModel> realAuth = new ArrayList<>();

            AlbumModel left = new AlbumModel();
            left.setUrl(_cardImageV1URL);

            AlbumModel right = new AlbumModel();
            right.setUrl(_cardImageV2URL);

            realAuth.add(left);
            realAuth.add(right);

            _userInfo.getAuthModel().setRealname_Array(realAuth);
        }
        final Context context = AuthCardActivity.this;


        // UserInfoCache.saveUserInfoModel runs only when the server returns
        // Const.HTTP_Response_Code_Success; the Realname_Array change above is made to _userInfo
        // regardless.
        AuthLogic.saveUserAuth(params, new AuthLogic.SaveUserAuthCallBack() {
            @Override
            public void completed(int code, String desc) {

                if (code == Const.HTTP_Response_Code_Success) {
                    if (_userInfo != null) {
                        UserInfoCache.saveUserInfoModel(_userInfo);
                    }

                    willShowPayView();
                } else {
                    if (TextUtils.isEmpty(desc)) {
                        desc = "保存失败";
                    }
                    Const.showAlert(context,desc);
                }
            }
        });
    }

    private void openMediaCenter() {
        PictureFileUtil.openSinglePicture(AuthCardActivity.this,new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> pictures) {
                // Only the first picked item is used; an empty selection does nothing.
                if (pictures.size() > 0){
                    LocalMedia picture = pictures.get(0);
                    uploadPortrait(picture);
                }
            }
        });
    }

    private void uploadPortrait(LocalMedia picture) {
        String profilePath = picture.getRealPath();

        // An empty real path stops the upload with an alert and leaves the slot unchanged.
        if (TextUtils.isEmpty(profilePath)) {
            Const.showAlert(AuthCardActivity.this,"图片路径不正确，请重新选择");
            return;
        }

        final Context context = AuthCardActivity.this;
        File file = new File(profilePath);
        // The tag is copied now so a tap on the other slot during the upload cannot redirect the
        // result.
        final int tag = _selectedImageVTag;
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_AUTH_FILE, null, new QNOpertaion.Completed() {
            @Override
            public void completed(String imageUrl, long size, String fileName, int code) {

                // Only code 200 counts as success; tag 1 fills the left slot and any other tag the
                // right.
                if (code == 200) {
                    if (tag == 1) {
                        _cardImageV1URL = imageUrl;
                        _cardImageV1FileName = fileName;
                        realname_image_left_imageV.setImageURI(imageUrl);
                    } else {
                        _cardImageV2URL = imageUrl;
                        _cardImageV2FileName = fileName;
                        realname_image_right_imageV.setImageURI(imageUrl);
                    }
                } else {
                    Const.showAlert(context,"上传失败");
                }
            }
        });
    }

    private void willShowPayView() {
        // The AuthPay flag defaults to false: when false, a logged-in user goes to AuthPayActivity
        // and a user with no stored id stays here; when true, MainActivity opens.
        if (!Config.getBoolean(QMConfig.APP_MODULE_KEY_AuthPay, false)) {
            if (TextUtils.isEmpty(QMShared.currentUserId())) {
                return;
            }

            showPayView();
        } else {
            goMainView();
        }
    }


    private void showPayView() {
        Intent intent = new Intent(AuthCardActivity.this, AuthPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",_userInfo);
        bundle.putBoolean("fromHomeProcess",false);
        bundle.putBoolean("isFree",false);
        bundle.putBoolean("fromAuthVc",false);
        intent.putExtras(bundle);

        startActivity(intent);
        // Finishing keeps this screen off the back stack once the pay screen is shown.
        finish();
    }


    private void goMainView() {
        Intent intent = new Intent();
        intent.setClass(AuthCardActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards every activity in the task, so back from MainActivity
        // cannot return to the verification screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
