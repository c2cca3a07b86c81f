/*
 * Stores and queries the download records of recommended apps through an ORMLite DAO taken from
 * the shared DownloadAPkDatabaseHelper. Each download is kept as several rows, one per download
 * thread, and all rows share the app id, package name, path and state. The query helpers select
 * rows by a single column equality and then combine them: the highest state, a thread-to-length
 * map, a summed length or the largest file length. Most failures are caught inside the class, so
 * callers see false, null, -1 or 0 instead of an exception.
 */
package com.tv.project.libs.apprecomand.download.filedl.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadApkEntityDao implements OrmSqliteDao<DownloadApkEntity> {

    /**
     * Stays null if the constructor could not get the DAO from the helper.
     */
    private Dao<DownloadApkEntity, Integer> simpleDao = null;

    public DownloadApkEntityDao(Context mContext) {
        try {
            // getHelper returns the single shared helper and increments its usage counter, so
            // every instance of this class counts as one user of the database.
            simpleDao = DownloadAPkDatabaseHelper.getHelper(mContext).getDownloadAPkEntityDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * DownloadApp 0-下载中,1-等待中,2-已完成,3-暂停中
     */
    public static final int STATE_DOWNLOADING = 0;
    /**
     * These values are ordered: queryState takes the numeric maximum over rows, so PAUSE (3) would
     * outrank DONE (2) without its special case.
     */
    public static final int STATE_WAITING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_PAUSE = 3;

    public boolean save(DownloadApkEntity obj) {
        try {
            // createIfNotExists leaves an existing row with the same id unchanged, so saving an
            // entity twice does not add a second row.
            simpleDao.createIfNotExists(obj);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<DownloadApkEntity> find() {
        try {
            return simpleDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            // Callers get null on a database error, not an empty list.
            return null;
        }
    }

    public boolean update(DownloadApkEntity obj) {
        try {
            simpleDao.update(obj);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean delete(DownloadApkEntity obj) {
        try {
            simpleDao.delete(obj);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteAll() {
        try {
            // Each row is removed through delete, which catches its own errors, so this still
            // returns true if individual deletions fail.
            List<DownloadApkEntity> datas = simpleDao.queryForAll();
            for (DownloadApkEntity entity : datas) {
                this.delete(entity);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean saveOrUpdate(DownloadApkEntity entity) {
        try {
            // createOrUpdate updates the row when the entity's id already exists and inserts it
            // otherwise.
            simpleDao.createOrUpdate(entity);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean executeSql(String sql) {
        try {
            simpleDao.executeRaw(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查看任务的状态，如果有一个存在已完成，那么判定为结束，否则按照最大状态为任务状态
     *
     * @return 如果没在队列中，则返回-1
     */
    public int queryState(String column, Object value) {
        List<DownloadApkEntity> datas = null;
        // -1 remains the result when no row matches or the query fails.
        int state = -1;
        boolean done = false;
        try {
            datas = queryForEq(column, value);
            if (datas != null && !datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                    int temp = datas.get(i).getState();
                    state = Math.max(state, temp);
                    if (temp == STATE_DONE) {
                        done = true;
                    }
                }
                // DONE takes priority over the maximum. For rows in states 0, 3 and 2 the maximum
                // is 3, but the result is 2. For rows in states 0 and 1 the result is 1.
                if (done) {
                    state = STATE_DONE;
                }
            }
        } catch (Exception e) {

        } finally {
            try {
                // datas is null when the query failed, and the resulting NullPointerException is
                // caught by the inner catch.
                datas.clear();
            } catch (Exception e2) {
            }
        }
        return state;
    }

    /**
     * 得到下载中的应用数量
     */
    public int getOnDownLoadingTaskNum() {
        List<DownloadApkEntity> datas = null;
        int taskCount = 0;
        int pre = -1;
        try {
            datas = queryForEq("state", STATE_DOWNLOADING);
            if (datas != null && !datas.isEmpty()) {
                for (DownloadApkEntity entity : datas) {
                    // Counts changes of appId between consecutive rows, not distinct ids. Rows
                    // with appIds 5, 5, 7 give 2, while 5, 7, 5 give 3.
                    if (pre != entity.getAppId()) {
                        taskCount += 1;
                        pre = entity.getAppId();
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            try {
                datas.clear();
            } catch (Exception e2) {

            }
        }
        return taskCount;
    }

    public boolean isDownloading(String column, Object value) {
        List<DownloadApkEntity> datas = null;
        boolean isDownloading = false;
        try {
            datas = queryForEq(column, value);
            if (datas != null && !datas.isEmpty()) {
                // Only the first matching row is examined, and the method reports true when that
                // row is WAITING, not DOWNLOADING.
                if (datas.get(0).getState() == STATE_WAITING) {
                    isDownloading = true;
                }
            }
        } catch (Exception e) {

        } finally {
            if (datas != null)
                datas.clear();
        }
        return isDownloading;
    }

    public void deleteForEq(String column, Object value) {
        try {
            DeleteBuilder<DownloadApkEntity, Integer> builder = simpleDao.deleteBuilder();
            // column must be a database column name, because ORMLite builds the WHERE clause from
            // it directly.
            builder.where().eq(column, value);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<DownloadApkEntity> queryForEq(String column, Object value) {
        List<DownloadApkEntity> datas = null;
        try {
            // A SQLException yields null. The callers in this class either check for null or catch
            // the exception that follows.
            datas = simpleDao.queryForEq(column, value);
        } catch (SQLException e) {

        }
        return datas;
    }

    /***
     * thread_id, downloading_length
     **/
    public Map getFilePauseData(String column, Object value) {
        List<DownloadApkEntity> datas = null;
        Map<Integer, Integer> map = null;
        try {
            datas = queryForEq(column, value);
            map = new HashMap<Integer, Integer>();
            for (DownloadApkEntity entity : datas) {
                // Rows with thread id 0 are left out of the map. The save methods number threads
                // from 1.
                if (entity.getThreadId() != 0) {
                    // If two rows share a thread id, the later row's length overwrites the earlier
                    // one.
                    map.put(entity.getThreadId(), entity.getDownloadLength());
                }
            }
        } catch (Exception e) {

        } finally {
            try {
                datas.clear();
            } catch (Exception e2) {

            }
        }
        return map;
    }

    /**
     * For each thread in threadLengths, this updates the first row of the package with that threadId.
     * Threads without a row are skipped and no row is inserted. fileSize is written to every
     * updated row.
     */
    public void insertOrUpdateData(Map<Integer, Integer> threadLengths, String id, int fileSize,
                                   int downloadProgent, String filePackname) {
        List<DownloadApkEntity> datas = null;
        try {
            datas = queryForEq("packName", filePackname);
            for (Map.Entry<Integer, Integer> entry : threadLengths.entrySet()) {
                int threadId = entry.getKey();
                // For each thread, only the first row with a matching thread id is updated, and
                // then the inner loop stops.
                for (DownloadApkEntity data : datas) {
                    if (data.getThreadId() == threadId) {
                        data.setDownloadLength(entry.getValue());
                        data.setFileLength(fileSize);
                        simpleDao.update(data);
                        break;
                    }
                }
            }
        } catch (SQLException e) {

        }
    }

    public void updateDownloadingPrecessData(String column, Object value, Map<Integer, Integer> threadLengths) {
        List<DownloadApkEntity> datas = null;
        try {
            datas = queryForEq(column, value);
            // This works like insertOrUpdateData, but rows are selected by any column and the
            // stored file length is not changed.
            for (Map.Entry<Integer, Integer> entry : threadLengths.entrySet()) {
                int threadId = entry.getKey();
                for (DownloadApkEntity data : datas) {
                    if (data.getThreadId() == threadId) {
                        data.setDownloadLength(entry.getValue());
                        simpleDao.update(data);
                        break;
                    }
                }
            }
        } catch (SQLException e) {

        }
    }

    public void saveInDownloadingState(String path, int appId, String packName, int threadSize, boolean isSilentInstall){
        try {
            // Creates threadSize rows with thread ids 1 to threadSize and zero lengths. A
            // threadSize of 0 or less creates no rows.
            for (int i = 1; i <= threadSize; i++) {
                DownloadApkEntity data = new DownloadApkEntity(appId, i, 0, 0, path, STATE_DOWNLOADING, packName, isSilentInstall);
                save(data);
            }
        } catch (Exception e) {

        }
    }

    public void saveInWaitingState(String path, int appId, String packName, int threadSize, boolean isSilentInstall){
        try {

            // The rows match those of saveInDownloadingState but start in STATE_WAITING.
            for (int i = 1; i <= threadSize; i++) {
                DownloadApkEntity data = new DownloadApkEntity(appId, i, 0, 0, path, STATE_WAITING, packName, isSilentInstall);
                save(data);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The lock is this DAO instance, so it does not serialise updates made through other
     * instances. A failed row update is caught by update and the loop moves on to the next row.
     */
    public synchronized void updateState(int appId, int state) {
        List<DownloadApkEntity> datas = queryForEq("appId", appId);
        if (datas != null && !datas.isEmpty()) {
            for (DownloadApkEntity data : datas) {
                data.setState(state);
                update(data);
            }
        }
    }

    /**
     * 获取应用下载状态
     */
    public HashMap<Integer, Integer> getStates() {
        List<DownloadApkEntity> datas = null;
        HashMap<Integer, Integer> result = null;
        try {
            datas = find();
            if (datas != null && !datas.isEmpty()) {
                result = new HashMap<Integer, Integer>();
                // Because pre starts at 0, a first row with appId 0 is never recorded. Each run of
                // consecutive rows with the same appId stores the state of its first row. If the
                // same appId appears again later, put overwrites the earlier entry, so rows
                // 5(state 0), 7(state 1), 5(state 2) give {5=2, 7=1}.
                int pre = 0;
                for (DownloadApkEntity entity : datas) {
                    if (pre != entity.getAppId()) {
                        pre = entity.getAppId();
                        result.put(pre, entity.getState());
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (datas != null)
                datas.clear();
        }
        return result;
    }


    /**
     * 获取应用下载状态
     */
    public HashMap<String, Integer> getStatesRT() {
        List<DownloadApkEntity> datas = null;
        HashMap<String, Integer> result = null;
        try {
            datas = find();
            if (datas != null && !datas.isEmpty()) {
                result = new HashMap<String, Integer>();
                int pre = 0;
                for (DownloadApkEntity entity : datas) {
                    if (pre != entity.getAppId()) {
                        pre = entity.getAppId();
                        // The map is keyed by package name, but a new entry is triggered by a
                        // change of appId, not of package name.
                        result.put(entity.getPackName(), entity.getState());
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (datas != null)
                datas.clear();
        }
        return result;
    }


    /***
     * 获得当前下载文件的长度
     */
    public int getCurrentDownloadFileLength(String column, Object value) {
        List<DownloadApkEntity> temps = null;
        int length = 0;
        try {
            temps = queryForEq(column, value);
            // Adds the downloaded lengths of all matching thread rows. For example, threads
            // holding 100 and 250 give 350.
            for (DownloadApkEntity entity : temps) {
                length += entity.getDownloadLength();
            }
        } catch (Exception e) {

        } finally {
            try {
                temps.clear();
            } catch (Exception e2) {

            }
        }
        return length;
    }

    public int getFileLength(String column, Object value) {
        List<DownloadApkEntity> datas = null;
        int fileLength = 0;
        try {
            datas = queryForEq(column, value);
            // If the query returned null, isEmpty throws, the exception is printed and 0 is
            // returned. Taking the maximum gives one value even when rows disagree, since
            // insertOrUpdateData writes the same fileSize to every updated thread row.
            if (!datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                    fileLength = Math.max(fileLength, datas.get(i).getFileLength());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                datas.clear();
            } catch (Exception e) {
            }
        }
        return fileLength;
    }

}
