/*
 * Loads every bitmap a collage page needs (background, photos, stamps and image objects) into one
 * map, either on a worker thread with progress and a completion callback, or by calling
 * loadBitmapSyncMode directly. In task mode, doInBackground sets the progress total from the
 * layout's photo and draw-object counts and runs loadBitmapSyncMode, and onPostExecute hands the
 * status code and map to the callback. loadBitmapSyncMode fills the map in a fixed order: the
 * fixed-key background, the normal background, the photos, then the draw objects. Photos go
 * through CollageCache under prefixed keys, are subsampled to a fraction of the screen's short
 * side and are turned to match their EXIF orientation. The static applyMaskToBitmap and
 * loadMaskBitmap crop a placeholder to its frame and cut it to a mask shape.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_SIZE;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutDrawData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutTextData;
import com.epson.mobilephone.creative.variety.collageprint.data.mask.CollageMaskDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.draw.StrokeUtils;
import com.epson.mobilephone.creative.variety.collageprint.util.ApfImage;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 指定のコンテンツの読み込みを行うタスククラス
 */
public class CollageTaskLoadContents extends JavaConcurrent<Void, Integer, Void> implements CollagePrint.CollageStatusCode{
    String LOGTAG = "CollageTaskLoadContents";
    private Context mContext;
    /**
     * Source of the layout data; each loader calls getLayoutData on it again rather than keeping a
     * copy.
     */
    private CollagePageData mCollagePageData;
    /**
     * Appended as one more folder level when a data folder is not already the document's own
     * folder.
     */
    private String	mDocumentName;
    private CollagePrint mCollagePrint;
    /**
     * When true, loadBitmapPhoto also builds an ApfImage version of each decoded photo and stores
     * it under the photo id plus "_APF".
     */
    private boolean mEffect;
    /**
     * May be null; photos are then decoded from file or URI on every call and nothing is stored
     * between calls.
     */
    private CollageCache mCache;
    private CollageTaskLoadContentsCallback mCollageTaskLoadContentsCallback;
    /**
     * Set to 0 in onPreExecute and passed to the callback as is; no loader in this class assigns
     * it.
     */
    private int mStatuscode;
    /**
     * mCount rises by one after each loading step, but only in task mode, and is published against
     * mTotal.
     */
    private int mCount;
    private int mTotal;
    /**
     * True exactly when a callback was given; it decides whether the loaders call publishProgress.
     */
    private boolean mAsync;
    /**
     * The value "LOAD_FROM_PREVIEW" makes loadBitmapDrawObjects skip the empty-photo placeholder
     * image.
     */
    private String mFragmentCaller = "";

    // 読み込んだビットマップを保持するマップ
    private HashMap<String, Bitmap> mDrawBitmapMap = null;

    /**
     * Receives the status code and the whole map built by loadBitmapSyncMode, which holds
     * background, photo and draw-object bitmaps keyed as the loaders chose.
     */
    public interface CollageTaskLoadContentsCallback {
        public void notifyCollageTaskLoadContents(int statuscode, HashMap<String, Bitmap> stampBitmapMap);
    }

    /**
     * CollageTaskLoadContentsコンストラクタ
     *
     * @param context コンテキスト
     * @param collagePageData CollagePageData
     * @param documentName ドキュメント名
     * @param collagePrint CollagePrint
     * @param effect エフェクト画像も読み込むか
     * @param cache キャッシュ
     * @param callback 完了通知先（nullの場合は同期モード）
     * @param fragmentCaller 呼び出し元
     */
    public CollageTaskLoadContents(Context context, CollagePageData collagePageData, String documentName, CollagePrint collagePrint, boolean effect, CollageCache cache, CollageTaskLoadContentsCallback callback, String fragmentCaller) {
        // Only stores the arguments; no file or resource is read until doInBackground runs or
        // loadBitmapSyncMode is called.
        mContext = context;
        mCollagePageData = collagePageData;
        mDocumentName = documentName;
        mCollagePrint = collagePrint;
        mEffect = effect;
        mCache = cache;
        mCollageTaskLoadContentsCallback = callback;
        // A null callback means sync mode: the caller uses the map returned by loadBitmapSyncMode,
        // and no progress is published.
        mAsync = true;
        if(mCollageTaskLoadContentsCallback == null){
        	mAsync = false;
        }
        mFragmentCaller = fragmentCaller;
    }

    @Override
    protected void onPreExecute() {
    	// Clears the status before the worker starts, so a reused status value never reaches the
    	// callback.
    	mStatuscode = 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    	super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params) {
    	// The total counts one background step, one step per photo and one per draw-object id; for
    	// example, 3 photos and 5 draw objects give mTotal = 9.
    	mCount = 0;
    	mTotal = 1; // 背景分の値
        // Requires non-null layout data and non-null photo and draw-object lists here, because
        // their sizes are read without checks.
        CollageLayoutData collageLayoutData = mCollagePageData.getLayoutData();
        final ArrayList<LayoutPhotoData> allPhotoObjArray = collageLayoutData.getPhotoDataList();
        mTotal += allPhotoObjArray.size();
        final ArrayList<String> drawObjList = collageLayoutData.getDrawObjectIdList();
        mTotal += drawObjList.size();
        
    	// Both modes load with theme 0; mAsync matters only inside the loaders, where it gates
    	// progress updates.
    	if(!mAsync){
        	loadBitmapSyncMode(0);
    	}else{
    		loadBitmapSyncMode(0);
    	}

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // In sync mode there is no callback, and the result is taken from loadBitmapSyncMode's
        // return value instead.
        if(mCollageTaskLoadContentsCallback != null) {
            mCollageTaskLoadContentsCallback.notifyCollageTaskLoadContents(mStatuscode, mDrawBitmapMap);
        }
    }

