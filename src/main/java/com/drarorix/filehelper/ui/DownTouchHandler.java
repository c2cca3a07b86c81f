package com.drarorix.filehelper.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.pages.AlbumnPage;

public class DownTouchHandler extends TouchHandler {
	public DownTouchHandler(BaseScreen screen) {
		super(screen);
	}
	private long lastKeyTime;

	public void OnClick(Actor actor) {
		if (actor instanceof ImageActor){
			String name = actor.getName();
			if (name ==null){
				return;
			}
			boolean isLeft;
			// arrow-left passes false to turnAlbumn, and arrow-right passes true.
			if (name.equals("arrow-left")){
				isLeft=false;
			}else if(name.equals("arrow-right")){
				isLeft=true;
			}else{
				return;
			}
			// Presses too soon after the last accepted one are dropped before the page is touched.
			synchronized (this) {
				if (chechTime()){
					return;
				}

				AlbumnPage albumnPage=((AlbumnPage)mScreen.findActor("albumnPage"));
				if (albumnPage ==null){
					return;
				}				
				albumnPage.setAutoPlayInvalid(false);
				albumnPage.turnAlbumn(isLeft);
				
			}

		}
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
