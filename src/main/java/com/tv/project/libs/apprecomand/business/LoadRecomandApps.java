/*
 * Fetches the recommended-app list with JSONDownloader and reports it through
 * OnLoadRecomandAppsBack. The callbacks arrive as a begin call, one progress call per parsed app,
 * and then either an end call with the full list or a single error call with its cause.
 */
package com.tv.project.libs.apprecomand.business;

import android.content.Context;

import com.tv.project.libs.apprecomand.bean.AppBean;
import com.tv.project.libs.apprecomand.http.Complete;
import com.tv.project.libs.apprecomand.http.HttpErrorType;
import com.tv.project.libs.apprecomand.http.JSONDownloader;
import com.tv.project.libs.apprecomand.http.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 从服务器取推荐应用列表。回复形如
 * {"toggle":1,"list":[{"appid":1,"packname":"..","title":"..","icon":"..","dburl":"..","appcode":"2","appver":"1.1"}]}，
 * toggle为0表示服务器关闭了推荐。回调都在下载线程上。
 */
public class LoadRecomandApps {
	private static LoadRecomandApps instance;

	public static LoadRecomandApps getInstance() {
		if (instance == null)
			instance = new LoadRecomandApps();
		return instance;
	}

	public void startLoadApps(Context context, final OnLoadRecomandAppsBack back) {
		// onLoadAppsBegin runs on the caller's thread before the request starts.
		back.onLoadAppsBegin();
		JSONDownloader.start(Urls.URL_API_ZJBB, new Complete() {
			@Override
			public void complete(Object result) {
				// A null result is treated as a failed request.
				if (result == null) {
					back.onLoadAppsEror(HttpErrorType.HTTP_REQUEST_ERROR);
					return;
				}
				ArrayList<AppBean> apps = new ArrayList<AppBean>();
				try {
					JSONObject obj = new JSONObject((String) result);
					if (obj.getInt("toggle") == 0) {
						back.onLoadAppsEror(HttpErrorType.HTTP_SERVER_TOGGLE_OFF);
						return;
					}
					JSONArray list = obj.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						AppBean bean = new AppBean(o.getInt("appid"), o.getString("packname"),
								o.getString("title"), o.getString("icon"), o.getString("dburl"),
								o.getString("appcode"), o.getString("appver"));
						apps.add(bean);
						// Each app is reported as soon as it is parsed, before the rest of the
						// list.
						back.onLoadAppsProgress(bean);
					}
				} catch (Exception e) {
					// A missing key, a wrong value type or a non-string result all land here;
					// progress may already have been reported for earlier entries, but
					// onLoadAppsEnd is not called.
					e.printStackTrace();
					back.onLoadAppsEror(HttpErrorType.HTTP_DATA_PARSER_ERROR);
					return;
				}
				back.onLoadAppsEnd(apps);
			}
		});
	}

	public interface OnLoadRecomandAppsBack {
		void onLoadAppsBegin();

		void onLoadAppsProgress(AppBean bean);

		void onLoadAppsEror(HttpErrorType type);

		void onLoadAppsEnd(ArrayList<AppBean> list);
	}
}
