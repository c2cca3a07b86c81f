/*
 * Tests the main screen's layout, focus moves and drawing at two levels. Launch-level tests seed
 * the consent and first-open preferences and insert database rows before starting AndroidLauncher.
 * The rows go in oldest first, the last one a JPEG and the rest text files. These tests then press
 * keys and read focus names, row counts and private fields by reflection. Drawing tests build
 * actors directly after started() and draw them into a recording Batch proxy. The proxy logs the
 * image path of every texture it is handed, so the order and choice of images can be asserted from
 * a list of strings.
 */
package com.drarorix.filehelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drarorix.filehelper.StartGame;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.database.SqliteManager;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.entity.FileEntity.FileType;
import com.drarorix.filehelper.ui.actors.BaseGroup;
import com.drarorix.filehelper.ui.actors.FileItemActor;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.MarkView;
import com.drarorix.filehelper.ui.actors.TabActor;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.ui.cache.TextureCache;
import com.drarorix.filehelper.ui.actors.pages.FileItemPage;
import com.drarorix.filehelper.ui.actors.pages.HintPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public Tv tv = new Tv();

	private String focus() {
		Actor a = tv.stage() == null ? null : tv.stage().getKeyboardFocus();
		return a == null ? null : a.getName();
	}

	/**
	 * Presses the keys in the given order.
	 */
	private void press(String... keys) {
		for (String k : keys) tv.press(k);
	}

	/** Files already received (oldest first), then the app started; consent given before. */
	private void launch(boolean firstLaunch, int files, String focusName) throws Exception {
		tv.app.getSharedPreferences("agreement_data", 0).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		tv.app.getSharedPreferences("com.transassitant.sp", 0).edit().putBoolean("isAppFirstOpen", firstLaunch).commit();
		SqliteManager db = new SqliteManager(tv.app);
		db.open();
		for (int i = 0; i < files; i++) {
			// The last file is a real JPEG so its row gets a picture thumbnail; the others are
			// small text files.
			File f = new File(tv.app.getCacheDir(), "f" + i + (i == files - 1 ? ".jpg" : ".txt"));
			if (i == files - 1) Files.copy(new File("src/main/assets/image/bg.jpg").toPath(), f.toPath());
			else Files.write(f.toPath(), ("file " + i).getBytes());
			// The seconds part is 10 + i, so file 38 gets :48, the time the list test looks for.
			db.insertData(f.getName(), (i == files - 1 ? FileType.img : FileType.txt).ordinal(), f.getPath(), "2024/01/01 10:00:" + (10 + i), "0.01KB");
		}
		db.close();
		tv.launch(AndroidLauncher.class);
		// Focus landing on the named actor marks the starting page as ready.
		assertTrue(tv.until(() -> focusName.equals(focus()), 10000));
		tv.until(() -> tv.dialog() != null, 4000);
		if (tv.dialog() != null) tv.press("back"); // the update offer
	}

	private int rows() {
		// Returns the number of rows the list page holds now. It grows a page at a time as focus
		// nears the end.
		return ((FileItemPage) tv.actor("fileItemPage")).getCount();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Reads a private field declared on the object's own class; inherited fields are not
		// found.
		return f.get(o);
	}

	@Test
	public void firstLaunchShowsIntroPageWhoseHelpAndEnterWork() throws Exception {
		// Two files exist, but on a first launch the intro page shows and the list is not built.
		launch(true, 2, "onesPage-bt1");
		String intro = tv.screen();
		// The screen text must contain the logo and QR images, the instruction text and the Help
		// label on the second button.
		for (String s : new String[] {"image/logo.png", "image/erwei1.png", "Enter URL into browser or scan the QR code", "onesPage-bt2 stringbuilder=\"Help\""})
			assertTrue(s, intro.contains(s));
		assertNull(tv.actor("filePage"));

		// Right then ok opens help from the intro page's second button, and back must return focus
		// to that button.
		press("right", "ok");
		assertNotNull(tv.actor("hintPage"));
		assertEquals("hintitem-1", focus());
		press("back");
		assertNull(tv.actor("hintPage"));
		assertEquals("onesPage-bt2", focus());

		// Left then ok on the first button enters the list, which must lie above the intro page.
		press("left", "ok");
		assertTrue(tv.until(() -> "fileitem-bt1-0".equals(focus()), 5000));
		assertEquals(2, rows());
		Group root = tv.stage().getRoot();
		assertTrue(root.findActor("filePage").getZIndex() > root.findActor("onesPage").getZIndex());
		// up from the first row leaves for the header, not for the intro page's Help
		press("up");
		assertEquals("filePage-helpbt", focus());
	}

	@Test
	public void fileArrivingWhileIntroHelpShowsLeavesAWayUpToTheHeader() throws Exception {
		// Help is opened on the intro page before any file exists. The upload must then close both
		// the help and intro pages.
		launch(true, 0, "onesPage-bt1");
		press("right", "ok");
		assertEquals("hintitem-1", focus());

		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1111/upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (OutputStream o = c.getOutputStream()) {
			// One multipart part named file, with filename a.txt and content hello, then the
			// closing boundary.
			o.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nhello\r\n--b0--\r\n".getBytes());
		}
		assertEquals(200, c.getResponseCode());
		assertTrue(tv.until(() -> "fileitem-bt1-0".equals(focus()), 8000));
		assertNull(tv.actor("hintPage"));
		assertNull(tv.actor("onesPage"));

		press("up");
		assertEquals("filePage-helpbt", focus());
	}

	@Test
	public void listShowsNewestFirstAndLoadsTheNextPageAsFocusNearsTheEnd() throws Exception {
		launch(false, 40, "fileitem-bt1-0");
		// Forty rows exist, but only the first page of 15 is loaded.
		assertEquals(15, rows());
		// newest first: the image received last, with its thumbnail, then the txt files
		FileItemActor icon = (FileItemActor) tv.actor("fileitem-icon-0");
		assertEquals("f39.jpg", icon.getData().getName());
		// The JPEG thumbnail arrives later, so its private texture field is polled. A reflection
		// error counts as not yet loaded.
		assertTrue(tv.until(() -> {
			try {
				return field(icon, "urlImgTexture") != null;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		assertEquals("image/file_type_txt.png", field(tv.actor("fileitem-icon-1"), "defautIconStr"));
		assertEquals("f38.txt", String.valueOf(((TextActor) tv.actor("fileitem-label-1")).getText()));
		String shown = tv.screen();
		for (String s : new String[] {"file size: 0.01KB", "2024/01/01 10:00:48", "fileitem-bt1-1 stringbuilder=\"Open\"", "fileitem-bt2-1 stringbuilder=\"Delete\""})
			assertTrue(s, shown.contains(s));

		FileItemPage page = (FileItemPage) tv.actor("fileItemPage");
		float top = page.getCamera().position.y;
		// Eight downs reach row 8 and scroll the camera without loading more. The ninth loads a
		// second page, 30 rows. Fifteen more bring in the last 10, making 40.
		for (int i = 0; i < 8; i++) tv.press("down");
		assertEquals("fileitem-bt1-8", focus());
		assertEquals(15, rows());
		assertTrue(page.getCamera().position.y < top);
		press("down");
		assertTrue(tv.until(() -> rows() == 30, 3000));
		for (int i = 0; i < 15; i++) tv.press("down");
		assertTrue(tv.until(() -> rows() == 40, 3000));
		// The oldest file, f0, ends at the bottom as row 39.
		assertEquals("f0.txt", ((FileItemActor) tv.actor("fileitem-icon-39")).getData().getName());
	}

	@Test
	public void dpadMovesBetweenHeaderButtonsAndRowsAndATapActsAsOk() throws Exception {
		launch(false, 3, "fileitem-bt1-0");
		press("right");
		assertEquals("fileitem-bt2-0", focus());
		press("down");
		assertEquals("fileitem-bt2-1", focus());
		press("left");
		assertEquals("fileitem-bt1-1", focus());
		press("left"); // Open is the leftmost
		assertEquals("fileitem-bt1-1", focus());
		// Two ups from row 1 leave the list for the header's help button.
		press("up", "up");
		assertEquals("filePage-helpbt", focus());
		press("left");
		assertEquals("filePage-mark", focus());
		press("left");
		assertEquals("filePage-message_bg", focus());
		press("right"); // the small banner is hidden: straight to the QR button
		assertEquals("filePage-mark", focus());
		press("down");
		assertEquals("fileitem-bt1-0", focus());
		press("up"); // back to the header button it came from
		assertEquals("filePage-mark", focus());
		// Setting is the rightmost header button, so a further right keeps focus there.
		press("right", "right");
		assertEquals("filePage-setting", focus());
		press("right");
		assertEquals("filePage-setting", focus());

		// a tap on the QR button (screen coordinates, y down) shows the QR code as ok does
		BaseScreen screen = StartGame.getInstance().getMainScreen();
		assertNull(tv.actor("markView"));
		// Screen y runs downward, so the stage y of 991 is turned into height - 991. The tap must
		// focus the QR button and open markView.
		screen.tap(1635, Gdx.graphics.getHeight() - 991, 1, 0);
		tv.run(100);
		assertEquals("filePage-mark", focus());
		assertNotNull(tv.actor("markView"));
	}

	@Test
	public void helpPagesFollowTheTabsAndQrCodeHoldsTheKeysUntilBack() throws Exception {
		launch(false, 1, "fileitem-bt1-0");
		press("up", "ok");
		HintPage hint = (HintPage) tv.actor("hintPage");
		assertNotNull(hint);
		TabActor tab = null;
		for (Actor a : hint.getChildren()) if (a instanceof TabActor) tab = (TabActor) a;
		// Six steps: ok opens help, three rights stop at the third page, and two lefts come back.
		// Each step records the focus and the page in view after a 1500 ms scroll.
		String[] seen = new String[6];
		int[] tabs = new int[6];
		String[] keys = {"ok", "right", "right", "right", "left", "left"};
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) tv.press(keys[i]);
			tv.run(1500); // the page scrolls into place
			// Pages are 1200 wide and the first is centred at x 960. A camera x of 3360 gives
			// (3360 - 960) / 1200 = 2.
			seen[i] = focus() + "@" + Math.round((hint.getCamera().position.x - 960) / 1200); // the page in view
			tabs[i] = tab.getIndex();
		}
		assertEquals("[hintitem-1@0, hintitem-2@1, hintitem-3@2, hintitem-3@2, hintitem-2@1, hintitem-1@0]", java.util.Arrays.toString(seen));
		assertEquals("[0, 1, 2, 2, 1, 0]", java.util.Arrays.toString(tabs));
		press("back");
		assertNull(tv.actor("hintPage"));
		assertEquals("filePage-helpbt", focus());

		press("left", "ok");
		assertNotNull(tv.actor("markView"));
		// While the QR view is open, left, down, right and ok leave focus and the view unchanged;
		// only back closes it.
		press("left", "down", "right", "ok");
		assertEquals("filePage-mark", focus());
		assertNotNull(tv.actor("markView"));
		press("back");
		assertNull(tv.actor("markView"));
		// After back, right from the QR button must return to help.
		press("right");
		assertEquals("filePage-helpbt", focus());
	}

	/** A Batch that notes the image file of each texture it is handed ("font" for a font's page). */
	private static Batch recorder(List<String> drawn) {
		// Every Batch call goes through this handler. Draws whose first argument is a Texture are
		// logged; other calls get a default value picked by return type, so actor drawing code
		// runs without a real batch.
		return (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[] {Batch.class}, (p, m, a) -> {
			if (m.getName().equals("draw") && a[0] instanceof Texture) {
				Object d = ((Texture) a[0]).getTextureData();
				drawn.add(d instanceof FileTextureData ? ((FileTextureData) d).getFileHandle().path() : "font");
			}
			Class<?> t = m.getReturnType();
			// Matrix4 and Color get fresh objects, booleans false, ints and floats zero, and
			// everything else null.
			return t == Matrix4.class ? new Matrix4() : t == Color.class ? new Color(Color.WHITE) : t == boolean.class ? (Object) false
					: t == int.class ? (Object) 0 : t == float.class ? (Object) 0f : null;
		});
	}

	/** A later launch with no files, up to its first frame: the stage is built and textures load. */
	private void started() {
		tv.app.getSharedPreferences("agreement_data", 0).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		tv.app.getSharedPreferences("com.transassitant.sp", 0).edit().putBoolean("isAppFirstOpen", false).commit();
		tv.launch(AndroidLauncher.class);
	}

	/** A 300x60 text at x 100 in the hint font; xs gets the x of each text it draws. */
	private static TextActor text(String s, List<Float> xs) {
		TextActor text = new TextActor();
		text.setFont(new BitmapFont(Gdx.files.internal("font/hint.fnt")) {
			@Override
			public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
				xs.add(x);
				return null;
			}
		});
		text.setText(s);
		// Bounds span x 100 to 400; the alignment test checks against the right edge at 400.
		text.setBounds(100, 0, 300, 60);
		return text;
	}

	@Test
	public void aGroupOfNoSizeDrawsWithoutEndingAClipItNeverBegan() {
		// The test passes if drawing an unsized group returns without throwing.
		new BaseGroup().draw(recorder(new ArrayList<>()), 1);
	}

	@Test
	public void aGroupsBackgroundLiesUnderItsChildren() {
		started();
		BaseGroup group = new BaseGroup();
		group.setSize(400, 300);
		// Clipping is off, so drawing reaches the batch directly. The background must be logged
		// before the child's unfocused image.
		group.setNeedClip(false);
		group.setBack("image/bg.jpg");
		FocusActor child = new FocusActor();
		child.setUnFocusBg("image/item_bg.png");
		group.addActor(child);
		List<String> drawn = new ArrayList<>();
		group.draw(recorder(drawn), 1);
		assertEquals("[image/bg.jpg, image/item_bg.png]", drawn.toString());
	}

	@Test
	public void theQrCodeViewRebuildsWithItsTwoPartsOnly() {
		started();
		MarkView mark = tv.stage().getRoot().findActor("markView");
		// Running initView again on the built view must leave exactly two children, not add to the
		// existing ones.
		mark.initView();
		assertEquals(2, mark.getChildren().size);
	}

	@Test
	public void textDrawnWhileItsParentFadesLeavesTheSharedWhiteOpaque() {
		started();
		text("网络", new ArrayList<>()).draw(recorder(new ArrayList<>()), 0.5f);
		// Color.WHITE is a shared static. Its alpha is read after the half-alpha draw and reset
		// before the assert, so a failure does not carry over to other tests.
		float alpha = Color.WHITE.a;
		Color.WHITE.a = 1;
		assertEquals(1f, alpha, 0f);
	}

	@Test
	public void rightAlignedTextEndsAtTheRightEdge() {
		started();
		List<Float> xs = new ArrayList<>();
		TextActor text = text("网络", xs);
		text.setTextAlign(TextActor.TEXT_ALIGN.right);
		text.draw(recorder(new ArrayList<>()), 1);
		// With right alignment, the start x plus the glyph width must equal 400, the right edge of
		// bounds starting at 100 and 300 wide.
		assertEquals(400, xs.get(0) + new GlyphLayout(text.getFont(), "网络").width, 0.01f);
	}

	@Test
	public void aListCellReusedForATextFileDrawsItsIconNotTheVideoThumbnail() {
		started();
		FileItemActor cell = new FileItemActor();
		FileEntity video = new FileEntity();
		video.setName("clip.mp4");
		video.setFilePath("/sdcard/clip.mp4");
		video.setfType(FileType.video);
		cell.setData(video);
		// The video cell receives a thumbnail first, then is given a text file. Only the text-type
		// icon may be drawn afterwards.
		cell.onBack(TextureCache.getInstance().load("image/a.png")); // its thumbnail
		FileEntity txt = new FileEntity();
		txt.setName("notes.txt");
		txt.setFilePath("/sdcard/notes.txt");
		txt.setfType(FileType.txt);
		cell.setData(txt);
		List<String> drawn = new ArrayList<>();
		cell.draw(recorder(drawn), 1);
		assertEquals("[image/file_type_txt.png]", drawn.toString());
	}

	@Test
	public void theHelpPagesChosenTabDrawsTheChosenImage() {
		started();
		HintPage hint = tv.stage().getRoot().findActor("hintPage");
		// init builds the tabs of the stage's hint page, so a TabActor child can be found.
		hint.init();
		TabActor tab = null;
		for (Actor a : hint.getChildren()) if (a instanceof TabActor) tab = (TabActor) a;
		List<String> drawn = new ArrayList<>();
		tab.draw(recorder(drawn), 1);
		assertEquals("[image/tab_1.png, image/tab_2.png, image/tab_2.png]", drawn.toString()); // the first tab in orange
		// The first draw must be exactly the image getBgChoose names.
		assertEquals(tab.getBgChoose(), drawn.get(0));
	}
}
