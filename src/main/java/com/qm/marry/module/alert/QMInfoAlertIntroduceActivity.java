/*
 * Free-text entry screen for a short introduction; its result is sent back to the screen that
 * started it. The text is checked on commit: an empty text or one longer than 200 characters shows
 * a toast and keeps the screen open. A valid text is returned under "result", with "skip" false
 * and the incoming "index" echoed. The title bar's right-hand actions return an empty string with
 * "skip" true. Both ways finish with RESULT_OK.
 */
package com.qm.marry.module.alert;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class QMInfoAlertIntroduceActivity extends AppCompatActivity  {

    // Data
    private int _currentIndex;

    // UI
    private EditText introduce_edittext;
    private TextView introduce_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_info_alert_introduce);
        // Must run after setContentView, because configSkin looks up views in that layout.
        this.configSkin();

        // titlebar
        CommonTitleBar commonTitleBar = this.findViewById(R.id.titlebar);
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // the title bar's right text and right button leave without input
                if (action == CommonTitleBar.ACTION_RIGHT_TEXT||action == CommonTitleBar.ACTION_RIGHT_BUTTON) {
                    back(true);
                }
            }
        });
    }

    /**
     * Binds the text field and the send button, routes button taps to commit, and reads "index"
     * from the launching intent, defaulting to 0.
     */
    void configSkin() {
        introduce_edittext = findViewById(R.id.introduce_edittext);
        introduce_btn = findViewById(R.id.introduce_btn);
        introduce_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

        Intent intent = this.getIntent();
        this._currentIndex = intent.getIntExtra("index",0);
    }

    private void commit() {
        final String content = this.introduce_edittext.getText().toString();
        if (TextUtils.isEmpty(content)){
            Const.showToast("认真说说心里话吧~");
            return;
        }
        // length() counts UTF-16 characters, so 200 passes and 201 is rejected. Some symbols such
        // as emoji count as two.
        if (content.length()>200){
            Const.showToast("太长啦，想说的话，快去首页寻找你的心仪对象倾诉吧~");
            return;
        }
        this.back(false);
    }

    // 返回上一级
    private void back(boolean isSkip) {
        // When skipping, this stays an empty string, so the caller gets "" and not null.
        String content = "";
        if (isSkip == false)
        {
            // On the non-skip path the text is read again and checked only for emptiness; the
            // 200-character limit is enforced in commit alone.
            content = this.introduce_edittext.getText().toString();
            if (TextUtils.isEmpty(content)){
                Const.showToast("认真说说心里话吧~");
                return;
            }
        }
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("result",content);
        bundle.putInt("index",this._currentIndex);
        bundle.putBoolean("skip",isSkip);
        intent.putExtras(bundle);
        // RESULT_OK is used for both a skip and a real answer; the "skip" flag is what tells them
        // apart.
        this.setResult(RESULT_OK,intent);
        this.finish();
    }

}
