// Stand-in for the push SDK: no push connection is made.
package com.dalsaria.msg.push.manager;

import android.app.Application;

public class DBPushManager {
	private static final DBPushManager INSTANCE = new DBPushManager();

	public static DBPushManager get() {
		return INSTANCE;
	}

	public void onApplicationCreate(Application application, boolean debug) {
	}
}
