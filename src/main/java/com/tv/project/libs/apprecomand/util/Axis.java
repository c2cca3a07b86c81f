package com.tv.project.libs.apprecomand.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales 1920x1080 design units to screen pixels.
 */
public class Axis {
	private static int width = 1920;
	private static int height = 1080;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public static int scaleX(int x) {
		return scaleX(x, 0);
	}

	public static int scaleY(int y) {
		return scaleY(y, 0);
	}

	/** overflow is added before the value is cut to an int (0.5f rounds). */
	public static int scaleX(int x, float overflow) {
		return (int) (x * width / 1920f + overflow);
	}

	public static int scaleY(int y, float overflow) {
		return (int) (y * height / 1080f + overflow);
	}

	/** The same factor for both directions: the smaller of the two. */
	public static int scale(int v) {
		return (int) (v * Math.min(width / 1920f, height / 1080f));
	}

	public static int getWidth() {
		return width;
	}
}
