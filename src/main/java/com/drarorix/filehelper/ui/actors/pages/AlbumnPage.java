/*
 * Shows a list of files as full-screen album items, paged one at a time with slide-and-fade
 * actions, and it can page forward on its own when left idle. addData builds one AlbumnItemActor
 * per file, named "albumnitem-" plus its index, and turnAlbumn later finds items by that name to
 * move them, fetch images ahead and clear images left behind. initV must run before addData and
 * turnAlbumn, since it creates the arrows they use and sets the two flags turnAlbumn checks. show
 * starts an 8-second timer and a background thread that counts idle seconds; the thread raises
 * isAutoPlayInvalid, and while that flag is set each timer tick turns one page forward.
 */
package com.drarorix.filehelper.ui.actors.pages;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.actors.AlbumnItemActor;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.ScrollGroup;
import com.drarorix.filehelper.ui.actors.UrlImgCallBack;
import com.drarorix.filehelper.utils.Axis;

import java.util.Iterator;
import java.util.List;

/**
 * 文件相册页
 */

public class AlbumnPage extends ScrollPage {

    /**
     * Guards startAuto so only one repeating task is scheduled at a time; stopAuto clears it
     * again.
     */
    private boolean isAutoStarting;
    private Timer timer;

    /**
     * These fields are read or written by the background thread as well as by the page's own
     * methods, hence volatile.
     */
    private volatile Thread backThread;
    private volatile boolean isBackThreadRunning;
    private volatile boolean isAutoPlayInvalid;
    /**
     * Milliseconds counted by backThread in steps of 1000, set back to 0 by setAutoPlayInvalid or
     * once it passes 7000.
     */
    private volatile long noOnKeyIntervalTime;

    private boolean isShowing = false;

    private ImageActor leftArrow;
    private ImageActor rightArrow;

    /**
     * Index of the item on screen; turnAlbumn moves it by one per call and fetchImgs loads images
     * starting from it.
     */
    private int curPageIndex = 0;

    public AlbumnPage() {
        super();
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
    }

    /**
     * doScroll and scroll are left empty, so ScrollPage's own scrolling does nothing here and
     * pages change only through turnAlbumn.
     */
    @Override
    public void doScroll() {

    }

    @Override
    public void scroll(ScrollGroup.ScrollOrientation orientation) {

    }

    public void initV() {
        leftArrow = new ImageActor();
        leftArrow.setName("arrow-left");
        leftArrow.addInAdapterScreen(50, 500, 54, 81);
        leftArrow.setBack("image/a.png");
        addActor(leftArrow);

        rightArrow = new ImageActor();
        rightArrow.setName("arrow-right");
        rightArrow.addInAdapterScreen(1816, 500, 54, 81);
        rightArrow.setBack("image/b.png");
        addActor(rightArrow);

        // turnAlbumn returns at once until both flags are true, so paging works only after initV.
        isCanTurnPage = true;
        isValidate = true;
    }

    private boolean isCanTurnPage;

    private boolean isValidate;
    private int albumnCount;

    public void addData(List<FileEntity> list, String curName) {
        int i = 0;
        boolean foundCur = false;
        int cur = -1;
        for (FileEntity file : list) {
            AlbumnItemActor item = new AlbumnItemActor();
            String name = file.getName();

            // items up to the current one sit on screen, later ones wait off to the right
            item.setPosition(foundCur ? Axis.DesWidth : 0, 0);

            // The position is set before this check, so the matching item itself sits at x 0 and
            // only the items after it start at Axis.DesWidth; if no name matches, no item is
            // visible and curPageIndex keeps its earlier value.
            if (name.equals(curName)) {
                cur = i;
                foundCur = true;
                curPageIndex = cur;
            }

            item.setSize(Axis.DesWidth, Axis.DesHeight);

            // turnAlbumn and fetchImgs look items up by this exact name, for example
            // "albumnitem-3".
            item.setName(String.format("%s%d", "albumnitem-", i));

            item.setOrigin(item.getWidth() / 2, item.getHeight() / 2);

            item.setData(file);
            item.setVisible(i == cur);

            addActor(item);

            i++;
        }
        setChildCount(i);
        albumnCount = i;

        // The arrows were added in initV before any item, so the items cover them; toFront lifts
        // an arrow above the items, and at either end that arrow is hidden instead. With 5 items
        // and curPageIndex 4, the left arrow is raised and the right one hidden.
        if (curPageIndex == 0) {
            leftArrow.setVisible(false);
        } else {
            leftArrow.toFront();
        }

        if (curPageIndex == albumnCount - 1) {
            rightArrow.setVisible(false);
        } else {
            rightArrow.toFront();
        }

        fetchImgs();
    }

