/*
 * Loads thumbnail bitmaps for a list of file paths in batches, taking each from a shared
 * ImageCache when it is there and starting a LoadImageTask otherwise. getThumbnailList resets the
 * per-page result and key arrays and counts the loads it starts; each finished load goes through a
 * batch-checking wrapper into a shared callback that caches the bitmap, stores it by page and
 * decrements the count. When the count reaches zero, the caller's ImageLoaderCallback gets the
 * whole array. release empties the cache and recycles the loaded bitmaps.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.mobilephone.creative.common.util.EPCommonUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.RejectedExecutionException;

public class ImageLoader implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Number of loads of the current batch not yet reported; the caller is notified when it
	 * returns to zero.
	 */
	private volatile int mThreadCount;
	private int mThreadSize;
	private int mMaximumTextureSize;
	private ImageCache mImageCache;
    private String[] mLoadKey;

	/**
	 * Transient, so after deserialization the result array, callback and batch number are unset
	 * until getThumbnailList runs again.
	 */
	private transient Bitmap[] mLoadBitmap;
	private transient ImageLoaderCallback mImageLoaderCallback;
	private transient volatile int mBatch;

	/**
	 * Only the thumbnail size is passed to getImage in this class.
	 */
	private TYPE_POINT mThumbnailBaseSize;
    private TYPE_POINT mPreviewBaseSize;

	private static final int THREAD_SIZE = 12;
	private static final int DEFAULT_THUMBNAIL_SIZE_WIDTH  = 256;                              // Cell size of the thumbnail acquisition
	private static final int DEFAULT_THUMBNAIL_SIZE_HEIGHT = 256;
    private static final int DEFAULT_PREVIEW_SIZE_WIDTH  = 1024;                              // Cell size of the preview acquisition
    private static final int DEFAULT_PREVIEW_SIZE_HEIGHT = 1024;

	public ImageLoader(Context context) {
		init(context,null);
	}

    public ImageLoader(Context context, ImageCache imageCache) {
        init(context,imageCache);
    }

    private void init(Context context, ImageCache imageCache) {
        // Set the cache
        mImageCache = (imageCache != null) ? imageCache : new ImageCache(context, 3.0f);
        mMaximumTextureSize = EPCommonUtil.getMaximumTextureSize();

        mThreadSize = THREAD_SIZE;

        // Set the thumbnail size
        mThumbnailBaseSize = new TYPE_POINT((float) DEFAULT_THUMBNAIL_SIZE_WIDTH,(float) DEFAULT_THUMBNAIL_SIZE_HEIGHT);
        mPreviewBaseSize   = new TYPE_POINT((float) DEFAULT_PREVIEW_SIZE_WIDTH,(float) DEFAULT_PREVIEW_SIZE_HEIGHT);
    }

    /**
     * Set the baseline size of the thumbnail
     * @param width width
     * @param height height
     */
    public void setThumbnailBaseSize(int width, int height) {
        mThumbnailBaseSize.x = width;
        mThumbnailBaseSize.y = height;
    }

    /**
     * Set the baseline size of the preview
     * @param width width
     * @param height height
     */
    public void setPreviewBaseSize(int width, int height) {
        mPreviewBaseSize.x = width;
        mPreviewBaseSize.y = height;
    }
    /**
     * Start the acquisition of the thumbnail
     * @param filepath File path of the thumbnail
     * @param callback Callback
     */
    public void getThumbnailList(String[] filepath, ImageLoaderCallback callback) {
        final int length = filepath.length;
        mLoadBitmap = new Bitmap[length];
        mLoadKey = new String[length];
        mImageLoaderCallback = callback;
        // The counter is reset for the new batch. A callback still pending from an earlier
        // batch is ignored because its batch number no longer matches.
        mBatch++;
        mThreadCount = 0;
        for (int page = 0; page < length; page++) {
            mLoadBitmap[page] = null;
            if (page >= filepath.length) {
                continue;
            }
            if (filepath[page]==null || filepath[page].isEmpty()) {
                continue;
            }
            // The "#T#" prefix gives thumbnail entries their own keys in a cache that may be
            // shared.
            mLoadKey[page] = "#T#" + filepath[page];
            Bitmap save = mImageCache.get(mLoadKey[page]);
	        if (save != null) {
		        mLoadBitmap[page] = save;
	        } else {
	            mThreadCount++;
                getImage(filepath[page], page, mThumbnailBaseSize);
            }
        }
        // Covers batches that start no load. For example, with paths {cached, "", uncached}, the
        // count is 1 and the callback fires later with {cached bitmap, null, loaded bitmap}.
        if (mImageLoaderCallback!=null && mThreadCount == 0) {
            mImageLoaderCallback.notifyImageLoaderState(mLoadBitmap);
        }
    }

	/**
	 * Stop loading of the image, cache, etc.
	 */
	public void release() {

		if (mImageCache != null) {
			mImageCache.release();
			mImageCache = null;
		}

		// Recycles bitmaps that may also have come from the cache, after the cache itself has been
		// dropped.
		if (mLoadBitmap != null) {
			for (int i = 0;i < mLoadBitmap.length;i++) {
				if (mLoadBitmap[i] != null && !mLoadBitmap[i].isRecycled()) {
					mLoadBitmap[i].recycle();
				}
			}
			mLoadBitmap = null;
		}
	}

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

	private void getImage(String filepath, int page, TYPE_POINT baseSize) {
		// The batch number is captured when the task is created, so a result that arrives after a
		// newer getThumbnailList call is dropped.
		final int batch = mBatch;
		LoadImageTask.LoadImageTaskCallback callback = new LoadImageTask.LoadImageTaskCallback() {
			@Override
			public void notifyLoadImageTask(Bitmap bitmap, int page) {
				if (batch == mBatch) {
					mLoadImageTaskLoadImageCallback.notifyLoadImageTask(bitmap, page);
				}
			}
		};
		LoadImageTask loadImageTask = new LoadImageTask(callback, page, mMaximumTextureSize);
		try {
			loadImageTask.executeJob(filepath,(int) baseSize.x, (int) baseSize.y);
		} catch (RejectedExecutionException e) {
			mThreadCount--;
		}
	}

    LoadImageTask.LoadImageTaskCallback mLoadImageTaskLoadImageCallback = new LoadImageTask.LoadImageTaskCallback() {
        @Override
        public void notifyLoadImageTask(Bitmap bitmap, int page) {
            mThreadCount--;
            // Null checks let a late result arrive after release without failing; put ignores null
            // bitmaps and keys already cached.
            if (mImageCache != null) {
                mImageCache.put(mLoadKey[page], bitmap);
            }
            if (mLoadBitmap != null) {
            	mLoadBitmap[page] = bitmap;
            }
            // Runs on the thread on which LoadImageTask delivers its result.
            if (mImageLoaderCallback!=null && mThreadCount == 0) {
                mImageLoaderCallback.notifyImageLoaderState(mLoadBitmap);
            }
        }
    };

    public interface ImageLoaderCallback {
        void notifyImageLoaderState(Bitmap[] loadBitmap);
    }
}
