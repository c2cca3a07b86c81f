/*
 * Full-screen download view that shows one DownloadPage on its own Stage and animates the switch
 * to and from the main screen's filePage actor. The constructor only stores type and intent and
 * installs the key and touch handlers; the stage and page are built in show(), which libgdx's
 * setScreen calls. enter() zooms and fades filePage, then after the delay makes this the current
 * screen and reveals the page. exit() hides the page, then disposes this screen and brings
 * filePage back. Both go through delarySwitchSeceen, so a newer request replaces a pending one.
 */
package com.drarorix.filehelper.ui;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.drarorix.filehelper.StartGame;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.ui.actors.pages.AnimationListener;
import com.drarorix.filehelper.ui.actors.pages.DownloadPage;
import com.drarorix.filehelper.utils.Axis;

/**
 * Screen holding a single DownloadPage. The type is passed to initV, and the intent is launched by
 * exitAndStartIntent.
 */
public class DownScreen extends BaseScreen{
	private DownloadPage downloadPage;
	/**
	 * Created lazily by delarySwitchSeceen and reused for later switches.
	 */
	private Timer switchTimer;
	private Intent intent;
	private int type;

	public DownScreen(int type, Intent intent){
		mKeyHandler=new DownKeyHandler(this);
		mTouchHandler=new DownTouchHandler(this);
		this.type = type;
		this.intent = intent;

	}
	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void render(float delta) {  
		// Does not call super.render, so the frame is not cleared first; the page covers the full
		// design area set in show().
		mStage.act(Gdx.graphics.getDeltaTime());
		mStage.draw();

	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void show() {
		super.show();
		// Created after super.show(), which only installs input; the BaseScreen focus helpers
		// return null or do nothing until this runs.
		mStage = new Stage();
		
		final float desWidth = Axis.DesWidth;
		final float desHeight = Axis.DesHeight;
		// Stage coordinates then span 0..Axis.DesWidth by 0..Axis.DesHeight, with the camera
		// centred on that area.
		mStage.getCamera().viewportWidth = desWidth;
		mStage.getCamera().viewportHeight = desHeight;
		mStage.getCamera().position.set(desWidth/2, desHeight /2, 0);
		mStage.getCamera().position.set(desWidth /2, desHeight /2, 0);
		mStage.getCamera().project(new Vector3(Axis.DesWidth, Axis.DesHeight, 0));
		mStage.getCamera().update();
		
		this.downloadPage = new DownloadPage();
		this.downloadPage.setPosition(0, 0);
		this.downloadPage.setSize(Axis.DesWidth, Axis.DesHeight);
		this.downloadPage.setZIndex(20);
		this.downloadPage.setCullingArea(new Rectangle(0, 0, Axis.DesWidth, Axis.DesHeight));
		this.downloadPage.setName("downPage");
		downloadPage.setOrigin(downloadPage.getWidth()/2, downloadPage.getHeight()/2);
		mStage.addActor(downloadPage);
		// initV runs after the page is on the stage and receives the type given to the
		// constructor.
		downloadPage.initV(type);
		// Stays hidden until the delayed callback in enter() reveals it with its show animation.
		downloadPage.setVisible(false);
		
		// The focus name comes from the page, so it is read only after initV.
		this.setDefaultFocus(downloadPage.getDefaultFocusStr());
		FocusDefaultActorOn();

	}
	@Override
	public void dispose() {
		super.dispose();
		if (downloadPage !=null){
			downloadPage.removeAll();
		}
		
	}

	public void enter(final float animateTime){
		delarySwitchSeceen(new AnimationListener() {
			
			@Override
			public void onAnimationEnd() {
				// Switching only after the delay lets filePage's zoom play first; setScreen also
				// runs show() on this screen, which builds the downloadPage used on the next two
				// lines.
				StartGame.getInstance().setScreen(DownScreen.this);
				downloadPage.setVisible(true);
				downloadPage.show(0.55f);
			}
			
			@Override
			public void onAnimationStart() {
				// Runs before the switch, so getScreen() is still the previous screen; filePage
				// scales to 1.15 over animateTime while its alpha falls to 0.05 over a fixed 0.35
				// s.
				Group superGroup = (Group) ((BaseScreen) StartGame.getInstance().getScreen()).findActor("filePage");
				if (superGroup !=null){
					superGroup.setOrigin(superGroup.getWidth()/2, superGroup.getHeight() /2);
					superGroup.addAction(Actions.parallel(Actions.scaleTo(1.15f, 1.15f, animateTime),Actions.alpha(0.05f,0.35f)));
				}
			}
		}, animateTime);
		
	}
	public void exit(final float animateTime){
		delarySwitchSeceen(new AnimationListener() {
			
			@Override
			public void onAnimationEnd() {
				DownScreen.this.dispose();
				StartGame.getInstance().setScreen(StartGame.getInstance().getMainScreen());
				Group superGroup = (Group) ((BaseScreen) StartGame.getInstance().getScreen()).findActor("filePage");
				if (superGroup !=null){
					superGroup.setOrigin(superGroup.getWidth()/2, superGroup.getHeight() /2);
					superGroup.addAction(Actions.parallel(Actions.scaleTo(1f, 1f, 0.65f),Actions.alpha(1f,0.25f)));
				}
			}
			
			@Override
			public void onAnimationStart() {
				// The page's hide animation starts at once; the screen switch follows animateTime
				// later.
				downloadPage.hide();
			}
		}, animateTime);
		
	}
	public void exitAndStartIntent() {
		// Unlike exit(), this switches immediately and snaps filePage back to scale 1 and full
		// opacity without animating.
		this.dispose();
		StartGame.getInstance().setScreen(StartGame.getInstance().getMainScreen());
		Group superGroup = (Group) ((BaseScreen)StartGame.getInstance().getScreen()).findActor("filePage");
		superGroup.setOrigin(superGroup.getWidth()/2, superGroup.getHeight() /2);
		superGroup.setScale(1f, 1f);
		superGroup.setColor(1, 1, 1, 1);
		// postRunnable runs the launch on the render thread on the next frame, after the screen
		// switch above.
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				// setFlags replaces any flags already on the intent; FLAG_ACTIVITY_NEW_TASK is
				// required by Android when an activity is started from the application context
				// rather than from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AndroidLauncher.getInstance().getApplicationContext().startActivity(intent);
			}
		});
		
		
	}
	
	

	
	/**
	 * onAnimationStart runs synchronously. onAnimationEnd runs animateTime seconds later on
	 * switchTimer, which is created once. A task still pending from an earlier call is cancelled, so a
	 * second back within the delay does not exit twice.
	 */
	public void delarySwitchSeceen(final AnimationListener listener, float animateTime){
		if (listener != null){
			listener.onAnimationStart();
		}
		if (switchTimer == null){
			switchTimer=new Timer();
		}
		switchTimer.clear();
		switchTimer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				if (listener!=null){
					listener.onAnimationEnd();
				}
			}
		}, animateTime);
	}

}
