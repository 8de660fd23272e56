/*
 * Keeps decoded bitmaps in a process-wide LruCache whose size is counted in kilobytes. It loads
 * images through BitmapUtil, optionally recompresses them as JPEG, and then caches them under the
 * file's absolute path.
 */
package com.zalbera.service.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 带内存缓存的图片加载。缓存按文件绝对路径保存，容量为最大可用内存的 1/8，按最近最少使用淘汰。
 */
public final class BitmapUtilFactory {

    private static BitmapUtilFactory instance;

    private final LruCache<String, Bitmap> memCache;

    private BitmapUtilFactory() {
        // The limit and sizeOf both count kilobytes: a 256 MB max heap gives a cap of 32768 KB,
        // and a 1280x960 bitmap with 5120-byte rows costs 4800 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        memCache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Creates the single instance lazily, and is synchronized so concurrent first calls share one
     * cache.
     */
    public static synchronized BitmapUtilFactory getInstance() {
        if (instance == null) {
            instance = new BitmapUtilFactory();
        }
        return instance;
    }

    /**
     * @return 缓存中的图片；没有时为 null
     */
    public Bitmap getBitmapFromMemCache(String path) {
        return memCache.get(key(path));
    }

    void addBitmapToMemCache(String path, Bitmap bitmap) {
        memCache.put(key(path), bitmap);
    }

    /**
     * 按目标尺寸解码图片并放入缓存（替换同一路径的旧图）。
     * @param width 目标宽，小于等于 0 时按原尺寸解码
     * @param height 目标高，小于等于 0 时按原尺寸解码
     * @param quality JPEG 质量 0-100，小于 100 时按该质量重新压缩
     * @return 图片；无法解码时为 null
     */
    public Bitmap getImage(String path, int width, int height, int quality) {
        Bitmap bitmap = width > 0 && height > 0
                ? BitmapUtil.decodeBitmapOption(path, width, height)
                : BitmapUtil.getBitmap(path);
        if (bitmap == null) {
            return null;
        }
        // Round-trips through JPEG bytes so the returned bitmap shows the chosen quality, and
        // keeps the original if those bytes cannot be decoded.
        if (quality < 100) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            byte[] data = out.toByteArray();
            Bitmap compressed = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (compressed != null) {
                bitmap.recycle();
                bitmap = compressed;
            }
        }
        addBitmapToMemCache(path, bitmap);
        return bitmap;
    }

    /**
     * Absolute paths let relative and absolute spellings of the same file share one entry.
     */
    private static String key(String path) {
        return new File(path).getAbsolutePath();
    }
}
