/*
 * Null-tolerant file helpers that return false or do nothing on null instead of throwing.
 * deleteFile recurses through directories, and cleanDirectory applies it to each child while
 * keeping the directory itself.
 */
package com.zalbera.service.utils.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件工具：存在判断、建目录、删除、清空目录、写字符串。
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * @return 文件或目录存在时为 true，null 为 false
     */
    public static boolean checkFileExist(File file) {
        return file != null && file.exists();
    }

    /**
     * @return 文件或目录存在时为 true，null 为 false
     */
    public static boolean isFileExist(File file) {
        return checkFileExist(file);
    }

    /**
     * @return 路径上的文件或目录存在时为 true，null 为 false
     */
    public static boolean isFileExist(String path) {
        return path != null && checkFileExist(new File(path));
    }

    /**
     * @return 是目录时为 true
     */
    public static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    /**
     * 创建目录（含父目录）。
     * @return 调用后目录存在时为 true
     */
    public static boolean makeDir(File dir) {
        // Returns true also when the directory already existed, since mkdirs returns false in that
        // case. A regular file at the path gives false.
        return dir != null && (dir.mkdirs() || dir.isDirectory());
    }

    /**
     * 删除文件；目录连同其内容一起删除。
     * @return 调用后路径上已无文件时为 true（原本不存在也为 true），null 为 false
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        // Children are deleted first because File.delete cannot remove a non-empty directory.
        // Their results are ignored, so a child that survives shows up only as a false return for
        // this directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * 清空目录下的所有内容，目录本身保留；目录不存在时什么也不做。
     */
    public static void cleanDirectory(String dirPath) {
        if (dirPath == null) {
            return;
        }
        // listFiles returns null when the path is missing or is not a directory, which is how
        // those cases become no-ops.
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /**
     * 以 UTF-8 覆盖写入字符串，父目录不存在时创建。
     */
    public static void saveStringToFile(String content, File file) throws IOException {
        saveStringToFile(content, file, "UTF-8", false);
    }

    /**
     * 按指定编码写入字符串，父目录不存在时创建。
     * @param append true 追加到文件末尾，false 覆盖
     */
    public static void saveStringToFile(String content, File file, String charset, boolean append) throws IOException {
        File parent = file.getParentFile();
        // The exists check skips mkdirs for a parent that is already there. isDirectory still
        // accepts a directory that appeared between the two calls.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot create directory " + parent);
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            // Null content still opens the file, so with append false the result is an empty file.
            if (content != null) {
                out.write(content.getBytes(charset));
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
