/*
 * Draws a focusable button from cached images: the front image while focused, the back image
 * otherwise. On top it draws centred text, or a centred icon when no text is set. Touching it
 * moves focus to it by tag and at once runs the current screen's ok action. add and postAdd place
 * it in a RelativeLayout, and postAdd does so on the UI thread.
 */
package com.tv.project.libs.apprecomand.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tv.project.libs.apprecomand.RecommandAppActivity;
import com.tv.project.libs.apprecomand.cache.ImageCache;
import com.tv.project.libs.apprecomand.factory.Factory;
import com.tv.project.libs.apprecomand.util.Axis;

public class FButton4 extends View implements Focus{
	private boolean focuzed;
	private Rect dst = new Rect();
	private String front;
	private String back;
	private String text;
	private Paint paint = new Paint();
	protected PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private String icon;
	private int dw;
	private int dh;
	private boolean enable = true;
	public FButton4(Context context) {
		super(context);
		paint.setAntiAlias(true);
		super.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Acts on first contact, with no tap-versus-drag check, and consumes every touch
				// event.
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					RecommandAppActivity.getInstance().setFocus((String)getTag());
					RecommandAppActivity.getInstance().getCurScr().getKeyHandler().ok();
				}
				
				return true;
			}
		});
	}

	@Override
	public void focusChanged(boolean focuzed) {
		this.focuzed = focuzed;
		// Repaints right away so the front/back image swap shows.
		super.invalidate();
	}
	
	public void setBack(String back)
	{
		this.back = back;
	}
	
	public void setFront(String front)
	{
		this.front = front;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(pfd);
		this.dst.left = 0;
		this.dst.top = 0;
		this.dst.right = super.getWidth();
		this.dst.bottom = super.getHeight();
		if(focuzed)
		{
			Bitmap bitmap  = ImageCache.load(front);
			if(bitmap != null)
			{
				canvas.drawBitmap(bitmap, null, dst, null);
			}
		}else
		{
			Bitmap bitmap  = ImageCache.load(back);
			if(bitmap != null)
			{
				canvas.drawBitmap(bitmap, null, dst, null);
			}
		}
		if(text != null)
		{
			// Text size is half the view height. The baseline is the vertical centre plus half of
			// ascent minus descent, which centres the glyphs; with height 100, ascent 46 and
			// descent 12, it lands at 50 + 17 = 67.
			paint.setTextSize(super.getHeight()*0.5f);
			paint.setColor(0xffffffff);
			int w = (int)paint.measureText(text);
			float off1 = Math.abs(paint.ascent());
			float off2 = Math.abs(paint.descent());
			canvas.drawText(text, (super.getWidth()-w)/2, super.getHeight()/2  + (off1 - off2)/2, paint);
		}else if(icon != null)
		{
			// The icon size is stored unscaled and scaled by Axis here, then centred in the view.
			this.dst.left = (super.getWidth()-Axis.scaleX(dw))/2;
			this.dst.top = (super.getHeight()-Axis.scaleY(dh))/2;
			this.dst.right = dst.left + Axis.scaleX(dw);
			this.dst.bottom = dst.top + Axis.scaleY(dh);
			
			Bitmap bitmap  = ImageCache.load(icon);
			if(bitmap != null)
				canvas.drawBitmap(bitmap, null, dst, null);
		}
	}
	
	public void add(RelativeLayout rl,int x ,int y,int w,int h)
	{
		rl.addView(this, Factory.createRelativeLayoutParams(x, y, w, h));
	}
	
	public void postAdd(final RelativeLayout rl,final int x ,final int y,final int w,final int h)
	{
		// runOnUiThread lets callers on background threads attach the button, since views are
		// added on the UI thread.
		RecommandAppActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				add(rl, x, y, w, h);
			}
		});
	}
	
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public boolean isFocuzed() {
		return focuzed;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * w and h are unscaled sizes; onDraw scales them.
	 */
	public void setIcon(String icon,int w,int h) {
		this.icon = icon;
		this.dw = w;
		this.dh = h;
	}
	
}
