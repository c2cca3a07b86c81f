/*
 * Gathers device facts for reporting: build strings, CPU name, storage sizes, network type, Wi-Fi
 * details, total memory and the MAC addresses in the kernel ARP table. Memory and ARP data come
 * from shell commands that execCommand runs on a new thread. Its parsed map goes to a callback,
 * which stores results in the static fields memTotal, macList and macCount for the getters to
 * return. Those getters give the initial empty string or 0 until a reader has finished, so callers
 * needing the value should use a variant taking a Callback.
 */
package app.device.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("all")
public final class DeviceInfo {

    /**
     * Bytes in a mebibyte (1048576); formatSize uses it both as the MB threshold and as the
     * divisor.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Total memory text last stored by saveMemTotal, such as "2000MB"; stays empty until a meminfo
     * read completes on its worker thread.
     */
    public static String memTotal = "";
    /**
     * Up to ten comma-joined MAC addresses with spaces removed, written by the ARP readers; empty
     * until one completes.
     */
    public static String macList = "";
    /**
     * Filled by the ARP readers with an entry count.
     */
    public static int macCount;
    /**
     * Reassigned on every getWifiSsid or getMacAddress call, so these hold the objects from the
     * latest call.
     */
    public static WifiManager wifiManager;
    public static WifiInfo wifiInfo;

    /**
     * Selects the line filter and parser that execCommand applies to a command's output.
     */
    public enum CommandType {
        cpu, mem, macs
    }

    public static void setMacCount(int n) {
        macCount = n;
    }

    public static int getArpEntryCount() {
        return macCount;
    }

    /**
     * Returns the text after the first colon on the first line of /proc/cpuinfo, e.g. "Processor :
     * AArch64 Processor rev 4" gives "AArch64 Processor rev 4"; any read or parse failure returns
     * null, not the empty default.
     */
    public static String getCpuName() {
        final String CPU_INFO_FILE_PATH = "/proc/cpuinfo";
        final String SPLIT_FLAG = ":\\s+";
        String cpuName = "";
        BufferedReader br = null;
        try {
            File file = new File(CPU_INFO_FILE_PATH);
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line = br.readLine();
            // The limit of 2 keeps later colons inside the name. A line with no colon yields one
            // element, and the resulting index error is caught by the Throwable handler, returning
            // null.
            String[] array = line.split(SPLIT_FLAG, 2);
            cpuName = array[1];
        } catch (Throwable e) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        return cpuName;
    }

    public static int getMacCount() {
        return macCount;
    }

    /**
     * Total size in GiB as a float, or 0 for a null StatFs. blockSize / gb is a float fraction, so
     * nothing overflows int; 262144 blocks of 4096 bytes give 1.0.
     */
    public static float getTotalSizeGb(StatFs sf) {
        float gb = 1024 * 1024 * 1024;
        if (sf != null) {
            return (sf.getBlockCount()) * (sf.getBlockSize() / gb);
        }
        return 0;
    }
    /**
     * Same calculation over the free blocks available to the app.
     */
    public static float getAvailableSizeGb(StatFs sf) {
        float gb = 1024 * 1024 * 1024;
        if (sf != null) {
            return (sf.getAvailableBlocks()) * (sf.getBlockSize() / gb);
        }
        return 0;
    }

