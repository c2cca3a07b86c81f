/*
 * Drives focus and actions on the alert screen from keys. Up and down move between FocusActor
 * nodes using each actor's stored next-focus name; when an actor has none, one is computed and
 * stored so later presses reuse it. A scrollable parent scrolls in the same direction. OK acts on
 * the focused actor by its name, and back clears the texture cache and quits the alert activity
 * with false.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drarorix.filehelper.android.AlertActivity;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.ScrollGroup;
import com.drarorix.filehelper.ui.actors.pages.FileItemPage2;
import com.drarorix.filehelper.ui.cache.TextureCache;

public class AlertKeyHandler extends KeyHandler {

	private String lastFocus;

	public AlertKeyHandler(BaseScreen scr) {
		super(scr);
	}

	@Override
	protected void onKeyUp(int key) {
		switch (key) {

		}
	}

	@Override
	protected void back() {
		TextureCache.getInstance().clear();
		TextureCache.destory();
		AlertActivity.getInstance().quit(false);

	}

	@Override
	protected void down() {
		// 获取当前焦点
		Actor focusActor = mScreen.getFocusActor();
		if (focusActor == null) {
			// 复位焦点，找到下一个焦点
			mScreen.FocusDefaultActorOn();
			return;
		}
		//如果是在按钮处，按下时回到图标
		if(focusActor.getName().equals("alertPage-bt2")){
			Actor fileItemPage = mScreen.findActor("fileItemPage");
			if (fileItemPage != null) {
				String focusStr=((FileItemPage2) fileItemPage).getDefaultFocusStr();
				mScreen.focusChange(focusStr, (FocusActor) focusActor);
				return;
			}
		}
		// 判断焦点类型
		// 如果为FocusActor子类
		if (focusActor instanceof FocusActor) {
			String nextFocus = ((FocusActor) focusActor).getNextFocusDown();
			if (nextFocus == null) {

				// The fallback here is aboveOf, and its result is cached on the actor; if it finds
				// nothing, the press does nothing.
				nextFocus = aboveOf((FocusActor) focusActor);
				if (nextFocus == null) {
					return;
				}
				((FocusActor) focusActor).setNextFocusDown(nextFocus);
			}
			mScreen.setFocusActor(nextFocus);
			Group group = focusActor.getParent();
			if (group != null) {
				//父容器可滚动时向下滚动
				if (group != null && group instanceof ScrollGroup) {
					((ScrollGroup) group)
							.scroll(ScrollGroup.ScrollOrientation.down);
				}
			}
			mScreen.focusChange(nextFocus, (FocusActor) focusActor);

		}
	}

	@Override
	protected void left() {

	}

	@Override
	protected void right() {
	}

	@Override
	protected void up() {
		synchronized (this) {	
		// 获取当前焦点
		Actor focusActor = mScreen.getFocusActor();
		if (focusActor == null) {
			// 复位焦点，找到下一个焦点
			mScreen.FocusDefaultActorOn();
			return;
		}
		// bt1 is the top stop for up, so the press is ignored there.
		if (focusActor.getName().equals("alertPage-bt1")) {
			return;
		}
		// 判断焦点类型
		// 如果为FocusActor子类
		if (focusActor instanceof FocusActor) {
				String nextFocus = ((FocusActor) focusActor).getNextFocusUp();
				if (nextFocus == null) {
					
					nextFocus = downOf((FocusActor) focusActor);
					if (nextFocus == null) {
						// With no stored or computed upward target, focus moves to bt2.
						mScreen.focusChange("alertPage-bt2", (FocusActor) focusActor);
						return;
					}
					((FocusActor) focusActor).setNextFocusUp(nextFocus);
				}
				mScreen.setFocusActor(nextFocus);
				Group group = focusActor.getParent();
				if(group!=null){
					//父容器可滚动时向上滚动
					if (group != null && group instanceof ScrollGroup) {
						((ScrollGroup) group).scroll(ScrollGroup.ScrollOrientation.up);
					}
					
				}
				mScreen.focusChange(nextFocus, (FocusActor) focusActor);
				

		}
	}
	}

	@Override
	protected void ok() {
		// 获取当前焦点
		
		Actor focusActor = mScreen.getFocusActor();
		if(focusActor==null){
			return;
		}
		String name=focusActor.getName();
		if(name==null){
			return;
		}
		// Matches any name containing "fileitem-icon"; the "open" event is sent even if the page
		// lookup finds nothing.
		if (name.contains("fileitem-icon")) {
			Actor fileItemPage = mScreen.findActor("fileItemPage");
			if (fileItemPage != null) {
				((FileItemPage2) fileItemPage).doOpen(focusActor);

			}
			AlertActivity.getInstance().onEvent("open");
		}else if(name.equals("alertPage-bt1")){

			AlertActivity.getInstance().onEvent("jingru2");
			// bt1 quits with true, while bt2 goes through back(), which clears textures and quits
			// with false.
			AlertActivity.getInstance().quit(true);
		}else if(name.equals("alertPage-bt2")){

			AlertActivity.getInstance().onEvent("tuichu");
			back();
		}
		
	}

	public String getLastFocus() {
		return lastFocus;
	}

	public void setLastFocus(String lastFocus) {
		this.lastFocus = lastFocus;
	}
}
