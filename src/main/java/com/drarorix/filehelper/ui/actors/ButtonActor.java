/*
 * Text button that grows to 1.1 times its size over half a second when focused and eases back to
 * normal size when focus leaves.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ButtonActor extends TextActor {
	private int index;

	@Override
	public void onFocus(boolean focused) {
		if (focused) {
			// Clearing first stops a half-finished scale from the previous focus change from
			// competing with the new one.
			this.clearActions();
			this.addAction(Actions.scaleTo(1.1f, 1.1f, 0.5f));
		} else {
			this.clearActions();
			this.addAction(Actions.scaleTo(1.0f, 1.0f,0.5f));
		}
		super.setFocused(focused);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
