// Stand-in for the map SDK (not to be had here): what the app implements to receive location fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
