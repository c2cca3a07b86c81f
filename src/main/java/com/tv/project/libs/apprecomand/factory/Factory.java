/*
 * Builds RelativeLayout.LayoutParams from design-space coordinates, running position and size
 * through Axis scaling and storing the scaled position as left and top margins. Sizes of -1 and -2
 * become wrap content and match parent instead of being scaled. One variant passes overflow
 * amounts to the axis scaling, one can scale both sides by a single factor, and the anchor variant
 * adds RelativeLayout rules tied to another view, chosen by bit flags. Factory holds no state, and
 * each call returns a new params object.
 */
package com.tv.project.libs.apprecomand.factory;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tv.project.libs.apprecomand.util.Axis;

public class Factory {
	
	public static RelativeLayout.LayoutParams createRelativeLayoutParams(int x, int y, int w, int h) {
		// Delegates with an overflow of 0 on both axes.
		return createRelativeLayoutParams(x, y, w, h, 0, 0);
	}
	
	/**
	 * A size of -1 means wrap content, -2 means match parent; other values are scaled.
	 */
	public static RelativeLayout.LayoutParams createRelativeLayoutParams(int x, int y, int w, int h, float overflowW, float overflowH) {
		x = Axis.scaleX(x, overflowW);
		y = Axis.scaleY(y, overflowH);
		
		// The sentinels are checked before scaling, so -1 and -2 reach the constructor as the
		// framework's WRAP_CONTENT and MATCH_PARENT values rather than being scaled as lengths.
		if (w == -1) {
			w = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (w == -2) {
			w = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			w = Axis.scaleX(w, overflowW);
		}
		
		if (h == -1) {
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (h == -2) {
			h = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			h = Axis.scaleY(h, overflowH);
		}
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
		// Right and bottom margins are zero, so only the left and top offsets position the view.
		param.setMargins(x, y, 0, 0);
		
		return param;
	}
	
	/**
	 * A size of -1 means wrap content, -2 means match parent; when scale is true,
	 * width and height use the same uniform scale factor.
	 */
	public static RelativeLayout.LayoutParams createRelativeLayoutParams(int x, int y, int w, int h, boolean scale) {
		x = Axis.scaleX(x);
		y = Axis.scaleY(y);
		
		if (w == -1) {
			w = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (w == -2) {
			w = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			// With scale true, both sides use Axis.scale, so a 100 by 100 square keeps equal sides
			// instead of taking the separate x and y factors.
			if (scale) {
				w = Axis.scale(w);
			} else {
				w = Axis.scaleX(w);
			}
		}
		
		if (h == -1) {
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (h == -2) {
			h = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			if (scale) {
				h = Axis.scale(h);
			} else {
				h = Axis.scaleY(h);
			}
		}
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
		param.setMargins(x, y, 0, 0);
		
		return param;
	}
	
	/**
	 * Creates params positioned relative to the view with the given id; anchor is a
	 * bit mask selecting which RelativeLayout rules to apply.
	 */
	public static RelativeLayout.LayoutParams createAnchorParams(int id, int x, int y, int w, int h, int anchor) {
		RelativeLayout.LayoutParams param = null;
		
		if (w == -1) {
			w = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			w = Axis.scaleX(w);
		}
		
		if (h == -1) {
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			h = Axis.scaleY(h);
		}
		
		param = new RelativeLayout.LayoutParams(w, h);
		
		// Each bit adds one rule, e.g. anchor 0x42 (0x40 | 0x02) places the view to the right of
		// the anchor with their tops aligned.
		if ((anchor & 0x01) == 0x01) {
			param.addRule(RelativeLayout.ALIGN_LEFT, id);
		}
		
		if ((anchor & 0x02) == 0x02) {
			param.addRule(RelativeLayout.ALIGN_TOP, id);
		}
		
		if ((anchor & 0x04) == 0x04) {
			param.addRule(RelativeLayout.ALIGN_RIGHT, id);
		}
		
		if ((anchor & 0x08) == 0x08) {
			param.addRule(RelativeLayout.ALIGN_BOTTOM, id);
		}
		
		if ((anchor & 0x10) == 0x10) {
			param.addRule(RelativeLayout.LEFT_OF, id);
		}
		
		if ((anchor & 0x20) == 0x20) {
			param.addRule(RelativeLayout.ABOVE, id);
		}
		
		if ((anchor & 0x40) == 0x40) {
			param.addRule(RelativeLayout.RIGHT_OF, id);
		}
		
		if ((anchor & 0x80) == 0x80) {
			param.addRule(RelativeLayout.BELOW, id);
		}
		
		// The centering rules take no anchor id and center the view within the parent.
		if ((anchor & 0x100) == 0x100) {
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		
		if ((anchor & 0x200) == 0x200) {
			param.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		
		// These margins offset the view from the spot its rules give it, e.g. to the right of the
		// anchor.
		x = Axis.scaleX(x);
		y = Axis.scaleY(y);
		
		param.setMargins(x, y, 0, 0);
		
		return param;
	}
	
}
