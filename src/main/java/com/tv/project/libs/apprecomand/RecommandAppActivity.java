/*
 * Hosts the app-recommendation UI. On first creation in a process it sets up shared Config state:
 * the storage path, whether an installer exists, the adb probe and the downloader. It then shows
 * the Main screen from Manager and sends key presses to that screen's KeyHandler. onCreate sets
 * the static instance before calling Manager.getMain, which reads it through getInstance. setFocus
 * and waitFocus move focus between Focus views found by tag, while quit and clearData delete files
 * under Config.SD_PATH and empty the download table.
 */
package com.tv.project.libs.apprecomand;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drarorix.filehelper.android.BaseActivity;
import com.tv.project.libs.apprecomand.cache.ImageCache;
import com.tv.project.libs.apprecomand.config.Config;
import com.tv.project.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.project.libs.apprecomand.download.filedl.service.DownloadService;
import com.tv.project.libs.apprecomand.screen.Focus;
import com.tv.project.libs.apprecomand.screen.KeyHandler;
import com.tv.project.libs.apprecomand.screen.Screen;
import com.tv.project.libs.apprecomand.util.Axis;
import com.tv.project.libs.apprecomand.util.SDPermission;
import com.tv.project.libs.apprecomand.util.SaveSet;
import com.tv.project.libs.apprecomand.util.Tool;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用推荐的主界面
 */
public class RecommandAppActivity extends BaseActivity {
	
	private static RecommandAppActivity instance;
	private View mV;
	/** 当前屏幕 */
	private Screen curScr;
	/**
	 * Nothing in this class sets this to false, so quit always takes its deleting branch.
	 */
	private boolean isDeleteAll=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		Axis.init(this);

		ImageCache.init();

