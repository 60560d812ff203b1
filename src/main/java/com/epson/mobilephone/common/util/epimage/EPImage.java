/*
 * Holds one image's print settings: its source size and orientation, the decoded, thumbnail and
 * print file names, rotation, a 3x3 correction matrix, color adjustments, crop rectangles, and the
 * names and coordinates of frame decoration layers. The file-path and content-Uri constructors
 * read only the image bounds and its EXIF orientation to fill srcWidth, srcHeight,
 * isPaperLandScape and rotate, swapping width and height for 90 and 270 degree orientations. Every
 * other field starts at a default and is later set through the public fields. The Parcelable
 * members copy every field through a Parcel, and the reading constructor must consume values in
 * exactly the order writeToParcel writes them.
 */
package com.epson.mobilephone.common.util.epimage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Epson Image Class
 */

public class EPImage implements Parcelable{

		
		/**
		 * Rotation angles in degrees; the file and Uri constructors store one of these in rotate,
		 * based on the EXIF orientation tag.
		 */
		public static final int EPS_ROTATE_0 	= 0; //!< 回転角度：0
		public static final int EPS_ROTATE_90 	= 90; //!< 回転角度：90
		public static final int EPS_ROTATE_180 	= 180; //!< 回転角度：180
		public static final int EPS_ROTATE_270	= 270; //!< 回転角度：270

	    /**
	     * Range for brightness, contrast and saturation is 0 to 100 with 50 as neutral; every
	     * constructor assigns 50 as a literal rather than through this constant.
	     */
	    public static final int COLOR_ADJUST_BASE_VALUE = 50;  //!< カラー調整基準値
	    public static final int COLOR_ADJUST_MIN_VALUE = 0;    //!< カラー調整最小値
	    public static final int COLOR_ADJUST_MAX_VALUE = 100;  //!< カラー調整最大値
		
	    /**
	     * Position passed to the file and Uri constructors; the no-argument constructor leaves it
	     * at 0.
	     */
	    public int index;                          //!< インデックス
	    public String loadImageFileName ;           //!< ロード画像ファイル名
	    /**
	     * Width and height of the upright image: after EXIF orientation 90 or 270, these hold the
	     * stored height and width swapped.
	     */
	    public int srcWidth ;                 //!< 元画像の幅
	    public int srcHeight;                  //!< 元画像の高さ
	    public String decodeImageFileName ;	   //!< デコード画像ファイル名
	    public int decodeWidth ;               //!< デコード画像の幅
	    public int decodeHeight;               //!< デコード画像の高さ
	    public String thumbnailImageFileName;    //!< サムネイル画像ファイル名
	    public String printImageFileName;   //!< プリント用画像ファイル名
	    /**
	     * True only when srcWidth is strictly greater than srcHeight after orientation is applied,
	     * so square images count as portrait.
	     */
	    public boolean isPaperLandScape ;            //!< 横
	    /**
	     * Holds an EPS_ROTATE_* value; it stays 0 when EXIF is unreadable or reports any
	     * orientation other than the three rotations.
	     */
	    public int rotate ;      	//!< 回転角
	    /**
	     * Identity matrix stored as 9 floats; keep exactly 9 elements, because the parcel reader
	     * reads into a new 9-element array whose length must match the one written.
	     */
	    public float matrixValues[] = {1.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,1.0f};     //!< 補正マトリクス
	    public int brightness;     //!< 明るさ数値
	    public int contrast ;      //!< コントラスト数値
	    public int saturation ;    //!< 色濃度数値
	    
	    /**
	     * String form of the content Uri given to the Uri constructor; it is null for images built
	     * from a file path.
	     */
	    public String imageUrl ;
	    //切り取り用
	    public RectF src ;
	    public RectF dst ;

	    //枠画像用
	    public String backgroundImageName ;   //!< 背景画像パス
	    public String frameImageName ;        //!< 額縁画像
	    public String nameImageName ;         //!< 名前画像
	    public String dateImageName ;         //!< 日付画像
	    public String commentImageName ;      //!< コメント画像
	    public String qrImageName ;           //!< QRコード画像
	    public String logoImageName ;         //!< ロゴ画像
	    public int frame_sx;                 	//!< 額縁開始座標X
	    public int frame_sy;                 	//!< 額縁開始座標Y
	    public int frame_ex;                 	//!< 額縁終了座標X
	    public int frame_ey;                 	//!< 額縁終了座標Y
	    public int name_x;                    //!< 名前座標X
	    public int name_y;                    //!< 名前座標Y
	    public int date_x;                    //!< 日付座標X
	    public int date_y;                    //!< 日付座標Y
	    public int comment_x;                 //!< コメント座標X
	    public int comment_y;                 //!< コメント座標Y
	    public int qr_x;                      //!< QRコード座標X
	    public int qr_y;                      //!< QRコード座標Y
	    public int logo_x;                   	//!< ロゴ座標X
	    public int logo_y;                   	//!< ロゴ座標Y