    /**
     * Bytes on primary external storage, or -1 when it is not mounted or StatFs throws.
     */
    public static long getExternalStorageTotal() {
        long total = -1;
        try {
            if (isExternalStorageMounted()) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                // Casting the block count makes the product a long; in int, 4096-byte blocks times
                // 16 million blocks (about 65 GB) would overflow.
                total = sf.getBlockSize() * ((long) sf.getBlockCount());
            }
        } catch (Throwable e) {
        }
        return total;
    }

    public static long getInternalStorageTotal() {
        // Unlike the external variant there is no catch here, so a StatFs failure reaches the
        // caller, including getStorageInfo.
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        return sf.getBlockSize() * ((long) sf.getBlockCount());
    }

    /**
     * Null when the path cannot be queried; getTotalSizeGb maps that null to 0, so such volumes
     * show as "0.00".
     */
    public static StatFs createStatFs(String path) {
        StatFs sf = null;
        try {
            sf = new StatFs(path);
        } catch (Throwable e) {

        }
        return sf;
    }
    public static String getOsVersion() {
        if (Build.VERSION.RELEASE.equals("unknown")) {
            return "";
        }
        return Build.VERSION.RELEASE;
    }
    public static String getDeviceModel() {
        if (Build.MODEL.equals("unknown")) {
            return "";
        }
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        if (Build.BRAND.equals("unknown")) {
            return "";
        }
        return Build.BRAND;
    }

    @SuppressLint("NewApi")
    public static HashMap<String, String> getStorageVolumes(Context context) {
        HashMap<String, String> storageDirectories = new HashMap<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            final Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            Object invoke = getVolumePathsMethod.invoke(storageManager);
            for (int i = 0; i < ((String[]) invoke).length; i++) {
                String path = ((String[]) invoke)[i];
                final StatFs statFs = createStatFs(path);
                float sdSize = getTotalSizeGb(statFs);
                // Locale.ENGLISH fixes a dot as the decimal separator whatever the device locale.
                String sdSizeStr = String.format(Locale.ENGLISH, "%.2f", sdSize);
                storageDirectories.put(path, sdSizeStr);
            }

            String dataDirPath = Environment.getDataDirectory().getAbsolutePath();
            float dataSize = getTotalSizeGb(createStatFs(dataDirPath));
            String dataSizeStr = String.format(Locale.ENGLISH, "%.2f", dataSize);
            // Added after the volumes, so it overwrites a volume entry with the same path.
            storageDirectories.put(dataDirPath, dataSizeStr);

        } catch (Throwable e) {
        }
        // Any failure, such as the reflected method being absent, ends the loop early and returns
        // the entries gathered so far, possibly none.
        return storageDirectories;
    }

    /**
     * Returns the internal plus external storage byte totals through formatSize, e.g. 16 GiB plus
     * 16 GiB gives "32768.00MB"; a failing internal StatFs throws from here.
     */
    public static String getStorageInfo(Context context) {
        HashMap<String, String> storageVolumes = getStorageVolumes(context);
        float sd = 0;
        float data = 0;
        if (storageVolumes != null) {
            for (Map.Entry<String, String> entry : storageVolumes.entrySet()) {
                try {
                    String key = entry.getKey().toLowerCase(Locale.ENGLISH);
                    String value = entry.getValue();
                    // Swaps a decimal comma for a dot so Float.parseFloat accepts sizes written
                    // with a comma.
                    if (!TextUtils.isEmpty(value) && value.contains(",")) {
                        value = value.replace(",", ".");
                    }
                    // Keys are matched by substring on the lowercased path, sdcard first, so a
                    // path containing both words counts as sdcard; an unparsable value skips just
                    // that entry.
                    int index = key.indexOf("sdcard");
                    if (index >= 0) {
                        sd = Float.parseFloat(value);
                        continue;
                    }
                    index = key.indexOf("data");
                    if (index >= 0) {
                        data = Float.parseFloat(value);
                        continue;
                    }
                } catch (Throwable e) {
                }
            }
        } else {
            return null;
        }
        long totalInternal = getInternalStorageTotal();
        long totalExternal = getExternalStorageTotal();

        return formatSize(totalInternal + totalExternal);
    }

    /**
     * Uses B below 1024, KB below 1 MiB, and otherwise MB with no larger unit, always with two
     * decimals: 512 gives "512.00B", 1536 gives "1.50KB", 3221225472 gives "3072.00MB". Negative
     * input falls into the B case.
     */
    public static String formatSize(long size) {
        String unit = "B";
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return df.format(size) + unit;
        } else if (size < MB) {
            unit = "KB";
            return df.format(size / 1024d) + unit;
        } else {
            unit = "MB";
            return df.format(size / (double) MB) + unit;
        }
    }

    /**
     * Starts a meminfo read, stores the total as "<n>MB" through saveMemTotal, then calls
     * callback.onComplete on the worker thread. A null result from a failed command skips both, so
     * the callback may never run.
     */
    public static void readMemTotalAsync(final Callback callback) {
        final String cmd = "cat /proc/meminfo";
        try {
            execCommand(cmd, new ResultCallback() {
                @Override
                public void onResult(Map<String, String> result) {
                    if (result != null) {
                        // A missing MemTotal key yields null here, which concatenates to the text
                        // "nullMB".
                        String memTotal = result.get("MemTotal");
                        saveMemTotal(memTotal + "MB");
                        callback.onComplete();
                    }
                }
            }, CommandType.mem);
        } catch (Exception e) {
        }
    }
    public static String getMemTotal() {
        return memTotal;
    }

    /**
     * Same read without notification; poll getMemTotal, which stays empty until the thread
     * finishes.
     */
    public static void readMemTotal() {
        final String cmd = "cat /proc/meminfo";
        try {
            execCommand(cmd, new ResultCallback() {
                @Override
                public void onResult(Map<String, String> result) {
                    if (result != null) {
                        String memTotal = result.get("MemTotal");
                        saveMemTotal(memTotal + "MB");
                    }
                }
            }, CommandType.mem);
        } catch (Exception e) {
        }
    }
    public static String saveMemTotal(String memTotal) {
        DeviceInfo.memTotal = memTotal;
        return memTotal;
    }

    // Runs the command on a worker thread and passes the parsed lines to the callback.
    public static void execCommand(final String command, final ResultCallback callback, final CommandType type) {
        // Returns right away; the result, or null on any failure, reaches the callback only from
        // this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                BufferedReader reader = null;
                try {
                    String line;
                    // exec(String) splits the command at spaces and runs it without a shell.
                    // waitFor comes before reading, so the output is read only after the process
                    // has exited.
                    process = Runtime.getRuntime().exec(command);
                    process.waitFor();
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
                    String[] array = new String[2];
                    String procKey;
                    String procVal;
                    String memTotalKb;
                    String memTotalMb;
                    // A HashMap: when a key repeats, such as several processor lines, only the
                    // last line's value remains.
                    Map<String, String> result = new HashMap<>();
                    while ((line = reader.readLine()) != null) {
                        if (type == CommandType.cpu) {
                            // cpu keeps only lines mentioning processor in either case; the stored
                            // value keeps the whitespace that followed the colon.
                            if (!line.contains("Processor") && !line.contains("processor")) {
                                continue;
                            }
                            array = line.split(":");
                            procKey = array[0].trim();
                            procVal = array[1];
                            result.put(procKey, procVal);
                        } else if (type == CommandType.mem) {
                            // Both MemTotal and MemFree lines are kept, each converted to whole
                            // MB.
                            if (!line.contains("MemTotal") && !line.contains("MemFree")) {
                                continue;
                            }

                            // For "MemTotal: 2048000 kB", array[1] is " 2048000 kB"; cutting
                            // before "kb" drops the unit and the space before it, trim leaves
                            // "2048000", and integer division by 1024 stores "2000".
                            array = line.split(":");
                            memTotalKb = array[1];
                            try {
                                String tmp = memTotalKb.toLowerCase(Locale.CHINA);
                                int index = tmp.lastIndexOf("kb");
                                memTotalMb = tmp.substring(0, index - 1).trim();
                                int memValue = Integer.parseInt(memTotalMb);
                                memTotalMb = String.valueOf(memValue / 1024);
                            } catch (Exception e) {
                                // A value that does not parse is stored as a fixed placeholder
                                // string instead of dropping the line.
                                memTotalMb = "\u03b4\u05aa";
                            }
                            array[1] = memTotalMb;
                            procKey = array[0].trim();
                            procVal = array[1];
                            result.put(procKey, procVal);
                        } else if (type == CommandType.macs && !line.contains("IP")) {
                            array = new String[0];
                            if (line.contains("0x2")) {
                                array = line.split("0x2");
                            }
                            if (line.contains("0x0")) {
                                array = line.split("0x0");
                            }
                            if (array.length >= 2) {
                                array[1] = array[1].substring(0, array[1].lastIndexOf("*") - 1);
                                procKey = array[0].trim();
                                procVal = array[1];
                                result.put(procKey, procVal);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onResult(result);
                    }
                } catch (Exception e) {
                    // Any exception discards the partial map; the callback receives null instead.
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (process != null) {
                            // exitValue throws if the process is still running, and that case
                            // destroys it. An ended process is destroyed too, closing its pipes.
                            process.exitValue();
                            process.destroy();
                        }
                    } catch (Exception e) {
                        process.destroy();
                    }
                }
            }
        }).start();
    }

    /**
     * Receives the parsed key-value map, or null when the command or the parsing failed; it is
     * called on the worker thread.
     */
    public interface ResultCallback {
        void onResult(Map<String, String> result);
    }

    /**
     * Signals that a reader has stored its value; carries no data.
     */
    public interface Callback {
        void onComplete();
    }


    public static String saveMacList(String macList) {
        DeviceInfo.macList = macList;
        return macList;
    }

    public static void setMacList(String macList) {
        DeviceInfo.macList = macList;
    }

    public static String getMacList() {
        return macList;
    }
    public static int saveMacCount(int n) {
        DeviceInfo.macCount = n;
        return n;
    }

    /**
     * Reads the ARP table and stores up to ten MAC addresses, comma-joined with spaces removed,
     * plus the number kept; e.g. three entries give three addresses and a count of 3. onComplete
     * runs on the worker thread only when both the read and the join succeed.
     */
    public static void readArpMacsAsync(final Callback callback) {
        final String cmd = "cat /proc/net/arp";
        execCommand(cmd, new ResultCallback() {
            @Override
            public void onResult(Map<String, String> result) {
                if (result != null) {
                    StringBuilder builder = new StringBuilder();
                    boolean comma = false;
                    try {
                        List<String> values = new ArrayList<String>();
                        // HashMap iteration order decides which ten addresses are kept when there
                        // are more.
                        Iterator<String> keys = result.keySet().iterator();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            values.add(result.get(key));
                        }
                        int num = values.size();
                        if (num>10) {
                            int last = 10;
                            comma = false;
                            for (int i = 0; i < last; i++) {
                                if (comma) {
                                    builder.append(",");
                                } else {
                                    comma = true;
                                }
                                builder.append(values.get(i));
                            }
                            // macCount receives the number of entries kept, at most 10.
                            saveMacCount(last);
                        } else {
                            comma = false;
                            for(String v:values) {
                                if (comma) {
                                    builder.append(",");
                                } else {
                                    comma = true;
                                }
                                builder.append(v);
                            }
                            saveMacCount(result.size());
                        }
                        String macList = builder.toString();
                        // Removes the padding spaces the parser leaves in each value.
                        macList = macList.replace(" ", "");

                        saveMacList(macList);
                        callback.onComplete();
                    } catch (Throwable e) {
                    }
                }
            }
        }, CommandType.macs);
    }

    /**
     * Unlike the async variant, macCount here receives the full entry count, which can exceed 10.
     */
    public static void readArpMacs() {
        // Starts the read and returns with no completion signal, so poll getMacList and
        // getMacCount after it has finished.
        final String cmd = "cat /proc/net/arp";
        execCommand(cmd, new ResultCallback() {
            @Override
            public void onResult(Map<String, String> result) {
                if (result != null) {
                    StringBuilder builder = new StringBuilder();
                    boolean comma = false;
                    try {
                        List<String> values = new ArrayList<String>();
                        Iterator<String> keys = result.keySet().iterator();
                        // The count is stored before the join, so it is already set even if the
                        // join fails.
                        saveMacCount(result.size());
                        while (keys.hasNext()) {
                            String key = keys.next();
                            values.add(result.get(key));
                        }
                        if (getMacCount()>10) {
                            int last = 10;
                            comma = false;
                            for (int i = 0; i < last; i++) {
                                if (comma) {
                                    builder.append(",");
                                } else {
                                    comma = true;
                                }
                                builder.append(values.get(i));
                            }
                        } else {
                            comma = false;
                            for(String v:values) {
                                if (comma) {
                                    builder.append(",");
                                } else {
                                    comma = true;
                                }
                                builder.append(v);
                            }
                        }
                        saveMacList(builder.toString().replace(" ", ""));
                    } catch (Throwable e) {
                    }
                }
            }
        }, CommandType.macs);
    }

    public static boolean isExternalStorageMounted() {
        // True only for the exact mounted state; a read-only mount reports a different state and
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public static String getNetworkType(Context context) {
        // Codes: "1" for an active Wi-Fi network, "2" for any other active type, and "0" when none
        // is active or the lookup throws.
        String netType = "0";
        try {
            ConnectivityManager cnnm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cnnm.getActiveNetworkInfo();
            if (netinfo != null) {
                if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "1";
                } else {
                    return "2";
                }
            }
        } catch (Throwable e) {
        }
        return netType;
    }

    public static String getWifiSsid(Context context) {
        // There is no catch here, so failures propagate. "<unknown ssid>", reported when no SSID
        // is available, becomes an empty string.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (ssid.equals("<unknown ssid>")) {
            ssid = "";
        }
        return ssid;
    }

    public static String getMacAddress(Context context) {
        // Also replaces the shared wifiManager and wifiInfo fields, as getWifiSsid does.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

}
