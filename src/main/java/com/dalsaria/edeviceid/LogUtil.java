/*
 * Sends error logs, tag "DeviceId" by default, only while debug output has been enabled with
 * setDebug.
 */
package com.dalsaria.edeviceid;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "DeviceId";
    /**
     * Off by default, so nothing is logged until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) {
            // getMessage() may be null, which Log rejects
            Log.e(tag, "" + msg);
        }
    }
}
