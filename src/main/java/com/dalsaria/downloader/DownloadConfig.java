/*
 * Maps a download URL to its local file, a name ending in ".apk" in the app's external "download"
 * directory.
 */
package com.dalsaria.downloader;

import android.content.Context;

import java.io.File;

public class DownloadConfig {

    private static final DownloadConfig config = new DownloadConfig();

    public static DownloadConfig getConfig() {
        return config;
    }

    /** 下载地址对应的本地文件 */
    public File getDownloadFile(String url, Context context) {
        // The file name is the hex form of the URL's hashCode, so the same URL always maps to the
        // same file. String.valueOf turns a null URL into "null" before hashing.
        return new File(context.getExternalFilesDir("download"), Integer.toHexString(String.valueOf(url).hashCode()) + ".apk");
    }
}
