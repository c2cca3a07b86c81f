/*
 * Works out what a downloadable app entry should show by combining the installed-package check
 * with the download library's stored record for the entry id. getAppStatus checks installation
 * first, then asks getDownloadStatus, which drops records whose file has vanished. It then maps
 * each download state onto EnumAppStatus, deleting records for failed or incomplete downloads so
 * they show as idle. getLocalApp returns the finished APK file only when its size matches the
 * recorded total. run launches an installed package by its launcher intent, with a fallback
 * activity lookup.
 */
package com.drarorix.filehelper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.dalsaria.downloader.DownloadConfig;
import com.dalsaria.downloader.DownloadManager;
import com.dalsaria.downloader.db.DBController;
import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.dalsaria.flames.provider.dal.util.TextUtil;
import com.drarorix.filehelper.SplashApplication;
import com.tv.project.libs.apprecomand.util.AppManager;

import java.io.File;
import java.util.List;

public class DownloadAppNewStatusUtils {
	/**
	 * Created eagerly at class load; only getAppStatus and run need the instance, and the other
	 * methods are static.
	 */
	private static final DownloadAppNewStatusUtils instance = new DownloadAppNewStatusUtils();
	
	public  static DownloadAppNewStatusUtils getInstance(){
		
		return instance;
	}
	

	/**  获取本地的apk文件*/
	public static File getLocalApp(Context context,DownloadEntry entry){
		// The state comes from the database controller, while the entry itself is re-read from the
		// download manager; only the completed state can yield a file, and every other state
		// returns null.
		DownloadStatus curDownloadStatus = 	DBController
		.getInstance(context).findState(entry.id+"");
		File f=null;
		switch (curDownloadStatus) {
		case completed:
				DownloadEntry entity = DownloadManager.getInstance(context)
						.queryDownloadEntry(entry.id+"");
				if(entity!=null){
					 f = DownloadConfig.getConfig().getDownloadFile(
							entity.url, SplashApplication.instance);
					System.out.println(" File recode =="+f.getPath());
					System.out.println(" f.exists() =="+f.exists());
					System.out.println(" f.length()=="+f.length());
					System.out.println(" entity.totalLength=="+entity.totalLength);
					// A size match against the recorded total is what counts as complete; for
					// example, a record of 10 MB with a 6 MB file on disk returns null.
					if (f.exists()
							&& f.length() == entity.totalLength) {
					   return f;
					}
				}
			}
			return null;
		}
	
	/**
	 * 获取APP的状态信息
	 * 
	 * @param context
	 * @param entry
	 * @return
	 */
	public EnumAppStatus getAppStatus(Context context,
			DownloadEntry entry) {
		// Without a package name or an id, neither the install check nor the download lookup can
		// run, so the state stays unknown.
		if(entry.packName==null||TextUtil.isEmpty(entry.id)){
			return EnumAppStatus.AppStatus_unknow;
		}
		EnumAppStatus enumAppStatus = EnumAppStatus.AppStatus_unknow;
		// An installed package wins over any download record; the download state is not consulted
		// then.
		boolean installed= AppManager.checkIfInstalled(entry.packName);
		String logString="installed:"+installed;
		if(!installed){
			//判断下载状态
			
			DownloadStatus curDownloadStatus = 	getDownloadStatus(entry.id+"");
			System.out.println("curDownloadStatus =="+curDownloadStatus);
			
			
			switch (curDownloadStatus) {
			case completed:
					 DownloadEntry entity = DownloadManager.getInstance(context)
							.queryDownloadEntry(entry.id+"");
					if(entity!=null){
						 File f = DownloadConfig.getConfig().getDownloadFile(
								entity.url, SplashApplication.instance);
						System.out.println(" File recode =="+f.getPath());
						System.out.println(" f.exists() =="+f.exists());
						System.out.println(" f.length()=="+f.length());
						System.out.println(" entity.totalLength=="+entity.totalLength);
						// A completed record only counts as downloaded while the file still exists
						// at full length; otherwise the lines below delete the record and the
						// entry shows as idle.
						if (f.exists()
								&& f.length()== entity.totalLength) {
							enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_downloaded;
							// This break leaves the switch, so the deletion below is skipped for a
							// good file.
							break;
						}
					}
					DownloadManager.getInstance(SplashApplication.instance).
					deleteDownloadEntry(true, entry.url,entry.id+"");
					System.out.println(" delete recode ");
					enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_idle;
				
				
				break;
			case resumed:
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_resume;
				break;
			case idle:
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_idle;
				break;

			case downloading:
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_downloading;
				
				
				break;
			// A failed download is not reported as an error state: its record is deleted and the
			// entry shows as idle.
			case error:
					DownloadManager.getInstance(SplashApplication.instance).
					deleteDownloadEntry(true, entry.url,entry.id+"");
					enumAppStatus= EnumAppStatus.AppStatus_downloadTask_idle;
					System.out.println(" error    error  error error");
				break;

			case paused:
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_pause;

				break;

			case connecting:
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_connecting;
				break;

			case cancelled:
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_cancel;
				break;

			

			case pauseding:				
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_pauseing;
				break;

			case waiting:
				enumAppStatus=	EnumAppStatus.AppStatus_downloadTask_wait;

				break;

			}
		
		}else{
			enumAppStatus=EnumAppStatus.AppStatus_installed;
		
		}return enumAppStatus;
	}
	
