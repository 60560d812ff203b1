/*
 * Renders each page of a collage document into a full-resolution OpenCV image, writes it as a BMP
 * file in a work folder and returns the list of written paths. makePrintData runs the per-page
 * pipeline. makePrintMat builds a base mat, makePrintDataOpenCV layers the background and photos
 * onto it, and drawObjectsGraphicCanvas blends graphics rendered in bands by the draw engine. The
 * page is then rotated, cropped and colour-converted before it is saved. The drawing helpers read
 * fields that makePrintData sets first, such as the document folder and name, the effect
 * parameters and the current paper and layout data. Print-setting preferences for layout, duplex
 * and APF decide the cropping, the rotation and which poster or ID card bitmap is used.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;

import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintData;
import com.epson.mobilephone.creative.variety.collageprint.util.ApfImage;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.BitmapUtils;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;
import com.epson.mobilephone.creative.variety.photobook.draw.PhotoBookPrintDrawEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class PhotoBookPrintData implements CommonDefine {


    public interface  PhotoBookPrintDataProgressCallback {
        public void notifyCollagePrintDataProgress(final int progress);
    }
    public interface  PhotoBookPrintDataCancelCkeckCallback {
        public boolean notifyCollagePrintDataCancelCkeck();
    }

    /**
     * Memory floor for one graphic band, 1024*1024*10 = 10,485,760 bytes, which getBandMemory
     * compares against the free heap.
     */
    private static final int DIV_MEMORY_SIZE = 1024 * 1024 * 10;
    private static final String WORK_FOLDER_NAME = "photobook";
    /**
     * Per-page file name suffix; String.format with index 3 gives "_P003.bmp", which is appended
     * directly to the work folder path.
     */
    private static final String FILE_NAME_FORMAT_PRINT_DATA = "_P%03d.bmp";

    static {
        // OpenCV's native library must be loaded before any Mat is created; the static block runs
        // once when the class is first used.
        System.loadLibrary("opencv_java3");
    }


    private Context mContext;

    private String mDocumentFolder;
    private String mDocumentName;

    private String mWorkFolder;
    private PhotoBookPrintDataCancelCkeckCallback  mPhotoBookPrintDataCancelCkeckCallback;
    private PhotoBookPrintDataProgressCallback mPhotoBookPrintDataProgressCallback;
    private CollagePrint mCollagePrint;
    private CollagePaperData mCollagePaperData;
    private CollageLayoutData mCollageLayoutData;
    private EffectParames mEffectParam;
    /**
     * Zero-based document position of the only page to print; -1, passed by the one-argument
     * constructor, makes makePrintData process every page.
     */
    private int printPageIndex = -1;
    /**
     * Counts the pages actually processed, starting at -1 so the first processed page is 0;
     * darwBackgroundImageDiv uses it to pick this page's half of a split poster.
     */
    private int currentPageIndex = -1;

    private LayoutBackgroundData mSaveBackgroundData = null;
    private int mSavePaperSize = -1;
    private float mSaveScale = 0;
    private String mSaveOrient = "";

    public PhotoBookPrintData(Context context) {
        this(context, -1);
    }

    /**
     * With a null context the constructor returns at once, leaving mContext and mWorkFolder unset.
     */
    public PhotoBookPrintData(Context context, int pageIndex) {
        if (context == null) {
            return;
        }
        mContext = context;
        printPageIndex = pageIndex;

        // Work folder is the print data folder plus "photobook" and a trailing separator, so
        // output file names can be appended without another separator.
        mWorkFolder = CollagePrint.getPrintDataFolder(mContext) + File.separator + WORK_FOLDER_NAME + File.separator;

        File folder = new File(mWorkFolder);
        // mkdirs also creates any missing parent folders on first use.
        if (folder.exists() == false) {
            folder.mkdirs();
        }
    }

    /**
     * Walks the document's pages in order. For each page that is processed it builds and draws a
     * print image, transforms it and writes it to disk, then adds its path to the result. cache
     * and the two callbacks are passed on to the draw engine and to photo drawing. Cancellation
     * only stops the photo loop of the current page, so later steps for that page and later pages
     * still run.
     */
    public ArrayList<String> makePrintData(CollagePrint collagePrint, EffectParames effectParam, CollageCache cache, CollagePrintData.CollagePrintDataCancelCkeckCallback cank, CollagePrintData.CollagePrintDataProgressCallback cpdpc) {

    	
        mCollagePrint = collagePrint;
        mEffectParam = effectParam;
        // A missing effect parameter object is replaced by defaults so the later isApf and
        // getDensity calls need no null checks.
        if (mEffectParam == null) mEffectParam = new EffectParames();

        CollageDocumentData documentData = collagePrint.getDocumentData();
        mDocumentName = documentData.getDocumentName();
        mDocumentFolder = documentData.getWorkFolder();

        ArrayList<String> printDataPathList = new ArrayList<>();
        int index = 0;
        for (CollagePageData pageData : documentData.getPageDataList()) {
            // index is the page's position in the document and is incremented for skipped pages
            // too, so file names and the draw engine always receive the document position, not a
            // print counter.
            if (printPageIndex >= 0) {
                if (index != printPageIndex) {
                    index++;
                    continue;
                }
            }
            currentPageIndex++;


            CollagePaperData paperData = pageData.getPaperData();
            CollageLayoutData layoutData = pageData.getLayoutData();
            mCollagePaperData = paperData;
            mCollageLayoutData = layoutData;


            String orient = layoutData.getOrient();
            // The borderless rectangle for this orientation sets the draw engine's layout canvas
            // size, matching the white base size makePrintMat uses when there is no background
            // image.
            TYPE_RECT rect = paperData.getPaperBL(orient);
            // A new draw engine is built per page so graphic rendering uses this page's data,
            // document index and the shared cache.
            PhotoBookPrintDrawEngine mDrawEngine = new PhotoBookPrintDrawEngine(mContext,
                    CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY,
                    CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
                    CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
                    CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
                    CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_PA,
                    pageData, mDocumentName, collagePrint, cache, index, false);
            mDrawEngine.setDrawLayoutCanvasSize(rect.width(), rect.height());

            mDrawEngine.setApfMode(mEffectParam.isApf());

            String filePath = mWorkFolder + String.format(FILE_NAME_FORMAT_PRINT_DATA, index);
            String retPath = new String(filePath);


            // makePrintMat returns a three-element array: the base mat, then the left and top
            // margins as boxed Integers, hence the casts.
            Object[] markPrintMatList = makePrintMat(layoutData, paperData);
            Mat printMat = (Mat)markPrintMatList[0];
            int left_margin = (int)markPrintMatList[1];
            int top_margin = (int)markPrintMatList[2];


            if (printMat != null) {

                // Draws the background and photos into printMat in place, shifting photo positions
                // by the margins from makePrintMat.
                makePrintDataOpenCV(mDrawEngine, layoutData, paperData, printMat, left_margin, top_margin, cank, cpdpc);


                // A3モード以外ではGRAPHICを印刷データに重ねる
                ArrayList<String> graphicObjIdList = layoutData.getDrawObjectIdList();
                if (mCollagePrint.isA3Mode() == false && graphicObjIdList != null && graphicObjIdList.size() > 0) {
                    drawObjectsGraphicCanvas(mDrawEngine, layoutData, paperData, printMat);
                }


                // プリントデータを90°回転して書き込み
                boolean bNeedRotate = orient.equalsIgnoreCase("L") ? true : false;
                if (bNeedRotate) {
                    // Transpose followed by a horizontal flip (flipCode 1) turns the image 90°
                    // clockwise, and the destination swaps rows and columns; for example, a mat of
                    // 3000 rows by 2000 columns becomes 2000 rows by 3000 columns.
                    Size dstS = new Size(printMat.rows(), printMat.cols());

                    Mat temp_mat = new Mat(dstS, CvType.CV_8UC4);
                    Core.transpose(printMat, temp_mat);
                    printMat.release();

                    printMat = new Mat(dstS, CvType.CV_8UC4);
                    Core.flip(temp_mat, printMat, 1);
                    temp_mat.release();
                }

                // For "DL" layouts the page is cut to a fixed 1701x1701 square whose origin is the
                // negated layout top-left; a top-left of (-50,-60) starts the square at (50,60).
                // submat shares pixels with the full page mat instead of copying them.
                if (layoutData.getFunction().equalsIgnoreCase("DL")) {
                    layoutData.getSize();

                    TYPE_POINT pos = layoutData.getTopLeft();
                    int left = (int)(-pos.px);
                    int top = (int)(-pos.py);

                    Rect rectCD = new Rect(left, top, 1701, 1701);

                    Mat submat = printMat.submat(rectCD);
                    printMat = submat;

                    // 濃度設定に応じてガンマ補正する
                    int Density = mEffectParam.getDensity();
                    if (Density > 0) {
                        // Density 1 uses gamma 0.7 and any higher value uses 0.4; each level maps
                        // to 255*(i/255)^(1/gamma), so a smaller gamma darkens more. For example,
                        // with gamma 0.7 level 128 becomes about 255*0.502^1.4286, which is about
                        // 95.
                        double Gamma = 1;
                        if (Density == 1) {
                            Gamma = 0.7;
                        } else {
                            Gamma = 0.4;
                        }

                        Mat imgData;
                        imgData = new Mat(1, 256, CvType.CV_8UC1);
                        imgData.setTo(new Scalar(0));
                        for (int i = 0; i < 256; i++) {
                            double d = i * 1.0 / 255.0;
                            d = Math.pow(d, 1.0 / Gamma);
                            d = d * 255.0;
                            imgData.put(0, i, d);
                        }

                        // LUT applies the 256-entry table to every channel in place.
                        Core.LUT(printMat, imgData, printMat);


                    }
                    // hole is 120 minus the disc label's outer value, and when it is positive the
                    // square is inset by half the derived offset on each side. For example, outer
                    // 116 gives hole 4 and offset (int)(4/25.4*360) = 56, so rectCD, now relative
                    // to the square, starts at (28,28) with size 1645x1645.
                    float hole = (float) (120 - layoutData.getDiscLabelData().getOuter());
                    if (hole > 0) {
                        int offset = (int)(hole/25.4f*360);

                        rectCD.x = offset/2;
                        rectCD.y = offset/2;

                        rectCD.width = 1701 - offset;
                        rectCD.height = 1701 - offset;
                        Mat hole_mat = printMat.submat(rectCD);
                        printMat = hole_mat;
                    }

                }

                // A3モード以外、またはLAYOUT設定が2のときは用紙領域でトリミングする
                boolean bIsA3 = mCollagePrint.isA3Mode();
                SharedPreferences pref = mContext.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
                // Outside A3 mode, or when LAYOUT is 2 (also the default when unset), the image is
                // cut to the rectangle from getPaperPA("P"); the "P" rectangle is used even for
                // "L" pages, which were rotated above by this point.
                if (bIsA3 == false || pref.getInt("LAYOUT", 2) == 2) {
                    TYPE_RECT paperRet = paperData.getPaperPA("P");
                    int width = (int)paperRet.width();
                    int height = (int)paperRet.height();
                    int x = (int)paperRet.rl;
                    int y = (int)paperRet.rt;

                    Rect paperRect = new Rect(x, y, width, height);
                    Mat paperMat = printMat.submat(paperRect);
                    printMat = paperMat;
                }



                SharedPreferences shardPref = mContext.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
                // With DUPLEX 1 every odd document index, meaning the second, fourth and later
                // pages, is turned 180°; otherwise paper size 48 with an "L" page is turned 180°.
                // Because of the else, at most one of the two rotations applies.
                int duplex = shardPref.getInt("DUPLEX", 0);

                int currentPaperSize = collagePrint.getCurrentPaperSize();
                if ((index % 2) == 1 && duplex == 1) {
                    Core.rotate(printMat, printMat, Core.ROTATE_180);
                }
                else if (currentPaperSize == 48 && bNeedRotate) {
                    Core.rotate(printMat, printMat, Core.ROTATE_180);
                }
                 
                // On a three-channel mat this code swaps red and blue, and on a four-channel mat
                // it also drops alpha, giving the BGR order imwrite expects; imwrite chooses BMP
                // from the .bmp extension.
                Imgproc.cvtColor(printMat, printMat, Imgproc.COLOR_RGBA2BGR);

                Imgcodecs.imwrite(filePath, printMat);
                printMat.release();

                // The path is added only after the file has been written, so the list follows
                // processing order.
                printDataPathList.add(retPath);
            }

            index++;
        }

        return printDataPathList;
    }

    /**
     * The base is the decoded background image when the layout uses one, otherwise a white
     * three-channel mat the size of the borderless rectangle. The margins are the negated
     * borderless margin; an offset of (-40,-30) gives a left margin of 40 and a top margin of 30.
     * These margins move photo clip positions into base-mat coordinates.
     */
    private Object[] makePrintMat(CollageLayoutData layoutData, CollagePaperData paperData) {
        Mat backMat;

        String orient = layoutData.getOrient();

        if (layoutData.isBackgroundImage()) {
            LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
            backMat = makeBackgroundImageMat(backgroundData);
        } else {
            backMat = null;
        }
        // A background that could not be loaded also falls back to the white base, so the first
        // array element is not null here.
        if (backMat == null) {
            TYPE_RECT rect = paperData.getPaperBL(orient);
            int backWidth = (int)rect.width();
            int backHeight = (int)rect.height();
            backMat = new Mat(backHeight, backWidth, CvType.CV_8UC3, new Scalar(255,255,255));
        }

        TYPE_POINT offset = paperData.getBorderlessMargin(orient);
        int left_margin = (int)(-offset.px);
        int top_margin = (int)(-offset.py);

        Object[] markPrintMatList = new Object[3];
        markPrintMatList[0] = backMat;
        markPrintMatList[1] = left_margin;
        markPrintMatList[2] = top_margin;

        return markPrintMatList;
    }


    /**
     * The order of steps decides which layer ends on top. With a background image, photos are
     * drawn first and the image is then alpha-blended over them, so its transparent parts show the
     * photos. Without one, the pattern is tiled first and the photos cover it. ID card mode skips
     * the background in both cases.
     */
    private void makePrintDataOpenCV(CollagePrintDrawEngine drawEngine, CollageLayoutData layoutData, CollagePaperData paperData, Mat printMat, int offset_x, int offset_y, CollagePrintData.CollagePrintDataCancelCkeckCallback cancel, CollagePrintData.CollagePrintDataProgressCallback progress) {


        if (layoutData.isBackgroundImage()) {
            drawPhoto(printMat, layoutData, offset_x, offset_y, cancel, progress);
            
            //IDカードモードの背景は要らない
            if(mCollagePrint.isModeIDCard() == false){
            	darwBackgroundImageDiv(printMat, layoutData.getBackgroundData());
            } 
        } else {
        
        //IDカードモードの背景は要らない
            if(mCollagePrint.isModeIDCard() == false){
            	darwBackground(drawEngine, printMat, layoutData);
            } 

            drawPhoto(printMat, layoutData, offset_x, offset_y, cancel, progress);
        }

    }

    /**
     * Dispatches on the background's own type: an image is blended at the top-left of printMat,
     * and any other type is tiled as a pattern. A null background draws nothing.
     */
    private void darwBackground(CollagePrintDrawEngine drawEngine, Mat printMat, CollageLayoutData layoutData) {
        LayoutBackgroundData backgroundData = layoutData.getBackgroundData();

        if (backgroundData == null) return;

        if(backgroundData.isBackgroundImage()) {
            darwBackgroundImage(printMat, backgroundData);
        } else {
            darwBackgroundPattern(drawEngine, printMat, backgroundData);
        }
    }

    /**
     * Looks for the image in the layout item folder first and then in the document's folder. A
     * bounds-only decode checks the size without loading pixels. If the bounds are valid but
     * OpenCV cannot read the file, a white mat of those bounds is returned; if the bounds are
     * unreadable, the result is null.
     */
    private Mat makeBackgroundImageMat(LayoutBackgroundData backgroundData) {
        Mat backMat = null;

        String layoutId = mCollagePrint.getCurrentLayoutId();
        String layoutFolder = mCollagePrint.getLayoutItemFolder(mContext, layoutId);
        String imagePath = layoutFolder + backgroundData.getBackgroundImage();
        if (CollageImageInfo.isExists(imagePath) == false) {
            imagePath = mDocumentFolder + File.separator + mDocumentName + File.separator + backgroundData.getBackgroundImage();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if(options.outWidth > 0 && options.outHeight > 0){
	        Mat imageMat = EPCommonUtil.openCVimreadIF(imagePath);
	        if (imageMat != null && imageMat.rows() > 0 && imageMat.cols() > 0) {
	            // OpenCV loads colour in BGR order, so the mat is converted to RGB to match the
	            // order the other drawing steps use.
	            Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_BGR2RGB);
	            backMat = imageMat;
            }else{
                backMat = new Mat(options.outHeight, options.outWidth, CvType.CV_8UC3, new Scalar(255,255,255));
            }
        }

        return backMat;
    }

    /**
     * Splits a height oh into bands of roughly 256 rows: divNum = ceil(oh/256), divHeight =
     * oh/divNum, and the last band takes what is left. If that last band would be under 16 rows,
     * divNum drops by one and divHeight is added to it. For example, oh 1000 gives 4 bands of 250
     * rows, and oh 513 gives 3 bands of 171 rows.
     */
    private int[] getDivideCount(int ow, int oh){
    	int divHeight = 256;
    	int divNum = 0;

    	// ## divide ##    
        if(oh % divHeight == 0){
        	divNum =  oh/divHeight;
        } else {
        	divNum =  oh/divHeight + 1;
        }

        divHeight = oh / divNum;
    	int remainHeight = oh - ((divNum - 1)*divHeight);
    	if(remainHeight < 16){
    		divNum = divNum - 1;
    		remainHeight = remainHeight + divHeight;
    	}
    	
    	int[] ret = new int[3];
        ret[0] = divNum;
        ret[1] = divHeight;
        ret[2] = remainHeight;
        return ret;
    }

    /**
     * Heap the JVM can still grow into: maxMemory minus the part of the current heap in use
     * (totalMemory minus freeMemory), as a float number of bytes.
     */
    public static float getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        float free = (float)runtime.maxMemory() - ((float)runtime.totalMemory() - (float)runtime.freeMemory());
        return free;
    }

    /**
     * Returns a quarter of the free heap when that exceeds 10 MiB, all of the free heap when it is
     * under 10 MiB, and exactly 10 MiB otherwise. For example, 100 MiB free gives 25 MiB, 30 MiB
     * gives 10 MiB and 6 MiB gives 6 MiB.
     */
    public static  float getBandMemory() {
        float ret;

        float freeMemory = getFreeMemory();
        float work = freeMemory / 4.0f;
        if (work > DIV_MEMORY_SIZE) {
            ret = work;
        } else if (freeMemory < DIV_MEMORY_SIZE){
            ret = freeMemory;
        } else {
            ret = DIV_MEMORY_SIZE;
        }

        return ret;
    }
    /**
     * Copies the background image into printMat from the top, one band of rows at a time through
     * BitmapRegionDecoder, so the whole image is never decoded at once. Each band is alpha-blended
     * over what printMat already holds, which includes the photos drawn before. In A3 split mode
     * the source is instead this page's half of a poster thumbnail, prepared and saved to a cache
     * file first.
     */
    private void darwBackgroundImageDiv(Mat printMat, LayoutBackgroundData backgroundData) {

        String layoutId = mCollagePrint.getCurrentLayoutId();

        String imagePath = "";
        // Poster path: the thumbnail chosen by the APF setting is split into two halves, and this
        // page's half is trimmed by 42 pixels on one edge. It is then turned 90° clockwise, given
        // a border and resized to the original background image's size before being saved as a
        // BMP.
        if (mCollagePrint.isA3Split()) {
            String layoutFolder = mCollagePrint.getLayoutItemFolder(mContext, layoutId);
            String imagePathPoster = layoutFolder + backgroundData.getBackgroundImage();
            imagePathPoster = CollageImageInfo.isExists(imagePathPoster) ? imagePathPoster :mDocumentFolder + File.separator + mDocumentName + File.separator + backgroundData.getBackgroundImage();

            Bitmap bmPoster = PhotoBookThumbnailManager.getInstance().getPageBitmapMap().get(getPosterImageIndexBasedOnApf());
            if (bmPoster != null) {
                Bitmap bmOrigin = BitmapFactory.decodeFile(imagePathPoster);

                // ポスター画像を2分割して現在ページ分を使う
                Bitmap bmTrim[] = BitmapUtils.splitSourceSymmetric(bmPoster);
                // bmPos is 1 for the first processed page and 0 otherwise and only picks the trim
                // side, while bmTrim[currentPageIndex] picks the half, so currentPageIndex must be
                // 0 or 1 here.
                int bmPos = currentPageIndex == 0 ? 1 : 0;

                //トリムの方向は画像方向に関係
                BitmapUtils.BitmapSide side = BitmapUtils.BitmapSide.BOTTOM;
                // Portrait posters are trimmed at TOP for the first page and at BOTTOM otherwise;
                // landscape posters are trimmed at LEFT and RIGHT in the same way.
                if (BitmapUtils.isBitmapPortrait(bmPoster)) {
                    side = bmPos != 0 ? BitmapUtils.BitmapSide.TOP : BitmapUtils.BitmapSide.BOTTOM;
                } else {
                    side = bmPos != 0 ? BitmapUtils.BitmapSide.LEFT : BitmapUtils.BitmapSide.RIGHT;
                }
                Bitmap bm = bmTrim[currentPageIndex];
                bm = BitmapUtils.cropByPx(bm, side, 42);
                bm = BitmapUtils.rotateBitmap90Clockwise(bm);
                bm = BitmapUtils.addBorder(bm);
                bm = BitmapUtils.resizeBitmap(bm, bmOrigin.getWidth(), bmOrigin.getHeight());
                imagePath = BitmapUtils.saveBitmapToCacheBMP(bm, "poster_thumbnail");
            }
        } else {
            String layoutFolder = mCollagePrint.getLayoutItemFolder(mContext, layoutId);
            imagePath = layoutFolder + backgroundData.getBackgroundImage();
            imagePath = CollageImageInfo.isExists(imagePath) ? imagePath :mDocumentFolder + File.separator + mDocumentName + File.separator + backgroundData.getBackgroundImage();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Band layout comes from the image height alone; each band spans the image's full width.
        int [] div = getDivideCount(options.outWidth, options.outHeight);
        int divNum = div[0];
        int divHeight = div[1];
        int remainHeight = div[2]; 
		
    	// rect is the destination in printMat and area is the matching source region in the image,
    	// whose right and bottom are exclusive. Both start as the first band and move down by
    	// divHeight after each band is copied.
    	Rect rect = new Rect(0, 0, options.outWidth, divHeight);
    	android.graphics.Rect area = new android.graphics.Rect(0, 0, options.outWidth, divHeight);

        for(int i=0; i<divNum; i++){
        	// The last band takes the remainder height from getDivideCount, which may be larger
        	// than divHeight.
        	if(i == divNum - 1){
        		rect.height = remainHeight;
        		area.bottom = area.top + remainHeight;
        	}
        	
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;
                // A decoder is opened for each band, and decodeRegion loads only that band's rows.
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imagePath, false);
                if(decoder != null){
                    bitmap = decoder.decodeRegion(area, opt);
                    // 最終領域で取得に失敗した場合は下端を1pxずつ縮めて再試行する
                    if(bitmap == null && i == divNum - 1){
                        for(int z=0; z<4; z++){
                            area.bottom = area.bottom - 1;
                            bitmap = decoder.decodeRegion(area, opt);
                            if(bitmap != null){
                                break;
                            }
                        }
                    }
                }
                
                Bitmap.Config config = null;
                if(bitmap != null){
                	config = bitmap.getConfig();
	                // A band that is not ARGB_8888, including one with a null config, is redrawn
	                // onto an ARGB_8888 bitmap of the band's size, so copyBitmapToMat4channels
	                // always receives ARGB_8888.
	                if(config == null || !config.equals(Bitmap.Config.ARGB_8888)){
	                	Bitmap workBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
	                    if(workBitmap != null) {
	                        Canvas canvas = new Canvas(workBitmap);
	                        canvas.drawBitmap(bitmap, 0, 0, null);
	                        bitmap.recycle();
	                        bitmap = workBitmap;
                        } else {
                    		bitmap.recycle();
                        	bitmap = null;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
			}
            
            // Both rectangles move down only after a band has been decoded and copied.
            if(bitmap != null){
            	copyBitmapToMat4channels(printMat, rect, bitmap);
            	rect.y = rect.y + divHeight;
            	area.offset(0, divHeight);
            }
        }
    }

    /**
     * Alpha-blends source over the rect region of printMat. The region is first turned into an
     * ARGB bitmap, source is drawn onto it with a Canvas using normal source-over blending, and
     * the result is converted back to RGB and copied into the region. Parts of source beyond the
     * rect are clipped by the canvas. rect must lie within printMat, and source is recycled here,
     * so callers must not use it afterwards.
     */
    private void copyBitmapToMat4channels(Mat printMat, Rect rect, Bitmap source) {
        Mat canmat = printMat.submat(rect);
        Bitmap canvasbitmap = Bitmap.createBitmap(canmat.cols(), canmat.rows(), Bitmap.Config.ARGB_8888);
        // matToBitmap loads the pixels already in printMat, so source blends with the existing
        // page instead of a blank bitmap.
        Utils.matToBitmap(canmat, canvasbitmap);
        Canvas canvas = new Canvas(canvasbitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Mat logomat = new Mat(source.getHeight(), source.getWidth(), CvType.CV_8UC4, Scalar.all(255));
        // Passing true un-premultiplies alpha, restoring straight colour values from Android's
        // premultiplied bitmap before the alpha is dropped.
        Utils.bitmapToMat(canvasbitmap, logomat, true);
        Imgproc.cvtColor(logomat, logomat, Imgproc.COLOR_RGBA2RGB);
        canvasbitmap.recycle();
        logomat.copyTo(canmat);
        logomat.release();
        source.recycle();
    }
    /**
     * Reads the background image with its alpha channel (IMREAD_UNCHANGED) and alpha-blends it
     * over the top-left of printMat. BGRA2RGBA yields four channels even from a three-channel
     * file, adding full alpha, which copyTo4channels needs.
     */
    private void darwBackgroundImage(Mat printMat, LayoutBackgroundData backgroundData) {

        String layoutId = mCollagePrint.getCurrentLayoutId();

        String layoutFolder = mCollagePrint.getLayoutItemFolder(mContext, layoutId);
        String imagePath = layoutFolder + backgroundData.getBackgroundImage();
        imagePath = CollageImageInfo.isExists(imagePath) ? imagePath :mDocumentFolder + File.separator + mDocumentName + File.separator + backgroundData.getBackgroundImage();

        Mat imageMat = EPCommonUtil.openCVimreadIF(imagePath, Imgcodecs.IMREAD_UNCHANGED);

        if (imageMat != null && imageMat.rows() > 0 && imageMat.cols() > 0) {
            Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_BGRA2RGBA);

            int image_width = imageMat.cols();
            int image_height = imageMat.rows();

            int canvas_width = printMat.cols();
            int canvas_height = printMat.rows();

            int copy_area_w = canvas_width;
            int copy_area_h = canvas_height;

            // Either branch ends with the image's width, since the two values are equal in the
            // first case, and the height check below works the same way; the copied region is
            // therefore the image's size.
            if (image_width == canvas_width) {
                copy_area_w = canvas_width;
            } else {
                copy_area_w = image_width;
            }

            if (image_height == canvas_height) {
                copy_area_h = canvas_height;
            } else {
                copy_area_h = image_height;
            }

            Rect roi_canvas = new Rect(0, 0, copy_area_w, copy_area_h);
            Rect roi_image = new Rect(0, 0, copy_area_w, copy_area_h);

            Mat canmat = printMat.submat(roi_canvas);
            Mat logomat = imageMat.submat(roi_image);
            copyTo4channels(logomat, canmat);

            imageMat.release();
        }
    }
    /**
     * Decodes the tile bitmap for pattern and custom backgrounds, with pattern files falling back
     * to the document folder when the stored path is missing. The bitmap is handed to the overload
     * that turns it into a tile and repeats it. For colour backgrounds backgroundBitmap stays null
     * and is passed on as null.
     */
    private void darwBackgroundPattern(CollagePrintDrawEngine drawEngine, Mat printMat, LayoutBackgroundData backgroundData) {
        Bitmap backgroundBitmap = null;
        if (backgroundData.isTypePattern()) {
            String path = backgroundData.getDataPath();
            if (new File(path).exists() == false) {
                path = mDocumentFolder + File.separator + mDocumentName + File.separator + backgroundData.getPatternFileName();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            backgroundBitmap = BitmapFactory.decodeFile(path, options);
        } else if (backgroundData.isTypeCustom()) {
            String path = backgroundData.getDataPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            backgroundBitmap = BitmapFactory.decodeFile(path, options);
        }
        darwBackgroundPattern(mContext, backgroundBitmap, drawEngine, printMat, backgroundData);
    }
    /**
     * Gets the tile bitmap from the draw engine, converts it to a Mat and repeats it over printMat
     * using the background's angle, scale and layout options. For custom backgrounds it first
     * loads the background's JSON data to read the crop mask id. In A3 reduce-print mode with a
     * poster thumbnail available, the tile is replaced by that thumbnail resized to the full
     * borderless size, so without rotation or scaling a single tile fills the page.
     */
    private void darwBackgroundPattern(Context context,
                                       Bitmap backgroundBitmap,
                                       CollagePrintDrawEngine drawEngine,
                                       Mat printMat, LayoutBackgroundData backgroundData){

        //カスタマイズ背景の加工情報を取得
        String cutmaskId = "";
    	if (backgroundData.isTypeCustom()) {
    		String bgFolderId = backgroundData.getBackgroundFileName();
            String bgFolder  = CollagePrint.getCustomBackgroundFolder(context) + File.separator + bgFolderId;
    		// A custom background folder that no longer exists falls back to the document's own
    		// folder for the JSON data.
    		if (CollageImageInfo.isExists(bgFolder) == false) {
    			bgFolder = mDocumentFolder +  File.separator + mDocumentName;
            }
    		LayoutImageData imageData = new LayoutImageData();
            imageData.setImageDataTypeCustomBackground();
            imageData.setId(bgFolderId);
    		imageData.loadJson(bgFolder);
    		String imagePath = bgFolder + File.separator + imageData.getCustomImageFileName();
    		imageData.setImagePath(imagePath);
    		
    		String mask_id = imageData.getCropEditMaskId();
    		cutmaskId = (mask_id != null) ? mask_id : "";
    	}

        
        Bitmap bmp = drawEngine.getBackgroundPatternBitmap(backgroundBitmap);
        // The source bitmap is recycled as soon as the engine has produced the tile from it.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        // poster
        if (mCollagePrint.isA3Mode() && mCollagePrint.isReducePrint()) {
            Bitmap bitmap = PhotoBookThumbnailManager.getInstance().getPageBitmapMap().get(getPosterImageIndexBasedOnApf());
            if (bitmap != null) {
                String orient = mCollageLayoutData.getOrient();
                TYPE_RECT rect = mCollagePaperData.getPaperBL(orient);
                int backWidth = (int)rect.width();
                int backHeight = (int)rect.height();
                bmp = BitmapUtils.resizeBitmap(bitmap, backWidth, backHeight);
            }
	    }
        
        

        Mat logomat = null;
        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            logomat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4, Scalar.all(255));
            if(cutmaskId.equalsIgnoreCase("1")){
            	// マスクIDが"1"の場合は白背景に画像を重ねる
            	Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(),Bitmap.Config.ARGB_8888);
            	if (bitmap != null) {
	            	Canvas canvas = new Canvas(bitmap);
	            	canvas.drawColor(Color.WHITE);
	            	canvas.drawBitmap(bmp, 0, 0, null);
	                // Blending onto white removes the transparency; after the RGBA2RGB conversion
	                // the mat has three channels, so darwBackground copies it straight across
	                // without alpha blending.
	                Utils.bitmapToMat(bitmap, logomat, true);
	                bitmap.recycle();
            	}
                Imgproc.cvtColor(logomat, logomat, Imgproc.COLOR_RGBA2RGB);
            } else {
	            // Other custom tiles keep their alpha and are blended by darwBackground, while
	            // colour and pattern tiles are reduced to RGB just below and so overwrite the
	            // canvas.
	            Utils.bitmapToMat(bmp, logomat, true);
            }
            bmp.recycle();
        }

        if(logomat != null && !backgroundData.isTypeCustom()){
        	Imgproc.cvtColor(logomat, logomat, Imgproc.COLOR_RGBA2RGB);
        }
        
        float angle =  backgroundData.getOptionAngle();
        float density = backgroundData.getOptionDensity();
        float scale = backgroundData.getOptionScale();
        String layout = backgroundData.getOptionLayout();


        // Colour, pattern and custom types all take the same tiling call, and backgrounds of any
        // other type draw nothing.
        if (backgroundData.isTypeColor()) {
            if (logomat != null) {
                darwBackground(logomat, printMat, angle, density, scale, layout);
                logomat.release();
            }
        } else if (backgroundData.isTypePattern()) {
            if (logomat != null) {
                darwBackground(logomat, printMat, angle, density, scale, layout);
                logomat.release();
            }
        }  else if (backgroundData.isTypeCustom()) {
            if (logomat != null) {
                darwBackground(logomat, printMat, angle, density, scale, layout);
                logomat.release();
            }
        } 
    }
    /**
     * Builds the tile directly without the draw engine: a solid colour square (850 pixels for
     * pattern size "L", otherwise 567), the pattern file read by OpenCV, or the custom file
     * decoded with alpha. All three are then tiled with the background's options.
     */
    private void darwBackgroundPattern(Mat printMat, LayoutBackgroundData backgroundData) {

        Mat logomat = null;

        // 回転方法
        // 0     そのまま
        // 90   時計回りに90度
        // 180 180度
        // 270 反時計回りに90度 = 時計回りに270度
        float angle =  backgroundData.getOptionAngle();
        // 粗密
        float density = backgroundData.getOptionDensity();
        // 大きさ
        float scale = backgroundData.getOptionScale();
        // 配置
        String layout = backgroundData.getOptionLayout();

        if (backgroundData.isTypeColor()) {
            int color = backgroundData.getColor();
            int sz = backgroundData.getBackgroundPatternSize().equalsIgnoreCase("L") ? 850 : 567;
            logomat = new Mat(sz, sz, CvType.CV_8UC3);
            // Color.red, green and blue fill the three channels in RGB order; the fourth scalar
            // value has no channel to fill on a three-channel mat.
            logomat.setTo(new Scalar(Color.red(color), Color.green(color), Color.blue(color), 0));

            darwBackground(logomat, printMat, angle, density, scale, layout);
            logomat.release();
        } else if (backgroundData.isTypePattern()) {

            String path = backgroundData.getDataPath();
            if (new File(path).exists() == false) {
                path = mDocumentFolder + File.separator + mDocumentName + File.separator + backgroundData.getPatternFileName();
            }

            logomat = EPCommonUtil.openCVimreadIF(path);
            if (logomat != null && logomat.rows() > 0 && logomat.cols() > 0) {

                // BGRA2RGB swaps the colour order and drops any alpha, so the pattern tiles
                // overwrite the canvas rather than blend.
                Imgproc.cvtColor(logomat, logomat, Imgproc.COLOR_BGRA2RGB);
                darwBackground(logomat, printMat, angle, density, scale, layout);

                logomat.release();
            }
        }  else if (backgroundData.isTypeCustom()) {

            String path = backgroundData.getDataPath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap backgroundBitmap = BitmapFactory.decodeFile(path, options);
            // After a full decode options.outWidth and outHeight hold the bitmap size, which sizes
            // the Mat that bitmapToMat fills.
            if (backgroundBitmap != null && options.outWidth > 0 && options.outHeight > 0) {

                logomat = new Mat(options.outHeight, options.outWidth, CvType.CV_8UC4, Scalar.all(255));
                Utils.bitmapToMat(backgroundBitmap, logomat, true);
                backgroundBitmap.recycle();

                darwBackground(logomat, printMat, angle, density, scale, layout);
                logomat.release();
            }
        }
    }

    /**
     * Rotates and then scales the tile; both steps may release their input and return a new Mat.
     * The tile is then repeated across printMat in rows from the top-left, with tiles cut at the
     * right and bottom edges. Four-channel tiles are alpha-blended through copyTo4channels, and
     * other tiles overwrite the canvas.
     */
    private void darwBackground(Mat logomat, Mat printMat, float angle, float density, float scale, String layout) {

        logomat = rotateMat(logomat, angle, false);

        logomat = scaleMat(logomat, scale, false);

        int logo_w = logomat.cols();
        int logo_h = logomat.rows();

        int copy_area_w = logo_w;
        int copy_area_h = logo_h;

        int canvas_width = printMat.width();
        int canvas_height = printMat.height();

        // area_logo is the part of the tile to copy and area_canvas is its destination; their
        // sizes shrink together at the edges so the two submats keep the same size.
        Rect area_logo = new Rect(0, 0, copy_area_w, copy_area_h);
        Rect area_canvas = new Rect(0, 0, copy_area_w, copy_area_h);
        area_canvas.y = 0;
        int y_count = 0;
        while (area_canvas.y < canvas_height) {
            // For example, a canvas 1000 rows high with a 300-row tile gives rows at y 0, 300, 600
            // and 900, and the last row is cut to 100 rows.
            if (area_canvas.y + logo_h > canvas_height) {
                int diffH = (area_canvas.y + logo_h) - canvas_height;
                area_logo.height -= diffH;
                area_canvas.height -= diffH;
            }
            // Widths are reset for every row because the previous row's last tile may have been
            // narrowed.
            area_logo.width = copy_area_w;
            area_canvas.width = copy_area_w;
            area_canvas.x = 0;

            int x_count = 0;
            while (area_canvas.x < canvas_width) {
                if (area_canvas.x + logo_w > canvas_width) {
                    int diffW = (area_canvas.x + logo_w) - canvas_width;
                    area_logo.width -= diffW;
                    area_canvas.width -= diffW;
                }


                // 配置が"T"以外のときは市松模様に配置する
                boolean bCopy = true;
                if (layout.equalsIgnoreCase("T") == false) {
                    // Checkerboard: a tile is drawn when x_count and y_count have the same parity,
                    // so row 0 draws columns 0, 2, 4 and row 1 draws columns 1, 3, 5; the other
                    // cells keep what printMat already holds.
                    if ((y_count % 2) == 0) {
                        if ((x_count % 2) == 0) {
                            bCopy = true;
                        } else {
                            bCopy = false;
                        }
                    } else {
                        if ((x_count % 2) != 0) {
                            bCopy = true;
                        } else {
                            bCopy = false;
                        }
                    }
                }

                if (bCopy) {
                    Mat logomat2_temp = logomat.submat(area_logo);
                    Mat canmat = printMat.submat(area_canvas);


                    if (logomat.channels() == 4) {
                        copyTo4channels(logomat2_temp, canmat);
                    } else {
                        logomat2_temp.copyTo(canmat);
                    }
                }

                // The position moves by the full tile width even after a narrowed tile, which ends
                // the row once the right edge is passed.
                area_canvas.x += logo_w;

                x_count++;
            }

            area_canvas.y += logo_h;

            y_count++;
        }
    }

    /**
     * Returns srcMat unchanged for a scale of zero or below and for exactly 1. Otherwise it
     * resizes with INTER_AREA to the truncated product size and releases srcMat; for example, a
     * 567x567 tile at 0.5 becomes 283x283.
     */
    private Mat scaleMat(Mat srcMat, float scale, boolean apf) {
        Mat scaleMat = srcMat;

        if (scale > 0 && scale != 1) {
            int cols = (int)(srcMat.cols() * scale);
            int rows = (int)(srcMat.rows() * scale);
            scaleMat = new Mat(rows, cols, CvType.CV_8UC4, new Scalar(0,0,0,255));
            Imgproc.resize(srcMat, scaleMat, new Size(cols, rows),1,1, Imgproc.INTER_AREA);
            srcMat.release();
        }

        return scaleMat;
    }

    /**
     * Rotates only by exactly 90, 180 or 270 degrees, and any other angle returns srcMat
     * untouched. 90 is a transpose plus a horizontal flip (clockwise), 270 is a transpose plus a
     * vertical flip (counter-clockwise), and 180 flips both axes in place. apf only picks the
     * element type of the preallocated mats.
     */
    private Mat rotateMat(Mat srcMat, float angle, boolean apf) {
        Mat logoMat = srcMat;

        if (angle != 0) {
        	
        	int cvTypeSimple = apf ? CvType.CV_8UC3 : CvType.CV_8UC4;
        	
        	
            if (angle == 90f) {
                Size dstS = new Size(srcMat.rows(), srcMat.cols());
                Mat copy_mat = new Mat(dstS, cvTypeSimple);
                Core.transpose(srcMat, copy_mat);
                srcMat.release();
                
                logoMat = new Mat(dstS, cvTypeSimple);
                Core.flip(copy_mat, logoMat, 1);
                copy_mat.release();
            } else if (angle == 180f) {
                Core.flip(srcMat, logoMat, -1);
            } else if (angle == 270f) {
                Size dstS = new Size(srcMat.rows(), srcMat.cols());
                Mat copy_mat = new Mat(dstS, cvTypeSimple);
                Core.transpose(srcMat, copy_mat);
                srcMat.release();
                
                logoMat = new Mat(dstS, cvTypeSimple);
                Core.flip(copy_mat, logoMat, 0);
                copy_mat.release();
            }
        }

        return logoMat;
    }
    /**
     * Draws the photo frames in list order and checks cancel before each one; a cancel stops the
     * loop, leaving the remaining frames undrawn. Progress runs up to 90 across the photos, so the
     * second of four reports (int)(2*90/4) = 45. An exception in one frame is logged and the loop
     * moves on to the next frame.
     */
    private void drawPhoto(Mat printMat, CollageLayoutData layoutData, int left_margin, int top_margin, CollagePrintData.CollagePrintDataCancelCkeckCallback cancel, CollagePrintData.CollagePrintDataProgressCallback progress) {
        // 写真
        ArrayList<LayoutPhotoData> photoDataList = layoutData.getPhotoDataList();

        

        for (int i = 0; i < photoDataList.size(); i++) {
            if (cancel != null) {
                if (cancel.notifyCollagePrintDataCancelCkeck()) {
                    break;
                }
            }

            try {
                boolean bBackgroundImage = false;
                LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
                if (backgroundData != null) {
                    bBackgroundImage = backgroundData.isBackgroundImage();
                }
                LayoutPhotoData photoData = photoDataList.get(i);
                if (photoData != null) {
                    drawPhoto(printMat, photoData, left_margin, top_margin, bBackgroundImage, i);
                }
                if (progress != null) {
                    int prog = (int) ((i + 1) * 90.f / photoDataList.size());
                    progress.notifyCollagePrintDataProgress(prog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws one photo into its clip rectangle. The clip is shifted by the margins and cut to
     * printMat's bounds. The image is decoded with downsampling, corrected for EXIF rotation and
     * optionally APF-processed. It is then warped by one affine matrix that combines the cover-fit
     * scale, the user's scale, rotation about the image centre and the user's offset.
     */
    private void drawPhoto(Mat printMat, LayoutPhotoData photoData, int left_margin, int top_margin, boolean isBackGroundImage, int photoIndex) {
        // In A3 mode a non-empty page bitmap map means individual photos are not drawn.
        if (mCollagePrint.isA3Mode() && !PhotoBookThumbnailManager.getInstance().getPageBitmapMap().isEmpty()) return;
        
        try {
            float offset_x = Math.round(photoData.clip_topleft.px + left_margin);
            float offset_y = Math.round(photoData.clip_topleft.py + top_margin);
            float offset_w = Math.round(photoData.clip_size.sw);
            float offset_h = Math.round(photoData.clip_size.sh);

            int copy_area_x = 0;
            int copy_area_y = 0;
            int copy_area_w = (int)offset_w;		
            int copy_area_h = (int)offset_h;

            int canvas_left = (int)offset_x;
            int canvas_top = (int)offset_y;
            int canvas_width = printMat.cols();
            int canvas_height = printMat.rows();


            // ページ外へはみ出しチェック
            if (canvas_left < 0) {
                copy_area_x = 0 - canvas_left;
                copy_area_w = copy_area_w + canvas_left;
                canvas_left = 0;
            }
            if (canvas_top < 0) {
                copy_area_y = 0 - canvas_top;
                copy_area_h = copy_area_h + canvas_top;
                canvas_top = 0;
            }
            // A frame running past the right or bottom edge is narrowed or shortened by the
            // overhang.
            int canvas_right_diff = canvas_width - (canvas_left + copy_area_w);
            if (canvas_right_diff < 0) {
                copy_area_w = copy_area_w + canvas_right_diff;
            }
            int canvas_bottom_diff = canvas_height - (canvas_top + copy_area_h);
            if (canvas_bottom_diff < 0) {
                copy_area_h = copy_area_h + canvas_bottom_diff;
            }

            // area_canvas and area_bitmap have the same clipped size: the first addresses
            // printMat, the second the same pixels inside a work mat the size of the whole frame.
            Rect area_canvas = new Rect(canvas_left, canvas_top, copy_area_w, copy_area_h);
            Rect area_bitmap = new Rect(copy_area_x, copy_area_y, copy_area_w, copy_area_h);
            String imagePath;
            // In ID card mode the photo comes from the page bitmap map, with the index moved up by
            // 2 when APF is 0, and is turned clockwise for the "L" orientation. It is then saved
            // to a cache file, which is decoded below like any other photo path, with no offset,
            // rotation or extra scale.
            if(mCollagePrint.isModeIDCard()){
                HashMap<Integer, Bitmap> bitmaps = PhotoBookThumbnailManager.getInstance().getPageBitmapMap();
                if((mContext.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE)).getInt("APF", 1) == 0){
                    photoIndex = photoIndex + 2;
                }

                Bitmap bitamp =null;
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("IDCardPrintSetting", Context.MODE_PRIVATE);
                String orientation = sharedPreferences.getString("ORIENTATION", "P");
                if(orientation.equals("L")) {
                    bitamp = BitmapUtils.rotateBitmap90Clockwise(bitmaps.get(photoIndex));
                }else{
                    bitamp = bitmaps.get(photoIndex);
                }
                imagePath = "";
                if (bitamp != null) {
                    imagePath = BitmapUtils.saveBitmapToCache(bitamp, "idcard_thumbnail");
                }
            }else{
                imagePath = photoData.image_imagepath;
            }

            if(isBackGroundImage){
                // 背景画像の写真枠部分を白で塗りつぶす
                Mat canvas_photo_mat = printMat.submat(area_canvas);
                canvas_photo_mat.setTo(Scalar.all(255));
            }

            if (imagePath != null && !imagePath.isEmpty()) {

                float image_offset_x = 0f;
                float image_offset_y = 0f;
                float image_angle = 0f;
                float image_scale = 1f;
                if(mCollagePrint.isModeIDCard()) {
                    image_offset_x = 0f;
                    image_offset_y = 0f;
                    image_angle = 0f;
                    image_scale = 1f;
                }else{
                    image_offset_x = Math.round(photoData.image_offset.px);
                    image_offset_y = Math.round(photoData.image_offset.py);
                    image_angle = photoData.image_angle;
                    image_scale = photoData.image_scale;
                }
                // A path that does not exist as given is resolved against the document's folder.
                if (!new File(imagePath).exists()) {
                    imagePath = mDocumentFolder + File.separator + mDocumentName + File.separator + imagePath;
                }

                int sampleSize = 1;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);

                int iw = options.outWidth;	
                int ih = options.outHeight;	

                try {
                    ExifInterface exif = new ExifInterface(imagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Width and height are swapped for EXIF 90° and 270° so the sampling scale
                    // matches the image as check_rotate will turn it.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        iw = options.outHeight;	
                        ih = options.outWidth;	
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                float frameW = offset_w;
                float frameH = offset_h;
                float scale = calculationDefaultScale(iw, ih, frameW, frameH);


                // inSampleSize is 1/scale truncated and at least 1. For example, a 4000x3000 image
                // in a 1000x800 frame has scale 800/3000, about 0.267, giving 3, which
                // BitmapFactory rounds down to the power of two 2.
                sampleSize = (int)Math.max(1f, 1f / scale);
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath, options);
                if (bitmap2 != null) {
                    bitmap2 = check_rotate(imagePath, bitmap2);
                    if (!mCollagePrint.isModeIDCard() && mEffectParam.isApf()) {
                        Bitmap bitmap3 = ApfImage.getApfBitmap(bitmap2);
                        if (bitmap3 != null) {
                            bitmap2.recycle();
                            bitmap2 = bitmap3;
                        }
                    }

                    // bitmapToMat produces RGBA, so it is converted to a three-channel RGB copy
                    // that matches printMat.
                    Mat image_photo_mat2 = new Mat(bitmap2.getHeight(), bitmap2.getWidth(), CvType.CV_8UC3);
                    Mat image_photo_mat = new Mat(bitmap2.getHeight(), bitmap2.getWidth(), CvType.CV_8UC3);
                    Utils.bitmapToMat(bitmap2, image_photo_mat2);
                    Imgproc.cvtColor(image_photo_mat2, image_photo_mat, Imgproc.COLOR_RGBA2RGB);

                    image_photo_mat2.release();

                    Mat temp = new Mat(2, 3, CvType.CV_32FC1);
                    // The scale is recomputed from the decoded size, which accounts for the
                    // downsampling, and then multiplied by the user's image_scale. The angle is
                    // negated because getRotationMatrix2D treats positive angles as
                    // counter-clockwise.
                    scale = calculationDefaultScale(image_photo_mat.width(), image_photo_mat.height(), frameW, frameH);
                    scale *= image_scale;
                    Point point = new Point(image_photo_mat.width() / (double)2, image_photo_mat.height() / (double)2);
                    temp = Imgproc.getRotationMatrix2D(point, -image_angle, scale);

                    // The translation moves the image centre to the frame centre by subtracting
                    // half the size difference, then adds the user's offset. For example, a
                    // 2000x1500 decoded image in a 1000x800 frame shifts by -500 and -350 before
                    // the offsets are added.
                    double diff_area_w = ((image_photo_mat.width() - frameW) / (double)2);
                    double diff_area_h = ((image_photo_mat.height() - frameH) / (double)2);

                    double[] value_x = temp.get(0,2);
                    double[] value_y = temp.get(1,2);

                    value_x[0] = value_x[0] + (-diff_area_w) + image_offset_x;
                    value_y[0] = value_y[0] + (-diff_area_h) + image_offset_y;

                    temp.put(0, 2, value_x);
                    temp.put(1, 2, value_y);

                    // 写真枠サイズの作業領域に既存の描画内容を写してから写真を変形描画する
                    Mat roi_temp = new Mat((int)offset_h, (int)offset_w, CvType.CV_8UC3, Scalar.all(255));
                    Mat roiOrg = printMat.submat(area_canvas);
                    // The work mat starts white, and the visible part of printMat is copied into
                    // it. With BORDER_TRANSPARENT, pixels the warped photo does not cover keep the
                    // page's existing content, and off-page parts stay white.
                    roiOrg.copyTo(roi_temp.submat(area_bitmap));

                    Imgproc.warpAffine(image_photo_mat, roi_temp, temp, roi_temp.size(), Imgproc.INTER_CUBIC, Core.BORDER_TRANSPARENT, Scalar.all(255));
                    image_photo_mat.release();

                    // Only the clipped region is written back, so the parts of the frame outside
                    // printMat are discarded.
                    Mat roi_temp2 = roi_temp.submat(area_bitmap);
                    roi_temp2.copyTo(printMat.submat(area_canvas));
                    roi_temp.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies an EXIF rotation of 90, 180 or 270 degrees by rebuilding the bitmap through a
     * rotation Matrix. Other orientation values, including mirrored ones, and EXIF read errors
     * return the input unchanged. The original bitmap is recycled once the rotated copy exists.
     */
    private Bitmap check_rotate(String path, Bitmap bitmaporg) {

        Bitmap bitmap = bitmaporg;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                Bitmap bmp = null;
                Matrix matrix = new Matrix();

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(270);
                        break;
                    default:
                        matrix.setRotate(0);
                        break;
                }

                bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                if (bmp != null) {
                    bitmap.recycle();
                }
                bitmap = bmp;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Blends a four-channel logomat over a three-channel canmat in place using logomat's alpha:
     * result = src*a + dst*(1-a), computed in float and written back as 8-bit. For example, alpha
     * 128 gives a of about 0.502, so source 200 over canvas 100 becomes about 150. Both mats must
     * have the same size.
     */
    private void copyTo4channels(Mat logomat, Mat canmat) {

        int y = canmat.rows();
        int x = canmat.cols();

        List<Mat> src4Channels = new ArrayList<Mat>();
        Mat maskRaw = new Mat();
        Core.split(logomat, src4Channels);
        src4Channels.get(3).convertTo(maskRaw, CvType.CV_32FC1);
        ReleaseMat(src4Channels.get(3));
        // With the alpha plane removed, the three colour planes left are merged into src.
        src4Channels.remove(3);

        // Alpha is divided by 255 so the mask runs 0..1 with the tile's own alpha values.
        Core.multiply(maskRaw, new Scalar(1.0 / 255.0), maskRaw);
        Mat src = new Mat();
        Core.merge(src4Channels, src);
        ReleaseMat(src4Channels.get(0));
        ReleaseMat(src4Channels.get(1));
        ReleaseMat(src4Channels.get(2));

        List<Mat> mask3Channels = new ArrayList<Mat>();
        for (int i = 0; i < 3; i++) {
            // The same single-channel mask is merged three times so it can multiply each colour
            // channel element by element.
            mask3Channels.add(maskRaw);
        }
        Mat mask = new Mat();
        Core.merge(mask3Channels, mask);
        ReleaseMat(mask3Channels.get(0));
        ReleaseMat(mask3Channels.get(1));
        ReleaseMat(mask3Channels.get(2));

        ReleaseMat(maskRaw);

        // A y by 3x single-channel matrix of ones, reshaped to three channels, forms a
        // canvas-sized all-ones image, and subtracting the mask from it gives 1-a.
        Mat onesMat = Mat.ones(y, x * 3, CvType.CV_32FC1);
        Mat canvasInv = new Mat();
        Core.subtract(onesMat.reshape(3, y), mask, canvasInv);
        ReleaseMat(onesMat);

        Mat srcFloat = new Mat();
        Mat dstFloat = new Mat();
        src.convertTo(srcFloat, CvType.CV_32FC1);
        ReleaseMat(src);
        canmat.convertTo(dstFloat, CvType.CV_32FC1);
        Mat sumFloat = new Mat();

        Mat maskedSource = srcFloat.mul(mask);
        ReleaseMat(srcFloat);
        ReleaseMat(mask);

        Mat maskedCanvas = dstFloat.mul(canvasInv);
        ReleaseMat(dstFloat);
        ReleaseMat(canvasInv);

        Core.add(maskedSource, maskedCanvas, sumFloat);
        ReleaseMat(maskedSource);
        ReleaseMat(maskedCanvas);

        // convertTo rounds and clamps the values to 0..255 and writes them into canmat's own
        // pixels, which belong to the caller's page mat.
        sumFloat.convertTo(canmat, CvType.CV_8UC3);
        ReleaseMat(sumFloat);
    }

    private void ReleaseMat(Mat mat) {
        if (mat != null) {
            mat.release();
        }
    }

    /**
     * GRAPHICをバンド単位で描画して印刷データに重ねる
     */
    private ArrayList<String> drawObjectsGraphicCanvas(CollagePrintDrawEngine drawEngine, CollageLayoutData layoutData, CollagePaperData paperData, Mat printMat) {
        ArrayList<String> imagePathList = new ArrayList<>();

        String orient = layoutData.getOrient();
        TYPE_RECT rect = paperData.getPaperBL(orient);


        // The band count comes from getPrintImageInit with the memory budget from getBandMemory.
        float need = getBandMemory();
        int[] oh = getPrintImageInit(rect, (int)need, true);
        int logo_org_w = oh[0];
        int logo_org_h = oh[1];
        int div = oh[2];

        int[] w = new int[div];
        int[] h = new int[div];
        int[] x = new int[div];
        int[] y = new int[div];

        // Bands run left to right for a wide rectangle and top to bottom otherwise, and the last
        // band takes any remainder; for example, 4001 rows in 4 bands gives three bands of 1000
        // rows and one of 1001. The negative xx and yy move the draw canvas so band i shows its
        // own part of the page.
        for (int i = 0; i < div; i++) {
            int xx = 0;
            int yy = 0;
            int ww = 0;
            int hh = 0;
            if (logo_org_w > logo_org_h) {
                // 横長の場合は横にバンドを並べる
                int band_w = logo_org_w / div;
                if(i < div - 1){
                    ww = band_w;
                } else {
                    // 最後は端数あってもいいように計算で
                    ww = logo_org_w - (div - 1) * band_w;
                }
                hh = logo_org_h;
                xx = -(band_w*i);
                yy =  0;
            } else {
                // 縦長の場合は縦にバンドを並べる
                ww = logo_org_w;
                int band_h = logo_org_h / div;
                if(i < div - 1){
                    hh = band_h;
                } else {
                    // 最後は端数あってもいいように計算で
                    hh = logo_org_h - (div - 1) * band_h;
                }
                xx =  0;
                yy = -(band_h*i);
            }

            // 画像からはみ出さない様に、ここでサイズを調整する　その分、画像サイズも詰める
            int ww_diff = ww - printMat.cols();
            ww = ww_diff > 0 ? ww - ww_diff : ww;

            int hh_diff = (-yy + hh) - printMat.rows();
            hh = hh_diff > 0 ? hh - hh_diff : hh;
            
            w[i] = ww;
            h[i] = hh;
            x[i] = xx;
            y[i] = yy;

            Rect rectA3 = new Rect(-x[i], -y[i], w[i], h[i]);
            // Each band is drawn on its own by drawPage and alpha-blended into printMat at the
            // band's position; the returned list stays empty.
            Bitmap drawBitmap = drawPage(drawEngine, w[i], h[i], x[i], y[i]);

            if (drawBitmap != null) {
                // マルチ印刷の背景部分とグラフィック部分を重ねる
                copyBitmapToMat4channels(printMat, rectA3, drawBitmap);
            }
        }

        return imagePathList;
    }
    /**
     * Counts the bands needed so that each holds at most mem bytes at 4 bytes per pixel, taking
     * the ceiling of width*height*4/mem. With ie set, the count is multiplied by 8 and capped at
     * height/256. For example, 2400x3600 with 10 MiB gives ceil(34,560,000/10,485,760) = 4, then
     * 32, capped at 3600/256 = 14.
     */
    private int[] getPrintImageInit(TYPE_RECT rect, int mem, boolean ie) {
        int[] ret = new int[3];
        int logo_org_w = (int)rect.width();
        int logo_org_h = (int)rect.height();
        float size = rect.width() * rect.height() * 4.0f;
        int diff_clip = (int)Math.ceil(size / (float)mem);
        if (ie) {
            diff_clip = diff_clip * 8;
            int div = (int)(rect.height() / 256f);
            diff_clip = diff_clip >= div ? div : diff_clip;
        }

        ret[0] = logo_org_w;
        ret[1] = logo_org_h;
        ret[2] = diff_clip;
        return ret;
    }

    /**
     * Draws the engine's contents into a transparent ww x hh ARGB bitmap with the canvas
     * translated by (x, y), so negative offsets make the bitmap hold the page region starting at
     * (-x, -y). loadContents(1) is called before every band is drawn.
     */
    private Bitmap drawPage(CollagePrintDrawEngine drawEngine, int ww, int hh, int x, int y){
        Bitmap drawBitmap = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawBitmap);
        canvas.translate((x), (y));		// Graphic用にずらす
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        drawEngine.loadContents(1);
        drawEngine.drawContentsCanvas(canvas);
        return drawBitmap;
    }

    /**
     * Writes the mat as an uncompressed PNG (compression level 0) named after the given name with
     * "_m.png" in the work folder.
     */
    private void debug_save(Mat mat, String name) {
        if (mat != null) {
            String path = "";
            path = mWorkFolder  + name + "_m.png";
            MatOfInt param = new MatOfInt(Imgcodecs.IMWRITE_PNG_COMPRESSION, 0);
            Imgcodecs.imwrite(path, mat, param);
        }
    }
    /**
     * Encodes the bitmap as PNG in memory and writes the bytes to a "_b.png" file in the work
     * folder; the stream is closed even if the write throws.
     */
    private void debug_save(Bitmap bitmap, String name) {
        if (bitmap != null) {
            String path = "";
            path = mWorkFolder  + name + "_b.png";
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte[] bA = os.toByteArray();
            if (bA != null) {
                try {
                    File file = new File(path);
                    OutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bA, 0, bA.length);
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An APF preference of 0 selects page bitmap index 1, and any other value, including the
     * default of 1, selects index 0.
     */
    private int getPosterImageIndexBasedOnApf() {
        SharedPreferences pref = mContext.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        int apfFlag = pref.getInt("APF", 1);
        return apfFlag == 0 ? 1 : 0;
    }

    /**
     * Returns the cover scale, the larger of frameW/originWidth and frameH/originHeight, so the
     * scaled image fills the frame in both directions. Landscape and square inputs try fitting the
     * height first and portrait inputs the width, each switching when the other side would fall
     * short. For example, 4000x3000 into 1000x800 tries 800/3000, about 0.267, gets a width of
     * about 1067, which is at least 1000, and keeps it.
     */
    private float calculationDefaultScale(float originWidth, float originHeight, float frameW, float frameH) {
        float scale = 1.0f;
        if (originWidth >= originHeight) {
            // 縦を合わせる
            scale = frameH / originHeight;
            // 横の切れチェック
            float originTempW = originWidth * scale;
            if (originTempW < frameW) {
                // 縦を合わせたときに横が切れるので横に合わせる
                scale = frameW / originWidth;
            }
        } else if (originHeight > originWidth) {
            // 横を合わせる
            scale = frameW / originWidth;
            // 縦の切れチェック
            float originTempH = originHeight * scale;
            if (originTempH < frameH) {
                // 横を合わせたときに縦が切れるので縦に合わせる
                scale = frameH / originHeight;
            }
        }
        return scale;
    }
}