    /**
     * Builds a fresh map on each call and replaces mDrawBitmapMap with it. The steps run in order,
     * so a draw object whose key matches an earlier background or photo key overwrites that entry.
     * The theme is passed to every stamp load, and theme 1 also suppresses the empty-photo
     * placeholder.
     */
    public HashMap<String, Bitmap> loadBitmapSyncMode(int theme){
        mDrawBitmapMap = new HashMap<String, Bitmap>();
    	// Products that allow background changes get the background stored a second time under the
    	// fixed key "CreateplusBackgroundKey", in addition to the entry under its own id added by
    	// loadBitmapBackground.
    	if(mCollagePrint.isCreateplusBackgroundCanChanges())
    	{
    		loadBitmapBackgroundForCreateplus(mDrawBitmapMap);
    	}    	
    	loadBitmapBackground(mDrawBitmapMap);
        loadBitmapPhoto(mEffect, mDrawBitmapMap);
        loadBitmapDrawObjects(mDrawBitmapMap, theme);
        return mDrawBitmapMap;
    }

    // バックグランドの読み込み（背景を変更可能プロダクト向けにcreateplus用キー"CreateplusBackgroundKey"で読み込む）
    private void loadBitmapBackgroundForCreateplus(HashMap<String, Bitmap> drawBitmapMap) {
        // Follows the same download, custom and color branches as the non-image path of
        // loadBitmapBackground, but has no background-image branch and stores the result under the
        // fixed key.
        CollageLayoutData collageLayoutData = mCollagePageData.getLayoutData();
        if (collageLayoutData != null) {
            Bitmap backgroundBitmap = null;
            LayoutBackgroundData background = collageLayoutData.getBackgroundData();
            if (background != null) {
                // Download-format backgrounds are found through the background's own folder data;
                // the others are found under the layout's data folder.
                if(background.isDownloadFormat()) {

                    if(background.isCustom()){
                        // When the download folder name equals the file name, the folder is
                        // rewritten to the document's work folder. This changes the shared
                        // LayoutBackgroundData, so the later pass in loadBitmapBackground compares
                        // against the rewritten folder.
                        if(background.getDownloadFolder().equalsIgnoreCase(background.getBackgroundFileName())){
                            String strWorkFolder = CollagePrint.getWorkFolder(mContext)+ File.separator + mDocumentName + File.separator;
                            String strDir = CollagePrint.getCustomBackgroundFolder(mContext) + File.separator + background.getDownloadFolder() + File.separator;
                            background.setDownloadFolder(strWorkFolder);
                            backgroundBitmap = background.loadBackgroundCustom(mContext, background.getCustomPath(), background.getBackgroundPatternSize(), mCache);
                        } else {
                            backgroundBitmap = background.loadBackgroundCustom(mContext, background.getCustomPath(), background.getBackgroundPatternSize(), mCache);
                        }
                    } else {
                        // Plain color backgrounds need no bitmap, so nothing is put in the map for
                        // them.
                        if (!background.isColor()) {
                            String strDir = background.getDataPath();
                            String templatesFileName = background.getBackgroundPatternSize();
                            // The file name is the last element of the data path; for example,
                            // "a/b/pattern01" gives "pattern01". It is saved on the background
                            // before the pattern is loaded.
                            String backgroundFileName = new File(strDir).getName();
                            background.setBackgroundFileName(backgroundFileName);
                            backgroundBitmap = background.loadBackgroundPatternFormat(mContext,strDir, backgroundFileName, templatesFileName, mCache);
                        }
                    }
                } else {
                    if (!background.isColor()) {
                        // Example: a data folder "…/work/docA" with document "docA" is kept as is,
                        // while "…/work" becomes "…/work/docA". The comparison ignores case.
                        String strDir = collageLayoutData.getDataFolder();
                        String strDocumentName = new File(collageLayoutData.getDataFolder()).getName();
                        if (!strDocumentName.equalsIgnoreCase(mDocumentName))
                        {
                            strDir += File.separator + mDocumentName;
                        }
                        backgroundBitmap = background.loadBackground(mContext,strDir, mCache);
                    }
                }
                // A failed load leaves no entry under the fixed key, so readers must handle a
                // missing key.
                if(backgroundBitmap != null)
                    drawBitmapMap.put("CreateplusBackgroundKey", backgroundBitmap);
            }
        }
        // Progress advances once for this step whether or not a bitmap was produced.
        if(mAsync){
        	publishProgress(mCount ++ , mTotal);
        }
        return;
    }

