/*
 * Maps taps on the alert screen into the file page's camera space and acts on the hit actor with
 * the same name branches as the OK key, but sends no events.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.android.AlertActivity;
import com.drarorix.filehelper.ui.actors.pages.FileItemPage2;
import com.drarorix.filehelper.utils.Axis;

public class AlertTouchHandler extends TouchHandler {
	public AlertTouchHandler(BaseScreen scr) {
		super(scr);
	}

	@Override
	public void check(float x, float y) {
		// x y在camera镜头内的真实坐标

		float trueX = (x * 360) / Axis.width;
		// Scales pixels to the 360 by 1000 world and flips y; e.g. with Axis.width 720 and
		// Axis.height 2000, a tap at (360, 500) gives (180, 750).
		float trueY = 1000 - (y * 1000) / Axis.height;
		FileItemPage2 page = (FileItemPage2) mScreen.findActor("fileItemPage");
		if (page == null)
			return;
		Camera cc = page.getCamera();
		if (cc == null)
			return;
		Vector3 vector3 = cc.position;
	

		float wx, wy;
		wx = trueX + (vector3.x - cc.viewportWidth / 2);
		// Then shifts by the page camera's lower-left corner: a camera at (180, 1500) with a 360
		// by 1000 viewport adds (0, 1000), so y becomes 1750.
		wy = trueY + (vector3.y - cc.viewportHeight / 2);

		OnClick(mScreen.mStage.hit(wx, wy, true));
	}

	public void OnClick(Actor actor) {
		if (actor == null) {
			return;
		}
		String name = actor.getName();
		if (name == null) {
			return;
		}
		if (name.contains("fileitem-icon")) {
			Actor fileItemPage = mScreen.findActor("fileItemPage");
			if (fileItemPage != null) {
				((FileItemPage2) fileItemPage).doOpen(actor);

			}
		} else if (name.equals("alertPage-bt1")) {
			AlertActivity.getInstance().quit(true);
		} else if (name.equals("alertPage-bt2")) {
			mScreen.mKeyHandler.back();
		}
	}
}
