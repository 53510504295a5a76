/*
 * Holds app-wide identifiers, server response codes and status values as mutable static fields,
 * plus helpers for a toast, a blocking progress dialog and SweetAlertDialog prompts. All showAlert
 * overloads end in the six-argument form. The one-argument form supplies a fixed confirm label and
 * no listener, and the four-argument form passes a null cancel label, so no cancel button appears.
 * Toasts and the app name use QMApplication's context, while dialogs take the caller's Context
 * because a dialog has to attach to a window.
 */
package com.qm.marry.module.application;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.qm.marry.BuildConfig;
import com.qm.marry.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 全局常量与弹窗/提示工具
 */
public class Const {

    public static Context applicationContext;

    public static String APPId = "10001";
    public static String ItemId = "1";
    /**
     * Read from the build, so it follows the package id of whichever build variant is installed.
     */
    public static String BundleId = BuildConfig.APPLICATION_ID;
    public static String UMENG_APPKEY = "qm_marry_umeng";
    public static String WXAppKey_Login_Only = "wx_qm_marry";

    // 接口返回码
    public static int HTTP_Response_Code_Success = 200;
    public static int HTTP_Response_Code_Illegal_Error = -1;
    public static int HTTP_Response_Code_Unknow_Error = 0;
    public static int HTTP_Response_Code_Psw_Invalid = 1001;
    public static int HTTP_Response_Code_UserDetail_Not_Exist = 1002;
    public static int HTTP_Response_Code_Banned = 1003;
    public static int HTTP_Response_Code_Lier = 1004;

    // 审核状态，与 QMConfig.Review_State_InReview 相同
    public static int Review_State_InReview = 0;

    // 头像/实名审核状态：0待审核 1已通过 2已拒绝
    public static int STATUS_CODE_INVIEWED = 0;
    public static int STATUS_CODE_PASS = 1;
    public static int STATUS_CODE_REJECTED = 2;
    public static int STATUS_CODE_NO_DATA = -1;

    // 会员等级：0 非会员，>= USER_LEVEL_VIP 为会员
    public static int USER_LEVEL_NORMAL_VIP = 0;
    public static int USER_LEVEL_VIP = 1;

    // 用户状态（字段 m）
    public static int USER_STATUS_Default = 0;
    public static int USER_STATUS_Available = 1;
    public static int USER_STATUS_Ban = 2;
    public static int USER_STATUS_Lier = 3;
    public static int USER_STATUS_Test = 4;
    public static int USER_STATUS_System = 5;

    public static int USER_LIKE_TYPE_LIKE = 1;
    public static int USER_LIKE_TYPE_UNLIKE = 2;

    public static int RESET_PHONE_ACTION_AUTH_USER = 1;
    public static int RESET_PHONE_ACTION_BIND_PHONE = 2;

    public static int REPORT_TYPE_Report = 1;

    /**
     * getVersion and getVersionName both return the same build version name.
     */
    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * A fixed channel label; QMApplication also passes it to the analytics pre-init.
     */
    public static String Channel() {
        return "official";
    }

    public static String getAppName() {
        return QMApplication.getContext().getString(R.string.app_name);
    }

    public static void showToast(String msg) {
        // Uses the application context, so code that holds no Activity can call it.
        Toast.makeText(QMApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back presses and outside taps cannot close this dialog, so the caller must keep the returned
     * dialog and dismiss it when the work ends, or the screen stays blocked.
     */
    public static SweetAlertDialog showProgress(Context context) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("加载中...");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showAlert(Context context, String msg) {
        // Confirm-only prompt with a fixed label; the null listener leaves the confirm tap to the
        // dialog's own handling.
        showAlert(context, msg, "确定", null);
    }

    public static void showAlert(Context context, String msg, String confirmText, SweetAlertDialog.OnSweetClickListener confirmListener) {
        showAlert(context, msg, null, confirmText, null, confirmListener);
    }

    /**
     * Same as the four-argument confirm alert, with the confirm label fixed.
     */
    public static void showUserProfileAlert(Context context, String msg, SweetAlertDialog.OnSweetClickListener confirmListener) {
        showAlert(context, msg, "确定", confirmListener);
    }

    public static void showAlert(Context context, String msg, String cancelText, String confirmText,
                                 SweetAlertDialog.OnSweetClickListener cancelListener,
                                 SweetAlertDialog.OnSweetClickListener confirmListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("提示")
                .setContentText(msg)
                .setConfirmText(confirmText)
                .setConfirmClickListener(confirmListener);
        // Only a non-null cancel label adds the cancel button; if cancelText is null,
        // cancelListener is ignored.
        if (cancelText != null) {
            dialog.setCancelText(cancelText).setCancelClickListener(cancelListener);
        }
        dialog.show();
    }

    public static void showCustomViewAlert(Context context, View customView, String title, String cancelText, String confirmText,
                                           SweetAlertDialog.OnSweetClickListener cancelListener,
                                           SweetAlertDialog.OnSweetClickListener confirmListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setCustomView(customView)
                .setCancelText(cancelText)
                .setConfirmText(confirmText)
                .setCancelClickListener(cancelListener)
                .setConfirmClickListener(confirmListener);
        // Unlike showAlert, this dialog cannot be closed by back presses or outside taps, only
        // through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
