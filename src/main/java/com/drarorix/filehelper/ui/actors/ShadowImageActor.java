/*
 * Draws the FocusActor with a fixed alpha of 0.9, whatever alpha the parent passes in.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * description：以固定0.9透明度绘制的阴影
 */

public class ShadowImageActor extends FocusActor {


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, 0.9f);
    }
}
