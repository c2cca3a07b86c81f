/*
 * Holds the host and endpoint URL strings used by the HTTP helpers. URL_SPLITTER is what
 * ImageDownloader uses to cut file names from image URLs.
 */
package com.tv.project.libs.apprecomand.http;

public class Urls {
	
	public static final String URL_SPLITTER = "/";
	public static  String HOST_URL = "";
	public static  String BACKUP_HOST_URL = "";
	
	public static final String URL_API_UPTIME = "http://api.tvapi.example/api/uptime.php?";
	public static final String URL_API_ZJBB = "http://www.tvstore.example/api/app_zjbb.php?";
	public static final String URL_API_MOFFICE_APK= "http://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_cn00563.apk";
	public static final String URL_API_MLWNBFQ_APK= "http://app.appstore.example/down/20150508/mlwnbfq-0.2.12-store.apk";
	public static final String URL_API_DOWNNUM= "http://down.appstore.example/apinew/downnum.php";

	/**
	 * Evaluated once when the class initializes, so assigning HOST_URL afterwards does not change
	 * this value.
	 */
	public static final String URL_API_HOST = HOST_URL + URL_SPLITTER;
	
}
