// The start: runs the app as a TV would (stand-in device: see Tv), under Robolectric. Reads remote
// keys from stdin (up down left right ok back, home, or quit) and prints what the screen in front
// shows whenever it changes, with toasts, dialogs and the intents meant for other apps (Tv prints
// those, and what its package installer installs). 'home'
// puts the TV's home screen in front; 'launch' brings the app back, or starts it again with the
// data it saved after it ended. Run it through
// stubs/start.sh (not a test: surefire does not pick it up).
package stubs.host;

import android.widget.Toast;

import com.drarorix.filehelper.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {
	/** The TV's own home screen, another app: 'home' brings it to the front. */
	private static final String HOME = "com.android.tv.home/.Home";

	@Test
	public void tv() throws Exception {
		BlockingQueue<String> keys = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) keys.add(line.trim());
			} catch (Exception e) {
				// stdin closed
			}
			keys.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		Tv tv = new Tv();
		System.out.println("[tv] starting the app; keys: up down left right ok back, home, launch, quit");
		tv.launch(AndroidLauncher.class);
		String shown = "";
		Toast toast = null;
		boolean ended = false;
		while (true) {
			tv.frame();
			String screen = tv.screen();
			if (!screen.equals(shown)) {
				shown = screen;
				System.out.print("---- screen ----\n" + screen);
			}
			if (ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
			if (!ended && (ShadowProcess.wasKilled(android.os.Process.myPid()) || tv.stack.isEmpty())) {
				// the process ends: its activities and services go; its saved data stay
				tv.after();
				ShadowProcess.clearKilledProcesses();
				ended = true;
				System.out.println("[tv] the app has ended: 'launch' starts it again, 'quit' turns the TV off");
			}
			String key = keys.poll(30, TimeUnit.MILLISECONDS);
			if (key == null || key.isEmpty()) continue;
			if (key.equals("quit")) break;
			if (key.equals("home") && !ended) {
				tv.showOtherApp(HOME);
				continue;
			}
			if (key.equals("launch") && (ended || tv.inFront(HOME))) {
				ended = false;
				tv.launch(AndroidLauncher.class);
				continue;
			}
			if (!Tv.KEYS.containsKey(key)) {
				System.out.println("[tv] keys: " + Tv.KEYS.keySet() + ", home, launch or quit");
				continue;
			}
			tv.press(key);
		}
		System.out.flush();
		System.exit(0);
	}
}
