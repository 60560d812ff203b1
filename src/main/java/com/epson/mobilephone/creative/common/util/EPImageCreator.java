/*
 * Turns an EPImage into print-ready BMP files through one shared instance and a set of fixed temp
 * and print folders. createImage drives the main path: it picks a downsampling factor, has
 * LoadJpegFile convert PNG, HEIF or JPEG input into a decoded BMP, rotates it, and maps the
 * image's source and destination rectangles to pixels. It can then make a grayscale copy before
 * resizing into the output file. Each step records its result in image.decodeImageFileName, and
 * writeDate, createFrameImage and createJpegImage later read that name, so they must run after
 * createImage. A static stop flag, mirrored by a cancel file on disk, is checked between steps so
 * a running conversion can end early with a null result.
 */
package com.epson.mobilephone.creative.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.epson.mobilephone.common.util.epimage.EPImage;
import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.view.EpImgHEIF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 印刷イメージ作成.
 */
public class EPImageCreator implements CommonDefine {

    private final int EPS_LANG_ESCPR = 1;
    /**
     * createImage compares mode_color with this value; a match selects the grayscale copy.
     */
    private final int EPS_MQID_DRAFT = 1;
    private final static int EPS_ERR_NONE = 0;
    
    /** The instance.*/
    private static final EPImageCreator instance = new EPImageCreator();
    
    /** ロック用オブジェクト. **/
    private static final Object lockObject = new Object();
    
    /**
     * On-disk marker of a stop request. requestStop creates it, and each call to deleteCancelFile
     * removes it.
     */
    private static final String CANCEL_FILE_NAME = TEMP_VIEW_FOLDER + "/cancel.dat";
    /**
     * Static, so one stop request affects every caller. Only deleteCancelFile sets it back to
     * false.
     */
    private static boolean mStopREquested = false;

    /**
     * コンストラクタ.
     */
    private EPImageCreator() {
    }

    /**
     * イメージクリエーターオブジェクトを取得します.
     * @return 画像クリエーターオブジェクト
     */
    public static EPImageCreator getInstance() {
        // deleteCancelFile also clears the stop flag, so each caller starts with no pending stop
        // request.
        deleteCancelFile();
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
    	// Removes the cancel marker when the instance is finalized.
    	deleteCancelFile();
    }

    /**
     * Bitmapの作成の処理中止を要求する.
     */
    synchronized public void requestStop(){
    	// The flag is set before the file is created, so the next stopRequested check already
    	// returns true even if file creation fails.
    	mStopREquested = true;
    	makeCancelFile();
    }

    /**
     * Bitmapの作成の処理中止を要求されたか返す.
     * @return true:中止要求あり false:中止要求なし
     */
    synchronized public boolean stopRequested(){
    	return mStopREquested;
    }


    /**
     * Scratch rectangles that are overwritten on every createImage call. They are only written
     * while lockObject is held.
     */
    private Rect src = new Rect(0, 0, 0, 0);
    private Rect dst = new Rect(0, 0, 0, 0);

