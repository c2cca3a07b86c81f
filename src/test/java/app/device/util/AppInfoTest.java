/*
 * Checks AppInfoUtil and PackageChecker against the test application. Its own package reports
 * version code 60, version name 3.0.2 and label FileHelper. A package that is not installed gives
 * -1 and false, and a null package name gives false rather than an exception.
 */
package app.device.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	@Test
	public void versionLabelAndInstalledCheck() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(60, AppInfoUtil.getVersionCode(app, app.getPackageName()));
		assertEquals(-1, AppInfoUtil.getVersionCode(app, "com.not.installed"));
		assertEquals("3.0.2", AppInfoUtil.getVersionName(app));
		assertEquals("FileHelper", AppInfoUtil.getAppName(app));
		assertTrue(PackageChecker.isPackageInstalled(app, app.getPackageName()));
		assertFalse(PackageChecker.isPackageInstalled(app, "com.not.installed"));
		assertFalse(PackageChecker.isPackageInstalled(app, null));
	}
}
