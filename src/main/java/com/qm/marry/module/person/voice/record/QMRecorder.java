/*
 * Records into one MediaRecorder at a time. startRecording creates it, finishRecord stops it and
 * reports the rounded length, and release() discards it. A null _recorder means no recording is in
 * progress, and every outcome reaches IRecorderProtocal.
 */
package com.qm.marry.module.person.voice.record;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 语音介绍录音：MediaRecorder 录 AAC（.m4a）到应用缓存目录，最长 maxSeconds 秒。
 */
public class QMRecorder {

    private final Context _context;
    private final int _minSeconds;
    private final int _maxSeconds;
    private final IRecorderProtocal _protocal;

    private MediaRecorder _recorder;
    private String _fileName;
    private long _startTime;

    public QMRecorder(Context context, int minSeconds, int maxSeconds, IRecorderProtocal protocal) {
        _context = context;
        _minSeconds = minSeconds;
        _maxSeconds = maxSeconds;
        _protocal = protocal;
    }

    public void startRecording() {
        // Each start writes to a new file named after the current time in milliseconds.
        _fileName = new File(_context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        _recorder = new MediaRecorder();
        try {
            _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            _recorder.setOutputFile(_fileName);
            // setMaxDuration takes milliseconds, so a limit of 60 seconds becomes 60000.
            _recorder.setMaxDuration(_maxSeconds * 1000);
            _recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // On reaching the limit, the listener first gets didStop with the maximum.
                        // finishRecord then reports again through didFinish or a failure callback.
                        _protocal.didStop(_fileName, _maxSeconds);
                        finishRecord();
                    }
                }
            });
            _recorder.prepare();
            _recorder.start();
        } catch (Exception e) {
            // A setup or start failure releases the recorder and reports onError with duration 0.
            // didStart is not called in that case.
            release();
            _protocal.onError(_fileName, 0);
            return;
        }
        _startTime = System.currentTimeMillis();
        _protocal.didStart(_fileName, _maxSeconds);
    }

    /**
     * 结束录音。没有进行中的录音时什么也不做，所以到达最长时长后调用方再结束也无妨。
     */
    public void finishRecord() {
        if (_recorder == null) return;
        // Adding 500 before dividing rounds to the nearest second: 2499 ms gives 2 and 2500 ms
        // gives 3.
        int duration = (int) ((System.currentTimeMillis() - _startTime + 500) / 1000);
        try {
            _recorder.stop();
        } catch (RuntimeException e) {
            // stop 在没有录到有效数据时抛出：短于最短时长算取消，否则算出错
            release();
            // The file is deleted before the callback, so the name passed to didCancel or onError
            // points to no file.
            new File(_fileName).delete();
            if (duration < _minSeconds) {
                _protocal.didCancel(_fileName, duration);
            } else {
                _protocal.onError(_fileName, duration);
            }
            return;
        }
        release();
        _protocal.didFinish(_fileName, duration);
    }

    private void release() {
        _recorder.release();
        _recorder = null;
    }
}
