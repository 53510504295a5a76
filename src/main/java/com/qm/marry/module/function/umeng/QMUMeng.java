package com.qm.marry.module.function.umeng;

import android.content.Context;

import com.qm.marry.module.application.Const;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class QMUMeng {
    /**
     * Run this before any other analytics call. Push secret is null, so no push messaging is set
     * up here.
     */
    public static void configUMeng(Context context) {

        //初始化组件化基础库, 统计SDK/推送SDK/分享SDK都必须调用此初始化接口
        /**
         * 第二个参数是 应用 Key
         * 第三个参数是 渠道名称
         * 第四个参数是 设备类型
         * 第五个参数是 Push 推送业务的secret 填充Umeng Message Secret对应信息
         *
         * */
        UMConfigure.init(
                context,
                Const.UMENG_APPKEY,
                Const.Channel(),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
        );

        // 关闭log打印
        UMConfigure.setLogEnabled(false);

        // 自动页面采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
