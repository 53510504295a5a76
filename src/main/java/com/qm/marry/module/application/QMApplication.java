/*
 * Application subclass that keeps itself in a static field, starts the image library and
 * pre-initialises analytics on launch. Full analytics setup runs only when the stored agreement
 * flag is true. getContext and getApplication read the static field, so they only work after
 * onCreate.
 */
package com.qm.marry.module.application;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qm.marry.module.function.umeng.QMUMeng;
import com.umeng.commonsdk.UMConfigure;

public class QMApplication extends Application {

    private static QMApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that Config, used two lines below, can already reach the
        // context.
        application = this;
        Fresco.initialize(this);
        // 友盟预初始化；用户已同意协议（登录/注册页勾选时存下）才正式初始化统计
        UMConfigure.preInit(this, Const.UMENG_APPKEY, Const.Channel());
        if (Config.getBoolean("key_protocal_agreed", false)) {
            QMUMeng.configUMeng(this);
        }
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