		/**
		 * Creates an image with no source: sizes 0, names null, identity matrix and neutral color
		 * values of 50.
		 */
		public EPImage(){
			loadImageFileName = null;
		    srcWidth = 0;   //!< 元画像の幅
		    srcHeight	= 0;  //!< 元画像の高さ
		    decodeImageFileName = null;	   //!< デコード画像ファイル名
		    decodeWidth = 0;   //!< デコード画像の幅
		    decodeHeight = 0;  //!< デコード画像の高さ
		    thumbnailImageFileName = null;    //!< サムネイル画像ファイル名
		    printImageFileName = null;   //!< プリント用画像ファイル名
		    isPaperLandScape = false;
		    rotate = 0;
		    matrixValues = new float[] {1.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,1.0f};
		    brightness = 50;
		    contrast = 50;
		    saturation = 50;
            imageUrl = null;
            src = null;
            dst = null;
            
		    backgroundImageName = null;   //!< 背景画像パス
		    frameImageName = null;        //!< 額縁画像
		    nameImageName = null;         //!< 名前画像
		    dateImageName = null;         //!< 日付画像
		    commentImageName = null;      //!< コメント画像
		    qrImageName = null;           //!< QRコード画像
		    logoImageName = null;         //!< ロゴ画像
		    frame_sx = 0;                 //!< 額縁開始座標X
		    frame_sy = 0;                 //!< 額縁開始座標Y
		    frame_ex = 0;                 //!< 額縁終了座標X
		    frame_ey = 0;                 //!< 額縁終了座標Y
		    name_x = 0;                   //!< 名前座標X
		    name_y = 0;                   //!< 名前座標Y
		    date_x = 0;                   //!< 日付座標X
		    date_y = 0;                   //!< 日付座標Y
		    comment_x = 0;                //!< コメント座標X
		    comment_y = 0;                //!< コメント座標Y
		    qr_x = 0;                     //!< QRコード座標X
		    qr_y = 0;                     //!< QRコード座標Y
		    logo_x = 0;                   //!< ロゴ座標X
		    logo_y = 0;                   //!< ロゴ座標Y
		}

