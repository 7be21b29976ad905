// Stand-in for the map SDK (not to be had here): the "my location" layer; it only keeps whether it is enabled.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		// Always true, with no location sought, unlike the SDK.
		return myLocationEnabled = true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
