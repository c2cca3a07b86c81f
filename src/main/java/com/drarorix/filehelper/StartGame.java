/*
 * libGDX game that opens on a MainScreen and keeps a reference to it, reachable through
 * getInstance().getMainScreen(); create() registers this object as the static instance.
 */
package com.drarorix.filehelper;

import com.badlogic.gdx.Game;
import com.drarorix.filehelper.ui.MainScreen;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class StartGame extends Game {
	public static StartGame game;
	private MainScreen mainScreen;
	
	public StartGame(){
		TextureCache.getInstance().clear();
	}
	
	@Override
	public void create () {
		game = this;
		mainScreen = new MainScreen();
		setScreen(mainScreen);
	}
	
	public static StartGame getInstance(){
		if(game == null) game = new StartGame();
		return game;
	}
	
	/**
	 * Null until create() has run.
	 */
	public MainScreen getMainScreen() {
		return mainScreen;
	}
	
}
