/*
 * Converts between screen pixels and a 1920x1080 design space. For example, on a 1280-wide screen
 * toStageX(640) gives 960 and ScaleX(960) gives 640.
 */
package com.drarorix.filehelper.utils;

import com.badlogic.gdx.Gdx;

public class Axis {
	public static float DesWidth = 1920;
	public static float DesHeight = 1080;
	/**
	 * These are read once at class load, so Gdx.graphics must exist first; the static block then
	 * raises any height below 720 to 720.
	 */
	public static float width = Gdx.graphics.getWidth();
	public static float height = Gdx.graphics.getHeight();
	public static float destity = Gdx.graphics.getDensity();
	
	static{
		if (height==672)height=720;
		if (height<720)height=720;
	}

	
	public static float toStageX(float x){
		return x*DesWidth/width;
	}
	 
	public static float toStageY(float y){
		return y*DesHeight/height;
	}
	
	public static float ScaleX(float x){
		return x*width/DesWidth;
	}
	 
	public static float ScaleY(float y){
		return y*height/DesHeight;
	}
}
