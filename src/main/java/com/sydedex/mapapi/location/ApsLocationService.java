/*
 * Polls an APS client on a background loop and turns each answer into an Android Location for
 * registered listeners, through one shared instance. run() must be executed on a thread the caller
 * starts. The thread reads the listener list, asks for a fix and posts notify messages.
 * LocationHandler, created in the constructor and so bound to the constructing thread's Looper,
 * adds and removes listeners, delivers callbacks and requests GPS. gpsListener stores each GPS fix
 * in pendingLocation, and the next APS lookup uses and then clears it.
 */
package com.sydedex.mapapi.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.autonavi.aps.api.APSFactory;
import com.autonavi.aps.api.IAPS;
import com.sydedex.mapapi.core.CoreUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ApsLocationService implements Runnable {
	private static ApsLocationService instance;
	private Context context;
	private LocationManager locationManager;
	private IAPS apsClient = null;
	private LocationHandler handler = null;
	private volatile boolean running = true;
	private Thread thread = null;
	private ArrayList<ListenerEntry> listeners = null;
	private Location lastLocation = null;
	private boolean gpsRequested = false;
	/**
	 * Written by the GPS callbacks and read and cleared by the polling thread, with no lock.
	 */
	Location pendingLocation = null;
	/**
	 * Lowered by run() to the smallest minDistance of any entry, and used when GPS updates are
	 * requested.
	 */
	private float minDistance = 20.0f;
	private long minTime = 1500;
	private long sleepInterval = 2500;
	/**
	 * Replaced by each requestUpdates call; run() requests GPS only while this equals the GPS
	 * provider.
	 */
	private String provider = "lbs";

	private static int MSG_NOTIFY = 100;
	private static int MSG_REQUEST_GPS = 101;
	private static int MSG_ADD_LISTENER = 102;
	private static int MSG_REMOVE_LISTENER = 103;
	
	private ApsLocationService(Context context, LocationManager locationManager) {
		this.context = context;
		this.locationManager = locationManager;
		this.handler = new LocationHandler();
		this.listeners = new ArrayList<ListenerEntry>();

		try {
			// Any failure here is swallowed and leaves apsClient null or partly set up.
			apsClient = APSFactory.getInstance(context.getApplicationContext());
			apsClient.setProductName("autonavi");
			apsClient.setLicence(CoreUtil.getLicence());
		} catch (Exception e) {
		}
	}

	/**
	 * Later calls return the first instance and ignore their arguments until stop() clears it.
	 */
	public static synchronized ApsLocationService getInstance(Context context,
			LocationManager locationManager) {

		if (instance == null) {
			instance = new ApsLocationService(context, locationManager);
		}

		return instance;
	}

	public void stop() {
		// The loop checks running only at the top of each pass, so interrupting wakes it from
		// sleep and join waits until it leaves.
		running = false;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}

		if (locationManager != null) {
			locationManager.removeUpdates(gpsListener);
		}
		if (handler != null) {
			handler.removeMessages(MSG_NOTIFY);
			handler.removeMessages(MSG_REQUEST_GPS);
		}

		if (listeners != null)
			listeners.clear();

		if (apsClient != null) {
			try {
				apsClient.onDestroy();
			} catch (Exception e) {
			}
		}

		apsClient = null;
		// With instance cleared, the next getInstance builds a new service.
		instance = null;
		lastLocation = null;
		handler = null;
	}

	/**
	 * Registration goes through the handler, so the listener list changes on the handler's thread
	 * rather than the caller's.
	 */
	public void requestUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		this.provider = provider;
		ListenerEntry entry = new ListenerEntry(minTime, minDistance, listener);
		Message msg = handler.obtainMessage();
		msg.what = MSG_ADD_LISTENER;
		msg.obj = entry;
		handler.sendMessage(msg);
	}

	public void removeUpdates(LocationListener listener) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_REMOVE_LISTENER;
		msg.obj = listener;
		handler.sendMessage(msg);
	}

	public Location getLastLocation() {
		if (lastLocation != null) {
			return lastLocation;
		}
		return CoreUtil.getCachedLocation(context);
	}

	@Override
	public void run() {
		while (running) {
			// Recorded each pass so that stop() can interrupt and join this thread.
			thread = Thread.currentThread();
			if (!gpsRequested && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& provider.equals(LocationManager.GPS_PROVIDER)) {
				// Posted rather than called so that requestLocationUpdates runs on the handler's
				// Looper thread, where gpsRequested is set after the request.
				handler.sendEmptyMessage(MSG_REQUEST_GPS);
			}

			synchronized(listeners){
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					ListenerEntry entry = listeners.get(i);
					long currentTime = CoreUtil.getCurrentTime();
					// Keeps the smallest values seen, e.g. entries with minTime 1000 and 5000
					// leave minTime at 1000.
					minDistance = minDistance > entry.minDistance ? entry.minDistance : minDistance;
					minTime = minTime > entry.minTime ? entry.minTime : minTime;

					if (entry != null) {
						// Each entry overwrites this, so the sleep follows the last entry's
						// minTime, never below 2500: minTime 1000 gives 2500, 5000 gives 5000.
						sleepInterval = entry.minTime >= 2500 ? entry.minTime : 2500;
						// An entry is due once minTime has passed since its last delivered fix;
						// with a zero lastUpdateTime the first pass is always due.
						if (currentTime - entry.lastUpdateTime >= entry.minTime) {
							entry.needsUpdate = true;
						}

						if (entry.needsUpdate) {
							Message msg = handler.obtainMessage();
							com.autonavi.aps.api.Location apsLocation = null;
							try {
								// a GPS fix, when one arrived, helps the APS lookup
								if (pendingLocation != null) {
									apsLocation = apsClient.getCurrentLocation(pendingLocation);
								} else {
									apsLocation = apsClient.getCurrentLocation(null);
								}
								pendingLocation = null;
								if (apsLocation == null) {
									// A null result or an exception moves on to the next entry
									// with needsUpdate still true, so the entry is retried on the
									// next pass.
									continue;
								}
							} catch (Exception e) {
								entry.needsUpdate = true;
								continue;
							}
							entry.needsUpdate = false;
							entry.lastUpdateTime = currentTime;
							Location location = convertLocation(apsLocation);
							// A fix equal to the previous one is not delivered again or saved,
							// though the entry's timer still restarts.
							if (!location.equals(lastLocation)) {
								lastLocation = location;
								entry.location = lastLocation;
								msg.what = MSG_NOTIFY;
								msg.obj = entry;
								handler.sendMessage(msg);
								CoreUtil.saveLocation(context, location);
							}
						}
					}
				}

			}

			try {
				Thread.sleep(sleepInterval);
			} catch (Exception e) {
				// Sleep is cut short by stop(); the interrupt flag is restored and the loop then
				// sees running is false.
				Thread.currentThread().interrupt();
			}
			
		}
	}

	private Location convertLocation(com.autonavi.aps.api.Location apsLocation) {
		Location location = new Location("");
		location.setProvider("lbs");
		// The APS centre's y value becomes latitude and x becomes longitude; the radius becomes
		// accuracy.
		location.setLatitude(apsLocation.getCeny());
		location.setLongitude(apsLocation.getCenx());
		location.setAccuracy((float) (apsLocation.getRadius()));
		Bundle bundle = new Bundle();
		bundle.putString("citycode", apsLocation.getCitycode());
		bundle.putString("desc", apsLocation.getDesc());
		location.setExtras(bundle);
		return location;
	}

	/**
	 * Equality and hash use only the listener, so one listener maps to at most one entry whatever
	 * its timing values.
	 */
	public static class ListenerEntry {

		public long minTime;
		public float minDistance;
		public LocationListener listener;
		public long lastUpdateTime;
		public boolean needsUpdate = true;
		public Location location = null;

		public ListenerEntry(long minTime, float minDistance, LocationListener listener) {
			this.minTime = minTime;
			this.minDistance = minDistance;
			this.listener = listener;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((listener == null) ? 0 : listener.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ListenerEntry other = (ListenerEntry) obj;
			if (listener == null) {
				if (other.listener != null) {
					return false;
				}
			} else if (!listener.equals(other.listener)) {
				return false;
			}
			return true;
		}

	}

	class LocationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_NOTIFY) {
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					ListenerEntry entry = listeners.get(i);
					// Matching is by listener, so the entry stored in the list gets the location
					// carried by the message's entry.
					if (((ListenerEntry) msg.obj).equals(entry)) {
						entry.listener
								.onLocationChanged(((ListenerEntry) msg.obj).location);
					}
				}
			} else if (msg.what == MSG_REQUEST_GPS) {
				if (locationManager != null) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, minTime, minDistance, gpsListener);
					gpsRequested = true;
				}
			} else if (msg.what == MSG_ADD_LISTENER) {
				ListenerEntry entry = (ListenerEntry) msg.obj;
				synchronized (listeners) {
					// A repeat request for a listener already registered is dropped, and its
					// earlier minTime and minDistance stay in force.
					if (!listeners.contains(entry))
						listeners.add(entry);
				}
			} else if (msg.what == MSG_REMOVE_LISTENER) {
				LocationListener listener = (LocationListener) msg.obj;
				synchronized (listeners) {
					// Removes every entry for the listener through the iterator, which allows
					// removal during the loop.
					for(Iterator it = listeners.iterator();it.hasNext();){
						ListenerEntry entry = (ListenerEntry) it.next();
						if (listener.equals(entry.listener)) {
							it.remove();
						}
					}
				}
			}
		}
	}

	private LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			pendingLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Any stored fix is dropped when GPS is turned off or on, so stale fixes are not
			// passed on.
			pendingLocation = null;
		}

		@Override
		public void onProviderEnabled(String provider) {
			pendingLocation = null;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

}
