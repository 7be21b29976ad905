package cn.com.telnoto.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ZoomControls;
import android.widget.TextView;

import com.baidu.mapapi.OverlayItem;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import common.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BikeSiteMapTest {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/**
	 * Titles come out in overlay list order, which is the order the stations were added.
	 */
	static List<String> titles(BikeSiteMap activity) {
		List<String> titles = new ArrayList<String>();
		for (OverlayItem item : activity.overitem.mGeoList) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		// Reads through the app's own DbHelper, so the schema is whichever one it created. Each
		// row comes out as id:name:flag in id order, for example 1:A1:0.
		Cursor cursor = db.getReadableDatabase().rawQuery("select id, name, flag from bike_site order by id", null);
		while (cursor.moveToNext()) {
			rows.add(cursor.getInt(0) + ":" + cursor.getString(1) + ":" + cursor.getInt(2));
		}
		cursor.close();
		db.close();
		return rows;
	}

	/**
	 * Arguments come in threes: id, name, flag. Every row gets the address 本地 and the fixed
	 * coordinates 112.57 and 37.85. A count that is not a multiple of three throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static void insertLocal(Object... idNameFlag) {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < idNameFlag.length; i += 3) {
			db.getWritableDatabase().execSQL("insert into bike_site (id, name, address, lon, lat, flag) values (?, ?, '本地', 112.57, 37.85, ?)",
					new Object[] { idNameFlag[i], idNameFlag[i + 1], idNameFlag[i + 2] });
		}
		db.close();
	}

	static SharedPreferences prefs() {
		// The preferences file where the tests set db_version before launch and read it back after
		// the sync.
		return RuntimeEnvironment.getApplication().getSharedPreferences("telnoto_eduhelper", 0);
	}

	@Test
	public void startShowsMapAndLocalStations() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The device id is set before launch so that start-up can copy it into GlobalApp, which
		// the last assert checks.
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		// Station 8 has flag 1, so it is stored but not drawn, which leaves a single title.
		insertLocal(7, "五一广场站", 0, 8, "柳巷站", 1);

		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		// No server runs here, so only local rows can appear; the wait's result is ignored and the
		// asserts below decide.
		AppRun.idleUntil(() -> !activity.overitem.mGeoList.isEmpty(), 2000);

		// The expected centre is 37.852237, 112.568421 degrees, written in micro-degrees; no
		// location fix has arrived yet.
		assertEquals(37852237, BikeSiteMap.mMapView.getMapCenter().getLatitudeE6());
		assertEquals(112568421, BikeSiteMap.mMapView.getMapCenter().getLongitudeE6());
		assertEquals(15, BikeSiteMap.mMapView.getZoomLevel());
		// The map's first child is expected to be the visible zoom controls.
		assertEquals(View.VISIBLE, BikeSiteMap.mMapView.getChildAt(0).getVisibility());
		assertTrue(BikeSiteMap.mMapView.getChildAt(0) instanceof ZoomControls);
		assertEquals("[五一广场站]", titles(activity).toString());
		assertEquals("860000000000001", ((GlobalApp) activity.getApplication()).getsIMEI());
	}

	@Test
	public void startAsksForStationsAboveLocalIdAndChangesSinceDbVersion() throws Exception {
		// The local ids go up to 2 and db_version is 5. The expected markers are the local A and
		// B, then C (id 3, a new id), then B2, whose version 6 is above 5. A, at version 1, must
		// not come again, which makes four titles in all.
		insertLocal(1, "A", 0, 2, "B", 0);
		prefs().edit().putInt("db_version", 5).commit();
		server = AppRun.server("site\t1\tA\ta\t112.57\t37.85\t0\t1", "site\t2\tB2\tb\t112.57\t37.85\t0\t6",
				"site\t3\tC\tc\t112.57\t37.85\t0\t0");
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		assertTrue(AppRun.idleUntil(() -> titles(activity).size() == 4, 5000));
		assertEquals("[A, B, C, B2]", titles(activity).toString());
	}

	@Test
	public void newStationsAreSavedAndThoseInUseDrawn() throws Exception {
		// Site line fields: tag, id, name, address, longitude, latitude, flag, version.
		server = AppRun.server("site\t1\t五一广场站\t五一广场东侧\t112.568421\t37.852237\t0\t0",
				"site\t2\t柳巷站\t柳巷南口\t112.571\t37.8612\t1\t0");
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		assertTrue(AppRun.idleUntil(() -> !titles(activity).isEmpty(), 5000));
		// Both stations are stored, but only the flag 0 station is drawn.
		assertEquals("[1:五一广场站:0, 2:柳巷站:1]", rows().toString());
		assertEquals("[五一广场站]", titles(activity).toString());
	}

	@Test
	public void changedStationsAreSavedAndRaiseDbVersion() throws Exception {
		insertLocal(1, "A", 0, 2, "B", 0);
		// Starting from db_version 1, the changed rows carry versions 3 and 2. The stored version
		// is expected to become the highest of them, 3, and B1's flag changes to 1.
		prefs().edit().putInt("db_version", 1).commit();
		server = AppRun.server("site\t1\tA1\ta\t112.57\t37.85\t0\t3", "site\t2\tB1\tb\t112.57\t37.85\t1\t2");
		AppRun.launch().get();
		assertTrue(AppRun.idleUntil(() -> prefs().getInt("db_version", 0) == 3, 5000));
		assertEquals("[1:A1:0, 2:B1:1]", rows().toString());
	}

	@Test
	public void queryButtonFetchesAllStationsAgain() throws Exception {
		server = AppRun.server("site\t1\tA\ta\t112.57\t37.85\t0\t0", "site\t2\tB\tb\t112.57\t37.85\t0\t0");
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		assertTrue(AppRun.idleUntil(() -> titles(activity).size() == 2, 5000));
		// With the network up, the click shows a progress dialog and fetches every station again.
		// It then reports the count as the toast 更新2条记录, and the dialog must be gone by that time.
		activity.findViewById(R.id.queryBtnMain).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("正在查询...", shadowOf(dialog).getTitle());
		assertTrue(AppRun.idleUntil(() -> "更新2条记录".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(dialog.isShowing());
		assertEquals(2, rows().size());

		// Without an active network the click only toasts, at once, so no idling is needed.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.queryBtnMain).performClick();
		assertEquals("网络不可用，请联网后再操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingDuringAQueryClosesItsDialog() throws Exception {
		// No server runs here, so the query is still pending when the activity is destroyed; its
		// dialog must be dismissed along with the screen.
		ActivityController<? extends Activity> controller = AppRun.launch();
		controller.get().findViewById(R.id.queryBtnMain).performClick();
		controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyAnswersLeaveTheWorkerRunning() throws Exception {
		server = AppRun.server("site\t1\tA\ta\t112.57\t37.85\t0\t1");
		// A length of -1 in sendResponseHeaders means a 200 reply with no body.
		HttpHandler empty = exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		};
		server.createContext("/map/queryAppVersionAction.action", empty);
		server.createContext("/map/queryBikeSiteAction.action", empty);
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		assertTrue(AppRun.idleUntil(() -> titles(activity).size() == 1, 5000));

		server.removeContext("/map/queryBikeSiteAction.action");
		server.createContext("/map/queryBikeSiteUpdateAction.action", empty);
		for (int i = 0; i < 2; i++) {
			// The reset makes the wait see this round's toast and not the previous round's
			// identical text.
			ShadowToast.reset();
			activity.findViewById(R.id.queryBtnMain).performClick();
			assertTrue(AppRun.idleUntil(() -> "更新1条记录".equals(ShadowToast.getTextOfLatestToast()), 5000));
		}
	}

	@Test
	public void newerAppVersionOffersTheUpdate() throws Exception {
		server = AppRun.server("version\t1\t首个版本\twww.bikemap.example/bike-1.apk\t2026-10-01",
				"version\t3\t新增建议功能\twww.bikemap.example/bike-3.apk\t2026-12-01",
				"version\t2\t修复\twww.bikemap.example/bike-2.apk\t2026-11-01");
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		assertEquals("新增建议功能", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's effect goes through the looper, so the test idles until the browser intent
		// appears.
		assertTrue(AppRun.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 1000));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.bikemap.example/bike-3.apk", browser.getDataString());
	}

	@Test
	public void noDialogWhenTheNewestVersionIsOne() throws Exception {
		// With version 1 as the newest version, no dialog is expected. Waiting for the site to
		// appear lets the start-up requests finish before the check.
		server = AppRun.server("version\t1\t首个版本\twww.bikemap.example/bike-1.apk\t2026-10-01",
				"site\t1\tA\ta\t112.57\t37.85\t0\t0");
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		assertTrue(AppRun.idleUntil(() -> !titles(activity).isEmpty(), 5000));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void satelliteButtonTogglesTheMapMode() throws Exception {
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		Button sate = (Button) activity.findViewById(R.id.sateBtn);
		// Each click flips satellite mode, and the label then names the mode the next click will
		// give.
		sate.performClick();
		assertTrue(BikeSiteMap.mMapView.isSatellite());
		assertEquals("地图模式", sate.getText().toString());
		sate.performClick();
		assertFalse(BikeSiteMap.mMapView.isSatellite());
		assertEquals("卫星模式", sate.getText().toString());
	}

	static void fix(double lat, double lng) {
		// The fix comes from the GPS provider, and idle delivers it on the main looper.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationFixesFollowTheUserAndTheFirstMovesTheMap() throws Exception {
		ActivityController<? extends Activity> controller = AppRun.launch();
		BikeSiteMap activity = (BikeSiteMap) controller.get();
		GlobalApp app = (GlobalApp) activity.getApplication();
		// The first fix stores the coordinates as strings, such as "112.5", and recentres the map.
		// The second fix updates the stored values but leaves the centre at 37800000, which is
		// 37.8 degrees.
		fix(37.8, 112.5);
		assertEquals("112.5", app.getsLng());
		assertEquals(37800000, BikeSiteMap.mMapView.getMapCenter().getLatitudeE6());
		fix(37.9, 112.6);
		assertEquals("37.9", app.getsLat());
		assertEquals(37800000, BikeSiteMap.mMapView.getMapCenter().getLatitudeE6());

		// After pause the listener must be off: a third fix changes nothing, and my-location is
		// disabled.
		controller.pause();
		fix(38.0, 112.7);
		assertEquals("37.9", app.getsLat());
		assertFalse(activity.mLocationOverlay.isMyLocationEnabled());
	}

	@Test
	public void tapOnAStationOpensItsPopViewAndElsewhereClosesIt() throws Exception {
		insertLocal(1, "五一广场站", 0);
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		AppRun.idleUntil(() -> !titles(activity).isEmpty(), 2000);
		// The marker's screen pixel comes from the map projection. A tap at +5,+5 is expected to
		// hit the marker, and one at -40,+60 to miss it.
		Point marker = BikeSiteMap.mMapView.getProjection().toPixels(activity.overitem.mGeoList.get(0).getPoint(), null);
		tap(marker.x + 5, marker.y + 5);
		assertEquals(View.VISIBLE, BikeSiteMap.mPopView.getVisibility());
		assertEquals("五一广场站", ((TextView) BikeSiteMap.mPopView.findViewById(R.id.TextView03)).getText().toString());
		// The snippet shows the address 本地 that insertLocal wrote.
		assertEquals("本地", ((TextView) BikeSiteMap.mPopView.findViewById(R.id.TextView04)).getText().toString());
		tap(marker.x - 40, marker.y + 60);
		assertEquals(View.GONE, BikeSiteMap.mPopView.getVisibility());
	}

	static void tap(int x, int y) {
		// A down and an up at the same point make a tap for the map view.
		BikeSiteMap.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		BikeSiteMap.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void backKeyFinishesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		// The first back press only toasts a warning. After 2.1 s, past the two-second window, the
		// second press again only warns. The third press, made at once, finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		activity.dispatchKeyEvent(back);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkTheStartOffersTheWirelessSettings() throws Exception {
		// The network is removed before launch, so start-up offers a dialog whose positive button
		// opens the wireless settings.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("设置网络", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void mainButtonsOpenSuggestAndAskBeforeExit() throws Exception {
		BikeSiteMap activity = (BikeSiteMap) AppRun.launch().get();
		// Suggest is started with an explicit intent naming its class.
		activity.findViewById(R.id.suggestBtn).performClick();
		assertEquals(Suggest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Exit asks first: the negative button dismisses the dialog and keeps the activity, and
		// the positive button finishes it.
		activity.findViewById(R.id.exitBtnMain).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing() || activity.isFinishing());
		activity.findViewById(R.id.exitBtnMain).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
