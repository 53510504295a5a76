/*
 * Shows a web page in a full-screen in-app browser. The URL comes from the launching Intent's
 * "url" extra, and AgentWeb loads it into a LinearLayout container with its default progress
 * indicator. The title bar's left button closes the activity.
 */
package com.qm.marry.module.function.webview;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.just.agentweb.AgentWeb;
import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class QMCustomWebActivity extends AppCompatActivity {

    private AgentWeb agentWeb;
    private String _url;
    private LinearLayout _custom_webview_linearlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_m_custom_web);


        // getStringExtra returns null when the extra is absent, and this value is passed unchanged
        // to go() below.
        _url = getIntent().getStringExtra("url");
        _custom_webview_linearlayout = findViewById(R.id.custom_webview_linearlayout);

        // The web view fills the container.
        AgentWeb.with(QMCustomWebActivity.this)
                .setAgentWebParent( _custom_webview_linearlayout , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()// 使用默认进度条
                .createAgentWeb()
                .ready()
                .go( _url);

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // All other title-bar actions are ignored, so only the left button closes the
                // page.
                if(action == CommonTitleBar.ACTION_LEFT_BUTTON)
                {
                    finish();
                }
            }
        });
    }


}
