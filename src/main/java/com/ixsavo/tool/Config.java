/*
 * Two checks on primary external storage: whether it is mounted, and whether its root directory is
 * writable.
 */
package com.ixsavo.tool;

import android.os.Environment;

public class Config {

    /**
     * 外部存储已挂载
     */
    public static boolean sdcardExit() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储可写
     */
    public static boolean sdCardPer() {
        return Environment.getExternalStorageDirectory().canWrite();
    }
}
