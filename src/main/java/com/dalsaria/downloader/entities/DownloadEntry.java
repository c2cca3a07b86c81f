/*
 * Mutable, serializable record of one download task: its source URLs, target path, byte counts,
 * status, progress and user flags. Equality and hashing rest only on id, so entries can serve as
 * hash keys per task. clone gives a shallow copy through Object.clone, so the copy shares the same
 * String references.
 */
package com.dalsaria.downloader.entities;

import java.io.Serializable;

import lombok.SneakyThrows;

public class DownloadEntry implements Serializable, Cloneable {

    public String id;
    public String name;
    public String url;
    public String reurl;
    public String reurl2;
    public String tempurl;
    public String filePath;
    public int currentLength = 0;
    public int totalLength = 0;
    public int streamLength;
    public DownloadStatus status = DownloadStatus.idle;
    public boolean isSupportRange;      //是否支持断点
    public int percent;                 //下载百分比
    public double progress;             //进度
    public String packName;             //包名
    public String icon;
    public boolean isPaused = false;    //手动停止
    public boolean isCannceled = false; //手动取消
    public boolean isVisiable = true;   //任务在任务队列里是否可见 ，改变这个值 可控制任务显示或者不显示。
    public String md5v;
    public int trytimes;//尝试错误下载次数
    public boolean isShowSpaceError;//空间不足

    public DownloadEntry() {
    }

    /**
     * Sets only the fields that identify and check a task. name, icon and packName stay null,
     * status starts at idle and currentLength at zero from the field initializers.
     */
    public DownloadEntry(String id, String url, String reurl, String reurl2, String md5v,int totalLength) {
        this.url = url;
        this.id = id;
        this.totalLength = totalLength;
        this.reurl = reurl;
        this.reurl2 = reurl2;
        this.md5v = md5v;
    }

    /**
     * Delegates to the six-argument constructor first, then fills the display fields. The
     * parameter order differs from the delegate's: here md5v comes before reurl and reurl2.
     */
    public DownloadEntry(String id, String url, String name, String icon, String packName, int totalLength,
                         String md5v, String reurl, String reurl2) {
        this(id, url, reurl, reurl2, md5v, totalLength);
        this.name = name;
        this.icon = icon;
        this.packName = packName;
    }

    /**
     * Builds a text form for logging. filePath, isCannceled and isVisiable are not part of it.
     */
    @Override
    public String toString() {
        return "DownloadEntry{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", reurl='" + reurl + '\'' +
                ", reurl2='" + reurl2 + '\'' +
                ", tempurl='" + tempurl + '\'' +
                ", currentLength=" + currentLength +
                ", totalLength=" + totalLength +
                ", streamLength=" + streamLength +
                ", status=" + status +
                ", isSupportRange=" + isSupportRange +
                ", percent=" + percent +
                ", progress=" + progress +
                ", packName='" + packName + '\'' +
                ", icon='" + icon + '\'' +
                ", isPaused=" + isPaused +
                ", md5v='" + md5v + '\'' +
                ", trytimes=" + trytimes +
                ", isShowSpaceError=" + isShowSpaceError +
                '}';
    }

    /**
     * Identity rests only on id: two entries are equal when their ids are equal. id must be
     * non-null, or a NullPointerException is thrown.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DownloadEntry && id.equals(((DownloadEntry) obj).id);
    }

    /**
     * Kept consistent with equals by hashing the same id, so a null id throws here as well.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    @SneakyThrows
    protected Object clone() {
        return super.clone();
    }

}
