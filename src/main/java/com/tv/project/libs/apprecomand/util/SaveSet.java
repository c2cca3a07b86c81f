/*
 * Stores strings in the private "apprecomand" SharedPreferences file, one value per key.
 */
package com.tv.project.libs.apprecomand.util;

import android.content.Context;

/**
 * 简单的键值存储
 */
public class SaveSet {
	private static final String NAME = "apprecomand";

	/** 没有存过时返回null */
	public static String get(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void save(Context context, String key, String value) {
		// commit writes synchronously on the calling thread; its boolean result is dropped.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
