/*
 * Process-wide singleton that plays the default notification sound and a short vibration through
 * the application context. The static PlayBells and PlayVibrate go through shareInstance, so
 * callers never build an instance themselves.
 */
package com.qm.marry.module.function.bells;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.qm.marry.module.application.QMApplication;

public class QMBells {
    /**
     * volatile makes sure other threads see a fully built instance under double-checked locking.
     */
    private static volatile QMBells _bell;
    private Context _context;

    public QMBells() {
        _context = QMApplication.getContext();
    }

    public static QMBells shareInstance() {

        // The lock is taken only while the instance is still null, so later calls skip
        // synchronization.
        if (_bell == null) {
            synchronized (QMBells.class) {
                if (_bell == null) {
                    _bell = new QMBells();
                }
            }
        }
        return _bell;
    }

    public static void PlayBells() {
        QMBells.shareInstance().playBells();
    }

    private void playBells() {

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone notificationRingtone = RingtoneManager.getRingtone(_context, notificationSound);
        notificationRingtone.play();
    }

    public static void PlayVibrate() {
        QMBells.shareInstance().playVibrate();
    }

    private void playVibrate() {
        Vibrator vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
        // Timings in milliseconds: vibrate at once, 180 on, 80 off, 120 on, about 380 in total.
        long [] pattern = {0, 180, 80, 120};   // 停止 开启 停止 开启
        vibrator.vibrate(pattern,-1);           // 不重复
    }
}
