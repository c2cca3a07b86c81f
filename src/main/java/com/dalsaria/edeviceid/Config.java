/*
 * Holds constants shared by the device-id code: the cache directory and file name,
 * SharedPreferences and database keys, the primary and backup hosts, and the device-id endpoint.
 */
package com.dalsaria.edeviceid;

import android.os.Environment;

public class Config {

    public static final int CONNECT_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 20000;

    /**
     * 设备id缓存目录
     */
    public static final String PROPERTY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.deviceid/";

    /**
     * 文件名
     */
    public static final String DEVICE_ID_PATH = "deviceinfo";

    /**
     * sharedpreferences key
     */
    public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    /**
     * Holds seconds since the epoch; DeviceIdManager.init parses it and compares it with
     * currentTimeMillis() / 1000.
     */
    public static final String KEY_EXPIRE_DATE = "KEY_EXPIRE_DATE";
    /**
     * Stores the MD5 that DeviceUtils.getUUID creates once.
     */
    public static final String KEY_UUID = "KEY_UUID";
    public static final String SP_NAME = "DEVICE_ID";


    /**
     * 主备域名
     */
    public static final String HOST = "api.deviceid.example";
    public static final String BACKUP = "backup.deviceid.example";

    /**
     * 数据库列名
     */
    public static final String TABLE_NAME = "device_table";
    public static final String COLUMN_EXPIRE = "expiredate";
    public static final String COLUMN_DEVICE = "deviceid";
    public static final String COLUMN_UUID = "uuid";

    /**
     * 接口
     */
    public static final String GET_DEVICE_ID = "http://" + HOST + "/index/dbid";

}
