/*
 * A libgdx GestureDetector that passes gestures to its GestureListener and forwards key presses to
 * an optional OnKeyListener, whose return value decides whether the key counts as handled.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.input.GestureDetector;

/**
 * 手势识别，同时把按键交给 OnKeyListener 处理（Android 与 libgdx 的键值一致）
 */
public class MyDestureDector extends GestureDetector {
	private OnKeyListener keyListener;

	public MyDestureDector(GestureListener listener) {
		super(listener);
	}

	public void setKeyListener(OnKeyListener keyListener) {
		this.keyListener = keyListener;
	}

	@Override
	public boolean keyDown(int keycode) {
		// With no listener set, the key is reported to libgdx as unhandled.
		if (keyListener == null) {
			return false;
		}
		return keyListener.onkeydown(keycode);
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keyListener == null) {
			return false;
		}
		return keyListener.onkeyUp(keycode);
	}

	public interface OnKeyListener {
		boolean onkeyUp(int keyCode);

		boolean onkeydown(int keyCode);
	}
}
