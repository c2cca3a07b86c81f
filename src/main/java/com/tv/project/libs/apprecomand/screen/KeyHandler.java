/*
 * Base class for a screen's remote-control input: handle maps back, menu, the four arrows and
 * ok/enter to action methods that subclasses supply. rightOf, leftOf, aboveOf and belowOf pick the
 * next focus target by geometry, returning the tag of the nearest tagged sibling in that
 * direction, or null. They look views up in the activity's current screen, not in scr. cur holds
 * whatever view a subclass records as current.
 */
package com.tv.project.libs.apprecomand.screen;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tv.project.libs.apprecomand.RecommandAppActivity;
import com.tv.project.libs.apprecomand.util.Axis;
import com.tv.project.libs.apprecomand.util.Tool;

public abstract class KeyHandler {
	/**
	 * The screen this handler was built for; the search helpers do not read it.
	 */
	protected Screen scr;
	protected View cur;

	public KeyHandler(Screen scr) {
		this.scr = scr;
	}

	/**
	 * Returns true when the key was handled, and false for any other key or when the action
	 * throws, after printing the stack trace.
	 */
	public boolean handle(int keyCode) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				back();// 返回
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				menu();// 菜单
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				left();// left
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				right();// right
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				up();// up
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				down();// down
			} else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				ok();// 点击
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public View getCur() {
		return cur;
	}

	public void setCur(View cur) {
		this.cur = cur;
	}

	/**
	 * 寻找下一个焦点
	 */
	public String rightOf(String tag) {
		// An unknown tag gives null.
		Screen scr = RecommandAppActivity.getInstance().getCurScr();
		View view = scr.getView().findViewWithTag(tag);
		if (view == null)
			return null;
		int xy[] = new int[2];
		view.getLocationInWindow(xy);
		// The current view's box is shrunk by fixed scaled amounts (51 and 38 from left and top,
		// 101 and 93 off width and height), while each candidate keeps its full box.
		xy[0] += Axis.scaleX(51);
		xy[1] += Axis.scaleY(38);
		int w = view.getWidth();
		w -= Axis.scaleX(101);
		int h = view.getHeight();
		h -= Axis.scaleY(93);

		// Only tagged siblings under the same parent are candidates.
		ViewGroup vg = (ViewGroup) view.getParent();
		int count = vg.getChildCount();
		int first = Integer.MAX_VALUE;
		int depthY = Integer.MAX_VALUE;
		int closs = 0;
		String focus = null;
		for (int i = 0; i < count; i++) {
			View tmp = vg.getChildAt(i);
			if (view.equals(tmp) || tmp.getTag() == null)
				continue;
			int xy2[] = new int[2];
			tmp.getLocationInWindow(xy2);
			int w2 = tmp.getWidth();
			int h2 = tmp.getHeight();

			int epx = xy2[0] - xy[0];
			// The candidate's left edge may sit at or right of the inset left edge (zero gap
			// allowed here only), and Tool.checkLine must pass for the vertical spans.
			if (epx >= 0 && Tool.checkLine(xy[1], h, xy2[1], h2)) {
				int l = Tool.lineCloss(xy[1], h, xy2[1], h2);
					// The smallest gap wins; at scale 1 a view at x 100 has xy[0] 151, so
					// candidates at 400 and 700 give gaps 249 and 549 and the first is kept. An
					// equal gap is replaced by one sitting higher or with a larger lineCloss
					// value.
					if (epx < first
							|| (epx == first && (xy2[1] < depthY || l > closs))) {
						// The lineCloss value must reach half of either view's height for the
						// candidate to count.
						if (l >= h2 / 2 || l >= h / 2) {
							first = epx;
							depthY = xy2[1];
							focus = (String)tmp.getTag();
							closs = l;
						}

					}
			}
		}
		return focus;
	}
	/**
	 * 寻找下一个焦点
	 */
	public String leftOf(String tag) {
		Screen scr = RecommandAppActivity.getInstance().getCurScr();
		View view = scr.getView().findViewWithTag(tag);
		if (view == null)
			return null;

		int xy[] = new int[2];
		view.getLocationInWindow(xy);
		xy[0] += Axis.scaleX(51);
		xy[1] += Axis.scaleY(38);
		int w = view.getWidth();
		w -= Axis.scaleX(101);
		int h = view.getHeight();
		h -= Axis.scaleY(93);

		ViewGroup vg = (ViewGroup) view.getParent();
		int count = vg.getChildCount();
		int first = Integer.MAX_VALUE;
		int depthY = Integer.MAX_VALUE;
		int closs = 0;
		String focus = null;

		for (int i = 0; i < count; i++)
		{
			View tmp = vg.getChildAt(i);
			if (view.equals(tmp) || tmp.getTag() == null)
				continue;
			int xy2[] = new int[2];
			tmp.getLocationInWindow(xy2);
			int w2 = tmp.getWidth();
			int h2 = tmp.getHeight();
			
			// Mirror of rightOf: the gap is measured leftwards and must be strictly positive.
			int epx = xy[0] - xy2[0];
			if (epx > 0 && Tool.checkLine(xy[1], h, xy2[1], h2)) {
				int l = Tool.lineCloss(xy[1], h, xy2[1], h2);
				if (epx < first
						|| (epx == first && (xy2[1] < depthY || l > closs))) {
					if (l >= h2 / 2 || l >= h / 2) {
						first = epx;
						depthY = xy2[1];
						focus = (String)tmp.getTag();
						closs = l;
					}

				}
			}
		}
		return focus;
	}
	/**
	 * 寻找下一个焦点
	 */
	public String aboveOf(String tag) {
		Screen scr = RecommandAppActivity.getInstance().getCurScr();
		View view = scr.getView().findViewWithTag(tag);
		if (view == null)
			return null;
		int xy[] = new int[2];
		view.getLocationInWindow(xy);
		xy[0] += Axis.scaleX(51);
		xy[1] += Axis.scaleY(38);
		int w = view.getWidth();
		w -= Axis.scaleX(101);
		int h = view.getHeight();
		h -= Axis.scaleY(93);

		ViewGroup vg = (ViewGroup) view.getParent();
		int count = vg.getChildCount();
		int first = Integer.MAX_VALUE;
		int depthY = Integer.MAX_VALUE;
		int closs = 0;
		String focus = null;
		for (int i = 0; i < count; i++) {
			View tmp = vg.getChildAt(i);
			if (view.equals(tmp) || tmp.getTag() == null)
				continue;
			int xy2[] = new int[2];
			tmp.getLocationInWindow(xy2);
			int w2 = tmp.getWidth();
			int h2 = tmp.getHeight();

			// Vertical version: the gap is measured upwards between top edges, horizontal spans
			// are checked, and ties go to the leftmost candidate.
			int epy = xy[1] - xy2[1];
			if (epy > 0 && Tool.checkLine(xy[0], w, xy2[0], w2)) {
				int l = Tool.lineCloss(xy[0], w, xy2[0], w2);
				if (epy < first
						|| (epy == first && (xy2[0] < depthY || l > closs))) {
					if (l >= w2 / 2 || l >= w / 2) {
						first = epy;
						depthY = xy2[0];
						focus = (String)tmp.getTag();
						closs = l;
					}

				}
			}
		}
		return focus;
	}
	/**
	 * 寻找下一个焦点
	 */
	public String belowOf(String tag) {
		Screen scr = RecommandAppActivity.getInstance().getCurScr();
		View view = scr.getView().findViewWithTag(tag);
		if (view == null)
			return null;
		int xy[] = new int[2];
		view.getLocationInWindow(xy);
		xy[0] += Axis.scaleX(51);
		xy[1] += Axis.scaleY(38);
		int w = view.getWidth();
		w -= Axis.scaleX(101);
		int h = view.getHeight();
		h -= Axis.scaleY(93);

		ViewGroup vg = (ViewGroup) view.getParent();
		int count = vg.getChildCount();
		int first = Integer.MAX_VALUE;
		int depthY = Integer.MAX_VALUE;
		int closs = 0;
		String focus = null;
		for (int i = 0; i < count; i++) {
			View tmp = vg.getChildAt(i);
			if (view.equals(tmp) || tmp.getTag() == null)
				continue;
			int xy2[] = new int[2];
			tmp.getLocationInWindow(xy2);
			int w2 = tmp.getWidth();
			int h2 = tmp.getHeight();

			// Measured downwards from the inset top edge, otherwise as in aboveOf.
			int epy = xy2[1] - xy[1];
			if (epy > 0 && Tool.checkLine(xy[0], w, xy2[0], w2)) {
				int l = Tool.lineCloss(xy[0], w, xy2[0], w2);
				if (epy < first
						|| (epy == first && (xy2[0] < depthY || l > closs))) {

					if (l >= w2 / 2 || l >= w / 2) {
						first = epy;
						depthY = xy2[0];
						focus = (String)tmp.getTag();
						closs = l;
					}

				}
			}
		}
		return focus;
	}

	public abstract void ok();

	public abstract void back();

	public abstract void up();

	public abstract void down();

	public abstract void left();

	public abstract void right();

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void menu() {
	}

	public Screen getScr() {
		return scr;
	}

}
