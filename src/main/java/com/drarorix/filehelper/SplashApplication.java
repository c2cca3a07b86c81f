/*
 * Starts the app's third-party SDKs only once the user has accepted the agreement. onCreate either
 * runs initSdk at once or sets isNeedInit so initSdk can be called later. It also exposes the
 * running instance through a static field.
 */
package com.drarorix.filehelper;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.dalsaria.agreement.ui.AgreementManager;
import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.flames.FlamesManager;
import com.dalsaria.msg.push.manager.DBPushManager;
import com.tendcloud.tenddata.TCAgent;
import com.drarorix.filehelper.utils.ChannelUtils;

public class SplashApplication extends Application {
	/**
	 * Set in onCreate, so it stays null until the Application has been created.
	 */
	public static SplashApplication instance;
	// 协议未同意前不初始化SDK，同意后由AndroidLauncher调用initSdk
	public boolean isNeedInit;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		if (AgreementManager.getInstance().isHaveAgreed(this)) {
			initSdk();
		} else {
			isNeedInit = true;
		}
	}

	public void initSdk() {
		// Cleared first, so a caller checking isNeedInit sees initialization as done.
		isNeedInit = false;
		// 初始化闪光广告
		DalsariaAdManager.init(this,"YOUR_AD_APP_KEY","YOUR_AD_APP_SECRET");

		//DBPUSH
		DBPushManager.get().onApplicationCreate(this, false);

		// Runs before the FlamesManager chain below, which also reads the channel from
		// ChannelUtils.
		ChannelUtils.setUmengApkAndChannel(this);
		TCAgent.init(this);

		FlamesManager.getInstance()
				.setApplicationContext(this)
				.setChannel(ChannelUtils.getChannel(this))
				.setDeviceId(DeviceUtils.getDeviceIdByHardware(this))
				.initProvider();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Called after super.attachBaseContext, since MultiDex needs the base context to be in
		// place.
		MultiDex.install(this);
	}
}
