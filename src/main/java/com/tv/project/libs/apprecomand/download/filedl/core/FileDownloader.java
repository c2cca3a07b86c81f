/*
 * Downloads one APK with several threads, each filling its own byte range of a temp file sized in
 * advance, then renames the finished file. download() runs on the caller's thread: it reads the
 * total size, restores saved per-thread progress when the temp file still has that size, starts
 * the PartThreads and polls them every 500 ms, writing progress to the DAO and the listener. The
 * part threads write the data map of bytes done per threadId, and the poller sums it. pauseTask
 * and cancelTask bump run; running threads and the waiting download compare it with the value they
 * started with and stop.
 */
package com.tv.project.libs.apprecomand.download.filedl.core;

import android.content.Context;

import com.tv.project.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.project.libs.apprecomand.util.AppManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程断点下载一个apk：item 带 "downloadurl"、"appId"、"packName"。
 * 文件分成 threadNum 段，写到 name.temp，下完改名为 name.apk；
 * 每个线程已下的长度按 threadId 存在下载表里，暂停后从那里接着下。
 */
public class FileDownloader {
    private String saveDir;
    private int threadNum;
    private HashMap<String, String> item;
    private DownloadApkEntityDao dao;
    private DownloadProgressListener listener;
    /** 暂停或取消时加一，之前开的下载线程看到变化就退出 */
    private volatile int run;
    /** threadId -> 该线程已下载的长度 */
    private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

    public FileDownloader(Context context, String saveDir, int threadNum, HashMap<String, String> item) {
        this.saveDir = saveDir;
        this.threadNum = threadNum;
        this.item = item;
        dao = new DownloadApkEntityDao(context);
    }

    public HashMap<String, String> getMap() {
        return item;
    }

    private File getFile(String ext) {
        // The file name comes from the download URL and must end in .apk, whose four characters
        // are replaced by the given extension.
        String name = AppManager.getFileName(item.get("downloadurl"));
        return new File(saveDir, name.substring(0, name.length() - ".apk".length()) + ext);
    }

    private int getDownloadSize() {
        int size = 0;
        for (int len : data.values()) size += len;
        return size;
    }

    /**
     * 在调用者的线程上下载，直到下完、出错、暂停或取消才返回
     */
    public synchronized void download(DownloadProgressListener listener) {
        this.listener = listener;
        // The run value at start; a later pause or cancel makes it stale.
        int myRun = run;
        String url = item.get("downloadurl");
        String packName = item.get("packName");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            int code = conn.getResponseCode();
            int fileSize = conn.getContentLength();
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK || fileSize <= 0) throw new IOException("HTTP " + code + ", size " + fileSize + ": " + url);

            File temp = getFile(".temp");
            // Cleared so progress from an earlier call is not reused unless the check below
            // restores it.
            data.clear();
            // 临时文件还在时才接着之前的进度
            if (temp.exists() && temp.length() == fileSize) data.putAll(dao.getFilePauseData("packName", packName));
            for (int i = 1; i <= threadNum; i++) if (!data.containsKey(i)) data.put(i, 0);
            RandomAccessFile raf = new RandomAccessFile(temp, "rw");
            // Sizing the file up front lets every part thread seek straight to its offset.
            raf.setLength(fileSize);
            raf.close();
            dao.insertOrUpdateData(data, item.get("appId"), fileSize, getDownloadSize(), packName);
            listener.onStart(fileSize);

            // Ceiling division: 10 bytes over 3 threads gives block 4 and ranges [0,4), [4,8) and
            // [8,10).
            int block = (fileSize + threadNum - 1) / threadNum;
            Thread[] threads = new Thread[threadNum];
            for (int i = 0; i < threadNum; i++) {
                threads[i] = new PartThread(url, temp, i + 1, i * block, Math.min((i + 1) * block, fileSize), myRun);
                threads[i].start();
            }
            boolean alive = true;
            // Aliveness is checked after the sleep, so the pass that finds all threads done still
            // saves and reports the final count.
            while (alive) {
                Thread.sleep(500);
                alive = false;
                for (Thread t : threads) alive |= t.isAlive();
                dao.updateDownloadingPrecessData("packName", packName, data);
                listener.onDownloadSize(getDownloadSize());
            }
            // A pause or cancel ends the call without onEnd or onError.
            if (myRun != run) return;
            // A part thread that failed leaves the sum short, which is reported as an error.
            if (getDownloadSize() < fileSize) throw new IOException("download incomplete: " + url);
            File apk = getFile(".apk");
            if (!temp.renameTo(apk)) throw new IOException("rename failed: " + apk);
            dao.updateState(Integer.parseInt(item.get("appId")), DownloadApkEntityDao.STATE_DONE);
            listener.onEnd(apk);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /** state 0 接着下载（在新线程上），1 排队等待 */
    public void resumeTask(int state) {
        dao.updateState(Integer.parseInt(item.get("appId")), state);
        // listener is set only once download has run; because download is synchronized, the new
        // thread waits until an earlier call returns.
        if (state == DownloadApkEntityDao.STATE_DOWNLOADING && listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(listener);
                }
            }).start();
        }
    }

    public void pauseTask() {
        run++;
        dao.updateState(Integer.parseInt(item.get("appId")), DownloadApkEntityDao.STATE_PAUSE);
    }

    public void cancelTask() {
        run++;
        // Deleting the temp file also discards saved progress, since download restores it only
        // when the temp file exists with the full size.
        getFile(".temp").delete();
    }

    /** 下载 [start, end) 中还没下的部分 */
    private class PartThread extends Thread {
        private String url;
        private File file;
        private int threadId, start, end, myRun;

        PartThread(String url, File file, int threadId, int start, int end, int myRun) {
            this.url = url;
            this.file = file;
            this.threadId = threadId;
            this.start = start;
            this.end = end;
            this.myRun = myRun;
        }

        @Override
        public void run() {
            // done starts from the restored or zero entry, so a resumed thread continues where it
            // stopped.
            int done = data.get(threadId);
            if (start + done >= end) return;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                // Range ends are inclusive, hence end - 1; with range [4,8) and 1 byte done it
                // asks for bytes=5-7.
                conn.setRequestProperty("Range", "bytes=" + (start + done) + "-" + (end - 1));
                InputStream in = conn.getInputStream();
                // A 200 reply carries the whole file, so the bytes before this thread's offset are
                // skipped.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器不支持Range：跳过前面的部分
                    long n = start + done, s;
                    while (n > 0 && (s = in.skip(n)) > 0) n -= s;
                }
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.seek(start + done);
                byte[] buf = new byte[8192];
                int len;
                // Each read is capped at the bytes left in the range, so a thread never writes
                // into its neighbour's range; the loop also stops when run changes or the stream
                // ends.
                while (myRun == run && start + done < end
                        && (len = in.read(buf, 0, Math.min(buf.length, end - start - done))) != -1) {
                    raf.write(buf, 0, len);
                    done += len;
                    // Publishing after every write lets the poller save and report progress while
                    // the thread runs.
                    data.put(threadId, done);
                }
                raf.close();
                in.close();
            } catch (Exception e) {
                // A failure just ends this thread; download then sees the shortfall and reports
                // onError.
                e.printStackTrace();
            }
        }
    }
}
