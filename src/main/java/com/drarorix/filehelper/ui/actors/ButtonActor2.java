/*
 * Text button whose focus handler eases the scale to 1.0 over half a second in both branches, so
 * gaining focus shows no enlargement and only resets any earlier scaling.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ButtonActor2 extends TextActor{
    private int index;
    
    @Override
    public void onFocus(boolean focused) {
        if (focused) {
            this.clearActions();
            this.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f));
        } else {
            this.clearActions();
            this.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f));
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
