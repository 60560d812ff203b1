/*
 * Holds one collage layout: identity values parsed from its id, paper size, orientation, margin
 * ("verge") settings, background, disc-label diameters, photo frames, and the text, stamp and
 * custom-image objects with their Z-order id list. Two loaders build it from JSON in different key
 * layouts, and the copy constructor and contentsCopy carry content over from another layout. After
 * loading, setVergeRate recomputes frame rectangles from a margin percentage and rescales photo
 * offsets to match. Frame helpers find frames by clip_index and swap or copy image settings
 * between them, and getUseFilesTotalSize sums the sizes of the files the layout refers to. Getters
 * hand out the live lists and sub-objects, so a caller's changes act directly on this instance.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_SIZE;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageLayoutData implements CollagePrint.CollagePrintDefine {
    String LOGTAG = "CollageLayoutData";
    private int formatVersion;
    public String id="";
    public int id_frameCount; // 基本枠の個数
    private int id_index; // 基本枠ID.indexが作るレイアウトのindex
    private String function="";
    private int paperSize;
    private int category;
    private String thumbnail="";
    private TYPE_POINT topleft =
        new TYPE_POINT();
    private TYPE_SIZE size = new TYPE_SIZE();
    private String update="";
    private String version="";
    private String orient="";

    // レイアウトデータ
    private LayoutVergeData vergeData = new LayoutVergeData();

    // 背景データ
    private LayoutBackgroundData backgroundData =
        new LayoutBackgroundData();

    // 写真配置データ
    private ArrayList<LayoutPhotoData> photoDataList = new ArrayList<LayoutPhotoData>();
    private ArrayList<LayoutTextData> textDataList = new ArrayList<LayoutTextData>();
    private ArrayList<LayoutStampData> stampDataList = new ArrayList<LayoutStampData>();
    private ArrayList<LayoutImageData> imageDataList = new ArrayList<LayoutImageData>();
    private LayoutDiscLabelData discLabelData = new LayoutDiscLabelData();
    // Zオーダー(表示優先順）
    private ArrayList<String> drawDataIdList = new ArrayList<String>();
    // テキスト追加用デフォルトフォントサイズ
    private float defaultAddTextFontSize;
    // フォントサイズ係数（ネイティブ→印刷用）
    private float mFontSizeRate = 1.0f;

    /**
     * Scales a font size by mFontSizeRate. That field starts at 1.0 and nothing in this class
     * assigns it, so today the result equals the input, e.g. 24.0 stays 24.0.
     */
    public float FS_NS2PS(float f_fntsz_ns){
        return f_fntsz_ns * mFontSizeRate;
    }
    /**
     * Inverse of FS_NS2PS: divides by the same rate, so FS_PS2NS(FS_NS2PS(x)) gives x back.
     */
    public float FS_PS2NS(float f_fntsz_ps){
        return f_fntsz_ps / mFontSizeRate;
    }

    // リソースフォルダ
    private String dataFolder="";
    private String assetFolderFrames="";
    private String assetFolderTemplates="";
    private String assetFolderDesignmaterials="";
    private String assetFolderStamps="";
    //ドキュメントフォルダ
    private String mDocumentName = "";

    /**
     * Leaves every field at its initializer: lists are empty (not null), strings are "", and the
     * verge, background and disc-label objects are freshly constructed.
     */
    public CollageLayoutData () {
    }

    /**
     * Builds an independent copy through deepCopy, so that later edits to photo frames on either
     * object do not reach the other.
     */
    public CollageLayoutData (CollageLayoutData layoutData) {
        deepCopy (layoutData);
    }

    /**
     * The suppression covers the unchecked casts of ArrayList.clone() results below.
     */
    @SuppressWarnings("unchecked")
    private void deepCopy (CollageLayoutData layoutData) {
        formatVersion = layoutData.formatVersion;
        id = new String (layoutData.id);
        id_frameCount = layoutData.id_frameCount;
        id_index = layoutData.id_index;
        function = new String (layoutData.function);
        paperSize = layoutData.paperSize;
        category = layoutData.category;
        thumbnail = new String (layoutData.thumbnail);
        topleft = new TYPE_POINT (layoutData.topleft.px, layoutData.topleft.py);
        size = new TYPE_SIZE (layoutData.size.sw, layoutData.size.sh);
        update = new String (layoutData.update);
        version = new String (layoutData.version);
        orient = new String (layoutData.orient);
        defaultAddTextFontSize = layoutData.defaultAddTextFontSize;
        vergeData = new LayoutVergeData (layoutData.vergeData);
        backgroundData = new LayoutBackgroundData (layoutData.backgroundData);
        discLabelData = new LayoutDiscLabelData (layoutData.discLabelData);
        dataFolder = new String (layoutData.dataFolder);
        assetFolderFrames = new String (layoutData.assetFolderFrames);
        assetFolderTemplates = new String (layoutData.assetFolderTemplates);
        assetFolderDesignmaterials = new String (layoutData.assetFolderDesignmaterials);
        assetFolderStamps = new String (layoutData.assetFolderStamps);

        // 写真配置データは要素ごとに複製
        if (layoutData.photoDataList != null) {
            photoDataList = new ArrayList<LayoutPhotoData> ();
            for (LayoutPhotoData photoData : layoutData.photoDataList) {
                photoDataList.add (photoData.clone ());
            }
        } else {
            photoDataList = null;
        }
        // その他のリストはリストのみ複製
        textDataList = (layoutData.textDataList != null) ? (ArrayList<LayoutTextData>) layoutData.textDataList.clone () : null;
        stampDataList = (layoutData.stampDataList != null) ? (ArrayList<LayoutStampData>) layoutData.stampDataList.clone () : null;
        imageDataList = (layoutData.imageDataList != null) ? (ArrayList<LayoutImageData>) layoutData.imageDataList.clone () : null;
        drawDataIdList = (layoutData.drawDataIdList != null) ? (ArrayList<String>) layoutData.drawDataIdList.clone () : null;
    }

    // copyMode 0,3: 位置・角度等も複写, 2: 描画オブジェクトは複写しない
    public void contentsCopy (CollageLayoutData layoutData, float rateX, float rateY, int copyMode,
            HashMap<Integer, String> imagePathMap, CollagePaperData paperData) {
        // copyAll decides whether the background, margin and every position, angle and scale value
        // are carried over; without it only the content itself (image paths, ids, text, stamp
        // numbers) moves across.
        boolean copyAll = (copyMode == 0) || (copyMode == 3);

        if (copyAll) {
            // The pattern size is looked up from this layout's paper size, not the source's, so
            // the copied background fits the destination paper.
            String backgroundPatternSize = CollagePaperInfo.getBackgroundPatternSize (getPaperSizeId ());
            // Keeps the existing background object when there is one and only loads the source
            // template into it; a new object is built only when the field is null.
            if (backgroundData == null) {
                backgroundData = new LayoutBackgroundData (layoutData.backgroundData);
            } else {
                backgroundData.copyBackgroundTemplaate (layoutData.backgroundData);
            }
            backgroundData.setBackgroundPatternSize (backgroundPatternSize);

            // 余白
            if ((layoutData.vergeData.width > layoutData.vergeData.defaultWidth) && (paperData != null)) {
                float rate = layoutData.vergeData.getRate ();
                float width = vergeData.getWidth (rate);
                vergeData.width = (int) width;
                vergeData.rate = rate * 100.0f;
            } else {
                // Otherwise both this layout and the source layout are reset to their default
                // widths with rate 0. Note that the source object passed in is changed here as
                // well.
                layoutData.vergeData.width = layoutData.vergeData.defaultWidth;
                layoutData.vergeData.rate = 0.0f;
                vergeData.width = vergeData.defaultWidth;
                vergeData.rate = 0.0f;
            }
        }

        // 写真
        for (int i = 0; i < layoutData.photoDataList.size (); i++) {
            LayoutPhotoData srcPhotoData = layoutData.photoDataList.get (i);
            LayoutPhotoData dstPhotoData = getIndexFramePhoto (srcPhotoData.clip_index);
            if ((srcPhotoData != null) && (dstPhotoData != null)) {
                dstPhotoData.setId (srcPhotoData.getId ());
                // The path is always copied, while a null source URI leaves the destination's
                // existing URI in place. The URI is re-parsed from its string so the two frames do
                // not share one Uri object.
                dstPhotoData.image_imagepath = new String (srcPhotoData.image_imagepath);
                if (srcPhotoData.image_uri != null) {
                    dstPhotoData.image_uri = Uri.parse (srcPhotoData.image_uri.toString ());
                }
                float angle = 0.0f;
                float scale = 1.0f;
                float offsetX = 0.0f;
                float offsetY = 0.0f;
                float centerX = 0.0f;
                float centerY = 0.0f;
                // Offsets are scaled into the destination's coordinate space; for example,
                // offset.px 40 with rateX 0.5 becomes 20. The default center is copied unscaled.
                if (copyAll) {
                    angle = srcPhotoData.image_angle;
                    scale = srcPhotoData.image_scale;
                    offsetX = srcPhotoData.image_offset.px * rateX;
                    offsetY = srcPhotoData.image_offset.py * rateY;
                    centerX = srcPhotoData.image_defaultCenter.px;
                    centerY = srcPhotoData.image_defaultCenter.py;
                }
                dstPhotoData.image_angle = angle;
                dstPhotoData.image_scale = scale;
                dstPhotoData.image_offset.set (offsetX, offsetY);
                dstPhotoData.image_defaultCenter.set (centerX, centerY);
            }
        }

        // This runs only after the photo loop, because setVergeRate resizes the frames and scales
        // the offsets that loop has just written. In the opposite order, the copy would overwrite
        // the adjusted offsets.
        if (copyAll && (layoutData.vergeData.width > layoutData.vergeData.defaultWidth) && (paperData != null)) {
            TYPE_RECT paperPS = paperData.getPaperPS (orient);
            // vergeData.rate was set above to a percentage value; it is truncated to an int before
            // being passed as the percentage.
            setVergeRate ((int) vergeData.rate, paperPS.width (), paperPS.height ());
        }

        // 複写元より多い枠には指定の画像を設定
        if (imagePathMap != null) {
            // Frame numbers after the source's frame count get images from the map. For example,
            // with 2 source frames and 4 destination frames, keys 3 and 4 are looked up and
            // applied to the frames whose clip_index is 3 and 4. A missing key or a missing frame
            // is skipped.
            int srcCount = layoutData.photoDataList.size ();
            int dstCount = photoDataList.size ();
            for (int frameNo = srcCount + 1; frameNo <= dstCount; frameNo++) {
                String imagePath = imagePathMap.get (frameNo);
                if (imagePath != null) {
                    LayoutPhotoData photoData = getIndexFramePhoto (frameNo);
                    if (photoData != null) {
                        photoData.setImagePath (imagePath);
                    }
                }
            }
        }

        // Mode 2 skips every drawable object, the Z-order list and the data folder; only photos,
        // background and margin (depending on copyAll) and the fields after this block are copied.
        if (copyMode != 2) {
            // テキスト
            if ((layoutData.textDataList != null) && !layoutData.textDataList.isEmpty ()) {
                textDataList = new ArrayList<LayoutTextData> ();
                for (LayoutTextData srcTextData : layoutData.textDataList) {
                    LayoutTextData textData = new LayoutTextData ();
                    textData.setFontName (new String (srcTextData.getFontName ()));
                    // Font size is rescaled by the ratio of the two layouts' default add-text
                    // sizes. Example: source size 12, source default 10, destination default 20
                    // gives 12 × (20 / 10) = 24.
                    textData.setFontSize (srcTextData.getFontSize () * (defaultAddTextFontSize / layoutData.defaultAddTextFontSize));
                    textData.setTextColor (srcTextData.getTextColor ());
                    textData.setText (new String (srcTextData.getText ()));
                    textData.setTextLtrSpacing (srcTextData.getTextLtrSpacing ());
                    textData.setBoldState (srcTextData.isBoldEnabled ());
                    textData.setTextAlignment (new String (srcTextData.getTextAlignment ()));
                    textData.setId (srcTextData.getId ());
                    float angle = 0.0f;
                    float scale = 1.0f;
                    float offsetX = 0.0f;
                    float offsetY = 0.0f;
                    float strokeThickness = 0.0f;
                    // These are the stroke defaults used when positions are not copied (copyAll is
                    // false).
                    int strokeColor = 0xFF999999;
                    if (copyAll) {
                        angle = srcTextData.getAngle ();
                        scale = srcTextData.getScale ();
                        TYPE_POINT offset = srcTextData.getOffset ();
                        offsetX = offset.px * rateX;
                        offsetY = offset.py * rateY;
                        strokeThickness = srcTextData.getStrokeThickness ();
                        strokeColor = srcTextData.getStrokeColor ();
                    }
                    textData.setAngle (angle);
                    textData.setScale (scale);
                    textData.setOffset (offsetX, offsetY);
                    textData.setStrokeThickness (strokeThickness);
                    textData.setStrokeColor (strokeColor);
                    textDataList.add (textData);
                }
            }

            // スタンプ
            if ((layoutData.stampDataList != null) && !layoutData.stampDataList.isEmpty ()) {
                stampDataList = new ArrayList<LayoutStampData> ();
                for (LayoutStampData srcStampData : layoutData.stampDataList) {
                    LayoutStampData stampData = new LayoutStampData ();
                    stampData.setStampNo (new String (srcStampData.getStampNo ()));
                    stampData.setCategoryNo (new String (srcStampData.getCategoryNo ()));
                    stampData.setId (srcStampData.getId ());
                    float angle = 0.0f;
                    float scale = 1.0f;
                    float offsetX = 0.0f;
                    float offsetY = 0.0f;
                    float strokeThickness = 0.0f;
                    int strokeColor = 0xFF999999;
                    if (copyAll) {
                        angle = srcStampData.getAngle ();
                        scale = srcStampData.getScale ();
                        TYPE_POINT offset = srcStampData.getOffset ();
                        offsetX = offset.px * rateX;
                        offsetY = offset.py * rateY;
                        strokeThickness = srcStampData.getStrokeThickness ();
                        strokeColor = srcStampData.getStrokeColor ();
                    }
                    stampData.setAngle (angle);
                    stampData.setScale (scale);
                    stampData.setOffset (offsetX, offsetY);
                    stampData.setStrokeThickness (strokeThickness);
                    stampData.setStrokeColor (strokeColor);
                    stampDataList.add (stampData);
                }
            }

            // カスタム画像
            if ((layoutData.imageDataList != null) && !layoutData.imageDataList.isEmpty ()) {
                imageDataList = new ArrayList<LayoutImageData> ();
                for (LayoutImageData srcImageData : layoutData.imageDataList) {
                    LayoutImageData imageData = new LayoutImageData ();
                    imageData.setId (srcImageData.getId ());
                    float angle = 0.0f;
                    float scale = 1.0f;
                    float offsetX = 0.0f;
                    float offsetY = 0.0f;
                    float strokeThickness = 0.0f;
                    int strokeColor = 0xFF999999;
                    if (copyAll) {
                        angle = srcImageData.getAngle ();
                        scale = srcImageData.getScale ();
                        TYPE_POINT offset = srcImageData.getOffset ();
                        offsetX = offset.px * rateX;
                        offsetY = offset.py * rateY;
                        strokeThickness = srcImageData.getStrokeThickness ();
                        strokeColor = srcImageData.getStrokeColor ();
                    }
                    imageData.setAngle (angle);
                    imageData.setScale (scale);
                    imageData.setOffset (offsetX, offsetY);
                    imageData.setCropEditAngle (srcImageData.getCropEditAngle ());
                    imageData.setCropEditScale (srcImageData.getCropEditScale ());
                    imageData.setCropEditMove (srcImageData.getCropEditMove ());
                    imageData.setCropEditMaskId (srcImageData.getCropEditMaskId ());
                    imageData.setCropEditFrameRate (srcImageData.getCropEditFrameRate ());
                    imageData.setOriginalImageSize (srcImageData.getOriginalImageSize ());
                    // The type is set before the image path, matching the order used for a custom
                    // image.
                    imageData.setImageDataTypeCustomImage ();
                    imageData.setImagePath (srcImageData.getImagePath ());
                    imageData.setStrokeThickness (strokeThickness);
                    imageData.setStrokeColor (strokeColor);
                    imageDataList.add (imageData);
                }
            }

            // Zオーダー
            if ((drawDataIdList == null) || (copyMode == 3)) {
                drawDataIdList = new ArrayList<String> ();
            }
            if (layoutData.drawDataIdList != null) {
                for (String drawId : layoutData.drawDataIdList) {
                    drawDataIdList.add (drawId);
                }
            }
            dataFolder = new String (layoutData.dataFolder);
        }

        // The disc-label data and asset folders are taken from the source in every mode, including
        // mode 2.
        discLabelData = new LayoutDiscLabelData (layoutData.discLabelData);
        assetFolderFrames = new String (layoutData.assetFolderFrames);
        assetFolderTemplates = new String (layoutData.assetFolderTemplates);
        assetFolderDesignmaterials = new String (layoutData.assetFolderDesignmaterials);
        assetFolderStamps = new String (layoutData.assetFolderStamps);
    }

    public int getPhotoDataListSize () {
        return photoDataList.size ();
    }

    /**
     * Names that are null, empty or the literal text "null" (in any case) are stored as "", so
     * callers get one empty value for every missing form. All other arguments are passed to the
     * background object unchanged.
     */
    public void setBackgroundData (
            String backgroundFName, String backgroundFName_L, String backgroundFName_S, int backgroundColor,
            String backgroundFSize, String type, float backgroundAngle, String backgroundOptLayout,
            float backgroundOptScale, int backgroundOptDensity, String backgroundImage) {
        backgroundData.setBackgroundFileName ((backgroundFName != null && !backgroundFName.isEmpty () && !backgroundFName.equalsIgnoreCase("null")) ? backgroundFName : "");
        backgroundData.setBackground_file_l ((backgroundFName_L != null && !backgroundFName_L.isEmpty () && !backgroundFName_L.equalsIgnoreCase("null")) ? backgroundFName_L : "");
        backgroundData.setBackground_file_s ((backgroundFName_S != null && !backgroundFName_S.isEmpty () && !backgroundFName_S.equalsIgnoreCase("null")) ? backgroundFName_S : "");
        backgroundData.setBackground_file_size (backgroundFSize);
        backgroundData.setColor (backgroundColor);
        backgroundData.setType(type);
        backgroundData.setOptionLayout (backgroundOptLayout);
        backgroundData.setOptionAngle (backgroundAngle);
        backgroundData.setOptionScale (backgroundOptScale);
        backgroundData.setOptionDensity (backgroundOptDensity);
        backgroundData.seBackgroundImage (backgroundImage);
    }

    /**
     * Stores a copy of the argument, so later changes to the caller's object do not affect this
     * layout.
     */
    public void setBackgroundData (LayoutBackgroundData backgroundData) {
        this.backgroundData = new LayoutBackgroundData (backgroundData);
    }

    public LayoutBackgroundData getBackgroundData () {
        return backgroundData;
    }

    /**
     * Assigns straight into the existing verge object without checking ranges. The rate is stored
     * as given, which can be -1 when the first loader found no rate value.
     */
    public void setVergeData (String borderType, boolean isEquablePhotoSize, int defaultWidth, int maxWidth, int width, float rate) {
        vergeData.borderType = borderType;
        vergeData.isEquablePhotoSize = isEquablePhotoSize;
        vergeData.defaultWidth = defaultWidth;
        vergeData.maxWidth = maxWidth;
        vergeData.width = width;
        vergeData.rate = rate;
    }

    /**
     * Creates the disc-label object on demand, since setDiscLabelData(LayoutDiscLabelData) may
     * have set it to null.
     */
    public void setDiscLabelData (float inner, float outer) {
        if (discLabelData == null) {
            discLabelData = new LayoutDiscLabelData ();
        }

        discLabelData.setInner (inner);
        discLabelData.setOuter (outer);
    }

    /**
     * Appends a new frame with both its current and default rectangles, and returns the frame so
     * the caller can fill in image fields. The two index arrays are stored as they are, not
     * copied; setVergeRate later reads their lengths.
     */
    public LayoutPhotoData addPhotoData (float px, float py, float sw, float sh, int default_px, int default_py, int default_sw,
            int default_sh, int clip_index, int[] clip_imagePositionXIndexList, int[] clip_imagePositionYIndexList) {
        LayoutPhotoData photoData = new LayoutPhotoData ();
        photoData.clip_topleft.px = px;
        photoData.clip_topleft.py = py;
        photoData.clip_size.sw = sw;
        photoData.clip_size.sh = sh;
        photoData.clip_default_topleft.px = default_px;
        photoData.clip_default_topleft.py = default_py;
        photoData.clip_default_size.sw = default_sw;
        photoData.clip_default_size.sh = default_sh;
        photoData.clip_index = clip_index;
        photoData.clip_imagePositionXIndexList = clip_imagePositionXIndexList;
        photoData.clip_imagePositionYIndexList = clip_imagePositionYIndexList;
        photoDataList.add (photoData);
        return (photoData);
    }

    public int getFormatVersion() {
        return formatVersion;
    }
    public void setFormatVersion(int v) {
        formatVersion=v;
    }

    /**
     * Parses a dash-separated id. At least six parts are needed: for example "A-B-4-C-D-2" gives
     * frame count 4 and index 2. A null, empty or shorter id is ignored and the previous values
     * stay. The id is stored before parsing, so a non-numeric third or sixth part throws
     * NumberFormatException after the id has already changed.
     */
    public void setId(String id) {
        if ((id == null) || id.isEmpty()) {
            return;
        }

        String sa[] = id.split("-");
        if ((sa == null) || (sa.length <= 5)) {
            return;
        }

        this.id = new String (id);
        id_frameCount = Integer.parseInt (sa[2]);
        id_index = Integer.parseInt (sa[5]);
    }

    /**
     * Stores the id as given, without parsing frame count or index.
     */
    public void setTemplateId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getBackgroundId () {
        return backgroundData.getId();
    }

    public int getFrameCount() {
        return id_frameCount;
    }

    /**
     * Drops the first character and parses the rest, so "C42" gives 42. An empty or non-numeric
     * version throws.
     */
    public int getVersion() {
        return Integer.parseInt(version.substring(1));
    }

    // 枠No. 枠IDのindex
    public int getIndex() {
        return id_index;
    }

    public int getCategoryNo() {
        return category;
    }

    public String getOrient() {
        return orient;
    }

    public TYPE_SIZE getSize() {
        return size;
    }

    public void setTopLeft(float px , float py) {
        topleft.px = px;
        topleft.py = py;
    }

    public TYPE_POINT getTopLeft() {
        return topleft;
    }

    /**
     * True only for border type "WB", compared case-insensitively.
     */
    public boolean isBorder() {
        return vergeData.borderType.equalsIgnoreCase("WB");
    }

    /**
     * Java binds && tighter than ||, so this returns true whenever the id contains "ID_S".
     * Otherwise it returns true only if the id contains none of the listed markers and no "IC".
     */
    public boolean isTemplate() {
    	return (!getId().contains("LA_S") && !getId().contains("LA_T") && !getId().contains("DL_0") &&
                !getId().contains("C40-") && !getId().contains("C41-") && !getId().contains("PB_LA")) &&
                !getId().contains("IC") || getId().contains("ID_S");
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    /**
     * True for function "DL" or "DC" in any case. The first loader uses this to decide whether to
     * read disc-label diameters.
     */
    public boolean isDisclabel() {
        return function.equalsIgnoreCase("DL") || function.equalsIgnoreCase("DC");
    }

    public int getPaperSizeId() {
        return paperSize;
    }

    public void setPaperSizeId(int id) {
        paperSize = id;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public String getThumbnail() {
        return thumbnail ;
    }

    /**
     * Integer overload used by the loaders; the float overload above stores the same fields.
     */
    public void setTopLeft(int px , int py) {
        topleft.px = px;
        topleft.py = py;
    }

    public void setSize(int sw , int sh) {
        size.sw = sw;
        size.sh = sh;
    }

    public void setVersion(String ver) {
        version = ver;
    }

    public void setOrient(String orient) {
        this.orient = orient;
    }

    // ネイティブ値を印刷用に変換して設定
    public void setDefaultAddTextFontSize (float f_fntsz_ps) {
        defaultAddTextFontSize = FS_NS2PS(f_fntsz_ps);
    }
    public float getDefaultAddTextFontSize() {
        return defaultAddTextFontSize;
    }

    /**
     * Loads the newer JSON form, where id, thumbnail, function and format version come from the
     * caller. Returns false on the first required key that is missing or invalid, leaving the
     * object partly filled. When misclip is true, photo frames are not read and the frame count
     * stays 1.
     */
    public boolean loadLayoutDataFile (JSONObject jsonLayoutData, int version, String id, String thumbnail, String function, boolean misclip) {
        try {
            // The id is stored verbatim and not passed through setId, so id_index is left
            // unchanged. The frame count is set to 1 here and replaced by the number of frames
            // once they are read.
            this.id = new String (id);
            id_frameCount = 1;

            setFormatVersion (version);
            setThumbnail (thumbnail);
            setFunction (function);

            String paperSizeID = null;
            // Both spellings of the paper-size key are accepted; if neither exists, the second
            // lookup throws and the load returns false.
            try {
                paperSizeID = jsonLayoutData.getString ("paperSizeId");
            } catch (JSONException exc) {
                paperSizeID = jsonLayoutData.getString ("paperSizeID");
            }
            int paperSizeId = CollagePaperInfo.getPaperSizeIdFromString (paperSizeID);
            // A paper-size string the lookup does not recognise (a result of -1 or below) rejects
            // the whole layout.
            if (paperSizeId <= -1) {
                return (false);
            }
            setPaperSizeId (paperSizeId);

            try {
                setCategory (jsonLayoutData.getInt ("category"));
            } catch (JSONException exc) {
                setCategory (0);
            }

            // Only 0 and 1 are accepted here. The orient chosen from them is replaced a few lines
            // below, so past rejecting other values it has no lasting effect.
            int orientation = jsonLayoutData.getInt ("orientation");
            String orient = null;
            if (orientation == 0) { // portrait
                orient = "P";
            } else if (orientation == 1) { // landscape
                orient = "L";
            } else {
                return (false);
            }
            setOrient (orient);

            int layoutSw = jsonLayoutData.getJSONArray ("size").getInt (0);
            int layoutSh = jsonLayoutData.getJSONArray ("size").getInt (1);
            setSize (layoutSw, layoutSh);
            // The final orientation comes from the layout size: width not greater than height
            // gives "P". For example, [2100, 2970] gives "P", and equal sides also give "P".
            orient = (layoutSw <= layoutSh) ? "P" : "L";
            setOrient (orient);

            setTopLeft (jsonLayoutData.getJSONArray ("topleft").getInt (0), jsonLayoutData.getJSONArray ("topleft").getInt (1));

            // This form carries no version string, so a fixed one is stored and getVersion returns
            // 42.
            setVersion ("C42");
            float f_fntsz_ps = (float)jsonLayoutData.getDouble ("defaultAddTextFontSize");
            setDefaultAddTextFontSize (f_fntsz_ps);

            // backgroundData is required (its absence fails the load), but everything inside it is
            // optional.
            JSONObject jsonBackgroundData = jsonLayoutData.getJSONObject ("backgroundData");
            String backgroundImage = "";
            try {
            	backgroundImage = jsonBackgroundData.getString ("backgroundImage");
            } catch (JSONException exc) {
            	backgroundImage = "";
            }
            // One try covers the whole pattern. If type, size or any of the four colour values is
            // missing, setBackgroundData is not called at all, and the background image name read
            // above is dropped along with the pattern.
            try {
            	JSONObject backgroundPattern = jsonBackgroundData.getJSONObject ("backgroundPattern");
            	String type = backgroundPattern.getString ("type");
            	String backgroundFileSize = backgroundPattern.getString ("size");
            	int red = backgroundPattern.getJSONArray ("patternColor").getInt (0);
            	int green = backgroundPattern.getJSONArray ("patternColor").getInt (1);
            	int blue = backgroundPattern.getJSONArray ("patternColor").getInt (2);
            	int alpha = backgroundPattern.getJSONArray ("patternColor").getInt (3);
            	// The JSON array is ordered red, green, blue, alpha, while Color.argb takes alpha
            	// first, hence the reordering.
            	int backgroundColor = Color.argb (alpha, red, green, blue);

            	// Each optional pattern setting falls back to its own default: no name, layout
            	// "T", angle 0, scale 1 and density 100.
            	String backgroundFileName = null;
                try {
                	backgroundFileName = backgroundPattern.getString ("patternName");
                } catch (JSONException exc) {
                    backgroundFileName = null;
                }

                String backgroundOptLayout = "T";
                try {
                	backgroundOptLayout = backgroundPattern.getString ("layout");
                } catch (JSONException exc) {
                	backgroundOptLayout = "T";
                }

                float backgroundAngle = 0.0f;
                try {
                	backgroundAngle = (float)backgroundPattern.getDouble ("angle");
                } catch (JSONException exc) {
                	backgroundAngle = 0.0f;
                }

                float backgroundOptScale = 1.0f;
                try {
                	backgroundOptScale = (float)backgroundPattern.getDouble ("scale");
                } catch (JSONException exc) {
                	backgroundOptScale = 1.0f;
                }

                int backgroundOptDensity = 100;
                try {
                	backgroundOptDensity = backgroundPattern.getInt ("density");
                } catch (JSONException exc) {
                	backgroundOptDensity = 100;
                }

	            // The large and small file names are passed as "", which setBackgroundData stores
	            // as "".
	            setBackgroundData (backgroundFileName, "", "", backgroundColor, backgroundFileSize, type, backgroundAngle,
	                    backgroundOptLayout, backgroundOptScale, backgroundOptDensity, backgroundImage);
            } catch (JSONException exc) {
            }

            if (!misclip) {
                JSONArray jsonPhotoDataList_AF = null;
                try {
                    // Both spellings of the frame-array key are tried; if neither exists, the
                    // second lookup throws and the load fails.
                    jsonPhotoDataList_AF = jsonLayoutData.getJSONArray ("imageFrames");
                } catch (JSONException exc) {
                    jsonPhotoDataList_AF = jsonLayoutData.getJSONArray ("imagesFrames");
                }

                int frameCount = 0;
                for (int i = 0; i < jsonPhotoDataList_AF.length(); i++) {
                    JSONObject jsonPhotoDataList = jsonPhotoDataList_AF.getJSONObject (i);

                    float px = 0.0f;
                    float py = 0.0f;
                    float sw = 0.0f;
                    float sh = 0.0f;
                    int default_px = 0;
                    int default_py = 0;
                    int default_sw = 0;
                    int default_sh = 0;
                    int clip_index = 0;

                    // A missing first coordinate returns false directly, and a missing second one
                    // throws to the outer catch; either way one incomplete frame fails the whole
                    // load. Frames already added stay in the list.
                    try {
                        px = (float)jsonPhotoDataList.getJSONArray ("topleft").getDouble (0);
                    } catch (JSONException exc) {
                        return (false);
                    }
                    py = (float)jsonPhotoDataList.getJSONArray ("topleft").getDouble (1);
                    try {
                        sw = (float)jsonPhotoDataList.getJSONArray ("size").getDouble (0);
                    } catch (JSONException exc) {
                        return (false);
                    }
                    sh = (float)jsonPhotoDataList.getJSONArray ("size").getDouble (1);
                    try {
                        default_px = jsonPhotoDataList.getJSONArray ("defaultTopleft").getInt (0);
                        default_py = jsonPhotoDataList.getJSONArray ("defaultTopleft").getInt (1);
                        default_sw = jsonPhotoDataList.getJSONArray ("defaultSize").getInt (0);
                        default_sh = jsonPhotoDataList.getJSONArray ("defaultSize").getInt (1);
                        clip_index = jsonPhotoDataList.getInt ("index");
                    } catch (JSONException exc) {
                        return (false);
                    }

                    // Both index arrays are required keys. An empty array leaves the field null
                    // rather than holding a zero-length array.
                    int[] clip_imagePositionXIndexList = null;
                    JSONArray jsonAryImagePositionXIndexList = jsonPhotoDataList.getJSONArray ("imagePositionXIndexList");
                    if ((jsonAryImagePositionXIndexList != null) && (jsonAryImagePositionXIndexList.length () > 0)) {
                        clip_imagePositionXIndexList = new int[jsonAryImagePositionXIndexList.length ()];
                        for (int j = 0; j < jsonAryImagePositionXIndexList.length (); j++) {
                            clip_imagePositionXIndexList[j] = jsonAryImagePositionXIndexList.getInt (j);
                        }
                    }

                    int[] clip_imagePositionYIndexList = null;
                    JSONArray jsonAryImagePositionYIndexList = jsonPhotoDataList.getJSONArray ("imagePositionYIndexList");
                    if ((jsonAryImagePositionYIndexList != null) && (jsonAryImagePositionYIndexList.length () > 0)) {
                        clip_imagePositionYIndexList = new int[jsonAryImagePositionYIndexList.length ()];
                        for (int j = 0; j < jsonAryImagePositionYIndexList.length (); j++) {
                            clip_imagePositionYIndexList[j] = jsonAryImagePositionYIndexList.getInt (j);
                        }
                    }

                    addPhotoData (px, py, sw, sh, default_px, default_py, default_sw, default_sh, clip_index, clip_imagePositionXIndexList,
                            clip_imagePositionYIndexList);
                }

                // The frame count is the number of array entries, whatever clip_index values they
                // carry.
                frameCount = jsonPhotoDataList_AF.length ();
                id_frameCount = frameCount;
            }

            {
            	// Unlike the other loader, verge data is required here: any missing required key
            	// returns false.
            	JSONObject jsonVergeData = null;
                String borderType = null;
                boolean isEquablePhotoSize = false;
                int defaultWidth = 0;
                int maxWidth = 0;
                int width = 0;
                float rate = 0;

            	JSONObject jsonDiscLabelData = null;
            	try {
                    jsonVergeData = jsonLayoutData.getJSONObject ("vergeData");
                    borderType = jsonVergeData.getString ("borderType");
                    isEquablePhotoSize = jsonVergeData.getBoolean ("isEquablePhotoSize");
                    defaultWidth = jsonVergeData.getInt ("defaultWidth");
                    maxWidth = jsonVergeData.getInt ("maxWidth");
                    try {
                        width = jsonVergeData.getInt ("width");
                    } catch (JSONException exc) {
                        width = defaultWidth;
                    }
                    try {
                        // The rate is read as an int into a float, and -1 marks a rate that is
                        // absent from the file.
                        rate = jsonVergeData.getInt ("rate");
                    } catch (JSONException exc) {
                        rate = -1.0f;
                    }

	                setVergeData (borderType, isEquablePhotoSize, defaultWidth, maxWidth, width, rate);

	                // disclabel
	                if (isDisclabel ()) {
	                    // Defaults used for any diameter that cannot be read.
	                    float inner = 43.0f;
	                    float outer = 116.0f;

	    	            try {
	                    	jsonDiscLabelData = jsonLayoutData.getJSONObject ("disclabel");

		                    try {
	                            inner = (float)jsonDiscLabelData.getDouble ("innerDiameter");
	                        } catch (JSONException exc) {
	                            inner = 43.0f;
	                        }

	                        // If outerDiameter is missing, the inner value already read is kept
	                        // and outer stays 116. If the "disclabel" object itself is missing,
	                        // both defaults are used.
	                        outer = (float)jsonDiscLabelData.getDouble ("outerDiameter");
	                    } catch (JSONException exc) {
	                        // 取得できた値以外は既定値のまま
	                    }

		            	setDiscLabelData (inner, outer);
	                }
                } catch (JSONException exc) {
                    return (false);
                }
            }
        } catch (JSONException exc) {
            return (false);
        }

        return (true);
    }

    /**
     * Loads the older JSON form, in which id, version, paper size and orientation are stored in
     * the file itself. Every key up to and including the photo frames is required. Verge data is
     * read afterwards in a separate try and may be absent, so a layout with no margin section
     * still loads and returns true.
     */
    public boolean loadLayoutDataFile (JSONObject jsonLayoutData, boolean misclip) {
        try {
            setFormatVersion (jsonLayoutData.getInt ("formatVersion"));
            // setId ignores ids with fewer than six dash-separated parts, so such a file leaves
            // the id, frame count and index at their previous values.
            setId (jsonLayoutData.getString ("id"));
            setFunction (jsonLayoutData.getString ("function"));
            // This form stores the paper size as an int, which is stored directly without the
            // string lookup the other loader does.
            setPaperSizeId (jsonLayoutData.getInt ("paperSize"));
            try {
                setCategory (jsonLayoutData.getInt ("category"));
            } catch (JSONException exc) {
                setCategory (0);
            }
            setThumbnail (jsonLayoutData.getString ("thumbnail"));
            setTopLeft (jsonLayoutData.getJSONArray ("topleft").getInt (0),
                    jsonLayoutData.getJSONArray ("topleft").getInt (1));
            setSize (jsonLayoutData.getJSONArray ("size").getInt (0), jsonLayoutData
                    .getJSONArray ("size").getInt (1));
            setVersion (jsonLayoutData.getString ("version"));
            setOrient (jsonLayoutData.getString ("orient"));

            float f_fntsz_ps = (float)jsonLayoutData.getDouble ("defaultAddTextFontSize");
            setDefaultAddTextFontSize (f_fntsz_ps);

            JSONObject jsonBackgroundData = jsonLayoutData.getJSONObject ("backgroundData");
            String backgroundFileName = jsonBackgroundData.getString ("background_file");
            int red = jsonBackgroundData.getJSONArray ("color").getInt (0);
            int green = jsonBackgroundData.getJSONArray ("color").getInt (1);
            int blue = jsonBackgroundData.getJSONArray ("color").getInt (2);
            int alpha = jsonBackgroundData.getJSONArray ("color").getInt (3);
            int backgroundColor = Color.argb (alpha, red, green, blue);
            float backgroundAngle = 0.0f;
            try {
                backgroundAngle = (float)jsonBackgroundData.getDouble ("angle");
            } catch (JSONException exc) {
                backgroundAngle = 0.0f;
            }
            String backgroundOptLayout = jsonBackgroundData.getString ("layout");
            String backgroundFileSize = jsonBackgroundData.getString ("background_file_size");
            // This form has no pattern type, scale, density or background image, so fixed values
            // are passed for them.
            setBackgroundData (backgroundFileName, "", "", backgroundColor, backgroundFileSize, "", backgroundAngle, backgroundOptLayout, 1.0f, 100, "");

            if (!misclip) {
                JSONArray jsonPhotoDataList_AF = jsonLayoutData.getJSONArray ("photoDataList");

                for (int i = 0; i < jsonPhotoDataList_AF.length(); i++) {
                    JSONObject jsonPhotoDataList = jsonPhotoDataList_AF.getJSONObject (i);

                    float px = (float)jsonPhotoDataList.getJSONArray ("topleft").getDouble (0);
                    float py = (float)jsonPhotoDataList.getJSONArray ("topleft").getDouble (1);
                    float sw = (float)jsonPhotoDataList.getJSONArray ("size").getDouble (0);
                    float sh = (float)jsonPhotoDataList.getJSONArray ("size").getDouble (1);
                    int default_px = jsonPhotoDataList.getJSONArray ("defaultTopleft").getInt (0);
                    int default_py = jsonPhotoDataList.getJSONArray ("defaultTopleft").getInt (1);
                    int default_sw = jsonPhotoDataList.getJSONArray ("defaultSize").getInt (0);
                    int default_sh = jsonPhotoDataList.getJSONArray ("defaultSize").getInt (1);
                    int clip_index = jsonPhotoDataList.getInt ("index");
                    int[] clip_imagePositionXIndexList = null;
                    JSONArray jsonAryImagePositionXIndexList = jsonPhotoDataList.getJSONArray ("imagePositionXIndexList");
                    if ((jsonAryImagePositionXIndexList != null) && (jsonAryImagePositionXIndexList.length () > 0)) {
                        clip_imagePositionXIndexList = new int[jsonAryImagePositionXIndexList.length ()];
                        for (int j = 0; j < jsonAryImagePositionXIndexList.length (); j++) {
                            clip_imagePositionXIndexList[j] = jsonAryImagePositionXIndexList.getInt (j);
                        }
                    }
                    int[] clip_imagePositionYIndexList = null;
                    JSONArray jsonAryImagePositionYIndexList = jsonPhotoDataList.getJSONArray ("imagePositionYIndexList");
                    if ((jsonAryImagePositionYIndexList != null) && (jsonAryImagePositionYIndexList.length () > 0)) {
                        clip_imagePositionYIndexList = new int[jsonAryImagePositionYIndexList.length ()];
                        for (int j = 0; j < jsonAryImagePositionYIndexList.length (); j++) {
                            clip_imagePositionYIndexList[j] = jsonAryImagePositionYIndexList.getInt (j);
                        }
                    }
                    LayoutPhotoData photoData = addPhotoData (px, py, sw, sh, default_px, default_py, default_sw, default_sh, clip_index,
                            clip_imagePositionXIndexList, clip_imagePositionYIndexList);
                    if (photoData != null) {
                        // The image fields are optional. They are read in order, so a missing key
                        // stops the rest: for example, without "scale" the path and angle are set
                        // while scale and offset keep the frame's defaults.
                        try {
                            photoData.image_imagepath = jsonPhotoDataList.getString ("imagepath");
                            photoData.image_angle = (float)jsonPhotoDataList.getDouble ("angle");
                            photoData.image_scale = (float)jsonPhotoDataList.getDouble ("scale");
                            photoData.image_offset.px = (float)jsonPhotoDataList.getJSONArray ("offset").getDouble (0);
                            photoData.image_offset.py = (float)jsonPhotoDataList.getJSONArray ("offset").getDouble (1);
                            try {
                                photoData.image_defaultCenter.px = (float)jsonPhotoDataList.getJSONArray ("defaultCenter").getDouble (0);
                                photoData.image_defaultCenter.py = (float)jsonPhotoDataList.getJSONArray ("defaultCenter").getDouble (1);
                            } catch (JSONException exc) {
                                // このバージョンではdefaultCenterが無いことがある
                            }
                        } catch (JSONException exc) {
                            // このバージョンではimagePathのないphotoビューがあり得る
                        }
                    }
                }
                // Drawable objects are read only for format versions 1 and 2 and only when frames
                // are read; any other version loads photos but no text, stamps or Z-order.
                if (formatVersion == 1) {
                    loadLayoutDataFile_v1 (jsonLayoutData);
                } else if (formatVersion == 2) {
                    loadLayoutDataFile_v2 (jsonLayoutData);
                }
            }
        } catch (JSONException exc) {
            return (false);
        }

        try {
            JSONObject jsonVergeData = jsonLayoutData.getJSONObject ("vergeData");
            String borderType = jsonVergeData.getString ("borderType");
            boolean isEquablePhotoSize = jsonVergeData.getBoolean ("isEquablePhotoSize");
            int defaultWidth = jsonVergeData.getInt ("defaultWidth");
            int maxWidth = jsonVergeData.getInt ("maxWidth");
            int width = 0;
            try {
                width = jsonVergeData.getInt ("width");
            } catch (JSONException exc) {
                width = defaultWidth;
            }
            // Here the rate is kept as an int, with 0 when it is absent, in contrast to the -1
            // marker used by the other loader.
            int rate = 0;
            try {
                rate = jsonVergeData.getInt ("rate");
            } catch (JSONException exc) {
                rate = 0;
            }

            setVergeData (borderType, isEquablePhotoSize, defaultWidth, maxWidth, width, rate);
        } catch (JSONException exc) {
            // 余白データが無くても読込成功とする
        }

        return (true);
    }

    /**
     * Reads text objects and the Z-order list for format version 1. Each list is built apart from
     * the field and assigned only after every entry has parsed, so one bad entry discards that
     * whole list and keeps the previous one.
     */
    private void loadLayoutDataFile_v1 (JSONObject jsonLayoutData) {
        try {
            JSONArray jsonAryTextDataList = jsonLayoutData.getJSONArray ("textDataList");
            if (jsonAryTextDataList.length () > 0) {
                ArrayList<LayoutTextData> listTextData = new ArrayList<LayoutTextData> ();

                for (int i = 0; i < jsonAryTextDataList.length(); i++) {
                    JSONObject jsonTextData = jsonAryTextDataList.getJSONObject (i);
                    // Letter spacing, bold and stroke are not read in this format, so they keep
                    // LayoutTextData's defaults.
                    LayoutTextData textData = new LayoutTextData ();
                    textData.setId (jsonTextData.getString ("id"));
                    textData.setFontName (jsonTextData.getString ("fontName"));
            // The stored size passes through FS_NS2PS, the same conversion used for the default
            // add-text size.
            float f_fntsz_ps = (float)jsonTextData.getDouble ("fontSize");
            textData.setFontSize (FS_NS2PS(f_fntsz_ps));
                    int red = jsonTextData.getJSONArray ("color").getInt (0);
                    int green = jsonTextData.getJSONArray ("color").getInt (1);
                    int blue = jsonTextData.getJSONArray ("color").getInt (2);
                    int alpha = jsonTextData.getJSONArray ("color").getInt (3);
                    int color = Color.argb (alpha, red, green, blue);
                    textData.setTextColor (color);
                    textData.setText (jsonTextData.getString ("text"));
                    textData.setTextAlignment (jsonTextData.getString ("alignment"));
                    textData.setAngle ((float)jsonTextData.getDouble ("angle"));
                    textData.setScale ((float)jsonTextData.getDouble ("scale"));
                    float px = (float)jsonTextData.getJSONArray ("offset").getDouble (0);
                    float py = (float)jsonTextData.getJSONArray ("offset").getDouble (1);
                    textData.setOffset (px, py);
                    listTextData.add (textData);
                }

                // jsonAryTextDataList.lengthが0以外でも、有効データがあるかは別問題
                textDataList = listTextData;
            }

        } catch (JSONException exc) {
            // テキストデータが無いことがある
        }

        try {
            // An absent or empty list leaves the current Z-order in place.
            JSONArray jsonAryDrawDataIdList = jsonLayoutData.getJSONArray ("drawDataIdList");
            if (jsonAryDrawDataIdList.length () > 0) {
                ArrayList<String> listDrawDataIdList = new ArrayList<String> ();
                for (int i = 0; i < jsonAryDrawDataIdList.length(); i++) {
                    // Zオーダーのリスト
                    listDrawDataIdList.add (jsonAryDrawDataIdList.getString (i));
                }

                drawDataIdList = listDrawDataIdList;
            }
        } catch (JSONException exc) {
            // Zオーダーのリストが無いことがある
        }
    }

    /**
     * Reads format version 2, where text ("dt") and stamps ("ds") share one mixed list; entries of
     * any other type are skipped. The Z-order is rebuilt from the order of the entries. One try
     * covers everything, so a single bad entry discards the texts, stamps and Z-order together.
     */
    private void loadLayoutDataFile_v2 (JSONObject jsonLayoutData) {
        try {
            JSONArray jsonAryObjectDataList = jsonLayoutData.getJSONArray ("objectDataList");
            int objectDataCount = jsonAryObjectDataList.length ();
            if (objectDataCount > 0) {
                JSONObject jsonObjectData = null;
                String objectType = "";
                ArrayList<String> listDrawDataIdList = new ArrayList<String> ();
                ArrayList<LayoutTextData> listTextData = new ArrayList<LayoutTextData> ();
                ArrayList<LayoutStampData> listStampData = new ArrayList<LayoutStampData> ();

                for (int inxObjectData = 0; inxObjectData < objectDataCount; inxObjectData++) {
                    jsonObjectData = jsonAryObjectDataList.getJSONObject (inxObjectData);
                    objectType = jsonObjectData.getString ("objectType");
                    // A text entry's id is not read from the file; the id recorded in the Z-order
                    // list is whatever the new object reports.
                    if (objectType.equals ("dt")) {
                        LayoutTextData textData = new LayoutTextData ();
                        textData.setFontName (jsonObjectData.getString ("fontName"));
            float f_fntsz_ps = (float)jsonObjectData.getDouble ("fontSize");
            textData.setFontSize (FS_NS2PS(f_fntsz_ps));
                        int red = jsonObjectData.getJSONArray ("color").getInt (0);
                        int green = jsonObjectData.getJSONArray ("color").getInt (1);
                        int blue = jsonObjectData.getJSONArray ("color").getInt (2);
                        int alpha = jsonObjectData.getJSONArray ("color").getInt (3);
                        int color = Color.argb (alpha, red, green, blue);
                        textData.setTextColor (color);
                        textData.setText (jsonObjectData.getString ("text"));
                        textData.setTextAlignment (jsonObjectData.getString ("alignment"));
                        textData.setAngle ((float)jsonObjectData.getDouble ("angle"));
                        textData.setScale ((float)jsonObjectData.getDouble ("scale"));
                        float px = (float)jsonObjectData.getJSONArray ("offset").getDouble (0);
                        float py = (float)jsonObjectData.getJSONArray ("offset").getDouble (1);
                        textData.setOffset (px, py);
                        listTextData.add (textData);
                        listDrawDataIdList.add (textData.getId ());
                    } else if (objectType.equals ("ds")) {
                        LayoutStampData stampData = new LayoutStampData ();
                        // Stamp number, angle, scale and offset are the only stamp fields in this
                        // format.
                        stampData.stampNo = jsonObjectData.getString ("stampNo");
                        stampData.setAngle ((float)jsonObjectData.getDouble ("angle"));
                        stampData.setScale ((float)jsonObjectData.getDouble ("scale"));
                        float px = (float)jsonObjectData.getJSONArray ("offset").getDouble (0);
                        float py = (float)jsonObjectData.getJSONArray ("offset").getDouble (1);
                        stampData.setOffset (px, py);
                        listStampData.add (stampData);
                        listDrawDataIdList.add (stampData.getId ());
                    }
                }

                // Empty results are stored as null, unlike the empty lists the constructor
                // creates, so readers must check for null.
                textDataList = (listTextData.size () <= 0) ? null : listTextData;
                stampDataList = (listStampData.size () <= 0) ? null : listStampData;
                // The Z-order is replaced even when it contains only the ids of the objects just
                // built.
                drawDataIdList = listDrawDataIdList;
            }
        } catch (JSONException exc) {
            // テキストデータ、選択画像が無いことがある
        }
    }

    public LayoutVergeData getVergeData () {
        return vergeData;
    }

    public LayoutDiscLabelData getDiscLabelData () {
        return discLabelData;
    }

    /**
     * Accepts null; setDiscLabelData(float, float) creates a new object again when that happens.
     */
    public void setDiscLabelData (LayoutDiscLabelData discLabelData) {
        this.discLabelData = discLabelData;
    }

    //
    // Layout定義から取得（テンプレート全体から）
    //
    public ArrayList<LayoutPhotoData> getPhotoDataList () {
        return photoDataList;
    }

    // 画像選択未設定の写真枠数を得る
    public int getBlankPhotoFrame() {
    	int nFrm = 0;
    	for (LayoutPhotoData photoData : photoDataList) {
    		String path = photoData.getImagePath();
    		Uri uri = photoData.getImageUri();
    		if (path.isEmpty() && uri == null) {
    			nFrm ++;
    		}
    	}
    	return nFrm;
    }

    /*
     * Edit
     */
    public ArrayList<LayoutTextData> getTextDataList () {
        return textDataList;
    }

    public ArrayList<LayoutStampData> getStampDataList () {
        return stampDataList;
    }

    public ArrayList<LayoutImageData> getImageDataList () {
        return imageDataList;
    }

    public void setImageDataList (ArrayList<LayoutImageData> imageDataList) {
        this.imageDataList = imageDataList;
    }

    public ArrayList<String> getDrawObjectIdList() {
        return drawDataIdList;
    }

    /**
     * Returns the position of the first matching id in the Z-order list, or -1 when the id is
     * absent or the list is null; for example, with ids [a, b, c], "c" gives 2.
     */
    public int getZindex(String pickedDrawId) {
        if (drawDataIdList != null) {
            for (int i = 0; i < drawDataIdList.size(); i++) {
                String id = drawDataIdList.get(i);
                if (id.equals(pickedDrawId)) {
                    return i;
                }
            }
        }
        return (-1);
    }
    //
    // TemplateData全体から取得（特定項目）
    //
    public LayoutDrawData getLayoutDrawObject(String pickedDrawId) {
        if (textDataList != null) {
            for (LayoutTextData obj : textDataList) {
                if (obj.getId().equals(pickedDrawId)) {
                    return obj;
                }
            }
        }
        if (stampDataList != null) {
            for (LayoutStampData obj : stampDataList) {
                if (obj.getId().equals(pickedDrawId)) {
                    return obj;
                }
            }
        }
        if (imageDataList != null) {
            for (LayoutImageData obj : imageDataList) {
                if (obj.getId().equals(pickedDrawId)) {
                    return obj;
                }
            }
        }
        return null;
    }

    public void setDataFolder (String folder) {
        dataFolder = folder;
    }

    public String getDataFolder () {
        return (dataFolder);
    }

    public void setAssetFolderFrames(String folder) {
        assetFolderFrames = folder;
    }

    public String getAssetFolderFrames() {
        return assetFolderFrames;
    }

    public void setAssetFolderTemplates(String folder) {
    	assetFolderTemplates = folder;
    }

    public String getAssetFolderTemplates() {
        return assetFolderTemplates;
    }

    public void setAssetFolderDesignmaterials(String folder) {
    	assetFolderDesignmaterials = folder;
    }

    public String getAssetFolderDesignmaterials() {
        return assetFolderDesignmaterials;
    }

    /**
     * Pattern backgrounds live in a fixed subfolder of the design-materials folder, for example
     * base + separator + "PatternMaterials".
     */
    public String getAssetFolderBackground() {
        return assetFolderDesignmaterials + File.separator + "PatternMaterials";
    }

    public void setAssetFolderStamps(String folder) {
    	assetFolderStamps = folder;
    }

    public String getAssetFolderStamps() {
        return assetFolderStamps;
    }

    public String getDocumentWorkFolder(Context context){
    	CollageDataFile.getWorkFolder(context);
    	CollageDataFile.getUserFolder();
    	return "";
    }

    public String getDocumentName(){
    	return mDocumentName;
    }

    public void setDocumentName(String name){
    	mDocumentName = name;
    }

	/**
	 * Adds up the bytes used by every photo, stamp, custom image and background file. For each
	 * item it tries the usual location first and falls back to the copy kept inside the document
	 * folder (userFolder/document). Each category gets its own subtotal before the four are
	 * summed.
	 */
	public long getUseFilesTotalSize (Context context, String userFolder, String document, CollagePrint collagePrint) {
    	long lTotalSize = 0;
    	long lPhotoSize = 0;
    	long lStampSize = 0;
    	long lImgSize = 0;
    	long lBackgroundSize = 0;

        if (photoDataList != null) {
            for (LayoutPhotoData photoData : photoDataList) {
                String path = photoData.getImagePath ();
                // A photo path that does not exist is replaced by the document folder plus the
                // frame's whole stored path, not just the file name.
                if (!CollageImageInfo.isExists (path)) {
                    // 存在しないパスならCollagePrintフォルダで保有
                    path = userFolder + File.separator + document + File.separator + photoData.getImagePath ();
                }

                lPhotoSize += CollageImageInfo.getFileSize (path);
            }
        }

        ElementsStampData elementsStampData = collagePrint.getElementsStampData ();
        if (stampDataList != null) {
            for (LayoutStampData stampData : stampDataList) {
                // Stamp files are looked up in order: preset contents, downloaded contents, then a
                // file named by the stamp number in the document folder. The last candidate is
                // measured even if it is also missing.
                String path = elementsStampData.getPathPresetContents (stampData.getStampNo ());
                if (!CollageImageInfo.isExists (path)) {
                    // 存在しないパスならプリセットかPrintフォルダで保有
                    path = elementsStampData.getPathDownloadContents (stampData.getStampNo ());
                    if (!CollageImageInfo.isExists (path)) {
                        path = userFolder + File.separator + document + File.separator + stampData.getStampNo ();
                    }
                }

                lStampSize += CollageImageInfo.getFileSize (path);
            }
        }

        if (imageDataList != null) {
	        for (LayoutImageData imageData : imageDataList) {
		        ArrayList<String> sourceFileNames = imageData.getCustomImageFiles ();
		        // The document folder is tried before the app's custom-image folder for this
		        // object id; getFilesSize stops at the first folder that exists and yields a
		        // non-zero total.
		        final String[] sources = new String[] {
	            		userFolder + File.separator + document,
	            		CollagePrint.getCustomImageFolder (context) + File.separator + imageData.getId ()
	            };

	            lImgSize += getFilesSize (sources, sourceFileNames);
        	}
        }

        if (backgroundData != null) {
            if (backgroundData.isCustom ()) {
            	// A temporary image object is built only to get the file names a custom background
            	// uses; it is never added to the layout.
            	LayoutImageData background = new LayoutImageData ();
            	//Tempdata作成（引数をbackground設定）
            	background.setImageDataTypeCustomBackground();
            	background.setId (backgroundData.getBackgroundFileName ());
            	ArrayList<String> sourceFileNames = background.getCustomBackgroundFiles ();
        		final String[] sources = new String[] {
	            	userFolder + File.separator + document,
	            	CollagePrint.getCustomBackgroundFolder (context) + File.separator + background.getId ()
	            };

	            lBackgroundSize += getFilesSize (sources, sourceFileNames);
            }

            if (backgroundData.isTypePattern ()) {
            	ElementsBackgroundData elementsBackgroundData = collagePrint.getElementsBackgroundData (0);
            	String backgroundId = backgroundData.getBackgroundFileName ();
            	// Pattern lookups return a pair of paths, and preset, download and document
            	// locations are tried in that order until both entries are non-empty. Nothing is
            	// added unless a complete pair is found.
            	String files[] = elementsBackgroundData.getPathPresetContents (backgroundId);
                if (files[0].isEmpty () || files[1].isEmpty ()) {
                	files = elementsBackgroundData.getPathDownloadContents (backgroundId);
                	if (files[0].isEmpty () || files[1].isEmpty ()) {
                		files = elementsBackgroundData.getPaths (userFolder + File.separator + document, backgroundId);
                	}
                }
            	if (!files[0].isEmpty () && !files[1].isEmpty ()) {
            		lBackgroundSize += CollageImageInfo.getFileSize (files[0]);
                    lBackgroundSize += CollageImageInfo.getFileSize (files[1]);
            	}
            }
        }

        lTotalSize = lPhotoSize + lStampSize + lImgSize + lBackgroundSize;
    	return lTotalSize;
    }

    /**
     * Sums the named files in each directory in turn and returns the first non-zero total. A
     * directory that does not exist, or one whose files add up to 0, is passed over. Example: if
     * the first folder is missing and the second holds files of 100 and 50 bytes, the result is
     * 150; if none match, the result is 0.
     */
    private long getFilesSize (String[] directories, ArrayList<String> fileNames) {
    	long lFileSize;
    	for (String parentFolder : directories) {
    		if (CollageImageInfo.isExists (parentFolder)) {
    			lFileSize = 0;
    			for (String fileName : fileNames) {
    				lFileSize += CollageImageInfo.getFileSize (parentFolder + File.separator + fileName);
    			}
    			if (lFileSize > 0) {
    				return (lFileSize);
    			}
    		}
    	}

    	return (0);
    }

    public boolean isBackgroundImage(){
    	LayoutBackgroundData bgImg = getBackgroundData();
    	boolean isImg = false;
    	if(bgImg != null){   //bgImgがnullの場合に備えてnullチェック
    		isImg = bgImg.isBackgroundImage();
    	}
    	return isImg;
    }

    /**
     * Turns the current width into a percentage of the range from default to maximum width and
     * stores it in the verge data as well. Example: default 10, max 50, width 30 gives (20 / 40) ×
     * 100 = 50. A width below the default or above the maximum gives 0.
     */
    public float getVergeRate(){

        LayoutVergeData vergeData = getVergeData ();
        float total = vergeData.maxWidth - vergeData.defaultWidth;
        float value = vergeData.width - vergeData.defaultWidth;
        float rate = 0;

        if (value < 0) {
            rate = 0;
        } else if (value > total) {
            rate = 0;
        } else {
            rate = (value / total) * 100.0f;
        }
        vergeData.rate = rate;
        return rate;
    }

    /**
     * Inverse of getVergeRate, with the result truncated: default 10, max 50, 50% gives 10 + 0.4 ×
     * 50 = 30. Only the width is updated; the stored rate and the frames are left as they are.
     */
    public void setVergeRate(float percentage){
        LayoutVergeData vergeData = getVergeData ();
        float total = vergeData.maxWidth - vergeData.defaultWidth;
         vergeData.width = (int)(vergeData.defaultWidth + ((total / 100.0f) * percentage));
    }

    /**
     * Sets the margin from a percentage, rounding the width up: default 10, max 50, 33% gives
     * ceil(10 + 13.2) = 24. It then rebuilds each frame's rectangle from that width and scales the
     * offset of frames that hold an image by how much the frame size changed.
     */
    public void setVergeRate (float percentage, float paperWidth, float paperHeight) {
        LayoutVergeData vergeData = getVergeData ();
        int verge = (int)Math.ceil (vergeData.defaultWidth + (((vergeData.maxWidth - vergeData.defaultWidth) * percentage) / 100.0f));
        vergeData.width = verge;
        vergeData.rate = percentage;

        // In equal-size mode every frame is placed on a grid computed from the paper size. The
        // grid's column and row counts are the lengths of the frame's X and Y index lists, and its
        // position is where its clip_index appears in those lists.
        if (vergeData.isEquablePhotoSize) {
        	// Photo Data変更
        	ArrayList<LayoutPhotoData> photoDataList = getPhotoDataList ();
        	for (LayoutPhotoData photoData : photoDataList) {
        		// Space left after the margins is shared equally between cells. Example: paper
        		// width 1000, margin 10, 2 columns gives (1000 − 10 × 3) / 2 = 485 per cell.
        		float parts_sw = (paperWidth - verge * (photoData.clip_imagePositionXIndexList.length + 1)) / photoData.clip_imagePositionXIndexList.length;
        		float parts_sh = (paperHeight - verge * (photoData.clip_imagePositionYIndexList.length + 1)) / photoData.clip_imagePositionYIndexList.length;
        		int px_index = 0;
        		int py_index = 0;
        		// If clip_index is not in a list, the loop ends with the index equal to the list
        		// length, which places the frame one cell past the last one.
        		for ( ; px_index < photoData.clip_imagePositionXIndexList.length; px_index++) {
        			if (photoData.clip_imagePositionXIndexList [px_index] == photoData.clip_index) {
        				break;
        			}
        		}
        		for ( ; py_index < photoData.clip_imagePositionYIndexList.length; py_index++) {
        			if (photoData.clip_imagePositionYIndexList [py_index] == photoData.clip_index) {
        				break;
        			}
        		}

        		float rateX = 0.0f;
        		float rateY = 0.0f;
        		float sw = photoData.clip_size.sw;
        		float sh = photoData.clip_size.sh;
        		// Continuing the example, the second column (index 1) starts at 1 × 485 + 2 × 10 =
        		// 505.
        		photoData.clip_topleft.px = px_index * parts_sw + (px_index + 1) * verge;
        		photoData.clip_topleft.py = py_index * parts_sh + (py_index + 1) * verge;
        		photoData.clip_size.sw = parts_sw;
        		photoData.clip_size.sh = parts_sh;

                // 処理前後のサイズ比率を算出
        		rateX = photoData.clip_size.sw/sw;
        		rateY = photoData.clip_size.sh/sh;

                // 画像がある場合はオフセットを比率で補正
                if (!photoData.getImagePath ().isEmpty ()) {
                    photoData.image_offset.px = photoData.image_offset.px * rateX;
                    photoData.image_offset.py = photoData.image_offset.py * rateY;
                }
        	}
        } else {
        	// 画像オフセットの調整
        	float alignmentLR_L = 1.0f; // 左回避率
        	float alignmentLR_R = 1.0f; // 右回避率
        	float alignmentTB_T = 1.0f; // 上回避率
        	float alignmentTB_B = 1.0f; // 下回避率
    		ArrayList<LayoutPhotoData> photoDataList = getPhotoDataList ();
    		for (LayoutPhotoData photoData : photoDataList) {
    			int aryLength;
    			float sw = 0;
    	        float sh = 0;
    			float rateX = 0;
    			float rateY = 0;
    			// offsetW is how far the new width exceeds the default; it is negative when the
    			// percentage is below 0.
    			float offsetW = verge - vergeData.defaultWidth;
    			aryLength = photoData.clip_imagePositionXIndexList.length;
    			for (int i = 0; i < aryLength; i++) {
    				if (photoData.clip_imagePositionXIndexList [i] == photoData.clip_index) {
    					if (i == 0) {
    						// 左端
                            alignmentLR_L = 1.0f;
    	                } else {
    	                    alignmentLR_L = 0.5f;
    	                }
    					if (i == (aryLength-1)) {
    						// 右端
                            alignmentLR_R = 1.0f;
    	                } else {
    	                    alignmentLR_R = 0.5f;
    	                }
    					break;
    				}
    			}
    			aryLength = photoData.clip_imagePositionYIndexList.length;
    			for (int i = 0; i < aryLength; i++) {
    				if (photoData.clip_imagePositionYIndexList [i] == photoData.clip_index) {
    					if (i == 0) {
    						// 上端
    						alignmentTB_T = 1.0f;
    	                } else {
    	                	alignmentTB_T = 0.5f;
    	                }
    					if (i == (aryLength-1)) {
    						// 下端
    						alignmentTB_B = 1.0f;
    	                } else {
    	                	alignmentTB_B = 0.5f;
    	                }
    					break;
    				}
    			}
                // Example: extra margin 20 for a frame in the first but not the last column. The
                // left inset is 20 and the right inset 10, so px = default px + 20 and sw =
                // default sw − 30.
                float rate_px = offsetW * alignmentLR_L;
                float rate_py = offsetW * alignmentTB_T;
                float rate_rw = offsetW * alignmentLR_R;
                float rate_rh = offsetW * alignmentTB_B;

    	        sw = photoData.clip_size.sw;
    	        sh = photoData.clip_size.sh;

          	   photoData.clip_topleft.px = photoData.clip_default_topleft.px + rate_px;
          	   photoData.clip_topleft.py = photoData.clip_default_topleft.py + rate_py;

          	   // Both insets come off the default size, not the current size, so calling this
          	   // repeatedly with the same percentage gives the same rectangle each time.
          	   photoData.clip_size.sw = photoData.clip_default_size.sw - (rate_px + rate_rw);
          	   photoData.clip_size.sh = photoData.clip_default_size.sh - (rate_py + rate_rh);

          	   // 処理前後のサイズ比率を算出
          	   rateX = photoData.clip_size.sw/sw;
          	   rateY = photoData.clip_size.sh/sh;

          	   // 画像がある場合はオフセットを比率で補正
          	   if (!photoData.getImagePath ().isEmpty ()) {
          	       photoData.image_offset.px = photoData.image_offset.px * rateX;
          	       photoData.image_offset.py = photoData.image_offset.py * rateY;
          	   }
    		}
        }
    }

    /**
     * Frame numbers are clip_index values, not list positions; returns the first frame with that
     * index, or null when there is none.
     */
    public LayoutPhotoData getIndexFramePhoto (int frameNo) {
        ArrayList<LayoutPhotoData> photoDataList = getPhotoDataList ();
        for (LayoutPhotoData photoData : photoDataList) {
            if (frameNo == photoData.clip_index) {
                return (photoData);
            }
        }

        return (null);
    }

    /**
     * Exchanges the images of two frames. An empty second frame clears the first one. Nothing
     * happens if either frame is missing, and frameNo1 equal to frameNo2 also does nothing, since
     * the else-if never assigns the second frame.
     */
    public void swapFramePhoto (int frameNo1, float rate, int frameNo2) {
        LayoutPhotoData photoData1 = null;
        LayoutPhotoData photoData2 = null;
        ArrayList<LayoutPhotoData> photoDataList = getPhotoDataList ();
        for (LayoutPhotoData photoData : photoDataList) {
            if (frameNo1 == photoData.clip_index) {
                photoData1 = photoData;
            } else if (frameNo2 == photoData.clip_index) {
                photoData2 = photoData;
            }
        }
        if ((photoData1 == null) || (photoData2 == null)) {
            return;
        }
        // Frame 1 is cloned before it is overwritten, so its original image can still be moved
        // into frame 2 afterwards.
        LayoutPhotoData photoData = photoData1.clone ();
        if (photoData2.image_imagepath.isEmpty ()) {
            // 置換先が空なら値をクリアする
        	photoData1.resetImageParam ();
        } else {
        	//置換先があるならその情報を持ってくる
        	 movePhotoData (photoData2, rate, photoData1);
        }
        // 置換え後の値は算出させる。
    	movePhotoData (photoData, rate, photoData2);
    }

    /**
     * Copies path, angle and scale from one frame to another and adjusts the offset for the
     * target's size. The offset is scaled by the ratio of the two frame sizes and then held within
     * half the target frame in each direction. Example: from width 200 to width 100, px 180
     * becomes 90 and is then limited to 50.
     */
    private void movePhotoData (LayoutPhotoData fromPhotoData, float rate,LayoutPhotoData toPhotoData) {
        String imagepath = fromPhotoData.getImagePath ();
        float angle = fromPhotoData.getImageAngle ();
        float scale = fromPhotoData.getImageScale ();
        TYPE_POINT offset = fromPhotoData.getImageOffset ();

        // The path is copied into a new String.
        toPhotoData.setImagePath (new String (imagepath));
        toPhotoData.setImageAngle (angle);
        toPhotoData.setImageScale (scale);
        float s_scale = rate * 1000.0f;
        float[] wh = CollageImageInfo.calculateOutsideRect (1000.0f, s_scale, fromPhotoData.clip_size.sw, fromPhotoData.clip_size.sh);
        float pl_new = CollageImageInfo.calculateOutsideRect (1000.0f, s_scale, toPhotoData.clip_size.sw, toPhotoData.clip_size.sh)[2];
        float paddingSize = wh[2];

        // 倍率で調整
        float rate_w = toPhotoData.clip_size.sw / fromPhotoData.clip_size.sw;
        float rate_h = toPhotoData.clip_size.sh / fromPhotoData.clip_size.sh;
        float px = offset.px * rate_w;
        float py = offset.py * rate_h;
        float min_x = toPhotoData.clip_size.sw * 0.5f; // 移動できる範囲
        float min_y = toPhotoData.clip_size.sh * 0.5f; // 移動できる範囲
        // The limit mirrors for negative offsets: with a target width of 100, px is kept between
        // −50 and 50.
        if (px < 0) {
            min_x = -min_x;
            if (px < min_x) {
                px = min_x;
            }
        } else {
            if (px > min_x) {
                px = min_x;
            }
        }
        if (py < 0) {
            float min_y1 = -min_y;
            if (py < min_y1) {
                py = min_y1;
            }
        } else {
            if (py > min_y) {
                py = min_y;
            }
        }
        toPhotoData.setImageOffset (px, py);
    }
    /**
     * Copies the image settings of photoData1 onto photoData2. With copy set, the offset is taken
     * unchanged; without it, the offset is scaled by the size ratio and held within 90% of the
     * target frame. Example: target width 100, scaled px 120 becomes 90, and −130 becomes −90.
     */
    private void copyPhotoData (LayoutPhotoData photoData1, LayoutPhotoData photoData2, boolean copy) {
        String imagepath = photoData1.getImagePath ();
        float angle = photoData1.getImageAngle ();
        float scale = photoData1.getImageScale ();
        TYPE_POINT offset = photoData1.getImageOffset ();

        // ここでパスを複写
        photoData2.setImagePath (imagepath);

        // 角度
        photoData2.setImageAngle (angle);

        // 拡大率
        photoData2.setImageScale (scale);

        // ずれ
        if (copy) {
            photoData2.setImageOffset (offset);
        } else {
        	// 倍率で調整
        	float rate_w = photoData2.clip_size.sw / photoData1.clip_size.sw;
        	float rate_h = photoData2.clip_size.sh / photoData1.clip_size.sh;
        	float px = offset.px * rate_w;
        	float py = offset.py * rate_h;
        	float min_x1 = photoData2.clip_size.sw * 0.9f; // 移動できる範囲の左
        	float min_x2 = min_x1; // 移動できる範囲の右
        	float min_y1 = photoData2.clip_size.sh * 0.9f; // 移動できる範囲の左
        	float min_y2 = min_y1; // 移動できる範囲の右
        	//xy個別に移動値を算出
        	if (px < 0) {

                min_x1 = -min_x1;
            	if (px < min_x1) {
            		px = min_x1;
            	}

        	} else {
        		if (px > min_x2) {
        			px = min_x2;
        		}
        	}
        	if(py < 0){

                min_y1 = -min_y1;
        		 if (py < min_y1) {
        			 py = min_y1;
             	}

        	}else{
        		 if (py > min_y2) {
        			 py = min_y2;
             	}
        	}
            photoData2.setImageOffset (px, py);
        }
    }
    /**
     * Copies frame1's image settings onto frame2 and leaves frame1 as it is; missing frames or
     * identical numbers make this do nothing. The clone means copyPhotoData reads a snapshot of
     * frame 1.
     */
    public void applyFramePhoto (int frameNo1, int frameNo2, boolean copy) { //Photo系プロパティの再集約
        LayoutPhotoData photoData1 = null;
        LayoutPhotoData photoData2 = null;
        ArrayList<LayoutPhotoData> photoDataList = getPhotoDataList ();
        for (LayoutPhotoData photoData : photoDataList) {
            if (frameNo1 == photoData.clip_index) {
                photoData1 = photoData;
            } else if (frameNo2 == photoData.clip_index) {
                photoData2 = photoData;
            }
        }
        if ((photoData1 == null) || (photoData2 == null)) {
            return;
        }

        LayoutPhotoData photoData = photoData1.clone ();
        copyPhotoData (photoData, photoData2, copy);
    }

    /**
     * Moves the layout's file references into the user's work folder: work folder, folder name and
     * file name. Stamps are switched to stamp objects named after their stamp number, and the
     * background is set to a colour or pattern type.
     */
    public void changeV3Spec (CollageUserFileInfo fileInfo) {
    	// v3仕様変更対応
    	if (photoDataList != null) {
    		for (LayoutPhotoData photoData : photoDataList) {
    			String imagePath = photoData.getImagePath();
				if (imagePath != null && !imagePath.isEmpty()) {
					// Only the file name of the old path is kept; any directories before it are
					// dropped.
					File fileTmp = new File(imagePath);
					String name = fileTmp.getName();
					String newImageFullPath = fileInfo.mWorkFolder + File.separator + fileInfo.mFolderName + File.separator + File.separator + name;
					photoData.setImagePath(newImageFullPath);
				}
    		}
    	}
    	if (stampDataList != null) {
    		for (LayoutStampData stampData : stampDataList) {
    			stampData.mObjectType = "stamp";
				String fileName = "S-" + stampData.stampNo + "-L";
				String baseFullPath = fileInfo.mWorkFolder + File.separator + fileInfo.mFolderName + File.separator + File.separator + fileName;
				// The extensions are tried in table order and the first file that exists sets
				// stampNo to name plus extension. If none exists, stampNo keeps its old value.
				for (String ext : stampData.mExtTable) {
					String filePath = baseFullPath + ext;
					if (CollageImageInfo.isExists (filePath)) {
						stampData.stampNo = fileName + ext;
						break;
					}
				}
    		}
    	}
    	if (backgroundData != null) {
    		// Any background that does not report itself as a colour becomes a pattern.
    		if (backgroundData.isColor()) {
    			backgroundData.setTypeColor();
    		} else {
    			backgroundData.setTypePattern();
    		}
    	}
    }

    // アイテムがあるかどうか
    public boolean hasItem() {
        // Drawable objects count as soon as there is one. Photo frames count only if at least one
        // has a non-empty image path; frames holding only a URI do not count.
        if (textDataList != null && textDataList.size() > 0) {
            return true;
        }
        if (stampDataList != null && stampDataList.size() > 0) {
            return true;
        }
        if (imageDataList != null && imageDataList.size() > 0) {
            return true;
        }
        if (photoDataList != null && photoDataList.size() > 0) {
        	for (LayoutPhotoData photoData : photoDataList) {
    			String imagePath = photoData.getImagePath();
    			if (imagePath != null && !imagePath.isEmpty()) {
    				return true;
    			}
        	}
        }
        return false;
    }
}
