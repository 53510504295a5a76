/*
 * First step of real-name verification: the user enters a name and an identity-card number,
 * nextAction validates them and stores a new AuthModel on the UserInfoModel passed in, then goNext
 * forwards that model to AuthCardActivity for the photo step. Back and the title bar's right
 * action both leave for MainActivity with the task cleared.
 */
package com.qm.marry.module.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.person.auth.AuthModel;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class AuthRealNameActivity extends AppCompatActivity {

    private EditText _nameTextField;
    private EditText _cardTextField;
    private TextView _nextBtn;
    private UserInfoModel _userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_real_name);
        setTitle("实名认证");

        _nameTextField = findViewById(R.id.realname_name_value_editText);
        _cardTextField = findViewById(R.id.realname_id_value_editText);
        _nextBtn = findViewById(R.id.realname_commit_btn);
        _nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        configUserInfo();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_RIGHT_TEXT) {
                    goMainView();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        goMainView();
        // goMainView already finishes this activity; the super call then runs the default back
        // handling after MainActivity has been started.
        super.onBackPressed();
    }

    private void configUserInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        // A missing extra or a null model falls back to an empty UserInfoModel, so _userInfo is
        // never null after onCreate.
        UserInfoModel userInfoModel = (UserInfoModel) bundle.getSerializable("userInfo");
        if (userInfoModel == null) {
            userInfoModel = new UserInfoModel();
        }

        _userInfo = userInfoModel;
    }

    private void nextAction() {
        String name = _nameTextField.getText().toString();
        String card = _cardTextField.getText().toString();
        // Checks run in a fixed order and stop at the first failure: empty card, card rejected by
        // Regular.validIdCard, empty name, then name length.
        if (TextUtils.isEmpty(card)) {

            Const.showAlert(AuthRealNameActivity.this,"身份证不能为空");
            return;
        }
        if (!Regular.validIdCard(card)) {

            Const.showAlert(AuthRealNameActivity.this,"身份证不正确");
            return;
        }
        if (TextUtils.isEmpty(name)) {

            Const.showAlert(AuthRealNameActivity.this,"姓名不能为空");
            return;
        }
        // Length is counted in Java chars, so a 12-character name passes and a 13-character one is
        // rejected.
        if (name.length() > 12) {

            Const.showAlert(AuthRealNameActivity.this,"姓名不能超过12个字");
            return;
        }

        // The new AuthModel replaces any previous one on the model; the status 2 is written both
        // here and on the UserInfoModel.
        AuthModel realnameAuth = new AuthModel();
        realnameAuth.setRealname_name(name);
        realnameAuth.setRealnameAuthentication_ok(2);
        realnameAuth.setRealname_id(card);

        _userInfo.setAuthModel(realnameAuth);
        _userInfo.setRealname_text(name);
        _userInfo.setRealnameAuthentication(2);
        goNext();
    }

    private void goNext() {

        // This activity is not finished, so it stays under AuthCardActivity on the back stack.
        Intent intent = new Intent(AuthRealNameActivity.this, AuthCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",_userInfo);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void goMainView() {
        Intent intent = new Intent();
        intent.setClass(AuthRealNameActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
