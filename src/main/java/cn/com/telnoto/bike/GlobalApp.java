/*
 * Holds application-wide state for the app's screens: the device's IMEI and IMSI, longitude and
 * latitude kept as strings, and one HttpClient that is built on first use. The strings are plain
 * fields behind getters and setters with no checks, and each stays null until something sets it.
 * The client is created once, on the first call to getHttpClient, and the same instance is
 * returned to every later caller on any thread.
 */
package cn.com.telnoto.bike;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class GlobalApp extends Application {
	static String CLASS_TAG = "GlobalApp";

	/**
	 * Starts null, and nothing in this class creates it.
	 */
	BMapManager mBMapMan = null;
	// 地图授权Key: the project holds none
	String mStrKey = "";

	private String sIMEI = null;
	private String sIMSI = null;
	private String sLng = null;
	private String sLat = null;
	private HttpClient httpClient = null;

	// 地图引擎的通知
	static class MyGeneralListener implements BMapManager.GeneralListener {
		/**
		 * Only logs the error code; nothing here acts on a refused or accepted key.
		 */
		public void onPermissionState(int iError) {
			Log.d(CLASS_TAG, "onPermissionState iError=" + iError);
		}
	}

	// 各MsgThread共用的HttpClient
	public synchronized HttpClient getHttpClient() {
		// The method is synchronized on the app object, so two threads making the first call still
		// build only one client. The pooling connection manager lets several threads use that one
		// client at the same time.
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}

	public String getsIMEI() {
		return sIMEI;
	}

	public void setsIMEI(String sIMEI) {
		this.sIMEI = sIMEI;
	}

	public String getsIMSI() {
		return sIMSI;
	}

	public void setsIMSI(String sIMSI) {
		this.sIMSI = sIMSI;
	}

	public String getsLng() {
		return sLng;
	}

	public void setsLng(String sLng) {
		this.sLng = sLng;
	}

	public String getsLat() {
		return sLat;
	}

	public void setsLat(String sLat) {
		this.sLat = sLat;
	}
}
