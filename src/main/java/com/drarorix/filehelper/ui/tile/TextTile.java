/*
 * Draws a text string centred inside a Tile's bounds, using a BitmapFont supplied by the caller at
 * each draw. The text is measured on every call, so a change made through setText() shows on the
 * next draw.
 */
package com.drarorix.filehelper.ui.tile;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class TextTile extends Tile {
	private CharSequence text;
	
	public TextTile(CharSequence text){
		this.text = text;
	}
	
	public TextTile(){
		super();
	}
	
	public TextTile(float x, float y){
		super(x, y);
	}
	
	@Override
	public void dispose(){
		super.dispose();
	}
	
	public void drawText(Batch batch, BitmapFont font){
		drawText(batch, font, 0, 0);
	}
	
	public void drawText(Batch batch, BitmapFont font, float x, float y){
		super.draw(batch);
		if (text != null) {
			// A new layout is measured on each draw, so the centring follows the current text and
			// font.
			GlyphLayout tb = new GlyphLayout(font, text);
			// 文字在区域内居中, then moved by x and y (drawText(batch, font) passes 0, 0)
			float showX = super.getX() + x + (super.getWidth() - tb.width) / 2;
			// BitmapFont draws from the top of the text, so this gives the top of a centred box;
			// e.g. a tile at (0,0) sized 200 by 50 with text 80 by 20 gives showX 60 and showY 35.
			float showY = super.getY() + y + super.getHeight() - (super.getHeight() - tb.height) / 2;
			font.draw(batch, text, showX, showY);
		}
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}
	
}
