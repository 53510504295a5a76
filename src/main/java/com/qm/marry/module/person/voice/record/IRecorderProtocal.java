package com.qm.marry.module.person.voice.record;

/**
 * QMRecorder 的录音回调。fileName 为录音文件的完整路径，duration 以秒计。
 */
public interface IRecorderProtocal {
    // 开始录音，maxDuration 为最长秒数
    void didStart(String fileName, int maxDuration);

    // 录音完成（时长是否合格由调用方判断）
    void didFinish(String fileName, int duration);

    // 录音太短，没有有效数据
    void didCancel(String fileName, int duration);

    // 到达最长时长，录音自动结束
    void didStop(String fileName, int duration);

    // 录音出错
    void onError(String fileName, int duration);
}
