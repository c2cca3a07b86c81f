/*
 * Watches connectivity-change broadcasts and tells a NetWorkListener whether the active network is
 * connected, and if so whether it is Wi-Fi. register keeps one receiver per Context in a static
 * map, so repeat calls are ignored and unregister can find the instance to unregister.
 */
package com.tv.project.libs.apprecomand.download.filedl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NetWorkReceiver extends BroadcastReceiver
{ 
	
	
	private static final String TAG = "NetWorkReceiver";
	private NetWorkListener mNetWorkListener;
	public NetWorkReceiver(NetWorkListener mNetWorkListener)
	{
		this.mNetWorkListener = mNetWorkListener;
	}

	private static Map<Context,NetWorkReceiver> mMapReceiver = new HashMap<Context, NetWorkReceiver>();
	
	public static void register(Context mContext,NetWorkListener mNetWorkListener)
	{
		if(mMapReceiver.containsKey(mContext)) return;
		
		NetWorkReceiver mReceiver = new NetWorkReceiver(mNetWorkListener);
		IntentFilter filter = new IntentFilter();
		// CONNECTIVITY_ACTION fires on each change of network state, so the listener can hear
		// about the same state more than once.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReceiver, filter);
		mMapReceiver.put(mContext, mReceiver);
	}
	
	public static void unregister(Context mContext)
	{
		NetWorkReceiver mReceiver = mMapReceiver.remove(mContext);
		if(mReceiver != null) mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, or one not yet connected, counts as a disconnect, so
		// onDisconnected fires on every such broadcast while offline.
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if(ni != null && ni.isConnected())
		{
			
			if(mNetWorkListener != null)
			{
				final boolean isWifi;
				// Any connected type other than TYPE_WIFI, such as Ethernet or mobile, is reported
				// with isWifi false.
				isWifi = ni.getType() == ConnectivityManager.TYPE_WIFI;
				{
					mNetWorkListener.onConnected(isWifi);
				}
			}

		/*disconnect*/
		}
		else {

			if(mNetWorkListener != null) mNetWorkListener.onDisconnected();

		}

	}
}
