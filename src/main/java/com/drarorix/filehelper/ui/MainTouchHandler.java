/*
 * Turns a touch into the same action as the remote's ok key. The point is mapped into stage
 * coordinates and offset by the file item page's camera, then the hit actor is focused and
 * confirmed through the key handler.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.pages.FileItemPage;
import com.drarorix.filehelper.utils.Axis;

public class MainTouchHandler extends TouchHandler {	
	
	public MainTouchHandler(BaseScreen screen) {
		super(screen);
	}

	public void OnClick(Actor actor){
		if(actor==null) return;

		String name = actor.getName();
		if(name == null) return;
		
		mScreen.focusChange(name, (FocusActor) mScreen.getFocusActor());
		mScreen.mKeyHandler.ok();
	}

	@Override
	public void check(float x, float y) {
		float tx = Axis.toStageX(x);
		// Screen y grows downward and stage y upward, so y is flipped against the design height.
		float ty = Axis.DesHeight - Axis.toStageY(y);
		
		FileItemPage fp = (FileItemPage) mScreen.findActor("fileItemPage");
		if(fp == null) return;
		
		Camera camera = fp.getCamera();
		if(camera == null) return;
			
		// Adds the page camera's offset from its centred position.
		tx += camera.position.x - camera.viewportWidth/2.0f;
		ty += camera.position.y - camera.viewportHeight/2.0f;

		Actor hitActor = mScreen.mStage.hit(tx, ty, true);
		OnClick(hitActor);
	}
}
