/*
 * Decides at startup whether the user must see the agreement page, and holds the data that this
 * page and the settings page read. init stores the application context, channel and listener,
 * initializes ProviderApplication, then fetches agreement data on an IO thread and handles the
 * result on the main thread. With no network or a failed request it falls back to the JSON given
 * to setLocalJson. A time in the data that differs from the saved "update_time" launches
 * AgreementActivity; a matching time, or a failure when errorPass is set or the user agreed
 * before, calls onAgree. All fields live on one shared singleton, so the setters must run before
 * init to affect that run.
 */
package com.dalsaria.agreement.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.agreement.ui.bean.AgreementResponse;
import com.dalsaria.agreement.ui.http.UrlConnectionManager;
import com.dalsaria.agreement.ui.util.ImageUtil;
import com.dalsaria.agreement.ui.util.SPUtils;
import com.dalsaria.agreement.ui.util.Tool;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 *  使用例子：
 *
 *		AgreementManager.getInstance().init(MainActivity.this, "yyb", new AgreementActivity.AgreementClickListener() {
 * 			public void onAgree() {
 *
 * 			}
 *
 * 			public void onDisAgree() {
 *
 *			}
 * 		});
 *
 *
 *		AgreementManager.getInstance()
 *		.setContext(this)
 *		.setChannel("yyb");
 *
 *      if (!AgreementManager.getInstance().isHaveAgreed(this)){
 * 				不同意协议直接退出
 * 				return;
 *      }
 *
 * 		协议和隐私条款
 * 		AgreementManager.getInstance().showAgreementPage();
 * 		设置菜单
 *      AgreementManager.getInstance().showSettingPage();
 */
public class AgreementManager {


	/**
	 * Eagerly created single instance; every setter changes this shared object and returns it for
	 * chaining.
	 */
	private static AgreementManager instance = new AgreementManager();
	/**
	 * Set only to the application context, in init or setContext, so the static singleton does not
	 * hold an activity.
	 */
	private Context context;
	private String channel;

	private String protocolUrl = "";
	private String bgUrl = "";// 背景图
	private String defBgColor = "";// 默认背景色
	/**
	 * When true, any failure to obtain agreement data calls onAgree whether or not the user agreed
	 * before.
	 */
	private boolean errorPass = false;
/**
 * Fallback agreement JSON parsed by checkLocal when offline or when the request fails; null or
 * empty means there is no fallback.
 */
private String localJson = null;
	/**
	 * showAgreementPage counts a non-empty value as content to show even when protocolUrl is
	 * empty.
	 */
	private String localHtml = null;
	/**
	 * Last data passed to onRequestAgreementData; null until data arrives.
	 */
	private AgreementResponse.AgreementContentData contentData;
	private AgreementActivity.AgreementClickListener listener;
	private AgreementManager() {

	}
	public static AgreementManager getInstance() {
		return instance;
	}

	public AgreementManager setErrorPass(boolean pass) {
		this.errorPass = pass;
		return instance;
	}


	public AgreementManager setLocalJson(String localJson) {
		this.localJson = localJson;
		return instance;
	}

	public AgreementManager setLocalHtml(String localHtml) {
		this.localHtml = localHtml;
		return instance;
	}

	public String getLocalJson() {
		return localJson;
	}
	public String getLocalHtml() {
		return localHtml;
	}

	/**
	 * A null context leaves the previous one in place, and the channel is stored before delegating
	 * so that the initialization and the request use it.
	 */
	public void init(@NonNull Context context,@NonNull String channel, @NonNull AgreementActivity.AgreementClickListener listener){
		if (context !=null){
			this.context = context.getApplicationContext();
		}
		this.channel = channel;
		init(listener);
	}

	/**
	 * The listener is stored before the request because every outcome ends in a listener callback.
	 * Context and channel must already be set, through the other init or setContext and
	 * setChannel, since ProviderApplication and the request read them.
	 */
	public void init(@NonNull AgreementActivity.AgreementClickListener listener){
		this.listener = listener;
		ProviderApplication.getInstance().initialize(context,channel);
		requestAgreementData();
	}


