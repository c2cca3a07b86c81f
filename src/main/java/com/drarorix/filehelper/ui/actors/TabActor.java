/*
 * Draws a row of three 36 by 36 tab markers over the base actor. The marker at index uses the
 * chosen texture and the others use the unchosen one. The textures come from TextureCache through
 * the background-path setters, and doChoose steps the index within the three tabs.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.drarorix.filehelper.ui.cache.TextureCache;

/**
 * description:标签指示栏
 */

public class TabActor extends BaseActor {

    private Texture chooseTexture;

    private Texture unChooseTexture;

    //选中背景地址
    private String bgChoose;

    //未选中背景地址
    private String bgUnChoose;

    /**
     * TAB选中位置
     */
    private int index;

    /**
     * Extra horizontal gap between markers, added to the fixed 36 px step.
     */
    private int pading;

    public TabActor() {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The base actor is drawn first so that the markers sit on top of it.
        super.draw(batch, parentAlpha);
        float x = getX();
        float y = getY();

        // With x at 0 and pading at 10, the markers start at 0, 46 and 92.
        for (int i = 0; i < 3; i++) {
            float tabX = i * 36 + x + pading * i;
            // An index outside 0..2, which setIndex allows, leaves every marker unchosen.
            if (index == i) {
                if (chooseTexture != null)
                    batch.draw(chooseTexture, tabX, y, 36, 36);
            } else {
                // A texture that was never set is simply skipped.
                if (unChooseTexture != null)
                    batch.draw(unChooseTexture, tabX, y, 36, 36);
            }
        }

    }

    /**
     * The textures belong to TextureCache and are not released here.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    public String getBgChoose() {
        return bgChoose;
    }

    public void setBgChoose(String bgChoose) {
        this.bgChoose = bgChoose;
        //chooseTexture
        if (bgChoose != null) {
            // The load result is used without a null check, unlike SwitchImageActor.setImg.
            chooseTexture = TextureCache.getInstance().load(bgChoose);
            chooseTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

    }

    public String getBgUnChoose() {
        return bgUnChoose;
    }

    public void setBgUnChoose(String bgUnChoose) {
        this.bgUnChoose = bgUnChoose;
        //unChooseTexture
        if (bgUnChoose != null) {
            unChooseTexture = TextureCache.getInstance().load(bgUnChoose);
            unChooseTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Unlike doChoose, no range check is done here.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getPading() {
        return pading;
    }

    public void setPading(int pading) {
        this.pading = pading;
    }

    /**
     * Moves index within 0..2, the three tabs. true moves forward, false moves back, and calls at
     * either end do nothing.
     */
    public synchronized void doChoose(boolean forward) {
        if (forward) {
            if (index < 2) {
                ++index;
            }
        } else {
            if (index > 0) {
                --index;
            }
        }

    }


}
