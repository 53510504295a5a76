/*
 * Lets the user edit a free-text self-introduction received in the "introduce" extra, and returns
 * whatever is in the field as the "result" extra with RESULT_OK. The bottom button and the title
 * bar's left button both lead to back(), so either one returns the current text, even when it is
 * empty. configSkin has to run before any back() call, because back() reads the edit text it looks
 * up.
 */
package com.qm.marry.module.person.infomation.activity.monologue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class MonologueActivity extends AppCompatActivity {

    private EditText introduce_edittext;
    private TextView introduce_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monologue);

        configSkin();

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

    void configSkin() {
        introduce_edittext = findViewById(R.id.introduce_edittext);
        introduce_btn = findViewById(R.id.introduce_btn);

        introduce_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        String introduce = bundle.getString("introduce");
        // A missing extra or a missing key gives null, which becomes "", so the contains check
        // below cannot throw.
        if (TextUtils.isEmpty(introduce)) introduce = "";

        // A placeholder text is shown as hint instead of editable content
        if (introduce.contains("Ta未填写")) {
            // Hint text is not part of getText(), so if the user leaves the placeholder untouched,
            // back() returns an empty string.
            introduce_edittext.setHint(introduce);
        } else {
            introduce_edittext.setText(introduce);
        }
    }

    void back() {
        // No length or empty check is made; the text is returned exactly as typed.
        String introduce = introduce_edittext.getText().toString();

        Intent i = new Intent();
        i.putExtra("result", introduce);
        setResult(RESULT_OK, i);
        finish();
    }

}
