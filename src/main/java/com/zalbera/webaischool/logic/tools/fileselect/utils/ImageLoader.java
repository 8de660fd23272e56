/*
 * Process-wide singleton reached through getInstance; loadImage is its only entry point. A request
 * enters on the UI thread and waits its turn on a single-thread executor. It is then decoded by
 * decodeThumbnail, stored in an LruCache keyed by path, and handed back through a main-looper
 * Handler. The view's tag links these steps: each step compares it with path, so a view reused for
 * another file never receives a stale bitmap.
 */
package com.zalbera.webaischool.logic.tools.fileselect.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image thumbnails into ImageViews: decoded on one worker thread, sampled down to the
 * view's size, kept in a memory cache by absolute path and set on the UI thread.
 */
public class ImageLoader {

	private static ImageLoader mInstance;

	/**
	 * Thumbnails by absolute path, up to an eighth of the heap.
	 */
	private final LruCache<String, Bitmap> mLruCache;

	/**
	 * One thread, so a screen of thumbnails does not decode all at once.
	 */
	private final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// maxMemory is in bytes and sizeOf counts bytes, so both sides of the limit use the same
		// unit. For example, a 256 MB heap gives 32 MB, which is about 81 thumbnails of 320 x 320
		// ARGB at 409,600 bytes each.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * Synchronized so that two threads calling for the first time cannot create two instances.
	 */
	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * Shows the thumbnail of path in imageView, at once from the cache, otherwise once decoded.
	 * The view is tagged with path: a recycled view that shows another file by then is left alone.
	 * Called on the UI thread.
	 *
	 * @param dir folder the file is listed under; the path alone identifies the thumbnail
	 * @param path absolute path of the image file
	 * @param imageView view to show it in
	 */
	public void loadImage(String dir, final String path, final ImageView imageView) {
		// The tag is set first, so it marks this view as wanting path before any later check
		// compares against it.
		imageView.setTag(path);
		Bitmap bitmap = mLruCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// The size comes from the layout params when they are positive. WRAP_CONTENT (-2) and
		// MATCH_PARENT (-1) fall back to the measured size. An unmeasured view gives 0, and
		// decodeThumbnail then skips sampling.
		final int reqWidth = lp != null && lp.width > 0 ? lp.width : imageView.getWidth();
		final int reqHeight = lp != null && lp.height > 0 ? lp.height : imageView.getHeight();
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Skips files scrolled out of sight before their turn came.
				if (!path.equals(imageView.getTag())) {
					return;
				}
				final Bitmap bm = decodeThumbnail(path, reqWidth, reqHeight);
				if (bm == null) {
					return;
				}
				// The bitmap is cached even if the view has moved on meanwhile, so the next
				// request for the same path is served at once.
				mLruCache.put(path, bm);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because the view may be rebound to another file while
						// decoding ran.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes path with the largest power-of-two sample size that still covers reqWidth x
	 * reqHeight; a size of 0 or less decodes the full image. Null if the file is no image.
	 */
	private static Bitmap decodeThumbnail(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// The loop doubles the sample size while half the current result still meets both
			// bounds. For a 4000 x 3000 image and a 200 x 200 target, it goes 1, 2, 4, 8 and stops
			// because 3000 / 16 = 187 < 200, giving a 500 x 375 bitmap.
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		// Must be switched off, or the second decodeFile would again return no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
