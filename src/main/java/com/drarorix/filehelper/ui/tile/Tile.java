/*
 * A drawable rectangle outside any Stage that draws one background texture, taken from the shared
 * TextureCache, at its position and size.
 */
package com.drarorix.filehelper.ui.tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.drarorix.filehelper.ui.cache.TextureCache;

/**
 * 不在Stage中的简单绘制块：位置、大小（设计坐标1920x1080）和一张背景图
 */
public class Tile {
	private float x;
	private float y;
	private float width;
	private float height;
	private String backImg;
	private Texture txBack;

	public Tile() {
	}

	public Tile(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Width and height stay 0 until this is called, so a tile drawn before it shows nothing.
	 */
	public void addPosition(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBackImg(String img) {
		if (img == null) {
			return;
		}
		backImg = img;
		// Loading through the cache counts a reference, which dispose releases by name.
		txBack = TextureCache.getInstance().load(img);
		if (txBack != null) {
			// Linear filtering smooths the texture when it is scaled to the tile size.
			txBack.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	public void draw(Batch batch) {
		if (txBack != null) {
			batch.draw(txBack, x, y, width, height);
		}
	}

	public void dispose() {
		if (txBack != null) {
			TextureCache.getInstance().remove(backImg);
			txBack = null;
			backImg = null;
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
