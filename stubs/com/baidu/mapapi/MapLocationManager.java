// Stand-in for the map SDK's location manager (not to be had here): hands each fix of Android's
// location service (GPS provider) to the app's LocationListener.
package com.baidu.mapapi;

import android.content.Context;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class MapLocationManager {
	private final LocationManager locationManager;
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	MapLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		android.location.LocationListener fixes = listener::onLocationChanged;
		listeners.put(listener, fixes);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes);
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener fixes = listeners.remove(listener);
		if (fixes != null) {
			locationManager.removeUpdates(fixes);
		}
	}
}
