package com.epson.mobilephone.creative.variety.layoutprint;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.Serializable;

/**
 * Holds one LruCache of bitmaps keyed by string, meant to be shared. Its budget is in bytes, taken
 * from the large memory class of the process.
 */
public class ImageCache implements Serializable {
	private static final long serialVersionUID = 1L;
    private ImageLruCache mShareCache;

    /**
     * Archive of the one image cache to share.(Default)
     * @param context context
     */
    ImageCache(Context context) {
        init(context, 4.0f);
    }
    /**
     * Archive of the one image cache to share.
     * @param context context
     * @param divisor Size divisor of cache
     */
    ImageCache(Context context, float divisor) {
        init(context, divisor);
    }

    private void init(Context context, float divisor) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Cache size is the large memory class (MB) divided by the divisor
        final float memClass = (activityManager.getLargeMemoryClass() / divisor);
        // Example: a large memory class of 512 with divisor 4.0 gives 128 MB, which is 134217728
        // bytes. A divisor of zero gives Infinity, and the int cast then yields Integer.MAX_VALUE.
        final int cacheSize = (int) (1024 * 1024 * memClass);
        mShareCache = new ImageLruCache(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size is calculated in bytes, return the size of the bitmap here
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Specify the key: Cache the images
     * @param key Key of the images
     * @param bitmap images
     */
    public synchronized void put(String key, Bitmap bitmap) {
		if ((key != null) && (bitmap != null)) {
			Bitmap save = mShareCache.get(key);
			// An existing entry is never replaced, so the first bitmap stored under a key wins and
			// later puts for that key are ignored.
			if (save == null) {
				mShareCache.put(key, bitmap);
			}
		}
	}

    /**
     * Retrieve images by specifying the key
     * @param key Key of the images
     * @return images
     */
	public Bitmap get(String key) {
		// After release() has run, mShareCache is null and this call throws NullPointerException.
		return mShareCache.get(key);
    }

    /**
     * You can release in addition to the cache by specifying the key
     * @param key Key of the images
     */
	public void remove(String key, boolean releaseBitmap) {
		if (mShareCache != null) {
			Bitmap bitmap = mShareCache.remove(key);
			// Recycling is done only when the caller asks for it, since the same bitmap may still
			// be held elsewhere, for example in a loader's result array.
			if (releaseBitmap && ((bitmap != null) && (!bitmap.isRecycled()))) {
				bitmap.recycle();
			}
		}
	}

    /**
     * Discard the cache
     */
	public void release() {
		if (mShareCache != null) {
			// evictAll drops the references only; bitmaps are not recycled here.
			mShareCache.evictAll();
			mShareCache = null;
		}
    }

    /**
     * Structure for memory management
     */
    class ImageLruCache extends LruCache<String,Bitmap> implements Serializable  {
        /**
         * Set the memory cache
         * @param size Memory size to be cached
         */
        public ImageLruCache(int size) {
            super(size);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        }
    }
}
