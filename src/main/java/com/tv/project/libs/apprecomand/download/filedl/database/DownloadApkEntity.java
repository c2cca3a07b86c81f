/*
 * ORMLite maps each instance to a row of the downloadapk table, with one column per annotated
 * field. Only downloadLength, fileLength and state can change after construction. Progress and
 * state updates therefore rewrite those columns, while the app, thread, URL and package name stay
 * as they were built.
 */
package com.tv.project.libs.apprecomand.download.filedl.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一个下载线程的记录：同一个应用有几条（每个线程一条），appId 和 packName 相同
 */
@DatabaseTable(tableName = "downloadapk")
public class DownloadApkEntity {
    /**
     * ORMLite fills this in when the row is inserted. Being an Integer, it stays null until then.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "appId")
    private int appId;
    @DatabaseField(columnName = "threadId")
    private int threadId;
    /**
     * An int, so a length above Integer.MAX_VALUE cannot be held here or in fileLength.
     */
    @DatabaseField(columnName = "downloadLength")
    private int downloadLength;
    @DatabaseField(columnName = "fileLength")
    private int fileLength;
    @DatabaseField(columnName = "downloadUrl")
    private String downloadUrl;
    /** 0-下载中,1-等待中,2-已完成,3-暂停中 */
    @DatabaseField(columnName = "state")
    private int state;
    @DatabaseField(columnName = "packName")
    private String packName;
    @DatabaseField(columnName = "isSilentInstall")
    private boolean isSilentInstall;

    /**
     * ORMLite needs a no-argument constructor to build the objects for the rows it reads.
     */
    public DownloadApkEntity() {
    }

    /**
     * id is left unset, so ORMLite assigns it when the row is created.
     */
    public DownloadApkEntity(int appId, int threadId, int downloadLength, int fileLength,
                             String downloadUrl, int state, String packName, boolean isSilentInstall) {
        this.appId = appId;
        this.threadId = threadId;
        this.downloadLength = downloadLength;
        this.fileLength = fileLength;
        this.downloadUrl = downloadUrl;
        this.state = state;
        this.packName = packName;
        this.isSilentInstall = isSilentInstall;
    }

    public int getAppId() {
        return appId;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(int downloadLength) {
        this.downloadLength = downloadLength;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getState() {
        return state;
    }

    /**
     * The value is not checked against the four codes listed on the field.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getPackName() {
        return packName;
    }
}
