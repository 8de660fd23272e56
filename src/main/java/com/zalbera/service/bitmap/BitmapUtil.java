/*
 * Decodes image files with BitmapFactory at full size, as bounds only, or sampled and scaled to
 * fit a box. It also fetches video thumbnails and stores them in BitmapUtilFactory's shared memory
 * cache.
 */
package com.zalbera.service.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 图片解码工具。
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 按目标尺寸解码图片：先按 2 的幂采样，再等比缩放到目标框内（不放大）。
     * 例如 4000x3000 的照片、目标 1280x960，得到 1280x960。
     * @return 图片；文件无法解码时为 null
     */
    public static Bitmap decodeBitmapOption(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions, so no pixel memory is used before the sample
        // size is chosen.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while the next halving still covers the box: for 4000x3000 into
        // 1280x960, 2 gives 2000x1500 and 4 would give 1000x750, so it stops at 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps the aspect and fits both sides: 1280/2000 and 960/1500 are both
        // 0.64, giving 1280x960, and a ratio of 1 or more returns the sampled image unscaled.
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Clamped to at least 1 pixel and at most the box, so rounding cannot yield zero or
        // overshoot.
        int width = Math.max(1, Math.min(reqWidth, Math.round(bitmap.getWidth() * scale)));
        int height = Math.max(1, Math.min(reqHeight, Math.round(bitmap.getHeight() * scale)));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap may return the same object, so the source is recycled only when a new
        // bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 只读图片尺寸，不解码像素。
     * @return {宽, 高}；无法解码时为 {-1, -1}
     */
    public static float[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new float[] { options.outWidth, options.outHeight };
    }

    /**
     * 按原尺寸解码图片。
     * @return 图片；不是图片（如视频）时为 null
     */
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 取视频缩略图，并按绝对路径放入 BitmapUtilFactory 的内存缓存。
     * @return 缩略图；取不到时为 null
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            BitmapUtilFactory.getInstance().addBitmapToMemCache(videoPath, bitmap);
        }
        return bitmap;
    }
}
