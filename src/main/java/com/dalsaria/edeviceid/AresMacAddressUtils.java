/*
 * Gathers MAC-style identifiers. getMac tries three sources in order and moves on when a result is
 * empty or all zeros: the BSSID of the connected Wi-Fi network as found in the scan results, the
 * MAC that AresIpMacUtils derives from the local IPv4 address, and the start of
 * /sys/class/net/eth0/address. getListMac separately returns the BSSIDs of all scanned access
 * points. Most failures are logged and yield an empty string.
 */
package com.dalsaria.edeviceid;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AresMacAddressUtils {

    private static final String TAG = AresMacAddressUtils.class.getSimpleName();

    private AresMacAddressUtils() {
    }

    //组合获取mac的.
    public static String getMac(Context context) {
        String mac = AresMacAddressUtils.getConnectedWifiMacAddress(context);
        // An all-zero address counts as no result, the same as an empty one, so the next source is
        // tried.
        if (TextUtils.isEmpty(mac) || TextUtils.equals("00:00:00:00:00:00", mac)) {
            mac = AresIpMacUtils.getLocalMacAddressFromIp();
        }
        if (TextUtils.isEmpty(mac) || TextUtils.equals("00:00:00:00:00:00", mac)) {
            mac = AresMacAddressUtils.getMacAddress();
        }
        // Can still be empty when all three sources fail.
        return mac;
    }

    /**
     * 获得连接的wifi的mac地址.
     *
     * @param context
     * @return
     */
    public static String getConnectedWifiMacAddress(Context context) {
        String macAddresses = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                macAddresses = getWifiMac(wifiManager);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return macAddresses;
    }

    /**
     * Returns the connected BSSID only if it also appears in the current scan results. If the
     * connected network is missing from the last scan, the result is "". A null BSSID throws
     * inside the try and also gives "".
     */
    private static String getWifiMac(WifiManager wifiManager) {
        String sMac = "";
        try {
            List<ScanResult> wifiList = wifiManager.getScanResults();
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            if (wifiList != null && mWifiInfo != null) {
                for (int i = 0; i < wifiList.size(); i++) {
                    ScanResult sr = wifiList.get(i);
                    if (mWifiInfo.getBSSID().equals(sr.BSSID)) {
                        sMac = sr.BSSID;
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(TAG, throwable.getMessage());
        }
        return sMac;
    }

    /**
     * Reads the whole file into memory. Read errors are logged, and whatever was read so far,
     * possibly nothing, is returned.
     */
    private static String loadFileAsString(String filePath) throws java.io.IOException {
        StringBuilder fileData = new StringBuilder(1000);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            reader.close();
        } catch (Throwable throwable) {
            LogUtil.e(TAG, throwable.getMessage());
        }
        return fileData.toString();
    }

    public static String getMacAddress() {
        String macSerial = "";
        try {
            macSerial = loadFileAsString("/sys/class/net/eth0/address");
            // 17 characters is the length of "aa:bb:cc:dd:ee:ff". Trimming to it drops a trailing
            // newline, and shorter content, such as "" from an unreadable file, gives "".
            macSerial = macSerial.length() >= 17 ? macSerial.toLowerCase(Locale.ENGLISH).substring(0, 17) : "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }


    /**
     * description：获取附近热点路由信息
     *
     * @param context
     * @return List<String> 附近热点的BSSID
     */
    public static List<String> getListMac(Context context) {
        // Keeps scan order and duplicates, and skips empty BSSIDs. Unlike the other methods here,
        // exceptions are not caught and reach the caller.
        List<ScanResult> scanResults = null;
        List<String> requstParam = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        scanResults = wifiManager.getScanResults();
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult mScanResult = scanResults.get(i);
            if (!TextUtils.isEmpty(mScanResult.BSSID)) {
                requstParam.add(mScanResult.BSSID);
            }
        }
        return requstParam;
    }

}
