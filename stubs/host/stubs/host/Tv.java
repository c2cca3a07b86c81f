// Stand-in for the TV that runs the app under Robolectric: its GPU (GL proxies, one frame at a
// time on the main thread), its activity and service manager (launches what the app starts,
// keeps the running-task list on the activity in front), its package installer (installs the
// archive that an app hands it), its remote control (key events) and its screen (what the activity
// in front shows, read from the libgdx Stage and the Android views).
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public class Tv extends ExternalResource {
	public static final int WIDTH = 1920, HEIGHT = 1080;
	public static final String APK = "application/vnd.android.package-archive";
	/** The TV's package installer: it takes ACTION_VIEW of any archive. */
	public static final ComponentName INSTALLER = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
	private static int glIds;

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** Intents for apps outside this one (package installer, viewers, browsers), in order; each is printed. */
	public final List<Intent> external = new ArrayList<>();
	/** Set while another app is in front: the running-task list names it. */
	private String otherApp;
	private long lastFrame;

	private final GL10 gl10 = (GL10) Proxy.newProxyInstance(Tv.class.getClassLoader(), new Class[] {GL10.class},
			(p, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0" : defaultValue(m.getReturnType()));
	private final GL20 gl20 = (GL20) Proxy.newProxyInstance(Tv.class.getClassLoader(), new Class[] {GL20.class},
			(p, m, a) -> {
				String n = m.getName();
				if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
					int pname = (Integer) a[1];
					((IntBuffer) a[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
					return null;
				}
				if (n.startsWith("glGen") || n.startsWith("glCreate")) return ++glIds;
				if (n.equals("glGetString") || n.endsWith("InfoLog")) return "";
				return defaultValue(m.getReturnType());
			});

	public Tv() {
		// a TV is driven by its remote, never in touch mode
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		StubServer.start();
		StubServer.requests.clear();
		StubServer.down.clear();
		setTasks();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(INSTALLER);
		IntentFilter archive = new IntentFilter(Intent.ACTION_VIEW);
		archive.addCategory(Intent.CATEGORY_DEFAULT);
		archive.addDataScheme("file");
		archive.addDataScheme("content");
		try {
			archive.addDataType(APK);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		pm.addIntentFilterForActivity(INSTALLER, archive);
	}

	/**
	 * Turns the TV off (as a test rule, after each test): services stop, so the app's web server
	 * frees its port, and activities are destroyed.
	 */
	@Override
	protected void after() {
		for (ServiceController<? extends Service> c : services.values()) c.destroy();
		services.clear();
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isDestroyed()) stack.get(i).destroy();
		}
		stack.clear();
	}

	private static Object defaultValue(Class<?> t) {
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == float.class) return 0f;
		if (t == long.class) return 0L;
		return null;
	}

	// ---- activities and services ----

	/** Starts an activity of the app as the launcher icon would, and draws its first frame. */
	public <T extends Activity> T launch(Class<T> cls) {
		Intent i = new Intent(app, cls).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		open(i);
		frame();
		return find(cls);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> cls) {
		for (ActivityController<? extends Activity> c : stack) if (cls.isInstance(c.get())) return (T) c.get();
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** Another app comes to the front (the user pressed home and opened something else). */
	public void showOtherApp(String component) {
		otherApp = component;
		if (!stack.isEmpty()) pause(stack.get(stack.size() - 1));
		setTasks();
	}

	/** Whether this other app is the one in front. */
	public boolean inFront(String component) {
		return component.equals(otherApp);
	}

	private void open(Intent intent) {
		ComponentName cn = intent.getComponent();
		Class<? extends Activity> cls = null;
		if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
			try {
				cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				cls = null;
			}
		}
		if (cls == null) {
			external.add(intent);
			System.out.println("[tv] for another app: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType()
					+ (intent.getComponent() == null ? "" : " " + intent.getComponent().flattenToShortString()));
			if (Intent.ACTION_VIEW.equals(intent.getAction()) && APK.equals(intent.getType()) && intent.getData() != null) {
				install(new File(intent.getData().getPath()));
			}
			return;
		}
		if (!stack.isEmpty() && otherApp == null) pause(stack.get(stack.size() - 1));
		otherApp = null;
		for (ActivityController<? extends Activity> c : stack) {
			// a running activity comes back to the front with the new intent (singleTask)
			if (c.get().getClass() == cls && !c.get().isFinishing()) {
				stack.remove(c);
				stack.add(c);
				c.newIntent(intent);
				resume(c);
				setTasks();
				return;
			}
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		setTasks();
	}

	/**
	 * The package installer: adds the archive's package, its activities and their intent filters to
	 * the package manager, then tells the apps. An archive that does not parse installs nothing.
	 */
	private void install(File apk) {
		PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		if (info == null) {
			System.out.println("[tv] not installed: " + apk.getName() + " does not parse");
			return;
		}
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		try {
			for (PackageParser.Activity a : new PackageParser().parsePackage(apk, 0).activities) {
				ComponentName cn = new ComponentName(info.packageName, a.className);
				pm.addActivityIfNotPresent(cn);
				for (IntentFilter f : a.intents) pm.addIntentFilterForActivity(cn, new IntentFilter(f));
			}
		} catch (PackageParser.PackageParserException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("[tv] installed " + info.packageName);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
	}

	private void pause(ActivityController<? extends Activity> c) {
		if (c.get().isFinishing()) return;
		withGlThread(c.get(), c::pause);
	}

	private void resume(ActivityController<? extends Activity> c) {
		c.resume();
	}

	/**
	 * libgdx's pause and destroy wait for the GL thread to draw one more frame: a short-lived
	 * thread plays that part while the lifecycle call runs.
	 */
	private void withGlThread(Activity a, Runnable lifecycle) {
		ShadowGLSurfaceView gl = glOf(a);
		if (gl == null || !gl.surfaceCreated) {
			lifecycle.run();
			return;
		}
		Object graphics = ((AndroidApplication) a).getGraphics();
		final boolean[] done = {false};
		Thread t = new Thread(() -> {
			while (!done[0]) {
				if (flag(graphics, "pause") || flag(graphics, "destroy")) gl.renderer.onDrawFrame(gl10);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "gl-stand-in");
		t.setDaemon(true);
		t.start();
		try {
			lifecycle.run();
		} finally {
			done[0] = true;
		}
	}

	private static boolean flag(Object graphics, String name) {
		try {
			Field f = graphics.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.getBoolean(graphics);
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	/** The libgdx app's GL view (where its frames and touches go), or null for another activity. */
	public static View glView(Activity a) {
		return a instanceof AndroidApplication ? ((AndroidGraphics) ((AndroidApplication) a).getGraphics()).getView() : null;
	}

	private static ShadowGLSurfaceView glOf(Activity a) {
		View v = glView(a);
		return v instanceof GLSurfaceView ? Shadow.extract(v) : null;
	}

	private void setTasks() {
		String front = otherApp != null ? otherApp
				: top() != null ? new ComponentName(app, top().getClass()).flattenToShortString() : null;
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (front != null) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.topActivity = ComponentName.unflattenFromString(front);
			info.baseActivity = info.topActivity;
			tasks.add(info);
		}
		ShadowActivityManager am = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
		am.setTasks(tasks);
	}

	/** What the app asked the system to start or stop since the last call; finished activities go. */
	private void settle() {
		for (int round = 0; round < 10; round++) {
			boolean changed = false;
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				open(i);
				changed = true;
			}
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				ServiceController<? extends Service> c = services.get(i.getComponent().getClassName());
				if (c == null) {
					try {
						c = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create();
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
					services.put(i.getComponent().getClassName(), c);
				}
				c.withIntent(i).startCommand(0, 1);
				changed = true;
			}
			while ((i = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
				if (c != null) c.destroy();
				changed = true;
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
				if (c.get().isFinishing() || c.get().isDestroyed()) {
					boolean wasTop = c.get() == top();
					stack.remove(c);
					if (!c.get().isDestroyed()) withGlThread(c.get(), () -> c.pause().stop().destroy());
					if (wasTop && !stack.isEmpty() && otherApp == null) resume(stack.get(stack.size() - 1));
					setTasks();
					changed = true;
				}
			}
			if (!changed) return;
		}
	}

	// ---- frames ----

	/** One frame of the activity in front, then Android's main looper for the time that passed. */
	public void frame() {
		settle();
		Activity a = top();
		ShadowGLSurfaceView gl = a == null || otherApp != null ? null : glOf(a);
		if (gl != null && gl.renderer != null) {
			if (!gl.surfaceCreated) {
				gl.surfaceCreated = true;
				gl.renderer.onSurfaceCreated(gl10, null);
				((AndroidApplication) a).getGraphics().setGL20(gl20);
				gl.renderer.onSurfaceChanged(gl10, WIDTH, HEIGHT);
			}
			gl.renderer.onDrawFrame(gl10);
		}
		long now = System.currentTimeMillis();
		long step = lastFrame == 0 ? 16 : Math.max(16, Math.min(1000, now - lastFrame));
		lastFrame = now;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
		settle();
	}

	/** Frames for about this many real milliseconds (libgdx animations and timers use real time). */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			frame();
			try {
				Thread.sleep(8);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Frames until the condition holds, for at most this many real milliseconds. */
	public boolean until(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			run(20);
		}
		return true;
	}

	// ---- remote control ----

	public static final Map<String, Integer> KEYS = new LinkedHashMap<>();
	static {
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
		KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
		KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
	}

	/** Presses and releases a key of the remote on the activity in front, then draws a few frames. */
	public void press(String key) {
		int code = KEYS.get(key);
		Dialog d = dialog();
		Activity a = otherApp != null ? null : top(); // keys for another app in front don't reach this one
		if (d != null) {
			if (!d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) moveFocus(d.getWindow().getDecorView(), code);
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (a != null) {
			if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && !(a instanceof AndroidApplication)) moveFocus(a.getWindow().getDecorView(), code);
			frame();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		run(120);
	}

	/** An arrow key that no view took: the window moves the focus that way (as Android's view root does). */
	private static void moveFocus(View decor, int code) {
		int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		View f = decor.findFocus();
		View next = dir == 0 || f == null ? null : f.focusSearch(dir);
		if (next != null) next.requestFocus(dir);
	}

	// ---- the screen ----

	/** The dialog showing over the activity in front (not one of an activity behind), or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		Context c = d == null || !d.isShowing() ? null : d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
		return c != null && c == top() ? d : null;
	}

	/** The Stage of the libgdx screen in front, or null when the front is no libgdx app. */
	public Stage stage() {
		if (!(top() instanceof AndroidApplication) || otherApp != null) return null;
		Object listener = ((AndroidApplication) top()).getApplicationListener();
		Screen s = listener instanceof Game ? ((Game) listener).getScreen() : null;
		for (Class<?> c = s == null ? null : s.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Stage.class.isAssignableFrom(f.getType())) {
					try {
						f.setAccessible(true);
						return (Stage) f.get(s);
					} catch (IllegalAccessException e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/** The visible actor of this name on the screen in front, or null. */
	public Actor actor(String name) {
		Stage st = stage();
		Actor a = st == null ? null : st.getRoot().findActor(name);
		return a != null && visible(a) ? a : null;
	}

	private static boolean visible(Actor a) {
		for (Actor p = a; p != null; p = p.getParent()) if (!p.isVisible()) return false;
		return true;
	}

	private static final Pattern SHOWN = Pattern.compile("(?i).*(text|str|img|image|title|content|name).*");

	/** What the screen in front shows: visible named actors with their texts and images, then the views' texts. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		if (otherApp != null) return "[another app: " + otherApp + "]\n";
		if (a == null) return "[nothing]\n";
		sb.append('[').append(a.getClass().getSimpleName()).append("]\n");
		Dialog d = dialog();
		if (d != null) {
			sb.append("[dialog]\n");
			dump(d.getWindow().getDecorView(), d.getWindow().getDecorView().findFocus(), null, sb);
			return sb.toString();
		}
		Stage st = stage();
		if (st != null) {
			Actor focus = st.getKeyboardFocus();
			for (Actor child : st.getRoot().getChildren()) dump(child, focus, 1, sb);
		}
		// the views laid over a libgdx screen, or the whole screen of another activity
		dump(a.getWindow().getDecorView(), a.getWindow().getDecorView().findFocus(), glView(a), sb);
		return sb.toString();
	}

	private static void dump(Actor actor, Actor focus, int depth, StringBuilder sb) {
		if (!actor.isVisible() || offScreen(actor)) return;
		String shown = shown(actor);
		boolean line = actor.getName() != null || !shown.isEmpty();
		if (line) {
			sb.append(actor == focus ? "> " : "  ").append(String.join("", Collections.nCopies(depth, "  ")))
					.append(actor.getName() == null ? "-" : actor.getName()).append(shown).append('\n');
		}
		if (actor instanceof Group) {
			Array<Actor> children = ((Group) actor).getChildren();
			for (int i = 0; i < children.size; i++) if (!covered(children, i)) dump(children.get(i), focus, line ? depth + 1 : depth, sb);
		}
	}

	/** Whether an opaque actor drawn later hides this child wholly (the album picture in front hides the one before). */
	private static boolean covered(Array<Actor> children, int i) {
		Actor a = children.get(i);
		if (a.getWidth() <= 0 || a.getHeight() <= 0) return false;
		for (int j = i + 1; j < children.size; j++) {
			Actor b = children.get(j);
			if (b instanceof Group || !b.isVisible() || b.getColor().a < 1) continue;
			if (b.getX() <= a.getX() && b.getY() <= a.getY() && b.getX() + b.getWidth() >= a.getX() + a.getWidth()
					&& b.getY() + b.getHeight() >= a.getY() + a.getHeight()) return true;
		}
		return false;
	}

	/** An actor of some size that lies wholly outside the screen (an album picture turned away, say). */
	private static boolean offScreen(Actor a) {
		if (a.getWidth() <= 0 || a.getHeight() <= 0 || a.getStage() == null) return false;
		Vector2 p = a.localToStageCoordinates(new Vector2(0, 0));
		return p.x >= a.getStage().getWidth() || p.y >= a.getStage().getHeight() || p.x + a.getWidth() <= 0 || p.y + a.getHeight() <= 0;
	}

	private static String shown(Object o) {
		StringBuilder sb = new StringBuilder();
		for (Class<?> c = o.getClass(); c != null && c != Actor.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
				boolean text = (f.getType() == String.class || f.getType() == StringBuilder.class) && SHOWN.matcher(f.getName()).matches();
				if (!text && !f.getName().equals("data")) continue;
				try {
					f.setAccessible(true);
					Object v = f.get(o);
					if (!text) v = v == null ? null : nameOf(v); // a file shown by its name (the album's picture)
					if (v != null && v.toString().length() > 0) sb.append(' ').append(f.getName()).append("=\"").append(v).append('"');
				} catch (IllegalAccessException e) {
					// not shown
				}
			}
		}
		return sb.toString();
	}

	private static Object nameOf(Object o) {
		try {
			Method m = o.getClass().getMethod("getName");
			return m.getReturnType() == String.class ? m.invoke(o) : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** A custom view's own state: its non-empty strings, true flags and non-zero numbers. */
	private static String fields(View v) {
		StringBuilder sb = new StringBuilder();
		for (Field f : v.getClass().getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || !(f.getType().isPrimitive() || f.getType() == String.class)) continue;
			try {
				f.setAccessible(true);
				Object o = f.get(v);
				if (o == null || "".equals(o) || Boolean.FALSE.equals(o) || (o instanceof Number && ((Number) o).doubleValue() == 0)) continue;
				sb.append(' ').append(f.getName()).append(o instanceof Boolean ? "" : "=\"" + o + '"');
			} catch (IllegalAccessException e) {
				// not shown
			}
		}
		return sb.toString();
	}

	private static void dump(View v, View focus, View skip, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE || v == skip) return;
		if (v instanceof WebView) {
			ShadowWebView web = Shadow.extract(v);
			String url = web.getLastLoadedUrl();
			if (url == null && web.getLastLoadDataWithBaseURL() != null) url = "(html) " + web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>|\\s+", " ").trim().replaceAll("^(.{120}).+", "$1...");
			sb.append("  WebView ").append(url).append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(v == focus ? "> " : "  ").append(((TextView) v).getText()).append('\n');
		} else if (!v.getClass().getName().matches("(com\\.)?android\\..*")) {
			sb.append("  ").append(v.getClass().getSimpleName()).append(v.getTag() == null ? "" : " " + v.getTag()).append(fields(v)).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), focus, skip, sb);
		}
	}
}
