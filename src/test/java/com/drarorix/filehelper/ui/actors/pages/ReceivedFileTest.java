/*
 * Drives the app under Robolectric through the Tv rule to check what happens to files already
 * received: opening each kind from the list, the image album, the download page offered when no
 * app can open a file, and deleting rows. Each UI test first calls start, which writes the files
 * and their database rows and launches past consent and intro. It then moves focus with key
 * presses or taps and polls with tv.until. Views and installs leave intents in tv.external, which
 * the tests count. The last two tests call the downloader directly against a local HTTP server.
 */
package com.drarorix.filehelper.ui.actors.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.android.utils.SdUtils;
import com.drarorix.filehelper.database.SqliteManager;
import com.drarorix.filehelper.ui.actors.AlbumnItemActor;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.utils.AppConfig;
import com.drarorix.filehelper.utils.FileTypeUtils;
import com.drarorix.filehelper.utils.StorageUtils;
import com.drarorix.filehelper.utils.StringUtils;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valtelor.download.utils.Downloader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.host.StubServer;
import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class ReceivedFileTest {
	/**
	 * Gives access to the emulated device used throughout: the app context, key presses, frames,
	 * the stage, the screen dump and the intents sent outside the app.
	 */
	@Rule
	public Tv tv = new Tv();

	/**
	 * Set only by serve; restore stops it so the port is not left open after the test.
	 */
	private HttpServer server;

	/**
	 * Tests switch the default locale and mark stub hosts as down, so each test leaves both back
	 * at their defaults for the next one.
	 */
	@After
	public void restore() {
		if (server != null) server.stop(0);
		StubServer.down.clear();
		Locale.setDefault(Locale.US);
	}

	/** Puts received files in place as the web server does (oldest first, the last on top), then starts the app past consent and intro. */
	private File[] start(String... names) throws Exception {
		// Each file also gets a row in the app's database holding its name, type ordinal, path,
		// time and size.
		File dir = SdUtils.getInstance().getSdFileDir(tv.app, "");
		SqliteManager db = new SqliteManager(tv.app);
		db.open();
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(dir, names[i]);
			// Archives get a real package, images alternate between two bundled pictures by index
			// (0 and 2 use a.png, 1 uses b.png), and anything else is three bytes, matching the
			// 3.00B size written to its row.
			String src = names[i].endsWith(".apk") ? "target/stub-data/down.tvstore.example/apk/appone.apk"
					: names[i].endsWith(".png") ? "src/main/assets/image/" + (i % 2 == 0 ? "a.png" : "b.png") : null;
			if (src != null) Files.copy(Paths.get(src), files[i].toPath());
			else Files.write(files[i].toPath(), new byte[] {1, 2, 3});
			// The time's last digit is the index, so with four names the seconds run from 00 to 03
			// and the last name is the newest.
			db.insertData(names[i], FileTypeUtils.getInstance().getFileType(files[i]).ordinal(), files[i].getAbsolutePath(), "2021/01/01 00:00:0" + i, "3.00B");
		}
		db.close();
		// A stored consent time and a cleared first-open flag let the launch skip the consent and
		// intro screens.
		tv.app.getSharedPreferences("agreement_data", 0).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		StorageUtils.getInstance().updateBooleanValue(tv.app, "isAppFirstOpen", false);
		StubServer.down.add("update-api.example");
		tv.launch(AndroidLauncher.class);
		// Ready means the top row's Open button has focus, which every test's key presses start
		// from; up to 8 s are allowed.
		assertTrue(tv.until(() -> tv.actor("fileitem-bt1-0") != null && tv.stage().getKeyboardFocus() == tv.actor("fileitem-bt1-0"), 8000));
		return files;
	}

	/** An installed app that handles this file the way the list opens it. */
	private Intent handled(File f, String mime) {
		// The registered intent must match the one the app builds, data and MIME type alike, or
		// the shadow package manager will not resolve it; the same intent is returned as what the
		// test expects to see sent.
		Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), mime);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.viewer";
		ri.activityInfo.name = "com.example.viewer.View";
		shadowOf(tv.app.getPackageManager()).addResolveInfoForIntent(i, ri);
		return i;
	}

	/** Opens row i (0 is the top) with ok on its Open button. */
	private void open(int row) {
		focus(row);
		tv.press("ok");
	}

	private void focus(int row) {
		// Presses down at most nine times and never up, so it only reaches rows at or below the
		// focused one; the assertion fails if the row is not reached.
		for (int i = 0; i < 9 && !tv.stage().getKeyboardFocus().getName().equals("fileitem-bt1-" + row); i++) tv.press("down");
		assertEquals("fileitem-bt1-" + row, tv.stage().getKeyboardFocus().getName());
	}

	/** A finger tap at design coordinates (y up), through the GL view as the touch screen sends it. */
	private void tap(float x, float y) {
		View v = Tv.glView(tv.top());
		long t = SystemClock.uptimeMillis();
		// Android's y grows downward, so a design y of 540 becomes Tv.HEIGHT - 540; the frame
		// between down and up lets the stage see the press before the release.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, Tv.HEIGHT - y, 0));
		tv.frame();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, Tv.HEIGHT - y, 0));
		tv.run(300);
	}

	private Intent lastExternal() {
		// Newest intent sent outside the app, or null when none has been sent yet.
		return tv.external.isEmpty() ? null : tv.external.get(tv.external.size() - 1);
	}

	@Test
	public void apkVideoAudioTextOpenInTheAppThatHandlesThem() throws Exception {
		File[] f = start("notes.txt", "song.mp3", "clip.mp4", "app.apk");
		// The last name is on top, so rows 0 to 3 are app.apk, clip.mp4, song.mp3 and notes.txt,
		// and expected lists the intents in that order; only the archive has no registered
		// handler, as the installer takes it.
		Intent[] expected = {new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f[3]), Tv.APK), handled(f[2], "video/*"),
				handled(f[1], "audio/*"), handled(f[0], "text/plain")};
		for (int row = 0; row < 4; row++) {
			int before = tv.external.size();
			open(row);
			// Each ok must send exactly one intent; filterEquals compares action, data, type,
			// component and categories but not extras.
			assertEquals(before + 1, tv.external.size());
			assertTrue(expected[row].filterEquals(lastExternal()));
		}
		// the TV's package installer took the archive
		assertEquals("App One", tv.app.getPackageManager().getApplicationLabel(
				tv.app.getPackageManager().getApplicationInfo("com.example.appone", 0)).toString());
	}

	/** The album item in front: the visible one at x 0 that is drawn last (its image loaded). */
	private String shownImage() {
		String shown = null;
		for (Actor a : ((AlbumnPage) tv.actor("albumnPage")).getChildren()) {
			// More than one item can be visible at x 0; the last child with a loaded image wins,
			// since later children are drawn on top.
			if (a instanceof AlbumnItemActor && a.isVisible() && a.getX() == 0 && ((AlbumnItemActor) a).getUrlPicWidth() > 0) {
				shown = ((AlbumnItemActor) a).getData().getName();
			}
		}
		return shown;
	}

	@Test
	public void imageOpensTheAlbumThatTurnsByKeyTapAndItselfThenGoesBack() throws Exception {
		start("one.png", "two.png", "three.png");
		open(1);
		// Rows are three.png, two.png, one.png from the top, so row 1 opens the album on two.png,
		// whose item fills the screen width.
		assertTrue(tv.until(() -> tv.actor("albumnPage") != null && tv.actor("albumnPage").getX() == 0 && "two.png".equals(shownImage()), 5000));
		assertEquals(Tv.WIDTH, (int) tv.actor("albumnitem-1").getWidth());
		long last = System.currentTimeMillis();
		tv.run(6500);
		assertEquals("two.png", shownImage()); // no page turns in the first 7 s without a key
		// The budget counts from before the 6.5 s run, so the automatic turn to one.png must come
		// within 17 s of that point: if the run took 6.6 s, until gets 10.4 s.
		assertTrue(tv.until(() -> "one.png".equals(shownImage()), 17000 - (System.currentTimeMillis() - last)));

		tv.press("left");
		assertTrue(tv.until(() -> "two.png".equals(shownImage()), 2000));
		// The one-second runs between turns let each turn finish before the next input.
		tv.run(1000);
		tap(77, 540); // the left arrow
		assertTrue(tv.until(() -> "three.png".equals(shownImage()), 2000));
		tv.run(1000);
		tv.press("right");
		assertTrue(tv.until(() -> "two.png".equals(shownImage()), 2000));

		tv.press("back");
		assertTrue(tv.until(() -> tv.actor("fileItemPage") != null, 3000));
		// Back returns focus to the row the album was opened from.
		assertEquals("fileitem-bt1-1", tv.stage().getKeyboardFocus().getName());
	}

	@Test
	public void officeFileWithoutAppFetchesWpsInstallsItThenOpens() throws Exception {
		File[] f = start("report.docx");
		open(0);
		assertTrue(tv.until(() -> tv.actor("down-bt1") != null && tv.stage().getKeyboardFocus() == tv.actor("down-bt1"), 3000));
		assertTrue(tv.screen().contains("No openable app , palse download WPS Office"));
		// The exact request the stub server records when the page fetches the office app's
		// package.
		String apk = "GET http://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_cn00563.apk";
		StubServer.down.add("kad.www.wps.cn");
		tv.press("ok"); // the server fails: nothing to install, ok tries again
		assertTrue(tv.until(() -> StubServer.requests.contains(apk), 3000));
		tv.run(300);
		// No version line appears, as nothing was downloaded.
		assertFalse(tv.screen().contains("Ver:"));
		assertTrue(tv.until(() -> tv.screen().contains("down-bt2 stringbuilder=\"Cancel\""), 2000)); // the buttons are back
		StubServer.down.remove("kad.www.wps.cn");
		tv.press("ok");
		assertTrue(tv.until(() -> tv.screen().contains("Ver: 10.5"), 5000));
		assertTrue(tv.screen().contains("\"Office\""));
		// After a successful fetch the page shows version, label and the 993-byte size, and its
		// private progress bar and text, read through field, both stand at 100.
		assertTrue(tv.screen().contains("Size: 993.00B"));
		Object progress = field(tv.actor("downPage"), "progress");
		assertEquals(100f, (float) field(progress, "progress"), 0f);
		assertEquals("Downloaded100.0%", ((TextActor) field(tv.actor("downPage"), "proText")).getText().toString());

		int before = tv.external.size();
		tv.press("ok"); // the TV's installer installs it, then the file opens
		// One ok sends two intents: first the package for the installer, then the document with
		// its own MIME type.
		assertTrue(tv.until(() -> tv.actor("fileItemPage") != null && tv.external.size() == before + 2, 3000));
		assertEquals(Tv.APK, tv.external.get(before).getType());
		assertEquals(Uri.fromFile(f[0]), lastExternal().getData());
		assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", lastExternal().getType());
		open(0); // the installed app opens it at once
		assertEquals(before + 3, tv.external.size());
		// With an app now able to open it, the download page is not shown again.
		assertNull(tv.actor("down-bt1"));

		// a later install elsewhere leaves the main screen alone
		tv.app.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(
				new File("target/stub-data/app.znds.com/down/20150508/mlwnbfq-0.2.12-dalsaria.apk")), Tv.APK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// An install started from outside the list adds one more external intent but must not
		// replace the file list.
		tv.run(300);
		assertNotNull(tv.actor("fileItemPage"));
		assertEquals(before + 4, tv.external.size());
	}

	@Test
	public void videoWithoutAppOffersThePlayerAndCancelOrBackReturnOtherTypesToast() throws Exception {
		// Rows are clip.mp4 then pack.zip; the locale changes only after launch, so the download
		// page text comes out in Chinese.
		start("pack.zip", "clip.mp4");
		Locale.setDefault(Locale.CHINA);
		open(0);
		assertTrue(tv.until(() -> tv.actor("down-bt2") != null, 3000));
		assertTrue(tv.screen().contains("没有打开程序,建议下载  MoliPlayer TV"));
		tv.run(600);
		DownloadPage page = (DownloadPage) tv.actor("downPage");
		tap(1157, 326); // the cancel button
		assertTrue(tv.until(() -> tv.actor("fileItemPage") != null, 1500));
		assertEquals(0, page.getChildren().size); // the page let go of all its actors

		open(0);
		assertTrue(tv.until(() -> tv.actor("down-bt1") != null, 3000));
		// Back is the second way out; neither cancel nor back may have fetched anything from the
		// player's download host.
		tv.press("back");
		assertTrue(tv.until(() -> tv.actor("fileItemPage") != null, 1500));
		assertTrue(StubServer.requests.stream().noneMatch(r -> r.contains("app.znds.com")));

		// A zip gets no download page here; the app shows a toast and stays on the list.
		open(1);
		assertTrue(tv.until(() -> tv.actor("hint-toast") != null, 1000));
		assertTrue(tv.screen().contains("没有找到应用打开该类型的文件"));
		assertNotNull(tv.actor("fileItemPage"));
	}

	@Test
	public void deleteRemovesFileThumbnailAndRowMovesTheRestUpAndEndsOnTheNoFilesHint() throws Exception {
		File[] f = start("one.png", "two.png", "three.png");
		// Thumbnails are named by the MD5 of the image's absolute path; the album writes a second
		// copy with a trailing dash.
		File thumb = new File(AppConfig.thumbsDir, StringUtils.getInstance().md5(f[1].getAbsolutePath()));
		assertTrue(tv.until(thumb::exists, 5000));
		File albumCopy = new File(thumb.getPath() + "-");
		// Row 1's height before the delete, to check that the row below moves up into it.
		float slot1 = tv.actor("fileitem-1").getY();
		open(1); // seen in the album first
		assertTrue(tv.until(albumCopy::exists, 5000));
		tv.press("back");
		assertTrue(tv.until(() -> tv.actor("fileItemPage") != null, 3000));
		// right moves focus from Open to Delete on the same row.
		tv.press("right");
		tv.press("ok"); // delete two.png
		tv.run(900); // deletes closer than 850 ms apart are ignored
		// Three rows become two: row 2 disappears and one.png slides into slot 1, within half a
		// pixel.
		assertTrue(tv.until(() -> tv.actor("fileitem-2") == null && Math.abs(tv.actor("fileitem-1").getY() - slot1) < 0.5f, 2000));
		assertFalse(f[1].exists());
		assertFalse(thumb.exists() || albumCopy.exists());
		assertEquals("[one.png, three.png]", rows());
		// Focus stays on the Delete button of the row that moved up, so the next ok deletes
		// one.png.
		assertEquals("fileitem-bt2-1", tv.stage().getKeyboardFocus().getName());
		assertTrue(tv.screen().contains("fileitem-label-1 stringbuilder=\"one.png\""));

		tv.press("ok"); // the last row
		// Deleting the last row moves focus to the Delete button of row 0.
		assertTrue(tv.until(() -> tv.actor("fileitem-1") == null && "fileitem-bt2-0".equals(tv.stage().getKeyboardFocus().getName()), 2000));
		tv.run(900);
		tv.press("ok");
		// With three.png gone too the list is empty and the hint takes its place.
		assertTrue(tv.until(() -> tv.actor("nodata-hint") != null, 2000));
		assertNull(tv.actor("fileitem-0"));
		assertEquals("[]", rows());
		assertFalse(f[0].exists() || f[2].exists());
	}

	private String rows() {
		SqliteManager db = new SqliteManager(tv.app);
		db.open();
		java.util.List<String> names = new java.util.ArrayList<>();
		// Names come from column 0 of every row, sorted so the result does not depend on the
		// query's order.
		try (Cursor c = db.queryAll()) {
			while (c.moveToNext()) names.add(c.getString(0));
		}
		db.close();
		java.util.Collections.sort(names);
		return names.toString();
	}

	/** A download server on this machine answering as the handler does; returns its URL. */
	private String serve(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port; the URL uses the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Fetches url into the cache as "f" with the download page's downloader: the last progress it reported once it ended, else null. */
	private Float fetch(String url) throws Exception {
		CountDownLatch end = new CountDownLatch(1);
		// A one-element array because the anonymous listener can only capture effectively final
		// locals.
		Float[] last = {null};
		Downloader.getInstance().getFile(url, new Downloader.FileDownloadListener() {
			public void onStart() {}
			// Error and end both release the latch, so one finished download, good or bad, ends
			// the wait.
			public void onErr() { end.countDown(); }
			public void onProgress(float num) { last[0] = num; }
			public void onEnd(boolean success, File file) { end.countDown(); }
		}, tv.app.getCacheDir(), "f");
		// null means neither callback came within 5 s.
		return end.await(5, TimeUnit.SECONDS) ? last[0] : null;
	}

	@Test
	public void downloadWithEmptyOrUnsizedBodyEndsAt100() throws Exception {
		String url = serve(ex -> {
			boolean empty = ex.getRequestURI().getPath().equals("/empty");
			ex.sendResponseHeaders(200, empty ? -1 : 0); // Content-Length: 0, or chunked
			if (!empty) ex.getResponseBody().write("abc".getBytes());
			ex.close();
		});
		assertEquals(Float.valueOf(100f), fetch(url + "empty"));
		// Deleting the first result makes the second fetch start with nothing under the same name.
		new File(tv.app.getCacheDir(), "f").delete();
		assertEquals(Float.valueOf(100f), fetch(url + "chunked"));
	}

	@Test
	public void downloadBrokenMidwayIsFetchedWholeTheNextTime() throws Exception {
		boolean[] broken = {true};
		String url = serve(ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[5000]);
			ex.getResponseBody().flush();
			// The first request sends 5000 of the 8000 bytes, then the handler throws, which cuts
			// the connection.
			if (broken[0]) throw new IOException("connection lost");
			ex.getResponseBody().write(new byte[3000]);
			ex.close();
		});
		fetch(url);
		broken[0] = false;
		fetch(url);
		// 8000 and not 13000: the second fetch replaced the partial 5000-byte file instead of
		// appending to it.
		assertEquals(8000, new File(tv.app.getCacheDir(), "f").length());
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, so the
		// field must be declared there.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
