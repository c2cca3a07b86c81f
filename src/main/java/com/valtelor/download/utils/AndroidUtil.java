/*
 * Installs a downloaded APK only when its package is not already on the device. install reads the
 * package name from the archive file and looks it up through PackageManager. If the package is
 * absent, it starts the system view intent for the file with the APK MIME type. One shared
 * instance comes from instnce.
 */
package com.valtelor.download.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 安卓文件操作的通用方法
 */
public class AndroidUtil {

	private static AndroidUtil instance;

	/**
	 * Created lazily under the class lock, so concurrent first calls get the same instance.
	 */
	public static AndroidUtil instnce() {
		synchronized (AndroidUtil.class) {
			if (instance == null) {
				instance = new AndroidUtil();
			}
			return instance;
		}
	}

	/**
	 * getPackageInfo throws for a package that is not installed; the catch turns that, and any
	 * other failure, into false.
	 */
	private boolean checkInstall(Context context, String packageName) {
		PackageInfo packageInfo = null;
		boolean flag = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	private void installNormal(File file, Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		// NEW_TASK is needed because the caller may pass a context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * 安装程序（已安装则跳过）
	 * @param context
	 * @param file
	 */
	public void install(Context context, File file) {
		// An unreadable archive yields "" here, checkInstall reports false, and the installer is
		// still launched; exceptions from launching are swallowed.
		String packageName = getPackageName(context,file.getAbsolutePath());
		try {
			if (checkInstall(context, packageName)) {
				return;
			}
			installNormal(file, context);
		} catch (Exception e) {

		}
	}
	
	public String getPackageName(Context context, String path){
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if(info != null){
			return info.packageName;
		}
		// Returns "" when the file cannot be read as a package archive.
		return "";
	}

	public PackageInfo getApkInfo(Context context, String path){
		PackageManager pm = context.getPackageManager();
		return pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	}
	
}
