/*
 * Renders one recommended-app tile and manages whether its app is downloaded, installed or
 * launched. onDraw draws the background, then an update or installed badge, a focus frame, the
 * cached icon and the name, plus a progress bar whenever max is non-zero. A tap moves focus here
 * and runs the current screen's ok action. doClick launches the installed app, starts a download
 * through DownloadService, or installs a finished apk from Config.SD_PATH. Progress is fed through
 * onReady, onStart, onDownloadSize and onEnd, and install changes through installed and
 * uninstalled. setAppCode must come before setVer, since setVer reads the stored app code.
 */
package com.tv.project.libs.apprecomand.screen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.drarorix.filehelper.utils.Tool;
import com.tv.project.libs.apprecomand.RecommandAppActivity;
import com.tv.project.libs.apprecomand.cache.ImageCache;
import com.tv.project.libs.apprecomand.config.Config;
import com.tv.project.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.project.libs.apprecomand.download.filedl.service.DownloadService;
import com.tv.project.libs.apprecomand.util.AndroidUtil;
import com.tv.project.libs.apprecomand.util.AppManager;
import com.tv.project.libs.apprecomand.util.Axis;

import java.io.File;

public class AppTile extends View implements Focus{

	/**
	 * max is the total and now the received download size. A max of zero hides the progress bar,
	 * and onReady sets it to 1 so an empty bar shows before the real size arrives.
	 */
	private long max;
	private long now;
	private String icon;
	private String url;
	private String name;
	private boolean focused;
	private String fileName;
	private boolean installed;
	/**
	 * Set once startupdate has handed the download to DownloadService, so repeated clicks do not
	 * start it again; uninstalled clears it.
	 */
	private boolean isStarted;
	private String packname;
	private boolean downloadDone;
	private boolean isFileExist;
	private int id;
	private String appcode;
	private String ver;
	/**
	 * True when setVer finds the installed versionCode below the numeric app code, or when
	 * setUpdate sets it. It takes precedence over installed for the badge and in doClick.
	 */
	private boolean update;
	/**
	 * When set, uninstalled restarts the download from scratch.
	 */
	private boolean down;
	private RectF src = new RectF();
	private RectF dst = new RectF();
	private Paint paint = new Paint();
	protected PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public AppTile(Context context) {
		super(context);
		paint.setAntiAlias(true);
		super.setOnTouchListener(new OnTouchListener() {
			// move and downY belong to this listener instance, so each tile tracks its own
			// gesture.
			boolean move;
			int downY;
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				Main.isMouse = true;
				if (e.getAction() == MotionEvent.ACTION_UP)
				{
					if(move)
					{
						move = false;
						// A release after dragging more than 10 pixels vertically counts as a
						// scroll and is swallowed; shorter drags still act as a tap.
						if((int)Math.abs(e.getY() - downY) > 10)
							return true;
					}
					// A tap moves focus to this tile by its tag and then runs the current screen's
					// ok action, the same path as the ok key.
					RecommandAppActivity.getInstance().setFocus((String)getTag());
					RecommandAppActivity.getInstance().getCurScr().getKeyHandler().ok();
				}
				else if(e.getAction() == MotionEvent.ACTION_MOVE)
					move = true;
				else if(e.getAction() == MotionEvent.ACTION_DOWN)
				{
					move = false;
					downY = (int)e.getY();
				}
				// Every touch event is consumed.
				return true;
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(pfd);
		Bitmap bg = ImageCache.load("bj_tj.png");
		this.dst.left = 0;
		this.dst.top = 0;
		this.dst.right = super.getWidth();
		this.dst.bottom = super.getHeight();
		canvas.drawBitmap(bg, null, dst, null);
		
		// At most one badge is drawn, and update wins over installed. It is 68 by 33 scaled units,
		// inset 45 from the top and right edges, with the image chosen by the system language.
		if(update)
		{
			int w = Axis.scaleX(68);
			int h = Axis.scaleY(33);
			this.dst.left = super.getWidth() - w - Axis.scaleX(45);
			this.dst.top = Axis.scaleY(45);
			this.dst.right = this.dst.left + w;
			this.dst.bottom = this.dst.top + h;
			boolean  languageIsChinese = Tool.isLunageSettingChinese();
			bg = ImageCache.load(languageIsChinese?"tag_update.png":"tag_update_en.png");
			canvas.drawBitmap(bg, null, this.dst, null);
		}else if(installed)
		{
			int w = Axis.scaleX(68);
			int h = Axis.scaleY(33);
			this.dst.left = super.getWidth() - w - Axis.scaleX(45);
			this.dst.top = Axis.scaleY(45);
			this.dst.right = this.dst.left + w;
			this.dst.bottom = this.dst.top + h;
			boolean  languageIsChinese = Tool.isLunageSettingChinese();
			bg = ImageCache.load(languageIsChinese?"tag_install.png":"tag_install_en.png");
			canvas.drawBitmap(bg, null, this.dst, null);
		}
		// The focus frame is stretched over the whole tile after the badge.
		if(focused)
		{
			this.dst.left = 0;
			this.dst.top = 0;
			this.dst.right = super.getWidth();
			this.dst.bottom = super.getHeight();
			bg = ImageCache.load("focus_tj.png");
			canvas.drawBitmap(bg, null, dst, null);
		}
		
		if(this.icon != null)
		{
			bg = ImageCache.load(icon);
			if(bg != null)
			{
				// The icon is a square 192 scaled units wide, centred horizontally and 85 units
				// from the top.
				int dw = Axis.scaleX(192);
				this.dst.left = (super.getWidth()-dw)/2;
				this.dst.top =  Axis.scaleY(85);
				this.dst.right = dst.left + dw;
				this.dst.bottom = dst.top + dw;
				canvas.drawBitmap(bg, null, dst, null);
			}
		}
		
		if(this.name != null)
		{
			paint.setColor(0xffffffff);
			paint.setTextSize(Axis.scaleY(32));
			int tw = (int)paint.measureText(name); 
			float off = Math.abs(paint.ascent());
			// The name is centred, with its baseline at dst.bottom plus the ascent plus 15 pixels.
			// dst.bottom is the icon's bottom only when the icon was drawn; otherwise it is the
			// last rectangle set above.
			canvas.drawText(name, (super.getWidth()-tw)/2, dst.bottom + off + 15, paint);
		}
		
		if(max != 0)
		{
			bg = ImageCache.load("progress_1.png");
			int w = Axis.scaleX(240);
			int h = Axis.scaleY(18);
			if(bg != null)
			{
				this.dst.left = (super.getWidth()-w)/2;
				this.dst.top = super.getHeight() - Axis.scaleY(63);
				this.dst.right = dst.left + w;
				this.dst.bottom = dst.top + h;
				canvas.drawBitmap(bg, null, dst, null);
			}
			
			bg = ImageCache.load("progress_2.png");
			if(bg != null)
			{
				// Fraction done, now/max; for example now 50 and max 200 give 0.25, so the filled
				// part spans a quarter of the w-wide track.
				float pro = 100f*now/max/100;
				src.left = dst.left;
				src.top = dst.top;
				src.right = dst.right;
				src.bottom = dst.bottom;
				
				dst.left = src.left;
				dst.top = src.top;
				dst.right = src.left + pro * w;
				dst.bottom = src.bottom;

				// The fill image is drawn over the full track rectangle in src but clipped to the
				// done part, so it is cut off rather than squeezed.
				canvas.save();			
				canvas.clipRect(dst);			
				canvas.drawBitmap(bg, null, this.src, null);				
				canvas.restore();	
			
			}
			
		}
	}
	
	public void doClick()
	{
		// Installed and not outdated: just launch the package.
		if(installed && !update)
		{
			AppManager.run(packname);
		}else
		{
			File file = new File(Config.SD_PATH,fileName);
			isFileExist=file.exists();
			// An apk in Config.SD_PATH or a finished download triggers a fresh install check
			// before acting. A file that exists while downloadDone is false leads to no action.
			if(isFileExist || downloadDone){
			installed = AppManager.checkIfInstalled(packname);
			if(installed && !update)
			{
				AppManager.run(packname);
			}else{
				// Reached only with downloadDone set and no file, so the download starts again
				// directly, without the isStarted guard.
				if(!isFileExist)
	            {
	                DownloadService.getInstance().onStartCommand(packname, id, url, false);
	                onReady();
	            }else if(downloadDone){
					AndroidUtil.install(RecommandAppActivity.getInstance(), file, packname);
	            }
			}
			}else{
				// No file and no finished download: start once, guarded by isStarted.
				if(!downloadDone && !isStarted){
					startupdate();
				}
			}
		}
	}
	
	public void startupdate(){
		if(isStarted){
			return;
		}
		// If handing off to DownloadService throws, isStarted stays false so a later click
		// retries.
		try{
			DownloadService.getInstance().onStartCommand(packname, id, url, false);
			onReady();
	    }catch (Exception e) {
	    	return;
	    }
		isStarted = true;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		// The local apk name comes from the url, so setUrl must run before doClick or installed
		// look for the file.
		fileName = AppManager.getFileName(url);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void focusChanged(boolean focuzed) {
		this.focused = focuzed;
	}

	@Override
	public boolean isFocuzed() {
		return focused;
	}
	/**
	 * postInvalidate lets these progress callbacks repaint from a thread other than the UI thread.
	 */
	public void onStart(int max)
	{
		this.max = max;
		super.postInvalidate();
	}
	public void onDownloadSize(int size)
	{
		this.now = size;
		super.postInvalidate();
	}
	/**
	 * Marks the download finished and zeroes both counters, which hides the progress bar.
	 */
	public void onEnd()
	{
		this.downloadDone = true;
		this.now = 0;
		this.max = 0;
		super.postInvalidate();
	} 
	public void onReady()
	{
		this.max = 1;
		super.postInvalidate();
	}
	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}
	
	/**
	 * Clears update, deletes the stored download record for this package and removes the
	 * downloaded apk.
	 */
	public void installed()
	{
		installed = true;
		update = false;
		super.postInvalidate();
		new DownloadApkEntityDao(RecommandAppActivity.getInstance()).deleteForEq("packName", packname);
		File file = new File(Config.SD_PATH,fileName);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public void uninstalled()
	{
		installed = false;
		update = false;
		// Only a tile flagged by setDown downloads again. Progress and both download flags are
		// reset first, so startupdate's isStarted guard lets it through.
		if(down)
		{
			max = 0;
			now = 0;
			down = false;
			this.isStarted = false;
			this.downloadDone = false;
			startupdate();
		}
		super.postInvalidate();
	}
	
	public void setDown(boolean down)
	{
		this.down = down;
	}

	public void setAppCode(String appcode) {
		this.appcode = appcode;
	}
	
	public String getAppCode()
	{
		return appcode;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
		String version = getVersion();
		String appCode = getAppCode();
		// Example: installed versionCode 5 and app code "7" set update, while an equal or higher
		// installed version leaves update as it was. A package that is not installed gives a null
		// version and skips the check.
		if(version != null && ver != null && !"".equals(appCode)){
			int currentVersion =Integer.valueOf(version);
			int serverVersion = Integer.valueOf(appCode);
			if(currentVersion < serverVersion){
				update = true;
			}
		}
	}
	
	/**
	 * Returns the installed versionCode as a string, or null when the package lookup throws.
	 */
	public String getVersion()
	{
		String version=null;
		try {
			PackageManager pm = RecommandAppActivity.getInstance().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packname, 0);
			version = pi.versionCode+"";
		} catch (Exception e) {
			// package not installed: no version
		}
		return version;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
	public boolean checkInstalled()
	{
		// Refreshes installed from the package manager and repaints; update is left unchanged.
		installed = AppManager.checkIfInstalled(packname);
		super.postInvalidate();
		return installed;
	}
}
