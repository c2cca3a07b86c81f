/*
 * Builds GET requests and parses their JSON replies. initGetParams fills a map with package name,
 * version code and channel. createGet wraps doGet and Gson parsing in an Observable, and the
 * request runs only when the Observable is subscribed.
 */
package com.dalsaria.agreement.ui.http;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlConnectionManager {

	/**
	 * Connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 公共请求参数：包名、版本号、渠道
	 */
	public static void initGetParams(Context context, String channel, HashMap<String, String> params) {
		String packageName = context.getPackageName();
		// Stays 0 when the package lookup fails, so the request still goes out with vcode=0.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("packagename", packageName);
		params.put("vcode", String.valueOf(versionCode));
		// A null channel is sent as an empty value rather than being left out.
		params.put("channel", channel == null ? "" : channel);
	}

	/**
	 * The request runs on the subscribing thread, each time the Observable is subscribed. An
	 * exception thrown in subscribe reaches the subscriber's onError.
	 */
	public static <T> Observable<T> createGet(final String url, final HashMap<String, String> params, final Class<T> clazz) {
		return Observable.create(new ObservableOnSubscribe<T>() {
			@Override
			public void subscribe(ObservableEmitter<T> emitter) throws Exception {
				String json = doGet(url, params);
				emitter.onNext(parser(json, clazz));
				emitter.onComplete();
			}
		});
	}

	private static String doGet(String url, HashMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			sb.append(url.contains("?") ? "&" : "?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8")).append('&');
			}
			// Removes the trailing '&' that the loop leaves after the last pair.
			sb.setLength(sb.length() - 1);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Any status other than 200, such as 204 or 404, becomes an IOException, so the
			// Observable errors instead of parsing an error page.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http code " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Disconnects on both success and failure.
			conn.disconnect();
		}
	}

	/**
	 * Builds a new Gson for each call; JSON keys map to field names, and fields missing from the
	 * JSON stay null.
	 */
	public static <T> T parser(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
