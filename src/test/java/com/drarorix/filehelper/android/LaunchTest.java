/*
 * Follows a first launch from the agreement screen to the empty file list. A lifecycle callback
 * records each activity created and destroyed, so the test can see the splash activity come and go
 * after consent. It then checks several effects of consent: the stored timestamp, the cleared init
 * flag, RemoteService running, and a status request carrying the device IP and port 1111. It also
 * checks that the update check comes no sooner than 2300 ms after agreeing. Finally it checks that
 * something answers HTTP on port 1111.
 */
package com.drarorix.filehelper.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.dalsaria.agreement.ui.AgreementActivity;
import com.drarorix.filehelper.SplashApplication;
import com.drarorix.filehelper.ui.SplashAdActivity;
import com.ixsavo.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.host.StubServer;
import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public Tv tv = new Tv();

	@Test
	public void firstLaunchAgreesThenShowsIntroPageAndEmptyList() throws Exception {
		// Entries are "+Name" on create and "-Name" on destroy, in event order. That lets the test
		// check that the splash activity was both created and destroyed.
		List<String> lived = new ArrayList<>();
		tv.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { lived.add("+" + a.getClass().getSimpleName()); }
			public void onActivityDestroyed(Activity a) { lived.add("-" + a.getClass().getSimpleName()); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.top() instanceof AgreementActivity, 5000));
		// The first child of the content frame is the agreement layout. Its background image is
		// waited for on the next line.
		ViewGroup root = (ViewGroup) ((ViewGroup) tv.top().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(tv.until(() -> root.getBackground() instanceof BitmapDrawable, 5000)); // the agreement's bg image
		assertTrue(tv.screen(), tv.screen().contains("> 同意"));
		// isNeedInit is expected to be set before consent and cleared by the ok press.
		assertTrue(SplashApplication.instance.isNeedInit);

		long agreed = SystemClock.uptimeMillis();
		tv.press("ok"); // agree has the focus
		assertEquals("2021-01-01 00:00:00", tv.app.getSharedPreferences("agreement_data", 0).getString("update_time", null));
		assertFalse(SplashApplication.instance.isNeedInit);
		assertTrue(tv.until(() -> lived.contains("-SplashAdActivity"), 5000));
		assertTrue(lived.contains("+SplashAdActivity"));
		assertNotNull(tv.service(RemoteService.class));
		assertTrue(StubServer.requests.toString(), StubServer.requests.stream().anyMatch(r -> r.startsWith(
				"GET http://api.status-service.example/api/uptime.php?") && r.contains("&ip=" + Utils.getSingleton().getLocalIpAddress() + "&duankou=1111&")));
		assertTrue(tv.until(() -> StubServer.requests.stream().anyMatch(r -> r.contains("update-api.example/api/update.php")), 8000));
		// The update check must start at least 2300 ms after consent, measured on the uptime
		// clock.
		assertTrue(SystemClock.uptimeMillis() - agreed >= 2300);

		assertTrue(tv.until(() -> tv.dialog() != null, 5000));
		tv.press("back"); // the update offer
		// Once the offer is closed, focus is expected to settle on the intro page's first button.
		assertTrue(tv.until(() -> tv.actor("onesPage-bt1") != null && tv.stage().getKeyboardFocus() == tv.actor("onesPage-bt1"), 5000));
		assertNotNull(tv.actor("onesPage-bt2"));

		tv.press("ok"); // Enter
		assertTrue(tv.until(() -> tv.actor("nodata-hint") != null, 5000));

		// A plain HTTP request to port 1111 proves the web server started by the launch is
		// answering.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1111/").openConnection();
		assertEquals(200, c.getResponseCode());
	}
}
