/*
 * Returns a device id that stays the same across calls by storing the first one it picks in
 * private SharedPreferences.
 */
package com.ixsavo.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * a stable id of this device: ANDROID_ID, else a random UUID kept in SharedPreferences
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    public String getDeviceId(Context context) {
        // The class lock keeps two concurrent first calls from storing different ids.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Falls back to a random UUID when the system gives no ANDROID_ID.
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                }
                // commit writes synchronously, so the id is saved before it is returned.
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            return id;
        }
    }
}
