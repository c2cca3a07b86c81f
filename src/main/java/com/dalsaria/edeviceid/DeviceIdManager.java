/*
 * Decides at startup whether the cached device id is still valid and, if not, reports device
 * details to a server. While the stored expiry lies in the future, init only makes sure the local
 * UUID and hardware id exist. Otherwise report posts the hardware fields with
 * UrlConnectionManager. A parsed DeviceInfo with data then has its expiry and dbid saved through
 * SaveUtils, which lets later init calls skip the request.
 */
package com.dalsaria.edeviceid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalsaria.edeviceid.http.UrlConnectionManager;
import com.dalsaria.edeviceid.http.parsers.DataBeanParser;
import com.dalsaria.edeviceid.http.parsers.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceIdManager {

    /**
     *
     * @param context
     * @param packagename
     * @param vname 应用的版本名
     * @param vcode 版本号
     * @param channel 渠道号
     * @param isDebug
     */
    public static void init(final Context context, final String packagename, final String vname, final String vcode, final String channel, final boolean isDebug) {

        // Set before any lookup, so later LogUtil calls follow the flag.
        LogUtil.setDebug(isDebug);

        // The expiry counts seconds since the epoch; e.g. a stored 1700000000 stays valid while
        // currentTimeMillis() / 1000 is below it.
        if (!TextUtils.isEmpty(SaveUtils.getInstance(context).getValue(Config.KEY_EXPIRE_DATE)) &&
                (System.currentTimeMillis() / 1000) < Long.parseLong(SaveUtils.getInstance(context).getValue(Config.KEY_EXPIRE_DATE))) {
            DeviceUtils.getUUID(context);
            DeviceUtils.getDeviceIdByHardware(context);
        } else {
            report(context, packagename, vname, vcode, channel);
        }

    }


    private static void report(final Context context, String packagename, String vname, String vcode, String channel) {
        Map<String, String> map = new HashMap<>();
        String dbid = DeviceUtils.getDeviceIdByHardware(context);

        map.put("packagename", packagename);
        map.put("vname", vname);
        map.put("vcode", vcode);
        map.put("channel", channel);
        map.put("random", DeviceUtils.getUUID(context));
        map.put("brand", DeviceUtils.getDeviceBrand());
        map.put("model", DeviceUtils.getDeviceName());
        map.put("serial", DeviceUtils.getDeviceSerial());
        map.put("cpu", DeviceUtils.getCpuSerial());
        map.put("mac1", DeviceUtils.getEthMac());
        map.put("mac2", DeviceUtils.getWlanMac());
        map.put("mac3", DeviceUtils.getWifiMac(context));
        map.put("sdkinfo", Build.VERSION.RELEASE);
        map.put("sdkcode", "3");
        // An id of five characters or fewer leads to one more hardware computation.
        if (!TextUtils.isEmpty(dbid) && dbid.length() > 5) {
            map.put("dbid", dbid);
        } else {
            map.put("dbid", DeviceUtils.getDeviceIdByHardware(context));
        }
        // An exception recorded by SaveUtils is reported as errorstatus -1, with its class name
        // and message; otherwise errorstatus is 1.
        final Exception e = SaveUtils.getInstance(context).getException();
        if (null != e) {
            map.put("errorstatus", "-1");
            map.put("errormsg", e.getClass().getSimpleName() + ":" + e.getMessage());
        } else {
            map.put("errorstatus", "1");
        }

        UrlConnectionManager.request(Config.GET_DEVICE_ID, map, new UrlConnectionManager.Callback() {
            @Override
            public <T> void onSuccess(T result) {
                if (result instanceof DeviceInfo) {
                    DeviceInfo deviceInfo = (DeviceInfo) result;

                    DeviceInfo.DataBean data = deviceInfo.getData();
                    if (null != data) {
                        // Saving both values here is what lets the next init within the expiry
                        // skip the request. onFail and onErr only log, so the old values stay.
                        SaveUtils.getInstance(context).saveValue(Config.KEY_EXPIRE_DATE, deviceInfo.getData().getExpire());
                        SaveUtils.getInstance(context).saveValue(Config.KEY_DEVICE_ID, deviceInfo.getData().getDbid());
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                LogUtil.e(msg);
            }

            @Override
            public void onErr(String err) {
                LogUtil.e(err);
            }
        }, new DataBeanParser());
    }


}
