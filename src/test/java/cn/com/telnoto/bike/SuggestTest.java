package cn.com.telnoto.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BikeMapServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestTest {
	private HttpServer server;

	@After
	public void stopServer() {
		// Every test here starts a server, so stop is called without a null check.
		server.stop(0);
	}

	// Suggest opened from the main screen's button, as a user reaches it
	static ActivityController<? extends Activity> openSuggest() throws Exception {
		Activity main = AppRun.launch().get();
		main.findViewById(R.id.suggestBtn).performClick();
		// The Suggest activity is built from the very intent that the click recorded.
		return AppRun.start(shadowOf(main).getNextStartedActivity());
	}

	static void send(Activity suggest, String msg, String contact) {
		((TextView) suggest.findViewById(R.id.editTextMsg)).setText(msg);
		((TextView) suggest.findViewById(R.id.suggest_ed_contack)).setText(contact);
		// This id name is the same as the main screen's button, but here it is looked up in the
		// Suggest layout.
		suggest.findViewById(R.id.suggestBtn).performClick();
	}

	@Test
	public void suggestionIsPostedWithTheSendersFields() throws Exception {
		server = AppRun.server();
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setSubscriberId("460000000000001");
		Activity suggest = openSuggest().get();
		BikeSiteMapTest.fix(37.85, 112.56);
		// The message has spaces around it. sMsg is expected trimmed, followed by " 联系方式:" and the
		// contact.
		send(suggest, " 车站太少 ", "13800000000");
		assertEquals("正在发送...", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(AppRun.idleUntil(() -> "感谢您的宝贵建议".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A successful send clears the message field.
		assertEquals("", ((TextView) suggest.findViewById(R.id.editTextMsg)).getText().toString());
		Map<String, String> received = BikeMapServer.messages.get(0);
		assertEquals("车站太少 联系方式:13800000000", received.get("sMsg"));
		assertEquals("112.56", received.get("sLng"));
		assertEquals("37.85", received.get("sLat"));
		assertEquals("860000000000001", received.get("sIMEI"));
		assertEquals("460000000000001", received.get("sIMSI"));
	}

	@Test
	public void leavingWithinTwoSecondsClosesTheDialogAndDropsTheThanks() throws Exception {
		server = AppRun.server();
		ActivityController<? extends Activity> controller = openSuggest();
		send(controller.get(), "车站太少", "");
		// The screen is destroyed right after sending. The dialog must close, and after 3 s of
		// looper time, past the two seconds in the test's name, no thanks toast may appear.
		controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyMessageOrNoNetworkPostsNothing() throws Exception {
		server = AppRun.server();
		Activity suggest = openSuggest().get();
		// A message of only spaces counts as empty.
		send(suggest, " ", "13800000000");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		shadowOf(suggest.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		send(suggest, "车站太少", "");
		assertEquals("网络不可用，请联网后再提交建议", ShadowToast.getTextOfLatestToast());
		AppRun.idleUntil(() -> false, 500);
		assertTrue(BikeMapServer.messages.isEmpty());
	}
}
