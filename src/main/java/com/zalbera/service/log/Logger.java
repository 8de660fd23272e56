/*
 * Every public method funnels into log, which always writes to android.util.Log. Once initLogger
 * has set a root, log also appends to a per-day file when the message's level reaches the
 * threshold or the caller passes flag true. writeFile holds the class lock, so lines from
 * different threads do not interleave.
 */
package com.zalbera.service.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到 android.util.Log；initLogger 之后，达到级别的日志（以及 flag 为 true 的日志）
 * 也写入 logRoot 下的文件：log/yyyyMMdd.log（一天一个）、warn/、error/。任何方法都不抛出异常。
 */
public final class Logger {

    private static volatile String logRoot;
    private static volatile long maxFileSize;
    private static volatile LogLevel level = LogLevel.Info;

    private Logger() {
    }

    /**
     * A null root leaves earlier settings untouched; a missing trailing slash is added so paths
     * concatenate, and a null level falls back to Info.
     */
    public static void initLogger(String root, long maxSize, LogLevel logLevel) {
        if (root == null) {
            return;
        }
        logRoot = root.endsWith("/") ? root : root + "/";
        maxFileSize = maxSize;
        level = logLevel == null ? LogLevel.Info : logLevel;
    }

    public static void d(String tag, String msg, boolean flag) {
        log(LogLevel.Debug, tag, msg, null, flag);
    }

    public static void i(String tag, String msg, boolean flag) {
        log(LogLevel.Info, tag, msg, null, flag);
    }

    public static void w(String tag, String msg) {
        log(LogLevel.Warn, tag, msg, null, false);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(LogLevel.Warn, tag, msg, t, false);
    }

    public static void e(String tag, String msg) {
        log(LogLevel.Error, tag, msg, null, false);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(LogLevel.Error, tag, msg, t, false);
    }

    private static void log(LogLevel l, String tag, String msg, Throwable t, boolean flag) {
        try {
            // String.valueOf turns a null message into the text null instead of failing.
            String text = String.valueOf(msg);
            switch (l) {
                case Debug:
                    Log.d(tag, text, t);
                    break;
                case Info:
                    Log.i(tag, text, t);
                    break;
                case Warn:
                    Log.w(tag, text, t);
                    break;
                default:
                    Log.e(tag, text, t);
                    break;
            }
            // Example: with level Warn, i(tag, msg, false) reaches only logcat, i(tag, msg, true)
            // is also written to log/, and e always goes to error/ once a root is set.
            if (logRoot != null && (flag || l.ordinal() >= level.ordinal())) {
                writeFile(l, tag, text, t);
            }
        } catch (Throwable ignored) {
            // 日志本身的失败不影响调用方
        }
    }

    private static synchronized void writeFile(LogLevel l, String tag, String msg, Throwable t) throws Exception {
        String dir = l == LogLevel.Error ? "error/" : l == LogLevel.Warn ? "warn/" : "log/";
        Date now = new Date();
        // One Date feeds both the file name and the line's timestamp, so a line written just after
        // midnight goes into the file named for its own day.
        File file = new File(logRoot + dir + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        File parent = file.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return;
        }
        // The size cap restarts the file instead of rotating it: with maxFileSize 1048576, a
        // 1048577-byte file is deleted before the next line; zero or negative disables the cap.
        if (maxFileSize > 0 && file.length() > maxFileSize) {
            file.delete();
        }
        PrintWriter out = new PrintWriter(new FileWriter(file, true));
        try {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + l + " " + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } finally {
            out.close();
        }
    }
}
