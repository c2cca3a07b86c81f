/*
 * A read-only value object for one recommended app that can travel in a Parcel; writeToParcel
 * writes the int id and six strings in field order, and the Parcel constructor reads them back in
 * that same order.
 */
package com.tv.project.libs.apprecomand.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recommended app as the server lists it.
 */
public class AppBean implements Parcelable {
	private int appid;
	private String packName;
	private String title;
	private String iconUrl;
	/** apk的下载地址 */
	private String dbUrl;
	/** 版本号（数字） */
	private String appCode;
	/** 版本名 */
	private String appVer;

	public AppBean(int appid, String packName, String title, String iconUrl, String dbUrl,
			String appCode, String appVer) {
		this.appid = appid;
		this.packName = packName;
		this.title = title;
		this.iconUrl = iconUrl;
		this.dbUrl = dbUrl;
		this.appCode = appCode;
		this.appVer = appVer;
	}

	protected AppBean(Parcel in) {
		// The reads must stay in the order writeToParcel writes them; swapping two strings would
		// silently swap those fields.
		this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString());
	}

	/**
	 * CREATOR lets Android rebuild AppBean objects and arrays from a Parcel.
	 */
	public static final Creator<AppBean> CREATOR = new Creator<AppBean>() {
		@Override
		public AppBean createFromParcel(Parcel in) {
			return new AppBean(in);
		}

		@Override
		public AppBean[] newArray(int size) {
			return new AppBean[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appid);
		dest.writeString(packName);
		dest.writeString(title);
		dest.writeString(iconUrl);
		dest.writeString(dbUrl);
		dest.writeString(appCode);
		dest.writeString(appVer);
	}

	public int getAppid() {
		return appid;
	}

	public String getPackName() {
		return packName;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getAppVer() {
		return appVer;
	}
}
