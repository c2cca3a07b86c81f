/*
 * Base type for download observers that DownloadManager calls on the main thread each time an
 * entry is saved.
 */
package com.dalsaria.downloader.notify;

import com.dalsaria.downloader.entities.DownloadEntry;

/**
 * 下载观察者，每次任务变化都会收到通知（主线程）
 */
public abstract class DataWatcher {

    /**
     * Receives the live, mutable entry, not a snapshot.
     */
    public abstract void notifyUpdate(DownloadEntry entry);
}
