// Stand-in for the map SDK (not to be had here): the activity that shows a MapView.
package com.baidu.mapapi;

import android.app.Activity;
import android.util.Log;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager bMapManager) {
		Log.d("MapActivity", "initMapActivity " + bMapManager);
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
