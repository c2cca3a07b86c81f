/*
 * Callbacks for image fetching: beginFetchImg signals the start, and onBack receives the Texture.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;

/**
 * description：图片获取回调接口
 */

public interface UrlImgCallBack {
    void onBack(Texture texture);

    /**
     * 开始获取
     */
    void beginFetchImg();
}
