/*
 * Plays the video at the "url" extra full screen: it puts a StandardVideoController on the
 * layout's VideoView and starts playback at once. The activity lifecycle then drives the player.
 * onPause pauses it, onResume resumes it and onDestroy releases it. Back presses go to the player
 * first.
 */
package com.qm.marry.module.function.player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 全屏播放 extras 里 "url" 的视频（聊天视频、个人资料视频）
 */
public class QMPlayerActivity extends AppCompatActivity {

    private VideoView _videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_m_player);

        Bundle bundle = getIntent().getExtras();
        // With no extras, url is null, and it is passed to setUrl unchanged.
        if (bundle == null) bundle = new Bundle();
        String url = bundle.getString("url");

        _videoView = findViewById(R.id.player);
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent("视频播放", false);
        _videoView.setVideoController(controller);
        _videoView.setUrl(url);
        _videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _videoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _videoView.release();
    }

    @Override
    public void onBackPressed() {
        // 全屏时先退出全屏
        if (!_videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
