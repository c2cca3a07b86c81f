/*
 * Drives the in-app update check end to end. After launch and consent, the check request carries
 * the installed version code, and a dialog offers the newer version with its notes. Confirming
 * downloads the package and hands it to an installer intent. The second test covers a dismissed
 * offer, a check that finds nothing newer and an unreachable update host; none of these may leave
 * a dialog, a toast or another download. StubServer.requests holds every request made during a
 * test, so the assertions compare counts taken before and after each step.
 */
package com.dalsaria.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dalsaria.agreement.ui.AgreementActivity;
import com.drarorix.filehelper.android.AndroidLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.host.StubServer;
import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Prefix of the check request. Tests append the installed version code: 60 on a fresh launch,
	 * 61 once the package info is raised.
	 */
	private static final String CHECK = "GET http://update-api.example/api/update.php?appkey=YOUR_UPDATE_APP_KEY&channel=znds"
			+ "&packagename=com.drarorix.filehelper&versioncode=";
	private static final String APK = "GET http://update-api.example/apk/filehelper-3.0.3.apk";

	@Rule
	public Tv tv = new Tv();

	@Test
	public void newerVersionAsksThenConfirmDownloadsAndStartsInstaller() throws Exception {
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.top() instanceof AgreementActivity, 5000));
		tv.press("ok"); // agree
		assertTrue(tv.until(() -> tv.dialog() != null, 10000));
		assertTrue(StubServer.requests.contains(CHECK + "60"));
		assertTrue(tv.screen().contains("3.0.3") && tv.screen().contains("1. 修复已知问题\n2. 提升稳定性"));

		tv.press("ok"); // 立即更新
		assertTrue(tv.until(() -> !tv.external.isEmpty(), 10000));
		Intent i = tv.external.get(0);
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The installer's file must have the same byte length as the served package, so a partial
		// download fails here.
		assertEquals(new File("target/stub-data/update-api.example/apk/filehelper-3.0.3.apk").length(), new File(i.getData().getPath()).length());
	}

	private static long count(String request) {
		return StubServer.requests.stream().filter(request::equals).count();
	}

	/** As AndroidLauncher.init starts it. */
	private static void check(AndroidLauncher launcher) {
		Update update = new Update(launcher, "YOUR_UPDATE_APP_KEY");
		update.setChannel("znds");
		update.startUpdate(false);
	}

	@Test
	public void cancelNoNewerVersionOrNoServerShowNothing() {
		// Writing the consent timestamp first skips the agreement screen, so the update check
		// follows the launch directly.
		tv.app.getSharedPreferences("agreement_data", Context.MODE_PRIVATE).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		AndroidLauncher launcher = tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.dialog() != null, 10000));
		// Baselines are taken here so the later assertions count only the requests that the rest
		// of this test causes.
		long apks = count(APK), checks = count(CHECK + "61");
		tv.press("right");
		tv.press("ok"); // 取消
		tv.run(1000);
		assertNull(tv.dialog());
		assertTrue(tv.external.isEmpty());

		// Raising the installed version code to 61 changes the query, so the next check is told
		// apart by its request text.
		shadowOf(tv.app.getPackageManager()).getInternalMutablePackageInfo(tv.app.getPackageName()).versionCode = 61;
		check(launcher);
		assertTrue(tv.until(() -> count(CHECK + "61") == checks + 1, 5000));
		// The host is marked down, yet the check request is still recorded. It must produce no
		// dialog, no toast and no download. The finally block clears the mark so later tests reach
		// the host again.
		StubServer.down.add("update-api.example");
		try {
			check(launcher);
			assertTrue(tv.until(() -> count(CHECK + "61") == checks + 2, 5000));
			tv.run(1000);
			assertNull(tv.dialog());
			assertNull(ShadowToast.getLatestToast());
			assertEquals(apks, count(APK));
		} finally {
			StubServer.down.clear();
		}
	}
}
