/*
 * Derives device identifiers from the IMEI, the Android ID and MAC addresses, and hashes them with
 * AresMD5Util. generateDeviceId and generateDeviceId2 use the first non-empty source in a fixed
 * order and fall back to the MAC. getMacAddress(Context) tries eth0, then wlan0 or WifiManager,
 * caches the raw hit in the static macAddress field and normalises it through checkMac.
 * getSingleMacAddress, getMacAddress(String) and macAddress read MACs on their own and share no
 * state. Most failures are caught and logged through LogUtil, so callers get empty or default
 * strings instead of exceptions.
 */
package com.dalsaria.edeviceid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备编码工具类
 *
 */

@Deprecated
public final class AresTool {

    /**
     * LOG TAG
     */
    private static final String TAG = AresTool.class.getSimpleName();

    /**
     * mac地址
     */
    private static String macAddress = null;

    private AresTool() {
    }

    /**
     * 获取设备唯一标识01
     *
     * @param mContext
     * @return
     */
    @SuppressLint("HardwareIds")
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static String generateDeviceId2(Context mContext) {
        // getAndroidId already returns an MD5, so the first two branches mix a hash into their
        // input, while the third hashes the raw Android ID. Example: with an IMEI present, the
        // result is md5(IMEI + normalised MAC + md5(ANDROID_ID)).
        try {
            if (!TextUtils.isEmpty(getIMEI(mContext))) {
                return AresMD5Util.getInstance().md5(getIMEI(mContext) + getMacAddress(mContext) + getAndroidId(mContext));
            } else if (!TextUtils.isEmpty(getMacAddress(mContext))) {
                return AresMD5Util.getInstance().md5(getMacAddress(mContext) + getAndroidId(mContext));
            } else if (!TextUtils.isEmpty(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                return AresMD5Util.getInstance().md5(Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, e.toString());
        }

        // Reached when every source is empty or a branch threw; getMacAddress catches its own
        // errors, so this hashes whatever MAC it finds, even an empty one.
        return AresMD5Util.getInstance().md5(getMacAddress(mContext));
    }

    /**
     * 获取设备唯一标识
     *
     * @param mContext
     * @return
     */
    @SuppressLint("HardwareIds")
    public static String generateDeviceId(Context mContext) {
        String deviceId = "";
        try {
            // Unlike generateDeviceId2, each branch hashes one source alone: the IMEI first, then
            // the raw Android ID, then the normalised MAC.
            if (!TextUtils.isEmpty(getIMEI(mContext))) {
                deviceId = AresMD5Util.getInstance().md5(getIMEI(mContext));
            } else if (!TextUtils.isEmpty(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                deviceId = AresMD5Util.getInstance().md5(Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            } else {
                deviceId = AresMD5Util.getInstance().md5(getMacAddress(mContext));
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, e.toString());
        }
        return deviceId;
    }

    /**
     * 获取Android ID
     *
     * @param context
     * @return
     */
    @SuppressLint({"NewApi", "HardwareIds"})
    public static String getAndroidId(Context context) {

        // Returns an MD5 of ANDROID_ID, not the raw value; generateDeviceId2 concatenates this
        // hash.
        return AresMD5Util.getInstance().md5(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * 得到IMEI(可用IMSI，但非精确值，建议使用androidId)
     *
     * @param mContext
     * @return
     */
    public static String getIMEI(Context mContext) {
        String deviceid = "";
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for example a SecurityException without phone-state
            // permission; the catch below turns any such failure into "".
            deviceid = telephonyManager.getDeviceId();
            if (deviceid != null && deviceid.length() > 0) {
                // Ids longer than 25 characters once spaces are removed are discarded. Null and
                // empty also become "", so callers only need isEmpty checks.
                if (deviceid.replace(" ", "").length() > 25)
                    deviceid = "";
            } else {
                deviceid = "";
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
            deviceid = "";
        }
        return deviceid;
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getDeviceName() {
        String deviceName = android.os.Build.MODEL;
        if (deviceName == null || deviceName.length() <= 0) {
            deviceName = "";
        }
        return deviceName;
    }

    /**
     * Joins the bytes as lowercase hex with colons between them. A null array throws here, which
     * the caller's catch handles.
     */
    private static String convertToMac(byte data[]) throws Throwable {
        StringBuilder macBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            int value;
            // Small non-negative bytes get a leading zero, e.g. 5 becomes "05".
            if (b >= 0 && b <= 16)
                macBuilder.append('0').append(Integer.toHexString(b));
            else if (b > 16)
                macBuilder.append(Integer.toHexString(b));
            else {
                // Negative bytes are shifted into the unsigned range before formatting: -1 becomes
                // 255, written "ff", and -128 becomes 128, written "80".
                value = 256 + b;
                macBuilder.append(Integer.toHexString(value));
            }
            if (i != data.length - 1)
                macBuilder.append(':');
        }
        return macBuilder.toString();
    }

    @SuppressLint({"NewApi", "HardwareIds"})
    public static String getMacAddress(Context mContext) {
        String mac = "";
        WifiManager cm;

        //先查有线网络的mac地址eth0
        if (!TextUtils.isEmpty(macAddress)) {
            mac = macAddress;
        } else {
            // The eth0 result, possibly null, overwrites the cache; if it is empty, the lookup
            // falls through to the wireless sources.
            macAddress = getLocalEthernetMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                mac = macAddress;
            } else {
                //根据不同手机类型获取mac地址
                try {
                    // With an active network on API level M or later, the wlan0 interface is read
                    // directly; otherwise WifiManager's connection info is used. Whatever
                    // getMacFromWlan returns, even "", is cached, and an empty cache is retried on
                    // the next call.
                    if (!"0".equals(getCurrentNetworkType(mContext)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        macAddress = getMacFromWlan();
                        mac = macAddress;
                    } else {
                        // A null WifiInfo or an empty MAC leaves both the cache and mac unchanged.
                        cm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = cm.getConnectionInfo();

                        if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                            macAddress = info.getMacAddress();
                            mac = macAddress;
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }

        // Every path ends in checkMac, so callers get either "" or colon-separated groups of two
        // characters each.
        return checkMac(mac);
    }

    /**
     * 查看当前系统连接的网络类型
     *
     * @param context
     * @return
     */
    public static String getCurrentNetworkType(Context context) {
        // Returns "0" when there is no active network or the lookup fails, "1" for Wi-Fi and "2"
        // for any other active type. getMacAddress only tells "0" apart from the rest.
        String netWorkType = "0";

        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // 判断当前网络为无线网络或有线网络
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    netWorkType = "1";
                else
                    netWorkType = "2";
            } else {
                netWorkType = "0";
            }

        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return netWorkType;
    }

    /**
     * Walks all interfaces and stops at the first whose display name is eth0. Returns null when
     * none matches or the walk fails, which getMacAddress treats like empty.
     */
    private static String getLocalEthernetMacAddress() {
        String temp = null;
        try {
            Enumeration<NetworkInterface> localEnumeration = NetworkInterface
                    .getNetworkInterfaces();
            while (localEnumeration != null && localEnumeration.hasMoreElements()) {
                NetworkInterface localNetworkInterface = localEnumeration
                        .nextElement();

                String str = localNetworkInterface.getDisplayName();
                if (str != null) {
                    if ("eth0".equals(str)) {
                        // A null hardware address makes convertToMac throw, and the catch then
                        // leaves temp null.
                        temp = convertToMac(localNetworkInterface.getHardwareAddress());
                        // A first group rendered as a bare "0" is padded to "00".
                        if (temp.startsWith("0:"))
                            temp = "0".concat(temp);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return temp;
    }

    /**
     * Looks up wlan0 by name and formats its bytes as uppercase two-digit hex joined by colons,
     * e.g. {0x0A, -1} gives "0A:FF". Returns "" when the interface or its address is missing or a
     * call throws.
     */
    public static String getMacFromWlan() {
        String mac = "";
        try {
            NetworkInterface netWork = NetworkInterface.getByName("wlan0");
            if (netWork != null) {
                byte[] by = netWork.getHardwareAddress();

                if (by != null && by.length > 0) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : by)
                        buf.append(String.format("%02X:", b));
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);
                    mac = buf.toString();
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return mac;
    }

    /**
     * Null or empty input becomes "", and strings already matching six two-hex-digit groups are
     * kept as they are. Other strings are rebuilt group by group: longer groups keep their last
     * two characters, one-character groups gain a leading zero and empty groups become "00".
     * Example: "0:1a:ffff::2" becomes "00:1a:ff:00:02".
     */
    public static String checkMac(String mac) {
        if (TextUtils.isEmpty(mac))
            mac = "";
        else {
            if (!isRegularRptCode(mac)) {
                String[] macs = mac.split(":");
                StringBuilder sb = new StringBuilder();
                boolean isFrist = true;

                for (String temp : macs) {
                    if (temp.length() > 2) {
                        temp = temp.substring(temp.length() - 2, temp.length());
                    } else if (temp.length() == 1) {
                        temp = "0" + temp;
                    } else if (temp.length() == 0) {
                        temp = "00";
                    }

                    if (!isFrist) {
                        sb.append(':');
                    }
                    sb.append(temp);
                    isFrist = false;
                }

                mac = sb.toString();
            }
        }

        return mac;
    }

    /**
     * Requires the whole string to be exactly six colon-separated hex pairs, in either letter
     * case; the pattern is compiled on each call.
     */
    private static boolean isRegularRptCode(String address) {
        /**
         * 正则表达式
         */
        String reg = "[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(address);
        return matcher.matches();
    }

    /**
     * Scans all interfaces for one named wlan0, ignoring case, and returns its address as
     * uppercase colon-separated hex. Returns "" when wlan0 has no hardware address, and
     * "02:00:00:00:00:00" when no wlan0 exists or the scan throws.
     */
    public static String macAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 获取mac地址
     *
     * @return
     */
    public static String getSingleMacAddress() {
        String mac = "";
        // The sysfs files are tried in this order. The first file whose first line is non-empty
        // wins, and "" is returned when every file fails.
        String macPath[] = new String[]{"/sys/class/net/eth0/address", "/sys/class/net/wlan0/address", "/sys/class/efuse/mac"};
        for (int i = 0; i < macPath.length; i++) {
            mac = getMacAddress(macPath[i]);
            if (!mac.equals("")) {
                return mac;
            }
        }
        return mac;
    }

    /**
     * 获取mac地址
     *
     * @param filePath
     * @return
     */
    public static String getMacAddress(String filePath) {
        // Returns only the first line, unvalidated; a missing or unreadable file is logged and
        // yields "". The finally block closes the reader on every path, including the early
        // returns.
        BufferedReader br = null;
        try {
            String mac = null;
            br = new BufferedReader(new FileReader(filePath));
            mac = br.readLine();
            if (mac != null) {
                return mac;
            } else {
                return "";
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }
        return "";
    }

}
