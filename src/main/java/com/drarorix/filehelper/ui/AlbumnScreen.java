/*
 * Shows one album page in a stage sized to the design width and height, and animates it in and
 * out. show builds the stage and the page, and must run before addAlbumn or removeAlbumn, which
 * use that page. addAlbumn resets and refills the page, then reveals it on a timer.
 * delarySwitchSeceen lets the key handler hide the album and leave after a delay.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.actors.pages.AlbumnPage;
import com.drarorix.filehelper.ui.actors.pages.AnimationListener;
import com.drarorix.filehelper.utils.Axis;

import java.util.List;

public class AlbumnScreen extends BaseScreen {
	public AlbumnScreen() {

		mKeyHandler = new AlbumnKeyHandler(this);
		mTouchHandler = new AlbumnTouchHandler(this);
		setResver(false);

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
	public void render(float time) {
		// Steps the stage by the frame delta from Gdx rather than by the time argument.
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
		mStage = new Stage();
		mStage.getCamera().viewportWidth = Axis.DesWidth;
	mStage.getCamera().viewportHeight = Axis.DesHeight;
		mStage.getCamera().position.set(Axis.DesWidth / 2f, Axis.DesHeight / 2f,
				0);
		mStage.getCamera().position.set(Axis.DesWidth / 2f, Axis.DesHeight / 2f,
				0);
		mStage.getCamera().project(
				new Vector3(Axis.DesWidth, Axis.DesHeight, 0));
	mStage.getCamera().update();
		
		albumnPage = new AlbumnPage();
		// The page starts at x = DesWidth, just right of the visible area, and is twice the view
		// wide; the culling rectangle skips drawing children outside the visible DesWidth by
		// DesHeight region.
		albumnPage.setPosition(Axis.DesWidth, 0);
		albumnPage.setSize(Axis.DesWidth*2f,  Axis.DesHeight);
		albumnPage.setZIndex(20);
		albumnPage.setCullingArea(new Rectangle(0, 0, Axis.DesWidth,
		 Axis.DesHeight));
		// The key and touch handlers look the page up by this name.
		albumnPage.setName("albumnPage");
		mStage.addActor(albumnPage);
	}
	
	private Timer showTimer;
	
	@Override
	public void dispose() {
		super.dispose();
		if(albumnPage!=null){
			albumnPage.removeAll();
		}
	}
	
	public void addAlbumn(List<FileEntity> mediaEntity, String folder){
		albumnPage.removeAll();
		albumnPage.clear();
		albumnPage.initV();
		albumnPage.addData(mediaEntity, folder);
		// The page stays hidden until the task below runs 0.76 s later, makes it visible and calls
		// show(); the timer is created once and reused on later calls.
		albumnPage.setVisible(false);
		if(showTimer==null){
			showTimer=new Timer();
		}
		showTimer.scheduleTask(new Timer.Task() {
			
			@Override
			public void run() {
				albumnPage.setVisible(true);
				albumnPage.show();
				
			}
		}, 0.76f);
	}
	
	public void removeAlbumn(){
		albumnPage.hide();
	}
	private AlbumnPage albumnPage;
	
	/**
	 * onAnimationStart runs right away in the caller; onAnimationEnd runs after delay seconds, and
	 * the timer made for it is then stopped.
	 */
	public void delarySwitchSeceen(final AnimationListener listener,float delay){	
		if(listener!=null)
		listener.onAnimationStart();
		Timer timer= new Timer();
		timer.scheduleTask(new Timer.Task() {
			
			@Override
			public void run() {
				if(listener!=null)
					listener.onAnimationEnd();
				timer.stop();
			}
		}, delay);
		
	}
}
