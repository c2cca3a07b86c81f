/*
 * Reads the package name from an apk file that is not installed, through
 * PackageManager.getPackageArchiveInfo.
 */
package com.tv.project.libs.apprecomand.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class TestUtils {
	/**
	 * 未安装的apk文件的包名，读不出时返回null
	 */
	public static String getUninatllApkInfo(Context context, String apkPath) {
		// Flags 0 asks only for the basic package fields, which include packageName.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? null : info.packageName;
	}
}
