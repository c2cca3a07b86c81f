/*
 * Checks the Ares device-id helpers. These include MD5 hashing of strings, bytes and files, and
 * the device id chosen from IMEI, Android id and MAC in that order. They also cover the cached id
 * in AresManager, MAC repair and parsing, and MAC lookup from Wi-Fi scans, files and network
 * interfaces. Robolectric shadows supply the telephony, settings, connectivity and Wi-Fi state.
 * The parts that read this machine's interfaces are checked only for the form of their result.
 */
package com.dalsaria.edeviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AresTest {
	/**
	 * Matches one lowercase MAC or, through the trailing '|', an empty string.
	 */
	private static final String MAC = "([0-9a-f]{2}:){5}[0-9a-f]{2}|";
	private static final String BSSID = "0a:1b:2c:3d:4e:5f";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AresMD5Util md5 = AresMD5Util.getInstance();

	@Test
	public void md5OfTextBytesAndFile() throws Exception {
		// The result is 32 lowercase hex characters.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5.md5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", md5.md5("a")); // leading zero kept
		// A null string gives null, whereas a missing or null file gives "".
		assertNull(md5.md5((String) null));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", md5.md5("a".getBytes("UTF-8")));
		File f = tmp.newFile();
		Files.write(f.toPath(), "a".getBytes("UTF-8"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", md5.md5(f));
		// The concatenation equals "" only if both calls return "", since a null would print as
		// "null".
		assertEquals("", md5.md5(new File(tmp.getRoot(), "missing")) + md5.md5((File) null));
	}

	@Test
	public void deviceIdFromImeiThenAndroidIdThenMac() {
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String mac = AresTool.getMacAddress(app);
		// With neither an IMEI nor an Android id, the id is the MD5 of the MAC.
		assertEquals(md5.md5(mac), AresTool.generateDeviceId(app)); // no IMEI, no Android id
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
		// getAndroidId returns the hash of the raw id, not the id itself.
		assertEquals(md5.md5("aid1"), AresTool.getAndroidId(app));
		assertEquals(md5.md5("aid1"), AresTool.generateDeviceId(app));
		// A device id longer than 25 characters is not accepted as an IMEI.
		tm.setDeviceId("12345678901234567890123456"); // longer than 25
		assertEquals("", AresTool.getIMEI(app));
		tm.setDeviceId("867530912345678");
		assertEquals("867530912345678", AresTool.getIMEI(app));
		// Once an IMEI is present, it takes precedence over the Android id.
		assertEquals(md5.md5("867530912345678"), AresTool.generateDeviceId(app));
		// generateDeviceId2 hashes the concatenation of IMEI, MAC and the hashed Android id.
		assertEquals(md5.md5("867530912345678" + mac + md5.md5("aid1")), AresTool.generateDeviceId2(app));
		assertEquals(md5.md5("867530912345678"), AresManager.getDeviceId(app));
		tm.setDeviceId("999");
		// AresManager keeps the first id it returned, so a later IMEI change has no effect.
		assertEquals(md5.md5("867530912345678"), AresManager.getDeviceId(app)); // kept
		ShadowBuild.setModel("MiBox4");
		assertEquals("MiBox4", AresTool.getDeviceName());

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("0", AresTool.getCurrentNetworkType(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("1", AresTool.getCurrentNetworkType(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("2", AresTool.getCurrentNetworkType(app));
	}

	@Test
	public void macFromWifiFilesAndInterfaces() throws Exception {
		// checkMac pads each group to two characters: "a" becomes "0a" and an empty group becomes
		// "00". A three-character group such as "1ee" keeps its last two characters, "ee", and
		// letter case is left as given.
		assertEquals("0a:0b:00:0d:ee:ff", AresTool.checkMac("a:b::d:1ee:ff"));
		assertEquals("AA:bb:cc:dd:ee:ff", AresTool.checkMac("AA:bb:cc:dd:ee:ff"));
		assertEquals("", AresTool.checkMac(null));
		File f = tmp.newFile();
		Files.write(f.toPath(), "aa:bb:cc:dd:ee:ff\nx\n".getBytes("UTF-8"));
		// The first line of the file is used; a missing file gives "".
		assertEquals("aa:bb:cc:dd:ee:ff", AresTool.getMacAddress(f.getPath()));
		assertEquals("", AresTool.getMacAddress(tmp.getRoot() + "/missing"));
		// byte2mac is private and is reached by reflection. It prints each byte as two lowercase
		// hex digits, so 0xff gives "ff".
		Method byte2mac = AresIpMacUtils.class.getDeclaredMethod("byte2mac", byte[].class);
		byte2mac.setAccessible(true);
		assertEquals("0a:1b:ff:00:01:10", byte2mac.invoke(null, new byte[] {0x0a, 0x1b, (byte) 0xff, 0, 1, 0x10}));

		// Wi-Fi: the connected BSSID counts when the scan lists it
		WifiManager wm = app.getSystemService(WifiManager.class);
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setBSSID(BSSID);
		shadowOf(wi).setMacAddress("a:b:c:d:e:f");
		shadowOf(wm).setConnectionInfo(wi);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("x", "", "", 0, 0), ShadowScanResult.newInstance("y", BSSID, "", 0, 0)));
		// The connected BSSID counts because the scan list contains it, and the list holds only
		// that one entry.
		assertEquals(BSSID, AresMacAddressUtils.getMac(app));
		assertEquals(Collections.singletonList(BSSID), AresMacAddressUtils.getListMac(app));
		// AresManager's router and Wi-Fi MAC calls give the same results.
		assertEquals(BSSID, AresManager.getRouterMac(app));
		assertEquals(Collections.singletonList(BSSID), AresManager.getWifiMac(app));

		// This machine's interfaces and files: a MAC or nothing
		shadowOf(wm).setScanResults(Collections.emptyList());
		// With no scan results, the values come from this machine, so only their form is checked.
		assertTrue(AresMacAddressUtils.getMac(app).matches(MAC));
		assertTrue(AresIpMacUtils.getLocalMacAddressFromIp().matches(MAC));
		assertTrue(AresMacAddressUtils.getMacAddress().matches(MAC));
		assertTrue(AresTool.getSingleMacAddress().matches(MAC));
		// These two readers return uppercase, hence the uppercased pattern.
		assertTrue(AresTool.macAddress().matches(MAC.toUpperCase()));
		assertTrue(AresTool.getMacFromWlan().matches(MAC.toUpperCase()));
		// Without eth0 and a network, the Wi-Fi MAC, repaired
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		String eth0 = NetworkInterface.getByName("eth0") == null ? "0a:0b:0c:0d:0e:0f"
				: new String(Files.readAllBytes(Paths.get("/sys/class/net/eth0/address"))).trim();
		// With no active network and no eth0, the Wi-Fi MAC "a:b:c:d:e:f" is repaired to
		// "0a:0b:0c:0d:0e:0f". When eth0 exists, its sysfs address is expected instead.
		assertEquals(eth0, AresTool.getMacAddress(app));
	}
}
