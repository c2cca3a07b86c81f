package com.drarorix.filehelper.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.utils.Axis;

public class DownTouchHandler extends TouchHandler {
	public DownTouchHandler(BaseScreen screen) {
		super(screen);
	}
	private long lastKeyTime;

	/**
	 * As on the main screen: a tap focuses the hit button by name, then runs the same ok() as the
	 * confirm key. Presses too soon after the last accepted one are dropped.
	 */
	public void OnClick(Actor actor) {
		if (actor == null || actor.getName() == null) {
			return;
		}
		synchronized (this) {
			if (chechTime()) {
				return;
			}
			mScreen.focusChange(actor.getName(), (FocusActor) mScreen.getFocusActor());
			mScreen.mKeyHandler.ok();
		}
	}

	@Override
	public void check(float x, float y) {
		OnClick(mScreen.mStage.hit(Axis.toStageX(x), Axis.DesHeight - Axis.toStageY(y), true));
	}

	/**
	 * 检查时间 防止重复按下
	 */
	private boolean chechTime() {
		// Only accepted presses update lastKeyTime. Presses at 0, 500 and 800 ms: 0 is accepted,
		// 500 is dropped, and 800 is accepted because 800 − 0 ≥ 700.
		long time = System.currentTimeMillis();
		if ((time - lastKeyTime) < 700){
			return true;
		}
			lastKeyTime = time;
			return false;
		}

}
