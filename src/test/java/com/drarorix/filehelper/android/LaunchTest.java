package com.drarorix.filehelper.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalsaria.agreement.ui.AgreementActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public Tv tv = new Tv();

	@Test
	public void firstLaunchAgreesThenShowsIntroPageAndEmptyList() throws Exception {
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.top() instanceof AgreementActivity, 5000));
		tv.press("ok"); // agree has the focus
		assertTrue(tv.until(() -> tv.actor("onesPage-bt1") != null && tv.stage().getKeyboardFocus() == tv.actor("onesPage-bt1"), 5000));
		assertNotNull(tv.actor("onesPage-bt2"));

		tv.press("ok"); // Enter
		assertTrue(tv.until(() -> tv.actor("nodata-hint") != null, 5000));

		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1111/").openConnection();
		assertEquals(200, c.getResponseCode());
	}
}
