package cn.com.telnoto.bike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.baidu.mapapi.OverlayItem;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BikeMapServer;

// Android's part for the tests and the launcher: the installer's grants, the launcher's start, the main looper
final class AppRun {

	// the server's stand-in on a data file of these lines
	static HttpServer server(String... lines) throws Exception {
		// Every call writes a new temporary file; Files.write stores the lines in the order given,
		// one per line, in UTF-8.
		Path data = Files.createTempFile("bikemap", ".txt");
		Files.write(data, Arrays.asList(lines));
		return BikeMapServer.start(data.toString());
	}

	// grants the manifest's permissions as the installer would and starts the manifest's launcher activity
	static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission that the package info lists as requested, so runtime permission
		// checks in the app see them as granted.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		// The intent must name a component. asSubclass throws ClassCastException if the named
		// class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the returned activity is on
		// screen.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	// runs the main looper and its clock while the app's worker threads answer, until done or the time is up
	static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		// The deadline is on the wall clock because worker threads run in real time. Each round
		// sleeps 20 ms for them, then advances the paused looper clock by 20 ms so that what they
		// posted, and any delayed message now due, runs. With millis of 3000 this makes at most
		// about 150 rounds.
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// The condition is checked once more after the loop, so a condition met in the last round
		// still counts as done.
		return done.getAsBoolean();
	}

	static String screen(Activity activity) {
		StringBuilder s = new StringBuilder(activity.getClass().getSimpleName());
		// Map details are read through BikeSiteMap's static mMapView and mGeoList as they stand
		// now.
		if (activity instanceof BikeSiteMap) {
			s.append("\n  map centre ").append(BikeSiteMap.mMapView.getMapCenter().getLatitudeE6()).append(", ")
					.append(BikeSiteMap.mMapView.getMapCenter().getLongitudeE6()).append(" zoom ")
					.append(BikeSiteMap.mMapView.getZoomLevel()).append(BikeSiteMap.mMapView.isSatellite() ? " satellite" : "")
					.append("\n  markers:");
			for (OverlayItem item : ((BikeSiteMap) activity).overitem.mGeoList) {
				s.append(" [").append(item.getTitle()).append(" ").append(item.getSnippet()).append("]");
			}
		}
		// This is the latest toast of the whole test and is never reset between steps, so an old
		// toast can still appear; the value is null when no toast was shown.
		s.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an AlertDialog that is still showing is described.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			s.append("\n  dialog: ").append(shadowOf((AlertDialog) dialog).getTitle()).append(" / ")
					.append(shadowOf((AlertDialog) dialog).getMessage());
		}
		return s.toString();
	}
}
