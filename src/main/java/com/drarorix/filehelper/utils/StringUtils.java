/*
 * Two string helpers behind a lazily created shared instance: an MD5 hex digest and a
 * first-occurrence de-duplication of characters.
 */
package com.drarorix.filehelper.utils;

import java.security.MessageDigest;

public class StringUtils {
	private static StringUtils instance = null;

	public static StringUtils getInstance() {
		synchronized (StringUtils.class) {
			if (instance == null) {
				instance = new StringUtils();
			}
			return instance;
		}
	}

	/**
	 * 字符串的md5，小写十六进制
	 */
	public String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff and %02x gives two lowercase digits per byte, 32 in all; a
				// null input ends in the catch and yields null.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 去掉重复的字符，保留第一次出现的位置（生成字体用的字符集）
	 */
	public String removerepeatedchar(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Example: "hello" becomes "helo".
			if (sb.indexOf(String.valueOf(c)) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
