/*
 * Works out the storage root paths once, at class load, and reports the shared-storage state from
 * Environment.
 */
package com.zalbera.service.sdcardspace;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径与 SD 卡状态。
 */
public final class SDCardUtils {

    /** 机身共享存储的根目录，以 / 结尾 */
    public static String internalStoragePath = withSlash(Environment.getExternalStorageDirectory().getPath());

    /**
     * 外置（可拔插）SD 卡的根目录，以 / 结尾；取自 SECONDARY_STORAGE 的第一项，
     * 没有外置卡时与 internalStoragePath 相同。
     */
    public static String externalStoragePath = withSlash(secondaryStorage());

    private SDCardUtils() {
    }

    /**
     * @return 共享存储已挂载（可读写）时为 true
     */
    public static boolean checkSDCardOK() {
        return Environment.MEDIA_MOUNTED.equals(getSDCardStatus());
    }

    /**
     * @return 共享存储状态，如 mounted、removed
     */
    public static String getSDCardStatus() {
        return Environment.getExternalStorageState();
    }

    /**
     * This falls back to internalStoragePath, which works only because that field is declared, and
     * so set, above externalStoragePath; swapping the two would hand null to withSlash.
     */
    private static String secondaryStorage() {
        String paths = System.getenv("SECONDARY_STORAGE");
        if (paths != null) {
            // Only the first entry of the path-separator list counts; for example,
            // "/storage/sdcard1:/storage/usbotg" gives /storage/sdcard1.
            String first = paths.split(File.pathSeparator)[0].trim();
            if (first.length() > 0) {
                return first;
            }
        }
        // The fallback already ends with a slash, so withSlash leaves it unchanged and the
        // equality check in StorageServiceImpl still holds.
        return internalStoragePath;
    }

    private static String withSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }
}