    // バックグランドの読込
    private void loadBitmapBackground(HashMap<String, Bitmap> drawBitmapMap) {
        CollageLayoutData collageLayoutData = mCollagePageData.getLayoutData();
        if (collageLayoutData != null) {
            Bitmap backgroundBitmap = null;
            LayoutBackgroundData background = collageLayoutData.getBackgroundData();
            if (background != null) {
                // An explicit background image is searched for in up to four places, from the
                // layout item folder to the document subfolder of the data folder.
                if(background.isBackgroundImage())
                {
                    // 背景画像ファイルを複数のフォルダから順に探す
                    String workPath = mCollagePrint.getCurrentLayoutId();
                    String layoutPath = "";
                    layoutPath = mCollagePrint.getLayoutItemFolder(mContext, workPath);
                    // The layout folder and the image name are joined with no separator, so
                    // getLayoutItemFolder's result is expected to end with one.
                    String strFileName = layoutPath + background.getBackgroundImage();
                    if(!CollageImageInfo.isExists(strFileName)) {
                        strFileName = collageLayoutData.getDataFolder() + File.separator + background.getBackgroundImage();
                        if (!CollageImageInfo.isExists(strFileName)) {
                            strFileName = collageLayoutData.getDataFolder() + File.separator + collageLayoutData.getDocumentName() + File.separator + background.getBackgroundImage();
                            if (!CollageImageInfo.isExists(strFileName)) {
                                // The last candidate is not checked for existence;
                                // loadBackgroundImage receives it either way and decides what a
                                // missing file yields.
                                strFileName = collageLayoutData.getDataFolder() + File.separator + mDocumentName + File.separator + background.getBackgroundImage();
                            }
                        }
                    }
                    backgroundBitmap = background.loadBackgroundImage(mContext, strFileName, mCache);
                }
                else
                {
                    if(background.isDownloadFormat()) {
                        if(background.isCustom()){
                            // Same folder rewrite as in the fixed-key pass. If that pass already
                            // ran, the folder holds the work path and this test compares against
                            // it.
                            if(background.getDownloadFolder().equalsIgnoreCase(background.getBackgroundFileName())){
                                String strWorkFolder = CollagePrint.getWorkFolder(mContext)+ File.separator + mDocumentName + File.separator;
                                String strDir = CollagePrint.getCustomBackgroundFolder(mContext) + File.separator + background.getDownloadFolder() + File.separator;
                                background.setDownloadFolder(strWorkFolder);
                                backgroundBitmap = background.loadBackgroundCustom(mContext, background.getCustomPath(), background.getBackgroundPatternSize(), mCache);
                            } else {
                                backgroundBitmap = background.loadBackgroundCustom(mContext, background.getCustomPath(), background.getBackgroundPatternSize(), mCache);
                            }
                        } else {
                            if (!background.isColor()) {
                                //dataPathから最後の階層名だけを切り出して背景ファイル名に設定する。
                                String strDir = background.getDataPath();
                                String templatesFileName = background.getBackgroundPatternSize();
                                String backgroundFileName = new File(strDir).getName();
                                background.setBackgroundFileName(backgroundFileName);
                                backgroundBitmap = background.loadBackgroundPatternFormat(mContext,strDir, backgroundFileName, templatesFileName, mCache);
                            }
                        }
                    }else {
                        if (!background.isColor()) {
                            String strDir = collageLayoutData.getDataFolder();
                            // データフォルダがドキュメント名のフォルダでなければドキュメント名を付加する
                            String strDocumentName = new File(collageLayoutData.getDataFolder()).getName();
                            if (!strDocumentName.equalsIgnoreCase(mDocumentName))
                            {
                                strDir += File.separator + mDocumentName;
                            }
                            backgroundBitmap = background.loadBackground(mContext,strDir, mCache);
                        }
                    }
                }
                // Stored under the background's own id; a null result leaves no entry.
                if(backgroundBitmap != null)
                    drawBitmapMap.put(background.getId(), backgroundBitmap);
            }
        }
        if(mAsync){
        	publishProgress(mCount ++ , mTotal);
        }
        return;
    }

