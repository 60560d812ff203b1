/*
 * Renders one collage page into an OpenCV raster and writes it as a BMP for printing, and builds a
 * scaled, cached background bitmap for preview. In makePrintData, makePrintMat creates the base
 * canvas, makePrintDataOpenCV paints backgrounds and photos, and drawObjectsGraphicCanvas
 * composites engine-drawn content in bands; the raster is then rotated, cropped and saved. Pixels
 * stay in RGB order until the channel swap just before imwrite. Several helpers release or recycle
 * the Mat or Bitmap they receive, so an argument must not be reused after the call. The document
 * folder and name set by each entry point drive every fallback file lookup.
 */
package com.epson.mobilephone.creative.variety.collageprint.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;

import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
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
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawObject;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawPhoto;
import com.epson.mobilephone.creative.variety.collageprint.util.ApfImage;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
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

public class CollagePrintData implements CommonDefine {
    /**
     * Receives integer progress values; drawPhoto reports them scaled so that finishing the last
     * photo yields 90.
     */
    public interface CollagePrintDataProgressCallback{
        public void notifyCollagePrintDataProgress(int progress);
    }
    /**
     * Polled by drawPhoto before each photo; returning true stops drawing the remaining photos,
     * while makePrintData still goes on to rotate, crop and write the file.
     */
    public interface CollagePrintDataCancelCkeckCallback {
        public boolean notifyCollagePrintDataCancelCkeck();
    }

    static {
        System.loadLibrary("opencv_java3");
    }

    String LOGTAG = "CollagePrintData";

    /**
     * File name of the output raster; the Context constructor places it in the work folder.
     */
    private static final String FILE_NAME_PRINT_DATA = "_P0d.bmp";
    /**
     * Work folder with a trailing separator, set only by the Context constructor; the print file
     * and the debug images are written here.
     */
    private String mWorkFolder;
    /**
     * Set by each public entry point; together with mDocumentName it forms the fallback directory
     * for backgrounds, patterns, custom data and photos not found at their primary path.
     */
    private String mDocumentFolder;
    private String mDocumentName;

    /**
     * Default band size in bytes used by getBandMemory: 10 * 1024 * 1024 = 10,485,760.
     */
    private static final int DIV_MEMORY_SIZE = 10*1024*1024;  //10M

    private Context mContext;
    private CollagePrintDataProgressCallback mCollagePrintDataProgressCallback;
    private CollagePrintDataCancelCkeckCallback mCollagePrintDataCancelCkeckCallback;

    private CollagePrint mCollagePrint;
    /**
     * Set by makePrintData; drawPage reads it to decide whether cut lines are drawn, and a null
     * value means no cut lines.
     */
    private CollagePrintDrawEngine.DRAW_MODE mDrawMode;
    /**
     * Set by makePrintData; drawPhoto reads it to choose the decode color space and whether photos
     * go through ApfImage.
     */
    private EffectParames mEffectParam;

    /**
     * Set only by the Context constructor; makePrintData writes here, so it needs an instance
     * built with a non-null Context.
     */
    private String mPrintDataPath;
    private static String mPrintFilePath = CommonDefine.PRINT_TEMP_FOLDER + File.separator + FILE_NAME_PRINT_DATA;

    /**
     * Snapshot of the last rendered preview state; makePreviewBackgroundData compares the current
     * layout with these fields to decide whether the cached preview bitmap is stale.
     */
    private LayoutBackgroundData mSaveBackgroundData = null;
    private int mSavePaperSize = -1;
    private float mSaveScale = 0;
    private String mSaveOrient = "";
    public static float mTextSize = 0;

    private static final int PAGE_THUMBNAILE_SIZE = 512;         //サムネイル作成サイズ
    private static final int PAGE_THUMBNAILE_STROKE_WIDTH =0;    //サムネイル枠線幅

    public CollagePrintData() {
    }
    /**
     * A null context returns early and leaves mContext, mWorkFolder and mPrintDataPath null.
     */
    public CollagePrintData(Context _context) {
        if(_context == null)
            return;

        mContext = _context;

        //作業フォルダ生成
        mWorkFolder = CollagePrint.getPrintDataFolder(_context) + File.separator;
        File workDir = new File(mWorkFolder);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        //PrintData
        mPrintDataPath = mWorkFolder + FILE_NAME_PRINT_DATA;
        File file = new File(mPrintDataPath);
        if (file.exists()) {
            file.delete();
        }
    }