		// 初始化
		if (Config.SD_PATH == null) {
			// This block runs only while Config.SD_PATH is null, which is once per process, and
			// later onCreate calls go straight to building the UI.
			Config.sdcardExit = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			Config.sdCardPer = SDPermission.checkFsWritable();

			// A mounted and writable card gets a subfolder that is created if missing; a mounted
			// but unwritable card, or no card, falls back to the app cache directory.
			if (Config.sdcardExit) {
				if (!Config.sdCardPer) {
					Config.SD_PATH = this.getCacheDir().toString();
				} else {
					Config.SD_PATH = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/jbeebXX/";
					File file = new File(Config.SD_PATH);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
			} else {
				Config.SD_PATH = this.getCacheDir().toString();
			}

			// This has to come after SD_PATH is set, because clearData lists that directory.
			checkClearData();

			// The intent is never started: it only checks whether any activity handles the
			// package-archive MIME type. If none does, noInstaller and silenceInstall are both
			// set.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.fromFile(new File("/mnt/sdcard/zjbb/a.apk")),
					"application/vnd.android.package-archive");
			if (super.getPackageManager().resolveActivity(intent,
					PackageManager.GET_INTENT_FILTERS) == null) {
				// 本地没有安装器
				Config.noInstaller = true;
				Config.silenceInstall = true;
			}

			// 热启动下载器
			DownloadService.getInstance();

			// adb吗？
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The probe runs off the main thread, so Config.adb keeps its earlier value
					// until it finishes.
					Config.adb = Tool.testAdb();
				}
			}).start();

		}

		
		//初始化界面
		curScr = Manager.getInatance().getMain();
		mV = curScr.getView();
		
		// setContentView throws IllegalStateException for a view that still has a parent, so the
		// view is detached first.
		ViewGroup p = (ViewGroup) mV.getParent();
		if (null != p)
			p.removeView(mV);
		super.setContentView(mV);

	}

	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	
	/**
	 * Rebuilds curScr and detaches its view, but does not call setContentView.
	 */
	public void initview() {
		curScr = Manager.getInatance().getMain();
		mV = curScr.getView();

		ViewGroup p = (ViewGroup) mV.getParent();
		if (null != p)
			p.removeView(mV);
	}

	public static RecommandAppActivity getInstance() {
		return instance;
	}

	/**
	 * 获取当前屏幕
	 */
	public Screen getCurScr() {
		return curScr;
	}

	 /**等待某个控件有焦点*/
	public void waitFocus(final String tag) {
		// Polls every 50 ms from the start. Once the tagged view is shown it calls setFocus and
		// cancels the timer; while the view is missing or hidden, polling goes on.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					// TimerTask runs on the timer's own thread, so the view lookup and the focus
					// change are posted to the UI thread.
					getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							KeyHandler kh=curScr.getKeyHandler();
							if (kh==null||kh.getScr()==null)
								return;
							View v=curScr.getView().findViewWithTag(tag);
							if (v==null)
								return;
							if (v.isShown()){
								setFocus(tag);
								timer.cancel();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 50);
	}
	
	
	/**
	 * 当设置tag的wid为焦点
	 * 
	 * @return 设置成功返回true
	 */
	public  boolean setFocus(String tag) {
		synchronized (this) {
			try {
				synchronized (this) {
					if (tag == null)
						return false;
					View v = curScr.getView().findViewWithTag(tag);
					KeyHandler kh = curScr.getKeyHandler();
					View c = kh.getCur();
					if (v == null || v == c) // v未在界面中，或者已经是焦点
						return false;
					// Only Focus views can take focus. The old current view gets
					// focusChanged(false), the new one gets focusChanged(true), both are laid out
					// again, and v is recorded as current.
					if (v instanceof Focus) {
						Focus f = (Focus) v;
						if (null != kh && c != null) {
							((Focus) c).focusChanged(false);
							c.requestLayout();
						}
						f.focusChanged(true);
						v.requestLayout();
						if (null != kh) {
							kh.setCur(v);
						}
					} else {
						return false;
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (curScr == null)
			return super.onKeyDown(keyCode, event);

		// Key handling and setFocus lock the same monitor, so a focus change never runs halfway
		// through a key dispatch.
		synchronized (this) {

			KeyHandler kh = curScr.getKeyHandler();
			if (kh == null)
				return super.onKeyDown(keyCode, event);
			try {
				// If the handler returns false or throws, the key falls through to the default
				// handling.
				if (kh.handle(keyCode))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Stops the download service, deletes downloaded files when the condition below allows, then
	 * finishes the activity.
	 */
	public void quit() {
		DownloadService.getInstance().onDestroy();

		// 清空sd中的apk
		if (Config.sdcardExit&&Config.sdCardPer&&!isDeleteAll) {
		}else{
			// Reached unless storage is mounted, writable and isDeleteAll is false. Only .apk,
			// .temp and .dalsaria files are removed, matched case-insensitively.
			String[] files = new File(Config.SD_PATH).list();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					File f = new File(Config.SD_PATH, files[i]);
					if (!f.exists())
						continue;
					String fname = f.getName().toLowerCase(Locale.CHINA);
					if (fname.endsWith(".apk") ||fname.endsWith(".temp")
							||fname.endsWith(".dalsaria")) {
						f.delete();
					}
				}
			}
			
			// 清空数据库表中的记录
			new DownloadApkEntityDao(getInstance().getApplicationContext()).deleteAll();

		}
		this.finish();
	}
	
	
	private void checkClearData() {
		// The stored "clear" value is compared with the installed versionCode. For example, a
		// stored "12" against version 13 runs clearData(true), which also removes dalsaria files,
		// and then saves "13". A missing value also triggers the clear.
		String olds = SaveSet.get(this, "clear");
		String news = getVersionCode(this) + "";
		if (olds == null || !olds.equals(news)) {
			clearData(true);
			SaveSet.save(this, "clear", news);
		}
	}
	
	
	/**清除数据*/
	public void clearData(boolean deldangbei) {
		// Keeps the listed names, dalsaria-prefixed names unless deldangbei is set, and names
		// ImageCache marks to keep. Only top-level entries are touched.
		String[] files = new File(Config.SD_PATH).list();
		HashSet<String> norem = ImageCache.getNoRemove();
		if (files != null && files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].equals("acc"))
					continue;
				if (files[i].equals("uid"))
					continue;
				if (files[i].equals("dignore"))
					continue;
				if (files[i].equals("jingpind"))
					continue;
				if (files[i].equals("yingyind"))
					continue;
				if (files[i].equals("yingyongd"))
					continue;
				if (files[i].equals("youxid"))
					continue;
				if (files[i].startsWith("dalsaria") && !deldangbei)
					continue;
				if (files[i].equals("dns"))
					continue;
				if (files[i].equals("gb"))
					continue;
				if (norem.contains(files[i]))
					continue;
				// File.delete removes a directory only when it is empty, so non-empty folders
				// survive.
				File f = new File(Config.SD_PATH, files[i]);
				if (f.exists()) {
					f.delete();
				}
			}
		}

		// 清空下载表中的记录
		new DownloadApkEntityDao(this).deleteAll();
	}
	
	
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed lookup yields 0, so checkClearData then compares the stored value with "0".
		return 0;
	}

}
