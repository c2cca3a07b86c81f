/*
 * Queues APK downloads, runs at most mTaskNum of them at a time and saves each task's state so
 * pending work is restored when the service is rebuilt. The constructor rebuilds the running and
 * waiting lists from stored records, starts what it may, and registers for package and
 * download-control broadcasts; onStartCommand adds new packages. Each started task gets a
 * FileDownloader on its own thread, recorded by URL. When a task ends, fails, pauses or is
 * cancelled it leaves the running list, and getNextWaitingTask promotes the head of the queue. A
 * finished APK is sent to install and deleted once its package reports installed.
 */
package com.tv.project.libs.apprecomand.download.filedl.service;

import android.content.Context;

import com.tv.project.libs.apprecomand.RecommandAppActivity;
import com.tv.project.libs.apprecomand.config.Config;
import com.tv.project.libs.apprecomand.download.filedl.core.DownloadProgressListener;
import com.tv.project.libs.apprecomand.download.filedl.core.FileDownloader;
import com.tv.project.libs.apprecomand.download.filedl.database.DownloadApkEntity;
import com.tv.project.libs.apprecomand.download.filedl.database.DownloadApkEntityDao;
import com.tv.project.libs.apprecomand.download.filedl.receiver.AppInstallOrUnInstallListener;
import com.tv.project.libs.apprecomand.download.filedl.receiver.AppInstallOrUnInstallReceiver;
import com.tv.project.libs.apprecomand.download.filedl.receiver.DownloadServiceListener;
import com.tv.project.libs.apprecomand.download.filedl.receiver.DownloadServiceReceiver;
import com.tv.project.libs.apprecomand.http.Complete;
import com.tv.project.libs.apprecomand.http.JSONDownloader;
import com.tv.project.libs.apprecomand.util.AndroidUtil;
import com.tv.project.libs.apprecomand.util.TestUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadService implements DownloadServiceListener,
        AppInstallOrUnInstallListener {
    private final String TAG = "DownloadService";
    /**
     * Thread count handed to every FileDownloader and saved with each record.
     */
    private int threadNum = 1;
    /*同时下载的最大任务数*/
    private int mTaskNum = 2;
    /**
     * Running tasks; each is a map with downloadurl, appId and packName strings, and contains and
     * remove compare maps by value, so two maps with the same three entries count as one task.
     */
    private ArrayList<HashMap<String, String>> mCurrentDownloadingLists = null;
    /**
     * Queued tasks in arrival order; getNextWaitingTask always takes index 0.
     */
    private ArrayList<HashMap<String, String>> mWaitingDownloadLists = null;
    /**
     * Downloaders keyed by download URL; if a reference has been cleared, getNextWaitingTask
     * starts a new downloader and onResume rebuilds the task from the database.
     */
    private HashMap<String, WeakReference<FileDownloader>> mDownloaderLists = null;
    private DownloadApkEntityDao dao = null;
    private Context mContext;
    /**
     * Created lazily by getInstance and cleared by onDestroy.
     */
    private static DownloadService instance;

    /**
     * Stored downloading records restart at once, while stored waiting records fill free slots and
     * the rest are queued.
     */
    public DownloadService(Context context){
        try{
            mContext = context;
            mCurrentDownloadingLists = new ArrayList<HashMap<String, String>>(mTaskNum);
            mWaitingDownloadLists = new ArrayList<HashMap<String, String>>();
            mDownloaderLists = new HashMap<String, WeakReference<FileDownloader>>();
            dao = new DownloadApkEntityDao(context);
            /*程序启动的时候取出正在下载的任务列表*/
            List<DownloadApkEntity> loadingLists = dao.queryForEq("state", DownloadApkEntityDao.STATE_DOWNLOADING);
            // temp holds the last app id seen, so consecutive records with the same id make one
            // task: ids 5, 5, 7 give tasks 5 and 7, while ids 5, 7, 5 give three tasks.
            int temp = -1;
            // The downloading loop restarts each distinct task without checking mTaskNum; the
            // limit is applied only to the waiting records below.
            if (loadingLists != null && !loadingLists.isEmpty()) {
                for (Iterator<DownloadApkEntity> iterator = loadingLists.iterator(); iterator.hasNext();) {
                    DownloadApkEntity entity = iterator.next();
                    /*一个数组中会存在相同APPid的写入数据库的记录(临时文件)*/
                    if (temp != entity.getAppId()) {
                        temp = entity.getAppId();
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("downloadurl", entity.getDownloadUrl());
                        item.put("appId", String.valueOf(entity.getAppId()));
                        item.put("packName", entity.getPackName());
                        mCurrentDownloadingLists.add(item);
                        start(item);
                    }

                }
            }
            /*取得记录中等待的任务*/
            List<DownloadApkEntity> waitLists = dao.queryForEq("state", DownloadApkEntityDao.STATE_WAITING);

            if (waitLists != null && !waitLists.isEmpty()) {
                temp = -1;
                for (DownloadApkEntity entity : waitLists) {
                    /*一个数组中会存在相同APPid的写入数据库的记录(临时文件)*/
                    if (temp != entity.getAppId()) {
                        temp = entity.getAppId();
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("downloadurl", entity.getDownloadUrl());
                        item.put("appId", String.valueOf(entity.getAppId()));
                        item.put("packName", entity.getPackName());
                        /*当前下载任务为空时，可以添加到到下载列表中*/
                        if (mCurrentDownloadingLists.isEmpty()
                                || mCurrentDownloadingLists.size() < mTaskNum) {
                            mCurrentDownloadingLists.add(item);
                            start(item);
                        } else {
                            // Queued records keep their stored waiting state; nothing is written
                            // back here.
                            mWaitingDownloadLists.add(item);
                        }
                    }

                }
            }

            // Both receivers are keyed by this context, and onDestroy unregisters them with the
            // same one held in mContext.
            AppInstallOrUnInstallReceiver.register(context, this);
            DownloadServiceReceiver.register(context, this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null package is ignored, and so is any package that already has a stored record in any
     * state; only a package unknown to the database becomes a task, with isRecommand saved
     * alongside it.
     */
    public void onStartCommand(String packName, int appId, String downloadUrl,boolean isRecommand) {
        if(packName != null){
            try{
                List<DownloadApkEntity> items = dao.queryForEq("packName", packName);
                if (items == null || items.isEmpty()) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("downloadurl", downloadUrl);
                    item.put("appId", String.valueOf(appId));
                    item.put("packName", packName);
                    addToList(item,isRecommand);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /*添加到下载列表*/
    private synchronized void addToList(HashMap<String, String> item,boolean isRecommand) {
        /*避免重复添加*/
        if (item == null || mCurrentDownloadingLists.contains(item)
                || mWaitingDownloadLists.contains(item)) {
            return;
        }

        // appId is always written from an int, so it parses; a non-numeric value would throw
        // NumberFormatException into the caller.
        String downloadurl = item.get("downloadurl");
        int appId = Integer.parseInt(item.get("appId"));
        String packName = item.get("packName");
        // Below the limit the task is saved as downloading and started; otherwise it is saved as
        // waiting and queued.
        if (mCurrentDownloadingLists.size() < mTaskNum) {
            /*最大下载任务为2*/
            if (mCurrentDownloadingLists.contains(item)) {
                return;
            }
            mCurrentDownloadingLists.add(item);
            // The record is written before start, so if the service is rebuilt later it finds this
            // task in the downloading state.
            dao.saveInDownloadingState(downloadurl, appId, packName, threadNum,isRecommand);
            start(item);
        } else {
            if (!mCurrentDownloadingLists.contains(item)
                    && !mWaitingDownloadLists.contains(item)) {
                mWaitingDownloadLists.add(item);
                dao.saveInWaitingState(downloadurl, appId, packName, threadNum,isRecommand);
            }
        }
    }


    /**
     * Receivers are unregistered with the same context they were registered with, then the lists
     * are nulled; callbacks arriving later find a null waiting list, which getNextWaitingTask,
     * onError and onEnd check for.
     */
    public synchronized void onDestroy() {
        AppInstallOrUnInstallReceiver.unregister(mContext);
        DownloadServiceReceiver.unregister(mContext);
        if (mCurrentDownloadingLists != null) mCurrentDownloadingLists.clear();
        mCurrentDownloadingLists = null;
        if (mWaitingDownloadLists != null) mWaitingDownloadLists.clear();
        mWaitingDownloadLists = null;
        if (mDownloaderLists != null) mDownloaderLists.clear();
        mDownloaderLists = null;
        // The next getInstance call builds a fresh service, which reloads its tasks from the
        // database.
        instance = null;
    }

    /**
     * Building the downloader and downloading run on a new thread; the map write is done under the
     * service lock because synchronized methods read and change the same map.
     */
    private void start(final HashMap<String, String> item) {
        /*match mDownloader*/
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Config.SD_PATH is also the directory that install scans for finished APKs.
                    FileDownloader mDownloader = new FileDownloader(mContext, Config.SD_PATH, threadNum, item);
                    synchronized (DownloadService.this) {
                        mDownloaderLists.put(item.get("downloadurl"), new WeakReference<FileDownloader>(mDownloader));
                    }
                    startdown(mDownloader, item);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /*开启下一个下载任务*/
    protected synchronized void getNextWaitingTask() {
        // Promotes at most one task per call, and only when a slot is free: with two running
        // nothing happens, with one running the head of the queue moves over.
        if (mWaitingDownloadLists == null || mWaitingDownloadLists.isEmpty()) return;
        if (mCurrentDownloadingLists.size() < mTaskNum) {
            HashMap<String, String> item = mWaitingDownloadLists.get(0);
            mCurrentDownloadingLists.add(item);
            // The stored state changes to downloading before any downloader is touched.
            dao.updateState(Integer.parseInt(item.get("appId")), DownloadApkEntityDao.STATE_DOWNLOADING);
            mWaitingDownloadLists.remove(0);
            String key = item.get("downloadurl");
            // A downloader still held under this URL, for instance a paused one, resumes in place;
            // if none is held or its reference was cleared, a new one is started.
            if (mDownloaderLists != null && !mDownloaderLists.isEmpty() && mDownloaderLists.containsKey(key)) {
                /*mDownloader对象存在*/
                FileDownloader mDownloader = mDownloaderLists.get(key).get();
                if (mDownloader != null) {
                    mDownloader.resumeTask(DownloadApkEntityDao.STATE_DOWNLOADING);
                    return;
                }

            }

            start(item);

        }
    }

    /*开始下载*/
    private void startdown(final FileDownloader downloader,
										   final HashMap<String, String> map) {
            // Progress and start events go to the recommendation activity's current screen; any
            // exception there, such as a missing activity, is swallowed so it cannot reach the
            // downloader.
            downloader.download(new DownloadProgressListener() {

                @Override
                public void onDownloadSize(int size) {

                    try {
                        String item_packName = map.get("packName");

                        RecommandAppActivity.getInstance().getCurScr().onDownloadSize(item_packName, size);
                    } catch (Exception e) {}

                }

                @Override
                public void onError() {
                    synchronized (DownloadService.this) {
                        // remove returns false if cancel or pause already took the task out, so a
                        // slot is not freed twice.
                        if (mCurrentDownloadingLists != null && mCurrentDownloadingLists.remove(map)) getNextWaitingTask();
                    }
                }

                @Override
                public void onStart(int fileSize) {

                    try {

                        String item_packName = map.get("packName");

                        RecommandAppActivity.getInstance().getCurScr().onStart(item_packName, fileSize);
                    } catch (Exception e) {}


                }

                /*下载完成：移出下载列表，开启下一个任务，然后安装*/
                @Override
                public void onEnd(File savePath) {
                    boolean removed;
                    synchronized (DownloadService.this) {
                        // Only the call that actually removes the task goes on; if it was already
                        // cancelled or paused, nothing below runs.
                        removed = mCurrentDownloadingLists != null && mCurrentDownloadingLists.remove(map);
                    }
                    if (removed) {

                        // The next task starts before the report and install steps, so those steps
                        // do not hold the slot.
                        getNextWaitingTask();

                        // Reports the finished download with its app id; the reply is ignored.
                        JSONDownloader.post("http://down.example/apinew/downnum.php", "type=4&appid="+map.get("appId"), new Complete() {

                            @Override
                            public void complete(Object string) {


                            }
                        });
                        // The path is derived by text replacement: /dir/x.temp becomes /dir/x.apk,
                        // and each .temp anywhere in the path is replaced.
                        final File filePath = new File(savePath.getAbsolutePath().replace(".temp", ".apk"));
                        try {
                            // World-readable permissions let another process, such as the system
                            // package installer, open the file; the 400 ms sleep comes after chmod
                            // and before the install request.
                            String command = "chmod 777 " + filePath.getPath();
                            Process proces = Runtime.getRuntime().exec(command);
                            proces.waitFor();
                            Thread.sleep(400);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String item_packName = map.get("packName");

                        AndroidUtil.install(RecommandAppActivity.getInstance(), filePath, item_packName);
                        try {

                            RecommandAppActivity.getInstance().getCurScr().onEnd(item_packName);
                        } catch (Exception e) {}

                    }

                }
            });

        }


        @Override
        public void install(String packName,boolean isRecommand) {
            // Runs for an added or updated package that has a stored record: it scans the download
            // directory and deletes the first .apk whose parsed package name matches. The database
            // record is kept, so onStartCommand will still ignore this package.
            List<DownloadApkEntity> doneLists = dao.queryForEq("packName", packName);
            if (doneLists == null || doneLists.isEmpty())
                return;
            File dir = new File(Config.SD_PATH);
            String[] fileNames = dir.list();
            if (fileNames == null || fileNames.length == 0) {
                return;
            }
            boolean visited = false;
            for (int i = 0; i < fileNames.length; i++) {
                String item_packName = null;
                try {
                    // A non-APK file gets an empty name, which cannot equal a real package name; a
                    // parse failure leaves null, which is skipped.
                    if (fileNames[i].toLowerCase().endsWith(".apk")) {
                        item_packName = TestUtils.getUninatllApkInfo(mContext, new File(Config.SD_PATH, fileNames[i]).getPath());
                    } else {
                        item_packName =  "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item_packName != null && packName.equals(item_packName)) {
                    File file = new File(Config.SD_PATH, fileNames[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                    visited = true;

                }
                // Only the first matching file is deleted; other APKs of the same package stay.
                if (visited) {
                    return;
                }
            }
        }

        @Override
        public void unInstall(String packName) {
        }

        /**
         * Used by the public onCancel. A task with a recorded downloader is cancelled, dropped
         * from the running list by package name and replaced by the next waiting task. Any other
         * task is looked for in the queue by URL. shouldRemove deletes every stored record of the
         * package.
         */
        private void onCancel(final String key, final String packName, boolean shouldRemove) {

            /*取出对应的对象*/
            WeakReference<FileDownloader> weakRef;
            HashMap<String, String> map = null;
            if (mDownloaderLists != null && mDownloaderLists.containsKey(key)) {
                weakRef = mDownloaderLists.get(key);
                FileDownloader mDownloader = weakRef.get();
                if (mDownloader != null) {
                    mDownloader.cancelTask();
                }
                for (int i = 0; i < mCurrentDownloadingLists.size(); i++) {
                    HashMap<String, String> item = mCurrentDownloadingLists.get(i);
                    String item_packName = item.get("packName");
                    if (packName.equals(item_packName)) {
                        map = item;
                        break;
                    }


                }
                if (map != null) {
                    mCurrentDownloadingLists.remove(map);
                }
                // The entry is dropped even if its reference was already cleared, so a later
                // resume for this URL rebuilds the task from the database.
                mDownloaderLists.remove(key);
            /*取出等待的任务列表,并开启一个等待的任务*/
                getNextWaitingTask();
            } else {
                if (mWaitingDownloadLists != null) {
                    int index = -1;
                    for (int i = 0; i < mWaitingDownloadLists.size(); i++) {
                        HashMap<String, String> item = mWaitingDownloadLists.get(i);
                        String downloadUrl = item.get("downloadurl");

                        if (key.equals(downloadUrl)) {
                            index = i;
                            break;
                        }
                    }
                    // Only the first queued entry with this URL is removed.
                    if (index >= 0) mWaitingDownloadLists.remove(index);
                }
            }
            if (shouldRemove) dao.deleteForEq("packName", packName);
        }

        @Override
        public synchronized void onCancel(String downloadUrl, String packName) {
            onCancel(downloadUrl, packName,true);
        }

        @Override
        public synchronized void onPause(String downloadUrl) {
            // A URL without a live downloader is ignored, so a queued task is not paused here and
            // its record stays unchanged.
            if (mDownloaderLists != null && mDownloaderLists.containsKey(downloadUrl)) {
                WeakReference<FileDownloader> weakRef = mDownloaderLists.get(downloadUrl);
                FileDownloader mDownloader = weakRef.get();
                if (mDownloader != null) {
                    mDownloader.pauseTask();
                    // The downloader's map is removed by value, which frees its slot for the next
                    // waiting task; the downloader stays in mDownloaderLists so a later resume can
                    // reuse it.
                    mCurrentDownloadingLists.remove(mDownloader.getMap());
                    getNextWaitingTask();
                }
            }

        }

        @Override
        public synchronized void onResume(String downloadurl, int mType) {
            if (mDownloaderLists != null && mDownloaderLists.containsKey(downloadurl)) {

                WeakReference<FileDownloader> weakRef = mDownloaderLists.get(downloadurl);
                FileDownloader mDownloader = weakRef.get();
                if (mDownloader != null) {
                    if (mType == DownloadApkEntityDao.STATE_DOWNLOADING) {
                        mDownloader.resumeTask(mType);
                        // The contains check keeps a second resume from adding the same task to
                        // the running list twice.
                        if (!mCurrentDownloadingLists.contains(mDownloader.getMap())) {
                            mCurrentDownloadingLists.add(mDownloader.getMap());
                        }
                    } else if (mType == DownloadApkEntityDao.STATE_WAITING) {

                        mWaitingDownloadLists.add(mDownloader.getMap());
                        dao.updateState(Integer.parseInt(mDownloader.getMap().get("appId")), mType);
                    }
                    return;
                }
            }

            // Reached when no downloader is recorded or its reference was cleared; if no record
            // has this URL, nothing happens.
            List<DownloadApkEntity> items = dao.queryForEq("downloadUrl", downloadurl);
            HashMap<String, String> map = new HashMap<String, String>();
            if (items != null && !items.isEmpty()) {
                DownloadApkEntity item = items.get(0);
                map.put("downloadurl", item.getDownloadUrl());
                map.put("appId", String.valueOf(item.getAppId()));
                map.put("packName", item.getPackName());
                if (mType == DownloadApkEntityDao.STATE_DOWNLOADING) {
                    mCurrentDownloadingLists.add(map);
                    dao.updateState(item.getAppId(), mType);
                    start(map);
                } else if (mType == DownloadApkEntityDao.STATE_WAITING) {
                    mWaitingDownloadLists.add(map);
                    dao.updateState(item.getAppId(), mType);
                }
            }

        }

        /**
         * Builds the service on first use, with the current recommendation activity as its
         * Context; the receivers are registered and later unregistered with that same Context.
         */
        public static DownloadService getInstance(){
            if(instance == null){
                instance = new DownloadService(RecommandAppActivity.getInstance());
            }
            return instance;
        }

}