		/**
		 * Reads only the header of the file at fileName to get its size and EXIF orientation,
		 * without decoding pixels. If the file can't be read, the sizes stay 0 and
		 * isPaperLandScape stays false; if only the EXIF read fails, the size is kept and rotate
		 * stays 0.
		 */
		public EPImage(String fileName,int i){

			loadImageFileName = null;
		    srcWidth = 0;   //!< 元画像の幅
		    srcHeight	= 0;  //!< 元画像の高さ
		    decodeImageFileName = null;	   //!< デコード画像ファイル名
		    decodeWidth = 0;   //!< デコード画像の幅
		    decodeHeight = 0;  //!< デコード画像の高さ
		    thumbnailImageFileName = null;    //!< サムネイル画像ファイル名
		    printImageFileName = null;   //!< プリント用画像ファイル名
		    isPaperLandScape = false;
		    rotate = 0;
		    matrixValues = new float[] {1.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,1.0f};
		    brightness = 50;
		    contrast = 50;
		    saturation = 50;
		    imageUrl = null;
            src = null;
            dst = null;

		    backgroundImageName = null;   //!< 背景画像パス
		    frameImageName = null;        //!< 額縁画像
		    nameImageName = null;         //!< 名前画像
		    dateImageName = null;         //!< 日付画像
		    commentImageName = null;      //!< コメント画像
		    qrImageName = null;           //!< QRコード画像
		    logoImageName = null;         //!< ロゴ画像
		    frame_sx = 0;                 //!< 額縁開始座標X
		    frame_sy = 0;                 //!< 額縁開始座標Y
		    frame_ex = 0;                 //!< 額縁終了座標X
		    frame_ey = 0;                 //!< 額縁終了座標Y
		    name_x = 0;                   //!< 名前座標X
		    name_y = 0;                   //!< 名前座標Y
		    date_x = 0;                   //!< 日付座標X
		    date_y = 0;                   //!< 日付座標Y
		    comment_x = 0;                //!< コメント座標X
		    comment_y = 0;                //!< コメント座標Y
		    qr_x = 0;                     //!< QRコード座標X
		    qr_y = 0;                     //!< QRコード座標Y
		    logo_x = 0;                   //!< ロゴ座標X
		    logo_y = 0;                   //!< ロゴ座標Y

			index = i;
			loadImageFileName = fileName;
			
			// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
			// and outHeight, so large photos cost no pixel memory.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			//画像を読み込んで分析
			BitmapFactory.decodeFile(loadImageFileName, options);
			// A failed decode leaves outWidth and outHeight non-positive, so the sizes stay 0 and
			// the image counts as portrait.
			if(options.outWidth > 0 && options.outHeight > 0){
				srcWidth = options.outWidth;
				srcHeight = options.outHeight;

				// The comparison is strict, so a 3000x3000 image ends up portrait.
				if(srcWidth > srcHeight){
					isPaperLandScape = true;
				}else{
					isPaperLandScape = false;
				}
			}
			//回転状態を取得
			int orientation=0;
			try {
				ExifInterface ei = new ExifInterface(loadImageFileName);
				//回転方向を取得
				orientation = ei.getAttributeInt(
			                    ExifInterface.TAG_ORIENTATION,0);
				// tmp keeps the stored width for the swap; for example, a 4000x3000 file tagged
				// ROTATE_90 ends with srcWidth 3000, srcHeight 4000, isPaperLandScape false and
				// rotate 90.
				int tmp = srcWidth;
				  // Mirrored, transposed, normal or missing tags (the default 0) match no case, so
				  // rotate stays 0 and the sizes are untouched.
				  switch (orientation) {
				    case ExifInterface.ORIENTATION_ROTATE_90:
				    	rotate = EPImage.EPS_ROTATE_90;
				    	srcWidth = srcHeight;
				    	srcHeight = tmp;
				    	isPaperLandScape = !isPaperLandScape;
				      break;
				    // A half turn keeps the width, height and landscape flag unchanged.
				    case ExifInterface.ORIENTATION_ROTATE_180:
				    	rotate = EPImage.EPS_ROTATE_180;
				      break;
				    case ExifInterface.ORIENTATION_ROTATE_270:
				    	rotate = EPImage.EPS_ROTATE_270;
				    	srcWidth = srcHeight;
				    	srcHeight = tmp;
				    	isPaperLandScape = !isPaperLandScape;
				      break;
				  }
			} catch (IOException e) {
				// An EXIF failure is only printed; the bounds read above are kept.
				e.printStackTrace();
			}
		}
		
