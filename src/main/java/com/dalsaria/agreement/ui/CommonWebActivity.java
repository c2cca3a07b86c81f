/*
 * Hosts a full-screen WebView for one agreement page. The page comes from the "url" extra when it
 * is present, otherwise from AgreementManager's local HTML; if both are empty the page stays
 * blank.
 */
package com.dalsaria.agreement.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 协议网页；url 为空时显示本地 html
 */
public class CommonWebActivity extends Activity {

	/**
	 * Extra key shared by launch and onCreate.
	 */
	private static final String KEY_URL = "url";

	/**
	 * A null or empty url is passed through and selects the local-HTML path in onCreate.
	 */
	public static void launch(Context context, String url) {
		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra(KEY_URL, url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra(KEY_URL);
		String localHtml = AgreementManager.getInstance().getLocalHtml();
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else if (!TextUtils.isEmpty(localHtml)) {
			// A null base URL means relative links in the local HTML have nothing to resolve
			// against.
			webView.loadDataWithBaseURL(null, localHtml, "text/html", "utf-8", null);
		}
	}
}
