/*
 * Wraps LocationManager for one Activity. initLocation checks the fine-location permission, then
 * registers this listener on every enabled provider except passive. Each fix arrives in
 * onLocationChanged, which converts it to a BDLocation and reverse-geocodes an address; the
 * getters return the latest result. permissionState records the outcome and is read through
 * getPermissionState, which restarts setup once a pending grant has been given.
 */
package net.welvalix.sifa.aclient.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;

import java.util.List;
import java.util.Locale;

/**
 * 定位：用系统定位服务（GPS与网络）取得位置，转换为 BDLocation 供上报使用。
 * getPermissionState：0 可定位，1 尚未授权（initLocation 会申请），-1 定位服务未开启（showDialog 引导开启），
 * 999 已去系统设置页（返回时重新 initLocation）。
 */
public class LocationUtil implements LocationListener {
    private final Activity activity;
    private final LocationManager manager;
    /**
     * Null until the first fix arrives. Each later fix from any provider replaces it.
     */
    private BDLocation mBDLocation;
    /**
     * Keeps the last address that resolved, even when a newer fix fails to geocode.
     */
    private String address = "";
    /**
     * Starts at 1, so getPermissionState re-runs initLocation on its first call if the permission
     * is already granted.
     */
    private int permissionState = 1;

    public LocationUtil(Activity activity) {
        this.activity = activity;
        this.manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
    }

    public void initLocation() {
        // Only fine location is checked, though both permissions are requested. The grant result
        // goes to the Activity's onRequestPermissionsResult, not to this class.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionState = 1;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        List<String> providers = manager.getProviders(true);
        // The passive provider only forwards fixes requested by others, so it is dropped before
        // the empty check. If no other provider is enabled, location services count as off.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            permissionState = -1;
            return;
        }
        permissionState = 0;
        for (String provider : providers) {
            // Any cached fix is fed in at once, so a location may be available before the first
            // live update.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) onLocationChanged(last);
            // Updates come at most every 5000 ms, with a 0 m distance filter. Without an explicit
            // looper, they arrive on the thread that called this, which must have a Looper.
            manager.requestLocationUpdates(provider, 5000, 0, this);
        }
    }

    /**
     * 重新开始定位（取不到位置时再次向各定位方式请求）
     */
    public void startLocation() {
        // Removing the listener first clears every earlier registration before providers are
        // registered again.
        stopLocation();
        initLocation();
    }

    public void stopLocation() {
        manager.removeUpdates(this);
    }

    public int getPermissionState() {
        // Lets a caller poll after the permission dialog: once the permission is granted, the
        // state moves from 1 to 0 or -1. The values 999 and -1 are returned unchanged until
        // initLocation is called again.
        if (permissionState == 1 && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initLocation();
        }
        return permissionState;
    }

    /**
     * 定位服务未开启时提示用户去系统设置中开启
     */
    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("定位服务未开启，请在设置中打开定位服务")
                .setPositiveButton("去设置", (dialog, which) -> {
                    // Set before leaving the app, so that on return the caller can tell a settings
                    // visit happened and call initLocation again.
                    permissionState = 999;
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public BDLocation getmBDLocation() {
        return mBDLocation;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation bd = new BDLocation();
        bd.setLatitude(location.getLatitude());
        bd.setLongitude(location.getLongitude());
        bd.setAltitude(location.getAltitude());
        // Only the GPS provider is tagged as a GPS fix. Every other provider, such as network, is
        // tagged as a network fix.
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        try {
            // Geocoder runs synchronously on the callback thread. Any failure is logged, and the
            // fix is still stored, without an address.
            List<Address> list = new Geocoder(activity, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                address = list.get(0).getAddressLine(0);
                bd.setAddrStr(address);
            }
        } catch (Exception e) {
            LoggerUtils.e("地址解析失败:" + e.getMessage());
        }
        mBDLocation = bd;
        LoggerUtils.i("定位结果 " + location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
