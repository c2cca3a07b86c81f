/*
 * Builds a lasting hardware-based device id and a random per-install id, both kept through
 * SaveUtils. getDeviceIdByHardware hashes the brand, model, serial, CPU serial and the first MAC
 * that getMac finds. getMac tries eth0, wlan0, WifiManager and an efuse file in turn. Interface
 * MACs are cached in static fields once found, and both ids are saved, so later calls reuse them.
 */
package com.dalsaria.edeviceid;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.UUID;

public class DeviceUtils {

    public final static String TAG = DeviceUtils.class.getSimpleName();
    private static String ethMac = "";
    private static String wlanMac = "";
    private static String wifiMac = "";
    private static String singleMac = "";


    /**
     * A stored id longer than five characters is returned as it is. Otherwise the id is recomputed
     * and saved, even when the computation failed and the id is empty.
     */
    public static String getDeviceIdByHardware(Context context) {

        String deviceId = SaveUtils.getInstance(context).getValue(Config.KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId) || deviceId.length() <= 5) {
            deviceId = "";
            try {
                String cpu, mac, brand, model, serial;
                cpu = getCpuSerial();
                mac = getMac(context);
                model = getDeviceName();
                brand = getDeviceBrand();
                serial = getDeviceSerial();
                // Whitespace is already stripped from brand, model and serial, so e.g. the model
                // "Pixel 7" adds "Pixel7" to the hashed input.
                deviceId = AresMD5Util.getInstance().md5(brand + model + serial + cpu + mac);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            SaveUtils.getInstance(context).saveValue(Config.KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Returns the first non-empty source in the order eth0, wlan0, WifiManager, efuse file, or ""
     * when all of them are empty.
     */
    public static String getMac(Context context) {
        String mac;
        mac = getEthMac();
        if (TextUtils.isEmpty(mac)) {
            mac = getWlanMac();
            if (TextUtils.isEmpty(mac)) {
                mac = getWifiMac(context);
                if (TextUtils.isEmpty(mac)) {
                    mac = getSingleMac();
                    if (!TextUtils.isEmpty(mac)) {
                        return mac;
                    }
                } else {
                    return mac;
                }
            } else {
                return mac;
            }
        } else {
            return mac;
        }
        return "";

    }

    /**
     * Reads at most 99 lines of /proc/cpuinfo through a shell cat. It takes the trimmed text after
     * the first colon on the first line containing "Serial", e.g. "Serial\t: 1234abcd" yields
     * "1234abcd". Without such a line, or on an IOException, the sixteen-zero default is returned.
     */
    public static String getCpuSerial() {
        // 读取CPU信息
        String cpuAddress = "0000000000000000";
        try {
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (int i = 1; i < 100; i++) {
                String str = input.readLine();
                if (str == null) {
                    break;
                }
                if (str.contains("Serial")) {
                    String strCPU = str.substring(str.indexOf(":") + 1, str.length());
                    cpuAddress = strCPU.trim();
                    break;
                }
            }
            pp.destroy();
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
        }
        return cpuAddress;
    }

    /**
     * Cached in ethMac once non-empty, while an empty result is retried on each call; errors are
     * logged and leave the cache unchanged.
     */
    public static String getEthMac() {
        if (!TextUtils.isEmpty(ethMac)) {
            return ethMac;
        } else {
            try {
                NetworkInterface netWork = NetworkInterface.getByName("eth0");
                if (netWork != null) {
                    ethMac = convertToMac(netWork.getHardwareAddress());
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, e.getMessage());
            }
            return ethMac;
        }
    }

    /**
     * Caches the same way as getEthMac, for wlan0.
     */
    public static String getWlanMac() {
        if (!TextUtils.isEmpty(wlanMac)) {
            return wlanMac;
        } else {
            try {
                NetworkInterface netWork = NetworkInterface.getByName("wlan0");
                if (netWork != null) {
                    wlanMac = convertToMac(netWork.getHardwareAddress());
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, e.getMessage());
            }
            return wlanMac;
        }
    }

    /**
     * WifiManager reports the fixed value 02:00:00:00:00:00 when the real MAC is hidden, so that
     * value is cleared and getMac falls through to the next source.
     */
    public static String getWifiMac(Context mContext) {
        if (!TextUtils.isEmpty(wifiMac)) {
            return wifiMac;
        } else {
            WifiManager wifi = (WifiManager) mContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                wifiMac = info.getMacAddress();
            }
            if (wifiMac.equals("02:00:00:00:00:00")) {
                wifiMac = "";
            }
            return wifiMac;
        }

    }

    public static String getSingleMac() {
        if (!TextUtils.isEmpty(singleMac)) {
            return singleMac;
        } else {
            // Reads the efuse file on every call, since the result is not stored in singleMac.
            return getMacAddressByPath("/sys/class/efuse/mac");
        }

    }

    /**
     * Returns the first line of the file, or "" when the file is missing or empty, and "" after
     * printing the stack trace on a read error. The finally block closes the reader.
     */
    public static String getMacAddressByPath(String filePath) {

        BufferedReader br = null;
        try {
            String mac = null;
            File file = new File(filePath);
            if (file.exists()) {
                br = new BufferedReader(new FileReader(filePath));
            } else {
                return "";
            }
            mac = br.readLine();
            if (mac != null) {
                return mac;
            } else {
                return "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Formats bytes as lowercase two-digit hex joined by colons, with negative bytes printed
     * unsigned, e.g. {0x0a, -1} gives "0a:ff". Null or empty input yields "".
     */
    private static String convertToMac(byte[] mac) {
        try {
            if (mac != null && mac.length > 0) {
                StringBuilder buf = new StringBuilder();
                for (byte b : mac)
                    buf.append(String.format("%02x:", b));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            } else {
                return "";
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
            return "";
        }
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getDeviceName() {
        String deviceName = android.os.Build.MODEL;
        return deviceName.replaceAll("\\s+", "");
    }

    public static String getDeviceBrand() {
        String deviceName = android.os.Build.BRAND;

        return deviceName.replaceAll("\\s+", "");
    }


    public static String getDeviceSerial() {
        String deviceName = android.os.Build.SERIAL;

        return deviceName.replaceAll("\\s+", "");
    }


    /**
     * Created once: a dash-free random UUID, the Android ID and the current time in milliseconds
     * are concatenated and hashed. The MD5 is saved under KEY_UUID, so later calls return it
     * unchanged.
     */
    public static String getUUID(Context context) {
        String uuid = SaveUtils.getInstance(context).getValue(Config.KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            String androidId = getAndroidId(context);

            uuid = UUID.randomUUID().toString().replaceAll("-", "") + androidId + System.currentTimeMillis();

            uuid = AresMD5Util.getInstance().md5(uuid);

            SaveUtils.getInstance(context).saveValue(Config.KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
