/*
 * Loads bitmaps for the collage screens from assets, plain files or media files, and builds
 * scaled, optionally shadowed thumbnails that can be held in a CollageCache. loadContent tries the
 * asset path first and falls back to the file path. getThumbnailKey and getBackgroundImage check
 * the cache key first, load only on a miss and store what they load. Media loads are decoded with
 * a sample size chosen from the requested view size and then turned upright with a matrix built
 * from the EXIF orientation. The remaining helpers compute thumbnail base sizes, save bitmaps as
 * JPEG or PNG, and strip or resolve file extensions.
 */
package com.epson.mobilephone.creative.variety.collageprint.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CollageImageLoader {

	/**
	 * The returned size is not stored; calculateInSampleSize asks EpApp for it again on each use.
	 */
	CollageImageLoader(){
		
		//テクスチャサイズの情報を取得しておく
		EpApp.getMaximumTextureSize();
	}
	
    /**
     * asset フォルダからデータを取得する
     * 
     * @param context 呼び出し元
     * @param fname 取得ファイル名
     * @return 取得した画像 / 失敗時 null
     */
    public static Bitmap loadAssetImage(Context context, String fname) {
    	return loadAssetImage(context.getResources().getAssets(), fname);
    }
    
    /**
     * asset フォルダからデータを取得する
     * 
     * @param asset 取得元
     * @param fname 取得するファイル名
     * @return 取得した画像 / 失敗時 null
     */
	public static Bitmap loadAssetImage(AssetManager asset, String fname) {
	    Bitmap bmp = null;
	    InputStream is = null;
	    
        // If fname is not found as an asset, it is opened as a plain file path. Any other
        // IOException leaves the stream null, so the method returns null.
        try {
           is = asset.open(fname);
        } catch (FileNotFoundException e) {
        	try {
        		is = new FileInputStream(fname);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        if ( is != null ) {
		    try{
		        // The stream is closed once decoding ends.
		        bmp = BitmapFactory.decodeStream(is);
		    } catch (OutOfMemoryError e) {
		    	// Running out of memory while decoding is caught and reported as a null bitmap,
		    	// not thrown to the caller.
		    	e.printStackTrace();
		    } finally {
		    	try {
		    		is.close();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    }
        }
        return bmp;
	}

    /**
     * ファイルからイメージを取得する
     * 
     * @param fname 取得ファイル名
     * @return bmpのイメージデータ
     */
    static public Bitmap loadImage(String fname) {
        // Decodes at full size with default options, and returns null when the file can't be
        // decoded.
        return BitmapFactory.decodeFile(fname);
    }
    
    /**
     * MediaStore のデータを取得する
     * 
     * @param fname 取得ファイル名
     * @param view_w サイズ幅　サイズ指定がある場合はサイズを基準にサムネイルを生成する(0指定でなくなる)
     * @param view_h サイズ高　サイズ指定がある場合はサイズを基準にサムネイルを生成する(0指定でなくなる)
     * @return bmpのイメージデータ
     */
    static public Bitmap loadImageFromMediaStore(String fname, int view_w, int view_h) {
    	
    	BitmapFactory.Options options	= new BitmapFactory.Options();
    	Bitmap bmp = null;
        // When both view sizes are positive, a bounds decode selects inSampleSize; an undecodable
        // file sets options to null, so no pixel decode happens and null is returned. Otherwise
        // the image is decoded at full size.
        if((view_w > 0) && (view_h > 0)){
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( fname, options );
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				options = null;
			}else{
				options.inSampleSize		= calculateInSampleSize(options, view_w, view_h);
				options.inJustDecodeBounds	= false;
				// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which halves the
				// memory of large photos.
				options.inPreferredConfig	= Bitmap.Config.RGB_565;
			}
		}else{
			options.inJustDecodeBounds = false;
			options.inPreferredConfig	= Bitmap.Config.RGB_565;
		}

		if (options != null) {
			try{
				bmp = BitmapFactory.decodeFile( fname, options );
			}
			catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}

		//回転する場合があれば回転する
		if(bmp != null){
			Matrix m = GetMatrix(fname);
			if (m != null) {
				// The upright copy replaces the decoded bitmap, which is recycled at once, so only
				// one full copy is kept afterwards.
				Bitmap bmpTmp = Bitmap.createBitmap(bmp, 0, 0, 
						bmp.getWidth(), bmp.getHeight(), m, true);
				bmp.recycle();
				bmp = bmpTmp;
			}
		}
		
		return bmp;
    }

    /**
     * 入力メディアファイルの回転行列作成
     * @param strMediaPath 画像パス
     * @return 回転行列 Null 回転未対応
     */
	private static Matrix GetMatrix ( String strMediaPath ) {
		// 画像サイズを取得
		BitmapFactory.Options opts;
		// The bounds decode is repeated here only to learn the MIME type, so that EXIF is read
		// just for JPEG and HEIF files.
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile( strMediaPath, opts );
	    
	    if (opts.outMimeType != null) {
		    if (opts.outMimeType.equals("image/jpeg") || opts.outMimeType.equals("image/heif")) {
			    try {
				    ExifInterface exifInterface = new ExifInterface(strMediaPath);
				    return GetMatrix(exifInterface);
			    } catch (IOException e) {
				    e.printStackTrace();
			    }
		    }
	    }

		return null;
	}
	
	/**
	 * 情報から回転率を抽出する
	 * @param ex Exif情報
	 * @return 回転率 null 回転無し
	 */
	private static Matrix GetMatrix (ExifInterface ex) {
		Matrix m = new Matrix();

		// UNDEFINED and NORMAL return null, so the caller makes no copy. post calls apply in
		// order, so TRANSPOSE rotates 90° and then mirrors left to right. Any orientation value
		// not listed falls through and returns an identity matrix, which makes an unchanged copy.
		switch (ex.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
		case ExifInterface.ORIENTATION_UNDEFINED:
		case ExifInterface.ORIENTATION_NORMAL:		// 回転なし
			m = null;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:	// 270度回転させる
			m.postRotate( -90 );
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:	// 180度回転させる
			m.postRotate( 180 );
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:		// 90度回転させる
			m.postRotate( 90 );
			break;
		case  ExifInterface.ORIENTATION_FLIP_HORIZONTAL // 左右反転させる
		:
			m.postScale( -1, 1 );
			break;
		case  ExifInterface.ORIENTATION_FLIP_VERTICAL  // 上下反転させる
		:
			m.postScale( 1, -1 );
			break;
		case  ExifInterface.ORIENTATION_TRANSPOSE      // 90度回転させ、左右反転させる
		:
			m.postRotate( 90 );
			m.postScale( -1, 1 );
			break;
		case  ExifInterface.ORIENTATION_TRANSVERSE     // 270度回転させ、左右反転させる
		:
			m.postRotate( -90 );
			m.postScale( -1, 1 );
			break;
		}
		return m;
	}

    /**
     * Only images larger than the view are sampled, using the ratio of the shorter side. A
     * 4000×3000 image in a 400×300 view gives round(3000/300) = 10, and a 3000×4000 image gives
     * round(3000/400) = 8. The value is then passed, with the texture limit and the original size,
     * to EPCommonUtil.adjustSampleSize, whose result is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, float view_w, float view_h){
        float dst_w = options.outWidth;
        float dst_h = options.outHeight;
        int inSampleSize = 1;
        if (dst_h > view_h || dst_w > view_w) {
            if (dst_w > dst_h) {
                inSampleSize = Math.round(dst_h / view_h);
            } else {
                inSampleSize = Math.round(dst_w / view_w);
            }
        }
        final int kApfLimitTextureSize = EpApp.getMaximumTextureSize();
		
		return EPCommonUtil.adjustSampleSize(kApfLimitTextureSize, inSampleSize, options.outWidth, options.outHeight);
    }

    /**
     * サムネイル生成 background用
     *
     * @param context 
     * @param strPath ファイルパス
     * @param assetPath at用
     * @param size サムネイルサイズ
     * @param cache キャッシュ情報(null指定だとキャッシュないし)
     * @return　成功　bitmap情報/失敗 null情報
     */
    static public Bitmap getThumbnail(Context context, String strPath, String assetPath, String filename, int size, CollageCache cache){
    	// Every getThumbnail overload builds the cache key as filename followed by strPath. The
    	// int-size forms delegate with shadow off, and this one also uses mode 0.
    	return getThumbnail( context,  strPath,  assetPath,  filename, (float)size, cache, false, 0);
    }

    static public Bitmap getThumbnail(Context context, String strPath, String assetPath, String filename, int size, CollageCache cache, int mode){
    	return getThumbnail( context,  strPath,  assetPath,  filename, (float)size, cache, false, mode);
    }
    
    static public Bitmap getThumbnail(Context context, String strPath, String assetPath, String filename, float size, CollageCache cache, boolean shadow) {
        return getThumbnailKey(context, strPath, assetPath, filename + strPath, size, cache, shadow, 0);
    }

    /**
     * サムネイル生成
     *
     * @param context 
     * @param strPath ファイルパス
     * @param assetPath at用
     * @param size サムネイルサイズ
     * @param cache キャッシュ情報(null指定だとキャッシュないし)
     * @param shadow 影を追加す指定
     * @param mode サムネイルモード
     * @return　成功　bitmap情報/失敗 null情報
     */
    static public Bitmap getThumbnail(Context context, String strPath, String assetPath, String filename, float size, CollageCache cache, boolean shadow, int mode) {
        return getThumbnailKey(context, strPath, assetPath, filename + strPath, size, cache, shadow, mode);
    }

    /**
     * キャッシュキー指定サムネイル生成
     *
     * @param context 
     * @param strPath ファイルパス
     * @param assetPath at用
     * @param strKey キャッシュキー
     * @param size サムネイルサイズ
     * @param cache キャッシュ情報(null指定だとキャッシュないし)
     * @param shadow 影を追加す指定
     * @param mode サムネイルモード(1:印刷用)
     * @return　成功　bitmap情報/失敗 null情報
     */
    static public Bitmap getThumbnailKey(Context context, String strPath, String assetPath, String strKey, float size, CollageCache cache, boolean shadow, int mode) {
        Bitmap bmpScaled;

        // The suffix keeps print-mode and screen thumbnails of one image apart, so "a.png/x"
        // becomes "a.png/xPRINT_" in mode 1.
        if(mode == 1){
            strKey += "PRINT_";
        }
        if(cache != null){
            bmpScaled = cache.get(strKey);
            if(bmpScaled == null){
                Bitmap bmp = loadContent(context, strPath, assetPath);
                if(bmp != null){
                    float width = bmp.getWidth();
                    float height = bmp.getHeight();
                    
                	// The scale is the smaller of size/width and size/height, so the longer side
                	// becomes size. For 1200×800 at size 240, the ratios are 0.2 and 0.3, so the
                	// thumbnail is 240×160.
                	float scale = size / width;
                    float rate2 = (float)size / height;
                    if(!(scale < rate2)){
                        scale = rate2;
                    }
                    
                    // Mode 1 skips scaling and caches the full-size bitmap, so print output keeps
                    // the source resolution.
                    if(mode != 1){
                        float  fnewWidth = (float)width * scale;
                        float  fnewHeight = (float)height * scale;

                        //縮小後の描画領域
                        RectF r = new RectF( 0, 0, fnewWidth, fnewHeight );

                        bmpScaled = Bitmap.createBitmap( (int)fnewWidth, (int)fnewHeight, Bitmap.Config.ARGB_8888 );
                        if(bmpScaled != null){
                        	Canvas canvas = new Canvas( bmpScaled );
                        	if ( canvas != null ) {
                        		Rect rf = new Rect( 0, 0, bmp.getWidth(), bmp.getHeight());
                        		//元画像を縮小して描画する
                        		canvas.drawBitmap( bmp, rf, r, null );
                                // The source is recycled only after it has been drawn into the
                                // smaller bitmap.
                                bmp.recycle();
                        	}
                        }
                    }else{
                    	bmpScaled = bmp;
                    }

                    if(bmpScaled != null){
                        // A shadow is added only in mode 0. Any other mode except 1 is scaled
                        // without a shadow, and a failed shadow conversion keeps the plain bitmap.
                        if(shadow && mode == 0){
                            Bitmap shadowBmp = CollageShadowBitmap.convertShadowBitmap(context, bmpScaled);
                            if(shadowBmp != null){
                                bmpScaled.recycle();
                            	bmpScaled = shadowBmp;
                            }
                        }
                        // cache.get returned null just above, and that call also removes any
                        // recycled entry, so this non-overwriting put stores the new bitmap.
                        cache.put(strKey, bmpScaled);
                    }else{
                        // Reached only when no scaled bitmap was made. The loaded bitmap is cached
                        // as is, with a shadow whenever one was requested, whatever the mode.
                        if(shadow){
                            Bitmap shadowBmp = CollageShadowBitmap.convertShadowBitmap(context, bmp);
                            if(shadowBmp != null){
                                bmp.recycle();
                                bmp = shadowBmp;
                            }
                            
                        }
                        cache.put(strKey, bmp);
                        bmpScaled = bmp;
                    }
                }
            }
        }else{
            // Without a cache, the image is returned at full size and size is ignored; shadow is
            // applied regardless of mode.
            bmpScaled = loadContent(context, strPath, assetPath);
            if(bmpScaled != null &&shadow){
                Bitmap shadowBmp = CollageShadowBitmap.convertShadowBitmap(context, bmpScaled);
                if(shadowBmp != null){
                    bmpScaled.recycle();
                    bmpScaled = shadowBmp;
                }
            }
        }

        return bmpScaled;
    }

    /**
     * background用
     *
     * @param context 
     * @param strPath ファイルパス
     * @param assetPath at用
     * @param strKey キャッシュキー
     * @param cache キャッシュ情報(null指定だとキャッシュないし)
     * @return　成功　bitmap情報/失敗 null情報
     */
    static public Bitmap getBackgroundImage(Context context, String strPath, String assetPath, String strKey,  CollageCache cache){
                    	
        Bitmap bmpScaled;

        // Backgrounds are cached at full size under the caller's key, with no scaling or shadow.
        if(cache != null){
            bmpScaled = cache.get(strKey);
            if(bmpScaled == null){
                Bitmap bmp = loadContent(context, strPath, assetPath);
                if(bmp != null){
                    bmpScaled = bmp;
                    
                    cache.put(strKey, bmpScaled);
                }
            }
        }else{
            bmpScaled = loadContent(context, strPath, assetPath);
        }

        return bmpScaled;
    }
    
    private static Bitmap loadContent(Context context, String strPath, String assetPath){
        Bitmap bmp = null;
        
        // An empty or null assetPath skips the asset step. loadAssetImage itself also tries
        // assetPath as a file path before strPath is used.
        if((assetPath != null) && (assetPath.isEmpty() == false)){
            bmp = loadAssetImage(context, assetPath);
        }
        
        if(bmp == null){
            bmp = loadImage(strPath);
        }
        
        return bmp;
    }
    
    /**
     * 基準となるサムネイルサイズを算出する（120 × Display.density）
     * @return　基準となるサムネイルサイズ
     */
    static public float getBaseThumbnailSize(Context context) {
        float fDensityDpi = (float)context.getResources().getDisplayMetrics().density;

        // A density of 2.0 gives a base size of 240.
        float fBaseSize = (float) (120.0f * fDensityDpi);

        return fBaseSize;
    }
    /**
     * The theme value is scaled by display density, so 100 at density 3.0 gives 300.
     */
    static public float getBaseThumbnailSize(Context context, float theme){
        float fDensityDpi = (float)context.getResources().getDisplayMetrics().density;

        return (fDensityDpi * theme);
    }
    static public float getBaseThumbnailSize(float x, float y){
        return (x * y);
    }    

    /**
     * JPG形式でファイルに保存する
     * @param bitmap 保存データ
     * @param path　保存先パス
     * @return 保存先ファイル null失敗成功はデータパス
     */
    static public String saveBitmapToJpegThumbnail(Bitmap bitmap, String path) {
    	// JPEG at quality 80 trades some detail for a smaller thumbnail file.
    	return saveBitmapToImageFile(bitmap, path, Bitmap.CompressFormat.JPEG, 80);
    }

    /**
     * PNG形式でファイルに保存する
     * @param bitmap 保存データ
     * @param path　保存先パス
     * @return 保存先ファイル null失敗成功はデータパス
     */
    static public String saveBitmapToPngThumbnail(Bitmap bitmap, String path) {
    	// PNG is lossless, so the encoder ignores the quality value of 80.
    	return saveBitmapToImageFile(bitmap, path, Bitmap.CompressFormat.PNG, 80);
    }

    static public String saveBitmapToImageFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		try { 
			// An existing file at the path is deleted and rewritten. The absolute path is returned
			// on success, and null if opening or closing the stream throws IOException.
			File file = new File(path); 
			if (file.exists()) { 
			    file.delete();
			} 
			FileOutputStream out = new FileOutputStream(file); 
			bitmap.compress(format, quality, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException err) { 
			return null;
		}
    }

    /**
     * パスから拡張子を除いた名前を抜き出す
     * @param path　アルバムファイルのフルパス
     */
    static public String getName(String path) {
        String name = path;

        if ( path != null && path.isEmpty() == false) {
    	    int dotIdx = path.lastIndexOf('.');
    	    name = path;
    	    // Requiring dotIdx above 0 keeps names such as ".hidden" whole, while "/x/album.dat"
    	    // becomes "/x/album".
    	    if (dotIdx > 0) {
    	        name = path.substring(0, dotIdx);
    		}
    	}

        return name;
    }
    
    /**
     * パス名から基準とするファイル名を作成する。同じ名前でも拡張子が違う場合があるため
     * @path partsディレクトリのフルパス
     * @name 名称
     */
    public static String getImageFileName(String path, String name) {
    	// path is joined to the name directly, so it must end with a separator. With "/parts/" and
    	// "frame.jpg", "/parts/frame.png" is checked before "/parts/frame.jpg", and an empty
    	// string is returned if neither exists or the name has no usable dot.
    	String ext[] = {".png", ".jpg"};
    	String filename = "";
    	if(name != null && name.isEmpty() == false){
    		int dotIdx = name.lastIndexOf('.');
    		if(dotIdx > 0){
    			for(int nLoop0 = 0; nLoop0 < 2; nLoop0++){
    				String strTempFile = path + name.substring(0, dotIdx) + ext[nLoop0];
    				File f =  new File(strTempFile);
    				if(f.exists() == true){
    					filename = strTempFile;
    					break;
    				}
    			}
    		}
    	}

    	return filename;
    }
}
