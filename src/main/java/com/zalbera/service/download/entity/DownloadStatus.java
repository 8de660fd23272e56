/*
 * Download states, each with a fixed number from 1 to 5 read through getValue; saved rows depend
 * on these numbers, not on declaration order.
 */
package com.zalbera.service.download.entity;

/**
 * 下载状态，值存入数据库（finished为5）.
 */
public enum DownloadStatus {
    /** 等待下载 */
    waitting(1),
    /** 正在下载 */
    downloading(2),
    /** 已取消 */
    canceled(3),
    /** 下载失败 */
    failed(4),
    /** 下载完成 */
    finished(5);

    private final int value;

    DownloadStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