    /**
     * JPEGデータのロード.
     * 
     * @param image イメージ
     * @param sample_size サンプルサイズ
     * @return ロード結果
     */
        private String LoadJpegFile(EPImage image, int sample_size) {
            // Stops before any decoding when a stop is already pending. Clearing the request here
            // means the next call starts fresh.
            if(stopRequested()){
            	deleteCancelFile();
            	return null;
            }
            try {
                // png -> jpeg
                // 形式チェック
                BitmapFactory.Options optionsName = new BitmapFactory.Options();
                // 画像のサイズとタイプを取得するのみ
                optionsName.inJustDecodeBounds = true;
                // Reads only the header to learn the MIME type. If the file cannot be decoded,
                // outMimeType stays null and the equals call below throws, which the catch turns
                // into a null result.
                BitmapFactory.decodeFile(image.loadImageFileName, optionsName);
                // png
                if (optionsName.outMimeType.equals("image/png")) {
                    // The PNG is downsampled here by sample_size, so the BMP step below uses 1 to
                    // avoid shrinking it a second time.
                    String jpeg_file_name = png2jpeg(image.loadImageFileName, sample_size);
                    if (jpeg_file_name == null) {
                        return null;
                    }
                    if(stopRequested()){
                    	deleteCancelFile();
                    	return null;
                    }
                    // decode
                    jpeg_file_name = TEMP_VIEW_FOLDER+"/"+jpeg_file_name;
                    // The decoded BMP is named by position: image.index 0 gives decode_1.bmp.
                    image.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_" + (image.index + 1) + ".bmp";
                    EPImageUtil.jpg2bmp(jpeg_file_name, image.decodeImageFileName, 1);
                   
                    if(stopRequested()){
                    	deleteCancelFile();
                    	return null;
                    }
                } else if (optionsName.outMimeType.equals("image/heif")) {   // heif
                	String heifFileName = image.loadImageFileName;
                	// Conversion runs only when the content is confirmed as HEIF. Otherwise the
                	// original path goes straight to jpg2bmp.
                	if(EpImgHEIF.isHEIFFormat(image.loadImageFileName)){
                		//Jpegファイル名の作成
                		image.loadImageFileName = EpImgHEIF.convertJpegFileName(heifFileName);
                		//Jpegファイル名に変換
                		if(image.loadImageFileName == null){
                			return null;
                		}
                		//HEIF画像をJPEG画像に変換
                		if(!EpImgHEIF.convertHEIFtoJPEG(heifFileName, image.loadImageFileName)){
                			return null;
                		}
                	}
                	if(stopRequested()){
                    	deleteCancelFile();
                    	return null;
                    }
                	
                    // decode
                    image.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_" + (image.index + 1) + ".bmp";
                    EPImageUtil.jpg2bmp(image.loadImageFileName, image.decodeImageFileName, 1);
                   
                    if(stopRequested()){
                    	deleteCancelFile();
                    	return null;
                    }
                } else if (optionsName.outMimeType.equals("image/jpeg")) {
                    image.decodeImageFileName = TEMP_VIEW_FOLDER + "/decode_" + (image.index + 1) + ".bmp";
                    // Only in the JPEG branch is the downsampling applied during BMP decoding.
                    EPImageUtil.jpg2bmp(image.loadImageFileName, image.decodeImageFileName, sample_size);
                    if(stopRequested()){
                    	// This branch only logs and returns; the stop flag stays set until
                    	// deleteCancelFile next runs.
                    	EpLog.e("EPImageCreator", "EPImageCreator::LoadJpegFile() jpg2bmp stoped.");
                    	return null;
                    }
                }else {
                    // そのまま
                    image.decodeImageFileName = image.loadImageFileName;
                }

                // サイズチェック
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // 画像のサイズとタイプを取得するのみ
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.decodeImageFileName, opts);
                // decodeWidth and decodeHeight describe the decoded file. If BitmapFactory cannot
                // read its header, EPImageUtil.getImageSize supplies width in size[0] and height
                // in size[1].
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    image.decodeWidth = opts.outWidth;
                    image.decodeHeight = opts.outHeight;
                } else {
                    int[] size = new int[2];
                    EPImageUtil.getImageSize(image.decodeImageFileName, size);
                    image.decodeWidth = size[0];
                    image.decodeHeight = size[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A null here makes the method return null, which createImage treats as failure.
                image.loadImageFileName = null;
            }
            return image.loadImageFileName;
        }

        /**
         * 印刷イメージの作成.
         * 
         * @param image イメージ
         * @param width 幅
         * @param height 高さ
         * @param image_width 未使用
         * @param image_height 未使用
         * @param mode_color モード
         * @return 印刷イメージのファイル名
         */
        public String createPrintImage(EPImage image, int width, int height, int image_width, int image_height, int mode_color) {
            // The output name is built from the index: image.index 2 gives PRINT_FOLDER/_3.bmp.
            String filename = PRINT_FOLDER + "/_" + (image.index + 1) + ".bmp";
            return createImage(image, width, height, image_width, image_height, mode_color, filename);
        }

