/*
 * Checks DeviceInfo's storage sizing and formatting, its parsing of command output into maps, its
 * /proc readers and their cached results, Build value cleanup, network type codes and Wi-Fi
 * values, all under Robolectric shadows. Parsing is fed fixed text by writing it to a temporary
 * file and running cat on it. The exec helper turns execCommand's callback into a blocking call
 * with a 10 s limit. Cached memory and MAC values are reset through the save methods so the plain
 * readers can be checked as well.
 */
package app.device.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	/**
	 * Matches zero or more lowercase colon-separated MACs, each optionally followed by a comma, so
	 * an empty list also passes.
	 */
	private static final String MACS = "(([0-9a-f]{2}:){5}[0-9a-f]{2},?)*";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storageSizesAndFormatting() {
		// 2,000,000 blocks × 4096 = 8,192,000,000 bytes in total; 500,000 available blocks =
		// 2,048,000,000 bytes.
		ShadowStatFs.registerStats("/data", 2_000_000, 0, 500_000); // 4096-byte blocks
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 << 20, 0, 0); // 16 GiB
		// Even with stats registered, the external total stays -1 until the storage state is
		// mounted.
		assertEquals(-1, DeviceInfo.getExternalStorageTotal()); // not mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 4 << 20 = 4,194,304 blocks × 4096 = 2^34 bytes.
		assertEquals(16L << 30, DeviceInfo.getExternalStorageTotal());
		assertEquals(8_192_000_000L, DeviceInfo.getInternalStorageTotal());
		// 8,192,000,000 / 2^30 ≈ 7.629, so GB here means 2^30 bytes. The available size works out
		// as 2,048,000,000 / 2^30 ≈ 1.907.
		assertEquals(7.63f, DeviceInfo.getTotalSizeGb(DeviceInfo.createStatFs("/data")), 0.005f);
		assertEquals(1.91f, DeviceInfo.getAvailableSizeGb(DeviceInfo.createStatFs("/data")), 0.005f);
		// A null StatFs yields 0 instead of throwing.
		assertEquals(0f, DeviceInfo.getTotalSizeGb(null), 0f);
		assertEquals("7.63", DeviceInfo.getStorageVolumes(app).get("/data"));
		// The internal and external totals are summed in units of 2^20 bytes: 7812.5 + 16384 =
		// 24196.5, printed with two decimals.
		assertEquals("24196.50MB", DeviceInfo.getStorageInfo(app));
		// formatSize steps by 1024 and stops at MB, so 3 << 30 bytes prints as 3072.00MB rather
		// than in GB.
		assertEquals("500.00B", DeviceInfo.formatSize(500));
		assertEquals("1.50KB", DeviceInfo.formatSize(1536));
		assertEquals("3072.00MB", DeviceInfo.formatSize(3L << 30));
	}

	@Test
	public void memCpuAndArpReaders() throws Exception {
		// MemTotal 2048000 kB becomes 2000 (divided by 1024), and Buffers is not kept. An
		// unparsable MemFree value still produces an entry, holding the value shown.
		assertEquals("{MemFree=\u03b4\u05aa, MemTotal=2000}", sorted(cat("MemTotal:  2048000 kB\nMemFree: n/a kB\nBuffers: 5 kB\n"), DeviceInfo.CommandType.mem));
		// The capitalised and lowercase keys are kept separately. The tab before the colon is
		// dropped from each key, while the value keeps the space after the colon; BogoMIPS is not
		// kept.
		assertEquals("{Processor= ARMv7 rev 1, processor= 0}", sorted(cat("Processor\t: ARMv7 rev 1\nprocessor\t: 0\nBogoMIPS\t: 38.40\n"), DeviceInfo.CommandType.cpu));
		// The header line is skipped, and each data row maps to its hardware address column,
		// including the row whose flags are 0x0.
		Map<String, String> arp = exec(cat("IP address  HW type  Flags  HW address  Mask  Device\n"
				+ "10.0.0.1  0x1  0x2  aa:bb:cc:dd:ee:01  *  eth0\n10.0.0.9  0x1  0x0  00:00:00:00:00:00  *  eth0\n"), DeviceInfo.CommandType.macs);
		TreeSet<String> macs = new TreeSet<>();
		// Values are trimmed before comparing, so any padding left by parsing does not matter.
		arp.values().forEach(v -> macs.add(v.trim()));
		assertEquals("[00:00:00:00:00:00, aa:bb:cc:dd:ee:01]", macs.toString());
		// A command that cannot run makes the callback receive null.
		assertNull(exec("/no/such/command", DeviceInfo.CommandType.mem));

		// The fixed-path readers on this machine's /proc
		String cpu = Files.readAllLines(Paths.get("/proc/cpuinfo")).get(0);
		// getCpuName is expected to return the text after the first line's colon, trimmed.
		assertEquals(cpu.substring(cpu.indexOf(':') + 1).trim(), DeviceInfo.getCpuName());
		String memKb = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
		// The first meminfo line in kB, divided by 1024 using integer division, followed by "MB".
		String mem = Long.parseLong(memKb) / 1024 + "MB";
		CountDownLatch done = new CountDownLatch(2);
		// The async readers signal completion through the Runnable they are given; both must
		// finish within 10 s.
		DeviceInfo.readMemTotalAsync(done::countDown);
		DeviceInfo.readArpMacsAsync(done::countDown);
		assertTrue(done.await(10, SECONDS));
		assertEquals(mem, DeviceInfo.getMemTotal());
		assertTrue(DeviceInfo.getMacList().matches(MACS));
		// After the async read, the count equals the number of entries in the list.
		assertEquals(count(DeviceInfo.getMacList()), DeviceInfo.getMacCount());
		// Clears the cached values so that the plain readers below must fill them again. The loop
		// then polls up to 100 × 100 ms for both values.
		DeviceInfo.saveMemTotal("");
		DeviceInfo.saveMacCount(-1);
		DeviceInfo.readMemTotal();
		DeviceInfo.readArpMacs();
		for (int i = 0; i < 100 && (DeviceInfo.getMacCount() < 0 || DeviceInfo.getMemTotal().isEmpty()); i++) Thread.sleep(100);
		assertEquals(mem, DeviceInfo.getMemTotal());
		assertTrue(DeviceInfo.getMacList().matches(MACS));
		// After the plain readers, the list holds at most 10 entries, while the count may be
		// larger.
		assertEquals(Math.min(DeviceInfo.getMacCount(), 10), count(DeviceInfo.getMacList()));
	}

	@Test
	public void buildValuesNetworkTypeAndWifi() {
		ShadowBuild.setVersionRelease("unknown");
		ShadowBuild.setModel("unknown");
		ShadowBuild.setBrand("unknown");
		// Build values of "unknown" are reported as empty strings.
		assertEquals("", DeviceInfo.getOsVersion() + DeviceInfo.getDeviceModel() + DeviceInfo.getDeviceBrand());
		ShadowBuild.setVersionRelease("9");
		ShadowBuild.setModel("MiBox4");
		ShadowBuild.setBrand("Xiaomi");
		assertEquals("9 MiBox4 Xiaomi", DeviceInfo.getOsVersion() + " " + DeviceInfo.getDeviceModel() + " " + DeviceInfo.getDeviceBrand());

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network gives "0", Wi-Fi gives "1" and Ethernet gives "2".
		assertEquals("0", DeviceInfo.getNetworkType(app));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		assertEquals("1", DeviceInfo.getNetworkType(app));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET));
		assertEquals("2", DeviceInfo.getNetworkType(app));

		WifiManager wm = app.getSystemService(WifiManager.class);
		assertEquals("", DeviceInfo.getWifiSsid(app)); // "<unknown ssid>"
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setSSID("home");
		shadowOf(wi).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wm).setConnectionInfo(wi);
		// The SSID comes back with its surrounding quotes; they are not stripped.
		assertEquals("\"home\"", DeviceInfo.getWifiSsid(app));
		assertEquals("0a:1b:2c:3d:4e:5f", DeviceInfo.getMacAddress(app));
	}

	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	private String sorted(String command, DeviceInfo.CommandType type) throws Exception {
		// The TreeMap sorts keys, so the toString result does not depend on the map type
		// execCommand returns.
		return new TreeMap<>(exec(command, type)).toString();
	}

	private static int count(String list) {
		// "".split(",") yields one empty element, which is why the empty case is checked first.
		return list.isEmpty() ? 0 : list.split(",").length;
	}

	private String cat(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		// execCommand runs this string, and its output is the file's text.
		return "cat " + f;
	}

	private static Map<String, String> exec(String command, DeviceInfo.CommandType type) throws Exception {
		AtomicReference<Map<String, String>> result = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		// The callback may run on another thread. The AtomicReference hands the map over, and the
		// latch waits up to 10 s.
		DeviceInfo.execCommand(command, r -> {
			result.set(r);
			done.countDown();
		}, type);
		assertTrue(done.await(10, SECONDS));
		return result.get();
	}
}
