package com.tv.project.libs.apprecomand.download.filedl.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载应用DB
 */
public class DownloadAPkDatabaseHelper extends OrmLiteSqliteOpenHelper {
    // name of the database file for your application
    private static final String DATABASE_NAME = "downloadapklog.db";
    // - any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 4;

    // the DAO object we use to access the DownloadApkEntity table
    private Dao<DownloadApkEntity, Integer> simpleDao = null;

    /**
     * Counts getHelper calls not yet matched by close(). The shared instance is released only when
     * this count returns to zero.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static DownloadAPkDatabaseHelper helper = null;

    private DownloadAPkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 请用getHelper，防止多线程冲突 Highly recommended - Get a single helper for the entire app. The
     * helper is then reused across multiple activities of your application and
     * should be closed when you are shutting down.
     */
    public static synchronized DownloadAPkDatabaseHelper getHelper(Context context) {
        // Only the first call's context builds the helper. Later calls get the same instance
        // whatever context they pass.
        if (helper == null) {
            helper = new DownloadAPkDatabaseHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadApkEntity.class);
        } catch (SQLException e) {
            Log.e(DownloadAPkDatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked so a failed table creation stops the open rather than leaving a
            // database with no table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            // Upgrading drops and recreates the table, so every stored download row is lost.
            TableUtils.dropTable(connectionSource, DownloadApkEntity.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DownloadAPkDatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }

    }

    public Dao<DownloadApkEntity, Integer> getDownloadAPkEntityDao() throws SQLException {
        // Cached per helper instance and cleared in close(), so a rebuilt helper fetches a new
        // DAO.
        if (simpleDao == null) {
            simpleDao = getDao(DownloadApkEntity.class);
        }
        return simpleDao;
    }

    /**
     * Close the database connections and clear any cached DAOs once the last user has closed the helper.
     */
    @Override
    public void close() {
        // Each getHelper call must be paired with one close(). Only the matching last close()
        // shuts the connection and clears the static instance, so the next getHelper builds a new
        // one.
        synchronized (DownloadAPkDatabaseHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                simpleDao = null;
                helper = null;
            }
        }
    }
}
