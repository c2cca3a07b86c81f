// Stand-in for the ad SDK's manager: no ads are served; containers fail at once.
package com.dalsaria.euthenia.manager;

import android.app.Activity;
import android.content.Context;

import com.dalsaria.euthenia.ui.IAdContainer;

public class DalsariaAdManager {
	private static final DalsariaAdManager INSTANCE = new DalsariaAdManager();

	public static void init(Context context, String appKey, String appSecret) {
	}

	public static DalsariaAdManager getInstance() {
		return INSTANCE;
	}

	public boolean isExitOrSplashShowing() {
		return false;
	}

	public IAdContainer createExitAdContainer(Activity activity) {
		return new NoAdContainer();
	}

	public IAdContainer createSplashAdContainer(Activity activity) {
		return new NoAdContainer();
	}

	private static class NoAdContainer implements IAdContainer {
		private OnAdDisplayListenerAdapter listener;

		@Override
		public void setOnAdDisplayListener(OnAdDisplayListenerAdapter listener) {
			this.listener = listener;
		}

		@Override
		public void open(boolean preload) {
			if (listener != null) {
				listener.onFailed(new IllegalStateException("no ad"));
			}
		}
	}
}
