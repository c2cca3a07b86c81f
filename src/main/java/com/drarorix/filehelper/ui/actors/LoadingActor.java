/*
 * Spinner overlay: a background and a front texture, loaded from TextureCache by path, are drawn
 * only while it is shown. show makes the actor visible, starts a long rotation and brings it to
 * the front; hide stops the rotation and hides it. Both ignore a repeated call. The background is
 * drawn with rotation 0, so only the front texture turns. The adapter-screen methods pass their
 * values straight to setPosition and setSize.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class LoadingActor extends Actor {
	private String frontStr;
	private Texture frontTexture;
	protected String bgStr;
	protected Texture bgTexture;
	private boolean isShowing;

	public LoadingActor(Texture texture) {
		this.bgTexture = texture;
	}

	public LoadingActor() {}
	
	public void setBack(String bg){
		if(bg == null){
			return;
		}
		this.bgStr = bg;
		bgTexture = TextureCache.getInstance().load(bg);
		if(bgTexture != null){
			bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
	
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if(!isShowing){
			return;
		}
		final float x = super.getX();
		final float y = super.getY();
		final float width = super.getWidth();
		final float height = super.getHeight();
		final float originX = super.getOriginX();
		final float originY = super.getOriginY();
		final float scaleX = super.getScaleX();
		final float scaleY = super.getScaleY();
		final float rotation = super.getRotation();
		if (bgTexture != null) {
			int mx = bgTexture.getWidth();
			int my = bgTexture.getHeight();
			batch.draw(bgTexture, x, y, originX, originY, width, height,
					scaleX, scaleY, 0, 0, 0, mx, my, false, false);
		}
		if (frontTexture != null) {
			int mx = frontTexture.getWidth();
			int my = frontTexture.getHeight();
			batch.draw(frontTexture,
					x, y, originX, originY, width, height, scaleX,
					scaleY, rotation, 0, 0, mx, my, false, false);
		}
	}

	/**
	 * Removes each held texture from the cache under the path last passed to setBack or setFront.
	 */
	public void dispose() {
		if (bgTexture != null) {
			TextureCache.getInstance().remove(bgStr);
			bgTexture = null;
			bgStr = null;
		}
		if (frontTexture != null) {
			TextureCache.getInstance().remove(frontStr);
			frontTexture = null;
			frontStr = null;
		}
	}

	public void addInAdapterScreen(int x, int y,int width, int height) {
		setPosInAdapterScreen(x, y);
		setSizeInAdapterScreen(width, height);
	}

	public void setPosInAdapterScreen(int x, int y) {
		setPosition(x, y);
	}

	public void setSizeInAdapterScreen(int width, int height) {
		setSize(width, height);
	}

	public void show(){
		if(isShowing){
			return;
		}
		clearActions();
		setVisible(true);
		// -36000 degrees over 100 seconds is one turn per second; the action ends after 100
		// seconds unless hide clears it first.
		addAction(Actions.rotateBy(-360*100, 100));
		isShowing = true;
		toFront();
	}
	
	public void hide(){
		if(!isShowing){
			return;
		}
		clearActions();
		setVisible(false);
		isShowing = false;
	}
	
	public void setFront(String front){
		if(front == null){
			return;
		}
		this.frontStr = front;
		frontTexture = TextureCache.getInstance().load(front);
		if(frontTexture != null){
			frontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
}
