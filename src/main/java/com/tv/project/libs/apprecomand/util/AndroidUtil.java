/*
 * Hands an apk file to the system's package installer through an ACTION_VIEW intent.
 */
package com.tv.project.libs.apprecomand.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AndroidUtil {
	/**
	 * 调用系统安装器安装apk
	 */
	public static void install(Context context, File apk, String packName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed when the context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
