package cn.com.telnoto.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.OverlayItem;
import com.sun.net.httpserver.HttpServer;

import common.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BikeSiteMapTest {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	static List<String> titles(BikeSiteMap activity) {
		List<String> titles = new ArrayList<String>();
		for (OverlayItem item : activity.overitem.mGeoList) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	@Test
	public void startShowsMapAndLocalStations() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		DbHelper db = new DbHelper(context);
		db.getWritableDatabase().execSQL("insert into bike_site (id, name, address, lon, lat, flag) values (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
				new Object[] { 7, "五一广场站", "五一广场东侧", 112.568421, 37.852237, 0, 8, "柳巷站", "柳巷南口", 112.571, 37.8612, 1 });
		db.close();

		BikeSiteMap activity = (BikeSiteMap) AppRun.launch();
		AppRun.idleUntil(() -> !activity.overitem.mGeoList.isEmpty(), 2000);

		assertEquals(37852237, BikeSiteMap.mMapView.getMapCenter().getLatitudeE6());
		assertEquals(112568421, BikeSiteMap.mMapView.getMapCenter().getLongitudeE6());
		assertEquals(15, BikeSiteMap.mMapView.getZoomLevel());
		assertEquals("[五一广场站]", titles(activity).toString());
		assertEquals("860000000000001", ((GlobalApp) activity.getApplication()).getsIMEI());
		assertTrue(activity.findViewById(R.id.bmapView) == BikeSiteMap.mMapView);
	}
}