    /**
     * Loads one standard bitmap per photo, plus an effect bitmap when requested. Image paths take
     * priority over URIs, and a photo with neither still takes one progress step.
     */
    private void loadBitmapPhoto(boolean effect, final HashMap<String, Bitmap> drawBitmapMap) {
        int pixcel = 0;
        String stdPrefix = "#T#_";
        String apfPrefix = "#A#_";
        // ID-card mode is read from the CollagePrint singleton, not from mCollagePrint.
        CollagePrint collagePrint = CollagePrint.getInstance(false);
        if(collagePrint.isModeIDCard())
        {
            // For ID cards the target is 1.3 times the screen's short side (for example 1080 →
            // 1404 px); otherwise it is 0.65 times (1080 → 702 px). The separate key prefixes stop
            // the two sizes from sharing cache entries.
            pixcel = getBasePixcel(mContext, 1.3f);
            stdPrefix = "#T#__IDCARD_"; // mapキーを変更
            apfPrefix = "#A#__IDCARD_";
        }
        else
        {
            pixcel = getBasePixcel(mContext, 0.65f);
        }
        CollageLayoutData collageLayoutData = mCollagePageData.getLayoutData();
        final ArrayList<LayoutPhotoData> allPhotoObjArray = collageLayoutData.getPhotoDataList();
        for (int o = 0; ; o++) {
            if (allPhotoObjArray.size() <= o) {
                break;
            }
            LayoutPhotoData photoData = null;
            photoData = allPhotoObjArray.get(o);
            Bitmap bitmap = null;
            Bitmap apfBitmap = null;
            if(photoData.image_imagepath != null && !photoData.image_imagepath.isEmpty()) {
                String strFileName;
                // A path equal to its own file name is a bare name. For example, "IMG_1.jpg"
                // becomes dataFolder/docName/IMG_1.jpg, or dataFolder/IMG_1.jpg when the folder
                // already contains the document name.
                if(new File(photoData.image_imagepath).getName().equalsIgnoreCase(photoData.image_imagepath)) {
                    // ファイル名のみが設定されている場合は、データフォルダを基に画像のフルパスを作成する
                    String strDir = collageLayoutData.getDataFolder();
                    // Unlike the background code, this checks whether the name appears anywhere in
                    // the folder string, case-sensitively, not whether it is the last folder.
                    if (strDir.indexOf(mDocumentName) < 0) {
                        // データフォルダにドキュメント名が含まれていなければ付加する。
                        strDir += File.separator + mDocumentName;
                    }
                    strFileName = strDir + File.separator + photoData.image_imagepath;
                }else {
                    // 予めフルパスになっていればそのまま
                    strFileName = photoData.image_imagepath;
                }

                // CollageCacheが無ければファイルから読み込み
                if (mCache != null){
                    // The cache key uses image_imagepath as stored, not the resolved full path, so
                    // every photo with the same stored path string shares one entry.
                    Bitmap tmp = mCache.get(stdPrefix + photoData.image_imagepath);
                    if(tmp == null){
                        tmp = load(strFileName, pixcel, pixcel);
                        if(tmp != null){
                            mCache.put(stdPrefix + photoData.image_imagepath, tmp);
                        }
                    }
                    bitmap = tmp;
                }
                else {
                    bitmap = load(strFileName, pixcel, pixcel);
                }

                // The effect bitmap is made from the decoded standard bitmap, so it exists only
                // when that decode succeeded. It is cached under the effect prefix with the same
                // path.
                if (effect && bitmap != null){
                    if (mCache != null) {
                        Bitmap tmp = mCache.get(apfPrefix + photoData.image_imagepath);
                        if (tmp == null) {
                            tmp = ApfImage.getApfBitmap(bitmap);
                            if (tmp != null) {
                                mCache.put(apfPrefix + photoData.image_imagepath, tmp);
                            }
                        }
                        apfBitmap = tmp;
                    } else {
                        apfBitmap = ApfImage.getApfBitmap(bitmap);
                    }
                }
            } else if(photoData.image_uri != null) {

                // CollageCacheが無ければファイルから読み込み
                if (mCache != null){
                    // URI photos are cached under the URI's path component, not its full string.
                    Bitmap tmp = mCache.get(stdPrefix + photoData.image_uri.getPath());
                    if(tmp == null){
                        tmp = load(photoData.image_uri, pixcel, pixcel);
                        if(tmp != null){
                            mCache.put(stdPrefix + photoData.image_uri.getPath(), tmp);
                        }
                    }
                    bitmap = tmp;
                }
                else {
                    bitmap = load(photoData.image_uri, pixcel, pixcel);
                }

                if (effect && bitmap != null){
                    if (mCache != null) {
                        Bitmap tmp = mCache.get(apfPrefix + photoData.image_uri.getPath());
                        if (tmp == null) {
                            tmp = ApfImage.getApfBitmap(bitmap);
                            if (tmp != null) {
                                mCache.put(apfPrefix + photoData.image_uri.getPath(), tmp);
                            }
                        }
                        apfBitmap = tmp;
                    } else {
                        apfBitmap = ApfImage.getApfBitmap(bitmap);
                    }
                }
            }
            // Keys are the photo id plus "_STD" or "_APF"; a bitmap that failed to load leaves its
            // key out of the map.
            if(bitmap != null) {
                drawBitmapMap.put(photoData.getId()+ "_STD", bitmap);
            }
            if(apfBitmap != null) {
                drawBitmapMap.put(photoData.getId()+ "_APF", apfBitmap);
            }
            if(mAsync){
            	publishProgress(mCount ++ , mTotal);
            }
        }
    }

