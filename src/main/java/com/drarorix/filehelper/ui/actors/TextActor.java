/*
 * Draws one line of text over a FocusActor, with left, centre or right alignment. Text that is
 * wider than the actor is either cut off with an ellipsis or, while the actor is focused or the
 * marquee flag is set, scrolls one character every 500 ms and wraps back to its start. The font
 * can be given from outside or generated from the characters in the text.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.drarorix.filehelper.ui.art.Art;
import com.drarorix.filehelper.utils.StringUtils;

/**
 * 只需要外部设置要显示的文字<br>
 * 其他纹理需要在子类中实现
 */
public class TextActor extends FocusActor {
    //文字颜色
    private Color fontColor = Color.WHITE;

    private TEXT_ALIGN align = TEXT_ALIGN.center;

    /**
     * 文字对齐方式
     */
    public enum TEXT_ALIGN {
        /**
         * left：左对齐
         */
        left,
        /**
         * right：右对齐
         */
        right,
        /**
         * top：上对齐
         */
        top,
        /**
         * bottom：下对齐
         */
        bottom,
        /**
         * center：居中对齐
         */
        center,
        /**
         * center_v：垂直居中对齐
         */
        center_v,
        /**
         * center_h：水平居中对齐
         */
        center_h
    }

    protected BitmapFont font;

    /**
     * 绘制文本的x坐标
     */
    private float textX;
    /**
     * 绘制文本的y坐标
     */
    private float textY;

    /**
     * The text to show. dispose sets it to null, and drawText then stops drawing.
     */
    private StringBuilder stringbuilder = new StringBuilder();

    /**
     * 显示不完的字符显示一轮
     */
    private int start = 0;

    /**
     * A buffer reused across frames for the truncated or scrolled text.
     */
    private StringBuilder tempText;

    private int textSize;

    //文字距离左边的留白
    private int textMarginLeft;

    /**
     * Time of the last scroll step, used for the 500 ms pacing.
     */
    private long lastTime = System.currentTimeMillis();
    /**
     * When true, the text scrolls even when the actor is not focused.
     */
    private boolean isNeedMargreen;

    public TextActor() {
        super();
    }

    public TextActor(Texture texture) {
        super(texture);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        drawText(batch, parentAlpha);
    }

    public void setTextAlign(TEXT_ALIGN align) {
        this.align = align;
    }

