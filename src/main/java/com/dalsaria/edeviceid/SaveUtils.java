/*
 * Lazily created singleton wrapping one SharedPreferences file named by Config.SP_NAME. Reads
 * return "" on failure or when a key is missing. Both reads and writes record their latest failure
 * for getException.
 */
package com.dalsaria.edeviceid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备id等数据保存在 Config.SP_NAME 的 SharedPreferences 中
 */
public class SaveUtils {

    private static SaveUtils instance;
    private SharedPreferences sp;
    /**
     * Set by each failed read or write and not cleared by later successful calls.
     */
    private Exception exception;

    private SaveUtils(Context context) {
        // Uses the application context, so a passed Activity is not kept by the singleton.
        sp = context.getApplicationContext().getSharedPreferences(Config.SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SaveUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SaveUtils(context);
        }
        return instance;
    }

    public String getValue(String key) {
        try {
            // A missing key returns "". A non-String value under the key throws
            // ClassCastException, which the catch turns into "".
            return sp.getString(key, "");
        } catch (Exception e) {
            exception = e;
            LogUtil.e(e.getMessage());
            return "";
        }
    }

    public void saveValue(String key, String value) {
        try {
            // commit returns false when the write to disk fails; that case is recorded as an
            // IOException, because no exception is thrown.
            if (!sp.edit().putString(key, value).commit()) {
                exception = new java.io.IOException("save " + key + " failed");
            }
        } catch (Exception e) {
            exception = e;
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 最近一次读写出错时的异常，没有出错时为 null
     */
    public Exception getException() {
        return exception;
    }
}
