/*
 * Runs the real app once under Robolectric and drives it step by step from the clicks property.
 * After each step the main looper runs for a while, and any activity that the step started
 * explicitly becomes the current screen. A summary of that screen is printed after each step.
 */
package cn.com.telnoto.bike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app's start (README): mvn test -Dtest=AppLauncher [-Dclicks="viewId viewId=text ..."], with the server's
// stand-in running. Android's part only: the installer's grants, the launcher's start, the main looper; then it
// clicks the views or types into them as -Dclicks says and prints what the screen holds after each step.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Activity activity = AppRun.launch().get();
		// done is always false, so this call simply runs the looper and the worker threads for the
		// full 3 seconds.
		AppRun.idleUntil(() -> false, 3000);
		System.out.println(AppRun.screen(activity));
		// When the property is unset the split gives one empty step, which the loop skips.
		for (String step : System.getProperty("clicks", "").trim().split(" +")) {
			if (step.isEmpty()) {
				continue;
			}
			// The limit of 2 keeps any further '=' in the text; for example, msg=a=b types "a=b"
			// into msg.
			String[] idText = step.split("=", 2);
			// An unknown id name gives 0, so findViewById returns null and the click or cast below
			// throws.
			View view = activity.findViewById(activity.getResources().getIdentifier(idText[0], "id", activity.getPackageName()));
			if (idText.length > 1) {
				((TextView) view).setText(idText[1]);
			} else {
				view.performClick();
			}
			AppRun.idleUntil(() -> false, 2500);
			// Only intents that name a component are followed; implicit intents such as a browser
			// view leave the current screen in place.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = AppRun.start(next).get();
			}
			System.out.println("> " + step + "\n" + AppRun.screen(activity));
		}
	}
}