    //*************************************************************************
    //
    //      プレビュー用背景画像作成
    //
    //*************************************************************************
    public Bitmap makePreviewBackgroundData( Context context, CollagePrint collagePrint, float scale, Bitmap bmp, int pageNumber){

        // Builds or reuses the preview background for one page: it returns the cached bitmap under
        // one shared key unless the saved snapshot differs from the current layout, in which case
        // it renders the background at full paper size, scales it by scale and stores it. Custom
        // backgrounds and a null background skip all of this and return null. bmp must be non-null
        // for pattern backgrounds, since a copy of it is handed to the pattern renderer.
        Bitmap mPreviewBitmap = null;

        //パラメータ取得
        CollageDocumentData pageDocumentData = collagePrint.getDocumentData();
        if(pageDocumentData == null)
            return null;
        mCollagePrint = collagePrint;
        mDocumentName = pageDocumentData.getDocumentName();
        mDocumentFolder = pageDocumentData.getWorkFolder();

        boolean renewFlg = false;
        // pageNumber indexes the document's page list directly, so it must be in range or get
        // throws.
        CollagePageData pageData = (CollagePageData) pageDocumentData.getPageDataList().get(pageNumber);
        CollagePaperData paperData = pageData.getPaperData();
        CollageLayoutData layoutData = pageData.getLayoutData();
        int paperId = layoutData.getPaperSizeId();
        String orient = layoutData.getOrient();
        LayoutBackgroundData backgroundData = layoutData.getBackgroundData();

        //レイアウトを変更されたかチェック
        if(backgroundData != null) {
            if (!backgroundData.isCustom()) {
                if (mSaveBackgroundData == null) {
                    renewFlg = true;
                }
                else if (!backgroundData.isBackgroundImage()) {

                    if(mSaveBackgroundData != null) {
                        if (!mSaveBackgroundData.getBackgroundFileName().equalsIgnoreCase(backgroundData.getBackgroundFileName())) {
                            renewFlg = true;
                        } else if (mSaveBackgroundData.getBackgroundOption().getOptionAngle() != backgroundData.getBackgroundOption().getOptionAngle()) {
                            renewFlg = true;
                        } else if (!mSaveBackgroundData.getBackgroundOption().getOptionLayout().equalsIgnoreCase(backgroundData.getBackgroundOption().getOptionLayout())) {
                            renewFlg = true;
                        } else if (mSaveBackgroundData.getBackgroundOption().getOptionScale() != backgroundData.getBackgroundOption().getOptionScale()) {
                            renewFlg = true;
                        } else if (mSaveBackgroundData.getBackgroundOption().getOptionDensity() != backgroundData.getBackgroundOption().getOptionDensity()) {
                            renewFlg = true;
                        } else if (mSavePaperSize != paperId) {
                            renewFlg = true;
                        } else if (mSaveScale != scale) {
                            renewFlg = true;
                        } else if (!mSaveOrient.equalsIgnoreCase(orient)) {
                            renewFlg = true;
                        }
                    }
                }

                //再作成か取得か
                CollageCache collageCache = EpApp.getCollageCache();
                // One fixed key serves every page, so the cache keeps only the most recent
                // preview.
                String key = "PreviewBackgroundBitmap";
                mPreviewBitmap = collageCache.get(key);
                if(mPreviewBitmap == null || renewFlg) {
                    //ページ情報作成
                    TYPE_RECT paperBL = paperData.getPaperBL(orient);

                    CollagePrintDrawEngine.DRAW_MODE drawMode = CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY;
                    CollagePrintDrawEngine.DRAW_PAPER drawPaper = CollagePrintDrawEngine.DRAW_PAPER.DARW_PS;
                    CollagePrintDrawEngine.DRAW_TRAY drawTray = CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY;
                    CollagePrintDrawEngine.CANVAS_CLIP canvasClip = CollagePrintDrawEngine.CANVAS_CLIP.CLIP_NON;
                    CollagePrintDrawEngine.COORDINATE_ORIGIN coordinateOrigin = CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL;

                    // The engine is used here only to supply the pattern tile; its canvas size is
                    // set to the paper's BL rectangle, the same size makePrintMat uses for a blank
                    // canvas.
                    CollagePrintDrawEngine mCollagePrintDrawEngine = new CollagePrintDrawEngine(context
                            ,drawMode, drawPaper, drawTray,canvasClip,coordinateOrigin
                            ,pageData,pageDocumentData.getDocumentName(),collagePrint, collageCache);
                    mCollagePrintDrawEngine.setDrawLayoutCanvasSize(paperBL.width(),paperBL.height());

                    // Rendering happens at full print resolution and is scaled only afterwards, so
                    // the preview shows the same tiling density as the printed page.
                    Object[] printImage = makePrintMat(layoutData, paperData);
                    Mat printMat = (Mat)printImage[0];
                    if(printMat != null) {

                        if(backgroundData.isBackgroundImage()) {
                            darwBackgroundImage(printMat, backgroundData);
                        } else {
                            // A copy is passed because the pattern renderer recycles the bitmap it
                            // receives; without it the caller's bmp would be recycled.
                            darwBackgroundPattern(context, bmp.copy(Bitmap.Config.ARGB_8888,true),mCollagePrintDrawEngine, printMat, backgroundData);
                        }
                        // scaleMat releases printMat when it actually scales; for a scale of 1 it
                        // returns printMat itself, which the release below then frees.
                        Mat tempMat = scaleMat(printMat, scale, false);

                        mPreviewBitmap = Bitmap.createBitmap(tempMat.cols(), tempMat.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(tempMat, mPreviewBitmap);
                        collageCache.put(key, mPreviewBitmap, true);
                        tempMat.release();

                        // The snapshot is updated only after a canvas was produced, so the next
                        // call compares against the last successful render.
                        mSaveBackgroundData = new LayoutBackgroundData(backgroundData);
                        mSavePaperSize = paperId;
                        mSaveScale = scale;
                        mSaveOrient = orient;
                    }
                }
            }
        }
        return mPreviewBitmap;
    }

    //*************************************************************************
    //
    //      プリントデータ作成
    //
    //*************************************************************************
    public String makePrintData(CollagePrint collagePrint, EffectParames effectParam, CollageCache collageCache
                                , boolean cutlineFlg
                                , CollagePrintDataCancelCkeckCallback collagePrintDataCancelCkeckCallback
                                , CollagePrintDataProgressCallback collagePrintDataProgressCallback) {

        //パラメータ設定
        if(cutlineFlg)
            mDrawMode = CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_CUTLINE;
        else
            mDrawMode = CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY;

        // Renders the document's current page to a BMP and returns its path. Steps run in a fixed
        // order: backgrounds and photos, then text and other objects, then the 90 degree turn for
        // landscape, the disc-label crop and density curve, and last the half-page crop.
        // Cancellation stops only the photo loop; the rest still runs and the file is still
        // written.
        mCollagePrint = collagePrint;
        // A null effectParam is replaced by a default EffectParames, so later isApf and getDensity
        // calls never see null.
        mEffectParam = (effectParam != null)? effectParam : new EffectParames();

        //パラメータ取得
        CollageDocumentData pageDocumentData = mCollagePrint.getDocumentData();
        mDocumentName = pageDocumentData.getDocumentName();
        mDocumentFolder = pageDocumentData.getWorkFolder();
        CollagePageData pageData = pageDocumentData.getCurrentPage();
        CollagePaperData paperData = pageData.getPaperData();
        CollageLayoutData layoutData = pageData.getLayoutData();
        String orient = layoutData.getOrient();

        //ページ情報作成
        TYPE_RECT paperBL = paperData.getPaperBL(orient);

        CollagePrintDrawEngine.DRAW_MODE drawMode = mDrawMode;
        CollagePrintDrawEngine.DRAW_PAPER drawPaper = CollagePrintDrawEngine.DRAW_PAPER.DARW_PS;
        CollagePrintDrawEngine.DRAW_TRAY drawTray = CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY;
        CollagePrintDrawEngine.CANVAS_CLIP canvasClip = CollagePrintDrawEngine.CANVAS_CLIP.CLIP_NON;
        CollagePrintDrawEngine.COORDINATE_ORIGIN coordinateOrigin = CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL;

        CollagePrintDrawEngine mCollagePrintDrawEngine = new CollagePrintDrawEngine(mContext
                                                        ,drawMode, drawPaper, drawTray, canvasClip, coordinateOrigin
                                                        ,pageData, mDocumentName ,mCollagePrint, collageCache);
        mCollagePrintDrawEngine.setDrawLayoutCanvasSize(paperBL.width(),paperBL.height());

        // The engine's APF mode mirrors the flag that drawPhoto later checks to decide whether
        // photos are passed through ApfImage.
        mCollagePrintDrawEngine.setApfMode(mEffectParam.isApf());

        //プリントデータ作成
        String pPrintDataPath = new String(mPrintDataPath);
        // makePrintMat returns the canvas plus the x and y shifts that map layout coordinates into
        // canvas pixels, packed as an Object array of Mat, Integer, Integer.
        Object[] printImage = makePrintMat(layoutData, paperData);
        Mat printMat = (Mat)printImage[0];
        int xAdd = (int)printImage[1];
        int yAdd = (int)printImage[2];

        if(printMat != null) {

            makePrintDataOpenCV(mCollagePrintDrawEngine, layoutData, paperData, printMat, xAdd, yAdd, collagePrintDataCancelCkeckCallback, collagePrintDataProgressCallback);

            //文字画像作成
            ArrayList<String> idList = layoutData.getDrawObjectIdList();
            // Objects are composited only when the layout lists at least one drawable object id.
            if(idList != null && idList.size() > 0) {
                drawObjectsGraphicCanvas(mCollagePrintDrawEngine, layoutData, paperData, printMat);
            }
            //カットライン作成
            if(mDrawMode.equals(CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_CUTLINE)) {
                drawObjectsGraphicCanvas(mCollagePrintDrawEngine, layoutData, paperData, printMat);
            }

            //画像回転
            if(orient.equalsIgnoreCase("L")) {
                //90°回転
                Size rotSize = new Size(printMat.rows(), printMat.cols());
                Mat tempMat = new Mat(rotSize, CvType.CV_8UC4);
                Core.transpose(printMat, tempMat);
                printMat.release();
                printMat = new Mat(rotSize,  CvType.CV_8UC4);

                Core.flip(tempMat, printMat, 1);
                tempMat.release();
            }
            //ディスクレーベル指定時
            if(layoutData.getFunction().equalsIgnoreCase("DL")){
                layoutData.getSize();
                TYPE_POINT topLeft = layoutData.getTopLeft();
                int xPos = (int)(-topLeft.px);
                int yPos = (int)(-topLeft.py);
                Rect rect = new Rect(xPos, yPos, 1701, 1701);
                printMat = printMat.submat(rect);
                //濃度指定
                int flgDensity = mEffectParam.getDensity();
                if(flgDensity > 0) {
                    double gamma = (flgDensity == 1)? 0.7 : 0.4;
                    Mat lutMat = new Mat(1, 256, CvType.CV_8UC1);
                    lutMat.setTo(new Scalar(0));
                    for (int i = 0; i < 256; i++) {
                        lutMat.put(0, i, new double[]{Math.pow((i* 1.0/255), 1.0/gamma) *255});
                    }
                    Core.LUT(printMat, lutMat, printMat);
                }

                //ディスクサイズ比較
                float diskLabelSize = 120.0f - layoutData.getDiscLabelData().getOuter();
                if(diskLabelSize > 0) {
                    int margin = (int)(diskLabelSize / 25.4f * 360.0f);
                    rect.x = margin / 2;
                    rect.y = margin / 2;
                    rect.width = 1701 - margin;
                    rect.height = 1701 - margin;
                    printMat = printMat.submat(rect);
                }
            }
            //左右分割
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
            // In normal mode the saved LAYOUT preference decides the half-page crop, defaulting to
            // 2; in A3 mode the preference is ignored and the crop applies only when A3 split is
            // on.
            int prefLayoutNumber = sharedPreferences.getInt("LAYOUT", 2);
            int layoutNumber = 1;
            if(mCollagePrint.isA3Mode()) {
                if(mCollagePrint.isA3Split()){
                    layoutNumber = 2;
                }
            } else {
                layoutNumber = prefLayoutNumber;
            }

            // With layout 2 the raster is cut to the paper's portrait PA rectangle, starting at
            // its rl, rt corner.
            if(layoutNumber == 2){
                TYPE_RECT paperPA = paperData.getPaperPA("P"); //縦基準
                int width = (int) paperPA.width();
                int height = (int) paperPA.height();
                int sx = (int) paperPA.rl;
                int sy = (int) paperPA.rt;
                Rect rect = new Rect(sx, sy, width, height);
                printMat = printMat.submat(rect);
            }

            // imwrite expects blue-first channel order, so the RGB raster is swapped here; the
            // output format follows the .bmp extension of the path.
            Imgproc.cvtColor(printMat, printMat, Imgproc.COLOR_RGBA2BGR);
            Imgcodecs.imwrite(mPrintDataPath, printMat);

            printMat.release();
        }
        // The path is returned whether or not a file was written.
        return pPrintDataPath;
    }

    /**
     * Creates the print canvas: the background image at its own size when the layout uses one and
     * it loads, otherwise a white 3-channel canvas of the paper's BL size. The shifts are the
     * negated borderless margin, so a margin of (-20, -15) gives xAdd 20 and yAdd 15, which
     * drawPhoto adds to every clip position.
     */
    private Object[] makePrintMat( CollageLayoutData layoutData, CollagePaperData paperData){

        //プリント画像
        Mat printMat = null;

        String orient = layoutData.getOrient();

        if(layoutData.isBackgroundImage()) {
            LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
            printMat = makeBackgroundImageMat(backgroundData);
        }

        if(printMat == null) {
            TYPE_RECT bl = paperData.getPaperBL(orient);
            int width = (int) bl.width();
            int height = (int) bl.height();
            printMat = new Mat(height, width, CvType.CV_8UC3, new Scalar(255,255,255));
        }
        //アドレス用調整値
        TYPE_POINT mBorderlessMargin = paperData.getBorderlessMargin(orient);
        int xAdd = (int)-mBorderlessMargin.px;
        int yAdd = (int)-mBorderlessMargin.py;

        Object[] rtn = {printMat, xAdd, yAdd};
        return rtn;
    }

    /**
     * Order matters for image backgrounds: photos are drawn first and the background image is then
     * composited over them in strips, so its transparent areas show the photos and its opaque
     * areas cover them. For other backgrounds the pattern is laid down first and photos go on top.
     */
    private void makePrintDataOpenCV(CollagePrintDrawEngine mCollagePrintDrawEngine, CollageLayoutData layoutData, CollagePaperData paperData,
                                     Mat printMat, int xAdd, int yAdd,
                                     CollagePrintDataCancelCkeckCallback collagePrintDataCancelCkeckCallback,
                                     CollagePrintDataProgressCallback collagePrintDataProgressCallback){

        if(layoutData.isBackgroundImage()) {
            //パターンのみ描画
            if(mCollagePrint.isCreateplusBackgroundCanChanges()) {
                LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
                darwBackgroundPattern(mCollagePrintDrawEngine, printMat, backgroundData);
            }
            //写真描画
            drawPhoto(printMat, layoutData, xAdd, yAdd,
                    collagePrintDataCancelCkeckCallback,collagePrintDataProgressCallback);
            //背景画像を帯ごとに合成
            darwBackgroundImageDiv(printMat, layoutData.getBackgroundData());

        } else {
            //各種背景に応じた描画
            darwBackground(mCollagePrintDrawEngine, printMat, layoutData);
            //写真描画
            drawPhoto(printMat, layoutData, xAdd, yAdd,
                    collagePrintDataCancelCkeckCallback,collagePrintDataProgressCallback);

        }
    }

    /**
     * Dispatches on the background kind: an image is copied with alpha blending, anything else
     * goes through the engine-based pattern renderer. A null background leaves the canvas
     * untouched.
     */
    private void darwBackground(CollagePrintDrawEngine mCollagePrintDrawEngine, Mat pMat, CollageLayoutData layoutData) {

        LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
        if(backgroundData != null) {
            if (backgroundData.isBackgroundImage()) {
                darwBackgroundImage(pMat, backgroundData);
            } else {
                darwBackgroundPattern(mCollagePrintDrawEngine, pMat, backgroundData);
            }
        }
    }

    /**
     * Splits an image height into strips of about 256 rows: numLines is ceil(height / 256), each
     * strip but the last is height / numLines rows, and the last takes the remainder. Example:
     * 1000 rows gives 4 strips of 250. If the last strip would be under 16 rows the count drops by
     * one and the last height grows by a strip, which only happens for small images; a height of
     * 10 gives zero strips. A zero height divides by zero and throws ArithmeticException.
     */
    private int[] getDivideCount(int bmpWidth, int bmpHight) {

        int minimumimagesize = 16;
        int rtn_numLines = 0;
        int div_height = 256;
        int numLines = (bmpHight % div_height == 0) ? bmpHight / div_height : bmpHight / div_height + 1;
        int numLinesheight = bmpHight / numLines;
        int lastnumLinesheight = bmpHight - (numLinesheight * (numLines - 1));
        //最後の帯の高さが最低ラインを下回ったら最後の帯を消す。
        //最後の帯に最低ライン分の高さを足す。
        if (lastnumLinesheight < minimumimagesize) {
            //最後の帯を消す。
            rtn_numLines = numLines - 1;
            //最後の帯に加算
            lastnumLinesheight = lastnumLinesheight + numLinesheight;
        } else {
            rtn_numLines = numLines;
        }
        return new int[]{rtn_numLines, numLinesheight, lastnumLinesheight};

    }

    /**
     * Composites the layout's background image over the canvas in horizontal strips so that only
     * one strip is decoded into memory at a time. Strips are placed from the canvas top-left with
     * no scaling, so the image must match the canvas size, which makePrintMat provides by building
     * the canvas from this same file.
     */
    private void darwBackgroundImageDiv(Mat pMat, LayoutBackgroundData backgroundData){

        //テンプレート名
        String layout = mCollagePrint.getCurrentLayoutId();
        // If the file is not in the layout item folder it is looked up in the document folder; in
        // A3 mode with an empty document folder the app work folder is prefixed.
        String filePath = mCollagePrint.getLayoutItemFolder(mContext, layout) + backgroundData.getBackgroundImage();
        //ファイル存在チェック
        if(!CollageImageInfo.isExists(filePath)) {
            //作業フォルダ内のパス
            String documentFolder = mDocumentFolder + File.separator + mDocumentName;
            if(mDocumentFolder.isEmpty() && CollagePrint.getInstance(false).isA3Mode()) {
                documentFolder = CollagePrint.getWorkFolder(mContext) + documentFolder;
            }
            filePath = documentFolder + File.separator + backgroundData.getBackgroundImage();
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        //　デコードせずにサイズ情報だけ取得
        options.inJustDecodeBounds = true;
        // Bounds-only decoding reads the size without allocating pixels; on failure outWidth and
        // outHeight are -1, which yields zero strips.
        BitmapFactory.decodeFile(filePath, options);
        int bmpWidth = options.outWidth;
        int bmpHight = options.outHeight;

        //分割処理開始
        int[] ans = getDivideCount(bmpWidth, bmpHight);
        int numLines = ans[0];
        int numLinesheight = ans[1];
        int lastnumLinesheight = ans[2];

        // cutRect addresses the canvas and readRect the source file; both start at the top and
        // move down one strip height after each successful copy.
        Rect cutRect = new Rect(0,0,bmpWidth,numLinesheight);
        android.graphics.Rect readRect = new android.graphics.Rect(0,0,bmpWidth,numLinesheight);

        for (int i = 0; i < numLines; i++) {

            //最後だけ高さ調整
            if (i == numLines - 1) {
                cutRect.height = lastnumLinesheight;
                readRect.bottom = readRect.top + lastnumLinesheight;
            }

            Bitmap dstPic = null;
            BitmapRegionDecoder decoder;
            try {
                BitmapFactory.Options regionOption = new BitmapFactory.Options();
                regionOption.inJustDecodeBounds = false;
                // A new region decoder is opened for every strip, so only the current strip's
                // bitmap is held at once.
                decoder = BitmapRegionDecoder.newInstance(filePath, false);
                if(decoder != null) {
                    dstPic = decoder.decodeRegion(readRect, regionOption);
                    // If the last strip fails to decode, its bottom is pulled up one row at a time
                    // for up to 4 retries; cutRect keeps its height, so canvas rows below the
                    // shorter bitmap keep their current pixels.
                    if(dstPic == null && i == numLines - 1) {
                        //最後の帯なら1ラインずつ縮めて読み直す
                        int amount = 4;
                        for(int k = 0; k < amount; k++) {
                            readRect.bottom--;
                            dstPic = decoder.decodeRegion(readRect, regionOption);
                            if(dstPic != null)
                                break;

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(dstPic != null) {

                //ARGB_8888以外ならARGB_8888に置き換える。
                Bitmap.Config dstPicConfig = dstPic.getConfig();
                // Strips not in ARGB_8888 are redrawn onto a new ARGB_8888 bitmap of the strip
                // size before compositing; a null config means the format is unknown and is
                // treated the same way.
                if (dstPicConfig == null || !dstPicConfig.equals(Bitmap.Config.ARGB_8888)) {
                    Bitmap tmpBitmap = Bitmap.createBitmap(cutRect.width, cutRect.height, Bitmap.Config.ARGB_8888);
                    if (tmpBitmap != null) {
                        Canvas canvas = new Canvas(tmpBitmap);
                        canvas.drawBitmap(dstPic, 0, 0, null);
                        dstPic.recycle();
                        dstPic = tmpBitmap;
                    } else {
                        dstPic.recycle();
                        dstPic = null;
                    }
                }
                if(dstPic != null) {
                    //region copy
                    copyBitmapToMat4channels(pMat, cutRect, dstPic);
                    cutRect.y += numLinesheight;
                    readRect.offset(0,numLinesheight);
                }

            }

        }
    }

    /**
     * Composites dstPic over a region of pMat using Android's alpha blending: the region is
     * exported to an ARGB bitmap, dstPic is drawn on it at 0,0, and the result is converted back,
     * reduced to RGB and copied into the region. pMat is expected to be 3-channel to match tmpMat
     * after that conversion. dstPic is recycled here, so callers hand over ownership.
     */
    private void copyBitmapToMat4channels(Mat pMat, Rect cutRect, Bitmap dstPic){

        //上記dstPicの領域を書き込むようにroi取得
        Mat subMat = pMat.submat(cutRect);

        Bitmap dstMat = null;

        int ww = subMat.cols();
        int hh = subMat.rows();
        dstMat = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(subMat, dstMat);

        Canvas canvas = new Canvas(dstMat);
        canvas.drawBitmap(dstPic, 0, 0, null);

        Mat tmpMat = new Mat(dstPic.getHeight(),dstPic.getWidth(),CvType.CV_8UC4, Scalar.all(255));
        Utils.bitmapToMat(dstMat, tmpMat, true);
        Imgproc.cvtColor(tmpMat, tmpMat, Imgproc.COLOR_RGBA2RGB);
        dstMat.recycle();

        //ここで書き込み
        tmpMat.copyTo(subMat);

        //ビットマップ解放
        tmpMat.release();
        dstPic.recycle();
    }

    /**
     * Copies a background image onto the top-left of pMat with alpha blending. The file is read
     * unchanged and converted to RGBA, giving the four channels copyTo4channels needs for its
     * mask. Both size ternaries evaluate to the image's own width and height, so the image must
     * fit inside pMat or submat throws. A missing or unreadable file returns without drawing.
     */
    private void darwBackgroundImage(Mat pMat, LayoutBackgroundData backgroundData) {

        String layout = mCollagePrint.getCurrentLayoutId();
        //背景パスの作成
        String filePath = mCollagePrint.getLayoutItemFolder(mContext, layout) + backgroundData.getBackgroundImage();
        //ファイル存在チェック
        if(!CollageImageInfo.isExists(filePath)) {
            //作業フォルダ内のパス
            String documentFolder = mDocumentFolder + File.separator + mDocumentName;
            if(mDocumentFolder.isEmpty() && CollagePrint.getInstance(false).isA3Mode()) {
                documentFolder = CollagePrint.getWorkFolder(mContext) + documentFolder;
            }
            filePath = documentFolder + File.separator + backgroundData.getBackgroundImage();
        }
        Mat srcMat = EPCommonUtil.openCVimreadIF(filePath, Imgcodecs.IMREAD_UNCHANGED);
        if(srcMat == null || srcMat.rows() <= 0 || srcMat.cols() <= 0)
            return;

        Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_BGRA2RGBA);

        int width = srcMat.cols();
        int height = srcMat.rows();
        int pMatWidth = pMat.cols();
        int pMatHeight = pMat.rows();
        int rectWidth = (width == pMatWidth) ? pMatWidth : width;
        int rectHeight = (height == pMatHeight) ? pMatHeight : height;

        Rect rect = new Rect(0, 0, rectWidth, rectHeight);
        Mat mat = pMat.submat(rect);
        copyTo4channels(srcMat, mat);

        srcMat.release();
    }

    /**
     * OpenCV-only background renderer that builds one tile per kind and hands it to the tiling
     * routine: a solid square for colors, the pattern file, or the user's custom image with alpha.
     * A missing or unreadable pattern file returns without drawing, and an undecodable custom
     * image is skipped.
     */
    private void darwBackgroundPattern(Mat pMat, LayoutBackgroundData backgroundData){

        float angle = backgroundData.getOptionAngle();
        float density = backgroundData.getOptionDensity();
        float scale = backgroundData.getOptionScale();
        String layout = backgroundData.getOptionLayout();

        Mat backMat = null;

        //各種背景の種別チェック
        if(backgroundData.isTypeColor()) {

            //カラー指定
            int wForeColor = backgroundData.getColor();
            // Color tiles are 850 pixels square for size L and 567 otherwise; the Scalar fills
            // channels in R, G, B order to match the RGB canvas, and its fourth value has no
            // channel to fill on a 3-channel Mat.
            int wPatternSize = (backgroundData.getBackgroundPatternSize().equalsIgnoreCase("L"))? 850:567;
            backMat = new Mat(wPatternSize, wPatternSize, CvType.CV_8UC3);
            backMat.setTo(new Scalar(Color.red(wForeColor), Color.green(wForeColor), Color.blue(wForeColor), 0));
            darwBackground(backMat, pMat, angle, density, scale, layout);
            backMat.release();

        } else if(backgroundData.isTypePattern()) {

            //デフォルトパターン
            String filePath = backgroundData.getDataPath();
            File file = new File(filePath);
            if (!file.exists()) {
                //作業フォルダ内のパス
                String documentFolder = mDocumentFolder + File.separator + mDocumentName;
                if(mDocumentFolder.isEmpty() && CollagePrint.getInstance(false).isA3Mode()) {
                    documentFolder = CollagePrint.getWorkFolder(mContext) + documentFolder;
                }
                filePath = documentFolder + File.separator + backgroundData.getPatternFileName();
            }

            backMat = EPCommonUtil.openCVimreadIF(filePath);
            if(backMat == null || backMat.rows() <= 0 || backMat.cols() <= 0)
                return;

            // The conversion swaps to RGB and leaves 3 channels, so pattern tiles are copied
            // directly rather than blended.
            Imgproc.cvtColor(backMat, backMat, Imgproc.COLOR_BGRA2RGB);
            darwBackground(backMat, pMat, angle, density, scale, layout);
            backMat.release();

        } else if(backgroundData.isTypeCustom()) {

            //ユーザーイメージパターン
            String filePath = backgroundData.getDataPath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap originID = BitmapFactory.decodeFile(filePath, options);

            if(originID != null && (options.outWidth>0&&options.outHeight>0)) {
                // bitmapToMat yields RGBA with alpha, so custom tiles are alpha-blended onto the
                // canvas by the tiling routine.
                backMat = new Mat(options.outHeight, options.outWidth, CvType.CV_8UC4, Scalar.all(255));
                Utils.bitmapToMat(originID,backMat,true);
                originID.recycle();

                darwBackground(backMat, pMat, angle, density, scale, layout);
                backMat.release();
            }
        }
    }

    /**
     * Decodes the source bitmap for pattern and custom backgrounds and passes it on; for color
     * backgrounds the bitmap passed on is null. A pattern file missing from its data path is
     * looked up by pattern file name in the document folder. The next overload recycles whatever
     * bitmap it receives.
     */
    private void darwBackgroundPattern(CollagePrintDrawEngine mCollagePrintDrawEngine, Mat pMat, LayoutBackgroundData backgroundData){

        Bitmap bitmap = null;

        if(backgroundData.isTypePattern()) {

            //デフォルトパターン

            String filePath = backgroundData.getDataPath();
            File file = new File(filePath);
            if (!file.exists()) {
                //作業フォルダ内のパス
                String documentFolder = mDocumentFolder + File.separator + mDocumentName;
                if(mDocumentFolder.isEmpty() && CollagePrint.getInstance(false).isA3Mode()) {
                    documentFolder = CollagePrint.getWorkFolder(mContext) + documentFolder;
                }
                filePath = documentFolder + File.separator + backgroundData.getPatternFileName();
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, opts);

        } else if(backgroundData.isTypeCustom()) {
            //ユーザーイメージパターン
            String filePath = backgroundData.getDataPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }

        darwBackgroundPattern(mContext, bitmap, mCollagePrintDrawEngine, pMat, backgroundData);

    }

    /**
     * Asks the engine for the tile bitmap, converts it to a Mat and tiles it over pMat. Custom
     * tiles keep alpha and are blended unless their crop-edit mask id is "1", in which case the
     * tile is flattened onto white first; pattern and color tiles lose alpha and are copied as is.
     */
    private void darwBackgroundPattern(Context context, Bitmap bitmap, CollagePrintDrawEngine mCollagePrintDrawEngine, Mat pMat, LayoutBackgroundData backgroundData){

        Mat srcMat = null;

        //パターンタイルを作成する
        String cutEditMaskId = "";
        if(backgroundData.isTypeCustom()) {
            // The custom background's JSON metadata is loaded from the custom background folder,
            // or from the document folder when the file is absent there; it supplies the custom
            // image file name and the crop-edit mask id.
            String imageFileName = backgroundData.getBackgroundFileName();
            String filePath = CollagePrint.getCustomBackgroundFolder(context)
                                + File.separator + imageFileName;
            if(!CollageImageInfo.isExists(filePath)) {
                //作業フォルダ内のパス
                String documentFolder = mDocumentFolder + File.separator + mDocumentName;
                if(mDocumentFolder.isEmpty() && CollagePrint.getInstance(false).isA3Mode()) {
                    documentFolder = CollagePrint.getWorkFolder(mContext) + documentFolder;
                }
                filePath = documentFolder;
            }

            //customデータ取得
            LayoutImageData layoutImageData = new LayoutImageData();
            layoutImageData.setImageDataTypeCustomBackground();
            layoutImageData.setId(imageFileName);
            layoutImageData.loadJson(filePath);
            filePath += File.separator + layoutImageData.getCustomImageFileName();
            layoutImageData.setImagePath(filePath);

            //編集マスク
            cutEditMaskId = layoutImageData.getCropEditMaskId();
            // A null mask id becomes empty so the equalsIgnoreCase check below cannot throw.
            if(cutEditMaskId == null){
                cutEditMaskId = "";
            }

        }
        //Pattern描画
        int wBitmapWidth;
        int wBitmapHeight;

        // The input bitmap is recycled right after the engine call, so callers must not use it
        // again.
        Bitmap wBitmap = mCollagePrintDrawEngine.getBackgroundPatternBitmap(bitmap);
        if(bitmap != null){
            bitmap.recycle();
        }

        if(wBitmap != null) {
            wBitmapWidth = wBitmap.getWidth();
            wBitmapHeight = wBitmap.getHeight();
            if(wBitmapWidth > 0 && wBitmapHeight > 0) {
                srcMat = new Mat(wBitmapHeight, wBitmapWidth, CvType.CV_8UC4, Scalar.all(255));

                // With mask id "1" the tile is painted over opaque white and reduced to RGB, so
                // transparent pixels print as white instead of being blended with the canvas.
                if(cutEditMaskId.equalsIgnoreCase("1")){
                    //白地の上に描画して透過を除く
                    Bitmap tmpBitmap = Bitmap.createBitmap(wBitmap.getWidth(), wBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    if(tmpBitmap != null){
                        Canvas cv = new Canvas(tmpBitmap);
                        cv.drawColor(Color.WHITE);
                        cv.drawBitmap(wBitmap,0,0,null);
                        Utils.bitmapToMat(tmpBitmap,srcMat,true);
                        tmpBitmap.recycle();
                    }
                    Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_RGBA2RGB);
                } else {
                    Utils.bitmapToMat(wBitmap,srcMat,true);
                }
                wBitmap.recycle();
            }
        }

        //カスタム以外はアルファチャンネルを除去
        if(!backgroundData.isTypeCustom() && srcMat != null) {
            Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_BGRA2BGR);
        }

        float angle = backgroundData.getOptionAngle();
        float density = backgroundData.getOptionDensity();
        float scale = backgroundData.getOptionScale();
        String layout = backgroundData.getOptionLayout();

        // All three kinds tile the same way; a null tile, from a null engine result or a
        // zero-sized bitmap, draws nothing.
        if(backgroundData.isTypeColor()) {

            if(srcMat != null) {
                darwBackground(srcMat, pMat, angle, density, scale, layout);
                srcMat.release();
            }

        } else if(backgroundData.isTypePattern()) {

            if(srcMat != null) {
                darwBackground(srcMat, pMat, angle, density, scale, layout);
                srcMat.release();
            }

        } else if(backgroundData.isTypeCustom()) {

            if(srcMat != null) {
                darwBackground(srcMat, pMat, angle, density, scale, layout);
                srcMat.release();
            }

        }
    }

    /**
     * Repeats the prepared tile across pMat from the top-left, row by row, cropping tiles in the
     * last row and column to fit. Layout "T" fills every cell; any other layout fills a
     * checkerboard of cells whose row and column parity match, so row 0 gets columns 0, 2, 4 and
     * row 1 gets columns 1, 3, 5. Four-channel tiles are alpha-blended, others copied.
     */
    private void darwBackground(Mat srcMat, Mat pMat, float angle, float density, float scale, String layout){

        //角度変更
        Mat decMat = rotateMat(srcMat,  angle, false);
        //拡大・縮小変更
        Mat scaleMat = scaleMat(decMat,  scale, false);

        //描画作成
        int matWidth = scaleMat.cols();
        int matHeight = scaleMat.rows();
        int pWidth = pMat.width();
        int pHeight = pMat.height();
        Rect rectSrc = new Rect(0, 0, matWidth, matHeight);
        Rect rectDst = new Rect(0, 0, matWidth, matHeight);

        rectDst.y = 0;
        int lineId = 0;
        // Example: a 300-row tile over a 700-row canvas is drawn at y 0, 300 and 600, the last row
        // cropped to 100 rows.
        while(rectDst.y < pHeight){

            // The height trim carries into later iterations, which has no effect because it only
            // happens on the final row.
            if(rectDst.y+matHeight > pHeight){
                int over = rectDst.y + matHeight - pHeight;
                rectSrc.height -= over;
                rectDst.height -= over;
            }
            // Widths are restored at the start of each row because the previous row's last column
            // trimmed them.
            rectDst.width = matWidth;
            rectSrc.width = matWidth;
            rectDst.x = 0;
            int rowId = 0;
            while(rectDst.x < pWidth){
                if(rectDst.x+matWidth > pWidth){
                    int over = rectDst.x + matWidth - pWidth;
                    rectSrc.width -= over;
                    rectDst.width -= over;
                }

                //レイアウト "T"は全面タイル、それ以外は市松状に配置
                if(layout.equalsIgnoreCase("T") || ((lineId % 2 == 0) ? (rowId % 2 == 0) : (rowId % 2 != 0))) {
                    Mat srcSubMat = scaleMat.submat(rectSrc);
                    Mat pMatSubMat = pMat.submat(rectDst);

                    //chanel数変換
                    if (scaleMat.channels() == 4) {
                        copyTo4channels(srcSubMat, pMatSubMat);
                    } else {
                        srcSubMat.copyTo(pMatSubMat);
                    }
                }

                rectDst.x += matWidth;
                rowId++;
            }

            rectDst.y += matHeight;
            lineId++;
        }
    }

    /**
     * Draws the engine's page content into the canvas in bands, so only one band-sized ARGB bitmap
     * exists at a time. Bands are split along the longer side; each is rendered by drawPage with
     * the page shifted by the band offset and then alpha-composited into the matching canvas
     * region. The returned list is always empty.
     */
    private ArrayList<String> drawObjectsGraphicCanvas(CollagePrintDrawEngine drawEngine, CollageLayoutData layoutData, CollagePaperData paperData, Mat pMat) {

        ArrayList<String> imagePaths = new ArrayList<String>();

        //バンド処理用メモリサイズ
        float memorySize = getBandMemory();

        TYPE_RECT bl = paperData.getPaperBL(layoutData.getOrient());

        // The band limit is always applied here; a page under 256 rows gives zero bands and
        // nothing is drawn.
        int[] result = getPrintImageInit(bl, (int)memorySize, true);
        int pOperationWidth = result[0];
        int pOperationHeight = result[1];
        int pOperationNumber = result[2];

        int[] width = new int[pOperationNumber];
        int[] height = new int[pOperationNumber];
        int[] xAddress = new int[pOperationNumber];
        int[] yAddress = new int[pOperationNumber];

        for (int i = 0; i < pOperationNumber; i++) {

            if (pOperationWidth > pOperationHeight) {
                //ヨコ方向に分割
                int pAddress = (int) (pOperationWidth / pOperationNumber);
                width[i] = (i < pOperationNumber - 1) ? pAddress : (pOperationWidth - (pAddress * (pOperationNumber - 1)));
                height[i] = pOperationHeight;
                xAddress[i] = -(pAddress * i);
                yAddress[i] = 0;
            } else {
                //タテ方向に分割
                int pAddress = (int) (pOperationHeight / pOperationNumber);
                width[i] = pOperationWidth;
                height[i] = (i < pOperationNumber - 1) ? pAddress : (pOperationHeight - (pAddress * (pOperationNumber - 1)));
                xAddress[i] = 0;
                yAddress[i] = -(pAddress * i);
            }

            // The canvas can differ from the BL rectangle when it was built from a background
            // image, so each band is trimmed to end inside it.
            int xMarginDiff = width[i] - pMat.cols();
            if (xMarginDiff > 0) {
                width[i] -= xMarginDiff;
            }
            int yMarginDiff = -yAddress[i] + height[i] - pMat.rows();
            if (yMarginDiff > 0) {
                height[i] -= yMarginDiff;
            }

            // The band's canvas region starts at the negated offset, so an offset of -259 maps to
            // row 259.
            Rect dmRect = new Rect(-xAddress[i], -yAddress[i], width[i], height[i]);

            Bitmap bmp = drawPage(drawEngine, width[i], height[i], xAddress[i], yAddress[i]);
            // copyBitmapToMat4channels recycles bmp after compositing it.
            if(bmp != null)
                copyBitmapToMat4channels(pMat, dmRect, bmp);

        }

        return imagePaths;

    }

    /**
     * Loads the background image as the base canvas in RGB order. If the bounds decode finds a
     * size but OpenCV cannot read the pixels, a white canvas of that size is used instead; if no
     * size is found it returns null and makePrintMat falls back to the paper-size white canvas.
     */
    private Mat makeBackgroundImageMat(LayoutBackgroundData backgroundData){

        Mat imageMat = null;

        //背景
        String layout = mCollagePrint.getCurrentLayoutId();
        String filePath = mCollagePrint.getLayoutItemFolder(mContext, layout) + backgroundData.getBackgroundImage();

        //ファイル存在チェック
        if(!CollageImageInfo.isExists(filePath)) {
            //作業フォルダ内のパス
            String documentFolder = mDocumentFolder + File.separator + mDocumentName;
            if(mDocumentFolder.isEmpty() && CollagePrint.getInstance(false).isA3Mode()) {
                documentFolder = CollagePrint.getWorkFolder(mContext) + documentFolder;
            }
            filePath = documentFolder + File.separator + backgroundData.getBackgroundImage();
        }
        //オリジナルサイズ取得
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);

        if(option.outWidth > 0 && option.outHeight > 0) {
            imageMat = EPCommonUtil.openCVimreadIF(filePath);
            if(imageMat == null || imageMat.rows() <= 0 || imageMat.cols() <= 0) {
                imageMat = new Mat(option.outHeight, option.outWidth, CvType.CV_8UC3, new Scalar(255, 255, 255));
            } else {
                Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_BGR2RGB);
            }
        }
        return imageMat;
    }

    /**
     * Renders the full page content onto a band-sized transparent bitmap. Translating by the
     * negative band offset keeps the engine drawing in page coordinates while only the band's
     * slice lands on the bitmap. Clearing to transparent means areas with no content leave the
     * canvas below unchanged when composited. In cutline mode, outer and inner cut lines are added
     * for each entry of the engine's photo list that has a user photo, addressed by its index.
     */
    private Bitmap drawPage(CollagePrintDrawEngine drawEngine, int pOperationWidth, int pOperationHeight, int xAdress, int yAdress) {

        Bitmap bmp = Bitmap.createBitmap(pOperationWidth, pOperationHeight, Bitmap.Config.ARGB_8888);

        Canvas pCanvas = new Canvas(bmp);
        pCanvas.translate(xAdress, yAdress);

        //背景透明色
        pCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //コンテンツ
        drawEngine.loadContents(1);
        drawEngine.setObjectDrawMode(DrawObject.OBJECT_DRAW_MODE.DRAW_PRINT);
        drawEngine.drawContentsCanvas(pCanvas);

        //カットライン
        if(mDrawMode != null && mDrawMode.equals(CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_CUTLINE)) {
            ArrayList<DrawPhoto> drawPhotoList = drawEngine.getDrawPhotoList();
            for(int i =0 ; i < drawPhotoList.size();i++) {
                DrawPhoto drawPhoto = drawPhotoList.get(i);
                if (drawPhoto.getUserPhoto() != null) {
                    drawEngine.drawCutline(pCanvas, i);
                    drawEngine.drawInnerCutline(pCanvas, i);
                }
            }
        }

        return bmp;
    }

    /**
     * Draws every photo of the layout in list order, checking for cancellation before each and
     * reporting progress after each as (i + 1) * 90 / count, so three photos report 30, 60 and 90.
     * A photo that throws is logged and skipped without stopping the rest; an empty list reports
     * nothing.
     */
    private void drawPhoto(Mat pMat, CollageLayoutData layoutData, int xAdd, int yAdd, CollagePrintDataCancelCkeckCallback collagePrintDataCancelCkeckCallback, CollagePrintDataProgressCallback collagePrintDataProgressCallback) {

        ArrayList<LayoutPhotoData> photoDataList = layoutData.getPhotoDataList();
        for(int i = 0 ; i < photoDataList.size() ; i++ ){

            if(collagePrintDataCancelCkeckCallback != null)
                if (collagePrintDataCancelCkeckCallback.notifyCollagePrintDataCancelCkeck()) {
                    return;
                }

            try {
                // The white fill under photos is used only with image backgrounds, and is turned
                // off whenever the CollagePrint allows background changes.
                boolean isDefaultDrawBackground = false;
                LayoutBackgroundData layoutBackgroundData = layoutData.getBackgroundData();
                if(layoutBackgroundData != null)
                    isDefaultDrawBackground = layoutBackgroundData.isBackgroundImage();
                if(mCollagePrint.isCreateplusBackgroundCanChanges()){
                    isDefaultDrawBackground = false;
                }

                LayoutPhotoData photoData = photoDataList.get(i);
                if(photoData != null) {
                    drawPhoto(pMat, photoData, xAdd, yAdd, isDefaultDrawBackground);
                }

                if(collagePrintDataProgressCallback != null) {
                    float temp = (i + 1)*90.0f/photoDataList.size();
                    collagePrintDataProgressCallback.notifyCollagePrintDataProgress((int)temp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places one photo into its clip rectangle on pMat. The clip is shifted by xAdd and yAdd and
     * trimmed to the canvas; the photo is decoded at a reduced sample size, rotated per Exif,
     * optionally APF-processed, then warped with the layout's angle, scale and offset into a
     * clip-sized buffer that already holds the canvas pixels. Exceptions are logged and the photo
     * is skipped.
     */
    private void drawPhoto(Mat pMat, LayoutPhotoData photoData, int xAdd, int yAdd, boolean isDefaultDrawBackground) {
        try {
            //クリップ領域
            float clipX = Math.round(photoData.clip_topleft.px + xAdd);
            float clipY = Math.round(photoData.clip_topleft.py + yAdd);
            float clipWidth = Math.round(photoData.clip_size.sw);
            float clipHeight = Math.round(photoData.clip_size.sh);
            int dstX = (int) clipX;
            int dstY = (int) clipY;
            int clipW = (int) clipWidth;
            int clipH = (int) clipHeight;

            //プリント画像からはみ出す部分を除外
            int srcX;
            int copyWidth;
            if(dstX < 0) {
                srcX = 0 - dstX;
                copyWidth = dstX + clipW;
                dstX = 0;
            } else {
                copyWidth = clipW;
                srcX = 0;
            }
            int srcY;
            int copyHeight;
            if(dstY < 0) {
                srcY = 0 - dstY;
                copyHeight = dstY + clipH;
                dstY = 0;
            } else {
                copyHeight = clipH;
                srcY = 0;
            }
            int overX = pMat.cols() - (dstX + copyWidth);
            if(overX < 0) {
                copyWidth += overX;
            }
            int overY = pMat.rows() - (dstY + copyHeight);
            if(overY < 0) {
                copyHeight += overY;
            }
            Rect srcRect = new Rect(srcX, srcY, copyWidth, copyHeight);
            Rect dstRect = new Rect(dstX, dstY, copyWidth, copyHeight);

            String imagePath = photoData.image_imagepath;
            // When set, the visible clip area is painted white first, so any part the warped photo
            // does not cover shows white instead of the background.
            if(isDefaultDrawBackground) {
                pMat.submat(dstRect).setTo(Scalar.all(255));
            }
            if(imagePath != null && !imagePath.isEmpty()) {
                float offsetX = Math.round(photoData.image_offset.px);
                float offsetY = Math.round(photoData.image_offset.py);
                float angle = photoData.image_angle;
                float scale = photoData.image_scale;
                // Paths that do not exist as given are resolved against the document folder, with
                // the app work folder prefixed in A3 mode when the document folder is empty.
                if(!new File(imagePath).exists()) {
                    imagePath = mDocumentFolder + File.separator + mDocumentName + File.separator + imagePath;
                    if(mDocumentFolder.isEmpty() && CollagePrint.getInstance(false).isA3Mode()) {
                        imagePath = CollagePrint.getWorkFolder(mContext) + imagePath;
                    }
                }

                //オリジナルサイズ取得
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                if(!mEffectParam.isApf()) {
                    // For non-APF output the decoder is asked for sRGB; the setting stays on
                    // options for the full decode below as well.
                    options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
                }
                BitmapFactory.decodeFile(imagePath, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                //縦横が入れ替わる回転の場合はサイズを入れ替える
                try {
                    int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    // For 90 and 270 degree Exif rotations the bounds are swapped so the scale is
                    // computed on the image as it will look after check_rotate.
                    if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        imageWidth = options.outHeight;
                        imageHeight = options.outWidth;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The cover scale picks the sample size: a 4000 by 3000 photo in a 600 by 600 clip
                // gives 0.2, so inSampleSize is 5, which BitmapFactory rounds down to 4 for a 1000
                // by 750 bitmap.
                float defaultScale = calculationDefaultScale(imageWidth, imageHeight, clipWidth, clipHeight);
                options.inJustDecodeBounds = false;
                // The sample size is at least 1, so photos smaller than the clip decode at full
                // size and are enlarged later by the affine scale.
                options.inSampleSize = (int) Math.max(1.0f, 1.0f / defaultScale);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                if(bitmap != null) {
                    Bitmap photoBitmap = check_rotate(imagePath, bitmap);
                    if(mEffectParam.isApf()) {
                        Bitmap apfBitmap = ApfImage.getApfBitmap(photoBitmap);
                        if(apfBitmap != null) {
                            photoBitmap.recycle();
                            photoBitmap = apfBitmap;
                        }
                    }
                    Mat rgbaMat = new Mat(photoBitmap.getHeight(), photoBitmap.getWidth(), CvType.CV_8UC3);
                    Mat srcMat = new Mat(photoBitmap.getHeight(), photoBitmap.getWidth(), CvType.CV_8UC3);
                    Utils.bitmapToMat(photoBitmap, rgbaMat);
                    Imgproc.cvtColor(rgbaMat, srcMat, Imgproc.COLOR_RGBA2RGB);
                    rgbaMat.release();

                    //アフィン変換行列(回転・拡大縮小・移動)
                    Mat affineMat = new Mat(2, 3, CvType.CV_32FC1);
                    // The cover scale is recomputed on the decoded size, so the final size does
                    // not depend on the sample size; in the example above 1000 by 750 gives 0.8,
                    // multiplied by the layout's scale.
                    float photoScale = scale * calculationDefaultScale(srcMat.width(), srcMat.height(), clipWidth, clipHeight);
                    // The angle is negated because OpenCV treats positive angles as
                    // counter-clockwise. The rotation keeps the photo centre fixed; subtracting
                    // half the size difference then moves that centre to the clip centre, and the
                    // offset shifts it from there.
                    affineMat = Imgproc.getRotationMatrix2D(new Point(srcMat.width() / 2.0, srcMat.height() / 2.0), -angle, photoScale);
                    double shiftX = (srcMat.width() - clipWidth) / 2.0f;
                    double shiftY = (srcMat.height() - clipHeight) / 2.0f;
                    double[] tx = affineMat.get(0, 2);
                    double[] ty = affineMat.get(1, 2);
                    double moveX = tx[0] - shiftX + offsetX;
                    double moveY = ty[0] - shiftY + offsetY;
                    affineMat.put(0, 2, new double[]{moveX});
                    affineMat.put(1, 2, new double[]{moveY});

                    //クリップ画像に現在のプリント画像を写してから変換結果を重ねる
                    Mat clipMat = new Mat(clipH, clipW, CvType.CV_8UC3, Scalar.all(255));
                    Mat clipSubMat = clipMat.submat(srcRect);
                    pMat.submat(dstRect).copyTo(clipSubMat);
                    Imgproc.warpAffine(srcMat, clipMat, affineMat, clipMat.size(), Imgproc.INTER_CUBIC, Core.BORDER_TRANSPARENT, Scalar.all(255));
                    srcMat.release();
                    clipMat.submat(srcRect).copyTo(pMat.submat(dstRect));
                    clipMat.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates by exact right angles: transpose then horizontal flip for 90 (clockwise), a double
     * flip in place for 180, transpose then vertical flip for 270. Any other angle returns the
     * input untouched. For 90 and 270 the input Mat is released and a new one returned, so callers
     * must use the return value. noAlpha only picks the type of the preallocated Mats.
     */
    private Mat rotateMat(Mat srcMat, float angle, boolean noAlpha){
        if(angle != 0) {

            int type = noAlpha ? CvType.CV_8UC3 : CvType.CV_8UC4;
            int flipCode = 0;

            if(angle == 90) {
                Size rotSize = new Size(srcMat.rows(), srcMat.cols());
                Mat tempMat = new Mat(rotSize, type);
                Core.transpose(srcMat, tempMat);
                srcMat.release();
                srcMat = new Mat(rotSize,  type);
                Core.flip(tempMat, srcMat, 1);
                tempMat.release();
            } else if(angle == 180) {
                flipCode = -1;
                Core.flip(srcMat, srcMat, flipCode);
            } else if(angle == 270) {
                Size rotSize = new Size(srcMat.rows(), srcMat.cols());
                Mat tempMat = new Mat(rotSize, type);
                Core.transpose(srcMat, tempMat);
                srcMat.release();
                srcMat = new Mat(rotSize, type);
                Core.flip(tempMat, srcMat, 0);
                tempMat.release();
            }
        }
        return srcMat;
    }

    /**
     * Resizes with area interpolation and releases the source, returning the new Mat; a 1000 by
     * 800 Mat at 0.5 becomes 500 by 400. A scale of 1, zero, negative or NaN returns the source
     * itself, so callers should keep only the returned reference either way.
     */
    private Mat scaleMat(Mat srcMat, float scale, boolean alphaCh){
        if(!(scale > 0) || scale == 1) return  srcMat;

        int width = (int)(srcMat.cols()*scale);
        int height = (int)(srcMat.rows()*scale);

        Mat dstMat = new Mat(height, width, CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        Size size = new Size(width, height);
        Imgproc.resize(srcMat, dstMat, size, 1, 1, Imgproc.INTER_AREA);
        srcMat.release();

        return dstMat;
    }

    /**
     * Alpha-blends a 4-channel RGBA source onto a 3-channel destination of the same size in
     * floating point: result = src * a + dst * (1 - a), with a = alpha / 255. For alpha 128, src
     * 200 and dst 100 the result is about 150. Intermediate Mats are released as soon as they are
     * used, since they hold native memory.
     */
    private void copyTo4channels(Mat srcMat, Mat dstMat) {

        int height = dstMat.rows();
        int width = dstMat.cols();

        List<Mat> src4Channels = new ArrayList<>();
        Core.split(srcMat, src4Channels);

        //マスク作成
        Mat maskRaw = new Mat();
        src4Channels.get(3).convertTo(maskRaw, CvType.CV_32FC1);
        ReleaseMat( src4Channels.get(3) );
        src4Channels.remove(3);
        // Alpha is divided by 255 so the mask runs 0..1 with the tile's own alpha values.
        Core.multiply(maskRaw, new Scalar(1.0 / 255.0), maskRaw);

        //色成分を３チャネルに
        Mat src = new Mat();
        Core.merge(src4Channels, src);
        ReleaseMat( src4Channels.get(0) );
        ReleaseMat( src4Channels.get(1) );
        ReleaseMat( src4Channels.get(2) );

        //１チャネルのマスクを３チャネルに
        List<Mat> mask3Channels = new ArrayList<>();
        for(int i = 0; i < 3; i++) {
            mask3Channels.add(maskRaw);
        }
        Mat mask = new Mat();
        Core.merge(mask3Channels, mask);
        ReleaseMat( mask3Channels.get(0) );
        ReleaseMat( mask3Channels.get(1) );
        ReleaseMat( mask3Channels.get(2) );

        ReleaseMat( maskRaw );

        //反転マスク
        Mat onesMat = Mat.ones(height, width * 3,CvType.CV_32FC1);
        Mat canvasInv = new Mat();
        Core.subtract(onesMat.reshape(3, height), mask, canvasInv);
        ReleaseMat( onesMat );

        // convert to float
        Mat srcFloat = new Mat();
        Mat dstFloat = new Mat();
        src.convertTo(srcFloat, CvType.CV_32FC1);
        ReleaseMat( src);
        dstMat.convertTo(dstFloat, CvType.CV_32FC1);

        //src,dstにマスクをかける
        Mat maskedSourceColor = new Mat();
        Mat mask2 = srcFloat.mul(mask);
        ReleaseMat( srcFloat );
        ReleaseMat( mask );
        Mat maskedCanvas = dstFloat.mul(canvasInv);
        ReleaseMat( dstFloat );
        ReleaseMat( canvasInv );

        //合成
        Core.add(mask2, maskedCanvas, maskedSourceColor);
        ReleaseMat( mask2 );
        ReleaseMat(maskedCanvas);

        // Converting back to 8-bit rounds and saturates to 0..255 while writing into dstMat, which
        // in these callers is a submat view of the canvas.
        maskedSourceColor.convertTo(dstMat, CvType.CV_8UC3);
        ReleaseMat( maskedSourceColor );
    }

    /**
     * Estimates how many bands a page needs: width * height * 4 bytes divided by the band memory,
     * rounded up. With flg set the count is multiplied by 8 and capped at height / 256. Example:
     * 5000 by 7000 with 10,485,760 bytes gives ceil(13.35) = 14, times 8 is 112, capped at 27.
     * Returns width, height and the count.
     */
    private int[] getPrintImageInit(TYPE_RECT bl, int pDivideMemorySize, boolean flg) {

        //必要メモリ量から分割数を求める
        float fDivideNumber = (float)bl.width() * (float)bl.height() * 4.0f;
        float fffDivideNumber = fDivideNumber / ((float)pDivideMemorySize);
        int pDivideNumber = (int)Math.ceil(fffDivideNumber);

            if(flg) {
                //分割数を8倍にし、高さ256ピクセルごとの本数を上限とする
                pDivideNumber *= 8;
                int pDivideNumberLimit = (int)((float)(bl.height())/256.0f);
                if(pDivideNumber >= pDivideNumberLimit){
                    pDivideNumber = pDivideNumberLimit;
                }
            }

        return new int[]{(int) bl.width(), (int) bl.height(), pDivideNumber};
    }

    /**
     * Null-tolerant release helper for the intermediate Mats in copyTo4channels.
     */
    private void ReleaseMat(Mat mat){
        if(mat != null){
            mat.release();
        }
    }
    /**
     * Applies Exif rotations of 90, 180 or 270 degrees by building a rotated copy; other
     * orientations, a missing tag or an unreadable file return the input bitmap. The input is
     * recycled once the copy exists, so callers must use only the returned bitmap.
     */
    private Bitmap check_rotate(String path, Bitmap orign_img){
        Bitmap ret_img = orign_img;
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, 0 );
            if(orientation != 0){
                if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_270){

                    Matrix matrix = new Matrix();

                        switch(orientation){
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

                    Bitmap tmp_bitmap = Bitmap.createBitmap(orign_img, 0, 0, orign_img.getWidth(), orign_img.getHeight(), matrix, false);
                    if(tmp_bitmap != null){
                        orign_img.recycle();
                    }
                    ret_img = tmp_bitmap;
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        }

        return ret_img;
    }

    /**
     * Writes a Mat as an uncompressed PNG named filename + "_m.png" in the work folder.
     */
    private void debug_save(Mat mat, String filename){
        if(mat == null)
            return;

        String fullpath = mWorkFolder + filename + "_m.png";
        MatOfInt pMatOfInt = new MatOfInt(Imgcodecs.IMWRITE_PNG_COMPRESSION, 0);
        Imgcodecs.imwrite(fullpath, mat, pMatOfInt);
    }

    /**
     * Writes a Bitmap as a PNG named filename + "_b.png" in the work folder, encoding in memory
     * first and closing the stream even if the write fails.
     */
    private void debug_save(Bitmap bitmap , String filename) {
        if(bitmap == null)
            return;

        String fullpath = mWorkFolder + filename + "_b.png";
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
        byte[] bytes = bytearrayoutputstream.toByteArray();
        if (bytes != null) {
            try {
                File file = new File(fullpath);
                OutputStream os = new FileOutputStream(file);
                try {
                    os.write(bytes, 0 , bytes.length);
                } finally {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a band size from free heap: a quarter of free memory if that exceeds 10 MB, otherwise
     * all free memory if under 10 MB, otherwise exactly 10 MB. For example 200 MB free gives 50
     * MB, 30 MB free gives 10 MB, and 8 MB free gives 8 MB.
     */
    public static float getBandMemory(){
        float hfreeMemorySize = getFreeMemory();
        float hOneFreeMemorySize = hfreeMemorySize / 4.0f;

        float bandMemorySize = 0;
        if (hOneFreeMemorySize > DIV_MEMORY_SIZE) {
            //フリーメモリの1/4が分割メモリサイズより大きい場合は、1/4を使う
            bandMemorySize = hOneFreeMemorySize;
        } else {
            if (hfreeMemorySize < DIV_MEMORY_SIZE) {
                //フリーメモリが分割メモリサイズより小さい場合は、そのまま
                bandMemorySize = hfreeMemorySize;
            } else {
                //それ以外は分割メモリサイズ
                bandMemorySize = DIV_MEMORY_SIZE;
            }
        }
        return bandMemorySize;
    }
    public static float getFreeMemory(){

        Runtime runtime = Runtime.getRuntime();
        // Free heap here is maxMemory minus memory in use (totalMemory - freeMemory), i.e. what
        // the heap could still grow into, not just freeMemory.
        float freeMemorySize = (float)( runtime.maxMemory() - ((float)runtime.totalMemory() - (float)runtime.freeMemory()));
        return freeMemorySize;
    }

    /**
     * Returns the cover-fit factor that makes the image fill the clip: it fits the clip height for
     * landscape or square images and the clip width for portrait ones, then switches to the other
     * side if that leaves a gap. Example: a 4000 by 3000 image in a 600 by 600 clip gets 600 /
     * 3000 = 0.2, whose scaled width 800 still covers 600.
     */
    private float calculationDefaultScale(float width, float height, float clip_width, float clip_height){
        float scale = 1;
        if(width >= height){
            scale = clip_height/height;
            if((width * scale) < clip_width){
                scale = clip_width/width;
            }
        }else {
            if(height > width){
                scale = clip_width/width;
                if((height * scale) < clip_height){
                    scale = clip_height/height;
                }
            }
        }

        return scale;
    }

}
