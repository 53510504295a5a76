/*
 * Plays one voice clip at a time through a single static MediaPlayer. The player is created on
 * first use, reset for each new clip and dropped by release. Preparation is asynchronous, and
 * playback starts in the prepared callback.
 */
package com.qm.marry.module.chat.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 全局共用一个 MediaPlayer 播放语音（网络 URL 或本地路径）。
 * isStart() 在 playSound 之后、release 之前为 true。
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    public static void playSound(Context context, String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset stops any current clip and returns the player to idle, so a new data source
            // can be set.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.setDataSource(context, Uri.parse(filePath));
            // 网络地址需要缓冲，异步准备好后再播放
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isStart() {
        // Reports only that a player exists, not that audio is playing.
        return mMediaPlayer != null;
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
