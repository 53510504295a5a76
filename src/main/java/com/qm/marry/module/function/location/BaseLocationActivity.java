/*
 * Activity base that finishes a location request paused for the permission dialog. QMLocation
 * stores itself in pendingLocation before asking. The result then either starts it or reports
 * failure.
 */
package com.qm.marry.module.function.location;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 需要定位的页面的基类：处理定位权限申请的结果
 */
public class BaseLocationActivity extends AppCompatActivity {

    QMLocation pendingLocation;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != QMLocation.REQUEST_CODE_LOCATION || pendingLocation == null) return;
        QMLocation location = pendingLocation;
        // Cleared before acting, so a repeated result cannot restart the same request.
        pendingLocation = null;
        // Only the first result, coarse location, decides here. start checks fine location again
        // and reports failure if it is missing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            location.start();
        } else {
            location.completed(false);
        }
    }
}
