/*
 * Bar actor: after FocusActor's drawing, it draws the left part of a progress texture. The
 * progress value, set by setProgress, is read as a percentage. dispose removes that texture from
 * the cache by its path.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class ProgressActor extends FocusActor{
	private String progressImg;
	private Texture progressTexture;
	private float progress;
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		final float x = super.getX();
		final float y = super.getY();
		final float width = super.getWidth();
		final float height = super.getHeight();
		final float originX = super.getOriginX();
		final float originY = super.getOriginY();
		final float scaleX = super.getScaleX();
		final float scaleY = super.getScaleY();
		final float rotation = super.getRotation();
		if (progressTexture != null) {
			// Source and target are cut by the same share. At 25, with a 200-wide texture and a
			// 400-wide actor, 50 source pixels fill 100 units; the source width is truncated to an
			// int.
			float srcWidth = progressTexture.getWidth() * progress / 100;
			batch.draw(progressTexture,
					x, y, originX, originY, width * progress / 100, height, scaleX, scaleY, rotation, 0, 0, (int)srcWidth, progressTexture.getHeight(), false, false);
		}
	}

	public void setProgressImg(String progressImg){
		if(progressImg == null){
			return;
		}
		this.progressImg = progressImg;
		progressTexture = TextureCache.getInstance().load(progressImg);
		if(progressTexture != null){
			progressTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (progressTexture != null) {
			TextureCache.getInstance().remove(progressImg);
			progressTexture = null;
		}
	}

	public void setProgress(float progressIn) {
		this.progress = progressIn;
	}
}
