package com.qm.marry.module.application;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class QMApplication extends Application {

    private static QMApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Fresco.initialize(this);
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static QMApplication getApplication() {
        return application;
    }

    /**
     * 运营商一键登录（极光认证）：登录服务无法接入，这里只是让调用方照常运行的占位，不做任何事
     */
    public void setupJVerify() {
    }
}
