/*
 * Checks the device id derived from hardware. It must be 32 lowercase hex characters, stay the
 * same across calls, be stored under Config.KEY_DEVICE_ID, and be passed to FlamesManager by
 * SplashApplication.initSdk. A stored id is then tried with a valid value and with a short one.
 */
package com.dalsaria.edeviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalsaria.flames.FlamesManager;
import com.drarorix.filehelper.SplashApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
	@Test
	public void hardwareIdIsStoredAndGivenToTheMessageSdk() {
		Application app = RuntimeEnvironment.getApplication();
		String id = DeviceUtils.getDeviceIdByHardware(app);
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		// The second call must return the same id, whether it is read from storage or computed
		// again.
		assertEquals(id, DeviceUtils.getDeviceIdByHardware(app));
		assertEquals(id, SaveUtils.getInstance(app).getValue(Config.KEY_DEVICE_ID));
		((SplashApplication) app).initSdk();
		assertEquals(id, FlamesManager.getInstance().getDeviceId());

		// a stored id is kept; one of five characters or fewer is made anew from the hardware
		SaveUtils.getInstance(app).saveValue(Config.KEY_DEVICE_ID, "stored-id");
		assertEquals("stored-id", DeviceUtils.getDeviceIdByHardware(app));
		SaveUtils.getInstance(app).saveValue(Config.KEY_DEVICE_ID, "12345");
		// The computed id matches the first one, so the value depends only on the hardware.
		assertEquals(id, DeviceUtils.getDeviceIdByHardware(app));
	}
}
