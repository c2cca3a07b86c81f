/*
 * Drives the agreement flow on a simulated TV. The launcher compares the agreement time the stub
 * server reports with the time stored in the agreement_data preferences. It then shows
 * AgreementActivity, goes on to RemoteService and the main screen, or exits. A security manager
 * turns System.exit into an Exit exception so a quit can be asserted. StubServer.down makes chosen
 * hosts unreachable and is cleared after each test.
 */
package com.dalsaria.agreement.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.android.RemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import stubs.host.StubServer;
import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
	/**
	 * The time the stub server reports; storing exactly this value counts as already agreed.
	 */
	private static final String SERVER_TIME = "2021-01-01 00:00:00";

	@Rule
	public Tv tv = new Tv();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** System.exit (the app's quit) throws Exit instead of ending the test JVM. */
	@Before
	public void catchExit() {
		// checkPermission allows everything, so the exit check is the only one that acts.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
	}

	@After
	public void restore() {
		System.setSecurityManager(null);
		// Removing the manager and clearing the down hosts keeps one test's setup from leaking
		// into the next.
		StubServer.down.clear();
	}

	private static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	/** Runs the action, then frames for up to 5 s; the status the app passed to System.exit, or null. */
	private Integer exitStatus(Runnable action) {
		try {
			action.run();
			tv.run(5000);
			return null;
		} catch (RuntimeException e) {
			// The Exit may arrive wrapped by the frame loop, so the cause chain is searched. Any
			// other exception is rethrown.
			for (Throwable t = e; t != null; t = t.getCause()) if (t instanceof Exit) return ((Exit) t).status;
			throw e;
		}
	}

	private void agreedBefore(String time) {
		// update_time holds the agreement time that was last accepted.
		tv.app.getSharedPreferences("agreement_data", 0).edit().putString("update_time", time).commit();
	}

	private boolean appStarts() {
		// RemoteService must appear within 8 s and the agreement screen must not be open.
		return tv.until(() -> tv.service(RemoteService.class) != null, 8000) && tv.find(AgreementActivity.class) == null;
	}

	@Test
	public void disagreeEndsTheApp() {
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.top() instanceof AgreementActivity, 5000));
		// Focus starts on the first button; right moves it to the disagree button, which is then
		// marked with "> ".
		tv.press("right");
		assertTrue(tv.screen(), tv.screen().contains("> 不同意"));
		// Disagreeing exits with status 0 before RemoteService is started.
		assertEquals(Integer.valueOf(0), exitStatus(() -> tv.press("ok")));
		assertNull(tv.service(RemoteService.class));
	}

	@Test
	public void laterLaunchWithTheSameTimeGoesStraightToTheMainScreen() {
		agreedBefore(SERVER_TIME);
		tv.launch(AndroidLauncher.class);
		assertTrue(appStarts());
		assertTrue(tv.top() instanceof AndroidLauncher);
	}

	@Test
	public void newAgreementTimeAsksAgain() {
		// A stored time that differs from the server's time asks again, and the service waits
		// until the user agrees.
		agreedBefore("2020-06-01 00:00:00");
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.top() instanceof AgreementActivity, 5000));
		assertNull(tv.service(RemoteService.class));
	}

	@Test
	public void serverDownOnFirstLaunchEndsTheApp() {
		StubServer.down.add("agreement-api.example");
		// With no stored agreement and no reply, the app shows a toast and exits with 0 without
		// opening the agreement screen.
		assertEquals(Integer.valueOf(0), exitStatus(() -> tv.launch(AndroidLauncher.class)));
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertNull(tv.find(AgreementActivity.class));
	}

	@Test
	public void serverDownAfterAnEarlierAgreeStartsTheApp() {
		StubServer.down.add("agreement-api.example");
		// An earlier stored agreement lets the app start when the server cannot be reached.
		agreedBefore("2020-06-01 00:00:00");
		tv.launch(AndroidLauncher.class);
		assertTrue(appStarts());
	}

	@Test
	public void replyWithoutDataAfterAnEarlierAgreeStartsTheApp() throws Exception {
		// The stub serves files laid out as host/path under the stub.data folder. This reply has
		// no data in it.
		File reply = new File(tmp.getRoot(), "agreement-api.example/api/yinsi_agreement.php");
		reply.getParentFile().mkdirs();
		Files.write(reply.toPath(), "{}".getBytes("UTF-8"));
		String data = System.getProperty("stub.data");
		// The property points at the temporary folder for this test only and is put back in
		// finally.
		System.setProperty("stub.data", tmp.getRoot().getPath());
		try {
			agreedBefore(SERVER_TIME);
			tv.launch(AndroidLauncher.class);
			assertTrue(appStarts());
		} finally {
			System.setProperty("stub.data", data);
		}
	}

	@Test
	public void settingsButtonShowsTheAgreementLink() {
		agreedBefore(SERVER_TIME);
		// With the update host down, no update offer covers the main screen or takes the key
		// presses.
		StubServer.down.add("update-api.example"); // no update offer over the main screen
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.actor("onesPage-bt1") != null, 8000));
		tv.press("ok"); // Enter
		// Enter opens the file page; right then moves focus to its settings button.
		assertTrue(tv.until(() -> tv.actor("filePage-setting") != null, 5000));
		tv.press("right");
		assertEquals(tv.actor("filePage-setting"), tv.stage().getKeyboardFocus());
		tv.press("ok");
		assertTrue(tv.until(() -> tv.top() instanceof SettingActivity, 5000));
		// The agreement entry must be the one focused when the settings screen opens.
		assertTrue(tv.screen(), tv.screen().contains("> 用户协议和隐私政策"));
		tv.press("ok");
		assertTrue(tv.until(() -> tv.top() instanceof CommonWebActivity, 5000));
		// The web view is the first child of the activity's content view.
		WebView web = (WebView) ((ViewGroup) tv.top().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://agreement-api.example/yinsi.html", shadowOf(web).getLastLoadedUrl());
	}
}
