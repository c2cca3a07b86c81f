/*
 * Shows a TextActor as a toast for a limited time. show brings it to the front and starts timing,
 * act adds each frame's delta while it is shown, and draw hides it once the elapsed time reaches
 * defaultShowtime.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * description:Toast提示的Actor
 */

public class ToastActor extends TextActor {
    private float defaultShowtime = 3.4f;

    public ToastActor() {
    }

    public ToastActor(Texture texture) {
        super(texture);
    }

    /**
     * 计时
     */
    private float showTime;

    /**
     * 记录是否在显示中
     */
    private boolean isShowing;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isShowing) {
            return;
        }
        // Checked on every frame, so changing defaultShowtime also affects a toast already on
        // screen. At 60 fps, 3.4 s is about 204 frames.
        if (showTime >= defaultShowtime) {
            hide();
            return;
        }
        //清除着色器，使用默认着色器绘制
        batch.setShader(null);
        super.draw(batch, parentAlpha);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * 显示
     */
    public void show() {
        // Calling show again while shown does not restart the timer.
        if (isShowing) return;
        setVisible(true);
        toFront();
        isShowing = true;
    }

    public void hide() {
        toBack();
        setVisible(false);
        isShowing = false;
        // The timer is reset so that the next show lasts the full duration.
        showTime = 0;
    }

    public boolean isShow() {
        return isShowing;
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        if (isShowing) {
            showTime += delta;
        }
    }

    public float getDefaultShowtime() {
        return defaultShowtime;
    }

    public void setDefaultShowtime(float defaultShowtime) {
        this.defaultShowtime = defaultShowtime;
    }
}
