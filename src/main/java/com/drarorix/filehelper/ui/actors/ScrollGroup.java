/*
 * Holds the shared state for scrollable groups: a child count, the current direction, rollback
 * flags, a rollback distance and a per-step scroll speed. Subclasses implement scroll and rollBack
 * and are expected to read these fields. The speed is first derived from the design screen size
 * and can later be replaced, either directly or through a speed type. The two distance-based
 * methods do nothing here unless a subclass overrides them.
 */
package com.drarorix.filehelper.ui.actors;

import com.drarorix.filehelper.utils.Axis;

/**
 * 可滚动容器
 */
public abstract class ScrollGroup extends BaseGroup {

    /**
     * Only setChildCount changes this number; nothing in this class counts the group's real
     * children.
     */
    private int childCount;
    /**
     * 容器子类数量
     *
     * @return 容器子类数量
     */
    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int value){
        childCount = value;
    }

    /**
     * 滚动/回弹方向
     */
    public enum ScrollOrientation {
        left,
        right,
        up,
        down
    }

    /**
     * 当前滚动/回弹方向
     */
    protected ScrollOrientation scrollOrientation;

    /**
     * Protected flags for subclasses; this class never reads or writes them.
     */
    protected boolean isRollBackUping;  // 向上回弹中
    protected boolean isRollBackDowning;   //向下回弹中
    protected float screenHeight = Axis.DesHeight;
    protected float screenWidth = Axis.DesWidth;
    /**
     * Field initializers run in order, so screenHeight and screenWidth above are already set when
     * this default is computed from the smaller of the two.
     */
    protected float scrollSpeed = Math.min(screenHeight, screenWidth) / 95f;
    protected ScrollSpeedType speedType = ScrollSpeedType.medium;

    /**
     * 滚动速度
     * @return 滚动速度
     */
    public float getScrollSpeed() {
        return scrollSpeed;
    }

    /**
     * Replaces the speed directly, so speedType can then disagree with the speed actually in use.
     */
    public void setScrollSpeed(float value) {
        scrollSpeed = value;
    }

    public ScrollSpeedType getSpeedType() {
        return speedType;
    }

    /**
     * Derives the speed from the stored screen size: with width 1920 and height 1080, fast gives
     * 32, slow gives 18 and medium gives 30. Which type is quicker therefore depends on the
     * screen's proportions.
     */
    public void setSpeedType(ScrollSpeedType value) {
        speedType = value;
        switch (value) {
            case fast:
                scrollSpeed = screenWidth / 60f;
                break;
            case slow:
                scrollSpeed = screenHeight / 60f;
                break;
            case medium:
                scrollSpeed = (screenWidth + screenHeight) / 100f;
                break;
        }
    }

    /**
     * 回弹距离[rollBackDistance] setter getter
     * @return 回弹距离
     */
    public float getRollBackDistance() {
        return rollBackDistance;
    }

    public void setRollBackDistance(float rollBackDistance) {
        this.rollBackDistance = rollBackDistance;
    }

    /**
     *  回弹距离
     */
    private float rollBackDistance;

    /**
     * 每次滚动的距离
     */
    protected  float scrollDistance;
    /**
     * 回弹操作
     * @param status 回弹方向
     */
    public abstract void rollBack(ScrollOrientation status);

    /**
     * 滑动
     * @param status 滑动方向
     */
    public abstract void scroll(ScrollOrientation status);

    /**
     * 按确定距离滚动
     * @param direction 滚动方向
     * @param index 滚动items数量
     */
    public void scrollByDistance(ScrollOrientation direction, int index) {
    }

    /**
     * 回弹距离
     * @param distance 回弹距离
     * @param direction 回弹方向
     */
    public void rollBackByDistance(float distance, ScrollOrientation direction) {
    }
    /**
     * 滚动速度:medium\fast\slow
     */
    public enum ScrollSpeedType {
        fast,
        medium,
        slow
    }

}
