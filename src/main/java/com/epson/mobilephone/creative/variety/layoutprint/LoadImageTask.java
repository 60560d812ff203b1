/*
 * Decodes an image file into a Bitmap that is downsampled towards a requested size, stored as
 * RGB_565, and turned upright from its EXIF orientation. It runs either on a background task
 * through JavaConcurrent or synchronously through loadImage. A task is built with a callback and
 * an index, and takes a path, width and height as its parameters. The callback receives the
 * result, which may be null, with the same index, so the caller can tell which request finished.
 * The maximum texture size is a static field, so building any task changes the limit used by all
 * later decodes, including loadImage.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;

import java.io.IOException;

class LoadImageTask extends JavaConcurrent<Object, Void, Bitmap>
{
	private LoadImageTaskCallback _loadImageTaskCallback = null;
	private int _index = 0;
	/**
	 * Static and overwritten by every constructor call; read by calculateInSampleSize.
	 */
	private static int _maximumTextureSize = 0;

	public interface LoadImageTaskCallback
	{
		void notifyLoadImageTask(Bitmap image, int index);
	}

	LoadImageTask(LoadImageTaskCallback callback, int index, int maxionumTextureSize)
	{
		super();

		this._loadImageTaskCallback = callback;
		this._index = index;
		_maximumTextureSize = maxionumTextureSize;
	}

	/**
	 * Passes false to cancel. doInBackground checks isCancelled only before decoding starts, so a
	 * decode already under way still runs.
	 */
	public void cancelTask()
	{
		cancel(false);
	}

	// 非同期で実行する処理
	@Override
	protected Bitmap doInBackground(Object... param)
	{
		Bitmap image = null;

		// param must be {String path, Integer width, Integer height}; a missing or wrongly typed
		// entry throws.
		String path = (String)param[0];	// Image Path
		int width = (Integer)param[1];
		int height = (Integer)param[2];

		if(!isCancelled()){

			image = loadImageFromMediaStore(path, width, height);
		}

		return image;
	}

	@Override
	protected void onPreExecute() {

	}

	// doInBackground終了後の処理
	@Override
	protected void onPostExecute(Bitmap image) {

		// The callback also receives null when decoding failed or was skipped.
		if(_loadImageTaskCallback != null){

			_loadImageTaskCallback.notifyLoadImageTask(image, _index);
		}
	}

	public static Bitmap loadImage(String path, int width, int height){
		Bitmap image = null;

		image = loadImageFromMediaStore(path, width, height);

		return image;
	}
    /**
     * With a positive width and height, a bounds-only pass reads the image size so inSampleSize
     * can be chosen. If that pass yields no size, options becomes null and the file is not
     * decoded. Without a target size, the whole image is decoded at full resolution. An
     * OutOfMemoryError during decoding is caught and gives null.
     */
    private static Bitmap loadImageFromMediaStore(String path, int width, int height){

        Bitmap _image = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if((width > 0) && (height > 0))
        {
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(path, options);	//先拿境值
        	if(options.outWidth > 0 && options.outHeight > 0)
        	{
	            options.inSampleSize = calculateInSampleSize(options, width, height);
	            options.inJustDecodeBounds = false;
	            // RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves
	            // memory for large photos.
	            options.inPreferredConfig = Bitmap.Config.RGB_565;
        	}
        	else {
        		options = null;
        	}
        }
        else
        {
        	options.inJustDecodeBounds = false;
        	options.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        if(options != null){

        	try{

        		_image = BitmapFactory.decodeFile(path, options);
        	}
        	catch (OutOfMemoryError error) {
        		error.printStackTrace();
        	}
        }

		if(_image != null) {
			// When EXIF asks for a rotation or flip, a transformed copy replaces the decoded
			// bitmap. The original is recycled to free its memory at once.
			Matrix matrix = GetMatrix(path);
			if (_image != null && matrix != null) {
				// 回転が必要な場合
				Bitmap oldImage = _image;
				_image = Bitmap.createBitmap(oldImage, 0, 0, oldImage.getWidth(), oldImage.getHeight(), matrix, true);
				oldImage.recycle();
			}
		}

        return (_image);
    }

	/**
	 * Only JPEG and HEIF files are checked for EXIF orientation. Other types, or EXIF that cannot
	 * be read, give null, which means no transform.
	 */
	private static Matrix GetMatrix(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		if((options.outMimeType != null) && (options.outMimeType.equals("image/jpeg") || options.outMimeType.equals("image/heif"))) {

			try {
				ExifInterface inf = new ExifInterface(path);
				return GetMatrix(inf);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}


	/**
	 * Orientation 0 (tag absent) and normal return null, so callers skip the copy; any other value
	 * yields a matrix. Rotate-270 is expressed as -90, which is the same turn. Transpose and
	 * transverse rotate first and then mirror horizontally.
	 */
	private static Matrix GetMatrix(ExifInterface exif){

		Matrix matrix = new Matrix();
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		switch(orientation){
			case 0:			//取得エラー
			case ExifInterface.ORIENTATION_NORMAL:	// 正常
				return null;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:				// 左右反転
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:					// 上下反転
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:					// 180 度回転
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:					// 90度回転
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:					// 270度回転
				matrix.postRotate(-90);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.postRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.postRotate(-90);
				matrix.postScale(-1, 1);
				break;
		}
		return matrix;
	}

    /**
     * Uses the ratio of the shorter source side to its target, rounded to the nearest integer:
     * height for a landscape image, width otherwise. Example: a 4000x3000 source with a 1000x1000
     * target gives round(3000/1000) = 3. The factor stays 1 when the image already fits.
     * EPCommonUtil.adjustSampleSize then adjusts it using the static maximum texture size and the
     * source dimensions.
     */
    static private int calculateInSampleSize(BitmapFactory.Options options, float width, float height) {

        final int ori_height = options.outHeight;
        final int ori_width = options.outWidth;
        int inSampleSize = 1;

        if (ori_height > height || ori_width > width) {

            if (ori_width > ori_height) {
                inSampleSize = Math.round((float) ori_height / (float) height);
            } else {
                inSampleSize = Math.round((float) ori_width / (float) width);
            }
        }

		inSampleSize = EPCommonUtil.adjustSampleSize(_maximumTextureSize, inSampleSize, options.outWidth, options.outHeight);

        return inSampleSize;
    }

    private RectF calculateFrameInBitmapSize(float width, float height, float picWidth, float picHeight) {

        // 長いほうにあわせる
        float rate = 0f;
        float outWidth = 0f;
        float outHeight = 0f;

        if (picWidth > picHeight) {
            rate = width / picWidth;
        } else {
            rate = height / picHeight;
        }

        outWidth = picWidth * rate;
        outHeight = picHeight * rate;

        float left = (width - outWidth) / 2f;
        float top = (height - outHeight) / 2f;
        RectF rect = new RectF(left, top, left + outWidth, top + outHeight);

        return rect;
    }

}
