/*
 * Passes the package name from each package-added or package-replaced broadcast to the registered
 * callback. Other actions, a missing callback and an intent with no data are ignored.
 */
package com.drarorix.filehelper.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听应用安装/覆盖安装，把包名交给回调（DownloadPage 运行时注册）
 */
public class InstalledReceiver extends BroadcastReceiver {
	private InstallReceiverCallBack listener;

	public void setListener(InstallReceiverCallBack listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// With no listener set, the broadcast is dropped instead of being queued for later.
		if (listener == null || intent.getData() == null) {
			return;
		}
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			// The data URI looks like "package:com.example.app", and its scheme-specific part is
			// the bare package name.
			listener.onInstallPackageBack(intent.getData().getSchemeSpecificPart());
		}
	}

	public interface InstallReceiverCallBack {
		void onInstallPackageBack(String packageName);
	}
}
