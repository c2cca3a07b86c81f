/*
 * Records focus only, without FocusActor's scale animation or reordering.
 */
package com.drarorix.filehelper.ui.actors;

public class ImageButtonActor extends FocusActor {

	@Override
	public void onFocus(boolean isFocused) {
		setFocused(isFocused);
	}
}
