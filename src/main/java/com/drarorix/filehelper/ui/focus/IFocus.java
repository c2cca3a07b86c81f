package com.drarorix.filehelper.ui.focus;

/**
 * Each method reports whether focus may move in that direction.
 */
public interface IFocus {
	/**
	 * 检测是否可以获取焦点
	 * @return 返回true表示可以获取焦点
	 */
	boolean left();
	/**
	 * 检测是否可以获取焦点
	 * @return 返回true表示可以获取焦点
	 */
	boolean right();
	/**
	 * 检测是否可以获取焦点
	 * @return 返回true表示可以获取焦点
	 */
	boolean up();
	/**
	 * 检测是否可以获取焦点
	 * @return 返回true表示可以获取焦点
	 */
	boolean down();
}
