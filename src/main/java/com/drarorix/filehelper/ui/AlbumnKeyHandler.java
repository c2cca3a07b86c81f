/*
 * Maps keys on the album screen to actions on the actor named "albumnPage", which
 * AlbumnScreen.show creates. Left and right turn the album, throttled by one shared timestamp.
 * Every direction and the OK key call setAutoPlayInvalid(false) on the page. Back hides the album
 * and returns to the main screen after a delay.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.StartGame;
import com.drarorix.filehelper.ui.actors.pages.AlbumnPage;
import com.drarorix.filehelper.ui.actors.pages.AnimationListener;

public class AlbumnKeyHandler extends KeyHandler {
	public AlbumnKeyHandler(BaseScreen scr) {
		super(scr);
	}

	@Override
	protected void onKeyUp(int key) {
		switch (key) {

		}
	}
	private long lastKeyTime;
	@Override
	protected void back() {
		// removeAlbumn runs at once inside delarySwitchSeceen; after 0.5 s this screen is disposed
		// and the game switches to its main screen.
		if(mScreen instanceof AlbumnScreen){
			((AlbumnScreen) mScreen).delarySwitchSeceen(new AnimationListener() {
				
				@Override
				public void onAnimationStart() {
					((AlbumnScreen) mScreen).removeAlbumn();
					
				}
				
				@Override
				public void onAnimationEnd() {
					// 后退事件
					mScreen.dispose();
					StartGame.getInstance().setScreen(
							StartGame.getInstance().getMainScreen());
					
				}
			},0.5f);
		}
	}

	@Override
	protected void down() {
		Actor page = mScreen.findActor("albumnPage");
		if (page == null) {
			return;
		}
		((AlbumnPage) page).setAutoPlayInvalid(false);
	}

	@Override
	protected void up() {
		Actor page = mScreen.findActor("albumnPage");
		if (page == null) {
			return;
		}
		((AlbumnPage) page).setAutoPlayInvalid(false);
	}

	@Override
	protected void left() {
		// 上一页
		if(chechTime()){
			return;
		}
		synchronized (this) {	
		Actor page = mScreen.findActor("albumnPage");
		if (page == null) {
			return;
		}
		((AlbumnPage) page).setAutoPlayInvalid(false);
		((AlbumnPage) page).turnAlbumn(false);

	}
	}

	@Override
	protected void right() {
		// 下一页
		if(chechTime()){
			return;
		}
		synchronized (this) {	
		Actor page = mScreen.findActor("albumnPage");
		if (page == null) {
			return;
		}
		((AlbumnPage) page).setAutoPlayInvalid(false);
		((AlbumnPage) page).turnAlbumn(true);

	}
	}

	@Override
	protected void ok() {
		//取消自动播放
		Actor page = mScreen.findActor("albumnPage");
		if (page == null) {
			return;
		}
		((AlbumnPage) page).setAutoPlayInvalid(false);

	}

	/**
	 * Returns true to drop a press that arrives under 920 ms after the last accepted one; only
	 * accepted presses move lastKeyTime. E.g. if a press is accepted at 1000, one at 1500 is
	 * dropped (500 ms) and one at 1950 is accepted (950 ms).
	 */
	private boolean chechTime(){
		long currentTimeMillis=System.currentTimeMillis();
		if((currentTimeMillis-lastKeyTime)<920){
			return true;
		}
		lastKeyTime=currentTimeMillis;
		return false;
	}
}
