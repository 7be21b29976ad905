// Stand-in for the map SDK's manager (not to be had here). The SDK's key server can't be had: like a licence
// server, this stand-in refuses every key and tells the listener so; the map then goes on without tiles.
// Its location manager hands the fixes of Android's location service (GPS provider) to the app's listener.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {
	static final String CLASS_TAG = "BMapManager";
	public static final int KEY_REFUSED = 300;
	private final Context context;
	private MapLocationManager locationManager;

	public interface GeneralListener {
		void onPermissionState(int iError);
	}

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey, GeneralListener listener) {
		Log.d(CLASS_TAG, "init: key refused");
		listener.onPermissionState(KEY_REFUSED);
		return false;
	}

	public boolean start() {
		Log.d(CLASS_TAG, "start");
		return true;
	}

	public boolean stop() {
		Log.d(CLASS_TAG, "stop");
		return true;
	}

	public void destroy() {
		Log.d(CLASS_TAG, "destroy");
	}

	public MapLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MapLocationManager(context);
		}
		return locationManager;
	}
}
