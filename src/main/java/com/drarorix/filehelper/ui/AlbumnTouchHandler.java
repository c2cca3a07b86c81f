/*
 * Turns taps on the album screen's left and right arrow images into page turns. It keeps its own
 * 700 ms throttle, separate from the key handler's.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.pages.AlbumnPage;
import com.drarorix.filehelper.utils.Axis;

public class AlbumnTouchHandler extends TouchHandler {
	public AlbumnTouchHandler(BaseScreen scr) {
		super(scr);
	}

	public void OnClick(Actor actor) {
		if(actor instanceof ImageActor){
			String name=actor.getName();
			if(name==null){
				return;
			}
			boolean isRight=false;
			// Any other name, or a hit that is not an ImageActor, is ignored.
			if(name.equals("arrow-left")){
				isRight=false;
			}else if(name.equals("arrow-right")){
				isRight=true;
			}else{
				return;
			}
			synchronized (this) {	
				 if(chechTime()){
						return;
					}
						Actor page = mScreen.findActor("albumnPage");
						if (page == null) {
							return;
						}
						((AlbumnPage) page).setAutoPlayInvalid(false);
						((AlbumnPage) page).turnAlbumn(isRight);
					}
		}
	}
	@Override
	public void check(float x, float y) {
		// Screen coordinates are mapped to stage coordinates through Axis, and y is flipped
		// against DesHeight because screen y grows downward.
		OnClick(mScreen.mStage.hit(Axis.toStageX(x), Axis.DesHeight - Axis.toStageY(y), true));
	}

	private long lastKeyTime;

	private boolean chechTime(){
		long currentTimeMillis=System.currentTimeMillis();
		if((currentTimeMillis-lastKeyTime)<700){
			return true;
		}
		lastKeyTime=currentTimeMillis;
		return false;
	}
}
