/*
 * Base for the app's scene2d actors that draws a TextureCache background over the actor's bounds,
 * with scale, rotation and origin applied, after choosing which camera's projection the batch
 * uses. setBack swaps the background on the render thread and releases the previous cache entry
 * first, and dispose releases the current one. When clipping is on, only a centred strip of the
 * texture is sampled, sized from Axis.DesWidth or Axis.DesHeight. The addInAdapterScreen helpers
 * pass position and size to setPosition and setSize unchanged.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.cache.TextureCache;
import com.drarorix.filehelper.utils.Axis;

public abstract class BaseActor extends Actor {
    protected Texture bgTexture;
    private Camera camera;
    private boolean isClipKeepHeight;
    private boolean isNeedClip;
    private boolean isEnable = true;
    /**
     * When true, draw uses the stage's camera and ignores camera, so the actor must then be on a
     * stage.
     */
    private boolean isNeedFixedStageCamera;// 是否使用stage提供的相机

    /**
     * Cache key of the current background, used later to release it.
     */
    protected String bgStr;

    public BaseActor(Texture texture) {
        super();
        this.bgTexture = texture;
    }

    public BaseActor() {
        super();
        this.isClipKeepHeight = false;
        this.isNeedClip = false;
    }

    public void setBack(final String bgStr) {
        if (bgStr != null) {
            // Posting to Gdx.app runs the swap on the render thread on a later frame, so bgTexture
            // and bgStr keep the old background until then. A null path is ignored.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // A background set before is released first.
                    if (bgTexture != null) {
                        TextureCache.getInstance().remove(BaseActor.this.bgStr);
                    }
                    BaseActor.this.bgStr = bgStr;
                    bgTexture = TextureCache.getInstance().load(bgStr);
                    if (bgTexture != null) {
                        bgTexture.setFilter(Texture.TextureFilter.Linear,
                                Texture.TextureFilter.Linear);
                    }
                }
            });
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isNeedFixedStageCamera) {
            batch.setProjectionMatrix(getStage().getCamera().combined);
        } else {
            if (camera != null) {
                batch.setProjectionMatrix(camera.combined);
            }
        }
        // The alpha comes from parentAlpha alone, so the actor's own colour alpha is not applied
        // to the background.
        batch.setColor(getColor().r, getColor().g, getColor().b, parentAlpha);
        super.draw(batch, parentAlpha);

        float x = super.getX();
        float y = super.getY();
        float width = super.getWidth();
        float height = super.getHeight();

        float originx = super.getOriginX();
        float originy = super.getOriginY();

        float sx = super.getScaleX();
        float sy = super.getScaleY();
        float rotation = super.getRotation();

        if (bgTexture != null) {
            if (isNeedClip) {
                int clipSize;
                // Keep height: clipSize = texWidth * texHeight / DesHeight becomes the source
                // width, and the source x offset (texWidth - clipSize) / 2 centres that strip at
                // the full texture height. Otherwise the roles swap: clipSize, derived from
                // DesWidth, is a source height centred vertically at the full texture width.
                if (isClipKeepHeight) {
                    clipSize = (int) (bgTexture.getWidth() *
                            bgTexture.getHeight() / Axis.DesHeight);
                } else {
                    clipSize = (int) (bgTexture.getHeight() *
                            bgTexture.getWidth() / Axis.DesWidth);
                }
                batch.draw(bgTexture, x, y, originx, originy, width, height, sx, sy,
                        rotation, isClipKeepHeight ?
                                (bgTexture.getWidth() - clipSize) / 2 : 0,
                        !isClipKeepHeight ?
                                (bgTexture.getHeight() - clipSize) / 2 : 0,
                        isClipKeepHeight ? clipSize : bgTexture.getWidth(),
                        isClipKeepHeight ? bgTexture.getHeight() : clipSize,
                        false, // flipX(default)
                        false
                ); // flipY(default)
            } else {
                // Without clipping, the whole texture is stretched to the actor's width and
                // height.
                batch.draw(bgTexture, x, y, originx, originy, width, height, sx, sy,
                        rotation, 0,
                        0,
                        bgTexture.getWidth(),
                        bgTexture.getHeight(), false, // flipX(default)
                        false
                ); // flipY(default)
            }
        }
    }

    /**
     * Acts only if a background texture was loaded; otherwise bgStr is left as it is.
     */
    public void dispose() {
        if (bgTexture != null) {
            TextureCache.getInstance().remove(bgStr);
            bgStr = null;
            bgTexture = null;
        }
    }

    /**
     * Both overloads set the position and then the size, using the values as given with no
     * conversion from another screen size.
     */
    public void addInAdapterScreen(int posXOrg, int posYOrg, int originalWidth,
            int originalHeight) {
        setPosInAdapterScreen(posXOrg, posYOrg);
        setSizeInAdapterScreen(originalWidth, originalHeight);
    }

    public void addInAdapterScreen(float posXOrg, float posYOrg,
            float originalWidth, float originalHeight) {
        setPosInAdapterScreen(posXOrg, posYOrg);
        setSizeInAdapterScreen(originalWidth, originalHeight);
    }

    public void setPosInAdapterScreen(int posXOrg, int posYOrg) {
        setPosition(posXOrg, posYOrg);
    }

    public void setPosInAdapterScreen(float posXOrg, float posYOrg) {
        setPosition(posXOrg, posYOrg);
    }

    public void setSizeInAdapterScreen(float originalWidth,
            float originalHeight) {
        setSize(originalWidth, originalHeight);
    }

    public void setSizeInAdapterScreen(int originalWidth, int originalHeight) {
        setSize(originalWidth, originalHeight);
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isNeedFixedStageCamera() {
        return isNeedFixedStageCamera;
    }

    public void setNeedFixedStageCamera(boolean isNeedFixedStageCamera) {
        this.isNeedFixedStageCamera = isNeedFixedStageCamera;
    }
}
