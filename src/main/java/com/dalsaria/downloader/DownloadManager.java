/*
 * Runs one download per entry on its own thread, trying url, then reurl, then reurl2. Each state
 * change goes through update, which saves the entry with DBController and posts a notification to
 * every DataWatcher on the main thread. The entries map records the entries started in this
 * process, and add checks it to refuse a second run of a download that is still connecting or
 * downloading.
 */
package com.dalsaria.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalsaria.downloader.db.DBController;
import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.dalsaria.downloader.notify.DataWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载管理：每个任务在自己的线程里下载（url 失败时依次用 reurl、reurl2），
 * 状态存入 DBController，变化在主线程通知所有观察者。
 */
public class DownloadManager {

    /**
     * Created lazily under the class lock and holds only the application context.
     */
    private static DownloadManager instance;
    private final Context context;
    /**
     * Entries added in this process, keyed by id; the worker thread and update keep mutating these
     * same objects.
     */
    private final HashMap<String, DownloadEntry> entries = new HashMap<String, DownloadEntry>();
    private final ArrayList<DataWatcher> watchers = new ArrayList<DataWatcher>();
    /**
     * Bound to the main looper so that watchers are always called on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // Taking the application context keeps an Activity passed by the first caller from
            // being retained by the singleton.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addObserver(DataWatcher watcher) {
        watchers.add(watcher);
    }

    public synchronized void removeObserver(DataWatcher watcher) {
        watchers.remove(watcher);
    }

    /**
     * Looks in memory first, then in the database. A database entry that is not completed gets
     * error status in the returned object only; the stored row is not changed.
     */
    public synchronized DownloadEntry queryDownloadEntry(String id) {
        DownloadEntry entry = entries.get(id);
        if (entry == null) {
            entry = DBController.getInstance(context).queryById(id);
            // 上次进程结束时没下载完的任务已中断
            if (entry != null && entry.status != DownloadStatus.completed) {
                entry.status = DownloadStatus.error;
            }
        }
        return entry;
    }

    /**
     * Removes the entry from memory and the database. The file is deleted only on request, using
     * the URL to find its path.
     */
    public synchronized void deleteDownloadEntry(boolean deleteFile, String url, String id) {
        entries.remove(id);
        DBController.getInstance(context).deleteById(id);
        if (deleteFile) {
            DownloadConfig.getConfig().getDownloadFile(url, context).delete();
        }
    }

    public synchronized void add(final DownloadEntry entry) {
        DownloadEntry old = entries.get(entry.id);
        // A second add for an id whose download is connecting or downloading is ignored. An entry
        // in any other state is replaced, and the download starts again from zero.
        if (old != null && (old.status == DownloadStatus.connecting || old.status == DownloadStatus.downloading)) {
            return;
        }
        entries.put(entry.id, entry);
        entry.status = DownloadStatus.connecting;
        // Saved and reported before the thread starts, so watchers see connecting before any bytes
        // arrive.
        update(entry);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(entry);
            }
        }).start();
    }

    private void download(DownloadEntry entry) {
        // Every attempt writes to the file derived from entry.url, even when a fallback URL is
        // being used.
        File file = DownloadConfig.getConfig().getDownloadFile(entry.url, context);
        for (String url : new String[]{entry.url, entry.reurl, entry.reurl2}) {
            // Null or empty fallback URLs are skipped; if all three are skipped, the entry ends in
            // error.
            if (url == null || url.length() == 0) {
                continue;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                // FileOutputStream truncates the file, so each attempt restarts the file from
                // zero.
                OutputStream out = new FileOutputStream(file);
                try {
                    // getContentLength returns -1 when the length is unknown; the percent then
                    // stays at 0 for the whole download.
                    entry.totalLength = conn.getContentLength();
                    entry.currentLength = 0;
                    entry.percent = 0;
                    entry.progress = 0;
                    entry.status = DownloadStatus.downloading;
                    update(entry);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        entry.currentLength += count;
                        // Multiplies as a long so that large files do not overflow. For example,
                        // 30,000,000 × 100 is beyond the int range, and 5,000,000 of 20,000,000
                        // bytes gives 25. Only a change in percent triggers update, which limits
                        // notifications to about 101.
                        int percent = entry.totalLength > 0 ? (int) (entry.currentLength * 100L / entry.totalLength) : 0;
                        if (percent != entry.percent) {
                            entry.percent = percent;
                            entry.progress = percent;
                            update(entry);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                // After a complete read, the total becomes the byte count, which also fills it in
                // when the server sent no length.
                entry.totalLength = entry.currentLength;
                entry.status = DownloadStatus.completed;
                update(entry);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when every non-empty URL has failed.
        entry.status = DownloadStatus.error;
        update(entry);
    }

    /**
     * The database write happens on the caller's thread. Watchers read the shared entry when the
     * posted runnable runs, so they may see fields that changed after this call.
     */
    private void update(final DownloadEntry entry) {
        DBController.getInstance(context).newOrUpdate(entry);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<DataWatcher> list;
                synchronized (DownloadManager.this) {
                    // The copy is taken under the manager lock, so a watcher can add or remove
                    // observers during notifyUpdate without disturbing the loop.
                    list = new ArrayList<DataWatcher>(watchers);
                }
                for (DataWatcher watcher : list) {
                    watcher.notifyUpdate(entry);
                }
            }
        });
    }
}