		/**
		 * Does the same measurement as the file constructor, but reads from a content Uri through
		 * the ContentResolver. imageUrl keeps the Uri text and loadImageFileName stays null. The
		 * descriptor is opened read-only and is closed in finally whenever it was opened.
		 */
		public EPImage(Context context,Uri fpath,int i) {

			loadImageFileName = null;
		    srcWidth = 0;   //!< 元画像の幅
		    srcHeight	= 0;  //!< 元画像の高さ
		    decodeImageFileName = null;	   //!< デコード画像ファイル名
		    decodeWidth = 0;   //!< デコード画像の幅
		    decodeHeight = 0;  //!< デコード画像の高さ
		    thumbnailImageFileName = null;    //!< サムネイル画像ファイル名
		    printImageFileName = null;   //!< プリント用画像ファイル名
		    isPaperLandScape = false;
		    rotate = 0;
		    matrixValues = new float[] {1.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,1.0f};
		    brightness = 50;
		    contrast = 50;
		    saturation = 50;
		    imageUrl = null;
            src = null;
            dst = null;

		    backgroundImageName = null;   //!< 背景画像パス
		    frameImageName = null;        //!< 額縁画像
		    nameImageName = null;         //!< 名前画像
		    dateImageName = null;         //!< 日付画像
		    commentImageName = null;      //!< コメント画像
		    qrImageName = null;           //!< QRコード画像
		    logoImageName = null;         //!< ロゴ画像
		    frame_sx = 0;                 //!< 額縁開始座標X
		    frame_sy = 0;                 //!< 額縁開始座標Y
		    frame_ex = 0;                 //!< 額縁終了座標X
		    frame_ey = 0;                 //!< 額縁終了座標Y
		    name_x = 0;                   //!< 名前座標X
		    name_y = 0;                   //!< 名前座標Y
		    date_x = 0;                   //!< 日付座標X
		    date_y = 0;                   //!< 日付座標Y
		    comment_x = 0;                //!< コメント座標X
		    comment_y = 0;                //!< コメント座標Y
		    qr_x = 0;                     //!< QRコード座標X
		    qr_y = 0;                     //!< QRコード座標Y
		    logo_x = 0;                   //!< ロゴ座標X
		    logo_y = 0;                   //!< ロゴ座標Y

			index = i;
            imageUrl = fpath.toString();
				//PFDを取得
            ParcelFileDescriptor pfdes = null;
            try {
                pfdes = context.getContentResolver().openFileDescriptor(fpath, "r");
                FileDescriptor fd = null;
                fd = pfdes.getFileDescriptor();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                //画像を読み込んで分析
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                if(options.outWidth > 0 && options.outHeight > 0){
                    srcWidth = options.outWidth;
                    srcHeight = options.outHeight;

                    if(srcWidth > srcHeight){
                        isPaperLandScape = true;
                    }else{
                        isPaperLandScape = false;
                    }
                }
                //回転状態を取得
                int orientation=0;
                ExifInterface ei = new ExifInterface(fd);
                //回転方向を取得
                orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,0);
                int tmp = srcWidth;
                // Orientation handling matches the file constructor: 90 and 270 swap the sizes and
                // flip isPaperLandScape, while 180 only sets rotate.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = EPImage.EPS_ROTATE_90;
                        srcWidth = srcHeight;
                        srcHeight = tmp;
                        isPaperLandScape = !isPaperLandScape;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = EPImage.EPS_ROTATE_180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = EPImage.EPS_ROTATE_270;
                        srcWidth = srcHeight;
                        srcHeight = tmp;
                        isPaperLandScape = !isPaperLandScape;
                        break;
                }

            } catch (IOException e) {
                // EpLog prints nothing unless debugging was enabled; any fields set before the
                // failure keep their values.
                EpLog.e("io error");
            } finally {
                // pfdes is null when openFileDescriptor threw, so in that case there is nothing to
                // close.
                if (pfdes != null) {
                    try {
                        pfdes.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

		}

		/**
		 * Returns null for images built from a Uri or by the no-argument constructor, unless the
		 * field was set later.
		 */
		public String getLoadImageFileName(){
			return loadImageFileName;
		}

    /**
     * Rebuilds an image from a Parcel written by writeToParcel. Defaults are assigned first, then
     * every field is read back in the writer's exact order. Adding, removing or reordering a field
     * means changing both methods together; otherwise later values are read from the wrong
     * positions.
     */
    protected EPImage(Parcel in) {
        index = 0;
        loadImageFileName = null;
        srcWidth = 0;   //!< 元画像の幅
        srcHeight	= 0;  //!< 元画像の高さ
        decodeImageFileName = null;	   //!< デコード画像ファイル名
        decodeWidth = 0;   //!< デコード画像の幅
        decodeHeight = 0;  //!< デコード画像の高さ
        thumbnailImageFileName = null;    //!< サムネイル画像ファイル名
        printImageFileName = null;   //!< プリント用画像ファイル名
        isPaperLandScape = false;
        rotate = 0;
        matrixValues = new float[] {1.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,1.0f};
        brightness = 50;
        contrast = 50;
        saturation = 50;
        imageUrl = null;
        src = null;
        dst = null;

        backgroundImageName = null;   //!< 背景画像パス
        frameImageName = null;        //!< 額縁画像
        nameImageName = null;         //!< 名前画像
        dateImageName = null;         //!< 日付画像
        commentImageName = null;      //!< コメント画像
        qrImageName = null;           //!< QRコード画像
        logoImageName = null;         //!< ロゴ画像
        frame_sx = 0;                 //!< 額縁開始座標X
        frame_sy = 0;                 //!< 額縁開始座標Y
        frame_ex = 0;                 //!< 額縁終了座標X
        frame_ey = 0;                 //!< 額縁終了座標Y
        name_x = 0;                   //!< 名前座標X
        name_y = 0;                   //!< 名前座標Y
        date_x = 0;                   //!< 日付座標X
        date_y = 0;                   //!< 日付座標Y
        comment_x = 0;                //!< コメント座標X
        comment_y = 0;                //!< コメント座標Y
        qr_x = 0;                     //!< QRコード座標X
        qr_y = 0;                     //!< QRコード座標Y
        logo_x = 0;                   //!< ロゴ座標X
        logo_y = 0;                   //!< ロゴ座標Y

        index = in.readInt();
        loadImageFileName = in.readString();
        srcWidth = in.readInt();
        srcHeight = in.readInt();
        decodeImageFileName = in.readString();
        decodeWidth = in.readInt();
        decodeHeight = in.readInt();
        thumbnailImageFileName = in.readString();
        printImageFileName = in.readString();
        // The flag travels as a one-element boolean array; the array passed to readBooleanArray
        // must have the length that was written.
        boolean[] booleanArry = new boolean[1];
        in.readBooleanArray(booleanArry);
        isPaperLandScape = booleanArry[0];
        rotate = in.readInt();
        // matrixValues was just set to a new 9-element array, so this check always passes and the
        // written array must have 9 elements.
        if(matrixValues != null){
            in.readFloatArray(matrixValues);
        }
        brightness = in.readInt();
        contrast = in.readInt();
        saturation = in.readInt();
        imageUrl = in.readString();
        // Both rectangles are always created and read, so src and dst are non-null after
        // unparceling; a null written on the other side comes back as an empty rectangle.
        src = new RectF();
        src.readFromParcel(in);
        dst = new RectF();
        dst.readFromParcel(in);
        backgroundImageName = in.readString();
        frameImageName = in.readString();
        nameImageName = in.readString();
        dateImageName = in.readString();
        commentImageName = in.readString();
        qrImageName = in.readString();
        logoImageName = in.readString();
        frame_sx = in.readInt();
        frame_sy = in.readInt();
        frame_ex = in.readInt();
        frame_ey = in.readInt();
        name_x = in.readInt();
        name_y = in.readInt();
        date_x = in.readInt();
        date_y = in.readInt();
        comment_x = in.readInt();
        comment_y = in.readInt();
        qr_x = in.readInt();
        qr_y = in.readInt();
        logo_x = in.readInt();
        logo_y = in.readInt();
    }

    /**
     * Returning 0 says the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; flags is ignored, and the
     * rectangles are written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(loadImageFileName);
        dest.writeInt(srcWidth);
        dest.writeInt(srcHeight);
        dest.writeString(decodeImageFileName);
        dest.writeInt(decodeWidth);
        dest.writeInt(decodeHeight);
        dest.writeString(thumbnailImageFileName);
        dest.writeString(printImageFileName);
        boolean[] booleanArry = new boolean[] {isPaperLandScape};
        dest.writeBooleanArray(booleanArry);
        dest.writeInt(rotate);
        if(matrixValues != null){
            dest.writeFloatArray(matrixValues);
        }
        dest.writeInt(brightness);
        dest.writeInt(contrast);
        dest.writeInt(saturation);
        dest.writeString(imageUrl);
        // The reader always expects both rectangles, so write empty ones when unset
        if(src != null) {
            src.writeToParcel(dest,0);
        } else {
            new RectF().writeToParcel(dest,0);
        }
        if(dst != null) {
            dst.writeToParcel(dest,0);
        } else {
            new RectF().writeToParcel(dest,0);
        }
        dest.writeString(backgroundImageName);
        dest.writeString(frameImageName);
        dest.writeString(nameImageName);
        dest.writeString(dateImageName);
        dest.writeString(commentImageName);
        dest.writeString(qrImageName);
        dest.writeString(logoImageName);
        dest.writeInt(frame_sx);
        dest.writeInt(frame_sy);
        dest.writeInt(frame_ex);
        dest.writeInt(frame_ey);
        dest.writeInt(name_x);
        dest.writeInt(name_y);
        dest.writeInt(date_x);
        dest.writeInt(date_y);
        dest.writeInt(comment_x);
        dest.writeInt(comment_y);
        dest.writeInt(qr_x);
        dest.writeInt(qr_y);
        dest.writeInt(logo_x);
        dest.writeInt(logo_y);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates an array of nulls.
     */
    public static final Creator<EPImage> CREATOR = new Creator<EPImage>() {
        @Override
        public EPImage createFromParcel(Parcel in) {
            return new EPImage(in);
        }

        @Override
        public EPImage[] newArray(int size) {
            return new EPImage[size];
        }
    };

    /**
     * Turns imageUrl back into a Uri; the file-path and no-argument constructors leave imageUrl
     * null, so only images built from a Uri, or whose field was set later, have text to parse.
     */
    public Uri getImageUrl() {
        return Uri.parse(imageUrl);
    }
}
