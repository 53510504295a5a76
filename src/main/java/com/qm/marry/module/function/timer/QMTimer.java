/*
 * Runs a Runnable after a delay given in whole seconds, posted through a Handler bound to the
 * calling thread's Looper.
 */
package com.qm.marry.module.function.timer;

import android.os.Handler;

public class QMTimer {

    public static void delay(int seconds_delay, Runnable completedBlock) {
        Handler handler = new Handler();
        // 开始异步发送任务
        handler.postDelayed(completedBlock, seconds_delay*1000);
    }
}
