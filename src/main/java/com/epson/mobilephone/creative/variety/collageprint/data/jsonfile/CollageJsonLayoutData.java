package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseArray;

import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_SIZE;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutCropEdit;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutDiscLabelData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutTextData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutVergeData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.DiscLabelPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskCopyContents;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// テンプレート一覧(Layout)情報
public class CollageJsonLayoutData extends CollageJson {
    String LOGTAG  = "CollageJsonLayoutData";

    /**
     * Image name given to a photo entry that has neither an image name nor an image path; such
     * entries are treated as custom images rather than frame photos, and get ids starting with
     * SUBSTRING_PLACEHOLDER.
     */
    String LOCAL_PLACEHOLDER  = "createplus_empty_photo_stamp";
    /**
     * Prefix of the random id given to placeholder photo entries in loadLayoutData_photo, followed
     * by a UUID string.
     */
    final String SUBSTRING_PLACEHOLDER = "LPh_";



    /**
     * Largest photo-frame count seen by any parseLayoutData call on this instance; it is only ever
     * raised, never reset, so it spans every template parsed so far and is handed to
     * ElementsLayoutData as mLayoutMaxSize.
     */
    private int mMaxPhotoFrameSize = 0;

    // テンプレート設定※指定座標の計算に必要
    private int mFrameWidth;    // フレーム幅
    /**
     * Both frame dimensions are written only by convertFrameSize, as inches times 360 truncated to
     * an int; the two counts are written only by countFrame and give how many frames fit across
     * and down the paper.
     */
    private int mFrameHeight;   // フレーム縦
    int mFrameWidthCount = 0;   // フレーム横枚数
    int mFrameHeightCount = 0;  // フレーム縦枚数

    /**
     * Grid cursor for the top-left corner of the next generated frame. Both coordinates start at
     * 63, move by one frame size plus frameBorder per step, and must be put back to 63 after a
     * layout is generated, or the next layout would start mid-grid.
     */
    private int nodePositionWidth = 63;
    private int nodePositionHeight = 63;
    /**
     * Gap left between neighbouring frames, both when counting how many fit and when stepping the
     * top-left cursor.
     */
    private final int frameBorder = 42;
    /**
     * One-based column of the next frame whose top-left is handed out; once it passes
     * mFrameWidthCount the cursor wraps to the start of the next row.
     */
    private int nodeXIndexForTopLeft = 1;
    /**
     * One-based column used by getImagePositionYIndexList; it cycles 1..mFrameWidthCount
     * independently of the top-left column counter.
     */
    private int nodeXIndex = 1;
    /**
     * Last top-left returned by getArrayFrameTopLeft, kept so getArrayDefaultFrameTopLeft can hand
     * back the same coordinates for the frame's default position.
     */
    private int[] arrayFrameTopLeft;



    /**
     * Builds a CollagePaperInfo with the given flag but keeps no reference to it; the rest of this
     * class reaches CollagePaperInfo only through its static methods.
     */
    public CollageJsonLayoutData(boolean jischeckflg) {
        new CollagePaperInfo(jischeckflg);
    }

