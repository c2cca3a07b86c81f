// Stand-in for the Umeng analytics SDK: nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onKillProcess(Context context) {
	}

	/**
	 * The config is ignored here, while Umeng's agent starts analytics under its app key.
	 */
	public static void startWithConfigure(UMAnalyticsConfig config) {
	}

	public static class UMAnalyticsConfig {
		public UMAnalyticsConfig(Context context, String appKey, String channel) {
		}
	}
}
