/*
 * Shows a splash ad in a container from the shared ad manager and finishes the activity as soon as
 * the ad is terminated, finished, failed, closed or skipped.
 */
package com.drarorix.filehelper.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListenerAdapter;
import com.dalsaria.euthenia.ui.IAdContainer;

/**
 * 开屏广告页：广告播放完、失败、关闭、跳过或中止后关闭自己
 */
public class SplashAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAdContainer splashAdContainer = DalsariaAdManager.getInstance().createSplashAdContainer(this);
		// Every end event leads to finish(), so the user is not left on an empty splash screen.
		splashAdContainer.setOnAdDisplayListener(new OnAdDisplayListenerAdapter() {

			@Override
			public void onTerminated() {
				finish();
			}

			@Override
			public void onFinished() {
				finish();
			}

			@Override
			public void onFailed(Throwable throwable) {
				// The adapter's own failure handling runs before the activity closes.
				super.onFailed(throwable);
				finish();
			}

			@Override
			public void onClosed() {
				finish();
			}

			@Override
			public void onSkipped() {
				finish();
			}
		});
		splashAdContainer.open(true);
	}
}
