/*
 * Holds one placed stamp in a layout: its identifier, its stamp number and a decoded bitmap. It
 * also provides static helpers that LayoutStampData uses to load stamp bitmaps. loadStampFile
 * decodes a plain file. loadStampImage opens a path through the AssetManager, falls back to the
 * file system when the asset is absent, and can scale the result. Both helpers key the cache by
 * file name, so equal names in different folders share one cache entry.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class LayoutStampInfo extends LayoutBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;


	/**
	 * transient, so the bitmap is not serialized; after deserialization this field is null and
	 * only mStampNo remains.
	 */
	transient private Bitmap mBitmap;
	private String mStampNo;

    LayoutStampInfo(String id, String stampNo, Bitmap bitmap){
        super();
        // Sets the identifier field held by LayoutBaseInfo.
        super.mId = id;
        mStampNo = stampNo;
        mBitmap = bitmap;
    }


	LayoutStampInfo(String stampNo, Bitmap bitmap) {
        super();
        init(stampNo, 0, 0, 0, null, bitmap, null);
	}

	private void init(String stampNo, int ditherType, int noiseLevel, int noiseSize, String folderName, Bitmap bitmap, ImageCache cache) {


		mStampNo = stampNo;
		mBitmap = bitmap;

	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

    public String getStampNo(){
        return mStampNo;
    }

	/**
	 * 指定した Path から Bitmap を展開して返す
	 *
	 * @param path
	 * @param cache
     * @return image
     */
    public static Bitmap loadStampFile(String path, ImageCache cache){
        // Checks the cache by bare file name first. On a miss it decodes the file and caches only
        // a successful result; a decode failure or any exception gives null. cache is used without
        // a null check, so it must not be null.
        Bitmap image = null;

        String fileName = new File(path).getName();

        image = cache.get(fileName);
        if(image != null){

        } else{

            try {

                image = BitmapFactory.decodeFile(path);

                if(image != null){

                    cache.put(fileName, image);
                }
            } catch (Exception e) {

            }
        }

        return image;
    }

	/**
	 * 指定した Path から Bitmap を展開して返す
	 *
	 * @param stampAsset
	 * @param path
	 * @param cache
	 * @param size
     * @return image
     */
	public static Bitmap loadStampImage(AssetManager stampAsset, String path, ImageCache cache, float size){
		Bitmap image = null;

        // The suffix keeps scaled (_sl) and unscaled (_pd) entries apart, so the two sizes of one
        // file never collide. Example: S-3-L.png loaded scaled is cached as S-3-L.png_sl.
        String fileName = new File(path).getName() + (size > 0 ? "_sl" : "_pd");
		// Unscaled loads (size 0 or less) never read or write the cache and always decode again.
		if(cache != null && size > 0){
            image = cache.get(fileName);
		}

        if(image == null){

            image = loadAssetStampImage(stampAsset, path, size);
        }

		if(image != null && cache != null && size > 0){

			cache.put(fileName, image);
		}

		return image;
	}

    /**
     * A FileNotFoundException from the asset open triggers a second attempt that reads the same
     * path as a plain file. Other IO errors leave the stream null, and the result is then null.
     */
    static private Bitmap loadAssetStampImage(AssetManager stampAsset, String path, float size){
        Bitmap image = null;

        InputStream is = null;

        try{

			is = stampAsset.open(path);
        }
		catch (FileNotFoundException e) {
			try {
				is = new FileInputStream(path);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
		}
		catch (IOException e){

            e.printStackTrace();
        }

        if(is != null){

            Bitmap tmpImage = BitmapFactory.decodeStream(is);
            image = scaledBitmap(tmpImage, size);
        }

        return image;
    }

    /**
     * Fits the longer side to size while keeping the aspect ratio, truncating both dimensions to
     * int. Example: 400x200 with size 100 gives scale 0.25 and 100x50. src is recycled only when a
     * distinct bitmap was created, so callers must not use src after this call.
     */
    static private Bitmap scaledBitmap(Bitmap src, float size){

        Bitmap scaledImage = src;

	    if( src != null && size > 0.0f ){

            float w = (float)src.getWidth();
            float h = (float)src.getHeight();

            float length = w > h ? w : h;
            float scale = size / length;

            float nw = w * scale;
            float nh = h * scale;

            Bitmap image = Bitmap.createScaledBitmap(src, (int)nw, (int)nh, true);

            if(image != null && image != src){

                src.recycle();

                scaledImage = image;
            }
        }

	    return scaledImage;
    }

    public LayoutEditInfo getEditInfo(){
        return mEdit;
    }
}
