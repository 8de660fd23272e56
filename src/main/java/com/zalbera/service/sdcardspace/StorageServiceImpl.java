/*
 * Reports the external card size from StatFs, returning -1 whenever there is no separate, readable
 * card.
 */
package com.zalbera.service.sdcardspace;

import android.os.StatFs;

import java.io.File;

/**
 * 存储空间信息：外置卡为 SDCardUtils.externalStoragePath，与机身存储同一路径时视为没有外置卡。
 */
public class StorageServiceImpl implements IStorageService {

    @Override
    public long getExternalTotalSpaceSize() {
        String path = SDCardUtils.externalStoragePath;
        if (path.equals(SDCardUtils.internalStoragePath) || !new File(path).isDirectory()) {
            return -1;
        }
        try {
            StatFs statFs = new StatFs(path);
            // Casting before multiplying prevents int overflow: 8,000,000 blocks of 4096 bytes is
            // 32,768,000,000 bytes, far beyond Integer.MAX_VALUE.
            return (long) statFs.getBlockCount() * statFs.getBlockSize();
        } catch (IllegalArgumentException e) {
            // 路径无法统计（卡已拔出）
            return -1;
        }
    }
}
