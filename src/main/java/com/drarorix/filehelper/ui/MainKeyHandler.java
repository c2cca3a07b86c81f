/*
 * Translates remote-control keys into focus moves, page actions and app exit for the main screen,
 * working on actors it finds by name through the screen. Each direction handler first tries the
 * focused actor's stored next-focus name, then falls back to the inherited neighbour lookup and
 * caches what it finds on the actor. When there is no neighbour, the file item page scrolls the
 * list instead. lastFocus records where focus should return when the list or the hint page is
 * left, and isShowMarkView freezes navigation while the mark view is open. Releasing a key
 * schedules a delayed list refresh, and the next navigation or ok key cancels it.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Timer;
import com.dalsaria.agreement.ui.AgreementManager;
import com.dalsaria.edeviceid.LogUtil;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListenerAdapter;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.MarkView;
import com.drarorix.filehelper.ui.actors.ScrollGroup;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.ui.actors.ToastActor;
import com.drarorix.filehelper.ui.actors.pages.FileItemPage;
import com.drarorix.filehelper.ui.actors.pages.HintPage;
import com.drarorix.filehelper.ui.actors.pages.MPage;
import com.drarorix.filehelper.ui.cache.TextureCache;
import com.drarorix.filehelper.utils.Tool;

public class MainKeyHandler extends KeyHandler {
	/**
	 * Holds the pending list-refresh task. Every direction key and ok clear it, and killApp stops
	 * it.
	 */
	private Timer timer = null;
	/**
	 * Name of the actor that focus should return to: the header button that down() left for the
	 * list, or the button that opened the hint page. It is null after the file page is entered
	 * from the intro page.
	 */
	private String lastFocus;

	public MainKeyHandler(BaseScreen screen) {
		super(screen);
		timer = new Timer();
	}
	
	/**
	 * While true, all four direction handlers, ok and onKeyUp return early, so only back acts;
	 * back resets it when it hides the view.
	 */
	private boolean isShowMarkView;//标识是否显示二维码

	@Override
	protected void back() {	
		if(mScreen==null){
			return;
		}
		
		// Overlays close in a fixed order: a focused hint page, then a focused mark view, then a
		// mark view opened while focus stayed outside it. Only when none of these applies does
		// back start the exit ad.
		Actor focusActor = mScreen.getFocusActor();
		if(focusActor != null){			
			Group parent = focusActor.getParent();
			if(parent!=null && parent instanceof HintPage){
				((HintPage) parent).hide();
				// Focus goes back to the button that opened the hint page, which ok() saved in
				// lastFocus.
				mScreen.focusChange(getLastFocus(), (FocusActor) focusActor);
			    LogUtil.e("back", "333");
			    return;
			}else if(parent !=null && parent instanceof MarkView){
				MarkView mKView = (MarkView) parent;
				if(mKView.isShowing()){
					mKView.hide();
					isShowMarkView = false;
					LogUtil.e("back", "444");
					return;
				}
			}
		}
		
		if(isShowMarkView){
			// The view is looked up by name, because focus need not be inside it.
			MarkView mKView = (MarkView)mScreen.findActor("markView");
			if(mKView.isShowing()){
				LogUtil.e("back", "555");
				mKView.hide();
				isShowMarkView = false;
				return;
			}
		}
		
		quitADV();		
	}
	
	/**
	 * 显示“再按一次返回键退出”提示，提示已显示时直接退出应用
	 */
	private void showQuitToast(boolean isShowToast) {
		Actor actor = mScreen.findActor("toast");
		if(actor != null){
			ToastActor toast = (ToastActor) actor;
			if(toast.isShow()){				
				killApp();
			}else{
				if(toast.getFont() == null){
					toast.setFontByText(Tool.isLunageSettingChinese()?"再按一次返回键退出":"press back again to exit", 40);
					LogUtil.e("back", "777 == "+toast.getText());
					toast.setTextAlign(TextActor.TEXT_ALIGN.center);
				}
				if(isShowToast){
					toast.show();
				}
			}			
		}
	}

	/**
	 * Stops the refresh timer first, so a pending refresh cannot run against the disposed screen.
	 * It then releases the cached textures and asks the launcher to quit.
	 */
	private void killApp() {
		LogUtil.e("back", "666");
		if(timer != null)
		    timer.stop();
		mScreen.dispose();
		//回收贴图纹理显存
		TextureCache.getInstance().clear();
		TextureCache.destory();
		AndroidLauncher.getInstance().quit();
	}

	/**
	 * While an exit or splash ad is showing, back does nothing. Otherwise only onFinished and
	 * onFailed end the app, and the other callbacks do nothing here.
	 */
	public void quitADV() {
		if (!DalsariaAdManager.getInstance().isExitOrSplashShowing()) { // 退出或打开页面 只能展示一个
			IAdContainer exitAdContainer = DalsariaAdManager.getInstance().createExitAdContainer(AndroidLauncher.getInstance());
			exitAdContainer.setOnAdDisplayListener(new OnAdDisplayListenerAdapter() {

				@Override
				public void onTriggered() {
				}

				@Override
				public void onTerminated() {
				}

				@Override
				public void onFinished() {
					LogUtil.e("back", "onFinished");
					killApp();
				}

				@Override
				public void onFailed(Throwable throwable) {
					super.onFailed(throwable);
					LogUtil.e("back", "onFailed");
					killApp();
				}

				@Override
				public void onClosed() {
				}

				@Override
				public void onSkipped() {
				}

			});
			exitAdContainer.open(false);
		}
	}

	/*===========================开始按键监听处理===========================*/
	protected void down(){
		if(isShowMarkView) return;
		
		Actor focusActor = mScreen.getFocusActor();
		// With nothing focused, the key only restores the screen's default focus; up, left and
		// right do the same.
		if(focusActor==null){
			mScreen.FocusDefaultActorOn();
			return;
		}
		
		// A direction key cancels the refresh that the previous key release scheduled in onKeyUp.
		timer.clear();
		
		if(focusActor instanceof FocusActor){			
			String name = focusActor.getName();
			// Every header button leads into the list at the file item page's default focus.
			if(name!=null && name.equals("filePage-helpbt") || name.equals("filePage-mark") || 
					name.equals("filePage-message_bg") || name.equals("message_bg2") || 
					name.equals("filePage-setting")){
				Actor actor = mScreen.findActor("fileItemPage");
				if(actor!=null){
					FileItemPage fp = (FileItemPage) actor;
					String defaultFocusActor = fp.getDefaultFocusStr();
					// With no default focus, focus goes to the recommended-apps button if the file
					// page shows it, and lastFocus is left unchanged.
					if(defaultFocusActor == null){
						Actor pageActor = mScreen.findActor("filePage");
						if(pageActor!=null && ((MPage)pageActor).isRecomandAppButtonShow()){
							mScreen.focusChange("nodata-apps", (FocusActor) focusActor);
							return;
						}
					}
					mScreen.focusChange(defaultFocusActor, (FocusActor) focusActor);
					setLastFocus(name);
					// Marks the first row's label while focus is inside the list.
					Actor fileLableActor = mScreen.findActor("fileitem-label-0");
					if(fileLableActor != null){
						((TextActor)fileLableActor).setNeedMargreen(true);
					}
					return;
				}
			}else if(name!=null && name.equals("nodata-apps")){
				return;
			}
			
			FocusActor selectedFA = (FocusActor) focusActor;
			String desFocusActor = selectedFA.getNextFocusDown();
			
			// A stored down target is not focused directly: the move is handed to the file item
			// page. Only a fresh lookup result is cached and then focused.
			if(desFocusActor==null){
				desFocusActor = aboveOf(selectedFA);
				if(desFocusActor == null){
					Actor actor = mScreen.findActor("fileItemPage");
					if(actor!=null){
						((FileItemPage) actor).onItemSelectChanged(mScreen, ScrollGroup.ScrollOrientation.down);
					}
					return;
				}else{
					selectedFA.setNextFocusDown(desFocusActor);
				}
				
				mScreen.focusChange(desFocusActor, selectedFA);
			}else{
				Actor actor = mScreen.findActor("fileItemPage");
				if(actor!=null){
					((FileItemPage) actor).onItemSelectChanged(mScreen, ScrollGroup.ScrollOrientation.down);
				}
			}
		}
	}

	protected void up() {
		if(isShowMarkView) return;
		
		synchronized (this) {
			Actor focusActor = mScreen.getFocusActor();
			if(focusActor==null){
				mScreen.FocusDefaultActorOn();
				return;
			}
			
			timer.clear();
			if(focusActor instanceof FocusActor){
				String name = focusActor.getName();
				// From the recommended-apps button, up goes to whichever message panel is visible,
				// preferring filePage-message_bg.
				if(name!=null && name.equals("nodata-apps")){
					if(mScreen.findActor("filePage-message_bg").isVisible())
						mScreen.focusChange("filePage-message_bg", (FocusActor) focusActor);
					else
						mScreen.focusChange("message_bg2", (FocusActor) focusActor);
					return;
				}
				
				FocusActor selectedFA = (FocusActor) focusActor;
				// The message panels form the top row, so up stops there.
				if( (name!=null && name.equals("filePage-message_bg")) || name.equals("message_bg2")){
					return;
				}
				// Unlike down(), a stored up target is focused directly; only a missing one
				// triggers the lookup and caching.
				String desFocusActor = selectedFA.getNextFocusUp();
				if(desFocusActor==null){
					desFocusActor = downOf(selectedFA);
					if(desFocusActor == null) {
						// The first-row buttons leave the list for the header button saved by
						// down(), or "filePage-helpbt" if none was saved or it is gone (the intro
						// page's help button). The label margin that down() turned on is turned off again.
						if(focusActor.getName().equals("fileitem-bt1-0") || focusActor.getName().equals("fileitem-bt2-0")){
							String last = getLastFocus();
							mScreen.focusChange(last==null || mScreen.findActor(last)==null?"filePage-helpbt":last, (FocusActor) focusActor);
							Actor fileLableActor = mScreen.findActor("fileitem-label-0");
							if(fileLableActor != null){
								((TextActor)fileLableActor).setNeedMargreen(false);
							}
							return;
						}else{
							// Any other actor with nothing above it lets the file item page scroll
							// the list up.
							Actor actor = mScreen.findActor("fileItemPage");
							if(actor!=null){
								((FileItemPage) actor).onItemSelectChanged(mScreen, ScrollGroup.ScrollOrientation.up);
							}
							return;
						}
					}else{
						selectedFA.setNextFocusUp(desFocusActor);
					}
				}
				
				mScreen.focusChange(desFocusActor, selectedFA);
			}
		}
	}
	
	protected void left() {
		if(isShowMarkView) return;
		
		synchronized (this) {
			Actor focusActor = mScreen.getFocusActor();
			if(focusActor==null){
				mScreen.FocusDefaultActorOn();
				return;
			}
			
			timer.clear();
			if(focusActor instanceof FocusActor){						
				// Left stops on any actor whose name contains fileitem-bt1.
				if(focusActor.getName().contains("fileitem-bt1")){
					return;
				}
				
				FocusActor selectedFA = (FocusActor) focusActor;
				String desFocusActor = "";
				
				// filePage-mark goes left to whichever message panel is visible, and that choice
				// is stored as its next-left target.
				if(selectedFA.getName().equals("filePage-mark")){
					if(mScreen.findActor("filePage-message_bg").isVisible())
						desFocusActor = "filePage-message_bg";
					else					
						desFocusActor = "message_bg2";
					selectedFA.setNextFocusLeft(desFocusActor);
				}else if(selectedFA.getName().equals("message_bg2")){
					if(!mScreen.findActor("filePage-message_bg").isVisible()){
						return;
					}
					desFocusActor = "filePage-message_bg";
				}else{
					desFocusActor = selectedFA.getNextFocusLeft();
					if(desFocusActor==null){
						desFocusActor = leftOf(selectedFA);
						if(desFocusActor == null){
							return;
						}else{
							selectedFA.setNextFocusLeft(desFocusActor);
						}
					}
				}
				
				// A button inside a scroll group also scrolls the group left. This happens before
				// the focus change, whereas right() scrolls after it.
				Group parent = selectedFA.getParent();
				if(parent!=null && parent instanceof ScrollGroup){
					((ScrollGroup) parent).scroll(ScrollGroup.ScrollOrientation.left);
				}
				
				mScreen.focusChange(desFocusActor, selectedFA);
			}
		}
	}

	protected void right() {
		if(isShowMarkView) return;
		
		Actor focusActor = mScreen.getFocusActor();
		if(focusActor==null){
			mScreen.FocusDefaultActorOn();
			return;
		}
		
		timer.clear();
		if(focusActor instanceof FocusActor){			
			FocusActor selectedFA = (FocusActor) focusActor;
			String desFocusActor = selectedFA.getNextFocusRight();
			
			// When message_bg2 is hidden, right from filePage-message_bg ignores any stored target
			// and goes straight to filePage-mark.
			if(selectedFA.getName().equals("filePage-message_bg")){
				if(!mScreen.findActor("message_bg2").isVisible()){
					mScreen.focusChange("filePage-mark", (FocusActor) focusActor);
					return;
				}
			}
			
			if(desFocusActor==null){
				desFocusActor = rightOf(selectedFA);
				if(desFocusActor == null){
					return;
				}else{
					selectedFA.setNextFocusRight(desFocusActor);
				}
			}
					
			mScreen.focusChange(desFocusActor, selectedFA);
			Group parent = selectedFA.getParent();
			if(parent!=null && parent instanceof ScrollGroup){
				((ScrollGroup) parent).scroll(ScrollGroup.ScrollOrientation.right);
			}
		}
	}

	/**
	 * Runs the focused actor's action, chosen by its name; MainTouchHandler also calls it after a
	 * tap. The mark-view check comes after timer.clear(), so even a blocked ok cancels a pending
	 * refresh.
	 */
	protected void ok() {
		Actor focusActor = mScreen.getFocusActor();
		if(focusActor == null){
			return;
		}
		String focusName = focusActor.getName();
		if(focusName==null){
			return;
		}		
		timer.clear();
		if(isShowMarkView){
			return;
		}
		
		if(focusName.equals("filePage-setting")){
			AgreementManager.getInstance().showSettingPage();
		}else if(focusName.endsWith("onesPage-bt2") || focusName.equals("filePage-helpbt")){
			Actor actor = mScreen.findActor("hintPage");
			if(actor != null) {
				HintPage page = (HintPage) actor;
				if(!page.isInit()){
					page.init();
				}
				page.show();
				
				mScreen.focusChange(page.getCurFocus(), (FocusActor) focusActor);
				setLastFocus(focusActor.getName());
				// A separate event is reported for each of the two openers.
				if(focusName.endsWith("onesPage-bt2")){
					AndroidLauncher.getInstance().onEvent("sybz1");
				}else{
					AndroidLauncher.getInstance().onEvent("sybz2");
				}
			}
		}else if(focusName.equals("onesPage-bt1")){
			// The intro page's first button reveals the file page and starts fetching its data
			// before focusing it.
			Actor actor = mScreen.findActor("filePage");
			if(actor != null) {
				MPage mpage = (MPage) actor;
				mpage.show();
				mpage.fetchData();
				
				mScreen.focusChange(mpage.getDefaultFocusStr(), (FocusActor) focusActor);
				// The intro page's Help is no header button for up() to return to.
				setLastFocus(null);
				AndroidLauncher.getInstance().onEvent("jingru");
			}
		}else if(focusName.contains("fileitem-bt2")){
			Actor actor = mScreen.findActor("fileItemPage");
			if(actor!=null){
				((FileItemPage) actor).doDelete(mScreen, focusActor);
			}
			AndroidLauncher.getInstance().onEvent("delete");
		}else if(focusName.contains("fileitem-bt1")){
			Actor actor = mScreen.findActor("fileItemPage");
			if(actor!=null){
				((FileItemPage) actor).doOpen(focusActor);
			}
		}else if(focusName.equals("filePage-mark")){
			// Setting isShowMarkView here freezes navigation until back hides the view.
			Actor actor = mScreen.findActor("markView");
			if(actor!=null){
				((MarkView)actor).show();
				isShowMarkView = true;
			}
			AndroidLauncher.getInstance().onEvent("ckewm");
		}else if(focusName.equals("nodata-apps")){
			Actor actor = mScreen.findActor("filePage");
			if(actor!=null){
				((MPage)actor).doOpenRecomandApps();
			}
		}else if(focusName.equals("filePage-message_bg") || focusName.equals("message_bg2")){
			AndroidLauncher.getInstance().onEvent("onClickMainMessageVIew");
		}
	}

	/**
	 * Releasing any key other than back, enter or center restarts a 0.65-second countdown. The
	 * file item page is cleared and refetched only if no navigation or ok key clears the timer
	 * first. So a quick run of arrow presses refreshes once, 0.65 seconds after the last release.
	 */
	protected void onKeyUp(int keyCode){
		if(isShowMarkView) return;
		
		if(keyCode==Keys.BACK || keyCode==Keys.ENTER || keyCode==Keys.DPAD_CENTER) return;
		final FileItemPage fp = (FileItemPage) mScreen.findActor("fileItemPage");
		if(fp == null) return;
		timer.clear();
		timer.start(); // rejoin libgdx's timer thread, which the alert panel's app replaces
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				fp.clearAndFetchNew();
			}
		}, 0.65f);
	}

	public String getLastFocus() {
	    return lastFocus;
	}
	
	public void setLastFocus(String lastFocus) {
	    this.lastFocus = lastFocus;
	}

	public interface XLeft{
		public void leftFocus();
	}
}
