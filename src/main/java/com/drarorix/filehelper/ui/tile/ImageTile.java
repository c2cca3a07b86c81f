/*
 * Draws one texture obtained from TextureCache inside a Tile's bounds. setImg() loads the texture
 * and sets linear filtering, and dispose() removes the entry from the cache under the same name. A
 * tile built from a name alone stores only the name, so nothing is drawn until setImg() loads the
 * texture.
 */
package com.drarorix.filehelper.ui.tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class ImageTile extends Tile {
	private Texture txImage;
	private String img;
	
	public ImageTile(float x, float y){
		super(x, y);
	}
	
	public ImageTile(){
		super();
	}
	
	public ImageTile(String img){
		this.img = img;
	}
	
	@Override
	public void dispose(){
		super.dispose();
		if (txImage != null) {
			// Removal is keyed by img, the name the texture was loaded under.
			TextureCache.getInstance().remove(img);
			txImage = null;
		}
	}
	
	@Override
	public void draw(Batch batch){
		draw(batch, 0, 0, 0, 0);
	}
	
	public void draw(Batch batch, float x, float y) {
		draw(batch, x, y, 0, 0);
	}
	
	public void draw(Batch batch, float x, float y, float width, float height){
		super.draw(batch);
		if (txImage != null) {
			// Zero means "use the default", so an explicit x or y of 0 falls back to the tile's
			// position; e.g. a 0 by 0 tile with a 64 by 32 texture drawn at (10, 20) is drawn at
			// (10, 20) with size 64 by 32.
			float showX = x == 0 ? super.getX() : x;
			float showY = y == 0 ? super.getY() : y;
			float w = width == 0 ? ((super.getWidth() == 0) ? txImage.getWidth() : super.getWidth()) : width;
			float h = height == 0 ? ((super.getHeight() == 0) ? txImage.getHeight() : super.getHeight()) : height;
			batch.draw(txImage, showX, showY, w, h);
		}
	}
	
	public void setImg(String img){
		// A null name is ignored and the current image is kept.
		if (img == null) {
			return;
		}
		this.img = img;
		txImage = TextureCache.getInstance().load(img);
        if (txImage != null) {
            txImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }
}
