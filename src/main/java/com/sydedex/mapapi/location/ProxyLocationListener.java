/*
 * Stands between a caller's LocationListener and a LocationManagerProxy: it registers itself with
 * the proxy and forwards each callback while a listener is set. Each request method replaces the
 * stored listener, and stop() unregisters it and drops the listener so later callbacks are
 * ignored.
 */
package com.sydedex.mapapi.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class ProxyLocationListener implements LocationListener {

	private  LocationListener listener = null;

	private LocationManagerProxy proxy;

	public ProxyLocationListener(LocationManagerProxy proxy) {
		this.proxy = proxy;
	}	

	public boolean requestProviderUpdates(LocationListener listener, long minTime, float minDistance, String provider){
		this.listener = listener;
		boolean isSuccess;
		// Only the "lbs" provider is passed on; any other name registers nothing and returns
		// false.
		if("lbs".equals(provider)){
			isSuccess = true;
			proxy.requestLocationUpdates(provider, minTime, minDistance, this);
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}
	public boolean requestGpsAndNetworkUpdates(LocationListener listener, long minTime, float minDistance){
		this.listener = listener;
		boolean isSuccess = false; 
		// Registers with each enabled provider that is GPS or network, so both can feed the same
		// listener; returns false if neither is enabled.
		for(String provider : proxy.getProviders(true)){
			if(LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)){
				proxy.requestLocationUpdates(provider, minTime, minDistance, this);
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	public void stop(){
		if (proxy != null) {
			proxy.removeUpdates(this);
		}
		this.listener = null;
	}
	
	
	@Override
	public void onLocationChanged(Location location) {
		if(listener != null){
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(listener != null){
			listener.onStatusChanged(provider, status, extras);
		}		
	}

	@Override
	public void onProviderEnabled(String provider) {
		if(listener != null){
			listener.onProviderEnabled(provider);
		}
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		if(listener != null){
			listener.onProviderDisabled(provider);
		}		
	}

}
