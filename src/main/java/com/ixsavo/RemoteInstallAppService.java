/*
 * Owns the WebServer on Config.PORT. onStartCommand starts it as a daemon thread unless it is
 * already looping, and onDestroy closes it.
 */
package com.ixsavo;

import android.app.Application;

public class RemoteInstallAppService {

	private WebServer mWebServer;

	public RemoteInstallAppService(Application app) {
		mWebServer = new WebServer(app, Config.PORT);
	}


	public void onStartCommand() {

		try {
			// isLoop prevents a second start, which Thread.start would reject.
			if (!mWebServer.isLoop()) {
				System.out.println("onstart --- ");
				mWebServer.setDaemon(true);
				mWebServer.start();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public WebServer getWebServer() {
		return mWebServer;
	}

	public void onDestroy() {
		closeWebServer();
	}


	private void closeWebServer() {
		if (mWebServer != null) {
			mWebServer.close();
		}
	}

}