    private void startAuto() {
        if (timer == null) {
            timer = new Timer();
        }

        if (isAutoStarting)
            return;

        // The first run comes 8 s after scheduling and then every 8 s; a tick pages forward only
        // while the idle flag is set, and past the last item turnAlbumn changes nothing.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (isAutoPlayInvalid) {
                    turnAlbumn(true);
                }
            }
        }, 8, 8);

        isAutoStarting = true;
    }

    private void stopAuto() {
        if (!isAutoStarting)
            return;

        if (timer != null) {
            // Dropping the timer lets startAuto build a fresh one on the next show.
            timer.clear();
            timer.stop();
            timer = null;
        }

        isAutoStarting = false;
    }

    /**
     * A new Thread is built after each stop, since a Java thread cannot be started twice. The loop
     * checks the flag only after each 1 s sleep, so it can run up to a second past stopBackThread;
     * a thread that is no longer backThread (stopped, or replaced by a later start) then ends.
     */
    private void startBackThread() {
        if (isBackThreadRunning)
            return;

        if (backThread == null) {
            backThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isBackThreadRunning && backThread == Thread.currentThread()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        noOnKeyIntervalTime += 1000;

                        // With a 1000 ms step the count first exceeds 7000 on the eighth loop,
                        // about 8 s without a reset, and then starts again from 0.
                        if (noOnKeyIntervalTime > 7*1000) {
                            isAutoPlayInvalid = true;
                            noOnKeyIntervalTime = 0;
                        }
                    }
                }
            });
        }

        isBackThreadRunning = true;
        backThread.start();
    }

    private void stopBackThread() {
        if (!isBackThreadRunning)
            return;

        isBackThreadRunning = false;

        if (backThread != null) {
            backThread = null;
        }
    }

    /**
     * Starts loading the current item and the two after it, found by name as turnAlbumn does (an
     * arrow may sit before the items among the children). Past the last item none is found.
     */
    private void fetchImgs() {
        synchronized (this) {
            try {
                for (int i = curPageIndex; i < curPageIndex + 3; i++) {
                    Actor actor = findActor(String.format("%s%d", "albumnitem-", i));
                    if (actor != null && actor instanceof UrlImgCallBack) {
                        ((UrlImgCallBack) actor).beginFetchImg();
                    }
                }
            } catch (Exception e){
            }
        }
    }

    @Override
    public void dispose() {
        Array<Actor> childs = getChildren();
        // Items are checked before plain ImageActor so each is disposed through its own type; the
        // arrows are disposed by the ImageActor branch.
        for (Actor c : childs) {
            if (c instanceof AlbumnItemActor){
                ((AlbumnItemActor) c).dispose();
            } else if (c instanceof ImageActor){
                ((ImageActor) c).dispose();
            }
        }
        super.dispose();
    }

    public void removeAll(){
        dispose();
        // Iterates over a copy because removeActor changes the children array that would otherwise
        // be looped over.
        Array<Actor> childs = new Array<Actor>(getChildren());
        for (Actor c : childs) {
            removeActor(c);
        }
    }

    public void show() {
        if (isShowing)
            return;

        // Slides the page to the stage origin over 0.85 s; hide slides it back off to the right.
        addAction(Actions.moveTo(0, 0, 0.85f));
        toFront();
        isShowing = true;
        startAuto();
        startBackThread();
    }

    public void hide() {
        if (!isShowing)
            return;

        addAction(Actions.moveTo(Axis.DesWidth, getPosY(), 1.2f, Interpolation.swingOut));
        isShowing = false;
        stopAuto();
        stopBackThread();
    }

    /**
     * direct true pages forward and false pages back; each step fetches images just ahead and
     * clears one item a few places behind, so only a small window of items holds images.
     */
    public void turnAlbumn(boolean direct) {
        if (!isCanTurnPage || !isValidate)
            return;

        int newIndex = curPageIndex;

        if (direct) {
            if (newIndex < albumnCount - 1) {

                newIndex++;
                Actor targetActor = findActor(String.format("%s%d", "albumnitem-", newIndex));

                if (targetActor != null) {
                    targetActor.setVisible(true);
                    targetActor.toFront();
                    // The item starts nearly transparent, so fadeIn runs from 0.1 to full alpha
                    // while it slides from x = Axis.DesWidth to 0.
                    targetActor.setColor(1, 1, 1, 0.1f);
                    targetActor.addAction(Actions.moveTo(0, 0, 0.45f));
                    targetActor.addAction(Actions.fadeIn(0.65f));

                    ((UrlImgCallBack) targetActor).beginFetchImg();
                    if (newIndex < albumnCount - 1) {
                        Actor actor1 = findActor(String.format("%s%d", "albumnitem-", newIndex + 1));
                        if (actor1 != null) {
                            ((UrlImgCallBack) actor1).beginFetchImg();
                        }
                    }

                    if (newIndex < albumnCount - 2) {
                        Actor actor2 = findActor(String.format("%s%d", "albumnitem-", newIndex + 2));
                        if (actor2 != null) {
                            ((UrlImgCallBack) actor2).beginFetchImg();
                        }
                    }

                    // Example: moving to index 5 fetches items 5 to 7 and clears and hides item 2,
                    // so items 3 to 7 hold images.
                    int releaseIndex = newIndex - 3;

                    if (releaseIndex >= 0) {
                        Actor releasedActor = findActor(String.format("%s%d", "albumnitem-", releaseIndex));
                        if (releasedActor != null){
                            ((AlbumnItemActor)releasedActor).clearImg();
                            releasedActor.setVisible(false);
                        }
                    }

                    if (newIndex < albumnCount - 1){
                        rightArrow.toFront();
                    } else {
                        // At the last item the right arrow is sent behind the items rather than
                        // hidden, so the items cover it.
                        rightArrow.toBack();
                    }

                    leftArrow.toFront();
                    leftArrow.setVisible(true);
                }

                // Incremented whether or not an item with the new name was found.
                curPageIndex++;

            }
        } else {
            if (newIndex > 0) {

                newIndex--;
                // newIndex + 1 is the item being left. It slides back off the right edge and fades out.
                Actor targetActor = findActor(String.format("%s%d", "albumnitem-", newIndex + 1));
                if (targetActor != null) {

                    targetActor.addAction(Actions.moveTo(Axis.DesWidth, 0, 0.45f));
                    targetActor.addAction(Actions.fadeOut(0.65f));

                    if (newIndex >= 0) {
                        Actor actor2 = findActor(String.format("%s%d", "albumnitem-", newIndex));
                        if (actor2 != null) {
                            // Items at or before the old current one already sit at x 0, so making
                            // this one visible is enough while the leaving item slides away.
                            actor2.setVisible(true);
                            ((UrlImgCallBack) actor2).beginFetchImg();

                        // Example: stepping back to index 4 with 10 items clears item 8, since 8 <
                        // 9; with 9 items the same step clears nothing.
                        if (newIndex + 4 < albumnCount - 1){
                                Actor releasedActor = findActor(String.format("%s%d", "albumnitem-", newIndex + 4));
                                if (releasedActor != null){
                                    ((AlbumnItemActor)releasedActor).clearImg();
                                    releasedActor.setVisible(false);
                                }
                            }
                        }
                    }

                    if (newIndex > 0){
                        leftArrow.toFront();
                    } else {
                        leftArrow.toBack();
                    }

                    rightArrow.toFront();
                    rightArrow.setVisible(true);
                }
                curPageIndex--;
            }
        }

    }

    public boolean isAutoPlayInvalid() {
        return isAutoPlayInvalid;
    }

    /**
     * Also zeroes the idle counter, so the background thread counts a fresh 8 s before it can
     * raise the flag again.
     */
    public void setAutoPlayInvalid(boolean isAutoPlayInvalid) {
        this.isAutoPlayInvalid = isAutoPlayInvalid;
        noOnKeyIntervalTime = 0;
    }

    /**
     * Always 0, so hide slides the page straight along the x axis.
     */
    private float getPosY(){
        return 0;
    }
}
