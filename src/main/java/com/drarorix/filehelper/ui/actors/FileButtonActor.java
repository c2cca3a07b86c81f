/*
 * Button that sets its text and size, then always draws with the shared Art.buttonFont.
 */
package com.drarorix.filehelper.ui.actors;

import com.drarorix.filehelper.ui.art.Art;

public class FileButtonActor extends ButtonActor {

    @Override
    public void setFontByText(String text, int fontSize) {
        setTextAndSize(text, fontSize);
        this.font = Art.buttonFont;
    }
}
