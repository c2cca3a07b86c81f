/*
 * Holds the update reply's fields. The class-level @Setter creates setters for every field, while
 * @Getter is placed only on code, newVersion, apkUrl and updateLog, the four fields Update reads.
 */
package com.dalsaria.update.bean;

import lombok.Getter;
import lombok.Setter;

@Setter
public class UpdateInfo
{
	private String appkey;
	/**
	 * A string; Update parses it with Integer.parseInt and compares it with the installed
	 * versionCode.
	 */
	@Getter
	private String code;
	private String channel;
	private String update;
	private String dbscDownurl;
	private String detailUrl;
	private String appName;
	@Getter
	private String newVersion;
	@Getter
	private String apkUrl;
	private String size;
	@Getter
	private String updateLog;
	private String updateMdl;
	private String isMktUpt;
	private String fromdb;
	private String updateTime;
	private String appid;
	private String reurl;
	private String reurl2;
	private String md5v;
	private String appico;
	private int contentLength;
	private DangbeimarketBean dangbeimarketBean;

	/**
	 * Has setters only, so the shown code never reads its values.
	 */
	@Setter
	public static class DangbeimarketBean
	{
		private String dbscDownurl;
		private String appid;
		private String reurl;
		private String reurl2;
		private int contentLength;
		private String md5v;
		private String dbpackage;
	}
}
