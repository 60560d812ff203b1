/*
 * Builds square image thumbnails and keeps them on disk under the app's external cache directory.
 * createThumbnail maps each source path to a cache directory named by the path's hashCode. An
 * AltThumbnailCache instance wraps that directory and treats the plain file inside, named by the
 * source's modification time, as the stored JPEG. A cached JPEG is decoded only when that time
 * equals the source's current one. Otherwise a new thumbnail comes from MediaStore or from
 * createThumbnail_new_logic, is corrected by Exif and written back. initThumbnailCache should run
 * first, since it creates the directory and sets the static flag and target size that
 * createThumbnail reads.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AltThumbnailCache  extends File {
    private static final String TAG = "ThumbnailCache";

	private static final long serialVersionUID = 1L;
	public static final String CACHE_DIR_NAME = "thumbnail";
	/**
	 * Pixel side of thumbnails made by createThumbnail_new_logic; 96 holds only until
	 * initThumbnailCache recomputes it from the display.
	 */
	private static int TARGET_SIZE_MICRO_THUMBNAIL = 96;

	private static final String SHARED_PREF_KEY_USE_MEDIASTORE_THUMBNAIL = "USE_MEDIASTORE_THUMBNAIL";
	private static final boolean DEFAULT_USE_MEDIASTORE_THUMBNAIL = true;

	/**
	 * Static, so one choice applies to every thumbnail in the process; initThumbnailCache loads it
	 * from preferences and createThumbnail reads it to choose between MediaStore and local
	 * decoding.
	 */
	static boolean bUseMediaStoreThumbnail = DEFAULT_USE_MEDIASTORE_THUMBNAIL;

	/**
	 * Source modification time parsed from the cache file's name; stays -1 when no plain file is
	 * found or its name is not a number.
	 */
	long modified = -1;
	/**
	 * File inside this directory that holds the thumbnail JPEG; null until the constructor finds
	 * one or setLastModified names one.
	 */
	File realObject = null;

	public AltThumbnailCache(String r) {
		super(r);

		// When the directory holds several plain files, the last one listed sets realObject, and
		// modified keeps the last name that parsed as a number.
		if (exists() == true) {
			// Cache is stored in a folder.
			if (isDirectory() == true) {
				File[] files = listFiles();
				for (File file : files) {
					if (file.isDirectory() == false) {
						realObject = file;
						try {
							modified = Long.parseLong(file.getName());
						} catch (NumberFormatException e) {
							EpLog.e(TAG, e.getMessage());
						}
					}
				}
			} else if (isFile() == true) {
				// A plain file at this path is not reused as cache.
				delete();
			}
		}
	}

	public static void initThumbnailCache(Context context){
		initCacheDirectory(context);
		bUseMediaStoreThumbnail = loadUseMediaStoreValue(context);

		// calculate target size of thumbnail.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics reports the full display size, including areas covered by system bars.
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int minSideSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		// The short side is split into as many whole grid cells as fit, and each cell's width
		// becomes the target; for a 1080 px side and a 200 px dimension, 1080 / 200 = 5 cells and
		// 1080 / 5 = 216 px.
		int gridElementSize = minSideSize / context.getResources().getDimensionPixelSize(R.dimen.image_selector_grid_thumbnail_size);
		TARGET_SIZE_MICRO_THUMBNAIL = minSideSize / gridElementSize;
	}

	/**
	 * The cache directory is emptied so thumbnails made by the other method are not served, then
	 * recreated; the saved flag lets initThumbnailCache restore the choice later.
	 */
	public static void setThumbnailCreateMethod(Context context, boolean bUseMediaStoreThumbnail){
		AltThumbnailCache.bUseMediaStoreThumbnail = bUseMediaStoreThumbnail;
		saveUseMediaStoreValue(context, bUseMediaStoreThumbnail);
		deleteCacheDirectory(context);
		initCacheDirectory(context);
	}

	protected static boolean loadUseMediaStoreValue(Context context){
		SharedPreferences pref = getThumbnailCacheSharedPreferences(context);
		return pref.getBoolean(SHARED_PREF_KEY_USE_MEDIASTORE_THUMBNAIL, DEFAULT_USE_MEDIASTORE_THUMBNAIL);
	}

	protected static void saveUseMediaStoreValue(Context context, boolean flag){
		SharedPreferences pref = getThumbnailCacheSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(SHARED_PREF_KEY_USE_MEDIASTORE_THUMBNAIL, flag);
		// commit writes synchronously, so the flag is stored before the cache directory is
		// cleared.
		editor.commit();
	}

	protected static SharedPreferences getThumbnailCacheSharedPreferences(Context context)
	{
		return context.getSharedPreferences("PREFS_PHOTO", Context.MODE_PRIVATE);
	}

	public static boolean isUseMediaStoreThumbnail(){
		return bUseMediaStoreThumbnail;
	}

	/**
	 * Does not set any timestamp on disk: it calls delete() on this path, records the time and
	 * points realObject at a file named by it, which exists only once the caller writes to
	 * getCachePath. Always returns true.
	 */
	@Override
	public boolean setLastModified(long newModified) {
		delete();

		modified = newModified;
		realObject = new File(getPath(), String.valueOf(newModified));

		return true;
	}

	/**
	 * Returns the time parsed from the cache file name rather than the directory's own timestamp,
	 * so createThumbnail can compare it with the source's lastModified.
	 */
	@Override
	public long lastModified() {
		return modified;
	}

	/**
	 * Recreates the directory removed by setLastModified, so a FileOutputStream on the returned
	 * path has a parent; relies on realObject having been set.
	 */
	public String getCachePath() {
		if (exists() == false) {
			mkdir();
		}

		return realObject.getPath();
	}

	static File getCacheDirectory(Context context) {
		if (context == null) {
			return null;
		}
		return new File(context.getExternalCacheDir(), CACHE_DIR_NAME);
	}

	public static void initCacheDirectory(Context context) {
		File cacheDirectory = getCacheDirectory(context);
		if (cacheDirectory.exists() == false) {
			cacheDirectory.mkdirs();
		}
	}

	/**
	 * deleteDirectory removes only the contents, so the thumbnail directory itself stays in place.
	 */
	public static void deleteCacheDirectory(Context context) {
		File cacheDirectory = getCacheDirectory(context);
		if (cacheDirectory.exists() == true) {
			deleteDirectory(cacheDirectory);
		}
	}

	/**
	 * Deletes the children of a directory but not the directory passed in; a plain file is deleted
	 * directly and a missing path does nothing. Nested directories are emptied by the recursive
	 * call before their own delete.
	 */
	public static void deleteDirectory(File file) {

		if (file.exists() == false) {
			return;
		}

		if (file.isDirectory() == false) {
			file.delete();
			return;
		}

		for (File child : file.listFiles()) {
			if (child.isDirectory()) {
				deleteDirectory(child);
			}
			if (child.exists()) {
				child.delete();
			}
		}
	}

	public static Bitmap createThumbnail(Context context, String srcPath, ContentResolver cr, long id) throws IOException {
		Bitmap thumbnail = null;
		Boolean isCreateNewLogiThumbnail = false;

		File src = new File(srcPath);
		File thumbnailDir = getCacheDirectory(context);
		// The key is String.hashCode, so two paths with equal hash codes share one entry; the
		// timestamp check below decides whether its contents are used.
		File thumbnailFile = new File(thumbnailDir, String.valueOf(srcPath.hashCode()));

		AltThumbnailCache thumbnailCache = new AltThumbnailCache(thumbnailFile.toString());

		try {
			// cache
			if (thumbnailCache.exists()) {
				// A match means the source is unchanged since the thumbnail was written; RGB_565
				// uses half the memory per pixel of ARGB_8888. If decoding fails, thumbnail stays
				// null and a fresh one is made below.
				if (thumbnailCache.lastModified() == src.lastModified()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					thumbnail = BitmapFactory.decodeFile(thumbnailCache.getCachePath(), options);
				} else {
					thumbnailCache.delete();
				}
			}
			if (null != thumbnail) {
				return thumbnail;
			}
			// MediaStore
			if (bUseMediaStoreThumbnail == true) {
				// MediaStore can return null, in which case nothing is cached and null is
				// returned.
				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			} else {
				thumbnail = createThumbnail_new_logic(srcPath, TARGET_SIZE_MICRO_THUMBNAIL);
				isCreateNewLogiThumbnail = true;

				if(thumbnail == null){ // empty check thumblail
					return null;
				}
			}
			// Exif correction always runs on locally made thumbnails, and on MediaStore thumbnails
			// only at API level 28 or lower.
			if (null != thumbnail && (isCreateNewLogiThumbnail || Build.VERSION.SDK_INT <= 28)) {
				// Correct the image orientation using its Exif data.
				EPImageUtil.getInstance();
				thumbnail = EPImageUtil.check_rotate(srcPath, thumbnail);
				Matrix matrix = new Matrix();
				ExifInterface exifRead = new ExifInterface(srcPath);
				int ori = exifRead.getAttributeInt("Orientation", 0);

				// Orientation values other than 2, 4, 5 and 7, including 0 when the tag is absent,
				// leave the matrix as identity, so createBitmap below only copies the bitmap.
				switch (ori) {
					case 2: // horisontal flip
						matrix.postScale(-1, 1);
						break;
					case 4:// vertical flip
						matrix.postScale(1, -1);
						break;
					case 5: // 90 degrees ccw and
						// vertical flip
						matrix.postRotate(-90);
						matrix.postScale(1, -1);
						break;
					case 7: // 90 degrees cw and
						// vertical flip
						matrix.postRotate(90);
						matrix.postScale(1, -1);
						break;
				}
				thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, false);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (Exception e) {
		}

		// Saved under the source's current time so the next call matches; an IOException from
		// writing the JPEG reaches the caller.
		if (null != thumbnail) {
			thumbnailCache.setLastModified(src.lastModified());
			FileOutputStream fos2 = new FileOutputStream(thumbnailCache.getCachePath());
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos2);
			fos2.flush();
			fos2.close();
		}
		return thumbnail;
	}


	/**
	 *  Create thumbnail image.
	 *
	 *  ＊１ You need to put check code for file exist.
	 *  ＊２ You need to put check code for mime type(only image).
	 *
	 * @param srcFilePath
	 * @return thumbnail, or null if the image cannot be decoded
	 */
	public static Bitmap createThumbnail_new_logic(String srcFilePath, int TARGET_SIZE_MICRO_THUMBNAIL) {
		// 1.detect image size
		int max_value = 0;

		Bitmap src_bmp = null;
		Bitmap dest_bmp = null;

		try {
			BitmapFactory.Options detectOpt = new BitmapFactory.Options();
			// A bounds-only decode reads the dimensions without allocating pixels; a zero width or
			// height means the file could not be decoded.
			detectOpt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcFilePath, detectOpt);
			if (detectOpt.outWidth == 0 || detectOpt.outHeight == 0) {
				return null;
			}

			max_value = Math.max(detectOpt.outWidth, detectOpt.outHeight);

			// Worked example: a 4000 px long side with a 108 px target gives sqrt(4000 / 108) ≈
			// 6.09, so inSampleSize is 6, which the decoder may round down to a power of two.
			double scale = Math.sqrt(max_value / (float) TARGET_SIZE_MICRO_THUMBNAIL);

			// 2.resize image
			BitmapFactory.Options resizeOpt = new BitmapFactory.Options();

			resizeOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			resizeOpt.inSampleSize = (int) scale;

			src_bmp = BitmapFactory.decodeFile(srcFilePath, resizeOpt);

			if(src_bmp == null) {
				return null;
			}

			// 3.crop the center square and scale it to the target size
			int target = Math.min(src_bmp.getWidth(), src_bmp.getHeight());
			float ratio = (float)TARGET_SIZE_MICRO_THUMBNAIL / (float)target;

			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			dest_bmp = Bitmap.createBitmap(src_bmp, (src_bmp.getWidth() - target) / 2, (src_bmp.getHeight() - target) / 2, target, target, matrix, true);
			// The uncropped decode is recycled as soon as the square copy exists, freeing its
			// pixels at once.
			src_bmp.recycle();
			src_bmp = null;

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			dest_bmp = src_bmp;
		}

		return dest_bmp;
	}

}