        /**
         * 印刷イメージの作成.
         *
         * @param image イメージ
         * @param width 幅
         * @param height 高さ
         * @param image_width 未使用
         * @param image_height 未使用
         * @param mode_color モード (1:グレースケール)
         * @param filename ファイル名
         * @return 印刷イメージのファイル名
         */
        public String createImage(EPImage image, int width, int height, int image_width, int image_height, int mode_color, String filename) {
            // 他からこの関数が呼び出されたときにブロックさせる。
        	synchronized (lockObject) {
        		// Everything below runs under lockObject, so concurrent calls run one at a time
        		// and do not overwrite each other's src and dst rectangles.
        		EpLog.d("EPImageCreator", "Lcok function by createPrintImage().");
        		// With no image or no source path there is nothing to load, so null is returned
        		// before any file is touched.
        		if(image == null || image.loadImageFileName == null){
        			return null;
        		}
        		try{
        			int sample_size = 1;
        			// The target's longer side chooses which source side sets the factor. For
        			// example, width 1200, height 800 and srcWidth 4000 give 4000 / 1200 = 3 by
        			// integer division. A portrait 800×1200 target with srcHeight 3000 gives 2.
        			if (width > height) {
        				if (image.srcWidth > width) {
        					sample_size = image.srcWidth / width;
        				}
        			} else {
        				if (image.srcHeight > height) {
        					sample_size = image.srcHeight / height;
        				}
        			}

        			// Keeps the factor at least 1. A negative target size, for example, would give
        			// a negative quotient.
        			sample_size = (sample_size < 1 ? 1 : sample_size);

        			// Fills decodeImageFileName, decodeWidth and decodeHeight, which every later
        			// step depends on.
        			if (LoadJpegFile(image, sample_size) == null) {
        				return null;
        			}

        			if(stopRequested()){
                    	deleteCancelFile();
                    	return null;
                    }
        			
        			// 回転処理
        			rotate(image, width, height);

        			// 変換
        			src.left = (int) (image.decodeWidth * image.src.left - 1);
        			src.top = (int) (image.decodeHeight * image.src.top - 1);
        			src.right = (int) (image.decodeWidth * image.src.right - 1);
        			src.bottom = (int) (image.decodeHeight * image.src.bottom - 1);
        			dst.left = (int) (width * image.dst.left - 1);
        			dst.top = (int) (height * image.dst.top - 1);
        			dst.right = (int) (width * image.dst.right - 1);
        			dst.bottom = (int) (height * image.dst.bottom - 1);

        			// 座標の整合性調節、有効範囲に補正する。
        			src.left = Math.max(0, Math.min(src.left, image.decodeWidth - 1));
        			src.top = Math.max(0, Math.min(src.top, image.decodeHeight - 1));
        			src.right = Math.max(0, Math.min(src.right, image.decodeWidth - 1));
        			src.bottom = Math.max(0, Math.min(src.bottom, image.decodeHeight - 1));
        			dst.left = Math.max(0, Math.min(dst.left, width - 1));
        			dst.top = Math.max(0, Math.min(dst.top, height - 1));
        			dst.right = Math.max(0, Math.min(dst.right, width - 1));
        			dst.bottom = Math.max(0, Math.min(dst.bottom, height - 1));

        			// グレースケール化
        			if (mode_color == EPS_MQID_DRAFT) {
        				// The gray copy replaces decodeImageFileName, so the resize below reads
        				// the grayscale file.
        				String str_bitmap = image.decodeImageFileName;
        				String str_bitmap1 = TEMP_VIEW_FOLDER + "/preview_" + (image.index + 1) + "_gray.bmp";
        				EPImageUtil.color2grayscale(str_bitmap, str_bitmap1);
        				image.decodeImageFileName = str_bitmap1;
        			}

        			// When a frame image is set, the RGBX variant of the resize is used; otherwise
        			// the plain one. Both write a width×height result into filename.
        			if (image.frameImageName != null) {
        				EPImageUtil.resizeImageWithRGBX(image.decodeImageFileName, filename, width, height,
        						src.left, src.top, src.right, src.bottom,
        						dst.left, dst.top, dst.right, dst.bottom);
        			} else {
        				EPImageUtil.resizeImage(image.decodeImageFileName, filename, width, height,
        						src.left, src.top, src.right, src.bottom,
        						dst.left, dst.top, dst.right, dst.bottom);
        			}

        			// Later steps such as writeDate, createFrameImage and createJpegImage read
        			// this name.
        			image.decodeImageFileName = filename;
        		}
        		catch (Exception e){
        			e.printStackTrace();
        			// On any exception the result is null.
        			image.decodeImageFileName = null;
        		}

                return image.decodeImageFileName;
        	}// synchronized
        }

