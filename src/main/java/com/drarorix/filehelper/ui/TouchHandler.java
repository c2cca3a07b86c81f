/*
 * Tap and long press both pass the point to check(), which is empty unless overridden, and both
 * return false.
 */
package com.drarorix.filehelper.ui;

public abstract class TouchHandler{
	protected BaseScreen mScreen;
	public TouchHandler(BaseScreen screen){
		mScreen = screen;
	}
	
	protected boolean tap(float x, float y, int count, int button){
		check(x, y);

		return false;
	}
	
	protected boolean longPress(float x, float y){
		check(x, y);
		
		return false;
	}
	
	public void check(float x, float y){
		
	}

}
