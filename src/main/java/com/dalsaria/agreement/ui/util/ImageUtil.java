/*
 * Builds a GradientDrawable filled with one color and having the given corner radius in pixels;
 * addLinks uses it for the focus highlight.
 */
package com.dalsaria.agreement.ui.util;

import android.graphics.drawable.GradientDrawable;

public class ImageUtil {

	public static GradientDrawable getRoundDrawable(int radius, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		return drawable;
	}
}
