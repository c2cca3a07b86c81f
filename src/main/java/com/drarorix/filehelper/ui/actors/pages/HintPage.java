/*
 * Builds a horizontally scrolling help page: three enlarged hint images over a shadow backdrop
 * three screens wide, plus a tab strip that tracks which image is selected. init() must run before
 * scroll() or getCurFocus(), because both use the tab that init() creates. scroll() measures how
 * far the keyboard-focused image sits from the camera's centre. When the move is allowed, it
 * records the distance and direction in inherited scroll state and steps the tab left or right.
 * getCurFocus() maps the tab index back to an item name, and show() and hide() toggle visibility
 * and draw order under a lock.
 */
package com.drarorix.filehelper.ui.actors.pages;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.BaseActor;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.ImageActor2;
import com.drarorix.filehelper.ui.actors.ScrollGroup;
import com.drarorix.filehelper.ui.actors.TabActor;
import com.drarorix.filehelper.utils.Axis;

public class HintPage extends ScrollPage{
    private boolean isInit = false;
    private TabActor tab;

    public boolean isInit() {
        return isInit;
    }

    public void init(){
        // Repeat calls return early, so the actors are never added twice.
        if(isInit)return;

        BaseActor bak = new ImageActor();
        bak.addInAdapterScreen(0,0, Axis.DesWidth*3, Axis.DesHeight);
        bak.setBack("image/shadow.png");
        bak.setCamera(camera);
        addActor(bak);

        for (int i=1;i<=3;i++){
            ImageActor2 myActor = new ImageActor2();
            myActor.setScale(1.25F,1.25F);
            // Each item is 960 wide and the items start 1200 apart (480, 1680, 2880), leaving a
            // 240 gap; i counts from 1 so that names and image files run from 1 to 3.
            myActor.addInAdapterScreen((960*(i-1))+480+(240*(i-1)),
                    270,960,540);
            // The origin is set after sizing, so the 1.25 scale grows around the item's centre.
            myActor.setOrigin(myActor.getWidth() / 2f, myActor.getHeight() / 2f);

            myActor.setName("hintitem-"+i);
            myActor.setBack(String.format("%s%d%s", "image/dir_",i,".png"));
            myActor.setCamera(camera);
            addActor(myActor);
        }

        tab = new TabActor();
        tab.addInAdapterScreen(846,50,228,36);
        tab.setBgChoose("image/tab_1.png");
        tab.setBgUnChoose("image/tab_2.png");
        tab.setPading(60);
        tab.setNeedFixedStageCamera(true);
        addActor(tab);

        setDefaultFocusStr("hintitem-1");
        isInit = true;
    }

    public String getCurFocus(){
        // The tab index is 0-based, so index 0 gives "hintitem-1".
        return String.format("%s%d",
                "hintitem-",tab.getIndex()+1);
    }

    private boolean isShowing = true;

    @Override
    public void scroll(ScrollGroup.ScrollOrientation orientation){
        synchronized (this){
            Actor a = getStage().getKeyboardFocus();
            // With nothing focused there is no reference point, so nothing scrolls.
            if(a==null)return;

            Vector2 position = new Vector2();
            a.localToStageCoordinates(position);
            float move_len = 0;
            boolean isCanMove = false;
            boolean isTabChooseRight = false;
            switch (orientation){
                case left:
                    // This is the focused item's centre minus half a screen minus the camera x;
                    // e.g. centre 1440, screen 1920 and camera 960 give 1440-960-960 = -480, so a
                    // left move is allowed and travels 480.
                    move_len = position.x + a.getWidth() / 2 - screenWidth / 2 -
                            camera.position.x;
                    isCanMove = move_len <= 0;
                    move_len = Math.abs(move_len);
                    isTabChooseRight = false;
                    break;
                case right:
                    // The offset is the same as for left, but a right move needs it to be
                    // non-negative and travels half a screen further; e.g. offset 240 on a 1920
                    // screen gives 960+240 = 1200.
                    move_len = position.x + a.getWidth() / 2 + -screenWidth / 2 -
                            camera.position.x;
                    isCanMove = move_len >= 0;
                    move_len = screenWidth/2 + move_len;
                    isTabChooseRight = true;
                    break;
            }
            // When the move is refused, the tab keeps its choice and the scroll state stays as it
            // was.
            if(isCanMove){
                scrollDistance = move_len;
                scrollOrientation = orientation;
                tab.doChoose(isTabChooseRight);
            }
        }
    }

    public synchronized void show() {
        // isShowing starts true, so show() has no effect until hide() has run.
        if(isShowing)return;
        toFront();
        setVisible(true);
        isShowing = true;
    }

    public synchronized void hide() {
        if(!isShowing)return;
        toBack();
        setVisible(false);
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        // Only the flag changes; visibility and draw order are left alone, so later show() and
        // hide() calls act on this value.
        isShowing = showing;
    }
}
