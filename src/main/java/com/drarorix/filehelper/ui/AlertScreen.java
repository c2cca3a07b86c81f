/*
 * Lays the alert screen out in a fixed 360 by 1000 world. The constructor points AppConfig's file
 * and thumbnail folders at directories from SdUtils, and show loads art and builds the stage only
 * once. render polls Art.update each frame; the first time it reports true, render fetches the
 * page's data and puts focus on its default actor before drawing.
 */
package com.drarorix.filehelper.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.drarorix.filehelper.android.AlertActivity;
import com.drarorix.filehelper.android.utils.SdUtils;
import com.drarorix.filehelper.ui.actors.pages.AlertPage;
import com.drarorix.filehelper.ui.art.Art;
import com.drarorix.filehelper.utils.AppConfig;

import java.io.File;

public class AlertScreen extends BaseScreen {
	public AlertScreen() {
		super();
		mKeyHandler = new AlertKeyHandler(this);
		mTouchHandler = new AlertTouchHandler(this);

		File fileDir = SdUtils.getInstance().getSdFileDir(
				AlertActivity.getInstance(), "");
		if (fileDir != null) {
			AppConfig.FileDir = fileDir.getAbsolutePath();
		}
		File thumbsDir = SdUtils.getInstance().getSdFileDir(
				AlertActivity.getInstance(), "thumbnails");
		if (thumbsDir != null) {
			AppConfig.thumbsDir = thumbsDir.getAbsolutePath();
		}
	}

	private AlertPage page;
	private boolean isInit;
	private boolean isLoaded;
	private boolean isDispose;

	@Override
	public void show() {
		super.show();
		// 加载资源
		if (isInit) {
			return;
		}
		Art.init();
		Art.load();
		mStage = new Stage();
		mStage.getCamera().viewportWidth = 360;
		mStage.getCamera().viewportHeight = 1000;
		// Centres the camera on (180, 500) so the whole 360 by 1000 world fills the view.
		mStage.getCamera().position.set(180, 500, 0);
		mStage.getCamera().position.set(180, 500, 0);
		mStage.getCamera().project(new Vector3(360, 1000, 0));
		mStage.getCamera().update();

		page = new AlertPage();
		page.setName("alertPage");
		page.setSize(360, 1000);
		page.setPosition(0, 0);
		mStage.addActor(page);

		isInit = true;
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
	public void render(float time) {
		super.render(time);
		// isLoaded limits this block to the first frame on which loading reports done.
		if (Art.update() && !isLoaded) {
			isLoaded = true;
			// 初始化，拉取数据
			page.fetchData();
			// 设置默认焦点
			setDefaultFocus(page.getDefaultFocusStr());
			// 设置焦点到当前焦点action
			FocusDefaultActorOn();
		}
		mStage.act(Gdx.graphics.getDeltaTime());
		mStage.draw();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void dispose() {
		super.dispose();
		isDispose = true;

	}

}