    /**
     * Collects every available layout and publishes it into collagePram's ElementsLayoutData. In
     * shared mode only the one imported file is parsed and the folder list and per-folder map stay
     * null; otherwise each sub-folder of the templates folder is parsed. Either way layouts are
     * grouped by paper size id, with each paper size listed once in first-seen order.
     */
    public void loadLayoutData(Context context, CollagePrint collagePram) {

        String[] filelist = null;
        HashMap<String,ArrayList<CollageLayoutData>> layoutTypeMap = null;
        // Keyed by paper size id; paperSizeList records the same ids in the order they were first
        // met, and paperSizeArray holds one CollagePaperData per id.
        SparseArray<ArrayList<CollageLayoutData>> layoutSizeMap = new SparseArray<ArrayList<CollageLayoutData>>();
        ArrayList<Integer> paperSizeList = new ArrayList<Integer>();
        SparseArray<CollagePaperData> paperSizeArray = new SparseArray<CollagePaperData>();

        int intPaperSizeId;
        ArrayList<CollageLayoutData> layoutdata;

        int intMode = collagePram.getCollageMode();
        String contentsLayoutFolderPrefix = collagePram.getContensLayoutFolderPrefix();
        String mStrPathTmp = "";

        // 共有テンプレートは、そのテンプレートのみで処理するので
        // 必ずインポートするファイルで処理する
        if (collagePram.isModeCollageSharedFromEtdx()) {
            // The shared template path is a prefix, so "_info.json" is appended directly to it
            // rather than joined with a separator.
            mStrPathTmp = collagePram.getSharingEtdxPath() + "_info.json";

            ArrayList<CollageLayoutData> templateList = parseLayoutData(mStrPathTmp, intMode);
            if (templateList != null) {
                intPaperSizeId = 0;
                for (CollageLayoutData layoutData : templateList) {
                    if (layoutData != null) {
                        // The first layout for a new paper size id creates its list, records the
                        // id and its paper data; later layouts with the same id only append. For
                        // example ids 3, 5, 3 give paperSizeList [3, 5] and a list of two layouts
                        // under 3.
                        intPaperSizeId = layoutData.getPaperSizeId();

                        layoutdata = layoutSizeMap.get(intPaperSizeId);
                        if (layoutdata == null) {
                            layoutdata = new ArrayList<CollageLayoutData>();
                            layoutSizeMap.put(intPaperSizeId, layoutdata);
                            paperSizeList.add(intPaperSizeId);
                            paperSizeArray.put(intPaperSizeId, new CollagePaperData(intPaperSizeId));
                        }
                        layoutdata.add(layoutData);
                    }
                }
            }

        } else {


            // Template folders live under the contents folder, in templates/ followed by the
            // mode-specific prefix, and each sub-folder there holds one template.
            String strPathTmp = CollagePrint.getContentsFolder(context) + File.separator +
                    "templates" + File.separator +
                    contentsLayoutFolderPrefix;

            File filepath = new File(strPathTmp);
            // Only directories are kept. File.list returns null when the folder does not exist or
            // cannot be read, which makes getLayoutData return null and leaves every map empty.
            filelist = filepath.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return new File(dir, filename).isDirectory();
                }
            });

            mStrPathTmp = strPathTmp;

            // mStrPathTmp is set before parsing so the templates folder, not any one template
            // file, is what ends up as mLayoutPath.
            layoutTypeMap = getLayoutData(mStrPathTmp, filelist, intMode);

            if (layoutTypeMap != null) {
                String typeId;
                ArrayList<CollageLayoutData> templateList;
                int dataCounter = filelist.length;
                intPaperSizeId = 0;

                // Walking filelist instead of the map's key set keeps the folder order returned by
                // File.list, so paper sizes and layouts are grouped in that order. Folders whose
                // file failed to parse map to null and are skipped.
                for (int i = 0; i < dataCounter; i++) {
                    typeId = filelist[i];
                    templateList = layoutTypeMap.get(typeId);
                    if (templateList != null) {
                        for (CollageLayoutData layoutData : templateList) {
                            if (layoutData != null) {
                                intPaperSizeId = layoutData.getPaperSizeId();

                                layoutdata = layoutSizeMap.get(intPaperSizeId);
                                if (layoutdata == null) {
                                    layoutdata = new ArrayList<CollageLayoutData>();
                                    layoutSizeMap.put(intPaperSizeId, layoutdata);
                                    paperSizeList.add(intPaperSizeId);
                                    paperSizeArray.put(intPaperSizeId, new CollagePaperData(intPaperSizeId));
                                }
                                layoutdata.add(layoutData);
                            }
                        }

                    }
                }
            }
        }

        // The fields are written straight into the shared ElementsLayoutData, replacing whatever
        // an earlier load put there; in shared mode mLayoutList and mLayoutTypeMap become null.
        ElementsLayoutData elementsLayout = collagePram.getElementsLayoutData();
        elementsLayout.mPaperSizeList = paperSizeList;
        elementsLayout.mLayoutList = filelist;
        elementsLayout.mLayoutTypeMap = layoutTypeMap;
        elementsLayout.mLayoutSizeMap = layoutSizeMap;
        elementsLayout.setPaperSizeMap(paperSizeArray);
        // This is the running maximum over all parses made by this instance so far, not only those
        // of this call.
        elementsLayout.mLayoutMaxSize = mMaxPhotoFrameSize;
        elementsLayout.mLayoutPath = mStrPathTmp;

        return;

    }

    // フォルダごとにLayout情報を読み込む
    private HashMap<String,ArrayList<CollageLayoutData>> getLayoutData(String strstrPathTmp, String[] filelist, int intMode){
        ArrayList<CollageLayoutData> layoutList;
        HashMap<String,ArrayList<CollageLayoutData>> mMap = null;

        // Returns null for a null or empty folder list; otherwise every folder gets an entry, even
        // when its parse returned null. Each folder's info.json is used when it exists and
        // _info.json otherwise, without checking that the second file exists.
        if (filelist != null) {
            int layoutCounter = filelist.length;
            if (layoutCounter < 1) {
                return mMap;
            }

            mMap = new HashMap<String, ArrayList<CollageLayoutData>>();

            for (String filename : filelist) {
                String filenametmp = strstrPathTmp + File.separator + filename + File.separator + "info.json";
                File file = new File(filenametmp);

                if (!file.exists()) {
                    filenametmp = strstrPathTmp + File.separator + filename + File.separator + "_info.json";
                }
                // Every parse also raises mMaxPhotoFrameSize as a side effect.
                layoutList = parseLayoutData(filenametmp, intMode);
                mMap.put(filename, layoutList);
            }
        }
        return mMap;

    }


    // Layoutの保存
    public boolean saveNewLayout(CollageLayoutData data, String strfilename)
    {


        // When no JSON object is obtained nothing is written, and the method returns true.
        JSONObject jsonTopLevelObject = getJsonObject();
        if (jsonTopLevelObject == null){
            return true;
        }

        try {
            jsonTopLevelObject.put("id", data.getId());
            // The header is written with format version 3, the update flag set and border type
            // "2"; only these four keys go into the file.
            jsonTopLevelObject.put("version", 3);

            jsonTopLevelObject.put("update", true);
            jsonTopLevelObject.put("borderType", "2");
            // 出力
            return putJsonData(strfilename, jsonTopLevelObject);



        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    // Layoutの保存
    public boolean saveLayoutData(CollageLayoutData data, String strfilename, int intMode)
    {

        // Folder of the target file, with a trailing separator; custom image file names are joined
        // to it to read their pixel sizes.
        String mStrBaseDirPath = new File(strfilename).getParent() + File.separator;


        // The existing file is read first so every top-level key not rewritten below (id, version,
        // paperSizeList and so on) survives; only "thumbnail" and "editedPaperSize" are replaced.
        // When the file cannot be read as an object nothing is written and the method returns
        // true.
        JSONObject jsonTopLevelObject = getJsonObject(getJsonData(getJsonStream(strfilename)));
        if (jsonTopLevelObject == null){
            return true;
        }

        try {
            jsonTopLevelObject.put("thumbnail", data.getThumbnail());


            // Everything below goes into one object stored as "editedPaperSize", which is the key
            // loadLayoutData_papersize and loadCustomLayoutData_papersize read back as the edited
            // layout.
            JSONObject jsonPaperSizeItem = getJsonObject();
            int paperSizeId = data.getPaperSizeId();
            jsonPaperSizeItem.put("paperSizeId", CollagePaperInfo.getPaperSizeIdString(paperSizeId));

            TYPE_SIZE sizeItem = data.getSize();
            JSONArray jsonSizeItem = getJsonArray();
            jsonSizeItem.put(sizeItem.sw);
            jsonSizeItem.put(sizeItem.sh);
            jsonPaperSizeItem.put("size", jsonSizeItem);

            // Orientation "P" (any case) is written as 0 and every other value as 1, matching the
            // loader, which maps 0 back to "P" and anything else to "L".
            jsonPaperSizeItem.put("orientation", !data.getOrient().equalsIgnoreCase("P") ? 1 : 0); // (0:portrait 1:landscape)

            TYPE_POINT pointItem = data.getTopLeft();
            JSONArray jsonPointItem = getJsonArray();
            jsonPointItem.put(pointItem.px);
            jsonPointItem.put(pointItem.py);
            jsonPaperSizeItem.put("topleft", jsonPointItem);

            jsonPaperSizeItem.put("defaultAddTextFontSize", CollagePaperInfo.getDefaultPaperFontSize(paperSizeId));


            // Background Data
            JSONObject jsonBackGroundItem = getJsonObject();

            LayoutBackgroundData backgroundData = data.getBackgroundData();
            if (backgroundData != null) {
                jsonBackGroundItem.put("backgroundImage", backgroundData.getBackgroundImage());

                JSONObject patternItem = getJsonObject();
                // The type letter is "C" for a colour background, else "O" for a custom image,
                // else "D"; colour wins when both flags are set.
                patternItem.put("type", backgroundData.isColor() ? "C" : backgroundData.isCustom() ? "O" : "D");
                String size = CollagePaperInfo.getBackgroundPatternSize(paperSizeId);
                patternItem.put("size", size);

                JSONArray jsonColorArray = getJsonArray();
                // Colours are stored as [red, green, blue, alpha]; the loaders rebuild them with
                // Color.argb(a[3], a[0], a[1], a[2]). For example 0x80FF0000 is written as [255,
                // 0, 0, 128].
                int color = backgroundData.getColor();
                jsonColorArray.put((int)Color.red(color));
                jsonColorArray.put((int)Color.green(color));
                jsonColorArray.put((int)Color.blue(color));
                jsonColorArray.put((int)Color.alpha(color));
                patternItem.put("patternColor", jsonColorArray);

                // The size code for this paper replaces the character at position 2 of the pattern
                // file name, so "ab1cd" with size "L" becomes "abLcd". A non-empty name therefore
                // needs at least three characters, or substring throws.
                String strBGName = backgroundData.getImageFile();
                if (strBGName == null || strBGName.isEmpty()){
                    strBGName = "";
                }else {
                    strBGName = strBGName.substring(0, 2) + size + strBGName.substring(3);
                }
                patternItem.put("patternName", strBGName);

                ContentItem.LAYOUT_TYPE layoutType = ContentItem.LAYOUT_TYPE.LAYOUT_TIRING;
                // Density defaults to 50 for a custom background and 100 otherwise; a background
                // option, when present, supplies layout type, angle, scale and density instead.
                int density = backgroundData.isCustom() ? 50 : 100;
                float optionAngle = 0.0f;
                float optionScale = 1.0f;
                CollageItemBackgroundOption backgroundOption = backgroundData.getBackgroundOption();
                if (backgroundOption != null){
                    layoutType = backgroundOption.getLayoutType();
                    optionAngle = backgroundOption.getOptionAngle();
                    optionScale = backgroundOption.getOptionScale();
                    density = (int)backgroundOption.getOptionDensity();
                }
                // Only the checkered layout is stored as "C"; tiling and every other layout type
                // are stored as "T".
                String layout = "T";
                if (!(layoutType.equals(ContentItem.LAYOUT_TYPE.LAYOUT_TIRING))) {
                    if (layoutType.equals(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED)) {
                        layout = "C";
                    }
                }
                patternItem.put("layout", layout);

                patternItem.put("angle", (float)optionAngle);
                patternItem.put("scale", (float)optionScale);
                patternItem.put("density", density);

                // Custom backgrounds also record the image file name under "customImage", which
                // the loaders read back through loadLayoutData_photo and use to switch the
                // background type to custom.
                if (backgroundData.isCustom()){
                    JSONObject customFileItem = getJsonObject();
                    customFileItem.put("imageName", backgroundData.getBackgroundFileName());

                    patternItem.put("customImage", customFileItem);
                }


                jsonBackGroundItem.put("backgroundPattern", patternItem);
            }

            jsonPaperSizeItem.put("backgroundData", jsonBackGroundItem);


            // Verge Data
            JSONObject jsonVergeItem = getJsonObject();
            LayoutVergeData vergeData = data.getVergeData();
            if (vergeData != null) {
                // The border fields are copied by name so loadLayoutData_papersize can restore
                // them one to one; without verge data an empty object is written.
                jsonVergeItem.put("borderType", vergeData.borderType);
                jsonVergeItem.put("isEquablePhotoSize", vergeData.isEquablePhotoSize);
                jsonVergeItem.put("defaultWidth", vergeData.defaultWidth);
                jsonVergeItem.put("maxWidth", vergeData.maxWidth);
                jsonVergeItem.put("width", vergeData.width);
                jsonVergeItem.put("rate", vergeData.rate);
            }
            jsonPaperSizeItem.put("vergeData", jsonVergeItem);

            // Each photo frame stores its current and default geometry plus the X and Y index
            // lists; missing index lists are written as empty arrays.
            JSONArray jsonPhotoFrameItems = getJsonArray();
            JSONObject jsonPhotoFrameItem;
            ArrayList<LayoutPhotoData> photoList = data.getPhotoDataList();
            if (photoList != null) {
                try {
                    for (LayoutPhotoData photoData : photoList) {
                        jsonPhotoFrameItem = getJsonObject();

                        JSONArray jsonArray = getJsonArray();
                        TYPE_POINT topleft = photoData.getTopLeft();
                        jsonArray.put(topleft.px);
                        jsonArray.put(topleft.py);
                        jsonPhotoFrameItem.put("topleft", jsonArray);

                        jsonArray = getJsonArray();
                        TYPE_SIZE size = photoData.getSize();
                        jsonArray.put(size.sw);
                        jsonArray.put(size.sh);
                        jsonPhotoFrameItem.put("size", jsonArray);

                        jsonArray = getJsonArray();
                        topleft = photoData.getDefaultTopLeft();
                        jsonArray.put(topleft.px);
                        jsonArray.put(topleft.py);
                        jsonPhotoFrameItem.put("defaultTopleft", jsonArray);

                        jsonArray = getJsonArray();
                        size = photoData.getDefaultSize();
                        jsonArray.put(size.sw);
                        jsonArray.put(size.sh);
                        jsonPhotoFrameItem.put("defaultSize", jsonArray);

                        jsonArray = getJsonArray();
                        // Index lists are copied element by element into a JSON array.
                        int[] positionArray = photoData.getImagePositionXIndexList();
                        if (positionArray != null) {
                            for (int positionValue : positionArray) {
                                jsonArray.put((int)positionValue);
                            }
                        }
                        jsonPhotoFrameItem.put("imagePositionXIndexList", jsonArray);

                        jsonArray = getJsonArray();
                        positionArray = photoData.getImagePositionYIndexList();
                        if (positionArray != null) {
                            for (int positionValue : positionArray) {
                                jsonArray.put((int)positionValue);
                            }
                        }
                        jsonPhotoFrameItem.put("imagePositionYIndexList", jsonArray);

                        jsonPhotoFrameItem.put("angle", 0);

                        jsonPhotoFrameItem.put("angle", "fill");

                        // The frame index is the key that links a frame to its entry in "photos"
                        // when the layout is loaded again.
                        jsonPhotoFrameItem.put("index", photoData.getIndex());


                        jsonPhotoFrameItems.put(jsonPhotoFrameItem);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            jsonPaperSizeItem.put("imageFrames", jsonPhotoFrameItems);

            JSONArray jsonPhotoItems = getJsonArray();
            JSONObject jsonPhotoItem;
            // One "photos" entry per frame photo, carrying the same index under "frameIndex" so
            // the loader can match it back to its frame.
            for (LayoutPhotoData photoData : photoList){
                jsonPhotoItem = getJsonObject();

                String strImageFileNmae = photoData.getImagePath();
                jsonPhotoItem.put("imageName", strImageFileNmae);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // ビットマップを生成しない
                // With inJustDecodeBounds set, decodeFile reads only the image header and fills
                // outWidth and outHeight without building a bitmap.
                BitmapFactory.decodeFile(strImageFileNmae, options);

                JSONArray imageSizeItem = getJsonArray();
                imageSizeItem.put(options.outWidth);
                imageSizeItem.put(options.outHeight);
                jsonPhotoItem.put("originalsize", imageSizeItem);

                JSONArray jsonCenterArray = getJsonArray();
                TYPE_POINT pCenter = photoData.getImageOffset();
                jsonCenterArray.put(pCenter.px);
                jsonCenterArray.put(pCenter.py);
                jsonPhotoItem.put("center", jsonCenterArray);
                jsonPhotoItem.put("angle", photoData.getImageAngle());
                jsonPhotoItem.put("scale", photoData.getImageScale());
                jsonPhotoItem.put("frameIndex", photoData.getIndex());
                jsonPhotoItems.put(jsonPhotoItem);
            }

            // CUSTOM IMAGE
            ArrayList<LayoutImageData> imageList = data.getImageDataList();
            if (imageList != null) {
                for (int j = 0; j < imageList.size(); j++) {
                    LayoutImageData imageData = imageList.get(j);
                    // Only custom images are written; they go into the same "photos" array as
                    // frame photos but with frameIndex -1, which is how the loaders tell them
                    // apart.
                    if (imageData.isCustomImage()) {
                        JSONObject jsonCustomImageItem = getJsonObject();

                        String strImageFileNmae = imageData.getCustomImageFileName();
                        // Custom image names are relative, so the size is read from the file in
                        // the layout's own folder.
                        String strBitmapFileName = mStrBaseDirPath + strImageFileNmae;

                        jsonCustomImageItem.put("imageName", strImageFileNmae);
                        jsonCustomImageItem.put("imagePath", "");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true; // ビットマップを生成しない
                        BitmapFactory.decodeFile(strBitmapFileName, options);

                        JSONArray imageSizeItem = getJsonArray();
                        imageSizeItem.put(options.outWidth);
                        imageSizeItem.put(options.outHeight);
                        jsonCustomImageItem.put("originalsize", imageSizeItem);

                        JSONArray jsonCenterArray = getJsonArray();
                        TYPE_POINT pCenter = imageData.getOffset();
                        jsonCenterArray.put(pCenter.px);
                        jsonCenterArray.put(pCenter.py);
                        jsonCustomImageItem.put("center", jsonCenterArray);
                        jsonCustomImageItem.put("angle", imageData.getAngle());
                        jsonCustomImageItem.put("scale", imageData.getScale());

                        jsonCustomImageItem.put("strokeThickness", imageData.getStrokeThickness());
                        int color = imageData.getStrokeColor();
                        JSONArray jsonColorArray = getJsonArray();
                        jsonColorArray.put((int)Color.red(color));
                        jsonColorArray.put((int)Color.green(color));
                        jsonColorArray.put((int)Color.blue(color));
                        jsonColorArray.put((int)Color.alpha(color));
                        jsonCustomImageItem.put("strokeColor", jsonColorArray);

                        jsonCustomImageItem.put("frameIndex", -1);

                        // The zindex recorded for each object lets the loaders rebuild the drawing
                        // order of images, stamps and texts.
                        jsonCustomImageItem.put("zindex", data.getZindex(imageData.getId()));

                        // トリミング処理
                        JSONObject jsonTrimingObject = getJsonObject();

                        // The crop settings go under "cropEdit" as frame rate, offset, angle,
                        // scale and mask id, the same five values loadLayoutData_photo restores
                        // into a LayoutCropEdit.
                        JSONArray jsonFrameArray = getJsonArray();
                        TYPE_SIZE pFrame = imageData.getCropEditFrameRate();
                        jsonFrameArray.put(pFrame.sw);
                        jsonFrameArray.put(pFrame.sh);
                        jsonTrimingObject.put("frameRate", jsonFrameArray);

                        JSONArray jsonMoveArray = getJsonArray();
                        TYPE_POINT pMove = imageData.getCropEditMove();
                        jsonMoveArray.put(pMove.px);
                        jsonMoveArray.put(pMove.py);
                        jsonTrimingObject.put("center", jsonMoveArray);

                        float moveAngle = imageData.getCropEditAngle();
                        jsonTrimingObject.put("angle", moveAngle);

                        float moveScale = imageData.getCropEditScale();
                        jsonTrimingObject.put("scale", moveScale );

                        String maskId = imageData.getCropEditMaskId();
                        jsonTrimingObject.put("maskId", maskId);


                        jsonCustomImageItem.put("cropEdit", jsonTrimingObject);


                        jsonPhotoItems.put(jsonCustomImageItem);
                    }
                }
            }





            jsonPaperSizeItem.put("photos", jsonPhotoItems);

            // STAMP
            JSONArray jsonStampItems = getJsonArray();
            JSONObject jsonStampItem;
            ArrayList<LayoutStampData> stampList = data.getStampDataList();
            if (stampList != null) {
                for (LayoutStampData stampData : stampList) {
                    jsonStampItem = getJsonObject();

                    // The loaders accept a clipart entry only when its type is "stamp", so this
                    // value must stay as written.
                    jsonStampItem.put("type", "stamp");


                    jsonStampItem.put("clipartName", stampData.getStampNo());

                    JSONArray jsonCenterArray = getJsonArray();
                    TYPE_POINT pCenter = stampData.getOffset();
                    jsonCenterArray.put(pCenter.px);
                    jsonCenterArray.put(pCenter.py);
                    jsonStampItem.put("center", jsonCenterArray);
                    jsonStampItem.put("angle", stampData.getAngle());
                    jsonStampItem.put("scale", stampData.getScale());
                    jsonStampItem.put("strokeThickness", stampData.getStrokeThickness());
                    int color = stampData.getStrokeColor();
                    JSONArray jsonColorArray = getJsonArray();
                    jsonColorArray.put((int)Color.red(color));
                    jsonColorArray.put((int)Color.green(color));
                    jsonColorArray.put((int)Color.blue(color));
                    jsonColorArray.put((int)Color.alpha(color));
                    jsonStampItem.put("strokeColor", jsonColorArray);

                    // Sizeを出力
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true; // ビットマップを生成しない
                    BitmapFactory.decodeFile("", options);

                    JSONArray imageSizeItem = getJsonArray();
                    imageSizeItem.put(options.outWidth);
                    imageSizeItem.put(options.outHeight);
                    jsonStampItem.put("size", imageSizeItem);

                    // Stamps, texts and custom images all share one zindex space, taken from the
                    // layout by object id.
                    jsonStampItem.put("zindex", data.getZindex(stampData.getId()));

                    jsonStampItems.put(jsonStampItem);
                }
            }

            jsonPaperSizeItem.put("cliparts", jsonStampItems);

            // テキストデータ
            JSONArray jsonMessageItems = getJsonArray();
            JSONObject jsonMessageItem;

            ArrayList<LayoutTextData> textList = data.getTextDataList();
            if (textList != null) {
                for (LayoutTextData textData : textList) {
                    jsonMessageItem = getJsonObject();

                    jsonMessageItem.put("content", textData.getText());

                    // jsonPhotoItem is reused here as the "fontInfo" object of the message.
                    jsonPhotoItem = getJsonObject();
                    jsonPhotoItem.put("fontName", textData.getFontName());
                    jsonPhotoItem.put("size", textData.getFontSize());
                    int color = textData.getTextColor();
                    JSONArray jsonColorArray = getJsonArray();
                    jsonColorArray.put((int)Color.red(color));
                    jsonColorArray.put((int)Color.green(color));
                    jsonColorArray.put((int)Color.blue(color));
                    jsonColorArray.put((int)Color.alpha(color));
                    jsonPhotoItem.put("color", jsonColorArray);

                    jsonMessageItem.put("fontInfo", jsonPhotoItem);

                    JSONArray jsonCenterArray = getJsonArray();
                    TYPE_POINT pCenter = textData.getOffset();
                    jsonCenterArray.put(pCenter.px);
                    jsonCenterArray.put(pCenter.py);
                    jsonMessageItem.put("center", jsonCenterArray);
                    jsonMessageItem.put("angle", textData.getAngle());
                    jsonMessageItem.put("scale", textData.getScale());
                    jsonMessageItem.put("strokeThickness", textData.getStrokeThickness());
                    color = textData.getStrokeColor();
                    jsonColorArray = getJsonArray();
                    jsonColorArray.put((int)Color.red(color));
                    jsonColorArray.put((int)Color.green(color));
                    jsonColorArray.put((int)Color.blue(color));
                    jsonColorArray.put((int)Color.alpha(color));
                    jsonMessageItem.put("strokeColor", jsonColorArray);

                    // Layout and vertical alignment are always written as "horizontal" and "top";
                    // only horizontal alignment, letter spacing and bold come from the text data.
                    jsonMessageItem.put("layout", "horizontal");
                    jsonMessageItem.put("horizontalAlignment", textData.getTextAlignment());
                    jsonMessageItem.put("letterSpacing", textData.getTextLtrSpacing());
                    jsonMessageItem.put("fakeBold", textData.isBoldEnabled());
                    jsonMessageItem.put("verticalAlignment", "top");
                    jsonMessageItem.put("zindex", data.getZindex(textData.getId()));

                    jsonMessageItems.put(jsonMessageItem);
                }
            }





            jsonPaperSizeItem.put("messages", jsonMessageItems);


            // DISC
            JSONObject jsonDiscLabelItem = getJsonObject();
            // An empty "disclabel" object is written when there is no disc data; the loaders read
            // missing diameters as 0 in that case, and only fall back to 43 and 116 when the key
            // is absent altogether.
            LayoutDiscLabelData discLabelData = data.getDiscLabelData();
            if (discLabelData != null) {
                jsonDiscLabelItem.put("innerDiameter", discLabelData.getInner());
                jsonDiscLabelItem.put("outerDiameter", discLabelData.getOuter());
            }
            jsonPaperSizeItem.put("disclabel", jsonDiscLabelItem);

            // Replaces any earlier edited layout in the file; the rest of the top-level object is
            // written back unchanged.
            jsonTopLevelObject.put("editedPaperSize", jsonPaperSizeItem);

            // 出力
            return putJsonData(strfilename, jsonTopLevelObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }


    // Layoutを論理データにパースする
    public ArrayList<CollageLayoutData> parseLayoutData(String strPath, int intMode) {
        // Two file shapes are accepted: a top-level object with id, thumbnail and a
        // "paperSizeList" array, or a bare array of layout objects. Anything else returns null.
        String jsonStr = getJsonData(getJsonStream(strPath));

        JSONObject jsonTopLevelObject = getJsonObject(jsonStr);
        if (jsonTopLevelObject != null) {

            CollageLayoutData photolayoutData;
            ArrayList<CollageLayoutData> photolayoutList = null;

            // A missing version reads as 0 and a missing function as "LA".
            int version = getJsonInt(jsonTopLevelObject, "version", 0);
            String id = getJsonString(jsonTopLevelObject, "id", "");
            String thumbNail = getJsonString(jsonTopLevelObject, "thumbnail", "");
            String priority = getJsonString(jsonTopLevelObject, "function", "LA");
            JSONArray paperSizeArray = getJsonArray(jsonTopLevelObject, "paperSizeList");

            // The object form needs a non-empty id, a non-empty thumbnail and the paper size
            // array; if any is missing the result is null rather than an empty list.
            if ((!id.isEmpty()) && (!thumbNail.isEmpty()) && (paperSizeArray != null)) {
                photolayoutList = new ArrayList<CollageLayoutData>();
                for (int i = 0; i < (paperSizeArray.length()); i++) {
                    JSONObject paperSizeItem = getJsonObject(paperSizeArray, i);
                    if (paperSizeItem != null) {
                        photolayoutData = new CollageLayoutData();
                        // A layout is kept only when loadLayoutDataFile reports success; the last
                        // argument is true only in mode 4.
                        if (photolayoutData.loadLayoutDataFile(paperSizeItem, version, id, thumbNail, priority, intMode == 4)) {
                            // Raises the running maximum, so a max of 3 followed by a layout with
                            // 5 frames leaves 5.
                            mMaxPhotoFrameSize = mMaxPhotoFrameSize > photolayoutData.getPhotoDataListSize() ? mMaxPhotoFrameSize : photolayoutData.getPhotoDataListSize();
                            photolayoutList.add(photolayoutData);
                        }
                    }
                }
            }

            return photolayoutList;

        } else {
            // 配列形式のテンプレート
            JSONArray paperSizeArray = getJsonArray(jsonStr);
            if (paperSizeArray != null) {
                CollageLayoutData photolayoutData;
                ArrayList<CollageLayoutData> photolayoutList = new ArrayList<CollageLayoutData>();
                for (int i = 0; i < (paperSizeArray.length()); i++) {
                    JSONObject jsonObject = getJsonObject(paperSizeArray, i);
                    if (jsonObject != null) {

                        photolayoutData = new CollageLayoutData();
                        photolayoutData.loadLayoutDataFile(jsonObject, intMode == 2);
                        mMaxPhotoFrameSize = mMaxPhotoFrameSize > photolayoutData.getPhotoDataListSize() ? mMaxPhotoFrameSize : photolayoutData.getPhotoDataListSize();
                        photolayoutList.add(photolayoutData);
                    }
                }
                return photolayoutList;
            }
        }
        return null;
    }
    // 基本Layout情報を論理データにパースする
    public CollageLayoutData parseLayoutData(Context context, String strPathAll, CollagePrint collagePrint,CollageCache collageCache) {
        // Loads one layout from a single JSON object and points it at its own folder and the asset
        // folders; any other file content returns null.
        String jsonStr = getJsonData(getJsonStream(strPathAll));

        JSONObject jsonTopLevelObject = getJsonObject(jsonStr);
        if (jsonTopLevelObject != null) {

            CollageLayoutData photolayoutData = new CollageLayoutData();
            if (photolayoutData != null) {
                photolayoutData.loadLayoutDataFile(jsonTopLevelObject,false);
                String baseDIr = new File(strPathAll).getParent();
                // The folder of the JSON file becomes the layout's data folder, where its relative
                // file names are looked up.
                photolayoutData.setDataFolder(baseDIr);
                photolayoutData.setAssetFolderTemplates(CollageTaskCopyContents.getAssetPathTemplates());
                photolayoutData.setAssetFolderDesignmaterials(CollageTaskCopyContents.getAssetPathDesignmaterials());
                photolayoutData.setAssetFolderStamps(CollageTaskCopyContents.getAssetPathStamps());
            }


            return photolayoutData;

        }
        return null;
    }
    /**
     * Orders layouts by frame count ascending, then version descending, then index ascending, then
     * portrait before landscape; when all of those tie, it returns -1 if obj1 has a border and 1
     * otherwise, looking only at obj1.
     */
    private class LayoutDataComparator implements Comparator<CollageLayoutData> {
        @Override
        public int compare(CollageLayoutData obj1, CollageLayoutData obj2)
        {
            // Example: two layouts with 4 frames, versions 3 and 2, sort the version 3 layout
            // first.
            if (obj1.getFrameCount() > obj2.getFrameCount()) {
                return 1;
            } else if (obj1.getFrameCount() < obj2.getFrameCount()) {
                return -1;
            } else if (obj1.getVersion() < obj2.getVersion()) {
                return 1;
            } else if (obj1.getVersion() > obj2.getVersion()) {
                return -1;
            } else if (obj1.getIndex() > obj2.getIndex()) {
                return 1;
            } else if (obj1.getIndex() < obj2.getIndex()) {
                return -1;
            } else if (!obj1.getOrient().equalsIgnoreCase(obj2.getOrient())) {
                if (obj1.getOrient().equalsIgnoreCase("P"))
                    return -1;
                else
                    return 1;
            } else {
                if (obj1.isBorder())
                    return -1;
                else
                    return 1;
            }
        }
    }

    // Layoutを論理データにパースする
    public ArrayList<CollageLayoutData> loadLayoutData(String strPathTmp, CollagePrint collagePram)
    {
        // Returns a list whose first element is the edited layout, or the copy chosen for the
        // current paper size, or null when neither exists, followed by every usable layout from
        // "paperSizeList". The null first element stays in the list.
        ArrayList<CollageLayoutData> layoutDataList = new ArrayList<CollageLayoutData>();

        String jsonStr = getJsonData(getJsonStream(strPathTmp));


        JSONObject jsonTopLevelObject = getJsonObject(jsonStr);


        if (jsonTopLevelObject != null) {


            CollageLayoutData photolayoutData, photolayoutData_papaersize;
            ArrayList<CollageLayoutData> layoutListTmp ;

            // Header values shared by every layout in the file; here a missing version reads as 3,
            // unlike parseLayoutData.
            String mTemplateId = getJsonString(jsonTopLevelObject, "id", "");
            int mVersion = getJsonInt(jsonTopLevelObject, "version", 3);
            String mStrThumbNail = getJsonString(jsonTopLevelObject, "thumbnail", "");
            String mStrFunction = getJsonString(jsonTopLevelObject, "function", "");
            // Function "DC" in any case is stored as "DL"; every other value is kept as read.
            if(mStrFunction.equalsIgnoreCase("DC")){
                // DCはDLに置き換え
                mStrFunction = "DL";
            }

            // The edited layout written by saveLayoutData takes priority over the paper-size
            // alternatives.
            JSONObject paperSizeEdit = getJsonObject(jsonTopLevelObject, "editedPaperSize");
            if (paperSizeEdit != null){
                photolayoutData = new CollageLayoutData();
                loadLayoutData_papersize(paperSizeEdit, photolayoutData,collagePram);
            }else {
                photolayoutData = null;
            }

            layoutListTmp = new ArrayList<CollageLayoutData>();
            // Alternatives whose paper size id resolves to -1 are dropped.
            JSONArray paperSizeArray = getJsonArray(jsonTopLevelObject, "paperSizeList");
            if (paperSizeArray != null) {
                for (int i = 0; i < (paperSizeArray.length()); i++) {
                    JSONObject paperSizeItem = getJsonObject(paperSizeArray, i);
                    if (paperSizeItem != null) {
                        photolayoutData_papaersize = new CollageLayoutData();
                        loadLayoutData_papersize(paperSizeItem, photolayoutData_papaersize,collagePram);
                        if (photolayoutData_papaersize.getPaperSizeId() != -1) {
                            layoutListTmp.add(photolayoutData_papaersize);
                        }
                    }
                }
            }

            // Without an edited entry, the first alternative whose paper size id equals the
            // current paper size is copied through the copy constructor, so edits to it leave the
            // alternative in the list unchanged.
            if (photolayoutData == null) {
                // 現在の用紙サイズを取得

                int intCurrentPaperSize = collagePram.getCurrentPaperSize();

                for (CollageLayoutData data : layoutListTmp){
                    if (data.getPaperSizeId() == intCurrentPaperSize){
                        photolayoutData = new CollageLayoutData(data);
                        break;
                    }
                }
            }

            layoutDataList.add(photolayoutData);
            layoutDataList.addAll(layoutListTmp);


            // Every non-null layout gets the file's header values, also parses the top-level
            // object through loadLayoutDataFile, and is pointed at the file's folder and the asset
            // folders.
            for (CollageLayoutData layoutData : layoutDataList) {
                if (layoutData != null) {
                    layoutData.setTemplateId(mTemplateId);
                    layoutData.setFormatVersion(mVersion);
                    layoutData.setThumbnail(mStrThumbNail);
                    layoutData.setFunction(mStrFunction);
                    layoutListTmp.add(layoutData);

                    layoutData.loadLayoutDataFile(jsonTopLevelObject,false);
                    String baseDIr = new File(strPathTmp).getParent();
                    layoutData.setDataFolder(baseDIr);
                    layoutData.setAssetFolderTemplates(CollageTaskCopyContents.getAssetPathTemplates());
                    layoutData.setAssetFolderDesignmaterials(CollageTaskCopyContents.getAssetPathDesignmaterials());
                    layoutData.setAssetFolderStamps(CollageTaskCopyContents.getAssetPathStamps());

                }
            }

        }
        return layoutDataList;
    }

    private void loadLayoutData_papersize(JSONObject paperSizeObject, CollageLayoutData layoutData,CollagePrint collageParam){
        try {
            // The paper size string is turned into the numeric id; the callers drop layouts whose
            // id comes out as -1.
            int paperSizeId = CollagePaperInfo.getPaperSizeIdFromString( getJsonString(paperSizeObject, "paperSizeId", "") );
            layoutData.setPaperSizeId(paperSizeId);

            int[] paperSizeArr = getJsonIntArray2(paperSizeObject, "size", 0);
            layoutData.setSize(paperSizeArr[0], paperSizeArr[1]);

            // Without an "orientation" key the orientation follows the size: width greater than
            // height gives "L", anything else "P", so [1737, 1197] is "L" and a square size is
            // "P".
            int orient = getJsonInt(paperSizeObject, "orientation", -1);
            if (orient != -1)
                layoutData.setOrient((orient == 0) ? "P" : "L"); // (0:portrait 1:landscape)
            else
                layoutData.setOrient((paperSizeArr[0] > paperSizeArr[1]) ? "L" : "P");

            int[] arrInt = getJsonIntArray2(paperSizeObject, "topleft", 0);
            layoutData.setTopLeft(arrInt[0], arrInt[1]);

            float defaultFontSize = getJsonFloat(paperSizeObject, "defaultAddTextFontSize", 0);
            layoutData.setDefaultAddTextFontSize(defaultFontSize);

            // Background Data
            JSONObject backgroundObject = getJsonObject(paperSizeObject, "backgroundData");
            if (backgroundObject != null) {
                String backgroundImage = getJsonString(backgroundObject, "backgroundImage", "");
                JSONObject patternItem = getJsonObject(backgroundObject, "backgroundPattern");
                if (patternItem != null){
                    String type = getJsonString(patternItem, "type", "");
                    String size = getJsonString(patternItem, "size", "");
                    int[] arrColor = getJsonIntArray4(patternItem, "patternColor", 0);
                    // Stored order is red, green, blue, alpha, so alpha is taken from index 3.
                    int color = Color.argb(arrColor[3], arrColor[0], arrColor[1], arrColor[2]);
                    String patternName = getJsonString(patternItem, "patternName", "");

                    String layoutType = getJsonString(patternItem, "layout", "");

                    float angle = getJsonFloat(patternItem, "angle", 0.0f);
                    float scale = getJsonFloat(patternItem, "scale", 1.0f);
                    int density = getJsonInt(patternItem, "density", 100);

                    LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
                    CollageItemBackgroundOption option = backgroundData.getBackgroundOption();

                    backgroundData.seBackgroundImage(backgroundImage);
                    backgroundData.setType(type);
                    backgroundData.setBackgroundPatternSize(size);
                    // The colour is kept only for a colour background; every other type has its
                    // colour reset.
                    if (backgroundData.isTypeColor()){
                        backgroundData.setColor(color);
                    }else {
                        backgroundData.resetColor();
                    }

                    backgroundData.setBackgroundFileName(patternName);

                    option.setOptionLayout(layoutType);
                    option.setOptionAngle(angle);
                    option.setOptionScale(scale);
                    option.setOptionDensity(density);

                    // A custom background image is read with the photo parser so empty names
                    // become the placeholder, then the background is switched to custom and its
                    // file name and download folder both take the resolved name.
                    JSONObject customImageItem = getJsonObject(patternItem, "customImage");
                    if (customImageItem != null) {
                        LayoutPhotoData photoData = new LayoutPhotoData();
                        loadLayoutData_photo(customImageItem, photoData);

                        backgroundData.setTypeCustom();
                        String downfile = photoData.getImagePath();
                        backgroundData.setBackgroundFileName(downfile);
                        backgroundData.setDownloadFolder(downfile);
                    }
                }
            }

            // Verge Data
            JSONObject vergeObject = getJsonObject(paperSizeObject, "vergeData");
            if (vergeObject != null) {
                String borderType = getJsonString(vergeObject, "borderType", "");
                // A missing "isEquablePhotoSize" reads as true; the numeric border fields default
                // to 0.
                boolean isEquablePhotoSize = getJsonBoolean(vergeObject, "isEquablePhotoSize", true);
                int defaultWidth = getJsonInt(vergeObject, "defaultWidth", 0);
                int maxWidth = getJsonInt(vergeObject, "maxWidth", 0);
                int width = getJsonInt(vergeObject, "width", 0);
                float rate = getJsonFloat(vergeObject, "rate", 0);

                LayoutVergeData vergeData = layoutData.getVergeData();
                vergeData.borderType = borderType;
                vergeData.isEquablePhotoSize = isEquablePhotoSize;
                vergeData.defaultWidth = defaultWidth;
                vergeData.maxWidth = maxWidth;
                vergeData.width = width;
                vergeData.rate = rate;

            }

            // 写真フレーム
            ArrayList<LayoutPhotoData> photoDataList = layoutData.getPhotoDataList();
            // The frame list is cleared first so parsing into a layout that already holds frames
            // replaces them instead of appending.
            photoDataList.clear();
            JSONArray photoFrameArray = getJsonArray(paperSizeObject, "imageFrames");
            if (photoFrameArray != null) {
                for (int ii = 0; ii < photoFrameArray.length(); ii++) {
                    LayoutPhotoData photoData = new LayoutPhotoData();
                    JSONObject jsonObjectFrame = photoFrameArray.getJSONObject(ii);

                    arrInt = getJsonIntArray2(jsonObjectFrame, "topleft", 0);
                    photoData.setTopLeft(new TYPE_POINT(arrInt[0], arrInt[1]));
                    arrInt = getJsonIntArray2(jsonObjectFrame, "size", 0);
                    photoData.setSize(new TYPE_SIZE(arrInt[0], arrInt[1]));
                    arrInt = getJsonIntArray2(jsonObjectFrame, "defaultTopleft", 0);
                    photoData.setDefaultTopLeft(new TYPE_POINT(arrInt[0], arrInt[1]));
                    arrInt = getJsonIntArray2(jsonObjectFrame, "defaultSize", 0);
                    photoData.setDefaultSize(new TYPE_SIZE(arrInt[0], arrInt[1]));

                    // Index lists are only set when present, so a frame without them keeps
                    // whatever LayoutPhotoData starts with.
                    arrInt = getJsonIntArray(jsonObjectFrame, "imagePositionXIndexList");
                    if (arrInt != null) {
                        photoData.setImagePositionXIndexList(arrInt);
                    }
                    arrInt = getJsonIntArray(jsonObjectFrame, "imagePositionYIndexList");
                    if (arrInt != null) {
                        photoData.setImagePositionYIndexList(arrInt);
                    }

                    // The frame index is what links this frame to a "photos" entry with the same
                    // "frameIndex".
                    photoData.setIndex(getJsonInt(jsonObjectFrame, "index", 0));

                    photoDataList.add(photoData);
                }
            }

            // IFRAME配置データ
            ArrayList<LayoutPhotoData> photoList = new ArrayList<LayoutPhotoData>();
            // Every entry of "photos" is parsed, frame photos and custom images alike; they are
            // split apart below.
            JSONArray photoDataArray = getJsonArray(paperSizeObject, "photos");
            if (photoDataArray != null) {
                for (int ii = 0; ii < photoDataArray.length(); ii++) {
                    JSONObject jsonObjectFrame = photoDataArray.getJSONObject(ii);
                    LayoutPhotoData photoData = new LayoutPhotoData();
                    loadLayoutData_photo(jsonObjectFrame, photoData);
                    photoList.add(photoData);
                }
            }
            // INDEXとMAPで一致するものを選択
            for (int ii = 0; ii < photoDataList.size(); ii++) {
                // Each frame takes path, offset, scale, angle and default centre from the first
                // photo whose index equals its own; a frame with no matching photo keeps its
                // defaults, and extra photos with the same index are ignored.
                LayoutPhotoData photoData = photoDataList.get(ii);
                for (int jj = 0; jj < photoList.size(); jj++) {
                    LayoutPhotoData photoDatawork = photoList.get(jj);
                    if (photoData.getIndex() == photoDatawork.getIndex()) {
                        photoData.setImagePath(photoDatawork.getImagePath());
                        photoData.setImageOffset(photoDatawork.getImageOffset());
                        photoData.setImageScale(photoDatawork.getImageScale());
                        photoData.setImageAngle(photoDatawork.getImageAngle());
                        photoData.setImageDefaultCenter(photoDatawork.getImageDefaultCenter());
                        break;
                    }
                }
            }

            // objectIdMap keys object ids by zindex and objectIdArray keeps them in read order
            // (custom images, then stamps, then texts); comparing their sizes below detects
            // duplicate zindex values.
            HashMap<Integer,String> objectIdMap = new HashMap<Integer, String>();
            ArrayList<String> objectIdArray = new ArrayList<String>();

            ArrayList<LayoutImageData> imageDataList = layoutData.getImageDataList();
            imageDataList.clear();
            for (int ii = 0; ii < photoList.size(); ii++) {
                LayoutPhotoData photoDatawork = photoList.get(ii);
                // Entries with index -1, or whose name was replaced by the placeholder, become
                // custom images; their ids were assigned in loadLayoutData_photo.
                if (photoDatawork.getIndex() == -1 || photoDatawork.getImagePath().equals(LOCAL_PLACEHOLDER))  {
                    // CUSTOM イメージ
                    LayoutImageData imageData = new LayoutImageData();
                    imageData.setImageDataTypeCustomImage();

                    String strId = photoDatawork.getId();
                    imageData.setId(strId);

                    imageData.setImagePath(photoDatawork.getImagePath());
                    imageData.setAngle(photoDatawork.getImageAngle());
                    imageData.setScale(photoDatawork.getImageScale());
                    imageData.setStrokeThickness(photoDatawork.getStrokeThickness());
                    imageData.setStrokeColor(photoDatawork.getStrokeColor());

                    imageData.setOffset(photoDatawork.getImageOffset());

                    if (photoDatawork.getIndex() == -1 || photoDatawork.getImagePath().equals(LOCAL_PLACEHOLDER)) {
                        LayoutCropEdit cropEdit = photoDatawork.getCropEdit();
                        if (cropEdit != null){
                            imageData.setCropEditFrameRate(cropEdit.getCropFrameRate());
                            imageData.setCropEditMove(cropEdit.getCropOffset());
                            imageData.setCropEditAngle(cropEdit.getCropAngle());
                            imageData.setCropEditScale(cropEdit.getCropScale());
                            imageData.setCropEditMaskId(cropEdit.getCropMaskId());
                        }
                    }


                    objectIdMap.put(photoDatawork.zindex, strId);
                    objectIdArray.add(strId);

                    imageDataList.add(imageData);
                }
            }

            ArrayList<LayoutStampData> stampDataList = layoutData.getStampDataList();
            stampDataList.clear();
            JSONArray jsonClipArts = getJsonArray(paperSizeObject, "cliparts");
            if (jsonClipArts != null) {
                for (int ii = 0; ii < jsonClipArts.length(); ii++) {
                    LayoutStampData stampData = null;

                    JSONObject jsonStamp = jsonClipArts.getJSONObject(ii);

                    // Entries of any other type are skipped and take no part in the drawing order.
                    String mobjectType = getJsonString(jsonStamp, "type", "");
                    String strId;

                    if (mobjectType.equalsIgnoreCase("stamp")) {
                        String strStampNo = getJsonString(jsonStamp, "clipartName", "");

                        float[] fArrOffset = getJsonFloatArray2(jsonStamp, "center", 0.0f);
                        int[] sizeArray = getJsonIntArray2(jsonStamp, "size", 0);
                        float fAngle = getJsonFloat(jsonStamp, "angle", 0.0f);
                        float fScale = getJsonFloat(jsonStamp, "scale", 1.0f);

                        float stHick = getJsonFloat(jsonStamp, "strokeThickness", 0.0f);
                        // The stroke colour uses the helper's own fallback when the key is
                        // missing, rather than a default passed here.
                        int[] color4Each = getJsonIntArray4WithDarkGray(jsonStamp, "strokeColor");
                        int colornew = Color.argb(color4Each[3], color4Each[0], color4Each[1], color4Each[2]);
                        int zIndex = getJsonInt(jsonStamp, "zindex", 0);

                        // A positive size overrides the stored scale: the larger stamp side
                        // divided by a quarter of the shorter paper side. Example: stamp [300,
                        // 200] on paper [1197, 1737] gives 300 / (1197 / 4) = 300 / 299.25, about
                        // 1.0025.
                        if ((sizeArray[0] > 0) && (sizeArray[1] > 0)) {
                            // サイズ指定があれば用紙サイズからスケールを求める
                            int jsonWidth = sizeArray[0]; // スタンプの幅
                            int jsonHeight = sizeArray[1]; // スタンプの高さ

                            int layoutMaxSIze = paperSizeArr[0];
                            int layoutMinSize = paperSizeArr[1];
                            fScale = jsonWidth > jsonHeight ? (float) jsonWidth : (float) jsonHeight;
                            fScale = fScale / ((layoutMaxSIze < layoutMinSize ? (float) layoutMaxSIze : (float) layoutMinSize) / 4.0f);
                            sizeArray[0] = 0;
                            sizeArray[1] = 0;
                        }
                        stampData = new LayoutStampData();
                        stampData.setStampNo(strStampNo);
                        stampData.setAngle(fAngle);
                        stampData.setScale(fScale);
                        stampData.setStrokeThickness(stHick);
                        stampData.setStrokeColor(colornew);

                        stampData.setOffset(fArrOffset[0], fArrOffset[1]);

                        stampData.setObjectType(mobjectType);

                        strId = stampData.getId();
                        // A later object with the same zindex overwrites the map entry, which
                        // makes the map smaller than the list and switches the drawing order to
                        // read order.
                        objectIdMap.put(zIndex, strId);
                        objectIdArray.add(strId);


                        stampDataList.add(stampData);
                    }
                }
            }

            ArrayList<LayoutTextData> textDataList = layoutData.getTextDataList();
            textDataList.clear();
            JSONArray jsonMessages = getJsonArray(paperSizeObject, "messages");
            if (jsonMessages != null) {
                for (int ii = 0; ii < jsonMessages.length(); ii++) {
                    LayoutTextData textData = new LayoutTextData();

                    JSONObject jsonMessageItem = jsonMessages.getJSONObject(ii);

                    String strContent = getJsonString(jsonMessageItem, "content", "");
                    textData.setText(strContent);

                    JSONObject jsonFontItem = getJsonObject(jsonMessageItem, "fontInfo");
                    if (jsonFontItem != null) {
                        String strFontName = getJsonString(jsonFontItem, "fontName", "");
                        float fFontSize = getJsonFloat(jsonFontItem, "size", 0.0f);
                        int[] color4Each = getJsonIntArray4(jsonFontItem, "color", 0);
                        int colornew = Color.argb(color4Each[3], color4Each[0], color4Each[1], color4Each[2]);

                        // An empty font name is stored as "Default".
                        if ((strFontName == null) || (strFontName.isEmpty()))
                            strFontName = "Default";

                        textData.setFontName(strFontName);
                        textData.setFontSize(fFontSize);
                        textData.setTextColor(colornew);
                    }

                    float[] paraCenter = getJsonFloatArray2(jsonMessageItem, "center", 0.0f);
                    float fAngle = getJsonFloat(jsonMessageItem, "angle", 0.0f);
                    float fScale = getJsonFloat(jsonMessageItem, "scale", 1.0f);
                    float stHick = getJsonFloat(jsonMessageItem, "strokeThickness", 0.0f);
                    // Text stroke colour, thickness and letter spacing are read here with defaults
                    // of the helper's colour, 0 and 0.
                    int[] color4Each = getJsonIntArray4WithDarkGray(jsonMessageItem, "strokeColor");
                    int colornew = Color.argb(color4Each[3], color4Each[0], color4Each[1], color4Each[2]);
                    String alignMent = getJsonString(jsonMessageItem, "horizontalAlignment", "left");
                    float sakan = getJsonFloat(jsonMessageItem, "letterSpacing", 0.0f);
                    boolean isbold = getJsonBoolean(jsonMessageItem, "fakeBold", false);
                    int zIndex = getJsonInt(jsonMessageItem, "zindex", 0);

                    textData.setTextAlignment(alignMent);
                    textData.setTextLtrSpacing(sakan);
                    textData.setBoldState(isbold);

                    // 回転角
                    textData.setAngle(fAngle);
                    // 倍率
                    textData.setScale(fScale);

                    textData.setStrokeThickness(stHick);
                    textData.setStrokeColor(colornew);


                    // テキスト中心点
                    textData.setOffset(paraCenter[0], paraCenter[1]);

                    String strId = textData.getId();
                    objectIdMap.put(zIndex, strId);
                    objectIdArray.add(strId);


                    textDataList.add(textData);
                }
            }

            // Present diameters are taken as read, with 0 for a missing one; without a "disclabel"
            // key they default to 43 and 116, unless the print parameters hold disc-label values.
            JSONObject jsonDisc = getJsonObject(paperSizeObject, "disclabel");
            if (jsonDisc != null) {
                float inner = getJsonFloat(jsonDisc, "innerDiameter", 0f);
                float outer = getJsonFloat(jsonDisc, "outerDiameter", 0f);
                LayoutDiscLabelData discLabelData = layoutData.getDiscLabelData();
                discLabelData.setInner(inner);
                discLabelData.setOuter(outer);
            }else{
                LayoutDiscLabelData discLabelData = layoutData.getDiscLabelData();
                discLabelData.setInner(43.0f);
                discLabelData.setOuter(116.0f);
                if (collageParam != null) {
                    // 基準となるidはディスクプリントであることを確認
                    CollagePrintParamsData data = collageParam.getCollagePrintParamsData();
                    // The class must be exactly DiscLabelPrintParams; an equals test on the class
                    // does not match subclasses.
                    if (data.getClass().equals(DiscLabelPrintParams.class)) {
                        DiscLabelPrintParams params = (DiscLabelPrintParams) data;
                        discLabelData.setInner(params.getInnerDiameter());
                        discLabelData.setOuter(params.getOuterDiameter());
                    }
                }
            }


            // zindexが重複していなければzindex順、重複していれば読み込み順でDrawObjectのIdリストを作成
            ArrayList<String>drawObjectList = layoutData.getDrawObjectIdList();
            // Different sizes mean at least one zindex was repeated, so ids go in read order.
            if (objectIdMap.size() != objectIdArray.size()){
                for (int i = 0; i < objectIdArray.size(); i++) {
                    String objectId = objectIdArray.get(i);
                    if ((objectId != null) && (!objectId.isEmpty())) {
                        drawObjectList.add(objectId);
                    }
                }
            }else{
                // Ids are looked up by zindex keys 0, 1, 2 up to the count minus one. Example: an
                // image, stamp and text with zindex 2, 0, 1 give the order stamp, text, image;
                // zindex 0, 0, 1 instead gives read order. Ids are appended to the layout's
                // existing list.
                for (int i = 0; i < objectIdMap.size(); i++) {
                    String objectId = objectIdMap.get(i);
                    if ((objectId != null) && (!objectId.isEmpty())) {
                        drawObjectList.add(objectId);
                    }
                }
            }

        } catch (JSONException e) {
            // A non-object element in any of the arrays throws here, so the remaining sections are
            // left as they were when the exception hit.
            e.printStackTrace();
        }
    }



    private void loadLayoutData_photo(JSONObject layoutObject, LayoutPhotoData photoData) {

        // Resolves the image name, size, placement, stroke, crop and id of one "photos" or
        // background entry into photoData.
        String fname = getJsonString(layoutObject, "imageName", "");
        // Only entries carrying an "imagePath" key are checked: empty name and path both give the
        // placeholder, and a name starting with "@drawable_empty_image" that is not an existing
        // file also gives it. Without that key the name is used as read.
        if (layoutObject.has("imagePath")) {
            String strImage = getJsonString(layoutObject, "imagePath", "");
            if ((fname == null || fname.isEmpty()) && (strImage == null || strImage.isEmpty())) {
                fname = LOCAL_PLACEHOLDER;
            }else if (fname != null && fname.startsWith("@drawable_empty_image")){
                File file = new File(fname);
                if (!file.exists()) {
                    fname = LOCAL_PLACEHOLDER;
                }
            }
        }
        photoData.setImagePath(fname);

        // Original pixel size as written by saveLayoutData, with 0 as the fallback argument.
        int[] imageSizeArray = getJsonIntArray2(layoutObject, "originalsize", 0);
        photoData.image_size.set(imageSizeArray[0],imageSizeArray[1] );

        float[] paraCenter = getJsonFloatArray2(layoutObject, "center", 0.0f);
        photoData.setImageOffset(paraCenter[0], paraCenter[1]);

        float fAngle = getJsonFloat(layoutObject, "angle", 0.0f);
        float fScale = getJsonFloat(layoutObject, "scale", 1.0f);

        float stHick = getJsonFloat(layoutObject, "strokeThickness", 0.0f);
        // The stroke colour array is stored red, green, blue, alpha, so alpha comes from index 3.
        int[] imageSize = getJsonIntArray4WithDarkGray(layoutObject, "strokeColor");
        int colornew = Color.argb(imageSize[3], imageSize[0], imageSize[1], imageSize[2]);
        photoData.setImageAngle(fAngle);
        photoData.setImageScale(fScale);

        photoData.setStrokeThickness(stHick);
        photoData.setStrokeColor(colornew);

        // トリミング処理


        JSONObject jsonCropEdit = getJsonObject(layoutObject, "cropEdit" );
        // "cropEdit" is the form saveLayoutData writes; its five values are copied into a new
        // LayoutCropEdit unchanged.
        if (jsonCropEdit != null){
            float[] frameRateArray = getJsonFloatArray2(jsonCropEdit, "frameRate", 0.0f);
            float[] centerArray = getJsonFloatArray2(jsonCropEdit, "center", 0.0f);
            float angle = getJsonFloat(jsonCropEdit, "angle", 0.0f);
            float scale = getJsonFloat(jsonCropEdit, "scale", 1.0f);
            String mskId = getJsonString(jsonCropEdit, "maskId", "");

            LayoutCropEdit cropEdit = photoData.createCropEdit();
            cropEdit.setCropFrameRate(frameRateArray[0], frameRateArray[1]);
            cropEdit.setCropOffset(centerArray[0], centerArray[1]);
            cropEdit.setCropAngle(angle);
            cropEdit.setCropScale(scale);
            cropEdit.setCropMaskId(mskId);


        }
        // "crop" is a second form holding a type number and a rect; the type is mapped to a mask
        // id and the rect's width and height become the frame rate.
        JSONObject jsonCrop = getJsonObject(layoutObject, "crop" );
        if (jsonCrop != null){

            LayoutCropEdit cropEdit = photoData.createCropEdit();

            int type = getJsonInt(jsonCrop, "type", 1);
            // Types 1 to 10 map to mask ids through maskMap; any other type gives null.
            cropEdit.setCropMaskId(maskMap(type));

            float[] rectList = getJsonFloatArray4(jsonCrop, "rect", 0.0f);
            photoData.setCropType(type);
            photoData.setCropRect(rectList[0], rectList[1], rectList[2], rectList[3]);

            float width = rectList[2];
            float height = rectList[3];
            // Width and height are divided by the larger absolute value, so a rect of width 300
            // and height 200 gives a rate of (1.0, 0.6667).
            float maxsize = Math.max(Math.abs(width), Math.abs(height));
            // A zero-sized rect would divide by zero; with a divisor of 1 both rates come out as
            // 0.
            if (maxsize == 0.0f) maxsize = 1.0f;
            cropEdit.setCropFrameRate(width / maxsize, height / maxsize);

        }

        int frameIndex = getJsonInt(layoutObject, "frameIndex", 0);
        int nZindex = getJsonInt(layoutObject, "zindex", 0);
        // Only custom images and placeholders get an id here; frame photos keep whatever id
        // LayoutPhotoData gives them.
        if (frameIndex == -1 || (fname.equals(LOCAL_PLACEHOLDER)))  {
            String strId;
            if (fname.equals(LOCAL_PLACEHOLDER)){
                // Placeholders get a fresh random id each load, so their ids are not stable across
                // loads.
                strId = SUBSTRING_PLACEHOLDER + UUID.randomUUID().toString();

            }else if (fname.length() > 6) {
                // 画像ファイル名の前後3文字を除いた部分をIdとする
                strId = fname.substring(3, fname.length() - 3);
            }else {
                // Names of six characters or fewer cannot be trimmed by three at each end, so a
                // random id is used; a longer name such as "abcXYZdef" gives "XYZ".
                strId = UUID.randomUUID().toString();
            }
            photoData.setId(strId);
        }
        // Index -1 marks a custom image; the caller matches any other value against frame indices.
        photoData.setIndex(frameIndex);
        photoData.zindex = nZindex;

    }



    // Layoutを論理データにパースする(CUSTOM)
    public ArrayList<CollageLayoutData> loadCustomLayoutData(String strPathTmp, CollagePrint collagePram)
    {
        // The grid layout needs the frame size and the number of frames across and down before any
        // paper size entry is parsed.
        convertFrameSize();
        countFrame();

        ArrayList<CollageLayoutData> layoutDataList = new ArrayList<CollageLayoutData>();

        String jsonStr = getJsonData(getJsonStream(strPathTmp));


        JSONObject jsonTopLevelObject = getJsonObject(jsonStr);


        if (jsonTopLevelObject != null) {


            CollageLayoutData photolayoutData, photolayoutData_papaersize;
            ArrayList<CollageLayoutData> layoutListTmp ;

            String mTemplateId = getJsonString(jsonTopLevelObject, "id", "");
            int mVersion = getJsonInt(jsonTopLevelObject, "version", 3);
            String mStrThumbNail = getJsonString(jsonTopLevelObject, "thumbnail", "");
            String mStrFunction = getJsonString(jsonTopLevelObject, "function", "");
            if(mStrFunction.equalsIgnoreCase("DC")){
                // DCはDLに置き換え
                mStrFunction = "DL";
            }

            JSONObject paperSizeEdit = getJsonObject(jsonTopLevelObject, "editedPaperSize");
            if (paperSizeEdit != null){
                photolayoutData = new CollageLayoutData();
                loadCustomLayoutData_papersize(paperSizeEdit, photolayoutData,collagePram);
            }else {
                photolayoutData = null;
            }

            layoutListTmp = new ArrayList<CollageLayoutData>();
            JSONArray paperSizeArray = getJsonArray(jsonTopLevelObject, "paperSizeList");
            if (paperSizeArray != null) {
                for (int i = 0; i < (paperSizeArray.length()); i++) {
                    JSONObject paperSizeItem = getJsonObject(paperSizeArray, i);
                    if (paperSizeItem != null) {
                        photolayoutData_papaersize = new CollageLayoutData();
                        loadCustomLayoutData_papersize(paperSizeItem, photolayoutData_papaersize,collagePram);
                        if (photolayoutData_papaersize.getPaperSizeId() != -1) {
                            layoutListTmp.add(photolayoutData_papaersize);
                        }
                    }
                }
            }

            if (photolayoutData == null) {
                // 現在の用紙サイズを取得

                int intCurrentPaperSize = collagePram.getCurrentPaperSize();

                for (CollageLayoutData data : layoutListTmp){
                    if (data.getPaperSizeId() == intCurrentPaperSize){
                        photolayoutData = new CollageLayoutData(data);
                        break;
                    }
                }
            }

            // As in loadLayoutData, the first element is the edited layout, the copy for the
            // current paper size or null, followed by the usable alternatives.
            layoutDataList.add(photolayoutData);
            layoutDataList.addAll(layoutListTmp);


            for (CollageLayoutData layoutData : layoutDataList) {
                if (layoutData != null) {
                    layoutData.setTemplateId(mTemplateId);
                    layoutData.setFormatVersion(mVersion);
                    layoutData.setThumbnail(mStrThumbNail);
                    layoutData.setFunction(mStrFunction);
                    layoutListTmp.add(layoutData);

                    layoutData.loadLayoutDataFile(jsonTopLevelObject,false);
                    String baseDIr = new File(strPathTmp).getParent();
                    layoutData.setDataFolder(baseDIr);
                    layoutData.setAssetFolderTemplates(CollageTaskCopyContents.getAssetPathTemplates());
                    layoutData.setAssetFolderDesignmaterials(CollageTaskCopyContents.getAssetPathDesignmaterials());
                    layoutData.setAssetFolderStamps(CollageTaskCopyContents.getAssetPathStamps());

                }
            }

        }
        return layoutDataList;
    }

    private void loadCustomLayoutData_papersize(JSONObject paperSizeObject, CollageLayoutData layoutData,CollagePrint collageParam){
        try {
            int paperSizeId = CollagePaperInfo.getPaperSizeIdFromString( getJsonString(paperSizeObject, "paperSizeId", "") );
            layoutData.setPaperSizeId(paperSizeId);

            // The same parse as loadLayoutData_papersize, except that frames come from the
            // preference-driven grid, only index -1 entries become custom images, and stroke
            // values are not read for images, stamps or texts.
            int[] paperSizeArr = getJsonIntArray2(paperSizeObject, "size", 0);
            layoutData.setSize(paperSizeArr[0], paperSizeArr[1]);

            int orient = getJsonInt(paperSizeObject, "orientation", -1);
            if (orient != -1)
                layoutData.setOrient((orient == 0) ? "P" : "L"); // (0:portrait 1:landscape)
            else
                layoutData.setOrient((paperSizeArr[0] > paperSizeArr[1]) ? "L" : "P");

            int[] arrInt = getJsonIntArray2(paperSizeObject, "topleft", 0);
            layoutData.setTopLeft(arrInt[0], arrInt[1]);

            float defaultFontSize = getJsonFloat(paperSizeObject, "defaultAddTextFontSize", 0);
            layoutData.setDefaultAddTextFontSize(defaultFontSize);

            // Background Data
            JSONObject backgroundObject = getJsonObject(paperSizeObject, "backgroundData");
            if (backgroundObject != null) {
                String backgroundImage = getJsonString(backgroundObject, "backgroundImage", "");
                JSONObject patternItem = getJsonObject(backgroundObject, "backgroundPattern");
                if (patternItem != null){
                    String type = getJsonString(patternItem, "type", "");
                    String size = getJsonString(patternItem, "size", "");
                    int[] arrColor = getJsonIntArray4(patternItem, "patternColor", 0);
                    int color = Color.argb(arrColor[3], arrColor[0], arrColor[1], arrColor[2]);
                    String patternName = getJsonString(patternItem, "patternName", "");

                    String layoutType = getJsonString(patternItem, "layout", "");

                    float angle = getJsonFloat(patternItem, "angle", 0.0f);
                    float scale = getJsonFloat(patternItem, "scale", 1.0f);
                    int density = getJsonInt(patternItem, "density", 100);

                    LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
                    CollageItemBackgroundOption option = backgroundData.getBackgroundOption();

                    backgroundData.seBackgroundImage(backgroundImage);
                    backgroundData.setType(type);
                    backgroundData.setBackgroundPatternSize(size);
                    if (backgroundData.isTypeColor()){
                        backgroundData.setColor(color);
                    }else {
                        backgroundData.resetColor();
                    }

                    backgroundData.setBackgroundFileName(patternName);

                    option.setOptionLayout(layoutType);
                    option.setOptionAngle(angle);
                    option.setOptionScale(scale);
                    option.setOptionDensity(density);

                    JSONObject customImageItem = getJsonObject(patternItem, "customImage");
                    if (customImageItem != null) {
                        LayoutPhotoData photoData = new LayoutPhotoData();
                        loadLayoutData_photo(customImageItem, photoData);

                        backgroundData.setTypeCustom();
                        String downfile = photoData.getImagePath();
                        backgroundData.setBackgroundFileName(downfile);
                        backgroundData.setDownloadFolder(downfile);
                    }
                }
            }

            // Verge Data
            JSONObject vergeObject = getJsonObject(paperSizeObject, "vergeData");
            if (vergeObject != null) {
                String borderType = getJsonString(vergeObject, "borderType", "");
                boolean isEquablePhotoSize = getJsonBoolean(vergeObject, "isEquablePhotoSize", true);
                int defaultWidth = getJsonInt(vergeObject, "defaultWidth", 0);
                int maxWidth = getJsonInt(vergeObject, "maxWidth", 0);
                int width = getJsonInt(vergeObject, "width", 0);
                float rate = getJsonFloat(vergeObject, "rate", 0);

                LayoutVergeData vergeData = layoutData.getVergeData();
                vergeData.borderType = borderType;
                vergeData.isEquablePhotoSize = isEquablePhotoSize;
                vergeData.defaultWidth = defaultWidth;
                vergeData.maxWidth = maxWidth;
                vergeData.width = width;
                vergeData.rate = rate;

            }

            // 写真フレーム
            ArrayList<LayoutPhotoData> photoDataList = layoutData.getPhotoDataList();
            photoDataList.clear();
            JSONArray photoFrameArray = getJsonArray(paperSizeObject, "imageFrames");

            if (photoFrameArray != null) {
                // The "imageFrames" array only decides whether frames are built; its content is
                // ignored, and one frame is generated for each grid cell, indexed from 1 to across
                // times down.
                for (int ii = 1; ii <= getFrameCount(); ii++) {
                    LayoutPhotoData photoData = new LayoutPhotoData();

                    // getArrayFrameTopLeft advances the cursor, so it must run exactly once per
                    // frame and before getArrayDefaultFrameTopLeft, which returns the same
                    // coordinates.
                    arrInt = getArrayFrameTopLeft();
                    photoData.setTopLeft(new TYPE_POINT(arrInt[0], arrInt[1]));

                    arrInt = getArrayFrameSize();
                    photoData.setSize(new TYPE_SIZE(arrInt[0], arrInt[1]));

                    arrInt = getArrayDefaultFrameTopLeft();
                    photoData.setDefaultTopLeft(new TYPE_POINT(arrInt[0], arrInt[1]));

                    arrInt = getArrayFrameSize();
                    photoData.setDefaultSize(new TYPE_SIZE(arrInt[0], arrInt[1]));

                    // Frame ii gets the X index list of its row group, and each call to the Y list
                    // helper steps to the next column.
                    arrInt = getImagePositionXIndexList(ii);
                    photoData.setImagePositionXIndexList(arrInt);

                    arrInt = getImagePositionYIndexList();
                    photoData.setImagePositionYIndexList(arrInt);

                    // Index ii starts at 1, so "photos" entries with frameIndex 1..N land on these
                    // frames and index 0 matches none.
                    photoData.setIndex(ii);

                    photoDataList.add(photoData);
                }
                // All four cursors go back to their starting values so the next paper size entry
                // starts its grid from the first cell.
                resetNodeWidth();
                resetNodeHeight();
                resetNodeXIndex();
                resetNodeXIndexForTopLeft();
            }

            // IFRAME配置データ
            ArrayList<LayoutPhotoData> photoList = new ArrayList<LayoutPhotoData>();
            JSONArray photoDataArray = getJsonArray(paperSizeObject, "photos");
            if (photoDataArray != null) {
                for (int ii = 0; ii < photoDataArray.length(); ii++) {
                    JSONObject jsonObjectFrame = photoDataArray.getJSONObject(ii);
                    LayoutPhotoData photoData = new LayoutPhotoData();
                    loadLayoutData_photo(jsonObjectFrame, photoData);
                    photoList.add(photoData);
                }
            }
            // INDEXとMAPで一致するものを選択
            for (int ii = 0; ii < photoDataList.size(); ii++) {
                LayoutPhotoData photoData = photoDataList.get(ii);
                for (int jj = 0; jj < photoList.size(); jj++) {
                    LayoutPhotoData photoDatawork = photoList.get(jj);
                    if (photoData.getIndex() == photoDatawork.getIndex()) {
                        photoData.setImagePath(photoDatawork.getImagePath());
                        photoData.setImageOffset(photoDatawork.getImageOffset());
                        photoData.setImageScale(photoDatawork.getImageScale());
                        photoData.setImageAngle(photoDatawork.getImageAngle());
                        photoData.setImageDefaultCenter(photoDatawork.getImageDefaultCenter());
                        break;
                    }
                }
            }

            HashMap<Integer,String> objectIdMap = new HashMap<Integer, String>();
            ArrayList<String> objectIdArray = new ArrayList<String>();

            ArrayList<LayoutImageData> imageDataList = layoutData.getImageDataList();
            imageDataList.clear();
            for (int ii = 0; ii < photoList.size(); ii++) {
                LayoutPhotoData photoDatawork = photoList.get(ii);
                // Only index -1 marks a custom image here; placeholder names with another index
                // stay with the frame photos.
                if (photoDatawork.getIndex() == -1) {
                    // CUSTOM イメージ
                    LayoutImageData imageData = new LayoutImageData();
                    imageData.setImageDataTypeCustomImage();

                    String strId = photoDatawork.getId();
                    imageData.setId(strId);

                    imageData.setImagePath(photoDatawork.getImagePath());
                    imageData.setAngle(photoDatawork.getImageAngle());
                    imageData.setScale(photoDatawork.getImageScale());

                    imageData.setOffset(photoDatawork.getImageOffset());

                    if (photoDatawork.getIndex() == -1) {
                        LayoutCropEdit cropEdit = photoDatawork.getCropEdit();
                        if (cropEdit != null){
                            imageData.setCropEditFrameRate(cropEdit.getCropFrameRate());
                            imageData.setCropEditMove(cropEdit.getCropOffset());
                            imageData.setCropEditAngle(cropEdit.getCropAngle());
                            imageData.setCropEditScale(cropEdit.getCropScale());
                            imageData.setCropEditMaskId(cropEdit.getCropMaskId());
                        }
                    }


                    objectIdMap.put(photoDatawork.zindex, strId);
                    objectIdArray.add(strId);

                    imageDataList.add(imageData);
                }
            }

            ArrayList<LayoutStampData> stampDataList = layoutData.getStampDataList();
            stampDataList.clear();
            JSONArray jsonClipArts = getJsonArray(paperSizeObject, "cliparts");
            if (jsonClipArts != null) {
                for (int ii = 0; ii < jsonClipArts.length(); ii++) {
                    LayoutStampData stampData = null;

                    JSONObject jsonStamp = jsonClipArts.getJSONObject(ii);

                    String mobjectType = getJsonString(jsonStamp, "type", "");
                    String strId;

                    if (mobjectType.equalsIgnoreCase("stamp")) {
                        String strStampNo = getJsonString(jsonStamp, "clipartName", "");

                        float[] fArrOffset = getJsonFloatArray2(jsonStamp, "center", 0.0f);
                        int[] sizeArray = getJsonIntArray2(jsonStamp, "size", 0);
                        float fAngle = getJsonFloat(jsonStamp, "angle", 0.0f);
                        float fScale = getJsonFloat(jsonStamp, "scale", 1.0f);

                        int zIndex = getJsonInt(jsonStamp, "zindex", 0);

                        // Same scale rule as the other loader: larger stamp side divided by a
                        // quarter of the shorter paper side.
                        if ((sizeArray[0] > 0) && (sizeArray[1] > 0)) {
                            // サイズ指定があれば用紙サイズからスケールを求める
                            int jsonWidth = sizeArray[0]; // スタンプの幅
                            int jsonHeight = sizeArray[1]; // スタンプの高さ

                            int layoutMaxSIze = paperSizeArr[0];
                            int layoutMinSize = paperSizeArr[1];
                            fScale = jsonWidth > jsonHeight ? (float) jsonWidth : (float) jsonHeight;
                            fScale = fScale / ((layoutMaxSIze < layoutMinSize ? (float) layoutMaxSIze : (float) layoutMinSize) / 4.0f);
                            sizeArray[0] = 0;
                            sizeArray[1] = 0;
                        }
                        stampData = new LayoutStampData();
                        stampData.setStampNo(strStampNo);
                        stampData.setAngle(fAngle);
                        stampData.setScale(fScale);

                        stampData.setOffset(fArrOffset[0], fArrOffset[1]);

                        stampData.setObjectType(mobjectType);

                        strId = stampData.getId();
                        objectIdMap.put(zIndex, strId);
                        objectIdArray.add(strId);

                        stampDataList.add(stampData);
                    }
                }
            }

            ArrayList<LayoutTextData> textDataList = layoutData.getTextDataList();
            textDataList.clear();
            JSONArray jsonMessages = getJsonArray(paperSizeObject, "messages");
            if (jsonMessages != null) {
                for (int ii = 0; ii < jsonMessages.length(); ii++) {
                    LayoutTextData textData = new LayoutTextData();

                    JSONObject jsonMessageItem = jsonMessages.getJSONObject(ii);

                    String strContent = getJsonString(jsonMessageItem, "content", "");
                    textData.setText(strContent);

                    JSONObject jsonFontItem = getJsonObject(jsonMessageItem, "fontInfo");
                    if (jsonFontItem != null) {
                        String strFontName = getJsonString(jsonFontItem, "fontName", "");
                        float fFontSize = getJsonFloat(jsonFontItem, "size", 0.0f);
                        int[] color4Each = getJsonIntArray4(jsonFontItem, "color", 0);
                        int colornew = Color.argb(color4Each[3], color4Each[0], color4Each[1], color4Each[2]);

                        if ((strFontName == null) || (strFontName.isEmpty()))
                            strFontName = "Default";

                        textData.setFontName(strFontName);
                        textData.setFontSize(fFontSize);
                        textData.setTextColor(colornew);
                    }

                    float[] paraCenter = getJsonFloatArray2(jsonMessageItem, "center", 0.0f);
                    float fAngle = getJsonFloat(jsonMessageItem, "angle", 0.0f);
                    float fScale = getJsonFloat(jsonMessageItem, "scale", 1.0f);

                    String alignMent = getJsonString(jsonMessageItem, "horizontalAlignment", "left");
                    float sakan = getJsonFloat(jsonMessageItem, "letterSpacing", 0.0f);
                    boolean isbold = getJsonBoolean(jsonMessageItem, "fakeBold", false);
                    int zIndex = getJsonInt(jsonMessageItem, "zindex", 0);

                    textData.setTextAlignment(alignMent);
                    textData.setTextLtrSpacing(sakan);
                    textData.setBoldState(isbold);

                    // 回転角
                    textData.setAngle(fAngle);
                    // 倍率
                    textData.setScale(fScale);

                    // テキスト中心点
                    textData.setOffset(paraCenter[0], paraCenter[1]);

                    String strId = textData.getId();
                    objectIdMap.put(zIndex, strId);
                    objectIdArray.add(strId);


                    textDataList.add(textData);
                }
            }

            JSONObject jsonDisc = getJsonObject(paperSizeObject, "disclabel");
            if (jsonDisc != null) {
                float inner = getJsonFloat(jsonDisc, "innerDiameter", 0f);
                float outer = getJsonFloat(jsonDisc, "outerDiameter", 0f);
                LayoutDiscLabelData discLabelData = layoutData.getDiscLabelData();
                discLabelData.setInner(inner);
                discLabelData.setOuter(outer);
            }else{
                LayoutDiscLabelData discLabelData = layoutData.getDiscLabelData();
                discLabelData.setInner(43.0f);
                discLabelData.setOuter(116.0f);
                if (collageParam != null) {
                    // 基準となるidはディスクプリントであることを確認
                    CollagePrintParamsData data = collageParam.getCollagePrintParamsData();
                    if (data.getClass().equals(DiscLabelPrintParams.class)) {
                        DiscLabelPrintParams params = (DiscLabelPrintParams) data;
                        discLabelData.setInner(params.getInnerDiameter());
                        discLabelData.setOuter(params.getOuterDiameter());
                    }
                }
            }

            // zindexが重複していなければzindex順、重複していれば読み込み順でDrawObjectのIdリストを作成
            ArrayList<String>drawObjectList = layoutData.getDrawObjectIdList();
            // As before, a repeated zindex makes the map smaller than the list and the drawing
            // order falls back to read order.
            if (objectIdMap.size() != objectIdArray.size()){
                for (int i = 0; i < objectIdArray.size(); i++) {
                    String objectId = objectIdArray.get(i);
                    if ((objectId != null) && (!objectId.isEmpty())) {
                        drawObjectList.add(objectId);
                    }
                }
            }else{
                for (int i = 0; i < objectIdMap.size(); i++) {
                    String objectId = objectIdMap.get(i);
                    if ((objectId != null) && (!objectId.isEmpty())) {
                        drawObjectList.add(objectId);
                    }
                }
            }

        } catch (JSONException e) {
            // A non-object element in any array stops the parse here, leaving the later sections
            // as they were.
            e.printStackTrace();
        }
    }
    // 設定からフレームサイズを読み込み、360dpi単位に変換する
    private void convertFrameSize(){
        // Reads the frame size from the "IDPhotoPrintSetting" preferences and stores it as inches
        // times 360, truncated.
        int tempWidth;
        int tempHeight;

        Context context = EpApp.getAppContext();

        // Mode 0 opens the preference file privately to the app.
        SharedPreferences prefs
                = context.getSharedPreferences("IDPhotoPrintSetting", 0);
        boolean isInch = prefs.getBoolean("IDPhoto_Frame_Is_Inch", false);
        // Doubles are stored as long bit patterns, so they are decoded with longBitsToDouble;
        // missing values fall back to 1.0 and 2.0.
        double widthmm = Double.longBitsToDouble(prefs.getLong("IDPhoto_Frame_Width", Double.doubleToLongBits(1.0)));
        double heightmm = Double.longBitsToDouble(prefs.getLong("IDPhoto_Frame_Height", Double.doubleToLongBits(2.0)));
        // Millimetre values are divided by 25.4 and cut to three decimals before scaling. Example:
        // 35 mm gives 35 / 25.4 = 1.37795..., cut to 1.377, times 360 is 495.72, stored as 495.
        if(!isInch){
            widthmm = getRoundDownValue(widthmm / 25.4, 3);
            heightmm = getRoundDownValue(heightmm / 25.4, 3);
        }
        // A 1.0 inch width gives 360 and a 2.0 inch height gives 720.
        tempWidth = (int) (widthmm * 360.0);
        tempHeight = (int) (heightmm * 360.0);

        mFrameWidth = tempWidth;
        mFrameHeight = tempHeight;
    }
    // 用紙に収まるフレームの横・縦の枚数を数える
    private void countFrame(){
        // Counts how many frames fit across and down: each step takes one frame off the remaining
        // paper, counts it only if at least 63 is left, then takes the gap off before the next
        // step.
        int tmpPaperWidth, tmpPaperHeight;
        SharedPreferences prefs = EpApp.getAppContext().getSharedPreferences("IDPhotoPrintSetting", 0);
        // A stored "PAPER_SIZE" of 15, or none, selects the 1197 by 1737 paper; any other value
        // selects 1377 by 2097.
        if(prefs.getInt("PAPER_SIZE", 15) == 15) {
            tmpPaperWidth = 1197;
            tmpPaperHeight = 1737;
        }else {
            tmpPaperWidth = 1377;
            tmpPaperHeight = 2097;
        }

        mFrameWidthCount = 0;
        mFrameHeightCount = 0;
        // Example with a frame width of 360 on 1197: 837 left counts 1, minus 42 is 795; 435 left
        // counts 2, minus 42 is 393; 33 left is under 63, so the width count is 2.
        while(true){
            tmpPaperWidth -= mFrameWidth;
            if(tmpPaperWidth - 63 >= 0){
                // The counts are set to 0 above and are only added to here.
                mFrameWidthCount++;
            }else{
                break;
            }
            tmpPaperWidth -= frameBorder;
        }

        // Same rule down the page: a 720 high frame on 1737 leaves 1017 (count 1), then 975, then
        // 255 (count 2), then 213, then a negative value, so the height count is 2.
        while(true){
            tmpPaperHeight -= mFrameHeight;
            if(tmpPaperHeight - 63 >= 0){
                mFrameHeightCount++;
            }else{
                break;
            }
            tmpPaperHeight -= frameBorder;
        }
    }

    /**
     * Total number of grid cells; with 2 across and 2 down this is 4 frames.
     */
    private int getFrameCount(){
        return mFrameWidthCount * mFrameHeightCount;
    }

    /**
     * Every generated frame has the same size, so this also serves as its default size.
     */
    public int[] getArrayFrameSize(){
        return new int[]{mFrameWidth, mFrameHeight};
    }

    /**
     * Steps the top-left cursor one frame plus one gap to the right: from 63 with width 360 to
     * 465.
     */
    private void moveNodeWidthRight(){
        nodePositionWidth = nodePositionWidth + mFrameWidth + frameBorder;
    }

    /**
     * Steps the top-left cursor one frame plus one gap down: from 63 with height 720 to 825.
     */
    private void moveNodeHeightDown(){
        nodePositionHeight = nodePositionHeight + mFrameHeight + frameBorder;
    }

    /**
     * 63 is the starting coordinate on both axes, the same margin countFrame keeps free.
     */
    private void resetNodeWidth(){
        nodePositionWidth = 63;
    }

    private void resetNodeHeight(){
        nodePositionHeight = 63;
    }

    /**
     * Columns are one-based, so 1 means the first column.
     */
    private void resetNodeXIndexForTopLeft(){
        nodeXIndexForTopLeft = 1;
    }

    private void moveNodeXIndexWidthRightForTopLeft(){
        nodeXIndexForTopLeft++;
    }

    /**
     * Hands out top-left corners row by row: after the last column it wraps back to x 63 and moves
     * one row down. With 2 columns of 360 by 720: (63, 63), (465, 63), (63, 825), (465, 825).
     */
    private int[] getArrayFrameTopLeft(){
        if(nodeXIndexForTopLeft > mFrameWidthCount){
            resetNodeXIndexForTopLeft();
            resetNodeWidth();
            moveNodeHeightDown();
        }
        int[] nArrayTopLeft = {nodePositionWidth, nodePositionHeight};
        moveNodeWidthRight();
        moveNodeXIndexWidthRightForTopLeft();
        this.arrayFrameTopLeft = nArrayTopLeft;
        return nArrayTopLeft;
    }

    /**
     * Returns the corner stored by the last getArrayFrameTopLeft call, so it must be called after
     * it for the same frame.
     */
    private int[] getArrayDefaultFrameTopLeft(){
        return this.arrayFrameTopLeft;
    }

    /**
     * Returns the run of consecutive node numbers for the row group of frameIndex, one per column.
     * With 2 columns: frames 1 and 2 give [1, 2], frames 3 and 4 give [3, 4], and every frame from
     * 5 on gives [5, 6].
     */
    private int[] getImagePositionXIndexList(int frameIndex){
        int position[] = new int[mFrameWidthCount];
        int nodePosition;
        // frameIndexでたどるY座標番号をチェックする
        if(frameIndex > mFrameWidthCount){
            // Only three row groups are told apart; any index at or past the start of the third
            // row uses the third row's numbers.
            if(frameIndex >= mFrameWidthCount + 1 && frameIndex < mFrameWidthCount + 1 + mFrameWidthCount) {
                // Y座標番号２のグループ
                nodePosition = mFrameWidthCount + 1;
            }else if (frameIndex >= mFrameWidthCount + 1 + mFrameWidthCount) {
                // Y座標番号３のグループ
                nodePosition = mFrameWidthCount + (mFrameWidthCount + 1);
            }else{
                nodePosition = 1;
            }
        }else{
            nodePosition = 1;
        }

        // Consecutive numbers starting from the group's first node, one per column.
        for (int i = 0; i < mFrameWidthCount; i++) {
            position[i] = nodePosition;
            nodePosition++;
        }
        return position;
    }

    /**
     * Columns are one-based, so the cycle restarts at 1.
     */
    private void resetNodeXIndex(){
        nodeXIndex = 1;
    }

    private void moveNodeXIndexWidthRight(){
        nodeXIndex++;
    }

    /**
     * Returns the node numbers down the current column, one per row, adding the column count each
     * step, then moves to the next column. With 2 columns and 2 rows: [1, 3], [2, 4], then back to
     * [1, 3].
     */
    private int[] getImagePositionYIndexList(){

        // Past the last column the column counter wraps to 1, so frames of later rows reuse the
        // column lists of the first row.
        if(nodeXIndex > mFrameWidthCount){
            resetNodeXIndex();
        }

        int nodePosition = nodeXIndex;

        // Example for column 2 of a 3 by 3 grid: 2, 5, 8.
        int position[] = new int[mFrameHeightCount];
        for (int i = 0; i < mFrameHeightCount; i++){
            // Y座標
            position[i] = nodePosition;
            // 次のY座標番号＝現在のY座標番号＋X座標のフレーム枚数
            nodePosition += mFrameWidthCount;
        }
        // 次のX座標番号
        moveNodeXIndexWidthRight();

        return position;
    }
    /**
     * Truncates toward zero to roundScale decimals, so 1.3779527 becomes 1.377 and -1.3779 becomes
     * -1.377.
     */
    private double getRoundDownValue(double roundValue,int roundScale){
        String str = String.valueOf(roundValue);
        // Building the BigDecimal from the string form keeps the decimal digits Java prints,
        // instead of the binary expansion the double constructor would give.
        BigDecimal bigValue = new BigDecimal(str).setScale(roundScale, BigDecimal.ROUND_DOWN);
        return bigValue.doubleValue();
    }

    /**
     * Maps a "crop" type number to a mask id string: types 1 to 5 keep their number, 6 and 7 swap,
     * 8 gives "9", 9 gives "10", 10 gives "8", and any other type gives null.
     */
    private String maskMap( int type) {
        String strMaskFileId = null;
        switch (type) {
            case 1:
                strMaskFileId = "1";
                break;
            case 2:
                strMaskFileId = "2";
                break;
            case 3:
                strMaskFileId = "3";
                break;
            case 4:
                strMaskFileId = "4";
                break;
            case 5:
                strMaskFileId = "5";
                break;
            case 6:
                strMaskFileId = "7";
                break;
            case 7:
                strMaskFileId = "6";
                break;
            case 8:
                strMaskFileId = "9";
                break;
            case 9:
                strMaskFileId = "10";
                break;
            case 10:
                strMaskFileId = "8";
                break;
        }
        return strMaskFileId;
    }

}
