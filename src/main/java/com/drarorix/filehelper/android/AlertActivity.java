/*
 * Android activity that embeds the AlertGame view in a narrow panel near the right edge of the
 * display and swallows the back key. Pause and resume are forwarded to MobclickAgent, and onEvent
 * posts analytics events on the UI thread. quit either opens AndroidLauncher and exits, or kills
 * the process.
 */
package com.drarorix.filehelper.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.drarorix.filehelper.AlertGame;
import com.umeng.analytics.MobclickAgent;

public class AlertActivity extends AndroidApplication{
	private static AlertActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MobclickAgent.setDebugMode(false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height are taken as the longer and shorter display side, so the layout is
		// computed for landscape even when the metrics report portrait.
		int mWidth = Math.max(dm.heightPixels, dm.widthPixels);
		int mHeight = Math.min(dm.heightPixels, dm.widthPixels);
		RelativeLayout rootLayout = new RelativeLayout(this);
		RelativeLayout alertLayout = new RelativeLayout(this);
		// Size and margins scale from a 1920x1080 reference: on a 1280x720 display the panel is
		// 240x666 px, placed 1006 px from the left and 26 px from the top.
		RelativeLayout.LayoutParams mRParams = new RelativeLayout.LayoutParams(mWidth * 360 / 1920, mHeight * 1000 / 1080);
		mRParams.leftMargin = mWidth * 1510 / 1920;
		mRParams.topMargin = mHeight * 40 / 1080;
		rootLayout.addView(alertLayout, mRParams);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		View alertView = initializeForView(AlertGame.getInstance(), cfg);
		alertLayout.addView(alertView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);

	}
	
	public static AlertActivity getInstance() {
		if(instance == null) instance = new AlertActivity();
		return instance;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it never reaches the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void quit(boolean isTurnToHome) {
		if(isTurnToHome) {
			Intent intent = new Intent(this, AndroidLauncher.class);
			startActivity(intent);
			exit();
		}else{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onEvent(final String id) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			MobclickAgent.onEvent(AlertActivity.getInstance(), id);
			}
		});
	}
}
