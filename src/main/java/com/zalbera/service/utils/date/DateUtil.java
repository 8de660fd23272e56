/*
 * Formats and parses times with a new SimpleDateFormat on every call, using Locale.US and the
 * default time zone. It also sets the device clock through SystemClock.
 */
package com.zalbera.service.utils.date;

import android.os.SystemClock;

import com.zalbera.service.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。
 */
public final class DateUtil {

    private static final String TAG = "DateUtil";

    /** 请求时间等使用的 17 位时间格式 */
    private static final String REQUEST_TIME_FORMAT = "yyyyMMddHHmmssSSS";

    /** 服务器时间字符串的格式 */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    /**
     * @return 本机当前时间
     */
    public static Date getDate() {
        return new Date();
    }

    /**
     * @return 本机当前时间（毫秒）
     */
    public static long getSystemDateTime() {
        return System.currentTimeMillis();
    }

    /**
     * @return 本机当前时间，格式 yyyyMMddHHmmssSSS
     */
    public static String getSystemDateTimeString() {
        return getDateString(getSystemDateTime(), REQUEST_TIME_FORMAT);
    }

    /**
     * 按格式输出时间。
     * @param time 毫秒
     */
    public static String getDateString(long time, String format) {
        // A new formatter on each call means no formatter state is shared between threads.
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat(format, Locale.US).format(new Date(time));
    }

    /**
     * 解析服务器时间字符串（yyyy-MM-dd HH:mm:ss）。
     * @throws IllegalArgumentException 格式不符时
     */
    public static Date getSimpleDateByParse(String time) {
        try {
            // DateFormat.parse reads from the start of the string, so any text after the seconds
            // is ignored rather than rejected.
            return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time: " + time, e);
        }
    }

    /**
     * 修改设备时间（需要 SET_TIME 权限）；不能修改时只记录日志。
     */
    public static void setSystemDateTime(Date date) {
        boolean set;
        try {
            // A false return and a SecurityException from a missing permission are handled the
            // same way: both only lead to the warning below.
            set = SystemClock.setCurrentTimeMillis(date.getTime());
        } catch (SecurityException e) {
            set = false;
        }
        if (!set) {
            Logger.w(TAG, "set system time " + getDateString(date.getTime(), SERVER_TIME_FORMAT) + " failed");
        }
    }
}
