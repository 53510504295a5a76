/*
 * Screen for editing the user's nickname, filled from the name, gender and random-button flag in
 * the launching intent. Both title-bar actions validate the text and return it with a flag saying
 * whether it still is the server-assigned name. The optional random button fetches such a name
 * from the server, limited per user by a count kept in persistent config.
 */
package com.qm.marry.module.person.infomation.activity.nickname;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

// 修改用户昵称
public class NickNameActivity extends AppCompatActivity {


    private TextView  nickname_textview;
    private EditText  nickname_edittext;
    private TextView  _randomBtn;

    private String   _nickName_sys;        // 系统分配的昵称
    private int      _gender;              // 性别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nick_name);

        configSkin();

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        // Back and save both call back(), so even leaving by the left button requires a valid
        // nickname and returns it as a result.
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {   // 返回
                    back();
                }
                if (action == CommonTitleBar.ACTION_RIGHT_TEXT || action == CommonTitleBar.ACTION_RIGHT_BUTTON) {   // 保存
                    back();
                }
            }
        });
    }


    private void configSkin(){
        nickname_textview = findViewById(R.id.nickname_textview);
        nickname_edittext = findViewById(R.id.nickname_edittext);
        _randomBtn = findViewById(R.id.random_btn);
        _randomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSystemNickname();
            }
        });

        // An empty bundle makes the reads below fall back to null, 0 and false instead of failing.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) bundle = new Bundle();

        String nickName = bundle.getString("nickName");         // 昵称
        if (TextUtils.isEmpty(nickName)) nickName = "";
        _gender = bundle.getInt("gender");                      // 性别
        boolean showRandomBtn = bundle.getBoolean("showRandomBtn");
        // The focus listener exists only with the random button; when it is hidden, _nickName_sys
        // stays null and isSystem is false.
        if (showRandomBtn){
            _randomBtn.setVisibility(View.VISIBLE);
            setTextListener();
        } else {
            _randomBtn.setVisibility(View.INVISIBLE);
        }

        nickname_edittext.setText(nickName);
    }

    private void  setTextListener() {
        nickname_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Any focus change, gained or lost, drops the system-name mark, so a random name
                // the user then edits is not reported as system-assigned.
                _nickName_sys = "";
            }
        });
    }
    private void back() {

        String nickName = nickname_edittext.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            Const.showAlert(this,"请输入昵称");
            return;
        }
        // length() counts UTF-16 units, so 16 Chinese characters pass and any 17-character name is
        // rejected.
        if (nickName.length() > 16) {
            Const.showAlert(this,"昵称不超过16个英文字符");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("isSystem",!TextUtils.isEmpty(_nickName_sys)); // 是否是系统分配的
        intent.putExtra("nickName", nickName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getSystemNickname(){
        // With a stored count of 0 or 1 the request runs; at 2 only the toast shows.
        if (getRandomCount() >= 2 ) {
            Const.showToast("只可随机生成2次哦~");
            return;
        }
        // Blocks repeat taps while the request is pending. It is enabled again when the answer
        // arrives.
        _randomBtn.setClickable(false);


        int gender = _gender;
        // Only 1, 2 or 3 reach the server; any other value, such as the default 0 when no gender
        // was passed, becomes 3.
        if (gender != 1 && gender != 2) {
            gender = 3;
        }

        UserLogic.getSystemNickName(gender, new UserLogic.IGetSystemNickNameCallBack() {
            @Override
            public void completed(String systemName) {
                // Stored before the empty check, so an empty reply clears the mark; the button is
                // re-enabled either way, but only a non-empty name fills the field and counts
                // toward the limit.
                _nickName_sys = systemName;
                _randomBtn.setClickable(true);
                if (TextUtils.isEmpty(systemName)) return;
                setData(systemName);
                saveRandomCount();
            }
        });
    }

    private void  setData(String systemName){
        nickname_edittext.setText( systemName );
    }

    // 保存随机昵称生成次数
    private void saveRandomCount() {
        int count = getRandomCount();
        if (count > 2 ) return;
        count += 1;
        // The key includes the current user id, so each account on the device keeps its own count.
        String key = "nickName_sys_count_" + QMShared.currentUserId();
        Config.putInt(key, count);
    }

    // 获取随机昵称生成次数
    private int getRandomCount() {
        String key = "nickName_sys_count_" + QMShared.currentUserId();
        return Config.getInt(key,0);
    }

}
