/*
 * Stores download entries as rows of the "download" table in downloader.db, keyed by id. One
 * writable database is opened when the singleton is created. Writes, reads and deletes are
 * synchronized on the instance.
 */
package com.dalsaria.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;

/**
 * 下载任务的状态保存在 SQLite 中
 */
public class DBController {

    /**
     * Created lazily with the application context, and keeps one writable database open.
     */
    private static DBController instance;
    private final SQLiteDatabase db;

    private DBController(Context context) {
        // Schema version 1; onCreate runs only when the database file is first created.
        db = new SQLiteOpenHelper(context, "downloader.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Status is stored as the enum constant's name, so renaming a DownloadStatus
                // constant makes the rows saved under the old name unreadable.
                db.execSQL("CREATE TABLE download (id TEXT PRIMARY KEY, url TEXT, name TEXT, packName TEXT,"
                        + " status TEXT, currentLength INTEGER, totalLength INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized DBController getInstance(Context context) {
        if (instance == null) {
            instance = new DBController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * replace inserts a new row or overwrites the row with the same id. Only these seven columns
     * are saved; percent, progress and the fallback URLs are not stored.
     */
    public synchronized void newOrUpdate(DownloadEntry entry) {
        ContentValues values = new ContentValues();
        values.put("id", entry.id);
        values.put("url", entry.url);
        values.put("name", entry.name);
        values.put("packName", entry.packName);
        values.put("status", entry.status.name());
        values.put("currentLength", entry.currentLength);
        values.put("totalLength", entry.totalLength);
        db.replace("download", null, values);
    }

    public synchronized DownloadEntry queryById(String id) {
        // The id is bound as a parameter rather than joined into the SQL string.
        Cursor c = db.rawQuery("SELECT url, name, packName, status, currentLength, totalLength FROM download WHERE id = ?",
                new String[]{id});
        try {
            if (!c.moveToFirst()) {
                // A missing id gives null; findState maps that to idle.
                return null;
            }
            DownloadEntry entry = new DownloadEntry();
            entry.id = id;
            entry.url = c.getString(0);
            entry.name = c.getString(1);
            entry.packName = c.getString(2);
            // valueOf throws IllegalArgumentException for a status name that matches no
            // DownloadStatus constant.
            entry.status = DownloadStatus.valueOf(c.getString(3));
            entry.currentLength = c.getInt(4);
            entry.totalLength = c.getInt(5);
            return entry;
        } finally {
            // The cursor is closed on every path, including the null return.
            c.close();
        }
    }

    public synchronized void deleteById(String id) {
        db.delete("download", "id = ?", new String[]{id});
    }

    /** 没有记录时为 idle，不会返回 null */
    public DownloadStatus findState(String id) {
        // Goes through the synchronized queryById, so the read holds the same lock as the writes.
        DownloadEntry entry = queryById(id);
        return entry == null ? DownloadStatus.idle : entry.status;
    }
}