        /**
         * 圧縮して保存.
         * 
         * @param image イメージ
         * @param quality 画質
         * @param filename ファイル名
         * @return 結果
         */
        public int createJpegImage(EPImage image, int quality, String filename) {
        	// Shares createImage's lock, so compression never overlaps an image build.
        	synchronized(lockObject) {
        		try{
        			// bmp2jpg's return code is passed to the caller. decodeImageFileName moves to
        			// the JPEG name whatever that code is.
        			int ret = EPImageUtil.bmp2jpg(image.decodeImageFileName, filename, quality);
        			image.decodeImageFileName = filename;
        			return ret;
        		}
        		catch (Exception e){
        			e.printStackTrace();
        			image.decodeImageFileName = null;
        			// −1 marks an exception; any other value comes from bmp2jpg.
        			return -1;
        		}
        	}
        }

        /**
         * 回転.
         * 
         * @param image イメージ
         * @param width 幅
         * @param height 高さ
         * @return 回転後のファイル名
         */
        public String rotate(EPImage image, int width, int height) {
            String before = image.decodeImageFileName;
            // The name uses the angle before normalization, so 450 gives rotate_450_N.bmp while
            // the image turns by 90.
            String after = PRINT_TEMP_FOLDER + "/rotate_" + image.rotate + "_" + (image.index + 1) + ".bmp";

            // Java's % keeps the sign, so −90 stays −90 and does not match the width/height swap
            // below.
            image.rotate = image.rotate % 360;

            // With no rotation, no file is written and the current name is kept.
            if (image.rotate == 0) {
                return image.decodeImageFileName;
            }

            // swap
            if (image.rotate == 90 || image.rotate == 270) {
                int tmp = image.decodeWidth;
                image.decodeWidth = image.decodeHeight;
                image.decodeHeight = tmp;
            }

            if (image.rotate == 0) {
                return image.decodeImageFileName;
            } else {
                // 回転処理
                EPImageUtil.rotateImage(before, after, image.rotate);
                image.decodeImageFileName = after;
            }

            return image.decodeImageFileName;
        }

