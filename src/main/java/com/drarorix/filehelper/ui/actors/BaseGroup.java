/*
 * Base group that paints an optional background texture under its children and, by default, clips
 * the children to the group's bounds. draw and drawChildren each set the batch projection from the
 * stage camera or from the group's own camera, and leave it unchanged when neither applies.
 * drawChildren also updates that camera first. setBack loads the background through TextureCache,
 * and dispose releases it under the same path.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class BaseGroup extends Group {

    private String defaultFocusStr;
    private String lastFocusStr;

    private Texture backImgTexture;
    private String backImgStr;

    protected Camera camera;
    private boolean isNeedFixedStageCamera = false;// 是否使用stage提供的相机

    private String tag;

    /**
     * 是否需要剪切显示内容
     */
    private boolean isNeedClip = true;

    public BaseGroup() {
    }

    /**
     * Loads on the calling thread; a null path leaves the current background unchanged.
     */
    public void setBack(String bgPath) {
        if (bgPath == null) {
            return;
        }
        backImgStr = bgPath;
        backImgTexture = TextureCache.getInstance().load(bgPath);
        if (backImgTexture != null) {
            backImgTexture
                    .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDefaultFocusStr() {
        return defaultFocusStr;
    }

    public void setDefaultFocusStr(String defaultFocusStr) {
        this.defaultFocusStr = defaultFocusStr;
    }

    public String getLastFocusStr() {
        return lastFocusStr;
    }

    public void setLastFocusStr(String lastFocusStr) {
        this.lastFocusStr = lastFocusStr;
    }

    /**
     * Uses the class literal, so subclasses also return "BaseGroup" unless they override this
     * method.
     */
    public String getClassName() {
        return BaseGroup.class.getSimpleName();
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

        // The group's full colour, alpha included, tints the background, and parentAlpha is not
        // applied to it.
        batch.setColor(getColor());
        // The background is drawn before super.draw, so the children lie on top of it.
        if (backImgTexture != null) {
            batch.draw(backImgTexture, super.getX(), super.getY(),
                    super.getWidth(), super.getHeight());
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Releases the cache entry only when a background path was set.
     */
    public void dispose() {
        if (backImgStr != null) {
            TextureCache.getInstance().remove(backImgStr);
            backImgTexture = null;
            backImgStr = null;
        }
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        if (isNeedFixedStageCamera) {
            batch.setProjectionMatrix(getStage().getCamera().combined);
        } else {
            if (camera != null) {
                // update() recomputes combined from the camera's current position and zoom, so
                // changes made since the last frame apply to the children.
                camera.update();
                batch.setProjectionMatrix(camera.combined);
            }
        }

        if (isNeedClip) {
            // The clip rectangle is in group-local coordinates and spans the group's full size.
            // An empty clip (no size, or wholly outside the parent's) pushes nothing: nothing shows.
            if (clipBegin(0, 0, super.getWidth(), super.getHeight())) {
                super.drawChildren(batch, parentAlpha);
                clipEnd();
            }
        } else {
            super.drawChildren(batch, parentAlpha);
        }
    }

    public boolean isNeedClip() {
        return isNeedClip;
    }

    public void setNeedClip(boolean isNeedClip) {
        this.isNeedClip = isNeedClip;
    }

    public boolean isNeedFixedStageCamera() {
        return isNeedFixedStageCamera;
    }

    public void setNeedFixedStageCamera(boolean isNeedFixedStageCamera) {
        this.isNeedFixedStageCamera = isNeedFixedStageCamera;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

}
