/*
 * Caches a device ID, a router MAC and nearby Wi-Fi BSSIDs in static fields. Each value is
 * computed on first request and computed again whenever the cached value is empty.
 */
package com.dalsaria.edeviceid;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

@Deprecated
public class AresManager {

    private static String deviceId;
    private static String routerMac;
    private static List<String> wifiMac;

    private AresManager() {
    }

    /**
     * The context is used only when the cache is empty; later calls return the stored value
     * whatever context is passed.
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AresTool.generateDeviceId(context);
        }
        return deviceId;
    }

    public static String getRouterMac(Context context) {
        if (TextUtils.isEmpty(routerMac)) {
            routerMac = AresMacAddressUtils.getMac(context);
        }
        return routerMac;
    }

    public static List<String> getWifiMac(Context context) {
        // An empty list is not kept as a result, so each call scans again until a non-empty list
        // is found.
        if (wifiMac == null || wifiMac.isEmpty()) {
            wifiMac = AresMacAddressUtils.getListMac(context);
        }
        return wifiMac;
    }

}
