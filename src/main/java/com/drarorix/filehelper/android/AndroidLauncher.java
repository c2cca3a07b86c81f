/*
 * Main Android activity: it starts StartGame at once, then waits for the user's answer on the
 * agreement screen run by AgreementManager. Agreeing initializes the SDK when the application asks
 * for it, opens SplashAdActivity, starts RemoteService and schedules an update check; disagreeing
 * ends the process. Analytics pause and resume calls only run after that setup. onEvent records
 * events by string id and, for certain ids, overlays a message view whose read state is pushed
 * into the game's MainScreen.
 */
package com.drarorix.filehelper.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dalsaria.agreement.ui.AgreementActivity;
import com.dalsaria.agreement.ui.AgreementManager;
import com.dalsaria.flames.FlamesManager;
import com.dalsaria.flames.provider.bll.application.configuration.message.IFlamesMessageListener;
import com.dalsaria.flames.provider.bll.application.configuration.message.IMessageReadChangeListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;
import com.dalsaria.flames.ui.main.view.MainMessageView;
import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.update.Update;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.ixsavo.FleshStatus;
import com.tendcloud.tenddata.TCAgent;
import com.drarorix.filehelper.R;
import com.drarorix.filehelper.SplashApplication;
import com.drarorix.filehelper.StartGame;
import com.drarorix.filehelper.ui.SplashAdActivity;
import com.drarorix.filehelper.utils.ChannelUtils;
import com.umeng.analytics.MobclickAgent;

public class AndroidLauncher extends AndroidApplication{
	private Intent serviceIntent;
	private AndroidApplicationConfiguration mConfig;
	private MainMessageView mainMessageView;
	private static AndroidLauncher instance;
	/**
	 * Set by initActivity; gates the MobclickAgent and TCAgent page tracking in onPause and
	 * onResume.
	 */
	private boolean isHaveInitActivity = false;
	/**
	 * True once any fetched message has getIsSave() false; after that, a read change also calls
	 * changeMPageMessageStateFocus.
	 */
	boolean isSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mConfig = new AndroidApplicationConfiguration();
		initialize(new StartGame(),mConfig);
		// The channel id keeps its initial value when getChannelInfo returns null.
		ChannelInfo channel = WalleChannelReader.getChannelInfo(this);
		String chanelId = "";
		if(channel!=null){
			chanelId = channel.getChannel();
		}
		AgreementManager.getInstance().init(AndroidLauncher.this, chanelId, new AgreementActivity.AgreementClickListener() {
			@Override
			public void onAgree() {
				SplashApplication app = SplashApplication.instance;
			    if (app.isNeedInit) {
					app.initSdk();
				}
				initActivity();
			}

			@Override
			public void onDisAgree() {
				// finish() followed by System.exit(0) ends the whole process, not just this
				// activity.
				finish();
				System.exit(0);
			}
		});
		
	}
	private void initActivity(){
		isHaveInitActivity = true;
		Intent intent = new Intent(this, SplashAdActivity.class);
		startActivity(intent);
		serviceIntent = new Intent(this, RemoteService.class);
		startService(serviceIntent);
		init();
		// 友盟的模式设置
		MobclickAgent.setDebugMode(false);
	}
	
	public MainMessageView getMainMessageView() {
		return mainMessageView;
	}

	/**
	 * Any exception from fleshRemoteStatus is swallowed so that the update setup below still runs.
	 */
	private void init() {
		try {
			FleshStatus fleshStatus = new FleshStatus();
			fleshStatus.fleshRemoteStatus(this, false);
		} catch(Exception e) {}

		final Update update = new Update(AndroidLauncher.getInstance(), "YOUR_UPDATE_APP_KEY");
		if (ChannelUtils.getChannel(this) != null) {
			update.setChannel(ChannelUtils.getChannel(this));
		}
		// The update check starts 2300 ms later, on a Handler bound to the calling thread's
		// looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				update.startUpdate(false);
			}
		}, 2300);
	}
	
	private void initdv() {
		initialize(new StartGame(),mConfig);
	}
	
	public static AndroidLauncher getInstance() {
		if(instance == null) instance = new AndroidLauncher();
		return instance;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available; no active
	 * network gives false.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isAvailable();
		}
		return false;
	}
	
	public void quit() {
		// serviceIntent is null when the agreement was never accepted, so stopping the service is
		// skipped in that case.
		if(serviceIntent != null) stopService(serviceIntent);
		exit();
		instance = null;
		MobclickAgent.onKillProcess(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isHaveInitActivity){
			MobclickAgent.onPause(this);
			TCAgent.onPageEnd(this, AndroidLauncher.class.getSimpleName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isHaveInitActivity){
			MobclickAgent.onResume(this);
			TCAgent.onPageStart(this, AndroidLauncher.class.getSimpleName());
		}
	}
	
	public void onEvent(final String id) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				
				// The ids isFirstLauncher and onClickMainMessageVIew are not sent to
				// MobclickAgent; every other id is.
				if(!TextUtils.equals("isFirstLauncher", id) && !TextUtils.equals("onClickMainMessageVIew", id)){
					MobclickAgent.onEvent(AndroidLauncher.getInstance(), id);
				}
				// For jingru or isFirstLauncher, layout_mmv is inflated and added to the content
				// FrameLayout, with a width of 1920 scaled by GonScreenAdapter.
				if(TextUtils.equals("jingru", id) || TextUtils.equals("isFirstLauncher", id)){
					FrameLayout fl = findViewById(android.R.id.content);
					View view = LayoutInflater.from(AndroidLauncher.getInstance()).inflate(R.layout.layout_mmv, null);
					mainMessageView = view.findViewById(R.id.mainmessageview);
					fl.addView(view, new FrameLayout.LayoutParams(GonScreenAdapter.getInstance().scaleX(1920), FrameLayout.LayoutParams.WRAP_CONTENT));
					mainMessageView.setMessageReadChangeListener(new IMessageReadChangeListener() {
						@Override
						public void onMessageReadChange(boolean isRead, MessageData messageData) {
							// Only a change to read updates the MainScreen message state; becoming
							// unread does nothing here.
							if(isRead) {
								StartGame.getInstance().getMainScreen().changeMPageMessageState();
								if(isSave)
									StartGame.getInstance().getMainScreen().changeMPageMessageStateFocus();
							}
						}
					});
					FlamesManager.getInstance().getMessageDataList(new IFlamesMessageListener() {
						@Override
						public void onRequestAllMessage(ALLMessagePageData allMessagePageData) {
							// The loop stops at the first message whose getIsSave() is false; once
							// set, isSave stays true for the life of this activity.
							int msgLenth = allMessagePageData.getMessageList().size();
							for(int i = 0; i < msgLenth; i++) {
								MessageData md = allMessagePageData.getMessageList().get(i);
								if(!md.getIsSave()) {
									isSave = true;
									break;
								}
							}
							mainMessageView.setMessageData(allMessagePageData);
						}
						@Override
						public void onRequestAllMessageError() {
						}
					});
				}else if(TextUtils.equals("onClickMainMessageVIew", id)){
					// Only valid after one of the ids above has created mainMessageView.
					mainMessageView.onClick(null);
				}
			}
		});
	}
}
