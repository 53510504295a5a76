/*
 * Gets the device's newest cached position, reverse-geocodes it, and stores coordinates, place
 * names and region codes in QMShared. configLocation either starts at once or parks the instance
 * in the activity and asks for permission, and BaseLocationActivity resumes it later. start picks
 * the newest fix on the calling thread, geocodes on a worker thread, and posts the result to the
 * main thread through completed. Because delivery is posted, setting the callback right after
 * configLocation returns on the main thread still receives it.
 */
package com.qm.marry.module.function.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qm.marry.module.application.QMProvinceLogic;
import com.qm.marry.module.application.QMProvinceModel;
import com.qm.marry.module.application.QMShared;

import java.util.List;
import java.util.Locale;

/**
 * 定位：系统 LocationManager 取最近位置，Geocoder 反查省市区，写入 QMShared
 */
public class QMLocation {

    /**
     * Request code that BaseLocationActivity matches to pick out this permission result.
     */
    static final int REQUEST_CODE_LOCATION = 1101;

    private final Context context;
    private ILocation mLocationCallBack;

    private QMLocation(Context context) {
        // Uses the application context, so the instance holds no activity while the worker thread
        // geocodes.
        this.context = context.getApplicationContext();
    }

    public static QMLocation configLocation(BaseLocationActivity activity) {
        QMLocation location = new QMLocation(activity);
        // Only fine location is checked, but both location permissions are requested together.
        if (permissionDenied(activity)) {
            activity.pendingLocation = location;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        } else {
            location.start();
        }
        return location;
    }

    /**
     * True when fine location is not granted, whatever the state of coarse location.
     */
    public static boolean permissionDenied(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    public void setmLocationCallBack(ILocation mLocationCallBack) {
        this.mLocationCallBack = mLocationCallBack;
    }

    @SuppressLint("MissingPermission")
    void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Checked again because start is also reached after the dialog. Without the grant, no fix
        // is searched and the result is false.
        if (!permissionDenied(context)) {
            // Only enabled providers are asked. The fix with the latest timestamp wins, so a
            // network fix newer than a GPS fix is kept.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        }
        final Location found = last;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Geocoder does a blocking lookup, so save runs off the main thread. When there is
                // no fix, save is skipped and the result is false.
                final boolean success = found != null && save(found);
                // The callback is delivered on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completed(success);
                    }
                });
            }
        }).start();
    }

    void completed(boolean isSuccess) {
        if (mLocationCallBack != null) {
            mLocationCallBack.completed(isSuccess);
        }
    }

    private boolean save(Location location) {
        // Coordinates are saved before geocoding, so they stay stored even when the method returns
        // false.
        QMShared.saveLatitude(location.getLatitude());
        QMShared.saveLongitude(location.getLongitude());
        try {
            // Asks for at most one address with Chinese locale names. The province lookups below
            // take these names as keys.
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return false;
            Address address = addresses.get(0);
            QMShared.saveLocationCountry(address.getCountryName());
            QMShared.saveLocationProvince(address.getAdminArea());
            QMShared.saveLocationCity(address.getLocality());
            // Codes are resolved in order: the province first, then the city under that province's
            // code. Any exception in this chain is caught and gives false, after the names are
            // already saved.
            QMProvinceModel province = QMProvinceLogic.getProvinceWithProvinceName(address.getAdminArea());
            QMShared.saveLocationProvinceCode(String.valueOf(province.getProvinceCode()));
            QMProvinceModel city = QMProvinceLogic.getCityModel(address.getLocality(), province.getProvinceCode());
            QMShared.saveLocationCityCode(String.valueOf(city.getCityCode()));
            // The area is looked up by sub-locality under the province code, not the city code.
            QMProvinceModel area = QMProvinceLogic.getAreaModel(address.getSubLocality(), province.getProvinceCode());
            QMShared.saveLocationAreaCode(String.valueOf(area.getAreaCode()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface ILocation {
        void completed(boolean isSuccess);
    }
}
