/*
 * Background service that runs a RemoteInstallAppService and listens for file uploads through
 * FileUpHandler. Progress callbacks become messages to a handler that replaces the previous
 * progress toast. When an upload ends, the file is stored through SqliteManager and AlertActivity
 * is launched, unless AndroidLauncher or AlertActivity is the top activity. An alert broadcast
 * then carries the file's fields to AlertBroadcastReceiver. onDestroy closes the database and
 * unregisters the listeners.
 */
package com.drarorix.filehelper.android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.ixsavo.FileUpHandler;
import com.ixsavo.FileUpLoadListener;
import com.ixsavo.RemoteInstallAppService;
import com.drarorix.filehelper.android.utils.SdUtils;
import com.drarorix.filehelper.database.SqliteManager;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.utils.AppConfig;
import com.drarorix.filehelper.utils.Tool;

import java.io.File;
import java.util.List;

public class RemoteService extends Service implements FileUpLoadListener{

	private RemoteInstallAppService rs;
	private ActivityManager manager = null;
	private SqliteManager sqliteManager = null;
	private Toast progressToast;
	
	/**
	 * Bound to the thread that constructs the service, so upload callbacks arriving from other
	 * threads can still show toasts.
	 */
	private Handler handler = new Handler(){
        
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what){
	            case 1:
	            	float speed=msg.getData().getFloat("speed");
	            	float per =msg.getData().getFloat("percent");
	            	// Cancelling the last toast keeps only the newest percentage on screen instead
	            	// of a queue of toasts.
	            	if(progressToast!=null){
	            		progressToast.cancel();
	            	}
	            	
	            	progressToast=Toast.makeText(RemoteService.this, (Tool.isLunageSettingChinese()? "文件上传  " : "uploaded  ")+per+"%", Toast.LENGTH_SHORT);
	            	progressToast.show();
	            	break;
            }
        };
    };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		sqliteManager = new SqliteManager(this);
		sqliteManager.open();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File fds = SdUtils.getInstance().getSdFileDir(this, "");
		if(fds != null) {
			AppConfig.FileDir = fds.getAbsolutePath();
		}
		File fdsThumbnails = SdUtils.getInstance().getSdFileDir(this, "thumbnails");
		if(fdsThumbnails != null) {
			AppConfig.thumbsDir = fdsThumbnails.getAbsolutePath();
		}
		// rs is created once per service instance; later start commands reuse it but still
		// register with FileUpHandler and the click handler.
		if(rs==null){
			//远程控制初始化
			rs=new RemoteInstallAppService(getApplication());
			rs.onStartCommand();
		}
		//注册文件传输监听
		FileUpHandler.register(this);
		if(rs.getWebServer() != null) {
			if(rs.getWebServer().getRemoteAppOnClickHandler() != null) {
				rs.getWebServer().getRemoteAppOnClickHandler().register(this);
			}
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onFileUpLoadProgress(float percent,
			float speedPreSecond) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
        msg.getData().putFloat("percent", percent);
        msg.getData().putFloat("speed", speedPreSecond);
        handler.sendMessage(msg);
	}

	@Override
	public void onFileUpLoadbegin(FileEntity file) {
	}

	@Override
	public void onFileUpLoadEnd(FileEntity file) {
		// Locking on the class serializes end-of-upload handling across all instances.
		synchronized(RemoteService.class) {
			try {
				boolean isFront = false;
				// Only the first of up to four running tasks is inspected; its top activity's
				// short class name decides whether the app counts as in front.
				List<ActivityManager.RunningTaskInfo> ls = manager.getRunningTasks(4);
				if(ls.size() > 0) {
					ActivityManager.RunningTaskInfo top = ls.get(0);
					ComponentName name = top.topActivity;
					String packageName = name.getPackageName();
					String shortClassName = name.getShortClassName();
					if(shortClassName.contains("android.AndroidLauncher")) {
						isFront = true;
					}
					if(shortClassName.contains("android.AlertActivity")) {
				    	isFront = true;
				    }
				}
				if(!isFront) {
					System.out.println("123");
					// The FileType ordinal is stored, the same integer the receiver maps back to a
					// FileType.
					sqliteManager.insertData(file.getName(), file.getfType().ordinal(), file.getFilePath(), file.getTime(), file.getSize());
					Intent i = new Intent();
					i.setClass(RemoteService.this, AlertActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(i);
				}
				Intent intent = new Intent();
			    intent.setAction("com.drarorix.filehelper.action.alert");
			    intent.putExtra("name", file.getName());
			    intent.putExtra("path", file.getFilePath());
			    intent.putExtra("time", file.getTime());
			    intent.putExtra("type", file.getfType().ordinal());
			    intent.putExtra("size", file.getSize());
			    // The broadcast is sent whether or not the app was in front.
			    sendBroadcast(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onDestroy() {
		if(sqliteManager != null) sqliteManager.close();
		if(rs != null) {
			if(rs.getWebServer() != null) {
				if(rs.getWebServer().getRemoteAppOnClickHandler() != null) {
					rs.getWebServer().getRemoteAppOnClickHandler().unregister();
				}
			}
    		rs.onDestroy();
    	}
		FileUpHandler.unregister(this);
		super.onDestroy();
	};
	
	
}
