/*
 * Lists a zip archive's entry names and returns null instead of throwing when the archive cannot
 * be opened or read.
 */
package com.zalbera.service.utils.file;

import com.zalbera.service.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP 文件工具。
 */
public final class ZipFileUtil {

    private static final String TAG = "ZipFileUtil";

    private ZipFileUtil() {
    }

    /**
     * 列出压缩包中的全部条目名（文件与目录，含相对路径）。
     * @return 条目名列表；文件不存在或无法读取时为 null
     */
    public static List<String> getFilesCountOfZip(String zipPath) {
        if (zipPath == null) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            // A missing file, or a file that is not a zip, fails here with an IOException
            // (ZipException is a subclass), which leads to null.
            zipFile = new ZipFile(zipPath);
            List<String> names = new ArrayList<String>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
            // An archive with no entries gives an empty list, which callers can tell apart from
            // the null failure result.
            return names;
        } catch (IOException e) {
            Logger.w(TAG, "cannot list zip " + zipPath, e);
            return null;
        } finally {
            if (zipFile != null) {
                try {
                    // A close failure is only logged. The list already chosen as the return value
                    // is still returned.
                    zipFile.close();
                } catch (IOException e) {
                    Logger.w(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
    }
}
