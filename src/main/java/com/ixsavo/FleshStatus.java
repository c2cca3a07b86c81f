/*
 * Reports this device's web-server address to a remote status endpoint. fleshRemoteStatus first
 * calls getData, which picks a free port and builds a query URL from the device ID, local IP, port
 * and encoded model name. It can then append status=off, and it sends one GET with a timestamp and
 * checksum from getMD5 on a new background thread. The url and mPort fields carry state between
 * these steps.
 */
package com.ixsavo;

import android.content.Context;
import android.os.Build;

import com.ixsavo.tool.DeviceUuidFactory;
import com.drarorix.filehelper.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class FleshStatus {

    /**
     * getData never resets this, so a later call on the same instance resumes probing from the
     * last chosen port.
     */
    int mPort = Config.PORT;
    String localIpAddress;
    String url;

    private void getData(Context context) {

        DeviceUuidFactory basecode = new DeviceUuidFactory();
        String base = basecode.getDeviceId(context);
        String devname = Build.MODEL;

        // If 1111 is busy and 1112 is free, 1112 is used. After five busy ports mPort ends at 1116
        // even if that one is busy too.
        try {// 端口被占用时依次尝试后面的端口，最多5次
            int failTimes = 0;
            while (failTimes < 5 && Utils.getSingleton().isLocalPortInUse(mPort)) {
                mPort = mPort + 1;
                failTimes++;
            }
        } catch (UnknownHostException e) {
        }

        localIpAddress = Utils.getSingleton().getLocalIpAddress();
        url = "http://api.status-service.example/api/uptime.php?";
        try {
            // If encoding throws, url keeps the base address without any parameters.
            url = url.concat("basecode=" + base + "&")
                    .concat("ip=" + localIpAddress + "&")
                    .concat("duankou=" + mPort + "&")
                    .concat("devname=" + URLEncoder.encode(devname, "utf-8"));
        } catch (Exception e) {
        }

    }


    public void fleshRemoteStatus(final Context context, final boolean isStatusOff) {
        getData(context);
        if (isStatusOff) {
            if (url == null) {
                return;
            }
            url = url.concat("&status=off");
        }
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The final query is the built URL, then "&" and the mtime and chkey pair.
                    URL requestUrl = new URL(url + "&" + getMD5());
                    HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setConnectTimeout(4000);
                    conn.connect();
                    // Reading the response code makes the request complete; its value is ignored.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        mThread.start();
    }

    /**
     * The checksum is the MD5 of the timestamp string plus a fixed salt, sent with that same
     * timestamp as mtime.
     */
    public String getMD5() {
        String timestamp = Long.toString(System.currentTimeMillis());
        return "mtime=" + timestamp + "&" + "chkey=" + StringUtils.getInstance().md5(timestamp + "YOUR_CHECKSUM_SALT");
    }
}
