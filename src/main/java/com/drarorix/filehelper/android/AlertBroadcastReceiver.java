/*
 * Broadcast receiver that turns alert intents into FileEntity objects and hands them to a
 * registered callback one at a time, spaced apart. onReceive queues each entity in a synchronized
 * list and posts a delayed message. A handler built on LoopThread's own looper then takes the head
 * of the list, passes a copy to the listener and removes it.
 */
package com.drarorix.filehelper.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.entity.FileEntity.FileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertBroadcastReceiver extends BroadcastReceiver {
	private Context context;
	private AlertReceiverCallBack listener;
	private Handler handler;
	// onReceive adds on the main thread while the looper thread takes entries off.
	private List<FileEntity> dataWaitList = Collections.synchronizedList(new ArrayList<FileEntity>());

	public AlertBroadcastReceiver() {
		new LoopThread().start();
	}
	
	public AlertReceiverCallBack getListener() {
		return listener;
	}

	public void setListener(AlertReceiverCallBack listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		this.context = c;
		String action = intent.getAction();
		// Intents are ignored unless they carry the alert action and a listener is set;
		// RemoteService sends this action with name, path, time, size and type extras.
		if(action != null && listener != null && action.equals("com.drarorix.filehelper.action.alert")) {
			String name = intent.getStringExtra("name");
			String path = intent.getStringExtra("path"); 
			String time = intent.getStringExtra("time");
			String size = intent.getStringExtra("size");
			// type is a FileType ordinal sent by the service; a missing extra reads as 0, and
			// values outside 0 to 9 skip setfType.
			int type = intent.getIntExtra("type", 0);
			FileEntity data = new FileEntity();
			data.setName(name);
			data.setTime(time);
			data.setSize(size);
			data.setFilePath(path);
			switch(type) {
				case 0: 
					data.setfType(FileType.apk);
					break;
				case 1: 
					data.setfType(FileType.img);
					break;
				case 2: 
					data.setfType(FileType.video);
					break;
				case 3: 
					data.setfType(FileType.mp3);
					break;
				case 4: 
					data.setfType(FileType.none);
					break;
				case 5: 
					data.setfType(FileType.txt);
					break;
				case 6: 
					data.setfType(FileType.wps_word);
					break;
				case 7: 
					data.setfType(FileType.wps_excel);
					break;
				case 8: 
					data.setfType(FileType.wps_ppt);
					break;
				case 9: 
					data.setfType(FileType.wps_pdf);
					break;
			}
			// each queued entry is delivered 550 ms after the previous one
			int waiting = dataWaitList.size();
			dataWaitList.add(data);
			// With two entries already waiting, the new message fires after 300 + 2 * 550 = 1400
			// ms.
			handler.sendEmptyMessageDelayed(0, 300 + waiting * 550 );
		}
	}
	
	class LoopThread extends Thread{
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 0) {
						if(dataWaitList.size() > 0) {
							FileEntity data = dataWaitList.get(0);
							if(listener != null) {
								// The listener receives a fresh object with the five fields
								// copied, not the queued entry itself.
								FileEntity copy = new FileEntity();
								copy.setFilePath(data.getFilePath());
								copy.setfType(data.getfType());
								copy.setName(data.getName());
								copy.setTime(data.getTime());
								copy.setSize(data.getSize());
								listener.onback(copy);
							}
							dataWaitList.remove(0);
						}
						// The toast appears once the queue is empty and uses the Context saved by
						// the most recent onReceive.
						if(dataWaitList.size() == 0) {
							Toast.makeText(context, "文件上传完毕", 2000).show();
						}
					}
				}
			};
			Looper.loop();
		}
	}
	
	public interface AlertReceiverCallBack {
		void onback(FileEntity data);
	}
	
	
}
