/*
 * Base for focusable actors. It draws BaseActor's content, then a focused or unfocused background
 * over it; each background is loaded from TextureCache by path and drawn with the actor's bounds
 * and transform. onFocus records the state, animates scale to 1.1 or back to 1.0 over half a
 * second, and moves the actor to the front or back of its siblings; subclasses override it to
 * change or drop that effect. The nextFocus names and the reversal flag are only stored here.
 * dispose removes both backgrounds from the cache by the paths they were loaded with.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class FocusActor extends BaseActor implements onFocusListener{
	private String unfocusStr;
	private Texture unfocusTexture;
	private String focusStr;
	private Texture focusTexture;
	private boolean isFocused;
	private String nextFocusUp;
	private String nextFocusDown;
	private String nextFocusLeft;
	private String nextFocusRight;
	private boolean isFocusReversal;
	
	public FocusActor(Texture texture) {
		super(texture);
	}

	public FocusActor() {}
	
	/**
	 * A null path keeps the current background; setFocusBg follows the same rule.
	 */
	public void setUnFocusBg(String bg){
		if(bg == null){
			return;
		}
		this.unfocusStr = bg;
		unfocusTexture = TextureCache.getInstance().load(bg);
		if(unfocusTexture != null){
			unfocusTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
	
	public void setFocusBg(String bg){
		if(bg == null){
			return;
		}
		this.focusStr = bg;
		focusTexture = TextureCache.getInstance().load(bg);
		if(focusTexture != null){
			focusTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
	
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
		if (isFocused) {
			Texture tempTexture = focusTexture;
			if (tempTexture != null) {
				int texWidth = tempTexture.getWidth();
				int texHeight = tempTexture.getHeight();
				batch.draw(tempTexture, x, y, originX,
						originY, width, height, scaleX, scaleY, rotation, 0, 0,
						texWidth, texHeight, false, false);
			}
		} else {
			Texture tempTexture = unfocusTexture;
			if (tempTexture != null) {
				int texWidth = tempTexture.getWidth();
				int texHeight = tempTexture.getHeight();
				batch.draw(tempTexture,
						x, y, originX, originY, width, height, scaleX,
						scaleY, rotation, 0, 0, texWidth, texHeight, false, false);
			}
		}
	}

	/**
	 * clearActions cancels a scale still running, so a quick focus change animates from the
	 * current scale. toFront lets the enlarged actor draw over its neighbours.
	 */
	@Override
	public void onFocus(boolean isFocused) {
		this.isFocused = isFocused;
		if(isFocused){
			clearActions();
			addAction(Actions.scaleTo(1.1f,1.1f, 0.5f));
			toFront();
		}else{
			clearActions();
			addAction(Actions.scaleTo(1.0f,1.0f, 0.5f));
			toBack();
		}
	}
	
	public String getNextFocusUp() {
		return nextFocusUp;
	}

	public void setNextFocusUp(String nextFocusUp) {
		this.nextFocusUp = nextFocusUp;
	}

	public String getNextFocusDown() {
		return nextFocusDown;
	}

	public void setNextFocusDown(String nextFocusDown) {
		this.nextFocusDown = nextFocusDown;
	}

	public String getNextFocusLeft() {
		return nextFocusLeft;
	}

	public void setNextFocusLeft(String nextFocusLeft) {
		this.nextFocusLeft = nextFocusLeft;
	}

	public String getNextFocusRight() {
		return nextFocusRight;
	}

	public void setNextFocusRight(String nextFocusRight) {
		this.nextFocusRight = nextFocusRight;
	}
	
	/**
	 * Each texture is removed from the cache under the path last passed to its setter.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if(focusTexture != null){
			TextureCache.getInstance().remove(focusStr);
			focusTexture = null;
			focusStr = null;
		}
		if(unfocusTexture != null){
			TextureCache.getInstance().remove(unfocusStr);
			unfocusTexture = null;
			unfocusStr = null;
		}
	}

	public boolean isFocusReversal() {
		return isFocusReversal;
	}

	public void setFocusReversal(boolean isFocusReversal) {
		this.isFocusReversal = isFocusReversal;
	}

	public boolean isFocused() {
		return isFocused;
	}

	public void setFocused(boolean isFocused) {
		this.isFocused = isFocused;
	}

	public Texture getFocusTexture() {
		return focusTexture;
	}

	public void setFocusTexture(Texture focusTexture) {
		this.focusTexture = focusTexture;
	}

	/**
	 * libgdx 1.5 的 BitmapFont.computeVisibleGlyphs：从 start 起能放进 availableWidth 的字符数
	 */
	protected static int computeVisibleGlyphs(BitmapFont font, CharSequence str, int start, int end, float availableWidth) {
		BitmapFont.BitmapFontData data = font.getData();
		availableWidth /= data.scaleX;
		float width = 0;
		BitmapFont.Glyph lastGlyph = null;
		int index = start;
		for (; index < end; index++) {
			char ch = str.charAt(index);
			BitmapFont.Glyph g = data.getGlyph(ch);
			if (g != null) {
				if (lastGlyph != null) width += lastGlyph.getKerning(ch);
				if ((width + g.xadvance) - availableWidth > 0.001f) break;
				width += g.xadvance;
				lastGlyph = g;
			}
		}
		return index - start;
	}
}