        /**
         * Draws the date text into its own bitmap and saves it as a BMP. It then composites the
         * bitmap onto the decoded image at a corner chosen by image.rotate, turning the text
         * bitmap to match.
         */
        public String writeDate(EPImage image, int mediaSizeX, int mediaSizeY, String str_datetime, int font_type, int langID, boolean isUseTopBottomMargin) {
            // 作成される日時文字画像の名前
            String str_date = PRINT_TEMP_FOLDER + "/date_" + (image.index + 1) + ".bmp";

            // Any font_type other than 1 uses 40 px. Type 1 uses 16 px for langID 1 and 33 px for
            // every other language.
            int fontSize = 33;
            // font_type がデフォルト以外の場合、文字フォントサイズ 40 px固定で設定。
            if (font_type != 1) {
                fontSize = 40;
            } else {
                // 言語IDによって設定。
                if (langID == 1) {
                    fontSize = 16;
                } else {
                    fontSize = 33;
                }
            }

            try {
                if(str_datetime == null){
                	throw new Exception();
                }
                // Width is estimated as one font size per character: 16 characters at 33 px give a
                // 528×33 bitmap.
                int font_width = str_datetime.length() * fontSize;
                int font_height = fontSize;
                EpLog.v("drawTextToImage", "font_size=" + fontSize + " width=" + font_width + " height=" + font_height);

                // An empty string gives width 0 and is rejected here. The catch then returns
                // decodeImageFileName unchanged.
                if (font_width  <= 0 || font_height <= 0) {
                	throw new Exception();
                }

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);	//<-フォント描画を綺麗にする
                paint.setColor(Color.rgb(226, 102, 10));	// R : 226, G : 102, B : 10
                paint.setShadowLayer(1f, 2f, 2f, Color.BLACK);
                paint.setTextSize(fontSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                EpLog.i("drawTextToImage", "strDateTime = " + str_datetime);

                // Fills the background with opaque white.
                int[] piexels = new int[font_width * font_height];
                for (int i = 0; i < piexels.length; i++) {
                    piexels[i] = 0xFFFFFFFF;
                }

                Bitmap bm = Bitmap.createBitmap(piexels, font_width, font_height, Bitmap.Config.ARGB_8888);
                if (bm == null) {
                    throw new Exception();
                }

                // Bitmap.createBitmap from an int array returns an immutable bitmap and Canvas
                // needs a mutable one, so a mutable copy is drawn on.
                Bitmap tmp = bm.copy(Bitmap.Config.ARGB_8888,true);
                if (tmp == null) {
                    throw new Exception();
                }
                bm.recycle();

                Canvas canvas = new Canvas(tmp);

                // 文字サイズを厳密に取得して位置を設定
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // margin is how far the font's full line height exceeds the box height. With
                // ascent −30 and descent 8 at 33 px, margin is 5, so right-aligned text ends 5 px
                // from the right and sits on a baseline at 28.
                float margin = fontMetrics.descent - fontMetrics.ascent - font_height;
                canvas.drawText(str_datetime, font_width - margin, font_height-margin, paint);

                // A fresh immutable copy is saved, so the drawing bitmap can be recycled.
                bm = tmp.copy(Bitmap.Config.ARGB_8888, false);
                
                if (bm == null) {
                	throw new Exception();
                }
                tmp.recycle();
                
                //ファイルに保存
                BMPFile test_bmp = new BMPFile();
                // Saved as date_N.bmp, the stamp file used by every case below.
                test_bmp.saveBitmap(str_date, bm, bm.getWidth(), bm.getHeight());


                // decodeImageFileName is set back to this same name afterwards, so the composite
                // targets the existing image file.
                String read_image = image.decodeImageFileName;
                String save_image = PRINT_TEMP_FOLDER + "/date2_" + (image.index + 1) + ".bmp";

                int x = 0;
                int y = 0;

                switch (image.rotate) {
                case 0:
                    // Bottom-right corner. mediaSizeX 1200 and a 528-wide stamp give x = 671, or
                    // 593 when the top/bottom margin is used.
                    x = mediaSizeX - bm.getWidth() - 1;
                    y = mediaSizeY - bm.getHeight() - 1;

                    //日付の色エリアの幅を考慮して始点をずらす
                    if (isUseTopBottomMargin) {
                        x -= 78;
                        y -= 114;
                    }

                    // 合成
                    EPImageUtil.writeDate(read_image, str_date, x, y);
                    break;
                case 90:
                    x = 0;
                    // After a right 90° turn, the stamp's width runs vertically on the page, so
                    // the bitmap width sets the y offset from the bottom.
                    y = mediaSizeY - bm.getWidth() - 1;

                    //日付の色エリアの幅を考慮して始点をずらす
                    if (isUseTopBottomMargin) {
                        x += 78;
                        y -= 114;
                    }

                    EPImageUtil.rotateR90Image(str_date, save_image);
                    EPImageUtil.writeDate(read_image, save_image, x, y);

                    break;
                case 180:
                    // A 180° turn puts the stamp at the top-left, offset inward by the margin when
                    // it is in use.
                    x = 0;
                    y = 0;

                    //日付の色エリアの幅を考慮して始点をずらす
                    if (isUseTopBottomMargin) {
                        x += 78;
                        y += 114;
                    }

                    EPImageUtil.rotate180Image(str_date, save_image);
                    EPImageUtil.writeDate(read_image, save_image, x, y);

                    break;
                case 270:
                    // After a 270° turn the stamp's height runs horizontally on the page. This
                    // case moves y by 82 rather than 114.
                    x = mediaSizeX - bm.getHeight() - 1;
                    y = 0;

                    //日付の色エリアの幅を考慮して始点をずらす
                    if (isUseTopBottomMargin) {
                        x -= 78;
                        y += 82;
                    }

                    EPImageUtil.rotateR270Image(str_date, save_image);
                    EPImageUtil.writeDate(read_image, save_image, x, y);
                    break;
                default:
                    // 上記以外の角度は左上に合成
                    EPImageUtil.writeDate(read_image, str_date, x, y);
                    break;
                }

                image.decodeImageFileName = read_image;
            } catch (Exception e) {
                // Failures are only logged. The return value is then whatever decodeImageFileName
                // held before the call.
                e.printStackTrace();
            }

            return image.decodeImageFileName;
        }

