/*
 * Base Activity that reports resume and pause to MobclickAgent. While it is resumed, it forwards
 * each key press to a BlankDoor built with the app channel. onResume builds a fresh BlankDoor each
 * time, and onPause removes its observer.
 */
package com.drarorix.filehelper.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dalsaria.blankdoor.BlankDoor;
import com.drarorix.filehelper.utils.ChannelUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

    /**
     * Null until the first onResume, which is why onKeyDown checks it before use.
     */
    private BlankDoor blankDoor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //开关按键处理
        if (blankDoor != null) {
            blankDoor.keyDown(keyCode);
            Log.d("BaseActivity", "keyCode:" + keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initBlankDoor() {
        blankDoor = new BlankDoor(this, ChannelUtils.getChannel(this));
        // Android key codes 21, 22, 21, 22, 20 are DPAD left, right, left, right, down.
        blankDoor.setBlankDoorRules(new int[]{21, 22, 21, 22, 20});//使用自己定义
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        initBlankDoor();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (blankDoor != null) {
            blankDoor.removeObserver();
        }
    }
}