    /**
     * Runs in two passes. The first covers each draw-object id in the layout: stamps and image
     * objects get bitmaps, text objects get none. The second loads stamps in the layout's stamp
     * list whose ids do not appear among those draw-object ids.
     */
    private void loadBitmapDrawObjects(HashMap<String, Bitmap> drawBitmapMap, int theme) {
        CollageLayoutData collageLayoutData = mCollagePageData.getLayoutData();
        ArrayList<String> drawObjListOfLayout = collageLayoutData.getDrawObjectIdList();
        
        if(drawObjListOfLayout != null) {
            for (int o = 0;; o++) {
                if (drawObjListOfLayout.size() <= o) {
                    break;
                }
                String drawObjId = drawObjListOfLayout.get(o);
                Bitmap bitmap = null;
                LayoutDrawData layoutDrawData = collageLayoutData.getLayoutDrawObject(drawObjId);
                // Text objects and unknown ids produce no bitmap but still take a progress step
                // below.
                if (layoutDrawData != null && !(layoutDrawData instanceof LayoutTextData)) {
                    if(layoutDrawData instanceof LayoutStampData){
                        CollageDocumentData documentData = mCollagePrint.getDocumentData();
                        LayoutStampData stamp = (LayoutStampData)layoutDrawData;
                        String strDir = "";
                        String strFilePath = "";
                        String strStampNo = stamp.getStampNo();
                        String strCategoryNo = stamp.getCategoryNo();
                        // An empty path from getStampPath starts a search of four places. The last
                        // place is used without an existence check.
                        strFilePath = mCollagePrint.getStampPath(mContext, strStampNo, strCategoryNo, documentData);
                        if(strFilePath.isEmpty()){
                            String strFileNo = strStampNo;
                            // For numbers starting with "S-", the first nine characters are kept,
                            // the tenth is replaced by "L", and the rest is kept. For example,
                            // "S-1234567A89" becomes "S-1234567L89". This needs at least ten
                            // characters.
                            if(strFileNo.indexOf("S-") == 0) {
                                strFileNo = strFileNo.substring(0, 9) + "L" + strFileNo.substring(10);
                            }
                            strDir = collageLayoutData.getDataFolder();
                            strFilePath = strDir + File.separator +strFileNo;
                            if(!CollageImageInfo.isExists(strFilePath))
                            {
                                strFilePath = strDir + File.separator + mDocumentName + File.separator + strFileNo;
                                if(!CollageImageInfo.isExists(strFilePath))
                                {
                                    strFilePath = CollagePrint.getDownloadContentsFolder(mContext) + File.separator + "templates" + File.separator + collageLayoutData.getFunction() + File.separator + collageLayoutData.getId() + File.separator + strFileNo;
                                    if(!CollageImageInfo.isExists(strFilePath))
                                    {
                                        // The preset subfolder is characters 2 to 4 of the file
                                        // number; for example, "S-1234567L89" uses the folder
                                        // "123".
                                        String strFolder = strFileNo.substring(2,5);
                                        strFilePath = CollagePrint.getPresetContentsFolder(mContext) + File.separator + "stamps" + File.separator + strFolder + File.separator + strFileNo;
                                    }
                                }
                            }
                        }
                        if(!strFilePath.isEmpty()){
                            // Layout stamps are loaded with an empty folder and size type, unlike
                            // stocker stamps, which pass both.
                            bitmap = stamp.loadStamp(mContext, "", strFilePath, "", mCache, theme);
                            // The padding adds 45/243 of the longer side to both width and height.
                            // For example a 243x200 stamp gets 45 pixels, so it becomes 288x245.
                            // A stamp that fails to load yields no map entry.
                            if(bitmap != null) {
                                int addWidth = Math.max((int)(bitmap.getWidth() * (45.0f/243.0f)) , (int)(bitmap.getHeight() * (45.0f/243.0f)));
                                bitmap = StrokeUtils.addPaddingToBitmap(bitmap, bitmap.getWidth()+addWidth, bitmap.getHeight()+addWidth);
                                drawBitmapMap.put(layoutDrawData.getId(), bitmap);
                            }
                        }
                    }else if(layoutDrawData instanceof LayoutImageData){
                        // マスクエディット対応：画像の読み込み
                        LayoutImageData image = (LayoutImageData)layoutDrawData;
                        // The crop mask id and frame rate are used only for the placeholder, where
                        // they shape its thumbnail.
                        String cropMaskId = image.getCropEditMaskId();
                        TYPE_SIZE cropFrameRate = image.getCropEditFrameRate();

                        String imagePath = image.getImagePath();
                        String id = image.getId();
                        String workFolder = CollagePrint.getWorkFolder(mContext) + File.separator + mDocumentName;
                        String customFolder = CollagePrint.getCustomImageFolder(mContext);
                        String imageName = "";
                        // The placeholder applies when the image path equals
                        // "createplus_empty_photo_stamp" (ignoring case) or the id contains
                        // "LPh_"; every other image object loads its saved thumbnail.
                        if(imagePath.equalsIgnoreCase("createplus_empty_photo_stamp") || id.contains("LPh_"))
                        {
                            //プレビュー画面はEmptyImageStampを表示しない
                            if(("LOAD_FROM_PREVIEW".equals(mFragmentCaller)) || (theme == 1)){
                                bitmap = null;
                            } else {
                                imageName = image.getCustomImageThumbnailName();
                                // The placeholder's key is still the object's thumbnail name, so
                                // it sits in the same slot a real thumbnail would use.
                                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.createplus_empty_photo_stamp);
                                
                                // マスクが設定されている場合はマスクサムネイルを生成して返す
                                if (bitmap != null && cropMaskId != null && !cropMaskId.isEmpty()) {
                                    Bitmap maskedBitmap = applyMaskToBitmap(bitmap, cropMaskId, cropFrameRate, mContext);
                                    // applyMaskToBitmap returns the same object when it cannot
                                    // mask. Recycling only when a new bitmap came back keeps that
                                    // fallback from being destroyed.
                                    if (maskedBitmap != null && maskedBitmap != bitmap) {
                                        bitmap.recycle(); // 元のビットマップをリサイクル
                                        bitmap = maskedBitmap;
                                    }
                                }
                            }
                        } else {
                            imageName = image.getCustomImageThumbnailName();
                            // The thumbnail is looked up through the document's work folder and
                            // the custom image folder under its thumbnail name.
                            bitmap = image.loadImageThumbnail(workFolder, customFolder, imageName, mCache);
                        }

                        //取り出せるときだけ実行
                        if(bitmap != null) {
                            int addWidth = Math.max((int) (bitmap.getWidth() * (45.0f / 243.0f)), (int) (bitmap.getHeight() * (45.0f / 243.0f)));
                            bitmap = StrokeUtils.addPaddingToBitmap(bitmap, bitmap.getWidth() + addWidth, bitmap.getHeight() + addWidth);
                            drawBitmapMap.put(imageName, bitmap);
                            // APFサムネイル設定
                            imageName = image.getCustomImageThumbnailNameApf();
                            // In the placeholder case this loads the effect thumbnail from disk,
                            // so a placeholder can be paired with a saved effect thumbnail if one
                            // exists.
                            bitmap = image.loadImageThumbnail(workFolder, customFolder, imageName, mCache);
                            //取り出せるときだけ実行
                            if(bitmap != null) {
                                addWidth = Math.max((int) (bitmap.getWidth() * (45.0f / 243.0f)), (int) (bitmap.getHeight() * (45.0f / 243.0f)));
                                bitmap = StrokeUtils.addPaddingToBitmap(bitmap, bitmap.getWidth() + addWidth, bitmap.getHeight() + addWidth);
                                drawBitmapMap.put(imageName, bitmap);
                            }
                        }
                    }
                }
                // One progress step per draw-object id, matching the draw-object count in mTotal.
                if(mAsync){
                	publishProgress(mCount ++ , mTotal);
                }
            }
            // レイアウトに配置されていないストッカーのスタンプも読み込む
            ArrayList<LayoutStampData> allStampArray = collageLayoutData.getStampDataList();
            // Stocker stamps are those whose id matches no draw-object id when compared without
            // case; the check is a nested scan of the id list.
            ArrayList<LayoutStampData> stockerStamps = new ArrayList<LayoutStampData>();
            if(allStampArray != null && allStampArray.size() > 0){
                for(LayoutStampData stamp : allStampArray){
                    boolean stockAdd = true;
                    for(int o = 0; o < drawObjListOfLayout.size(); o ++){
                        if(stamp.getId().equalsIgnoreCase(drawObjListOfLayout.get(o))){
                            stockAdd = false;
                            break;
                        }
                    }
                    if(stockAdd) {
                        stockerStamps.add(stamp);
                    }
                }

                for(LayoutStampData stamp : stockerStamps){
                    // プリセットがあるか検索。なければダウンロードを検索。それもなければデータフォルダに直に置かれている想定のファイルを検索する。
                    ElementsStampData elementsStampData = mCollagePrint.getElementsStampData();
                    // The stamp size type comes from the layout's paper size id and is passed to
                    // loadStamp together with the data folder.
                    String strStamSizeType = elementsStampData.getStampSizeTypeMap(collageLayoutData.getPaperSizeId());
                    LayoutContentsData presetAllStampsData = elementsStampData.getPresetContentsData();
                    String strDir = collageLayoutData.getDataFolder();
                    String strFilePath = "";
                    String strThumbnailPatn = presetAllStampsData.getThumbnailPathName(stamp.getStampNo());
                    if(strThumbnailPatn != null){
                        strFilePath = CollagePrint.getPresetContentsFolder(mContext) + File.separator + "stamps" + File.separator + strThumbnailPatn;
                    }
                    // When the preset lookup fails, the download lookup runs, and failing that the
                    // stamp number is used as a file name directly in the data folder.
                    if(strFilePath.isEmpty()) {
                        LayoutContentsData downloadAllStampsData = elementsStampData.getDownloadContentsData();
                        strDir = collageLayoutData.getDataFolder();
                        strThumbnailPatn = downloadAllStampsData.getThumbnailPathName(stamp.getStampNo());
                        if(strThumbnailPatn != null) {
                            strFilePath = CollagePrint.getDownloadContentsFolder(mContext) + File.separator + "stamps" + File.separator + strThumbnailPatn;
                        }else {
                            strFilePath = strDir + File.separator + stamp.getStampNo();
                        }
                    }
                    if(!strFilePath.isEmpty()){
                        // Unlike the layout pass, no padding is added and the result is stored
                        // even when null, so a stocker stamp id can map to a null value.
                        Bitmap bitmap = stamp.loadStamp(mContext, strDir, strFilePath, strStamSizeType, mCache, theme);
                        drawBitmapMap.put(stamp.getId(), bitmap);
                    }
                    ArrayList<LayoutStampData> lsdz = collageLayoutData.getStampDataList();
                    ArrayList<String> lsdz2 = collageLayoutData.getDrawObjectIdList();
                    int ee = lsdz.size();
                    ee = lsdz2.size();
                    ee = lsdz.size();
                }
            }
        }
    }

    /**
     * Returns the screen's shorter side times scale. The compound assignment truncates to int; for
     * example, 1080x2340 with 0.65 gives 702.
     */
    public int getBasePixcel(Context context, float scale)
    {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int h = dm.heightPixels;
        int w = dm.widthPixels;//(システムの情報から)

        // The smaller dimension is used so the result does not depend on device orientation.
        int base = (w < h) ? w : h;
        base *= scale;// 画面の短辺に倍率を掛ける

        return base;
    }

    /**
     * Decodes in two passes. The first reads only the bounds to choose a sample size, and the
     * second decodes at RGB_565 in sRGB. A non-positive width or height skips the bounds pass and
     * decodes at full size. Unreadable bounds return null without a second decode.
     */
    private Bitmap load(String file, float width, float height)
    {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;

        if(height <= 0 || width <= 0) {
            bmpFactoryOptions.inJustDecodeBounds = false;//(画像ファイルの幅、高さなどの情報を取得する場合true)
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, bmpFactoryOptions);
            if(bmpFactoryOptions.outWidth > 0 && bmpFactoryOptions.outHeight > 0) {//画像が読み込めたとき
                bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, width, height);
                bmpFactoryOptions.inJustDecodeBounds = false;
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmpFactoryOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            }
            else
            {
                // A null options object marks the file as undecodable and skips the real decode
                // below.
                bmpFactoryOptions = null;
            }
        }

        if(bmpFactoryOptions!=null)
            try{
                // An OutOfMemoryError is caught here, so a photo too large to decode yields null
                // instead of ending the task.
                bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
            } catch(java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            }

        if(bitmap != null)
        {
            // The EXIF rotation or flip is applied as a filtered copy, and the unrotated bitmap is
            // recycled right after.
            Matrix matrix =GetMatrix(file);
            if(matrix != null)
            {
                Bitmap cutBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                bitmap.recycle();
                bitmap = cutBitmap;
            }
        }

        return bitmap;
    }

    /**
     * Does the same as the file version for content URIs, but opens a new stream for each read
     * (bounds, decode, EXIF) because decoding uses up a stream. No color space is requested here.
     */
    private Bitmap load(Uri file, float width, float height)
    {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;

        if(height <= 0 || width <= 0) {
            bmpFactoryOptions.inJustDecodeBounds = false;//(画像ファイルの幅、高さなどの情報を取得する場合true)
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            bmpFactoryOptions.inJustDecodeBounds = true;//(画像ファイルの幅、高さなどの情報を取得する場合true)
            InputStream openInputStream = null;
            try {
                openInputStream = mContext.getContentResolver().openInputStream(file);
                BitmapFactory.decodeStream(openInputStream, null, bmpFactoryOptions);
                if(bmpFactoryOptions.outWidth > 0 && bmpFactoryOptions.outHeight > 0) {//画像が読み込めたとき
                    bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, width, height);
                    bmpFactoryOptions.inJustDecodeBounds = false;
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                } else {
                    bmpFactoryOptions = null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (openInputStream != null) {
                    try {
                        openInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(bmpFactoryOptions!=null) {
            InputStream openInputStream = null;
            try {
                openInputStream = mContext.getContentResolver().openInputStream(file);
                bitmap = BitmapFactory.decodeStream(openInputStream, null, bmpFactoryOptions);
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if(openInputStream != null) {
                    try {
                        openInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Matrix matrix = null;
        if(bitmap != null) {
            InputStream openInputStream = null;
            // Orientation defaults to normal, so an unreadable EXIF block leaves the image
            // untransformed.
            int exOrientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                openInputStream = mContext.getContentResolver().openInputStream(file);
                if(openInputStream != null) {
                    try {
                        ExifInterface exitInterface = new ExifInterface(openInputStream);
                        exOrientation = exitInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (openInputStream != null) {
                    try {
                        openInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(exOrientation != ExifInterface.ORIENTATION_NORMAL)
            {
                matrix =GetMatrix(exOrientation);
            }
        }

        if(matrix != null)
        {
            // The transformed copy replaces the decoded bitmap, and the original is recycled.
            Bitmap cutBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            bitmap.recycle();
            bitmap = cutBitmap;
        }

        return bitmap;
    }

    /**
     * Picks the sample size from the shorter image side. For example, 4000x3000 with a 702 px
     * target gives round(3000/702) = 4. An image within the target on both sides starts at 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight)
    {
        final float imageHeight = options.outHeight;
        final float imageWidth = options.outWidth;
        int inSampleSize = 1;
        // A ratio below 0.5 rounds to 0; for example, 1000x300 against 702 gives round(300/702) =
        // 0, and that value goes on unchanged.
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            if (imageWidth > imageHeight) {
                inSampleSize = Math.round(imageHeight / reqHeight);
            } else {
                inSampleSize = Math.round(imageWidth / reqWidth);
            }
        }
        // The final value is whatever EPCommonUtil.adjustSampleSize returns for the device's
        // maximum texture size and the full image size.
        inSampleSize = EPCommonUtil.adjustSampleSize(EpApp.getMaximumTextureSize(), inSampleSize, (int)options.outWidth, (int)options.outHeight);
        return inSampleSize;
    }

    /**
     * Reads the MIME type from a bounds-only decode and reads EXIF only for JPEG and HEIF files;
     * any other type or a read failure gives null, meaning no transform.
     */
    private  Matrix GetMatrix(String filepath)
    {
        //一度読み込んで画像の種類を取得
        final BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        resizeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, resizeOptions);

        //Exifからの向き情報を取得する
        do
        {
            if(resizeOptions == null)break;
            if(resizeOptions.outMimeType == null)break;
            String strImageType = resizeOptions.outMimeType;
            if(strImageType.equals("image/jpeg") == true || strImageType.equals("image/heif"))
            {
                try
                {
                    ExifInterface exifr = new ExifInterface(filepath);
                    Matrix matrix = GetMatrix(exifr);
                    return matrix;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        while(false);
        return null;
    }
    /**
     * A missing orientation tag reads as 0, which GetMatrix(int) treats as undefined and returns
     * null.
     */
    private Matrix GetMatrix(ExifInterface InExifInterface)
    {
        // 画像の向きのタグからBitmapを回転させる
        int orientation = InExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        return GetMatrix(orientation);
    }

    /**
     * Maps an EXIF orientation value to a transform. Null means none is needed. Post operations
     * apply in call order, so transpose rotates 90° and then mirrors horizontally. Values not
     * listed reach the default case and return an identity matrix, which still causes a copy in
     * the load methods.
     */
    private Matrix GetMatrix(int InExifInterfaceOrientation)
    {
        // 画像の向きのタグからBitmapを回転させる
        int orientation = InExifInterfaceOrientation;

        final Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
                return null; // 回転はない
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // 水平方向にフリップ
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // 垂直方向にフリップ
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                // Right top to Left bottom.
                // 左上と右下を入れ替え
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            // Transverse rotates the other way (−90°) and then mirrors, which swaps the other
            // diagonal.
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                // Left top to Right bottom.
                matrix.postRotate(-90);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
            default:
                break;
        }
        return matrix;
    }
    
    /**
     * マスクを適用したビットマップを生成
     * @param original 元のビットマップ
     * @param maskName マスク名
     * @param frameRate フレームレート（SW, SH値を含む）
     * @param context コンテキスト
     * @return マスクが適用されたビットマップ、マスクが無い場合は元のビットマップ
     */
    public static Bitmap applyMaskToBitmap(Bitmap original, String maskName, TYPE_SIZE frameRate, Context context) {
        // Callers test whether the result is the same object as original to know whether a new
        // bitmap was made. Original comes back when there is no mask name, no mask resource, or
        // any exception.
        if (original == null) {
            return null;
        }
        
        // マスクが設定されていない場合は元のビットマップを返す
        if (maskName == null || maskName.isEmpty()) {
            return original;
        }
        
        try {
            // マスクビットマップをロード
            Bitmap maskBitmap = loadMaskBitmap(context, maskName);
            if (maskBitmap == null) {
                return original;
            }
            
            int originalWidth = original.getWidth();
            int originalHeight = original.getHeight();
            
            // frameRateから画像の表示範囲の幅/高さの比率を取得
            float displayWidthRatio = 1.0f;
            float displayHeightRatio = 1.0f;
            if (frameRate != null) {
                // 範囲外の値の場合は1.0のまま
                if (frameRate.sw > 0.0f && frameRate.sw <= 1.0f) {
                    displayWidthRatio = frameRate.sw;
                }
                if (frameRate.sh > 0.0f && frameRate.sh <= 1.0f) {
                    displayHeightRatio = frameRate.sh;
                }
            }
            
            // 最終ビットマップのサイズ：表示範囲の実際のサイズ
            int displayWidth = (int)(originalWidth * displayWidthRatio);
            int displayHeight = (int)(originalHeight * displayHeightRatio);
            
            // ARGB_8888 is needed to hold the transparency that the mask step produces, whatever
            // the original's config is.
            Bitmap resultBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            
            // マスクサイズを最終ビットマップサイズに合わせる
            Bitmap scaledMask = Bitmap.createScaledBitmap(maskBitmap, displayWidth, displayHeight, true);
            
            // 元画像を描画（マスクサイズ分のみ描画）
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            
            // 中央部分を抽出して描画
            Rect srcRect = new Rect(
                (originalWidth - displayWidth) / 2,
                (originalHeight - displayHeight) / 2,
                (originalWidth - displayWidth) / 2 + displayWidth,
                (originalHeight - displayHeight) / 2 + displayHeight
            );
            Rect dstRect = new Rect(0, 0, displayWidth, displayHeight);
            canvas.drawBitmap(original, srcRect, dstRect, paint);
            
            // マスクを適用（不要部分を透明化）
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(scaledMask, 0, 0, paint);
            
            // リソースの解放
            if (scaledMask != maskBitmap) {
                scaledMask.recycle();
            }
            
            return resultBitmap;
        } catch (Exception e) {
            return original;
        }
    }
    
    /**
     * マスクビットマップをロード
     * @param context コンテキスト
     * @param maskName マスク名
     * @return マスクビットマップ、ロードに失敗した場合はnull
     */
    private static Bitmap loadMaskBitmap(Context context, String maskName) {
        try {
            // A resource id of 0 means the mask name has no mapping, and the caller falls back to
            // the unmasked bitmap.
            int resId = CollageMaskDataInfo.getMaskResourceid(maskName);
            if (resId == 0) {
                return null;
            }
            
            Drawable drawable = ResourcesCompat.getDrawable(
                context.getResources(), resId, context.getTheme());
            
            if (drawable == null) {
                return null;
            }
            
            Bitmap maskBitmap;
            // A bitmap drawable's own bitmap is returned directly. Other drawables are drawn into
            // a new ARGB bitmap at their intrinsic size, or at 512x512 when they report none.
            if (drawable instanceof BitmapDrawable) {
                maskBitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                if (width <= 0 || height <= 0) {
                    width = 512;
                    height = 512;
                }
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(maskBitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
            
            return maskBitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
