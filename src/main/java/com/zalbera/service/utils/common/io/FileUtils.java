/*
 * Reads whole files into strings and writes streams to files, creating parent directories as
 * needed. Both directions share the private copy loop, which moves bytes in 4 KB chunks and never
 * closes either stream. Each public method closes what it opens, and copyInputStreamToFile also
 * closes the caller's source.
 */
package com.zalbera.service.utils.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具。
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 打开文件输入流。
     * @throws FileNotFoundException 文件不存在、是目录或不可读时
     */
    public static FileInputStream openInputStream(File file) throws IOException {
        // Checked first so that a directory fails with its own message instead of whatever
        // FileInputStream would report.
        if (file.isDirectory()) {
            throw new FileNotFoundException(file + " is a directory");
        }
        return new FileInputStream(file);
    }

    /**
     * 以 UTF-8 读取整个文件。
     */
    public static String readFileToString(File file) throws IOException {
        return readFileToString(file, "UTF-8");
    }

    /**
     * 按指定编码读取整个文件。
     */
    public static String readFileToString(File file, String encoding) throws IOException {
        InputStream in = openInputStream(file);
        try {
            // The whole file is buffered in memory before decoding, so multi-byte sequences are
            // never split. An unknown encoding name fails at toString with an
            // UnsupportedEncodingException, which is an IOException.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return out.toString(encoding);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 把输入流写入文件（覆盖），父目录不存在时创建；结束后关闭输入流。
     */
    public static void copyInputStreamToFile(InputStream source, File destination) throws IOException {
        try {
            File parent = destination.getParentFile();
            // mkdirs returns false both when creation fails and when the directory already exists,
            // so isDirectory tells the two apart.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("cannot create directory " + parent);
            }
            OutputStream out = new FileOutputStream(destination);
            try {
                copy(source, out);
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            IOUtils.closeQuietly(source);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
