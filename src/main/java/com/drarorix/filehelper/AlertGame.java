/*
 * libGDX game with a single AlertScreen; create() stores this object in the static field that
 * getInstance() otherwise fills lazily.
 */
package com.drarorix.filehelper;

import com.badlogic.gdx.Game;
import com.drarorix.filehelper.ui.AlertScreen;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class AlertGame extends Game {
	public static AlertGame game;
	private AlertScreen screen;
	
	/**
	 * Empties the shared TextureCache each time a game object is constructed.
	 */
	public AlertGame(){
		TextureCache.getInstance().clear();
	}
	
	@Override
	public void create () {
		game = this;
		screen = new AlertScreen();
		setScreen(screen);
	}
	
	public static AlertGame getInstance(){
		if(game == null) game = new AlertGame();
		return game;
	}
	
}
