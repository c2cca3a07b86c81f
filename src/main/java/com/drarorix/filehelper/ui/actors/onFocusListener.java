package com.drarorix.filehelper.ui.actors;

/**
 * 焦点改变
 */
public interface onFocusListener {
    /**
     * 焦点改变
     *
     * @param focused 当前焦点状态
     */
    void onFocus(boolean focused);
}