	private void requestAgreementData() {
		if (!Tool.isNetWorkAvailable(context)) {
			checkLocal();
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		UrlConnectionManager.initGetParams(context, channel, params);
		String claimUrl = "http://agreement-api.example/api/yinsi_agreement.php";
		// The request runs on the IO scheduler and results are delivered on the main thread, so
		// the Toast and listener calls after a response run there.
		UrlConnectionManager.createGet(claimUrl, params, AgreementResponse.class)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<AgreementResponse>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(AgreementResponse response) {

						if (response == null)
							return;
						onRequestAgreementData(response.getData());
					}

					@Override
					public void onError(Throwable e) {
						// A failed request takes the same local-JSON fallback as the offline case.
						checkLocal();
					}

					@Override
					public void onComplete() {

					}
				});
	}
	/**
	 * An empty or null localJson, a parse exception, or a response without data all end in
	 * onRequestError.
	 */
	private void checkLocal() {
		if(TextUtils.isEmpty(localJson)){
			onRequestError();
			return;
		}
		try {
			AgreementResponse response = UrlConnectionManager.parser(localJson, AgreementResponse.class);
			if (response != null && response.getData() != null) {
				onRequestAgreementData(response.getData());
			} else {
				onRequestError();
			}
		} catch (Exception e) {
			onRequestError();
		}
	}
	/**
	 * Checks errorPass first, then any saved agreement. For example, a first launch offline with
	 * no localJson shows the "网络错误" toast and calls onDisAgree 1200 ms later.
	 */
	private void onRequestError(){
		if (errorPass){
			listener.onAgree();
			return;
		}
		if (isHaveAgreed(context)){
			listener.onAgree();
		}else{
			Toast.makeText(context,"网络错误",Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onDisAgree();
				}
			},1200);
		}
	}

	private void onRequestAgreementData(AgreementResponse.AgreementContentData responseData){
		try {
			this.contentData = responseData;
			// checkLocal only passes non-null data back here, so this fallback cannot loop.
			if (contentData == null) {
				checkLocal();
				return;
			}

			String serverTime = contentData.getTime();
			bgUrl = contentData.getBg();
			defBgColor = contentData.getBgColor();
			if (TextUtils.isEmpty(defBgColor)) {
				// Fallback colour later parsed by getDefBgDrawable.
				defBgColor = "#333333";
			}
			String localSavedTime = (String)SPUtils.get(context,"update_time","");

			List<AgreementResponse.AgreementContentData.AgreementData> agreementDataList = contentData.getAgreementList();
			// Only the first entry's URL is kept; a null or empty list leaves the previous
			// protocolUrl.
			if (agreementDataList != null && agreementDataList.size() > 0){
				AgreementResponse.AgreementContentData.AgreementData data = agreementDataList.get(0);
				protocolUrl = data.getUrl();
			}

			// 协议更新时间与本地保存的不一致时，重新展示协议页
			if (TextUtils.isEmpty(localSavedTime) || !serverTime.equals(localSavedTime)){
				// The listener is not called on this path; the outcome is left to
				// AgreementActivity.
				AgreementActivity.launch(context);
				return;
			}else{
				if (listener != null){
					listener.onAgree();
				}
			}

		} catch (Throwable e) {
			// Any throwable while applying the data is logged and the user is let through with
			// onAgree.
			Log.e("Agreement_Error", String.valueOf(e.getMessage()).toLowerCase());
			e.printStackTrace();
			listener.onAgree();
		}

	}

	/**
	 * A null argument is ignored and the previous context is kept.
	 */
	public AgreementManager setContext(@NonNull Context context){
		if (context !=null){
			this.context = context.getApplicationContext();
		}
		return this;
	}

	public AgreementManager setChannel(@NonNull String channel){
		this.channel = channel;
		return this;
	}

	/**
	 * Returns false without launching when there is no context yet, or when both protocolUrl and
	 * localHtml are empty.
	 */
	public boolean showAgreementPage(){
		if (context == null || (TextUtils.isEmpty(protocolUrl) && TextUtils.isEmpty(localHtml))){
			return false;
		}

		CommonWebActivity.launch(context,protocolUrl);
		return true;
	}

	public void showSettingPage(){
		if (context == null)return;
		SettingActivity.launch(context);
	}

	/**
	 * Agreement is recorded only as a non-empty saved "update_time"; it is not compared with the
	 * server time, so this is true even when a newer agreement exists.
	 */
	public boolean isHaveAgreed(@NonNull Context context){
		String localSavedTime = (String)SPUtils.get(context,"update_time","");
		return !TextUtils.isEmpty(localSavedTime);
	}

	/**
	 * Fills the drawable with defBgColor as set by onRequestAgreementData.
	 */
	protected Drawable getDefBgDrawable() {
		return ImageUtil.getRoundDrawable(0,Color.parseColor(defBgColor));
	}

	protected String getBackgroundUrl() {
		return bgUrl;
	}

	protected AgreementActivity.AgreementClickListener getListener(){
		return this.listener;
	}
	protected AgreementResponse.AgreementContentData getContentData() {
		return contentData;
	}
}
