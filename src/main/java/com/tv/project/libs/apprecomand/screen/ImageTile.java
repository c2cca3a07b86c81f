/*
 * Plain tile that stretches one cached bitmap, named by mBackgroundBg, over its whole bounds. It
 * draws nothing when the name is unset or fails to load. It implements Focus but ignores focus
 * changes and always reports itself unfocused.
 */
package com.tv.project.libs.apprecomand.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;

import com.tv.project.libs.apprecomand.cache.ImageCache;

public class ImageTile extends View implements Focus {
	
	
	private RectF dst = new RectF();
	private String mBackgroundBg;
	protected PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	
	public ImageTile(Context context) {
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(pfd);
		
		Bitmap bg = ImageCache.load(mBackgroundBg);
		if(bg != null)
		{
			this.dst.left = 0;
			this.dst.top = 0;
			this.dst.right = super.getWidth();
			this.dst.bottom = super.getHeight();
			canvas.drawBitmap(bg, null, dst, null);
		}
		
	}
	public String getmBackgroundBg() {
		return mBackgroundBg;
	}
	public void setmBackgroundBg(String mBackgroundBg) {
		this.mBackgroundBg = mBackgroundBg;
	}
	/**
	 * Focus changes are ignored, so the tile never repaints for focus.
	 */
	@Override
	public void focusChanged(boolean focuzed) {
		
	}
	@Override
	public boolean isFocuzed() {
		return false;
	}
}
