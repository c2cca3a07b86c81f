/*
 * Holds the app description posted to the remote install endpoint. RemoteAppOnClickHandler fills
 * it with Gson from the decoded form fields, so each field name must match the posted key exactly,
 * for example packname or content_length.
 */
package com.ixsavo;

import java.io.Serializable;

public class RemoteSendAppBean implements Serializable {

	private String url;		//下载链接
	private String appico;	//应用图标
	/**
	 * 应用名称
	 */
	private String title;
	private String packname;	//包名
	private String md5v;	//md5
	private String banben;	//版本

	/**
	 * Passed as the first argument of DownloadEntry, ahead of url.
	 */
	private String appid;

	private String reurl; //下次备用的地址

	/**
	 * Gson fills this, but the handler passes a size of 0 to DownloadEntry instead.
	 */
	private int content_length;//文件大小
	/**
	 * Another alternate address, passed to DownloadEntry after reurl.
	 */
	private String reurl2;

	public String getReurl() {
		return reurl;
	}

	public void setReurl(String reurl) {
		this.reurl = reurl;
	}

	public int getContent_length() {
		return content_length;
	}

	public void setContent_length(int content_length) {
		this.content_length = content_length;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppico() {
		return appico;
	}

	public void setAppico(String appico) {
		this.appico = appico;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getMd5v() {
		return md5v;
	}

	public void setMd5v(String md5v) {
		this.md5v = md5v;
	}

	public String getBanben() {
		return banben;
	}

	public void setBanben(String banben) {
		this.banben = banben;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getReurl2() {
		return reurl2;
	}

	public void setReurl2(String reurl2) {
		this.reurl2 = reurl2;
	}

	/**
	 * Leaves out reurl, reurl2 and content_length.
	 */
	@Override
	public String toString() {
		return "RemoteSentAppBean{" +
				"url='" + url + '\'' +
				", appico='" + appico + '\'' +
				", title='" + title + '\'' +
				", packname='" + packname + '\'' +
				", md5v='" + md5v + '\'' +
				", banben='" + banben + '\'' +
				", appid='" + appid + '\'' +
				'}';
	}
}
