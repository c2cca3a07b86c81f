/*
 * Focus scales this image to 1.5 and unfocus to 1.25 over 0.35 seconds, and each also reorders it
 * among its siblings.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ImageActor2 extends ImageActor {
	@Override
	public void onFocus(boolean isFocused) {
		setFocused(isFocused);
		if(isFocused){
			clearActions();
			addAction(Actions.scaleTo(1.5f,1.5f, 0.35f));
			toFront();
		}else{
			clearActions();
			addAction(Actions.scaleTo(1.25f,1.25f, 0.35f));
			toBack();
		}
	}
}
