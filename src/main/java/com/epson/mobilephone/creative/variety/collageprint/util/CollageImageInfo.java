/*
 * Reads an image's pixel size and EXIF orientation without decoding its pixels, from either a file
 * path or a content Uri, and keeps them in public fields for the size getters. getRealSize swaps
 * width and height for 90° and 270° orientations, while getTrueSize returns the stored values
 * unchanged. The static helpers check whether a file exists and how large it is, and swap .jpg and
 * .png extensions to find an existing variant of a path. They also compute fit-inside and cover
 * scale factors for placing one rectangle in another.
 */
package com.epson.mobilephone.creative.variety.collageprint.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_SIZE;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 選択した画像の詳細
 *
 */
public class CollageImageInfo {
    public int mImageWidth = 0;
    public int mImageHeight = 0;
    /**
     * Stays NORMAL unless an EXIF read succeeds. Neither getImageInfo resets it, so on a reused
     * instance a PNG keeps the orientation read from an earlier JPEG.
     */
    public int mOrientation = ExifInterface.ORIENTATION_NORMAL;

    /**
     * 選択した画像の取得
     *
     * @param imageUrl 画像パス
     * @return 結果
     */
	public boolean getImageInfo(String imageUrl) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imageUrl, options);
	    // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
	    // pixels, and a non-positive size is treated as not decodable.
	    if(options.outWidth <= 0 || options.outHeight <= 0){
	    	return false;
	    }
	    mImageWidth = options.outWidth;
	    mImageHeight = options.outHeight;

	    if (options.outMimeType != null) {
		    // EXIF is read only for JPEG and HEIF types. A missing orientation tag yields
		    // UNDEFINED, which getRealSize handles like NORMAL, and an IOException keeps the
		    // current value.
		    if (options.outMimeType.equals("image/jpeg") || options.outMimeType.equals("image/heif")) {
			    try {
				    ExifInterface exifInterface = new ExifInterface(imageUrl);
				    mOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			    } catch (IOException e) {
				    e.printStackTrace();
			    }
		    }
	    }

	    return true;
	}

    /**
     * 選択した画像の取得
     *
     * @param context 呼び出し元
     * @param uri 画像URI
     * @return 結果
     */
    public boolean getImageInfo(Context context, Uri uri) {
        boolean result = false;
        BitmapFactory.Options options = new BitmapFactory.Options();

        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                mImageWidth = options.outWidth;
                mImageHeight = options.outHeight;
                result = true;

                if (options.outMimeType != null) {
                    if (options.outMimeType.equals("image/jpeg") || options.outMimeType.equals("image/heif")) {
                        // On devices below Q, the EXIF read is skipped and the size is still
                        // reported as a success.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                // The bounds decode consumed the stream, so EXIF is read from a
                                // freshly opened one.
                                in.close();
                                in = context.getContentResolver().openInputStream(uri);
                                ExifInterface exifInterface = new ExifInterface(in);
                                mOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Only a failed openInputStream lands here, and result stays false because the size
            // fields were never set.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
   }

    /**
     * 画像サイズを取得する
     * 画像は回転を付加した表示サイズ
     *
     * @return 画像の取得
     */
    public TYPE_SIZE getTrueSize(){
        return new TYPE_SIZE(mImageWidth, mImageHeight);
    }

    /**
     * 画像サイズを取得する
     * 画像は回転無し固定の画像として表示したサイズ
     *
     * @return 画像の取得
     */
    public TYPE_SIZE getRealSize(){
        // A 4000×3000 image tagged ROTATE_90 returns 3000×4000, its upright display size; flipped
        // or transposed tags are not swapped.
        if(mOrientation == ExifInterface.ORIENTATION_ROTATE_90 || mOrientation == ExifInterface.ORIENTATION_ROTATE_270){
            return new TYPE_SIZE(mImageHeight, mImageWidth);
        }
        return new TYPE_SIZE(mImageWidth, mImageHeight);
    }
	
    /**
     * 選択した画像が存在するか
     * @param Url 画像URL
     * @return false:未存在/true:存在する
     */
	public boolean isImageExists(String Url){

		return isExists(Url);
	}
	
    /**
     * 存在確認処理
     * @param Url 画像URL
     * @return 未存在/存在する
     */
	public static boolean isExists(String Url){
		boolean bRet = false;
		try{
			// A null Url makes the File constructor throw NullPointerException, which is caught
			// and reported as not existing.
			File f =  new File(Url);
			bRet = f.exists();
		}catch(Exception e){
			return false;
		}
		return bRet;
	}
	
	/**
	 * 選択した画像のファイルサイズを取得する
	 * @param Url 画像パス
	 * @return ファイルサイズ
	 */
	public static long getFileSize(String Url){
		long nReturn = 0;
		try{
			// Null or empty paths return 0 without touching the file system, as do missing files.
			if(Url == null){
				return nReturn;
			}
			if(Url.isEmpty() != false){
				return nReturn;
			}
			File f =  new File(Url);
			if(isExists(Url) != false){
				nReturn = f.length();
			}
		}catch(Exception e){
			nReturn = 0;
		}
		
		return nReturn;
	}

    /**
     *  画像ファイルの拡張子を変更する
     *
     *  .jpg / .JPG / .Jpg → .png
     *  .png               → .jpg
     *
     * @param ImagePath 変更ファイル名
     * @return 変更後のファイル名
     */
	public static String  changeImageExt(String ImagePath){
		String strModifyFile = null;
	    // The text from the last dot on is the extension. For example, "/x/photo.JPG" becomes
	    // "/x/photo.png" and "/x/a.png" becomes "/x/a.jpg", while other extensions come back
	    // unchanged.
	    int idx = ImagePath.lastIndexOf(".");
	    
	    //拡張補を取り出す
	    String strExt =  ImagePath.substring(idx);
	    //拡張子がjpg形式の場合png形式に変更する 
	    if(strExt.toLowerCase().contains(".jpg")){
	    	strModifyFile = ImagePath.substring(0, idx) + ".png";
	    }else if(strExt.toLowerCase().contains(".png")){
	    	//拡張子がpng形式の場合jpg形式に変更する 
	    	strModifyFile = ImagePath.substring(0, idx) + ".jpg";
	    } else {
	    	strModifyFile = ImagePath;
	    }
		return strModifyFile;
	}

    /**
     *  ファイルの存在チックを行い存在する場合はファイル名を返す
     *
     * @param FilePath 確認するファイルパス
     * @return 変更後のファイル名
     */
	public static String getValidPatht(String FilePath){
        // Returns the path itself if it exists, otherwise its .jpg/.png swapped variant if that
        // exists, and an empty string when neither does.
        if(isExists(FilePath) != false){
        	return FilePath;
        } else {
        	String strValidPath = changeImageExt(FilePath);
        	if(isExists(strValidPath) != false){
        		return strValidPath;
        	}
        }
        
		return "";
	}
	
    /**
     * 拡大したサイズを算出する(矩形内に収まる)
     *
     * @param Width 背景幅
     * @param Height 背景高
     * @param addWidth 画像幅
     * @param addHeight 画像高
     * @return 計算したサイズ
     */
    public static float[] calculateRectInRect(float Width, float Height, float addWidth, float addHeight){
        // The smaller ratio is used, so the scaled Width×Height fits inside addWidth×addHeight and
        // is centred. For 200×100 into 300×300, the ratios are 1.5 and 3, the scale is 1.5, the
        // size is 300×150, the left offset is 0 and the top offset is 75. The array holds the new
        // width, height, scale, left and top, followed by the four inputs. A zero Width or Height
        // gives infinity or NaN, because float division doesn't throw.
        float rateWidth = addWidth  / Width;
        float rateHeight = addHeight / Height;
        	
        float scale;
        if ( rateWidth < rateHeight) {
            scale =  rateWidth;	// 横幅優先
        } else {
            scale =  rateHeight;	// 高さ優先
        }

        float fnewWidth = Width * scale;
        float fnewHeight = Height * scale;
        float fnewLeft = (addWidth - fnewWidth) / 2;
        float fnewTop = (addHeight - fnewHeight) / 2;
        float result[] = {fnewWidth, fnewHeight, scale, fnewLeft, fnewTop, Width, Height, addWidth, addHeight};
        return result;
    }

    /**
     * 拡大率を算出する(矩形を覆う)
     *
     * @param Width 背景幅
     * @param Height 背景高
     * @param addWidth 画像幅
     * @param addHeight 画像高
     * @return 計算したサイズ
     */
    public static float[] calculateOutsideRect(float Width, float Height, float addWidth, float addHeight){
		// The larger ratio is used, so the result covers the whole target. For 200×100 into
		// 300×300, the scale is 3, the size is 600×300, the left offset is -150 and the top offset
		// is 0; a negative offset means the overhang is split evenly on both sides.
		float rateWidth = addWidth  / Width;
		float rateHeight = addHeight / Height;
		
		float scale;
		if ( rateWidth > rateHeight ) {
			scale = rateWidth;
		} else {
			scale = rateHeight;
		}

        float fnewWidth = Width * scale;
        float fnewHeight = Height * scale;
        float fnewLeft = (addWidth - fnewWidth) / 2;
        float fnewTop = (addHeight - fnewHeight) / 2;
        float result[] = {fnewWidth, fnewHeight, scale, fnewLeft, fnewTop, Width, Height, addWidth, addHeight};
        return result;
    }

}
