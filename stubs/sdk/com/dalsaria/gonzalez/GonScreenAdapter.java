// Stand-in for the screen-adaptation SDK: scales from the 1920-wide design to the screen width.
package com.dalsaria.gonzalez;

import android.app.ActivityThread;

public class GonScreenAdapter {
	private static final GonScreenAdapter INSTANCE = new GonScreenAdapter();

	public static GonScreenAdapter getInstance() {
		return INSTANCE;
	}

	public int scaleX(int x) {
		int width = ActivityThread.currentApplication().getResources().getDisplayMetrics().widthPixels;
		return Math.round(x * width / 1920f);
	}
}
