/*
 * Package helpers that all go through the application instance: an installed check, launching an
 * app, and deriving the local file name for a downloaded apk.
 */
package com.tv.project.libs.apprecomand.util;

import android.content.Context;
import android.content.Intent;

import com.drarorix.filehelper.SplashApplication;

/**
 * Package helpers on the application Context, so they work with or without
 * RecommandAppActivity.
 */
public class AppManager {

	public static Context getContext() {
		return SplashApplication.instance;
	}

	public static boolean checkIfInstalled(String packName) {
		try {
			// getPackageInfo throws when the package is missing, so that case falls to the catch
			// and gives false.
			return getContext().getPackageManager().getPackageInfo(packName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** 打开应用，没有启动入口时什么也不做 */
	public static void run(String packName) {
		Context context = getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packName);
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 下载后apk的文件名：url最后一段去掉参数和.apk后缀，再加.apk，
	 * 如 ".../apk/appone.apk?v=2" 得到 "appone.apk"
	 */
	public static String getFileName(String url) {
		// Example: "a/b/Game.APK?k=1" becomes "Game.APK?k=1", then "Game.APK", then "Game", and
		// finally "Game.apk". With no '/', lastIndexOf gives -1 and the whole string is kept.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.indexOf('?') >= 0)
			name = name.substring(0, name.indexOf('?'));
		if (name.toLowerCase().endsWith(".apk"))
			name = name.substring(0, name.length() - 4);
		return name + ".apk";
	}
}
