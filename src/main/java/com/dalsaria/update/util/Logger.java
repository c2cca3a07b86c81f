/*
 * Writes debug-level messages under the "Update" tag, with no on/off switch.
 */
package com.dalsaria.update.util;

import android.util.Log;

public class Logger
{
	private static final String TAG = "Update";

	public static void debug(String msg)
	{
		Log.d(TAG, msg);
	}
}