    private void drawText(Batch batch, float parentAlpha) {
        if (stringbuilder == null || font == null)
            return;

        float x = super.getX();
        float y = super.getY();

        float scaleX = super.getScaleX();
        float scaleY = super.getScaleY();
        float width = super.getWidth();
        float height = super.getHeight();
        float scaledHeight = height * scaleY;
        // The center and default branches below both work out to y + height / 2 + textHeight / 2.
        // For example, y 0, height 40 and text height 20 give 30, whatever the scale.
        float halfH = height / 2 + y + scaledHeight / 2;

        // The parent's alpha goes to the font only: fontColor may be a shared constant such as Color.WHITE.
        font.setColor(fontColor.r, fontColor.g, fontColor.b, parentAlpha);
        // The scale is written into the font's data, so every actor that shares this BitmapFont is
        // affected.
        font.getData().setScale(scaleX, scaleY);
        GlyphLayout textBounds = new GlyphLayout(font, stringbuilder);

        //设置文字对齐方式，未单独处理的方式按左对齐
        switch (align) {
            case center:
                textX = x + (width - textBounds.width) / 2;
                textY = halfH - (scaledHeight - textBounds.height) / 2;
                break;
            case right:
                textX = x + width - textBounds.width;
                textY = y - (scaledHeight - textBounds.height) / 2 + height + (scaledHeight - height) / 2;
                break;
            default:
                textX = x + textMarginLeft;
                textY = y - (scaledHeight - textBounds.height) / 2 + height + (scaledHeight - height) / 2;
                break;
        }
        //防止文字数量过大时报错
        try {
            //文字长度过长时候处理
            StringBuilder textDraw;
            if (width < textBounds.width) {
                float endWidth = new GlyphLayout(font, "...").width;
                if (tempText != null) {
                    textDraw = tempText;
                } else {
                    tempText = new StringBuilder();
                    textDraw = tempText;
                }
                textDraw.setLength(0);

                // If the box is no wider than the ellipsis, textDraw stays empty and no text is
                // drawn.
                if (width > endWidth) {
                    //每500ms向后滚动一个字符
                    long currentTime = System.currentTimeMillis();
                    // start is compared before it is incremented, so for a 5-character text it
                    // steps through 1, 2, 3, 4, 5 and then back to 0.
                    if (currentTime - lastTime >= 500) {
                        lastTime = currentTime;
                        if (start++ >= stringbuilder.length()) {
                            start = 0;
                        }
                    }
                    // Unless focused or in marquee mode, the text stays at its beginning.
                    if (!this.isFocused() && !isNeedMargreen) {
                        start = 0;
                    }
                    // Leaves room for the ellipsis plus a 10 px gap.
                    float w = width - endWidth - 10;
                    // The returned count is used as the number of characters appended from start.
                    int visibleCount = computeVisibleGlyphs(font, stringbuilder, start, stringbuilder.length(), w);
                    textDraw.append(stringbuilder, start, start + visibleCount);
                    w = w - new GlyphLayout(font, textDraw.toString()).width;
                    // If space is still left after the visible part, two spaces and the start of
                    // the text are added so the scroll appears to loop. If count is below 3, the
                    // append throws and the inner catch leaves out the wrapped part.
                    if (w > endWidth) {
                        try {
                            int count = computeVisibleGlyphs(font, stringbuilder, 0, stringbuilder.length(), w);
                            //剩余空间拼接文字开头，形成循环滚动
                            textDraw.append("  ");
                            textDraw.append(stringbuilder, 0, count - 3);
                        } catch (Exception e) {
                        }

                    }
                    // The ellipsis is added only to text that is not scrolling: either start is 0,
                    // or the actor is neither focused nor in marquee mode.
                    if (start != 0 && (this.isFocused() || isNeedMargreen)) {
                    } else {
                        textDraw.append("...");
                    }
                }
            } else {
                textDraw = stringbuilder;
            }
            // Any exception in this block is swallowed, so that frame draws no text.
            font.draw(batch, textDraw, textX, textY);
        } catch (Exception e) {
        }
    }


    @Override
    public void dispose() {
        super.dispose();
        // The text is set to null only when a font existed.
        if (font != null) {
            font.dispose();
            font = null;
            stringbuilder = null;
        }
    }

    /**
     * 释放字库对象
     */
    public void clearFont() {
        if (font != null) {
            font.dispose();
            font = null;
        }
    }

    /**
     * Builds a font covering only the distinct characters of str. Text set later with characters
     * outside that set is not covered by this font.
     */
    public void setFontByText(String str, int fontSize) {
        setTextAndSize(str, fontSize);
        str = StringUtils.getInstance().removerepeatedchar(str);
        font = Art.generateFont(str, fontSize);
    }

    /**
     * 设置文本,并记录文字大小
     */
    public void setTextAndSize(String text, int fontSize) {
        stringbuilder.setLength(0);
        stringbuilder.append(text);
        textSize = fontSize;
    }

    public void setText(String str) {
        stringbuilder.setLength(0);
        stringbuilder.append(str);
    }

    /**
     * Creates the font lazily, once, using the size stored by setTextAndSize or setFontByText. The
     * size is 0 if neither has run.
     */
    public void initFont() {
        if (font != null) {
            return;
        }
        if (stringbuilder != null) {
            String str = stringbuilder.toString();
            str = StringUtils.getInstance().removerepeatedchar(str);
            font = Art.generateFont(str, textSize);
        }
    }

    /**
     * Returns a new String, so callers cannot change the internal builder.
     */
    public CharSequence getText() {
        return stringbuilder.toString();
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public BitmapFont getFont() {
        return font;
    }

    /**
     * A font passed in here is also disposed by clearFont and dispose.
     */
    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public int getTextMarginLeft() {
        return textMarginLeft;
    }

    public void setTextMarginLeft(int textMarginLeft) {
        this.textMarginLeft = textMarginLeft;
    }

    public boolean isNeedMargreen() {
        return isNeedMargreen;
    }

    public void setNeedMargreen(boolean isNeedMargreen) {
        this.isNeedMargreen = isNeedMargreen;
    }
}
