/*
 * Tests the recommended-apps screen reached from the no-files page: which apps it lists and in
 * what order, icon downloads and their cache, downloading, installing and launching an app, and
 * cleanup on back. open walks from the first launch to the activity; tile and shown read a tile by
 * its tag from the view tree or from the screen dump. Requests are counted only from the index
 * saved before each test, and install fills the package manager to make apps installed or
 * outdated.
 */
package com.tv.project.libs.apprecomand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.drarorix.filehelper.android.AndroidLauncher;
import com.tv.project.libs.apprecomand.bean.AppBean;
import com.tv.project.libs.apprecomand.cache.ImageCache;
import com.tv.project.libs.apprecomand.config.Config;
import com.tv.project.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.project.libs.apprecomand.http.ImageDownloader;
import com.tv.project.libs.apprecomand.screen.AppTile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import stubs.host.StubServer;
import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class RecommandAppTest {
	@Rule
	public Tv tv = new Tv();

	private int firstRequest;

	@Before
	public void firstStart() {
		Config.SD_PATH = null; // as in a new process: the activity sets up storage and the downloader
		// Requests before this index belong to earlier tests; requests() counts only those after
		// it.
		firstRequest = StubServer.requests.size();
	}

	private long requests(String prefix) {
		return StubServer.requests.subList(firstRequest, StubServer.requests.size()).stream().filter(r -> r.startsWith(prefix)).count();
	}

	/** The four listed apps are shown, the first one focused. */
	private void fourTiles() {
		assertTrue(tv.until(() -> tile("ap-3") != null && tile("ap-0").isFocuzed(), 5000));
	}

	@After
	public void serversUpAndPageLeft() {
		StubServer.down.clear();
		// Backs out of the activity if a test left it on top.
		if (tv.top() instanceof RecommandAppActivity) tv.press("back");
	}

	/** From the first launch (consent already given) to the "no files" page's apps button, then ok. */
	private RecommandAppActivity open() {
		StubServer.down.add("update-api.example");
		tv.app.getSharedPreferences("agreement_data", Context.MODE_PRIVATE).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.actor("onesPage-bt1") != null, 8000));
		tv.press("ok");
		assertTrue(tv.until(() -> tv.actor("nodata-apps") != null, 8000));
		// One down press moves focus to the apps button.
		tv.press("down");
		assertEquals(tv.actor("nodata-apps"), tv.stage().getKeyboardFocus());
		tv.press("ok");
		assertTrue(tv.until(() -> tv.top() instanceof RecommandAppActivity, 5000));
		return (RecommandAppActivity) tv.top();
	}

	private AppTile tile(String tag) {
		// Looks the tag up in the current screen's view; no view or a view that is not a tile
		// gives null.
		View v = RecommandAppActivity.getInstance().getCurScr().getView().findViewWithTag(tag);
		return v instanceof AppTile ? (AppTile) v : null;
	}

	/** The tile's line on the screen (its state as Tv prints it). */
	private String shown(String tag) {
		// The trailing space keeps ap-1 from matching the line of ap-10.
		for (String line : tv.screen().split("\n")) if (line.contains("AppTile " + tag + " ")) return line;
		return "";
	}

	private static void install(String pkg, int versionCode) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		// Tests set versionCode below or equal to the listed version to make an app outdated or
		// current.
		p.versionCode = versionCode;
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(p);
		// A launcher activity lets the tile start the app once installed.
		pm.addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, f);
	}

	@Test
	public void appsButtonOpensTheListItLoaded() {
		RecommandAppActivity a = open();
		ArrayList<AppBean> apps = a.getIntent().getParcelableArrayListExtra("recomandApps");
		// The list arrives as the recomandApps extra.
		assertEquals(4, apps.size());
		assertEquals("com.example.appone", apps.get(0).getPackName());
		fourTiles();
		// the list came with the intent: the activity did not fetch it again
		assertEquals(1, requests("GET http://www.tvstore.example/api/app_zjbb.php"));
	}

	@Test
	public void gridPutsAppsToInstallFirstWithIconsAndCounter() {
		install("com.example.appone", 1); // older than the listed 2: an update
		install("com.example.appthree", 1); // current
		open();
		fourTiles();
		// Apps to install or update come first in list order, then installed current ones: One,
		// Two, Four, Three.
		assertEquals("App One", tile("ap-0").getName());
		assertTrue(tile("ap-0").isUpdate());
		assertEquals("App Two", tile("ap-1").getName());
		assertEquals("App Four", tile("ap-2").getName());
		assertEquals("App Three", tile("ap-3").getName());
		assertFalse(tile("ap-3").isUpdate());
		// The counter shows the focused tile's position out of four.
		assertTrue(tv.screen().contains("chooseTitle=\"1/4\""));
		for (String t : new String[] {"ap-0", "ap-1", "ap-2", "ap-3"}) {
			assertTrue(tv.until(() -> ImageCache.load(tile(t).getIcon()) != null, 5000));
		}
	}

	@Test
	public void moreThanTenAppsShowTenToInstall() {
		// app0 is installed, so it gets no tile; of the other eleven only the first ten do, from
		// App 1 to App 10.
		install("com.example.app0", 1);
		ArrayList<AppBean> apps = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			apps.add(new AppBean(i, "com.example.app" + i, "App " + i, "http://img.tvstore.example/icon/1.png",
					"http://down.tvstore.example/apk/appone.apk", "1", "1.0"));
		}
		tv.app.startActivity(new Intent(tv.app, RecommandAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putParcelableArrayListExtra("recomandApps", apps));
		tv.frame();
		assertTrue(tv.until(() -> tile("ap-9") != null, 5000));
		assertEquals("App 1", tile("ap-0").getName());
		assertEquals("App 10", tile("ap-9").getName());
		assertNull(tile("ap-10"));
	}

	@Test
	public void iconWhoseServerFailsAtFirstComesWithTheRetry() {
		// No activity runs here, so the icon folder is set directly; removing key 3 forces a
		// download.
		Config.SD_PATH = tv.app.getCacheDir().getPath();
		ImageCache.remove("3");
		StubServer.down.add("img.tvstore.example");
		ImageDownloader.getInstance().start("http://img.tvstore.example/icon/3.png", new View(tv.app));
		assertTrue(tv.until(() -> requests("GET http://img.tvstore.example/icon/3.png") > 0, 3000));
		// While the host is down the first request fails; once it is back, a retry must bring the
		// icon within 4 s.
		tv.run(300);
		StubServer.down.clear();
		assertTrue(tv.until(() -> ImageCache.load("3") != null, 4000));
	}

	@Test
	public void viewAskingForAnIconUnderwayIsRepaintedWhenItArrives() throws Exception {
		Config.SD_PATH = tv.app.getCacheDir().getPath();
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/img.tvstore.example/icon/1.png"));
		CountDownLatch send = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A thread per request lets the blocked handler hold one response without stopping others.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.length);
			try {
				send.await(); // a slow server: the icon comes when the test says
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(png);
			ex.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/icon/5.png";
		boolean[] repainted = {false};
		try {
			ImageDownloader.getInstance().start(url, new View(tv.app));
			// The .temp file shows the first download is underway.
			assertTrue(tv.until(() -> new File(Config.SD_PATH, "5.temp").exists(), 3000));
			// A second request for the same URL while it is underway; its view must be repainted
			// once the icon is cached, and postInvalidate records whether it was.
			ImageDownloader.getInstance().start(url, new View(tv.app) {
				@Override
				public void postInvalidate() {
					repainted[0] = ImageCache.load("5") != null;
				}
			});
			tv.run(1000);
			// The server sends the icon only now.
			send.countDown();
			assertTrue(tv.until(() -> repainted[0], 5000));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void waitingAppKeepsOneRowPerDownloadThread() {
		DownloadApkEntityDao dao = new DownloadApkEntityDao(tv.app);
		dao.saveInWaitingState("http://down.tvstore.example/apk/appone.apk", 7, "com.example.appone", 2, false);
		// Two threads give two rows, each with 0 bytes done, keyed by thread number.
		assertEquals("{1=0, 2=0}", dao.getFilePauseData("appId", 7).toString());
		// Removes the rows so later tests find no waiting download.
		dao.deleteForEq("appId", 7);
	}

	@Test
	public void okDownloadsInstallsAndLaunchesTheFocusedApp() {
		open();
		fourTiles();
		tv.press("right");
		assertTrue(tile("ap-1").isFocuzed());
		assertFalse(tile("ap-0").isFocuzed());
		assertTrue(tv.screen().contains("chooseTitle=\"2/4\""));
		tv.press("down"); // no row below
		assertTrue(tile("ap-1").isFocuzed());

		tv.press("ok");
		// While downloading, the tile's line shows a progress maximum of three or more digits; it
		// is gone once done.
		assertTrue(tv.until(() -> shown("ap-1").matches(".* max=\"[0-9]{3,}\".*"), 5000)); // the progress bar
		assertTrue(tv.until(() -> shown("ap-1").contains(" downloadDone"), 10000));
		assertFalse(shown("ap-1").contains(" max="));
		File apk = new File(Config.SD_PATH, "apptwo.apk");
		// One POST to the download-count endpoint per download.
		assertEquals(1, requests("POST http://down.example/apinew/downnum.php"));
		assertTrue(tv.until(() -> tv.external.size() == 1, 3000));
		assertEquals(Uri.fromFile(apk), tv.external.get(0).getData());
		assertEquals("application/vnd.android.package-archive", tv.external.get(0).getType());
		// the TV's installer installs it: the tile turns installed and the download goes
		assertTrue(tv.until(() -> shown("ap-1").contains(" installed"), 3000));
		assertFalse(apk.exists());
		// The stored state reads -1 for the package once its download entry is gone.
		assertEquals(-1, new DownloadApkEntityDao(tv.app).queryState("packName", "com.example.apptwo"));

		tv.press("ok"); // installed and current: launched
		assertEquals(2, tv.external.size());
		assertEquals("com.example.apptwo", tv.external.get(1).getComponent().getPackageName());

		// A removal broadcast clears the tile's installed state.
		tv.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.apptwo")));
		tv.run(200);
		assertFalse(shown("ap-1").contains(" installed"));
	}

	@Test
	public void backRemovesDownloadsAndEnds() {
		RecommandAppActivity a = open();
		fourTiles();
		StubServer.down.add("down.tvstore.example"); // the download fails and stays listed
		tv.press("ok");
		// The failed download still leaves a row in the DAO.
		assertTrue(tv.until(() -> !new DownloadApkEntityDao(tv.app).find().isEmpty(), 5000));
		tv.run(500);
		// Back must finish the activity, delete the partial file and every download row, and
		// return to the launcher.
		tv.press("back");
		assertTrue(a.isFinishing() || a.isDestroyed());
		assertFalse(new File(Config.SD_PATH, "appone.apk").exists());
		assertTrue(new DownloadApkEntityDao(tv.app).find().isEmpty());
		assertTrue(tv.top() instanceof AndroidLauncher);
	}

	@Test
	public void listServerDownShowsTipAndOkLoadsAgain() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			StubServer.down.add("www.tvstore.example");
			open();
			// The load-failure tip appears and no tile is built.
			assertTrue(tv.until(() -> tv.screen().contains("获取网络数据失败"), 5000));
			assertNull(tile("ap-0"));
			StubServer.down.remove("www.tvstore.example");
			// ok loads the list again once the host is back.
			tv.press("ok");
			assertTrue(tv.until(() -> tile("ap-3") != null, 5000));
			assertFalse(tv.screen().contains("获取网络数据失败"));
		} finally {
			Locale.setDefault(before);
		}
	}
}
