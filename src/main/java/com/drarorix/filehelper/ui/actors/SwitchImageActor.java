/*
 * Draws a single texture loaded by path through TextureCache, applying the actor's tint, position,
 * size, origin, scale and rotation. Drawing can be switched off without removing the actor.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.drarorix.filehelper.ui.cache.TextureCache;

/**
 * 用来显示图片<br>
 * 只负责显示，不接受交互<br>
 * @see #setImg(String)
 *
 */
public class SwitchImageActor extends BaseActor {

    private Texture imgTexture1;

    /**
     * When false, draw returns at once and draws nothing.
     */
    private boolean isNeedShow = true;

    public SwitchImageActor() {
        super();
        init();
    }

    public SwitchImageActor(Texture texture) {
        super(texture);
        init();
    }

    /**
     * 图片纹理设置
     * @param image 图片路径
     */
    public void setImg(String image) {
        // A null path leaves the previous texture in place.
        if (image != null) {
            imgTexture1 = TextureCache.getInstance().load(image);
            // Linear filtering keeps the texture smooth when it is stretched to the actor's size
            // or scaled.
            if (imgTexture1 != null)
                imgTexture1.setFilter(Texture.TextureFilter.Linear,
                        Texture.TextureFilter.Linear);
        }
    }

    /**
     * This does not call super.draw, so only the texture from setImg is painted here.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isNeedShow)
            return;

        batch.setColor(getColor());
        float x = super.getX();
        float y = super.getY();
        float width = super.getWidth();
        float height = super.getHeight();
        float originX = super.getOriginX();
        float originY = super.getOriginY();
        float scaleX = super.getScaleX();
        float scaleY = super.getScaleY();
        float rotation = super.getRotation();
        // The whole texture is stretched to the actor's width and height, then scaled and rotated
        // about the origin.
        if (imgTexture1 != null)
            batch.draw(imgTexture1, x, y, originX, originY, width, height,
                    scaleX, scaleY, rotation, 0, 0, imgTexture1.getWidth(),
                    imgTexture1.getHeight(), false, false);
    }

    private void init() {

    }

    public boolean isNeedShow() {
        return isNeedShow;
    }

    public void setNeedShow(boolean isNeedShow) {
        this.isNeedShow = isNeedShow;
    }
}
