/*
 * Reports whether the WeChat app is installed by creating an open SDK API object, registering the
 * login-only app key and querying it.
 */
package com.qm.marry.module.function.weixin;

import android.content.Context;

import com.qm.marry.module.application.Const;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class QMWeixin {
    // 判断微信是否安装
    public static boolean isWxAppInstalled(Context context) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        wxapi.registerApp(Const.WXAppKey_Login_Only);
        return wxapi.isWXAppInstalled();
    }
}
