/*
 * Reads and writes single values in the private "agreement_data" preferences file. The Java type
 * of the value or the default picks the typed accessor, so a key must be read back with a default
 * of the type it was written with.
 */
package com.dalsaria.agreement.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

	/**
	 * Preferences file name used by both get and put.
	 */
	private static final String FILE_NAME = "agreement_data";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 按默认值的类型读取
	 */
	public static Object get(Context context, String key, Object def) {
		SharedPreferences sp = getSp(context);
		// Checks the types in order Integer, Boolean, Float, Long, then String; for example
		// get(ctx, "n", 0L) reads a long. Reading a key stored as a different type makes
		// SharedPreferences throw ClassCastException.
		if (def instanceof Integer) {
			return sp.getInt(key, (Integer) def);
		} else if (def instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) def);
		} else if (def instanceof Float) {
			return sp.getFloat(key, (Float) def);
		} else if (def instanceof Long) {
			return sp.getLong(key, (Long) def);
		}
		// Any other default, including null, reads a String; a non-String default is turned into
		// its toString form first.
		return sp.getString(key, def == null ? null : def.toString());
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Other types are stored as their toString text. A null value goes to putString as
			// null, which SharedPreferences treats as removing the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously, so the value is on disk before AgreementActivity calls
		// onAgree and finishes.
		editor.commit();
	}
}
