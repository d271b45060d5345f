/*
 * Routes location requests by provider. "lbs" goes to an ApsLocationService, and its polling
 * thread is started the first time this proxy sees a given instance. Every other provider goes
 * straight to the system LocationManager. removeUpdates unregisters the listener from both.
 */
package com.sydedex.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * 定位管理代理："lbs" 交给 APS 网络定位服务（ApsLocationService，首次使用时启动其轮询线程），
 * 其余定位方式（gps、network）交给系统 LocationManager。须在主线程（有 Looper 的线程）调用。
 */
public class LocationManagerProxy {
    private final Context context;
    private final LocationManager locationManager;
    private ApsLocationService apsService;

    public LocationManagerProxy(Context context) {
        // Keeps the application context, so the proxy does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        if ("lbs".equals(provider)) {
            ApsLocationService service = ApsLocationService.getInstance(context, locationManager);
            if (service != apsService) {// 新的服务实例（首次或 stop 之后）：启动轮询线程
                apsService = service;
                new Thread(service, "ApsLocationService").start();
            }
            service.requestUpdates(provider, minTime, minDistance, listener);
        } else {
            // The system LocationManager throws if the provider is unknown or location permission
            // is missing.
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    public List<String> getProviders(boolean enabledOnly) {
        return locationManager.getProviders(enabledOnly);
    }

    public void removeUpdates(LocationListener listener) {
        locationManager.removeUpdates(listener);
        // The APS service is only told to remove the listener if this proxy has started one.
        if (apsService != null) {
            apsService.removeUpdates(listener);
        }
    }
}