	/** 下载状态*/
	public  static DownloadStatus getDownloadStatus(String id) {
		
		 // Looks the id up through the application-wide manager; a missing record is treated as
		 // idle.
		 DownloadEntry info = DownloadManager.getInstance(SplashApplication.instance).queryDownloadEntry(id);
		 if (info==null) return DownloadStatus.idle;
		 // Completed and paused records both depend on a file on disk; if it is missing, the
		 // record is removed so the status cannot point at a file that is gone.
		 if (info.status == DownloadStatus.completed||info.status == DownloadStatus.paused) {
			 File	f =DownloadConfig.getConfig().getDownloadFile(info.url,SplashApplication.instance);
			 		if(f==null||!f.exists()){
			 			DownloadManager.getInstance(SplashApplication.instance).
						 deleteDownloadEntry(true, info.url,info.id+"");	
			 			return DownloadStatus.idle;
			 		}
		 }
		return info.status;
	}
	
	/**
	 * Each DownloadStatus case handled in getAppStatus maps onto one of the downloadTask values
	 * here.
	 */
	public static enum EnumAppStatus {
	
		AppStatus_unknow, // 未知，正在请求，以免操作
		AppStatus_need_download, // 需要下载，
		AppStatus_need_update, // 需要更新，
		
		AppStatus_installed,
		
		AppStatus_downloadTask_downloaded,//文件夹已下载
		/**
		 * 暂停
		 */
		AppStatus_downloadTask_pause,

		/**
		 * 正在暂停
		 */
		AppStatus_downloadTask_pauseing,

		AppStatus_downloadTask_resume,
		/**
		 * 取消
		 */
		AppStatus_downloadTask_cancel,

		/**
		 * 空闲
		 */
		AppStatus_downloadTask_idle,

		/**
		 * 异常
		 */
		AppStatus_downloadTask_error,

		/**
		 * 已经在下载序列中，等待下载
		 */
		AppStatus_downloadTask_wait,

		/**
		 * 下载开始，下载中
		 */
		AppStatus_downloadTask_downloading,

		/**
		 * 初始化，连接服务器中
		 */
		AppStatus_downloadTask_connecting,

		;

	}
	
	/**
	 * Starts the package's launcher activity. When there is no launch intent but the package is
	 * installed, it falls back to the first activity in that package that answers MAIN with the
	 * HOME category.
	 */
	public void run(Context context,String pkgName) {
		// get the package name and activity name
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			context.startActivity(intent);
		} else {
			PackageInfo pi = null;
			try {
				// A package that is not installed throws here; the exception is printed and pi
				// stays null, which ends the method without starting anything.
				pi = context.getPackageManager().getPackageInfo(pkgName, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (pi == null) {
				return;
			}

			Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
			intentToResolve.addCategory(Intent.CATEGORY_HOME);
			intentToResolve.setPackage(pi.packageName);

			List<ResolveInfo> ris = context.getPackageManager()
					.queryIntentActivities(intentToResolve, 0);

			// Only the first matching activity is started, and it is given an explicit component
			// so the intent goes straight to it.
			if (ris.size() > 0) {
				ResolveInfo ri = ris.iterator().next();

				if (ri != null) {
					String packageName = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;

					Intent startIntent = new Intent(Intent.ACTION_MAIN);
					startIntent.addCategory(Intent.CATEGORY_HOME);
					startIntent.setComponent(new ComponentName(packageName,
							className));
					context.startActivity(startIntent);
				}
			}

		}
	}
	
	
}