        /**
         * Uses a text size taken from the display's scaled density. It pastes the unrotated stamp
         * with mediaSizeX and mediaSizeY passed as the position arguments, not as a page size.
         */
        public String writeDate(Context context, EPImage image, int mediaSizeX, int mediaSizeY, String str_datetime) {
            // 作成される日時文字画像の名前
            String str_date = PRINT_TEMP_FOLDER + "/date_" + (image.index + 1) + ".bmp";

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // A 12 sp size is converted to pixels by multiplying by scaledDensity. At
            // scaledDensity 3 it is 36.
            float font_size = 12f * metrics.scaledDensity;

            try {
                if(str_datetime == null){
                	throw new Exception();
                }
                int font_width = (int)((float)str_datetime.length() * font_size);
                int font_height = (int)font_size;
                EpLog.v("drawTextToImage", "font_size=" + font_size + " width=" + font_width + " height=" + font_height);

                if (font_width  <= 0 || font_height <= 0) {
                	throw new Exception();
                }

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);	//<-フォント描画を綺麗にする
                paint.setColor(Color.rgb(226, 102, 10));	// R : 226, G : 102, B : 10
                paint.setShadowLayer(1f, 2f, 2f, Color.BLACK);	//<-影付きにする
                paint.setTextSize(font_size);
                paint.setTextAlign(Paint.Align.RIGHT);
                EpLog.i("drawTextToImage", "strDateTime = " + str_datetime);

                int[] piexels = new int[font_width * font_height];
                for (int i = 0; i < piexels.length; i++) {
                    piexels[i] = 0xFFFFFFFF;
                }

                Bitmap bm = Bitmap.createBitmap(piexels, font_width, font_height, Bitmap.Config.ARGB_8888);
                if (bm == null) {
                    throw new Exception();
                }

                Bitmap tmp = bm.copy(Bitmap.Config.ARGB_8888,true);
                if (tmp == null) {
                    throw new Exception();
                }
                bm.recycle();

                Canvas canvas = new Canvas(tmp);

                // 文字サイズを厳密に取得して位置を設定
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Same margin rule as the other overload, measured against the float font size.
                float margin = fontMetrics.descent - fontMetrics.ascent - font_size;
                canvas.drawText(str_datetime, font_width - margin, font_size-margin, paint);

                bm = tmp.copy(Bitmap.Config.ARGB_8888, false);
                
                if (bm == null) {
                	throw new Exception();
                }
                tmp.recycle();
                
                //ファイルに保存
                BMPFile test_bmp = new BMPFile();
                test_bmp.saveBitmap(str_date, bm, bm.getWidth(), bm.getHeight());


                String read_image = image.decodeImageFileName;
                String save_image = PRINT_TEMP_FOLDER + "/date2_" + (image.index + 1) + ".bmp";

                // 合成
                EPImageUtil.writeDate(read_image, str_date, mediaSizeX, mediaSizeY);

                image.decodeImageFileName = read_image;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return image.decodeImageFileName;
        }

