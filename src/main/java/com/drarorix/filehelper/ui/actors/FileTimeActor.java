package com.drarorix.filehelper.ui.actors;

import com.drarorix.filehelper.ui.art.Art;

public class FileTimeActor extends TextActor {

	/**
	 * Uses the shared Art.timeFont; text and fontSize only set the text and size.
	 */
	@Override
	public void setFontByText(String text,int fontSize) {
		setTextAndSize(text, fontSize);
		font = Art.timeFont;
	}

}
