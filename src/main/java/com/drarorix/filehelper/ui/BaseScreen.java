/*
 * Base for the app's scene2d screens: it clears the frame, sends input to a key handler and a
 * touch handler, and manages keyboard focus by actor name on its Stage. show() installs a
 * MyDestureDector with this screen as gesture listener and a key listener that forwards to
 * mKeyHandler, so subclasses only need to assign mKeyHandler, mTouchHandler and mStage. The focus
 * helpers return null or do nothing until a subclass has created mStage. Flings are turned into
 * D-pad key codes, and onUp schedules a delayed onKeyUp on a timer that hide() clears.
 */
package com.drarorix.filehelper.ui;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.drarorix.filehelper.ui.actors.FocusActor;

public class BaseScreen implements Screen , MyDestureDector.GestureListener {
	protected Stage mStage;
	/**
	 * Public so touch handlers can call ok() on it; when it is null, key and fling input is
	 * consumed and dropped.
	 */
	public KeyHandler mKeyHandler;
	protected TouchHandler mTouchHandler;
	protected String defaultFocus;  //默认获取焦点的元素
	private static float clearRed = 0.3f;
	private static float clearGreen = 0.3f;
	private static float clearBlue = 0.35f;
	private static float clearAlpha;

	private Timer timer=new Timer();
	/**
	 * When true, a horizontal fling with positive velocity maps to D-pad right instead of left.
	 */
	private boolean isResver;

	public String getDefaultFocus() {
		return defaultFocus;
	}

	public void setDefaultFocus(String defaultFocus) {
		this.defaultFocus = defaultFocus;
	}
	
	/**
	 * Marks the actor both visually through onFocus(true) and as the stage's keyboard focus;
	 * nothing happens if the name is unset, unknown, or not a FocusActor.
	 */
	public void FocusDefaultActorOn(){
		if (defaultFocus!=null){
			Actor defaultFocusActor = this.findActor(defaultFocus);
			if (defaultFocusActor !=null && defaultFocusActor instanceof FocusActor){
				((FocusActor)defaultFocusActor).onFocus(true);
				this.setFocusActor(defaultFocusActor);
			}
		}
	}
	
	/**
	 * The previous actor is unmarked only once the new one is found and is a FocusActor, so an
	 * unknown name leaves focus unchanged; lastFocus may be null on the first change.
	 */
	public void focusChange(String newFocus,FocusActor lastFocus){
		Actor newFocusActor = this.findActor(newFocus);
		if (newFocusActor !=null && newFocusActor instanceof FocusActor){
				if(lastFocus != null)
					lastFocus.onFocus(false);
				((FocusActor) newFocusActor).onFocus(true);
				this.setFocusActor(newFocusActor);
			}
		}
	
	
	public Actor findActor(String name){
		if (mStage ==null){
			return null;
		}
		// Group.findActor searches descendants recursively and returns the first match, so names
		// should be unique across the stage.
		return mStage.getRoot().findActor(name);
	}
	
	
	public void setFocusActor(Actor newFocus){
		if (mStage ==null){
			return ;
		}
		mStage.setKeyboardFocus(newFocus);
	}
	
	public void setFocusActor(String name){
		if(mStage ==null){
			return;
		}
		Actor focusItem = this.findActor(name);
		if (focusItem != null){
			this.setFocusActor(focusItem);
		}
	}
	
	public Actor getFocusActor(){
		if (mStage ==null){
			return null;
		}
		return mStage.getKeyboardFocus();
	}
			
	@Override
	public void dispose() {
		if (mStage != null){
			mStage.dispose();
		}
	}

	@Override
	public void hide() {
		if(timer!=null){
			// Drops a pending onUp callback so no key-up fires for this screen after it is hidden.
			timer.clear();
		} 
	}

