/*
 * Listens for three app-defined broadcast actions that pause, cancel or resume a download and
 * forwards each to a DownloadServiceListener. register keeps one receiver per Context in a static
 * map and registers it, and unregister removes and unregisters that instance. Each broadcast
 * carries the download URL in the "key" extra and the package name in "pn", and a resume also
 * carries its type in "state".
 */
package com.tv.project.libs.apprecomand.download.filedl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DownloadServiceReceiver extends BroadcastReceiver
{

	private static final boolean DEBUG = false;
	private static final String TAG = "DownloadServiceReceiver";

	public static final String ACTION_DOWNLOADSERVICE_CANCEL = "com.dangbeimarket.downloadservice.cancel";
	public static final String ACTION_DOWNLOADSERVICE_RESUME = "com.dangbeimarket.downloadservice.resume";
	public static final String ACTION_DOWNLOADSERVICE_PAUSE = "com.dangbeimarket.downloadservice.pause";

	private DownloadServiceListener mListener;
	public DownloadServiceReceiver(DownloadServiceListener mListener)
	{
		
		this.mListener = mListener;
	}
	

	/**
	 * Maps each Context to its registered receiver, so a repeat register for the same Context is
	 * ignored and unregister can find the instance.
	 */
	private static Map<Context,DownloadServiceReceiver> mMapReceiver = new HashMap<Context, DownloadServiceReceiver>();
	
	public static void register(Context mContext,DownloadServiceListener mListener)
	{
		if(mMapReceiver.containsKey(mContext)) return;
		
		DownloadServiceReceiver mReceiver = new DownloadServiceReceiver(mListener);
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_DOWNLOADSERVICE_CANCEL);
		mIntentFilter.addAction(ACTION_DOWNLOADSERVICE_PAUSE);
		mIntentFilter.addAction(ACTION_DOWNLOADSERVICE_RESUME);
		// From API 33 a context-registered receiver for non-system broadcasts must state whether
		// it is exported; RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to
		// it.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver,mIntentFilter);
		}
		mMapReceiver.put(mContext, mReceiver);
		
		
		
	}
	
	public static void unregister(Context mContext)
	{
		DownloadServiceReceiver mReceiver = mMapReceiver.remove(mContext);
		if(mReceiver != null) mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();

		String downloadUrl = intent.getStringExtra("key");


		String pn = intent.getStringExtra("pn");

		if(action.equals(ACTION_DOWNLOADSERVICE_CANCEL)) {

			if (mListener != null) {
                mListener.onCancel(downloadUrl,pn);
			}
		}else if(action.equals(ACTION_DOWNLOADSERVICE_PAUSE)){
			if (mListener != null) {
                mListener.onPause(downloadUrl);
			}
		}else if(action.equals(ACTION_DOWNLOADSERVICE_RESUME)){
			// The resume type falls back to -1 when the extra is absent; the listener decides what
			// each value means.
			int type = intent.getIntExtra("state",-1);

			if (mListener != null) {
                mListener.onResume(downloadUrl,type);
			}
		}
	}
	
	


}