        /**
         * フレームつきイメージを作成する.
         * 
         * @param image イメージ
         * @return 結果
         */
        public String createFrameImage(EPImage image) {
            // The background image's name is also the output name, and it is returned even when
            // the composite throws.
            String write_file_name = image.backgroundImageName;
            try {
                // Java側から渡されたパラメーターを取得
                String read_image = image.decodeImageFileName;
                String stamp_image = image.frameImageName;
                // The frame box from frame_sx/frame_sy to frame_ex/frame_ey, plus the name, date,
                // comment, QR and logo stamps, are all passed to a single native composite call.
                int x0 = image.frame_sx;
                int y0 = image.frame_sy;
                int x1 = image.frame_ex;
                int y1 = image.frame_ey;
                // 文字スタンプの情報を取得
                String name_image = image.nameImageName;
                int name_x = image.name_x;
                int name_y = image.name_y;

                String date_image = image.dateImageName;
                int date_x = image.date_x;
                int date_y = image.date_y;

                String comment_image = image.commentImageName;
                int comment_x = image.comment_x;
                int comment_y = image.comment_y;

                String qr_image = image.qrImageName;
                int qr_x = image.qr_x;
                int qr_y = image.qr_y;

                String logo_image = image.logoImageName;
                int logo_x = image.logo_x;
                int logo_y = image.logo_y;

                // バックグランド画像(背景+スタンプ)、元画像、枠画像、貼り付け座標を引数とする
                // 日時、addinfo枠も含め、すべての情報を1つの関数で処理する
                EPImageUtil.createFrameImage2(write_file_name, read_image, stamp_image, x0, y0, x1, y1,
                        name_image, name_x, name_y,
                        date_image, date_x, date_y,
                        comment_image, comment_x, comment_y,
                        qr_image, qr_x, qr_y,
                        logo_image, logo_x, logo_y);
                // Only after a successful composite does decodeImageFileName point at the framed
                // result.
                image.decodeImageFileName = write_file_name;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return write_file_name;
        }

        /**
         * フレーム付画像の回転.
         *
         * @param rotate 角度
         * @param read_file 入力
         * @param write_file 出力
         * @return 結果のファイル名
         */
        public String rotateFrame(int rotate, String read_file, String write_file) {
            // Same normalization as rotate. An angle of 0 returns read_file untouched and writes
            // nothing.
            rotate = rotate % 360;

            if (rotate == 0) {
                return read_file;
            }

            if (rotate == 0) {
                return read_file;
            } else {
                // 回転処理
                EPImageUtil.rotateImage(read_file, write_file, rotate);
                return write_file;
            }
        }


        /**
         * Cancel file make.
		 */
		synchronized private void makeCancelFile(){
			try {
				File file = new File(CANCEL_FILE_NAME);
				// createNewFile returns false without error when the marker already exists, so
				// repeated stop requests are harmless.
				file.createNewFile();
				EpLog.d("EPImageCreator", "EPImageCreator::makeCancelFile() create cancel file done.");
			} catch (IOException e) {
				EpLog.e("EPImageCreator", "error. can not create cancel_file. " + e);
			}
		}

		/**
		 * Static so that getInstance can call it. It clears the file and the flag together.
		 */
		synchronized private static void deleteCancelFile(){
			 try {
		        File file = new File(CANCEL_FILE_NAME);
		        // File.delete reports a missing file by returning false, which is ignored here.
		        file.delete();
		        // This reset is skipped when delete throws SecurityException, so the flag then
		        // stays set.
		        mStopREquested = false;
		       } catch (SecurityException e) {
		    	   EpLog.e("EPImageCreator", e.toString());
		       }
		}

    /**
         * png2jpeg.
         * 
         * @param path パス
         * @param sample_size サンプルサイズ
         * @return ファイル名
         */
		public static String png2jpeg(String path, int sample_size) {
			// Retries with a larger inSampleSize after each OutOfMemoryError, so a large PNG is
			// decoded at successively lower resolution until it fits; FileNotFoundException or
			// IOException returns null.
			for ( ; ; ) {
                Bitmap png = null;
                Bitmap jpeg = null;
		        try {
		            // png
		            File myFile = new File(path);
		            FileInputStream fis = new FileInputStream(myFile);
		            BitmapFactory.Options opt = new BitmapFactory.Options();
		            // The downsampling factor is applied while decoding; each retry raises it.
		            opt.inSampleSize = sample_size;

		            png = BitmapFactory.decodeStream(fis, null, opt);
		            jpeg = Bitmap.createBitmap(png.getWidth(),png.getHeight(), Bitmap.Config.ARGB_8888);
		            Canvas cv = new Canvas(jpeg);
		            // JPEG has no alpha channel. Drawing over white turns transparent PNG areas
		            // white instead of black.
		            cv.drawColor(Color.WHITE);
		            cv.drawBitmap(png, 0, 0, null);

		            long date = System.currentTimeMillis();
		            // The name comes from the current time in milliseconds and carries no folder;
		            // callers prefix TEMP_VIEW_FOLDER.
		            String jpeg_file_name = "" + date + ".jpg";
		            File file = new File(TEMP_VIEW_FOLDER,jpeg_file_name);
		            if (myFile.exists()) {
		                file.delete();
		            }

		            if(file.createNewFile()){
		                OutputStream outputStream = new FileOutputStream(file);
		                // The image is encoded at JPEG quality 100 entirely in memory, then
		                // written in one call.
		                outputStream.write(bmp2data(jpeg, Bitmap.CompressFormat.JPEG, 100));
		                outputStream.close();
		            }

		            return jpeg_file_name;

		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		            return null;
		        } catch (IOException e) {
		            e.printStackTrace();
		            return null;
		        } catch (OutOfMemoryError e) {
		            e.printStackTrace();
		            // Going from 1 to 2 halves each dimension, quartering the pixel count on the
		            // next attempt.
		            sample_size++;
                    // Frees any bitmaps decoded before the error so the retry has the memory back.
                    if (png != null) {
                        png.recycle();
                        png = null;
                    }
                    if (jpeg != null) {
                        jpeg.recycle();
                        jpeg = null;
                    }
		        }
			}
		}

		/**
		 * Bitmapを指定形式で圧縮したデータに変換する.
		 *
		 * @param bmp 変換元
		 * @param format 圧縮形式
		 * @param quality 画質
		 * @return 圧縮データ
		 */
		private static byte[] bmp2data(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    // The encoded bytes build up in memory; the whole result is returned as one array.
		    bmp.compress(format, quality, stream);
		    return stream.toByteArray();
		}
}
