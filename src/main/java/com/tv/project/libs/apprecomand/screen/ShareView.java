/*
 * Draws the screen header: a background bitmap stretched over the whole view, a thin line bitmap
 * across its width, a title at the left and a short counter string right-aligned at the right.
 * Both bitmaps are loaded once from ImageCache in the constructor and skipped when absent. The
 * setters only store text; callers redraw, as Main does after setChooseTitle.
 */
package com.tv.project.libs.apprecomand.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.tv.project.libs.apprecomand.cache.ImageCache;
import com.tv.project.libs.apprecomand.util.Axis;

@SuppressLint("DrawAllocation")
public class ShareView extends View {
    private String title = "", chooseTitle = "";
    private Typeface font;
    private Bitmap bm_line, bm_bg;
    private Rect bg_rect, line_rect;
    private Paint paint = new Paint();

    public ShareView(Context context) {
        super(context);
        font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(font);
        paint.setTextSize(30f);
        if (bm_line == null)
            bm_line = ImageCache.load("line.png");
        if (bm_bg == null)
            bm_bg = ImageCache.load("bg.jpg");
    }

    /**
     * Applied to the canvas on each draw, turning on bitmap filtering and antialiasing for the
     * scaled bitmaps and text.
     */
    private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
            Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(pfd);
        if (bm_bg != null) {
            bg_rect = new Rect(0, 0, super.getWidth(), super.getHeight());
            canvas.drawBitmap(bm_bg, null, bg_rect, paint);
        }
        if (bm_line != null) {
            int x = 0;
            // The line is scaleY(2) tall, starting at scaleY(122), below the title baseline at
            // scaleY(90).
            int y = Axis.scaleY(122);
            int x2 = super.getWidth();
            int y2 = y + Axis.scaleY(2);
            line_rect = new Rect(x, y, x2, y2);
            canvas.drawBitmap(bm_line, null, line_rect, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(Axis.scaleY(44));
        canvas.drawText(title, Axis.scaleX(65), Axis.scaleY(90), paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // A null or empty counter draws nothing more; both the constructor and Main start it as an
        // empty string.
        if (chooseTitle == null || chooseTitle.length() == 0)
        	return;
        Rect b = new Rect();
        // b holds the bounds of the counter's first character, measured before the size drops to
        // 30, and its width shifts the right-aligned text further left of the right margin.
        paint.getTextBounds(chooseTitle, 0, 1, b);
        paint.setTextSize(Axis.scaleY(30));
        canvas.drawText(chooseTitle,
                super.getWidth() - Axis.scaleX(72) - b.width(),
                Axis.scaleY(100), paint);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChooseTitle() {
        return chooseTitle;
    }

    public void setChooseTitle(String chooseTitle) {
        this.chooseTitle = chooseTitle;
    }
}
