/*
 * Key handling for DownScreen: left and right move focus between sibling FocusActors, ok acts on
 * the page's two buttons, back runs the screen's exit animation, and up, down and key-up do
 * nothing.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.pages.DownloadPage;

public class DownKeyHandler extends KeyHandler {

	public DownKeyHandler(BaseScreen screen) {
		super(screen);
	}

	private long lastKeyTime;

	@Override
	protected void left() {
		Actor currentFocus=mScreen.getFocusActor();//当前获得焦点的元素
		// With no focus yet, the first press only restores the default focus.
		if (currentFocus ==null){
			mScreen.FocusDefaultActorOn();
			return;
		}
		if (currentFocus instanceof FocusActor){
			// An actor whose name contains fileitem-bt1 never moves focus to the left.
			if (currentFocus.getName().contains("fileitem-bt1")){
				return;
			}
			FocusActor focusActor = (FocusActor)currentFocus;
			String nextFocus=focusActor.getNextFocusLeft();
			// The neighbour is computed by geometry only the first time and cached on the actor,
			// so later presses reuse that name even if the layout changes.
			if (nextFocus ==null){
				nextFocus=leftOf(focusActor); //获取左边的元素
				if (nextFocus ==null){
					return;
				}
				focusActor.setNextFocusLeft(nextFocus);	
			}	
			mScreen.focusChange(nextFocus,focusActor);
		}

	}

	@Override
	protected void right() {
		Actor currentFocus = mScreen.getFocusActor();
		if (currentFocus ==null){
			mScreen.FocusDefaultActorOn();
			return;
		}
		
		if (currentFocus instanceof FocusActor){
			FocusActor focusActor = (FocusActor)currentFocus;
			String nextFocus=focusActor.getNextFocusRight();
			if (nextFocus ==null){
				nextFocus=rightOf(focusActor); //获取右边的元素
				if (nextFocus ==null){
					return;
				}
				focusActor.setNextFocusRight(nextFocus);	
			}
			mScreen.focusChange(nextFocus,focusActor); 		
		}
	}

	@Override
	protected void ok() {
		Actor currentFocus = mScreen.getFocusActor();
		if (currentFocus == null){
			return;
		}
		String name=currentFocus.getName();
		if (name == null){
			return;
		}
		// down-bt1 starts the download through its parent DownloadPage; down-bt2 behaves like the
		// back key.
		if (name.equals("down-bt1")){
			
			Group mgroup = currentFocus.getParent();
			if ((mgroup !=null) && (mgroup instanceof DownloadPage)){
				((DownloadPage) mgroup).OnClickDownload();
			}
			
		}else if(name.equals("down-bt2")){
			back();
		}

	}

	@Override
	protected void up() {

	}

	@Override
	protected void down() {

	}

	@Override
	protected void back() {
		if(mScreen instanceof DownScreen){
			((DownScreen) mScreen).exit(0.5f);
		}
	}

	@Override
	protected void onKeyUp(int keyCode) {

	}

}