	@Override 
	public void render(float delta) {
		Gdx.gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void show() {		
		MyDestureDector desDetector = new MyDestureDector(this);        
		desDetector.setKeyListener(new MyDestureDector.OnKeyListener() {
			@Override
			public boolean onkeyUp(int keyCode) {
				KeyHandler keyHandler=mKeyHandler;
				if (keyHandler ==null){
					// Returning true marks the key as consumed even when no handler is set.
					return true;
				}else{
				return keyHandler.keyUpHandler(keyCode);
				}
			}
			
			@Override
			public boolean onkeydown(int keyCode) {
				KeyHandler keyHandler = mKeyHandler;
				if (keyHandler ==null){
					return true;
				}else{
					return keyHandler.handle(keyCode);
				}
			}

	      });              
	        // Replaces the current input processor, so the screen shown last receives all input.
	        Gdx.input.setInputProcessor(desDetector);          
	}
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		TouchHandler touchHandler=mTouchHandler;
		if (touchHandler ==null){
			return true;
		}else{
		  return	touchHandler.tap(x, y, count, button);
		}
		  
		
	}

	@Override
	public boolean longPress(float x, float y) {
		TouchHandler touchHandler=mTouchHandler;
		if (touchHandler ==null){
			return true;
		}else{
		  return	touchHandler.longPress(x, y);
		}
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Each fling becomes one D-pad press: the larger absolute velocity picks the axis, its
		// sign picks the direction, and onUp queues the matching key-up 0.35 s later. Example:
		// velocityX = -300, velocityY = 100 gives vX 300 > vY 100 with a negative velocityX, so
		// RIGHT is sent.
		boolean handle=true;
		float vX = Math.abs(velocityX);
		float vY = Math.abs(velocityY);
		if (vX > vY){
			if (!isResver &&velocityX >0 ){
				onUp(KeyEvent.KEYCODE_DPAD_LEFT);
				KeyHandler keyHandler=mKeyHandler;
				if (keyHandler ==null){
					return handle;
				}else{
				  return	keyHandler.handle(KeyEvent.KEYCODE_DPAD_LEFT);
				}
			}else{
				onUp(KeyEvent.KEYCODE_DPAD_RIGHT);
			KeyHandler keyHandler=mKeyHandler;
			if (keyHandler ==null){
				return handle;
			}else{
			  return	keyHandler.handle(KeyEvent.KEYCODE_DPAD_RIGHT);
			}
			}
		}else{
				// Equal speeds land here, so vX == vY counts as vertical; velocityY > 0 gives UP,
				// and anything else, including 0, gives DOWN.
				if (velocityY >0){	
					onUp(KeyEvent.KEYCODE_DPAD_UP);
					KeyHandler keyHandler=mKeyHandler;
					if (keyHandler ==null){
						return handle;
					}else{
					  return	keyHandler.handle(KeyEvent.KEYCODE_DPAD_UP);
					}
				}else{
					onUp(KeyEvent.KEYCODE_DPAD_DOWN);
					KeyHandler keyHandler=mKeyHandler;
					if (keyHandler ==null){
						return handle;
					}else{
					  return	keyHandler.handle(KeyEvent.KEYCODE_DPAD_DOWN);
					}
					
		        }
		}
		
	}
	/**
	 * Each call clear()s a key-up that is still pending, so two quick gestures produce one
	 * onKeyUp, for the later key.
	 */
	public void onUp(final int keyCode){
		if(timer!=null){
			timer.clear();
			timer.start(); // rejoin libgdx's timer thread, which the alert panel's app replaces
			timer.scheduleTask(new Timer.Task() {
				@Override
				public void run() {
			    // mKeyHandler is read when the task runs, not when it was scheduled.
			    if(mKeyHandler!=null)
					mKeyHandler.onKeyUp(keyCode);
				}
			}, 0.35f);
		}

	}
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	@Override
	public void pause() {
		
	}

	public boolean isResver() {
		return isResver;
	}

	public void setResver(boolean isResver) {
		this.isResver = isResver;
	}

}
