/*
 * Overlay group: initView clears the children, then adds a shadow filling the group and a 480 by
 * 660 image centred across it at y 250. For a width of 1920, the image sits at x 720. isShowing
 * starts true, so show does nothing until hide has run.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class MarkView extends BaseGroup {

	private boolean isShowing = true;
	
	public void initView() {
		// A copy is walked, as each removal shifts the children left.
		for(Iterator<Actor> itr = new Array<Actor>(getChildren()).iterator();itr.hasNext();){
			this.removeActor(itr.next());
		}
		setNeedFixedStageCamera(true);
		BaseActor bg = new ShadowImageActor();
		bg.setBack("image/shadow2.png");
		bg.addInAdapterScreen(0, 0, getWidth(), getHeight());
		addActor(bg);		
		BaseActor obj = new ImageActor();
		obj.setBack("image/erwei2.png");
		obj.addInAdapterScreen((getWidth() - 480)/2, 250, 480, 660);
		addActor(obj);
	}
	
	public synchronized void hide(){
		if(!isShowing){
			return;
		}
		setVisible(false);
		isShowing = false;
	}
	
	public synchronized void show(){
		if(isShowing){
			return;
		}
		setVisible(true);
		toFront();
		isShowing = true;
	}
	
	public boolean isShowing(){
		return isShowing;
	}

}
