/*
 * Caches the last known location in a private SharedPreferences file. saveLocation writes the
 * provider, coordinates, accuracy, time and two string extras. getCachedLocation rebuilds a
 * Location from these values and returns null until a save has happened.
 */
package com.sydedex.mapapi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

/**
 * 定位公共方法：APS 授权码、当前时间，以及最近一次定位结果的本地缓存（SharedPreferences）。
 */
public class CoreUtil {
    private static final String PREFS = "aps_location_cache";
    /** APS 定位服务授权码（本应用未申请，为空） */
    private static final String LICENCE = "";

    public static String getLicence() {
        return LICENCE;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 保存最近一次定位结果，供下次取不到定位时使用
     */
    public static void saveLocation(Context context, Location location) {
        // A null context or location is ignored, and any earlier cache is kept.
        if (context == null || location == null) {
            return;
        }
        Bundle extras = location.getExtras();
        // Coordinates are stored as raw long bits because SharedPreferences has no double type;
        // this keeps full double precision. apply writes in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("provider", location.getProvider())
                .putLong("latitude", Double.doubleToRawLongBits(location.getLatitude()))
                .putLong("longitude", Double.doubleToRawLongBits(location.getLongitude()))
                .putFloat("accuracy", location.getAccuracy())
                .putLong("time", location.getTime())
                .putString("citycode", extras == null ? null : extras.getString("citycode"))
                .putString("desc", extras == null ? null : extras.getString("desc"))
                .apply();
    }

    /**
     * 最近一次保存的定位结果；从未保存过时返回 null
     */
    public static Location getCachedLocation(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The latitude key shows that a save has happened; without it, no Location is built.
        if (!sp.contains("latitude")) {
            return null;
        }
        // putString with null removes the key, so a location saved without a provider comes back
        // as "lbs", the provider name LocationManagerProxy sends to APS.
        Location location = new Location(sp.getString("provider", "lbs"));
        location.setLatitude(Double.longBitsToDouble(sp.getLong("latitude", 0)));
        location.setLongitude(Double.longBitsToDouble(sp.getLong("longitude", 0)));
        location.setAccuracy(sp.getFloat("accuracy", 0));
        location.setTime(sp.getLong("time", 0));
        Bundle extras = new Bundle();
        // Extras that were saved as null come back as null in the rebuilt bundle.
        extras.putString("citycode", sp.getString("citycode", null));
        extras.putString("desc", sp.getString("desc", null));
        location.setExtras(extras);
        return location;
    }
}
