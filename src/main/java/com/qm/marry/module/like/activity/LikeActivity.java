package com.qm.marry.module.like.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * 发现页“喜欢”入口（10002）：单独打开 LikeFragment。标题栏由 fragment_like_list 自带，这里只给它的返回按钮接上关闭。
 */
public class LikeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The <fragment> tag creates LikeFragment's view during setContentView, so its titlebar is
        // already in this activity's hierarchy.
        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // the left button closes this screen
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });

        // LikeFragment loads its list when its tab is selected (QMNavigation) or on a later resume,
        // so this screen asks for it once.
        ((LikeFragment) getSupportFragmentManager().findFragmentById(R.id.like_fragment)).reloadData();
    }
}
