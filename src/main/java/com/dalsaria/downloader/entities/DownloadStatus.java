/*
 * Lifecycle states of a download task; new entries start at idle.
 */
package com.dalsaria.downloader.entities;

/**
 * 任务状态
 */

public enum DownloadStatus {

    idle, waiting, connecting, downloading, paused, pauseding, resumed, cancelled,completed, error
}
