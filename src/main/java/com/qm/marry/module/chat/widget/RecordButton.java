/*
 * Button that records from the microphone while it is pressed. ACTION_DOWN creates a fresh
 * timestamp-named file and starts a MediaRecorder. ACTION_UP stops it and passes the path and
 * whole seconds to the listener, and ACTION_CANCEL stops it and deletes the file. mRecorder is
 * non-null only while a recording runs, which is how the up and cancel paths know whether there is
 * anything to finish.
 */
package com.qm.marry.module.chat.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

/**
 * 按住录音、松开结束的按钮。录音存到应用缓存目录 voice/ 下（AAC，.m4a），
 * 松开后回调文件路径和录音秒数（不足 1 秒为 0，由调用方判断）。
 */
public class RecordButton extends AppCompatButton {

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, int time);
    }

    private OnFinishedRecordListener mFinishedListener;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;

    public RecordButton(Context context) {
        super(context);
        setText("按住 说话");
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mFinishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText("松开 结束");
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                setText("按住 说话");
                finishRecord();
                break;
            case MotionEvent.ACTION_CANCEL:
                // 被打断（如来电）时丢弃这段录音
                setText("按住 说话");
                if (mRecorder != null) {
                    stopRecorder();
                    new File(mFilePath).delete();
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the button keeps receiving the rest of the gesture,
        // including UP and CANCEL.
        return true;
    }

    private void startRecord() {
        // The millisecond timestamp is the file name, so each press gets its own file.
        File file = new File(new File(getContext().getCacheDir(), "voice"), System.currentTimeMillis() + ".m4a");
        mFilePath = file.getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            // Creates the voice folder on first use.
            file.getParentFile().mkdirs();
            file.createNewFile();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            // 例如没有录音权限
            e.printStackTrace();
            // Releasing and clearing the recorder makes finishRecord and the cancel path see no
            // recording, so no listener is called.
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void finishRecord() {
        if (mRecorder == null) return;
        // Integer division truncates: a 1900 ms hold reports 1, and a 900 ms hold reports 0.
        int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        stopRecorder();
        if (mFinishedListener != null) {
            mFinishedListener.onFinishedRecord(mFilePath, seconds);
        }
    }

    /**
     * Expects mRecorder to be non-null, which both callers check. release and the reset to null
     * run even when stop throws.
     */
    private void stopRecorder() {
        try {
            // 录音时间过短时 stop 会抛异常
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
    }
}
