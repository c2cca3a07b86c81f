/*
 * Reads and writes boolean flags in one private SharedPreferences file, through a lazily created
 * shared instance whose accessors are synchronized on that instance.
 */
package com.drarorix.filehelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtils {
    private static StorageUtils instance;

    public static StorageUtils getInstance() {
        synchronized (StorageUtils.class) {

            if (instance == null) {
                instance = new StorageUtils();
            }

            return instance;
        }

    }

    private final String PREFS_NAME = "com.transassitant.sp";

    private SharedPreferences getSp(Context con) {
        return con.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public static final String key_appopen = "isAppFirstOpen";

    /**
     * A key that was never written reads as true, so a first-run flag such as key_appopen stays
     * true until it is set to false.
     */
    public synchronized boolean getBooleanValue(Context con, String key) {
        SharedPreferences sp = getSp(con);
        if (sp == null)
            return false;

        return sp.getBoolean(key, true);
    }

    public synchronized void updateBooleanValue(Context con, String key, boolean value) {
        SharedPreferences sp = getSp(con);
        if (sp == null)
            return;

        // commit writes on the calling thread and blocks until done, and its result is ignored.
        sp.edit().putBoolean(key, value).commit();
    }

}
