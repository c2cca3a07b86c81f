/*
 * Checks the main file screen after a later launch. Messages from the message server fill the
 * message view, and reading one swaps the banner actor. Back with nothing open kills the process
 * and stops RemoteService and the web server. The no-network hint is drawn and is gone after six
 * seconds; hint text follows its draw offset; shared fonts load again after disposal. laterLaunch
 * seeds the preferences so both the agreement and the intro page are skipped. Font output is
 * captured by overriding BitmapFont.draw, so text checks read strings instead of pixels.
 */
package com.drarorix.filehelper.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalsaria.flames.ui.main.view.MainMessageView;
import com.drarorix.filehelper.StartGame;
import com.drarorix.filehelper.ui.art.Art;
import com.drarorix.filehelper.ui.tile.TextTile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.host.StubServer;
import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class MainScreenLauncherTest {
	@Rule
	public Tv tv = new Tv();

	/**
	 * Returns the name of the actor holding keyboard focus, or null when there is no stage yet or
	 * nothing has focus.
	 */
	private String focus() {
		Actor a = tv.stage() == null ? null : tv.stage().getKeyboardFocus();
		return a == null ? null : a.getName();
	}

	/** A later launch: consent given and the intro page seen before; no files yet. */
	private void laterLaunch(boolean settle) {
		tv.app.getSharedPreferences("agreement_data", 0).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		tv.app.getSharedPreferences("com.transassitant.sp", 0).edit().putBoolean("isAppFirstOpen", false).commit();
		tv.launch(AndroidLauncher.class);
		// Without settling, the caller takes over straight after launch, before any
		// frame-dependent state is ready.
		if (!settle) return;
		assertTrue(tv.until(() -> "filePage-helpbt".equals(focus()), 10000));
		// The offer may not appear, so the result of this wait is ignored and back is pressed only
		// when a dialog is up.
		tv.until(() -> tv.dialog() != null, 4000);
		if (tv.dialog() != null) tv.press("back"); // the update offer
	}

	@Test
	public void messagesLieOverTheMainScreenAndReadingOneSwapsTheBanner() throws Exception {
		laterLaunch(true);
		assertTrue(tv.until(() -> tv.screen().contains("新功能：手机扫码即可传文件"), 5000)); // from the message server
		assertTrue(StubServer.requests.contains("GET http://message.example/api/messages.php"));
		MainMessageView mmv = tv.top().findViewById(com.drarorix.filehelper.R.id.mainmessageview);
		// The message view must hold three children, the first showing the welcome text.
		assertEquals(3, mmv.getChildCount());
		assertEquals("欢迎使用文件助手", ((TextView) mmv.getChildAt(0)).getText().toString());

		// Two presses left from the help button reach the message banner.
		tv.press("left");
		tv.press("left");
		assertEquals("filePage-message_bg", focus());
		tv.press("ok"); // reads the first unread message
		assertNull(tv.actor("filePage-message_bg"));
		assertNotNull(tv.actor("message_bg2"));
		assertEquals("message_bg2", focus());
	}

	@Test
	public void backWithNothingOpenQuitsAndStopsTheWebServer() throws Exception {
		laterLaunch(true);
		assertNotNull(tv.service(RemoteService.class));
		tv.press("back");
		// Back on the bare main screen must end the process, not only finish the activity.
		assertTrue(tv.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 3000));
		assertNull(tv.service(RemoteService.class));
		// A short run lets the server close before the connection attempt. A ConnectException is
		// the passing outcome.
		tv.run(300);
		try {
			((HttpURLConnection) new URL("http://127.0.0.1:1111/").openConnection()).getResponseCode();
			throw new AssertionError("the web server still answers");
		} catch (ConnectException expected) {
			// stopped
		}
	}

	@Test
	public void withoutNetworkTheHintShowsForSixSeconds() throws Exception {
		// Clearing the active network makes the launch see no connection.
		shadowOf((ConnectivityManager) tv.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<String> drawn = new ArrayList<>();
		laterLaunch(false);
		// The screen's private font field is replaced by reflection before the first frames run,
		// so every hint draw is recorded as a string.
		Object screen = StartGame.getInstance().getMainScreen();
		Field font = screen.getClass().getDeclaredField("font");
		font.setAccessible(true);
		font.set(screen, new BitmapFont(Gdx.files.internal("font/hint.fnt")) {
			@Override
			public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
				drawn.add(str.toString());
				return null;
			}
		});
		tv.run(1000);
		assertTrue(drawn.contains("网络未连接!"));
		// After six more seconds the hint period has passed. The list is cleared so that the last
		// half second shows whether anything is still drawn.
		tv.run(6000);
		drawn.clear();
		tv.run(500);
		assertTrue(drawn.isEmpty());
	}

	@Test
	public void theHintTextMovesByTheOffsetItIsDrawnAt() {
		laterLaunch(false);
		List<Float> at = new ArrayList<>();
		BitmapFont font = new BitmapFont(Gdx.files.internal("font/hint.fnt")) {
			@Override
			public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
				at.add(x);
				at.add(y);
				return null;
			}
		};
		// The tile is drawn with a null batch, which works only because this tile has no
		// background.
		TextTile tile = new TextTile("网络未连接!"); // no background: nothing goes to the batch
		tile.addPosition(760, 50, 400, 100);
		tile.drawText(null, font);
		tile.drawText(null, font, 10, 20);
		// The second draw's x and y must equal the first's plus the 10 and 20 offsets passed in.
		assertEquals(at.get(0) + 10, at.get(2), 0.01f);
		assertEquals(at.get(1) + 20, at.get(3), 0.01f);
	}

	@Test
	public void fontsLoadAgainAfterTheSharedFontsAreDisposed() {
		laterLaunch(true);
		// Dispose, init and load repeat the font loading as on a second start. finishLoading
		// blocks until the queued assets are in, so update must report completion.
		Art.dispose();
		Art.init();
		Art.load();
		Art.assetManager.finishLoading();
		assertTrue(Art.update());
		// Art.ffg must be the generator the asset manager now holds, not the one released by
		// dispose.
		assertSame(Art.assetManager.get("font/DroidSansFallbackFull.ttf", FreeTypeFontGenerator.class), Art.ffg);
		assertNotNull(Art.generateFont("ab", 24));
	}
}
