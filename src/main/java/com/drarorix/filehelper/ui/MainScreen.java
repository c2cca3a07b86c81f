/*
 * Resolves the storage directories, builds the stage once with the intro, hint, file and toast
 * actors, and finishes setup from render() once assets have loaded. The intro page appears and the
 * file page starts hidden only when the stored first-open flag is true, and show() clears that
 * flag immediately. render() polls Art.update() and, the first time it returns true, posts the
 * font setup followed by either the intro texts and focus or the file page's data fetch. Key and
 * touch input go through MainKeyHandler and MainTouchHandler, which find actors by the names given
 * here.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.android.utils.SdUtils;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.ToastActor;
import com.drarorix.filehelper.ui.actors.pages.HintPage;
import com.drarorix.filehelper.ui.actors.pages.MPage;
import com.drarorix.filehelper.ui.actors.pages.OnesPage;
import com.drarorix.filehelper.ui.art.Art;
import com.drarorix.filehelper.ui.tile.TextTile;
import com.drarorix.filehelper.utils.AppConfig;
import com.drarorix.filehelper.utils.Axis;
import com.drarorix.filehelper.utils.StorageUtils;

import java.io.File;

public class MainScreen extends BaseScreen{
	private TextTile ttErrorHint;
	private BitmapFont font;
	private Batch batch;
	/**
	 * Makes show() build the stage and actors only on its first call.
	 */
	private boolean isInit;
	private boolean isDispose;
	private boolean isFirstLauncher;
	private MPage mpage;
	private HintPage hintPage;
	private OnesPage onesPage;
	/**
	 * Set in show() when no network is connected. The hint is then drawn only while totalTime is
	 * under 6 seconds.
	 */
	private boolean isError;
	private float totalTime;
	/**
	 * Ensures the post-load setup in render() is posted only once.
	 */
	private boolean isLoaded;
	private ToastActor backAct;


	public MainScreen() {
		super();
		File filePath = SdUtils.getInstance().getSdFileDir(AndroidLauncher.getInstance(), "");
		// If a lookup returns null, AppConfig keeps whatever directory it already held.
		if(filePath !=null){
			AppConfig.FileDir = filePath.getAbsolutePath();
		}
		
		File thumbFile = SdUtils.getInstance().getSdFileDir(AndroidLauncher.getInstance(), "thumbnails");
		if(thumbFile != null){
			AppConfig.thumbsDir = thumbFile.getAbsolutePath();
		}

		mKeyHandler = new MainKeyHandler(this);
		mTouchHandler = new MainTouchHandler(this);
	}

	@Override
	public void hide() {
		super.hide();
		
		if(isDispose){
			
		}
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 0.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The posted runnable runs on the render thread on a later frame. It builds the static
		// font before the pages load their texts or data.
		if(Art.update() && !isLoaded){
			isLoaded = true;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
				}
			});
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Art.initStaticFont();
					mpage.initFontWhenLoadFontOk();
					if(isFirstLauncher){
						onesPage.loadTextsWhenFontOk();
						// On first launch, the intro page supplies the default focus, which is
						// applied at once.
						setDefaultFocus(onesPage.getDefaultFocusStr());
						FocusDefaultActorOn();
					}else{
						mpage.fetchData();
					}
				}
			});
		}
		
		// The stage advances at 1.2 times real time, so a 0.5-second action finishes in about 0.42
		// seconds.
		mStage.act(Gdx.graphics.getDeltaTime()*1.2f);
		mStage.draw();
		
		// The no-network hint is drawn over the stage with the stage camera's projection.
		if(isError && totalTime<6){
			batch.begin();
			batch.setProjectionMatrix(mStage.getCamera().combined);
			if(ttErrorHint!=null){
				ttErrorHint.drawText(batch, font);
			}
			batch.end();
		}
		// Accumulated after drawing, so the hint shows for the first 6 seconds of frames after
		// totalTime was reset.
		totalTime += Gdx.graphics.getDeltaTime();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void show() {
		super.show();
		if(isInit) return;
		Art.init();
		Art.load();
		
		// The camera covers the design resolution, centred on it, so actor positions are in design
		// units.
		mStage = new Stage();
		float w = Axis.DesWidth;
		float h = Axis.DesHeight;
		mStage.getCamera().viewportWidth = w;
		mStage.getCamera().viewportHeight = h;
		mStage.getCamera().position.set(w/2.0f, h/2.0f, 0);
		mStage.getCamera().position.set(w/2.0f, h/2.0f, 0);
		mStage.getCamera().project(new Vector3(Axis.DesWidth, Axis.DesHeight, 0));
		mStage.getCamera().update();
		
		isFirstLauncher = StorageUtils.getInstance().getBooleanValue(AndroidLauncher.getInstance(), "isAppFirstOpen");
		if(isFirstLauncher){
			onesPage = new OnesPage();
			onesPage.setName("onesPage");
			onesPage.setPosition(0, 0);
			onesPage.setSize(Axis.DesWidth, Axis.DesHeight);
			onesPage.setNeedFixedStageCamera(true);
			onesPage.setZIndex(10);
			mStage.addActor(onesPage);
			// The flag is cleared right after it is read, so any later launch skips the intro
			// page.
			StorageUtils.getInstance().updateBooleanValue(AndroidLauncher.getInstance(), "isAppFirstOpen", false);
		}else{
			AndroidLauncher.getInstance().onEvent("isFirstLauncher");
		}
		
		hintPage = new HintPage();
		hintPage.setName("hintPage");
		hintPage.setPosition(0, 0);
		// The hint page is three design widths wide and starts hidden.
		hintPage.setSize(Axis.DesWidth*3, Axis.DesHeight);
		hintPage.hide();
		mStage.addActor(hintPage);
		
		mpage = new MPage();
		mpage.setPosition(0, 0);
		mpage.setSize(Axis.DesWidth, Axis.DesHeight);
		mpage.setName("filePage");
		// On first launch, the file page stays hidden until the intro page's first button shows
		// it.
		if(isFirstLauncher)
			mpage.hide();
		
		mStage.addActor(mpage);
		backAct = new ToastActor();
		backAct.setName("toast");
		backAct.setBack("image/shadow.png");
		backAct.addInAdapterScreen(710, 130, 500, 100);
		backAct.setFontColor(Color.WHITE);
		backAct.setNeedFixedStageCamera(true);
		backAct.setZIndex(0);
		// The toast starts invisible.
		backAct.setVisible(false);
		mStage.addActor(backAct);
				
		font = new BitmapFont(Gdx.files.internal("font/hint.fnt"));
		font.setColor(Color.WHITE);
		batch = new SpriteBatch();
		ttErrorHint = new TextTile();
		ttErrorHint.setBackImg("image/shadow.png");
		ttErrorHint.addPosition(760, 50, 400, 100);
		isError = (AndroidLauncher.getInstance().isNetworkConnected()==false);//没网络给提示
		if(isError){
			ttErrorHint.setText("网络未连接!");
			totalTime = 0;
			// isInit is set on both paths, so the no-network branch also prevents a second build.
			isInit = true;
			return;
		}
	
		isInit = true;
	}

	@Override
	public void dispose() {
		// The null checks cover a dispose() that happens before show() has built these objects.
		super.dispose();
		if(ttErrorHint != null){
			ttErrorHint.dispose();
		}
		if(batch!=null){
			batch.dispose();
		}
		if(font!=null){
			font.dispose();
		}
		
		if(mpage!=null){
			mpage.dispose();
		}
		
		if(hintPage!=null){
			hintPage.dispose();
		}
		
		if(onesPage!=null){
			onesPage.dispose();
		}
		isDispose = true;
	}

	public void changeMPageMessageState() {
		mpage.changeMPageMessageState();
	}

	public void changeMPageMessageStateFocus() {
		// Keeps focus off a hidden filePage-message_bg: with no focus, or with focus on that panel
		// once it is hidden, focus moves to message_bg2.
		Actor focus = getFocusActor();
		if(focus == null){
			focusChange("message_bg2", (FocusActor) findActor("message_bg2"));
		}else{
			if(focus.getName().equals("filePage-message_bg")){
				FocusActor fa = (FocusActor)findActor("filePage-message_bg");
				if(!fa.isVisible()){
					focusChange("message_bg2", (FocusActor) findActor("message_bg2"));
				}
			}
		}
	}
}
