/*
 * Reports a download's total size, running byte count, finished file, or failure.
 */
package com.tv.project.libs.apprecomand.download.filedl.core;

import java.io.File;

/**
 * 下载进度回调，都在下载线程上调用
 */
public interface DownloadProgressListener {
    void onStart(int size);

    void onDownloadSize(int size);

    void onEnd(File file);

    void onError();
}
