/*
 * Lets the user edit their QQ and WeChat contact fields and hands the edited profile model back to
 * the calling screen as an activity result. onCreate binds the two text fields and reads the
 * UserInfoModel passed under "userInfo", using an empty one if none was passed. It fills the
 * fields from that model and wires both the bottom button and the title bar's left button to
 * back(). back() checks the QQ text, writes both values into the same model, returns it under
 * "result" with RESULT_OK and finishes.
 */
package com.qm.marry.module.person.infomation.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class QMContactActivity extends AppCompatActivity {

    private TextView _contact_btn;
    private EditText _qq_value_editText;
    private EditText _wechat_value_editText;

    /**
     * The model being edited; after configUserInfo it is never null, and back() writes into this
     * same object before returning it.
     */
    private UserInfoModel _userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_m_contact);

        _contact_btn = findViewById(R.id.contact_btn);
        _qq_value_editText = findViewById(R.id.qq_value_editText);
        _wechat_value_editText = findViewById(R.id.wechat_value_editText);

        _contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // configUserInfo must run first, because configDatasource reads _userInfo without a null
        // check.
        configUserInfo();
        configDatasource();

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    back();
                }
            }
        });
    }

    /**
     * Neither missing extras nor a missing "userInfo" key fails: both end with a new empty model,
     * so later getter calls have an object to work on.
     */
    void configUserInfo() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null){
            bundle = new Bundle();
        }

        UserInfoModel model = (UserInfoModel) bundle.getSerializable("userInfo");
        if (model == null){
            model = new UserInfoModel();
        }
        _userInfo = model;
    }

    private void configDatasource() {

        String qq = _userInfo.getQq();
        // A null QQ from the model becomes "", so the field starts blank.
        if (TextUtils.isEmpty(qq)) qq = "";
        _qq_value_editText.setText(qq);

        String wx = _userInfo.getWeixin();
        if (TextUtils.isEmpty(wx)) wx = "";
        _wechat_value_editText.setText(wx);
    }

    private void back() {
        String wechat = _wechat_value_editText.getText().toString();
        String qq = _qq_value_editText.getText().toString();

        if (TextUtils.isEmpty(wechat)) wechat = "";
        if (TextUtils.isEmpty(qq)) qq = "";

        boolean isQQ = Regular.validateQQ(qq);
        // An empty QQ is accepted as "no QQ". Only non-empty text that fails validation shows the
        // alert and returns early, which keeps the screen open and leaves the model unchanged.
        if (!TextUtils.isEmpty(qq) && !isQQ) {
            Const.showAlert(QMContactActivity.this, "QQ格式不正确");
            return;
        }

        // These setters run only after the QQ check passes; the WeChat text is stored without any
        // format check.
        _userInfo.setQq(qq);
        _userInfo.setWeixin(wechat);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", _userInfo);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

}
