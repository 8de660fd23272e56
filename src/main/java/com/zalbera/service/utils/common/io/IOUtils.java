/*
 * Closes any Closeable and swallows only IOException, so runtime exceptions thrown by close still
 * reach the caller.
 */
package com.zalbera.service.utils.common.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具。
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * 关闭流并忽略异常；null 时什么也不做。
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // 忽略
        }
    }
}
