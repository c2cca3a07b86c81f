/*
 * Process-wide settings in mutable static fields; nothing sets them here, so SD_PATH starts null
 * and every flag false.
 */
package com.tv.project.libs.apprecomand.config;

public class Config {
	/** 图标和apk的存放目录 */
	public static String SD_PATH;
	/** sd卡是否挂载 */
	public static boolean sdcardExit;
	/** sd卡是否可写 */
	public static boolean sdCardPer;
	/** 本地没有安装器 */
	public static boolean noInstaller;
	/** 静默安装 */
	public static boolean silenceInstall;
	/** adb是否可用 */
	public static boolean adb;
}
