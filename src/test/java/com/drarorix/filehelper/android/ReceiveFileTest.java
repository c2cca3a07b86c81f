/*
 * Exercises files received through the built-in web server and where they appear.
 * WebServerTest.post sends multipart uploads, and rows then appear on the main list, on the intro
 * page or on the AlertActivity panel shown while another app is in front. Row actors carry the row
 * index in their names, so label(i) reads row i from the top. open seeds consent, dismisses the
 * update offer and checks the starting page. Further tests call FileItemActor2 directly and fill
 * the database with sixty pictures to check that every thumbnail load comes back.
 */
package com.drarorix.filehelper.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drarorix.filehelper.android.utils.SdUtils;
import com.drarorix.filehelper.database.SqliteManager;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.actors.FileItemActor;
import com.drarorix.filehelper.ui.actors.FileItemActor2;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.utils.AppConfig;
import com.ixsavo.WebServerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class ReceiveFileTest {
	@Rule
	public Tv tv = new Tv();

	/** Starts the app with the consent given, on the intro page or on the (empty) file list. */
	private void open(boolean firstLaunch) {
		// The consent timestamp skips the agreement screen. isAppFirstOpen chooses between the
		// intro page and the list.
		tv.app.getSharedPreferences("agreement_data", Context.MODE_PRIVATE).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		tv.app.getSharedPreferences("com.transassitant.sp", Context.MODE_PRIVATE).edit().putBoolean("isAppFirstOpen", firstLaunch).commit();
		tv.launch(AndroidLauncher.class);
		// The offer dialog is a hard assertion here, so open fails if none shows within 10000 ms.
		assertTrue(tv.until(() -> tv.dialog() != null, 10000)); // the update offer
		tv.press("back");
		// A first launch lands on the intro page; otherwise the empty list shows its no-data hint.
		assertNotNull(tv.actor(firstLaunch ? "onesPage-bt1" : "nodata-hint"));
	}

	private void upload(String name, String text) throws Exception {
		// The upload fails the test unless the server replies 200.
		assertEquals(200, WebServerTest.post("multipart/form-data; boundary=XyZ", name, text).getResponseCode());
	}

	/**
	 * Returns row i's label text, or null once i passes the last row. The listing loop below stops
	 * on that null.
	 */
	private String label(int i) {
		Actor a = tv.actor("fileitem-label-" + i);
		return a == null ? null : ((TextActor) a).getText().toString();
	}

	private boolean shows(int i, String name) {
		return name.equals(label(i));
	}

	/**
	 * True when a stage exists and its keyboard focus is the named actor. If the actor is absent
	 * and nothing has focus, both sides are null and it is also true.
	 */
	private boolean focused(String name) {
		return tv.stage() != null && tv.stage().getKeyboardFocus() == tv.actor(name);
	}

	@Test
	public void newFileSlidesInAtTheTopOfTheOpenListWithTypeSizeAndTime() throws Exception {
		open(false);
		upload("photo.jpg", "12345");
		assertTrue(tv.until(() -> shows(0, "photo.jpg"), 5000));
		assertTrue(tv.until(() -> ShadowToast.showedToast("文件上传完毕"), 3000));
		Group item = (Group) tv.actor("fileitem-0");
		assertEquals(FileEntity.FileType.img, ((FileItemActor) item.findActor("fileitem-icon-0")).getData().getfType());
		// The five uploaded bytes must show at the end of the size text as 5.00B.
		assertTrue(((TextActor) item.findActor("fileitem-size")).getText().toString().endsWith("5.00B"));
		// The time text is expected as year/month/day with slashes, then hours, minutes and
		// seconds.
		assertTrue(((TextActor) item.findActor("fileitem-time")).getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		upload("note.txt", "x");
		// The newer file takes row 0 and pushes the earlier one to row 1. Focus moves to the new
		// row's Open button.
		assertTrue(tv.until(() -> shows(0, "note.txt") && shows(1, "photo.jpg") && focused("fileitem-bt1-0"), 5000));

		// 4 << 20 is 4194304 characters of x, a body large enough that the final progress toast
		// reads 100.0%.
		upload("big.mp4", new String(new char[4 << 20]).replace('\0', 'x')); // over 3 MB: progress
		assertTrue(tv.until(() -> shows(0, "big.mp4"), 8000));
		assertTrue(ShadowToast.showedToast("uploaded  100.0%"));
	}

	@Test
	public void fileArrivingOnTheIntroPageOpensTheListWithIt() throws Exception {
		open(true);
		upload("a.txt", "a");
		assertTrue(tv.until(() -> shows(0, "a.txt") && focused("fileitem-bt1-0"), 5000));
		// The intro page's button is gone because the list has replaced the intro page.
		assertNull(tv.actor("onesPage-bt1"));
		upload("b.txt", "b");
		assertTrue(tv.until(() -> shows(0, "b.txt") && shows(1, "a.txt"), 5000));
		// System.err is captured only around the key press and restored in finally. A next-page
		// load that logs an exception instead of throwing still fails the test.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			tv.press("down"); // near the end of the list: the next page is loaded (libgdx logs what fails)
		} finally {
			System.setErr(err);
		}
		assertTrue(focused("fileitem-bt1-1"));
		assertFalse(log.toString(), log.toString().contains("Exception"));
	}

	@Test
	public void everyFileIsListedAfterMoreThanAPageArrivesWhileTheListIsOpen() throws Exception {
		open(false);
		List<String> sent = new ArrayList<>();
		// Each upload waits until its file is in row 0 before the next is sent, which fixes the
		// arrival order.
		for (int i = 1; i <= 18; i++) {
			String name = "f" + i + ".txt";
			upload(name, name);
			sent.add(name);
			assertTrue(tv.until(() -> shows(0, name), 5000));
		}
		// Eighteen downs walk focus down the list so that later pages are loaded.
		for (int i = 0; i < 18; i++) tv.press("down");
		List<String> listed = new ArrayList<>();
		// Rows are read from the top and each is inserted at the front. listed therefore ends
		// oldest first and must match the send order exactly.
		for (int i = 0; label(i) != null; i++) listed.add(0, label(i));
		assertEquals(sent, listed);
	}

	@Test
	public void alertPanelListsFilesReceivedWhileAnotherAppIsInFront() throws Exception {
		open(false);
		// With another app on top, an upload must raise AlertActivity with the file's tile
		// focused.
		tv.showOtherApp("com.other/.Main");
		upload("a.txt", "a");
		assertTrue(tv.until(() -> tv.top() instanceof AlertActivity && focused("fileitem-icon-0"), 5000));
		assertEquals("a.txt", ((FileItemActor2) tv.actor("fileitem-icon-0")).getData().getName());
		// Reading the database directly confirms the row was stored and not only shown.
		SqliteManager db = new SqliteManager(tv.app);
		db.open();
		assertTrue(db.queryAll().getCount() > 0); // the row is stored
		db.close();

		upload("b.txt", "b");
		// The second file adds a tile at index 1 while focus stays on the first tile.
		assertTrue(tv.until(() -> tv.actor("fileitem-icon-1") != null && focused("fileitem-icon-0"), 5000));
		tv.press("down");
		assertTrue(focused("fileitem-icon-1"));
		// From the second tile, two ups must end on alertPage-bt2, and one down then returns to
		// the first tile.
		tv.press("up");
		tv.press("up");
		assertTrue(focused("alertPage-bt2"));
		tv.press("down");
		assertTrue(focused("fileitem-icon-0"));

		// ok on a file opens it in the app that views its type
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(AppConfig.FileDir, "b.txt")), "text/plain");
		// This resolver is registered for exactly the view intent the ok press should send. The
		// last external intent must carry the same file URI.
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "com.viewer";
		viewer.activityInfo.name = "com.viewer.Main";
		shadowOf(tv.app.getPackageManager()).addResolveInfoForIntent(view, viewer);
		tv.press("ok");
		assertEquals(view.getData(), tv.external.get(tv.external.size() - 1).getData());

		// exit ends the panel's process
		tv.press("up");
		// One up from the first tile reaches alertPage-bt2; its ok must kill the process.
		tv.press("ok");
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void openAppFromTheAlertPanelBringsUpTheListWithTheFiles() throws Exception {
		open(false);
		tv.showOtherApp("com.other/.Main");
		upload("a.txt", "a");
		assertTrue(tv.until(() -> tv.top() instanceof AlertActivity && focused("fileitem-icon-0"), 5000));
		tv.run(1000); // the user reads the panel
		tv.press("up");
		tv.press("up");
		// Two ups here reach alertPage-bt1, the button that brings up the main list.
		assertTrue(focused("alertPage-bt1"));
		tv.press("ok");
		assertTrue(tv.until(() -> tv.top() instanceof AndroidLauncher && shows(0, "a.txt"), 5000));
		tv.press("right"); // the row's Delete: the list's timers run after the panel's app has gone
		tv.press("ok");
		// Deleting the only row empties the list. A later upload must still appear, so the list
		// keeps working after returning from the panel.
		assertTrue(tv.until(() -> tv.actor("nodata-hint") != null, 5000));
		upload("b.txt", "b");
		assertTrue(tv.until(() -> shows(0, "b.txt"), 5000));
	}

	@Test
	public void alertPanelWithNoFilesFocusesItsButtonAndPlacesTheFirstArrival() throws Exception {
		// The launcher is bypassed here, so the service is started by hand before the panel opens.
		tv.app.startService(new Intent(tv.app, RemoteService.class));
		tv.launch(AlertActivity.class);
		assertTrue(tv.until(() -> focused("alertPage-bt1"), 5000));
		upload("a.txt", "a");
		assertTrue(tv.until(() -> tv.actor("fileitem-icon-0") != null, 5000));
		// The first tile placed into an empty panel must sit at x 30.
		assertEquals(30, tv.actor("fileitem-icon-0").getX(), 0);
		// Two downs from alertPage-bt1 must reach the new tile.
		tv.press("down");
		tv.press("down");
		assertTrue(focused("fileitem-icon-0"));
	}

	private static FileEntity file(String name) {
		// A txt entity with only a name, a path and a type set, enough for the tile tests below.
		FileEntity f = new FileEntity();
		f.setName(name);
		f.setFilePath("/sdcard/" + name);
		f.setfType(FileEntity.FileType.txt);
		return f;
	}

	@Test
	public void anAlertTileGivenAnotherFileShowsThatFilesNameOnly() throws Exception {
		FileItemActor2 tile = new FileItemActor2();
		tile.setData(file("a.txt"));
		tile.setData(file("b.txt"));
		// The private stringbuilder holds the tile's shown name. After two setData calls it must
		// read b.txt alone.
		java.lang.reflect.Field name = FileItemActor2.class.getDeclaredField("stringbuilder");
		name.setAccessible(true);
		assertEquals("b.txt", name.get(tile).toString());
	}

	@Test
	public void anAlertTileCanBeLeftWithoutAFile() {
		FileItemActor2 tile = new FileItemActor2();
		tile.setData(file("a.txt"));
		tile.setData(null);
		assertNull(tile.getData());
	}

	@Test
	public void alertPanelShowsTheThumbnailOfEachOfSixtyPictures() throws Exception {
		File dir = SdUtils.getInstance().getSdFileDir(tv.app, "");
		SqliteManager db = new SqliteManager(tv.app);
		db.open();
		// Sixty copies of one PNG are written and inserted as image rows, so the panel opens with
		// sixty picture tiles.
		for (int i = 0; i < 60; i++) {
			File f = new File(dir, "p" + i + ".png");
			Files.copy(Paths.get("src/main/assets/image/a.png"), f.toPath());
			db.insertData(f.getName(), FileEntity.FileType.img.ordinal(), f.getAbsolutePath(), "2021/01/01 00:00:00", "1.00KB");
		}
		db.close();
		tv.app.startService(new Intent(tv.app, RemoteService.class));
		tv.launch(AlertActivity.class);
		assertTrue(tv.until(() -> tv.actor("fileitem-icon-59") != null, 5000));
		assertTrue(tv.until(() -> {
			// The condition stays false while any tile still reports isAlreadyFetchImg as true.
			for (int i = 0; i < 60; i++) if (((FileItemActor2) tv.actor("fileitem-icon-" + i)).isAlreadyFetchImg()) return false;
			return true; // every picture's load has come back
		}, 10000));
	}
}
