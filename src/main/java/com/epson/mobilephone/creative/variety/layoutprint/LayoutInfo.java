/*
 * Holds one collage layout in memory (paper size, photo frames, background, white-border width,
 * text and stamp objects) and moves it to and from a JSON info file. Loading fills the inner
 * ContentData through the setters and picks how text and stamp objects are parsed from the file's
 * formatVersion. Saving always writes format 2 to a temporary file and then renames it into place.
 * Edit and auto save names are built lazily from timestamps the first time a path is asked for, so
 * later path calls reuse those names. Frame geometry is recomputed from stored default clip
 * rectangles whenever the border width changes; setEdited carries another layout's edits over, and
 * changePaperSize rescales them to a new paper size.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so a whole layout can be passed or stored as one object graph. The nested content
 * classes are non-static inner classes, so each nested object also holds a reference to its
 * enclosing instance and is serialized together with it.
 */
public class LayoutInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Save names are the collage prefix, then the edit or auto marker, then a timestamp title, for
     * example CCE- followed by the title. The .json and .jpg extensions are added for the data
     * file and its thumbnail.
     */
    private static final String mSaveFilePrefixCollage = "CC";
    private static final String mSaveFilePrefixAutoSave = "A-";
    private static final String mSaveFilePrefixEditSave = "E-";
    private static final String mSaveFileJsonExtension = ".json";
    private static final String mSaveFileThumExtension = ".jpg";

    public static final String INFO_FILE_V3 = "_info.json";
    public static final String INFO_FILE = "info.json";
    public final static String LAYOUT_FOLDER = "collage/frames/collage";
    /**
     * Ratio between font sizes stored in the JSON file and those held in memory. Loading
     * multiplies by it and saving divides, so a file font size of 12 is held as 60 and written
     * back as 12.
     */
    private float mFontSizeRate = 5;

    /**
     * Root folder under which each edit and auto save gets a subfolder named after the save. It is
     * set by setWorkFolder, which getUseFilesTotalSize also calls.
     */
    private String mWorkFolder = "";
    private String mObjectFolder = "";
    /**
     * Full save names (prefix plus title). An empty value means not built yet, and getEditSaveName
     * or getAutoSaveName fill it on first use for a matching type.
     */
    private String mEditSaveName = "";
    private String mAutoSaveName = "";
    /**
     * Timestamp titles the save names are built from. They stay empty until first asked for, or
     * until they are set through setEditTimeStamp or setAutoTimeStamp.
     */
    private String mSaveBaseEditName = "";
    private String mSaveBaseAutoName = "";
    /**
     * Epoch milliseconds. The value -1 marks a creation time not yet recorded: the first call to
     * setEditTime or setAutoTime fixes it, and every call moves the matching update time.
     */
    private long mCreateEditTime = -1;
    private long mCreateAutoTime = -1;
    private long mUpdateEditTime = -1;
    private long mUpdateAutoTime = -1;

    private String mPaperSizeName = "";

    /**
     * Yields workFolder, then the save name as a folder, then the save name plus .json, so the
     * data file sits in a folder of the same name. It goes through getEditSaveName, so the first
     * call may read the clock and fix the name for good.
     */
    public String getEditSavePath(int type) {
        return getEditSaveFolder(type) + File.separator + getEditSaveName(type) + mSaveFileJsonExtension;
    }

    /**
     * Built like getEditSavePath but from the auto save name, so the auto copy and the edit copy
     * live in separate folders.
     */
    public String getAutoSavePath(int type) {
        return getAutoSaveFolder(type) + File.separator + getAutoSaveName(type) + mSaveFileJsonExtension;
    }

    /**
     * The thumbnail sits beside the data file in the same save folder, named after the save with a
     * .jpg extension.
     */
    public String getEditThumPath(int type) {
        return getEditSaveFolder(type) + File.separator + getEditThumName(type);
    }

    public String getAutoThumPath(int type) {
        return getAutoSaveFolder(type) + File.separator + getAutoThumName(type);
    }

    /**
     * Only the extension differs from the data file name, so the thumbnail and the JSON file
     * always pair up by name.
     */
    public String getEditThumName(int type) {
        return getEditSaveName(type) + mSaveFileThumExtension;
    }

    public String getAutoThumName(int type) {
        return getAutoSaveName(type) + mSaveFileThumExtension;
    }

    /**
     * One folder per save; the folder name equals the save name, which getEditThumPath and
     * getEditSavePath both repeat inside it.
     */
    public String getEditSaveFolder(int type) {
        return mWorkFolder + File.separator + getEditSaveName(type);
    }

    public String getAutoSaveFolder(int type) {
        return mWorkFolder + File.separator + getAutoSaveName(type);
    }

    public String getObjectFolder() {
        return mObjectFolder;
    }

    /**
     * Also points the background's image folder at the same place, so background images are looked
     * up under the object folder. The background is left alone when it is null.
     */
    public void setObjectFolder(String object) {
        mObjectFolder = new String(object);
        if (cd.layoutBackgroundInfo != null) {
            cd.layoutBackgroundInfo.imageFolder = new String(object);
        }
    }

    /**
     * Builds the name once. While it is still empty, type 0 or 256 sets it to the collage prefix,
     * the edit marker and the timestamp title; any other type returns the current value, which
     * stays empty if nothing set it. getSaveEditName runs on every call and, the first time,
     * stamps the creation time from the clock.
     */
    public String getEditSaveName(int type) {
        String save = getSaveEditName();

        if (mEditSaveName.isEmpty()) {
            if ((type == 0) ||
                    (type == 256)) {
                mEditSaveName = mSaveFilePrefixCollage + mSaveFilePrefixEditSave + save;
            }
        }
        return mEditSaveName;
    }

    /**
     * Replaces the cached name. Setting an empty string makes the next getEditSaveName call
     * rebuild it from the title.
     */
    public void setEditSaveName(String name) {
        mEditSaveName = name;
    }

    /**
     * Same rules as getEditSaveName with the auto marker, giving CCA- followed by the auto title
     * for type 0 or 256.
     */
    public String getAutoSaveName(int type) {
        String save = getSaveAutoName();

        if (mAutoSaveName.isEmpty()) {
            if ((type == 0) ||
                    (type == 256)) {
                mAutoSaveName = mSaveFilePrefixCollage + mSaveFilePrefixAutoSave + save;
            }
        }
        return mAutoSaveName;
    }

    public void setAutoSaveName(String name) {
        mAutoSaveName = name;
    }

    /**
     * Caches the timestamp title. Only a call that finds the cache empty reads the clock through
     * getEditTitle, so later calls return the same title even after time has passed.
     */
    public String getSaveEditName() {
        if (mSaveBaseEditName.isEmpty()) {
            mSaveBaseEditName = getEditTitle();
        }
        return mSaveBaseEditName;
    }

    /**
     * Same caching as getSaveEditName, filled through getAutoTitle on the first call that finds it
     * empty.
     */
    public String getSaveAutoName() {
        if (mSaveBaseAutoName.isEmpty()) {
            mSaveBaseAutoName = getAutoTitle();
        }
        return mSaveBaseAutoName;
    }

    /**
     * Each call records the current time as the update time, and as the creation time if none
     * exists yet. It returns the title of the creation time, so repeated calls give the same title
     * while the update time moves.
     */
    public String getEditTitle() {
        return setEditTime(System.currentTimeMillis());
    }

    /**
     * Records the current time like getEditTitle, but the title is built from the time just passed
     * in rather than from the stored creation time. Two calls at different seconds therefore give
     * different titles.
     */
    public String getAutoTitle() {
        return setAutoTime(System.currentTimeMillis());
    }

    /**
     * Shared by getEditTitle and setEditTimeStamp. The first time it receives becomes the creation
     * time for good, and every call moves the update time.
     */
    private String setEditTime(long time) {
        if (mCreateEditTime == -1) {
            mCreateEditTime = time;
        }
        mUpdateEditTime = time;

        return getDefaultTitle(mCreateEditTime);
    }

    /**
     * Keeps the creation time the same way as setEditTime, but formats the title from the argument
     * itself.
     */
    private String setAutoTime(long time) {
        if (mCreateAutoTime == -1) {
            mCreateAutoTime = time;
        }
        mUpdateAutoTime = time;

        return getDefaultTitle(time);
    }

    /**
     * Formats the time in the device's default time zone as a four-digit year, two-digit month and
     * day, a hyphen, then two-digit hour, minute and second: fifteen characters in all. Calendar
     * months start at 0, hence the added 1. Locale.US keeps the digits ASCII whatever the device
     * language is.
     */
    private String getDefaultTitle(long time) {
        String def;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        def = String.format(Locale.US, "%04d%02d%02d-%02d%02d%02d",
                year, 1 + month, day, hour, minute, second);

        return def;
    }

    /**
     * Every save path starts with this folder, so it has to be set before any save path is asked
     * for.
     */
    public void setWorkFolder(String work) {
        mWorkFolder = new String(work);
    }

    /********************************************************************/
    class ContentData implements Serializable {
        /**
         * The layout content: page geometry, background, border, photo frames, and text and stamp
         * objects with their drawing order. LayoutInfo reads and writes all of it through the
         * single field cd.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Layout id. setId only accepts ids with at least six hyphen-separated parts, and it also
         * derives id_frameCount and id_index from the id.
         */
        String id = "";
        String function = "";
        int paperSize;
        String thumbnail = "";
        TYPE_POINT topleft = new TYPE_POINT();
        TYPE_SIZE size = new TYPE_SIZE();
        String update = "";
        String version = "";
        String orient = "";
        LayoutBackgroundInfo layoutBackgroundInfo = new LayoutBackgroundInfo();
        ArrayList<PhotoData> photoDataList = new ArrayList<PhotoData>();
        VergeData vergeData = new VergeData();
        float defaultAddTextFontSize;
        ArrayList<TextData> textDataList = new ArrayList<TextData>();
        ArrayList<StampData> stampDataList = new ArrayList<StampData>();
        /**
         * Drawing order of the text and stamp objects, held by id. The object lists hold the data,
         * this list says which object comes first, and saving in format 2 writes objects in this
         * order.
         */
        ArrayList<String> drawDataIdList;   // Text,Stamp共通
        CalenderData calenderData = new CalenderData();
        /**
         * Parsed from the third and the sixth hyphen-separated parts of id by setId.
         */
        int id_frameCount;
        int id_index;
        /**
         * Info file format. It is 0 for files without the key; 1 and 2 choose how text and stamp
         * objects are read.
         */
        int formatVersion;

        class CalenderData implements Serializable {
            private static final long serialVersionUID = 1L;
            int year;
            int month;
            TYPE_POINT month_topleft = new TYPE_POINT();
            TYPE_SIZE month_TYPE_SIZE = new TYPE_SIZE();
            String month_imageName = "";
            TYPE_POINT days_topleft = new TYPE_POINT();
            TYPE_SIZE days_TYPE_SIZE = new TYPE_SIZE();
            String days_imageName = "";
        }

        /**
         * One photo frame. The clip fields give the frame rectangle on the page, and the default
         * rectangle is kept so border changes can be recomputed from it; the image fields describe
         * the photo placed inside. The X and Y index lists order the frames along each axis, and a
         * frame's position is where its own clip_index appears in them.
         */
        class PhotoData implements Serializable {
            private static final long serialVersionUID = 1L;
            /*----- clip -----*/
            TYPE_POINT clip_topleft = new TYPE_POINT();
            TYPE_SIZE clip_size = new TYPE_SIZE();
            TYPE_POINT clip_default_topleft = new TYPE_POINT();
            TYPE_SIZE clip_default_size = new TYPE_SIZE();
            int clip_index;
            int[] clip_imagePositionXIndexList;
            int[] clip_imagePositionYIndexList;
            /*----- image -----*/
            String image_imagepath = "";
            float image_angle;
            float image_scale;
            TYPE_POINT image_offset = new TYPE_POINT();
            TYPE_POINT image_defaultCenter = new TYPE_POINT();
        }

        /**
         * White border settings. The width moves between defaultWidth and maxWidth, and
         * isEquablePhotoSize chooses which recomputation chengeLayoutPhotoFrameSize applies.
         */
        class VergeData implements Serializable {
            private static final long serialVersionUID = 1L;
            String borderType = ""; // "WA" White Album or "WB" White Border
            boolean isEquablePhotoSize; // Border幅によるクリップサイズの変更を最優先される情報
            int defaultWidth;
            int maxWidth;
            int width;
        }

        /**
         * Base of text and stamp objects. The instance initializer gives each new object a random
         * UUID string as its id, so an object built without an explicit id still has a distinct
         * one.
         */
        class DrawData implements Serializable {
            private static final long serialVersionUID = 1L;
            String id = "";
            String objectType = "";    // "dt": text, "ds": stamp

            {
                id = UUID.randomUUID().toString();
            }
        }

        class TextData extends DrawData implements Serializable {
            private static final long serialVersionUID = 1L;
            String fontName = "";
            float fontSize;
            int color;
            String text = "";
            String alignment = "";
            float angle;
            float scale;
            TYPE_POINT offset = new TYPE_POINT();

            TextData() {
                super();
                objectType = "dt";
            }

            /**
             * Deep copy that keeps the same id and objectType. The offset gets a new point, so
             * scaling the copy's offset in changePaperSize leaves the source untouched.
             */
            TextData duplicateTextData() {
                TextData copy = new TextData();
                copy.id = new String(this.id);
                copy.objectType = new String(this.objectType);
                copy.fontName = new String(this.fontName);
                copy.fontSize = this.fontSize;
                copy.color = this.color;
                copy.text = new String(this.text);
                copy.alignment = new String(this.alignment);
                copy.angle = this.angle;
                copy.scale = this.scale;
                copy.offset = new TYPE_POINT();
                copy.offset.x = this.offset.x;
                copy.offset.y = this.offset.y;
                return copy;
            }
        }

        class StampData extends DrawData implements Serializable {
            private static final long serialVersionUID = 1L;
            String stampNo;
            float angle;
            float scale;
            TYPE_POINT offset = new TYPE_POINT();

            StampData() {
                super();
                objectType = "ds";
            }

            /**
             * Same as duplicateTextData, for stamps. stampNo must be non-null here, since new
             * String with a null argument throws NullPointerException.
             */
            StampData duplicateStampData() {
                StampData copy = new StampData();
                copy.id = new String(this.id);
                copy.objectType = new String(this.objectType);
                copy.stampNo = new String(this.stampNo);
                copy.angle = this.angle;
                copy.scale = this.scale;
                copy.offset = new TYPE_POINT();
                copy.offset.x = this.offset.x;
                copy.offset.y = this.offset.y;
                return copy;
            }
        }

        public PhotoData createPhotoData() {
            return new PhotoData();
        }

        /**
         * Field-by-field copy with new index arrays, so changes to the clone's geometry never
         * reach the source. Both index arrays must be non-null, because Arrays.copyOf throws
         * NullPointerException on null.
         */
        public PhotoData createPhotoData(PhotoData src) {
            PhotoData clone = new PhotoData();
            clone.clip_topleft.x = src.clip_topleft.x;
            clone.clip_topleft.y = src.clip_topleft.y;
            clone.clip_size.w = src.clip_size.w;
            clone.clip_size.h = src.clip_size.h;
            clone.clip_default_topleft.x = src.clip_default_topleft.x;
            clone.clip_default_topleft.y = src.clip_default_topleft.y;
            clone.clip_default_size.w = src.clip_default_size.w;
            clone.clip_default_size.h = src.clip_default_size.h;
            clone.clip_imagePositionXIndexList = Arrays.copyOf(src.clip_imagePositionXIndexList,
                    src.clip_imagePositionXIndexList.length);
            clone.clip_imagePositionYIndexList = Arrays.copyOf(src.clip_imagePositionYIndexList,
                    src.clip_imagePositionYIndexList.length);
            clone.clip_index = src.clip_index;
            clone.image_imagepath = new String(src.image_imagepath);
            clone.image_angle = src.image_angle;
            clone.image_scale = src.image_scale;

            clone.image_offset.x = src.image_offset.x;
            clone.image_offset.y = src.image_offset.y;
            clone.image_defaultCenter.x = src.image_defaultCenter.x;
            clone.image_defaultCenter.y = src.image_defaultCenter.y;

            return clone;
        }

        public CalenderData createCalenderData() {
            return new CalenderData();
        }

        public VergeData createVergeData() {
            return new VergeData();
        }

        /**
         * Copy with its own borderType string, used by setEdited so the two layouts do not share
         * border state.
         */
        public VergeData createVergeData(VergeData src) {
            VergeData clone = new VergeData();
            clone.borderType = new String(src.borderType);
            clone.isEquablePhotoSize = src.isEquablePhotoSize;
            clone.defaultWidth = src.defaultWidth;
            clone.maxWidth = src.maxWidth;
            clone.width = src.width;
            return clone;
        }

        /**
         * Stores the given list itself, not a copy, so later changes by the caller show through
         * here.
         */
        public void setDrawDataList(ArrayList<String> idList) {
            drawDataIdList = idList;
        }

        public TextData createTextData() {
            return new TextData();
        }

        public StampData createStampData() {
            return new StampData();
        }

        /**
         * Copies like duplicateTextData, except that objectType comes from the constructor instead
         * of being copied. The id is carried over, so a drawing order copied alongside still
         * refers to the clone.
         */
        public TextData createTextData(TextData text) {
            TextData textClone = new TextData();
            textClone.id = new String(text.id);
            textClone.fontName = new String(text.fontName);
            textClone.fontSize = text.fontSize;
            textClone.color = text.color;
            textClone.text = new String(text.text);
            textClone.alignment = new String(text.alignment);
            textClone.angle = text.angle;
            textClone.scale = text.scale;
            textClone.offset = new TYPE_POINT();
            textClone.offset.x = text.offset.x;
            textClone.offset.y = text.offset.y;
            return textClone;
        }

        /**
         * Stamp counterpart of createTextData; the id is kept so the drawing order stays valid for
         * the clone.
         */
        public StampData createStampData(StampData stamp) {
            StampData stampClone = new StampData();
            stampClone.id = new String(stamp.id);
            stampClone.stampNo = new String(stamp.stampNo);
            stampClone.angle = stamp.angle;
            stampClone.scale = stamp.scale;
            stampClone.offset = new TYPE_POINT();
            stampClone.offset.x = stamp.offset.x;
            stampClone.offset.y = stamp.offset.y;
            return stampClone;
        }

        /**
         * Type 0 starts a fresh list and any other value keeps adding to the current one, so a
         * rebuild passes 0 for its first item. A null list is always replaced.
         */
        public ArrayList<TextData> createTextDataList(int type) {
            if ((textDataList == null) ||
                    (type == 0)) {
                textDataList = new ArrayList<>();
            }
            return textDataList;
        }

        /**
         * Same type rule as createTextDataList, applied to stamps.
         */
        public ArrayList<StampData> createStampDataList(int type) {
            if ((stampDataList == null) ||
                    (type == 0)) {
                stampDataList = new ArrayList<>();
            }
            return stampDataList;
        }

        /**
         * Same type rule again, for the drawing order: type 0 drops every earlier id before adding
         * this one.
         */
        public void appendDrawDataId(int type, String id) {
            if ((drawDataIdList == null) ||
                    (type == 0)) {
                drawDataIdList = new ArrayList<>();
            }
            drawDataIdList.add(id);
        }

        /**
         * Texts are reset before stamps; only the text step also updates the drawing order.
         */
        public void resetDrawData() {
            resetDrawDataText();
            resetDrawDataStamp();
        }

        /**
         * For each text object, removes its id (compared ignoring case) from the drawing order,
         * then empties the text list. Breaking right after the remove stops the iterator from
         * advancing over a changed list, which would throw ConcurrentModificationException.
         */
        public void resetDrawDataText() {
            if (textDataList != null) {
                    for (int d = 0; d < textDataList.size(); d++) {
                        if (drawDataIdList != null) {
                            Iterator iterate = drawDataIdList.iterator();
                            while (iterate.hasNext()) {
                                String id = (String)iterate.next();
                                if (textDataList.get(d).id.equalsIgnoreCase(id)) {
                                    drawDataIdList.remove(id) ;
                                    break;
                                }
                            }
                        }
                }
                textDataList.clear();
            }
        }

        /**
         * Clears the stamps only; unlike resetDrawDataText, it leaves drawDataIdList as it is.
         */
        public void resetDrawDataStamp() {
            if (stampDataList != null) {
                stampDataList.clear();
            }
        }
    }

    /**
     * The single content object behind every getter and setter. The constructors never replace it;
     * setEdited and the load methods fill it in place.
     */
    private ContentData cd = new ContentData();

    /********************************************************************/

    LayoutInfo() { }

    /**
     * Copy constructor that goes through copyLayoutInfo, so setEdited may remove ids from the
     * source's drawing order while copying.
     */
    LayoutInfo(LayoutInfo info) {
        copyLayoutInfo(info);
    }

    /**
     * Stamps both save titles from the given time, so both creation times and both titles come
     * from it and not from the clock.
     */
    LayoutInfo(long time) {
        setEditTimeStamp(time);
        setAutoTimeStamp(time);
    }

    /**
     * Copies the content through setEdited first, then the names, folders, paper size name and
     * timestamps. Timestamps are copied as they are, including the -1 that means not yet recorded.
     */
    public void copyLayoutInfo(LayoutInfo info) {
        setEdited(info);
        mEditSaveName = new String(info.mEditSaveName);
        mAutoSaveName = new String(info.mAutoSaveName);
        mWorkFolder = new String(info.mWorkFolder);
        mObjectFolder = new String(info.mObjectFolder);
        mSaveBaseEditName = new String(info.mSaveBaseEditName);
        mSaveBaseAutoName = new String(info.mSaveBaseAutoName);
        mCreateEditTime = info.getCreateEditTimeStamp();
        mCreateAutoTime = info.getCreateAutoTimeStamp();
        mUpdateEditTime = info.getUpdateEditTimeStamp();
        mUpdateAutoTime = info.getUpdateAutoTimeStamp();
        mPaperSizeName = new String(info.mPaperSizeName);
    }

    /**
     * Copies another layout's content into this one, rebuilding the photos, border and background
     * as new objects. Text, stamp and draw-id lists are replaced only when the source's list has
     * entries, so an empty source keeps this layout's own objects. Before that, texts this layout
     * has but the source lacks are pruned.
     */
    public void setEdited(LayoutInfo info) {
        setId(info.cd.id);
        cd.function = new String(info.cd.function);
        cd.paperSize = info.cd.paperSize;
        cd.topleft.x = info.cd.topleft.x;
        cd.topleft.y = info.cd.topleft.y;
        cd.size.w = info.cd.size.w;
        cd.size.h = info.cd.size.h;
        cd.update = new String(info.cd.update);
        cd.version = new String(info.cd.version);
        cd.orient = new String(info.cd.orient);
        cd.defaultAddTextFontSize = info.cd.defaultAddTextFontSize;


        cd.layoutBackgroundInfo = new LayoutBackgroundInfo(info.cd.layoutBackgroundInfo);

        // ClipImage
        cd.photoDataList = getPhtoDataListClone(info.cd.photoDataList);
        cd.vergeData = cd.createVergeData(info.cd.vergeData);

        // When this layout holds more texts than the source, collects the ids of texts here that
        // the source no longer has. Example: ids a, b and c here, with a and c in the source,
        // leave b. With equal or fewer texts, nothing is collected.
        ArrayList<String> delIdLst = new ArrayList<String>();
        if ((cd.textDataList != null) &&
                (info.cd.textDataList != null)) {
            if (cd.textDataList.size() > info.cd.textDataList.size()) {
                for (int ce = 0; ce < cd.textDataList.size(); ce++) {
                    delIdLst.add(cd.textDataList.get(ce).id);
                }
                for (int td = 0; td < info.cd.textDataList.size(); td++) {
                    for (int ce = 0; ce < delIdLst.size(); ce++) {
                        if (delIdLst.get(ce).equalsIgnoreCase(info.cd.textDataList.get(td).id)) {
                            delIdLst.remove(ce);
                            break;
                        }
                    }
                }
            }
        }
        // Text Data -> info.cd削除Data の消去
        if (delIdLst.size() > 0) {
            // Each stale id is removed from the source's drawing order, from this layout's drawing
            // order and from this layout's text list, so the id lists stay in step with the texts.
            // The source argument is changed here.
            for (String removeId : delIdLst) {
                // info.cd -> Data 不整合解消
                if (info.cd.drawDataIdList != null) {
                    for (int ce = 0; ce < info.cd.drawDataIdList.size(); ce++) {
                        if (info.cd.drawDataIdList.get(ce).equalsIgnoreCase(removeId)) {
                            info.cd.drawDataIdList.remove(ce);
                            break;
                        }
                    }
                }
                // cd -> Data 不整合解消
                for (int ce = 0; ce < cd.drawDataIdList.size(); ce++) {
                    if (cd.drawDataIdList.get(ce).equalsIgnoreCase(removeId)) {
                        cd.drawDataIdList.remove(ce);
                        break;
                    }
                }
                for (int ce = 0; ce < cd.textDataList.size(); ce++) {
                    if (cd.textDataList.get(ce).id.equalsIgnoreCase(removeId)) {
                        cd.textDataList.remove(ce);
                        break;
                    }
                }
            }
        }
        /*----- TEXT -----*/
        if ((info.cd.textDataList != null) &&
                (info.cd.textDataList.size() > 0)) {
            // Clones come from the source's ContentData and keep the same ids, so the draw-id list
            // copied below still matches them.
            cd.textDataList = new ArrayList<ContentData.TextData>();
            for (ContentData.TextData src : info.cd.textDataList) {
                cd.textDataList.add(info.cd.createTextData(src));
            }
        }
        /*----- STAMP -----*/
        if ((info.cd.stampDataList != null) &&
                (info.cd.stampDataList.size() > 0)) {
            cd.stampDataList = new ArrayList<ContentData.StampData>();
            for (ContentData.StampData src : info.cd.stampDataList) {
                cd.stampDataList.add(info.cd.createStampData(src));
            }
        }

        if ((info.cd.drawDataIdList != null) &&
                (info.cd.drawDataIdList.size() > 0)) {
            cd.drawDataIdList = new ArrayList<String>();
            for (String src : info.cd.drawDataIdList) {
                cd.drawDataIdList.add(new String(src));
            }
        }

        cd.thumbnail = new String(info.cd.thumbnail);   // Tempolary thumbnail image

        cd.formatVersion = info.cd.formatVersion;
    }

    /**
     * Carries edits from a layout with the same id at another paper size onto this one, whose own
     * geometry and defaults are already loaded. It returns at once when the ids differ or the
     * paper sizes are equal. Offsets of photos, texts and stamps are multiplied by the ratio of
     * this page size to the source's, while angles and scales are kept.
     */
    public void changePaperSize(LayoutInfo src, LayoutBackgroundData lbd) {

        if (!cd.id.equals(src.cd.id)) {
            return;
        } else if (cd.paperSize == src.cd.paperSize) {
            return;
        }

        /*----- 時間更新 -----*/
        mCreateEditTime = src.mCreateEditTime;
        mCreateAutoTime = src.mCreateAutoTime;
        mUpdateEditTime = src.mUpdateEditTime;
        mUpdateAutoTime = src.mUpdateAutoTime;
        setObjectFolder(src.getObjectFolder());

        /*----- Photo -----*/
        float scaleW = cd.size.w / src.cd.size.w;
        float scaleH = cd.size.h / src.cd.size.h;
        // Photos are matched by list position, and only when both layouts have the same number of
        // frames; otherwise this layout keeps its own photos.
        if (cd.photoDataList.size() == src.cd.photoDataList.size()) {
            for (int ce = 0; ce < cd.photoDataList.size(); ce++) {
                ContentData.PhotoData pd = src.cd.photoDataList.get(ce);
                ContentData.PhotoData pdRate = cd.photoDataList.get(ce);
                pdRate.image_angle = pd.image_angle;
                pdRate.image_scale = pd.image_scale;
                pdRate.image_offset.x = pd.image_offset.x * scaleW;
                pdRate.image_offset.y = pd.image_offset.y * scaleH;
                pdRate.image_imagepath = new String(pd.image_imagepath);
            }
        }

        /*----- Text -----*/
        if ((src.cd.textDataList != null) &&
                (src.cd.textDataList.size() > 0)) {
            cd.textDataList = new ArrayList<ContentData.TextData>();
            for (int ce = 0; ce < src.cd.textDataList.size(); ce++) {
                ContentData.TextData rateTextData = src.cd.textDataList.get(ce).duplicateTextData();
                rateTextData.offset.x *= scaleW;
                rateTextData.offset.y *= scaleH;
                // The font size is reset to this layout's default instead of being scaled with the
                // offsets.
                rateTextData.fontSize = cd.defaultAddTextFontSize;
                cd.textDataList.add(rateTextData);
            }
        }
        /*----- Stamp -----*/
        if ((src.cd.stampDataList != null) &&
                (src.cd.stampDataList.size() > 0)) {
            cd.stampDataList = new ArrayList<ContentData.StampData>();
            for (int ce = 0; ce < src.cd.stampDataList.size(); ce++) {
                ContentData.StampData rateStampData = src.cd.stampDataList.get(ce).duplicateStampData();
                rateStampData.offset.x *= scaleW;
                rateStampData.offset.y *= scaleH;
                cd.stampDataList.add(rateStampData);
            }
        }
        /*----- Draw Item List -----*/
        if ((src.cd.drawDataIdList != null) &&
                (src.cd.drawDataIdList.size() > 0)) {
            cd.drawDataIdList = new ArrayList<String>();
            for (int ce = 0; ce < src.cd.drawDataIdList.size(); ce++) {
                cd.drawDataIdList.add(new String(src.cd.drawDataIdList.get(ce)));
            }
        }

        /*----- Background -----*/
        if (src.cd.layoutBackgroundInfo != null) {
            /*----- 背景ファイル -----*/
            if ((src.cd.layoutBackgroundInfo.background_file != null) &&
                    (!src.cd.layoutBackgroundInfo.background_file.isEmpty())) {
                // Looks up the pattern whose large or small file name matches the source's file,
                // chosen by the source's size marker: S compares with the small name, L with the
                // large name, and any other marker matches nothing. info is reset to null after
                // each miss, so it is non-null after the loop only on a match, and then this
                // layout takes that pattern's file names.
                LayoutBackgroundInfo info = null;
                ArrayList<LayoutBackgroundInfo> pattern = lbd.getPatternList();
                if (pattern != null) {
                    for (int ce = 0; ce < pattern.size(); ce++) {
                        info = pattern.get(ce);
                        boolean checkFile = false;
                        if (!src.cd.layoutBackgroundInfo.background_file_size.equalsIgnoreCase("S")) {
                            if (src.cd.layoutBackgroundInfo.background_file_size.equalsIgnoreCase("L")) {
                                if (src.cd.layoutBackgroundInfo.background_file.equalsIgnoreCase(info.background_file_l)) {
                                    checkFile = true;
                                }
                            }
                        }else {
                            if (src.cd.layoutBackgroundInfo.background_file.equalsIgnoreCase(info.background_file_s)) {
                                checkFile = true;
                            }
                        }
                        if (checkFile) {
                            break;
                        }
                        info = null;
                    }
                }
                if (info != null) {
                    cd.layoutBackgroundInfo.background_file = new String(info.background_file);
                    cd.layoutBackgroundInfo.background_file_l = new String(info.background_file_l);
                    cd.layoutBackgroundInfo.background_file_s = new String(info.background_file_s);
                    cd.layoutBackgroundInfo.background_file_size = new String(info.background_file_size);
                }
            }
            /*----- 画像背景 -----*/
            if ((src.cd.layoutBackgroundInfo.imageFolder != null) &&
                    (!src.cd.layoutBackgroundInfo.imageFolder.isEmpty())) {
                cd.layoutBackgroundInfo.imageFolder = new String(src.cd.layoutBackgroundInfo.imageFolder);
            }
            /*----- Common -----*/
            cd.layoutBackgroundInfo.color = src.cd.layoutBackgroundInfo.color;
            cd.layoutBackgroundInfo.angle = src.cd.layoutBackgroundInfo.angle;
        }

        /*----- White Border -----*/
        if (src.isBorder())  {
            // Keeps the border at the same percentage of its range. Example: the source at 51
            // percent, with this default 10 and max 209, gives a range of 199 and 101.49, so the
            // width is 111. Its rate is 101/199, about 50.75, whose integer part is one below 51,
            // so the width becomes 112, never past the max.
            float vergeRate = src.getVergeRate();
            float vergeRateRange = cd.vergeData.maxWidth - cd.vergeData.defaultWidth;
            float vergeWidthRate = (vergeRate / 100.0f) * vergeRateRange;
            float vergeResult = cd.vergeData.defaultWidth + vergeWidthRate;
            cd.vergeData.width = (int)vergeResult;
            if ((int)vergeRate - (int)getVergeRate() == 1) {
                if (cd.vergeData.width < cd.vergeData.maxWidth) {
                    cd.vergeData.width += 1;
                }
            }
            vergeRate = getVergeRate();
        }
    }

    /**
     * Removes the first object with the id, compared ignoring case, from the text list, the stamp
     * list and the drawing order. Breaking right after each remove ends the for-each before its
     * iterator would throw ConcurrentModificationException.
     */
    public void removeDrawObject(String id) {
        if ((cd.textDataList != null) &&
                (cd.textDataList.size() > 0)) {
            for (ContentData.TextData text : cd.textDataList) {
                if (text.id.equalsIgnoreCase(id)) {
                    cd.textDataList.remove(text);
                    break;
                }
            }
        }

        if ((cd.stampDataList != null) &&
                (cd.stampDataList.size() > 0)) {
            for (ContentData.StampData stamp : cd.stampDataList) {
                if (stamp.id.equalsIgnoreCase(id)) {
                    cd.stampDataList.remove(stamp);
                    break;
                }
            }
        }

        if ((cd.drawDataIdList != null) &&
                (cd.drawDataIdList.size() > 0)) {
            for (String draw : cd.drawDataIdList) {
                if (draw.equalsIgnoreCase(id)) {
                    cd.drawDataIdList.remove(draw);
                    break;
                }
            }
        }
    }

    public LayoutBackgroundInfo getBackgroundInfo() {
        return cd.layoutBackgroundInfo;
    }

    /**
     * Relative path: the layout id and the thumbnail file name are appended to LAYOUT_FOLDER, so
     * it does not depend on the work folder.
     */
    public String getThumbnailPath() {
        String path = LAYOUT_FOLDER;
        return path + File.separator + cd.id + File.separator + cd.thumbnail;
    }

    /**
     * Returns a new, empty object without adding it to any list; callers add it themselves.
     */
    public ContentData.PhotoData ceratePhotoData() {
        return cd.createPhotoData();
    }

    public ContentData.TextData cerateTextData() {
        return cd.createTextData();
    }

    public ContentData.StampData cerateStampData() {
        return cd.createStampData();
    }

    /**
     * Appends a text object to the list chosen by createTextDataList, so type 0 clears earlier
     * texts first. The drawing order is not touched here and needs appendDrawDataId. Alignment
     * codes: 0 is left, 2 is right, anything else is center.
     */
    public void appendTextData(int type, String id, String fontName, float fontSize, int color, String text,
                               int align, float angle, float scale, TYPE_POINT offset) {

        ArrayList<ContentData.TextData> textList = cd.createTextDataList(type);

        ContentData.TextData textData = cerateTextData();
        textData.id = id;
        textData.fontName = fontName;
        textData.fontSize = fontSize;
        textData.color = color;
        textData.text = text;
        String alignment;
        if (align == 0) {
            alignment = "left";
        } else if (align == 2) {
            alignment = "right";
        } else {
            alignment = "center";
        }
        textData.alignment = alignment;
        textData.angle = angle;
        textData.scale = scale;
        // The coordinates are copied, so the caller's point stays independent of the stored
        // offset.
        textData.offset.x = offset.x;
        textData.offset.y = offset.y;

        textList.add(textData);
    }

    /**
     * Same list rule as appendTextData, through createStampDataList; the drawing order again needs
     * appendDrawDataId.
     */
    public void appendStampData(int type, String id, String stamp_No, float angle, float scale,
                                TYPE_POINT offset) {

        ArrayList<ContentData.StampData> stampList = cd.createStampDataList(type);

        ContentData.StampData stampData = cerateStampData();
        stampData.id = id;
        stampData.stampNo = stamp_No;
        stampData.angle = angle;
        stampData.scale = scale;
        stampData.offset.x = offset.x;
        stampData.offset.y = offset.y;

        stampList.add(stampData);
    }

    public String getLayoutName() {
        return cd.id;
    }

    /**
     * Key built as the layout id followed by _t.
     */
    public String getKeyThumbnail() {
        return cd.id + "_t";
    }

    public String getBackgroundPatternSize() {
        return cd.layoutBackgroundInfo.background_file_size;
    }

    public void appendDrawDataId(int type, String id) {
        cd.appendDrawDataId(type, id);
    }

    public void resetDrawData() {
        cd.resetDrawData();
    }

    public void resetDrawDataText() {
        cd.resetDrawDataText();
    }

    public void resetDrawDataStamp() {
        cd.resetDrawDataStamp();
    }

    public ContentData.CalenderData cerateCalenderData() {
        return cd.createCalenderData();
    }

    public int getFrameCount() {
        return cd.id_frameCount;
    }

    public int getIndex() {
        return cd.id_index;
    }

    public String getOrient() {
        return cd.orient;
    }

    public int getPaperSizeId() {
        return cd.paperSize;
    }

    /**
     * Counts photo frames from the loaded layout; cd.photoDataList is never null in this class.
     */
    public int getPhotoDataListSize() {
        return cd.photoDataList.size();
    }

    /**
     * Position in list order, not clip_index. An out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ContentData.PhotoData getPhotoDataList(int pos) {
        return cd.photoDataList.get(pos);
    }

    /**
     * Returns the first photo whose clip_index matches, or null; setPhotoDataPath relies on this
     * and does nothing for an unknown index.
     */
    public ContentData.PhotoData getPhotoDataClipIndex(int clip_index) {
        for (ContentData.PhotoData photo : cd.photoDataList) {
            if (photo.clip_index == clip_index) {
                return photo;
            }
        }
        return null;
    }

    /**
     * A null path is stored as empty, which getUseFilesTotalSize reads as a frame with no photo.
     */
    public void setPhotoDataPath(int index, String path) {
        ContentData.PhotoData photo = getPhotoDataClipIndex(index);
        if (photo != null) {
            if (path == null) {
                path = "";
            }
            photo.image_imagepath = path;
        }
    }

    /**
     * True for portrait, that is orientation P compared ignoring case.
     */
    public boolean getPaperOrient() {
        String orient = cd.orient;
        return orient.equalsIgnoreCase("P");
    }

    public LayoutBackgroundInfo getBackground() {
        return cd.layoutBackgroundInfo;
    }

    public String getBackgroundFileSize() {
        return cd.layoutBackgroundInfo.background_file_size;
    }

    /**
     * Copies into the existing background object when there is one, so references already handed
     * out by getBackgroundInfo stay current. Only a null background takes the given object itself.
     */
    public void setBackground(LayoutBackgroundInfo info) {
        if (cd.layoutBackgroundInfo == null) {
            cd.layoutBackgroundInfo = info;
        } else {
            cd.layoutBackgroundInfo.setLayoutBackgroundInfo(info);
        }
    }

    public void setFormatVersion(int formatVersion) {
        cd.formatVersion = formatVersion;
    }

    /**
     * Ignores null, empty and ids with fewer than six hyphen-separated parts, keeping the previous
     * id. Example: the id a-b-4-c-d-7 sets frame count 4 and index 7; a non-numeric part in either
     * place throws NumberFormatException after the id is already stored.
     */
    public void setId(String id) {
        if (id != null &&
                !id.isEmpty()) {
            String[] idSplit = id.split("-");
            if (idSplit != null) {
                if (idSplit.length > 5) {
                    cd.id = new String(id);
                    cd.id_frameCount = Integer.parseInt(idSplit[2]);
                    cd.id_index = Integer.parseInt(idSplit[5]);
                }
            }
        }
    }

    public void setFunction(String function) {
        cd.function = function;
    }

    public void setPaperSizeId(int paperSizeId) {
        cd.paperSize = paperSizeId;
    }

    public void setThumbnail(String thumbnail) {
        cd.thumbnail = thumbnail;
    }

    public void setTopLeft(int x, int y) {
        cd.topleft.x = x;
        cd.topleft.y = y;
    }

    public void setSize(int width, int height) {
        cd.size.w = width;
        cd.size.h = height;
    }

    public void setVersion(String version) {
        cd.version = version;
    }

    /**
     * Parses what follows the first C, so C3 gives 3. Without a C, indexOf gives -1, the whole
     * string is parsed, and a non-number throws NumberFormatException.
     */
    public int getVersion() {
        String version = cd.version.substring(cd.version.indexOf("C")+1);
        return Integer.parseInt(version);
    }

    public void setOrient(String orient) {
        cd.orient = orient;
    }

    /**
     * The argument is the file value. It is stored multiplied by mFontSizeRate, and getFontSize
     * returns the stored value.
     */
    public void setDefaultAddTextFontSize(float fontSize) {
        cd.defaultAddTextFontSize = FS_NS2PS(fontSize);
    }

    /**
     * Converts a file font size to the in-memory size; FS_PS2NS is its inverse, so 12 maps to 60
     * and back.
     */
    public float FS_NS2PS(float fontsize) {
        return fontsize * mFontSizeRate;
    }

    public float FS_PS2NS(float fontsize) {
        return fontsize / mFontSizeRate;
    }

    public float getFontSize() {
        return cd.defaultAddTextFontSize;
    }

    /**
     * Null, empty, or the text null in any case all become an empty file name. Color.argb takes
     * alpha first, while the info file lists red, green, blue, then alpha.
     */
    public void setBackgroundData(String file, String fileL, String fileS, int alpha, int red, int green, int blue,
                                  float angle, String layout, String size) {
        cd.layoutBackgroundInfo.background_file =
                file == null || file.isEmpty() || file.equalsIgnoreCase("null") ? "" : file;
        cd.layoutBackgroundInfo.background_file_l =
                fileL == null || fileL.isEmpty() || fileL.equalsIgnoreCase("null") ? "" : fileL;
        cd.layoutBackgroundInfo.background_file_s =
                fileS == null || fileS.isEmpty() || fileS.equalsIgnoreCase("null") ? "" : fileS;
        cd.layoutBackgroundInfo.color = Color.argb(alpha, red, green, blue);
        cd.layoutBackgroundInfo.angle = angle;
        cd.layoutBackgroundInfo.layout = layout;
        cd.layoutBackgroundInfo.background_file_size = size;
    }

    /**
     * Sets every border value at once without checking that width lies between defaultWidth and
     * maxWidth; getVergeRate returns 0 outside that range.
     */
    public void setVergeData(String borderType, boolean isEquable, int defaultWidth, int maxWidth, int width) {
        cd.vergeData.borderType = borderType;
        cd.vergeData.isEquablePhotoSize = isEquable;
        cd.vergeData.defaultWidth = defaultWidth;
        cd.vergeData.maxWidth = maxWidth;
        cd.vergeData.width = width;
    }

    public int getVergeWidth() {
        return cd.vergeData.width;
    }

    /**
     * Stores the given list itself; the drawing order is not updated to match.
     */
    public void setTextDataList(ArrayList<ContentData.TextData> textList) {
        cd.textDataList = textList;
    }

    /**
     * Stores the index arrays themselves, not copies, and appends to the photo list without
     * checking for an existing clip_index.
     */
    public ContentData.PhotoData addPhotoData(float clipLeft, float clipTop, float clipWidth, float clipHeight,
                                              int clip_defaultLeft, int clip_defaultTop, int clip_defaultWidth, int clip_defaultHeight,
                                              int clip_index, int[] clip_imageXIndexList, int[] clip_imageYIndexList) {
        ContentData.PhotoData photo = cd.createPhotoData();

        photo.clip_topleft.x = clipLeft;
        photo.clip_topleft.y = clipTop;
        photo.clip_size.w = clipWidth;
        photo.clip_size.h = clipHeight;
        photo.clip_default_topleft.x = clip_defaultLeft;
        photo.clip_default_topleft.y = clip_defaultTop;
        photo.clip_default_size.w = clip_defaultWidth;
        photo.clip_default_size.h = clip_defaultHeight;
        photo.clip_index = clip_index;
        photo.clip_imagePositionXIndexList = clip_imageXIndexList;
        photo.clip_imagePositionYIndexList = clip_imageYIndexList;

        cd.photoDataList.add(photo);

        return photo;
    }

    /**
     * Sets the border width to rate percent of the way from defaultWidth to maxWidth, rounded up,
     * then lays out every frame either from its default rectangle or from the page size. Example:
     * default 10, max 30 and rate 33 give 10 plus 6.6, so the width is 17.
     */
    public void chengeLayoutPhotoFrameSize(float rate, float srcPhotoWidth, float srcPhotoHeight) {
        float vergeWidthRange = cd.vergeData.maxWidth - cd.vergeData.defaultWidth;
        float vergeWidthRate = vergeWidthRange * rate;
        float adjustVergeW = vergeWidthRate / 100;
        float vergeWidth = cd.vergeData.defaultWidth + adjustVergeW;

        cd.vergeData.width = (int) Math.ceil(vergeWidth);

        // The source width and height are taken as portrait; for any other orientation they are
        // swapped before use.
        float photoWidth;
        float photoHeight;
        // Vertical
        if (cd.orient.equalsIgnoreCase("P")) {
            photoWidth = srcPhotoWidth;
            photoHeight = srcPhotoHeight;
        } else { // Horizontal
            photoWidth = srcPhotoHeight;
            photoHeight = srcPhotoWidth;
        }

        // Equal-size mode ignores the default rectangles. With n frames along an axis and n plus 1
        // borders, each frame gets the size minus n plus 1 widths, divided by n. Example: 1000
        // wide, three frames and width 10 give 320 each, and the frame in position 1 starts at 2
        // times 10 plus 320, which is 340.
        if (cd.vergeData.isEquablePhotoSize) {
            for (ContentData.PhotoData photo : cd.photoDataList) {
                float modifyClipW = photoWidth - ((photo.clip_imagePositionXIndexList.length + 1) * cd.vergeData.width);
                modifyClipW = modifyClipW / photo.clip_imagePositionXIndexList.length;
                float modifyClipH = photoHeight - ((photo.clip_imagePositionYIndexList.length + 1) * cd.vergeData.width);
                modifyClipH = modifyClipH / photo.clip_imagePositionYIndexList.length;

                // position of the clip in the row; the list length when not found
                int clipX;
                for (clipX = 0; clipX < photo.clip_imagePositionXIndexList.length
                        && photo.clip_imagePositionXIndexList[clipX] != photo.clip_index; clipX++) {
                }
                int clipY;
                for (clipY = 0; clipY < photo.clip_imagePositionYIndexList.length
                        && photo.clip_imagePositionYIndexList[clipY] != photo.clip_index; clipY++) {
                }

                photo.clip_topleft.x = ((clipX + 1) * cd.vergeData.width + (clipX * modifyClipW));
                photo.clip_topleft.y = ((clipY + 1) * cd.vergeData.width + (clipY * modifyClipH));
                photo.clip_size.w = modifyClipW;
                photo.clip_size.h = modifyClipH;
            }

        } else { // TypePagetoPage
            // Page-to-page mode shrinks each default rectangle by the border beyond defaultWidth:
            // outer edges take the whole gap and inner edges half, since a neighbour takes the
            // other half. Example: with a gap of 6, a middle frame moves 3 and loses 6, and the
            // first of several moves 6 and loses 9. The rates live outside the loop, so a
            // clip_index missing from a list reuses the previous frame's values.
            float[] w_rate = {1.0f, 1.0f};
            float[] h_rate = {1.0f, 1.0f};
            float frameGap;
            for (ContentData.PhotoData photo : cd.photoDataList) {
                frameGap = (float) (cd.vergeData.width - cd.vergeData.defaultWidth);
                for (int ce = 0; ce < photo.clip_imagePositionXIndexList.length; ce++) {
                    if (photo.clip_imagePositionXIndexList[ce] == photo.clip_index) {
                        w_rate[0] = ce == 0 ? 1f : 0.5f;
                        w_rate[1] = ce == photo.clip_imagePositionXIndexList.length - 1 ? 1f : 0.5f;
                        break;
                    }
                }
                for (int ce = 0; ce < photo.clip_imagePositionYIndexList.length; ce++) {
                    if (photo.clip_imagePositionYIndexList[ce] == photo.clip_index) {
                        h_rate[0] = ce == 0 ? 1f : 0.5f;
                        h_rate[1] = ce == photo.clip_imagePositionYIndexList.length - 1 ? 1f : 0.5f;
                        break;
                    }
                }
                float add_w0 = frameGap * w_rate[0];
                float add_h0 = frameGap * h_rate[0];
                float add_w1 = frameGap * w_rate[1];
                float add_h1 = frameGap * h_rate[1];
                photo.clip_topleft.x = photo.clip_default_topleft.x + add_w0;
                photo.clip_topleft.y = photo.clip_default_topleft.y + add_h0;
                photo.clip_size.w = photo.clip_default_size.w - (add_w0 + add_w1);
                photo.clip_size.h = photo.clip_default_size.h - (add_h0 + add_h1);
            }
        }

    }


    /**
     * Puts the border back to defaultWidth and every frame back to its default rectangle, undoing
     * any chengeLayoutPhotoFrameSize call.
     */
    public void restLayoutPhotoFrameSize() {
        cd.vergeData.width = cd.vergeData.defaultWidth;
        for (ContentData.PhotoData photo : cd.photoDataList) {
            photo.clip_topleft.x = photo.clip_default_topleft.x;
            photo.clip_topleft.y = photo.clip_default_topleft.y;
            photo.clip_size.w = photo.clip_default_size.w;
            photo.clip_size.h = photo.clip_default_size.h;
        }
    }

    /**
     * The live list; changes made by the caller change the layout.
     */
    public ArrayList<ContentData.PhotoData> getPhotoDataList() {
        return cd.photoDataList;
    }

    /**
     * With a white border and rate set, returns deep copies the caller can change freely;
     * otherwise returns the live list.
     */
    public ArrayList<ContentData.PhotoData> getPhtoDataList(boolean rate) {
        if (isBorder() && rate) {
            return getPhtoDataListWithSpaceRate();
        }
        return cd.photoDataList;
    }

    private ArrayList<ContentData.PhotoData>
    getPhtoDataListWithSpaceRate() {
        ArrayList<ContentData.PhotoData> list = new ArrayList<ContentData.PhotoData>();
        for (ContentData.PhotoData pdl : cd.photoDataList) {
            list.add(cd.createPhotoData(pdl));
        }
        return list;
    }


    /**
     * Deep copies of another layout's photos, made through this layout's ContentData so they
     * belong to it.
     */
    private ArrayList<ContentData.PhotoData>
    getPhtoDataListClone(ArrayList<ContentData.PhotoData> src) {
        ArrayList<ContentData.PhotoData> list = new ArrayList<ContentData.PhotoData>();
        for (ContentData.PhotoData pdl : src) {
            list.add(cd.createPhotoData(pdl));
        }
        return list;
    }

    /**
     * Same lookup as getPhotoDataClipIndex: the first frame whose clip_index matches, or null.
     */
    public ContentData.PhotoData getPhotoData(int index) {
        ContentData.PhotoData photoData = null;
        for (ContentData.PhotoData photo : cd.photoDataList) {
            if (photo.clip_index == index) {
                photoData = photo;
                break;
            }
        }
        return photoData;
    }

    /**
     * Only WB, compared ignoring case, counts as a border; WA or an empty type do not.
     */
    public boolean isBorder() {
        return cd.vergeData.borderType.equalsIgnoreCase("WB");
    }

    public ArrayList<ContentData.TextData> getTextDataList() {
        return cd.textDataList;
    }

    /**
     * Returns 0 for a null list, which the format 2 loader stores when a file has no text objects.
     */
    public int getTextDataListSize() {
        int size = 0;
        if (cd.textDataList != null) {
            size = cd.textDataList.size();
        }
        return size;
    }

    public ArrayList<ContentData.StampData> getStampDataList() {
        return cd.stampDataList;
    }

    public int getStampDataListSize() {
        int size = 0;
        if (cd.stampDataList != null) {
            size = cd.stampDataList.size();
        }
        return size;
    }

    public int getDarwObjectCount() {
        if ((cd.drawDataIdList != null) &&
                (cd.drawDataIdList.size() > 0)) {
            return cd.drawDataIdList.size();
        }
        return 0;
    }

    /**
     * Looks up the id at the given place in the drawing order, then searches the texts before the
     * stamps by id ignoring case, returning null if neither holds it. A place outside the draw
     * list throws IndexOutOfBoundsException.
     */
    public ContentData.DrawData getDarwObject(int index) {
        ContentData.DrawData draw = null;
        if ((cd.drawDataIdList != null) &&
                (cd.drawDataIdList.size() > 0)) {
            String dId = cd.drawDataIdList.get(index);
            if ((cd.textDataList != null) &&
                    (cd.textDataList.size() > 0)) {
                for (ContentData.TextData text : cd.textDataList) {
                    if (text.id.equalsIgnoreCase(dId)) {
                        return text;
                    }
                }
            }
            if ((cd.stampDataList != null) &&
                    (cd.stampDataList.size() > 0)) {
                for (ContentData.StampData stamp : cd.stampDataList) {
                    if (stamp.id.equalsIgnoreCase(dId)) {
                        draw = stamp;
                        break;
                    }
                }
            }
        }
        return draw;
    }

    /**
     * Where the current width sits in its range, in percent. Example: default 10, max 30 and width
     * 15 give 25. A width below the default or above the max gives 0.
     */
    public float getVergeRate() {
        float vergeRate = 0.0f;
        float vergeAllScale = (cd.vergeData.maxWidth - cd.vergeData.defaultWidth);
        float vergeW = (cd.vergeData.width - cd.vergeData.defaultWidth);
        if ((vergeW < 0.0f) ||
                (vergeW > vergeAllScale)) {
            vergeW = 0.0f;
        } else {
            vergeRate = (vergeW / vergeAllScale) * 100.0f;
        }
        return vergeRate;
    }

    public long getCreateEditTimeStamp() {
        return mCreateEditTime;
    }

    public long getUpdateEditTimeStamp() {
        return mUpdateEditTime;
    }

    public long getCreateAutoTimeStamp() {
        return mCreateAutoTime;
    }

    public long getUpdateAutoTimeStamp() {
        return mUpdateAutoTime;
    }


    /**
     * Sets the edit title from the given time instead of the clock. Only the first stamp fixes the
     * creation time; later stamps move the update time and return the same title.
     */
    public void setEditTimeStamp(long stamp) {
        mSaveBaseEditName = setEditTime(stamp);
    }


    /**
     * Sets the auto title from the given time; unlike the edit title, it follows this time on
     * every call.
     */
    public void setAutoTimeStamp(long stamp) {
        mSaveBaseAutoName = setAutoTime(stamp);
    }

    public String getPaperSizeName() {
        return mPaperSizeName;
    }

    public void setPaperSizeName(String name) {
        mPaperSizeName = name;
    }

    // 印刷時ファイルのメモリサイズ（RGB24bit）予測
    public long getPrintFileSize() {
        // Casting each side to long before multiplying keeps large pages from overflowing int.
        // Example: 3000 by 2000 gives 18,000,000 bytes.
        return (long)cd.size.w * (long)cd.size.h * 3;
    }

    // 現編集ファイルのメモリサイズ取得
    public long getUseFilesTotalSize(Context context, int type, int num) {
        // Sums the sizes of the photo files, the background images and both sizes of each stamp
        // this layout uses. The paths list is collected alongside, but only the sizes are
        // totalled.
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<Integer> sizes = new ArrayList<Integer>();

        // Resets the work folder from the context as a side effect, so later path calls on this
        // object use it too. Type 0 picks the edit folder and 1 the auto folder, with num passed
        // on as the name type; other types use an empty folder.
        String folderPath = LayoutDataFile.getWorkFolder(context);
        setWorkFolder(folderPath);

        switch (type) {
            case 0:
                folderPath = getEditSaveFolder(num);
                break;
            case 1:
                folderPath = getAutoSaveFolder(num);
                break;
            default:
                folderPath = "";
                break;
        }

        /*----- Photo -----*/
        int size = getPhotoDataListSize();
        for (int ce = 0; ce < size; ce++) {
            ContentData.PhotoData pd = getPhotoDataList(ce);
            // An empty path means an empty frame and adds nothing. File.length gives 0 for a
            // missing file.
            if (pd.image_imagepath.length() > 0) {
                paths.add(pd.image_imagepath);
                int orgSize = (int) (new File(pd.image_imagepath).length());
                sizes.add(orgSize);
            }
        }
        /*----- Background -----*/
        if (getBackground().isImage()) {
            // Tries the background paths under the save folder first, and falls back to the
            // background's own paths when that gives null.
            String[] backPaths = getBackground().getImagePaths(folderPath);
            if (backPaths == null) {
                backPaths = getBackground().getImagePaths();
            }
            if (backPaths != null) {
                for (int ce = 0; ce < backPaths.length; ce++) {
                    paths.add(backPaths[ce]);
                    int pSize = getFileSize(context.getAssets(), backPaths[ce]);
                    sizes.add(pSize);
                }
            }
        }
        /*----- Stamp -----*/
       ArrayList<ContentData.StampData> stamps = getStampDataList();
        int stampSize = stamps != null ? stamps.size() : 0;
        for (int ce = 0; ce < stampSize; ce++) {
            ContentData.StampData stamp = stamps.get(ce);
            // Both the large and small stamp files are counted, each looked up first in the assets
            // and then on disk through getFileSize.
            AssetManager manager = context.getAssets();
            String path_L = LayoutStampData.getStampPath_L(stamp.stampNo, folderPath);
            String path_S = LayoutStampData.getStampPath_S(stamp.stampNo, folderPath);
            paths.add(path_L);
            paths.add(path_S);
            int size_L = getFileSize(manager, path_L);
            int size_S = getFileSize(manager, path_S);
            sizes.add(size_L);
            sizes.add(size_S);
        }
        long getSize = 0;
        for (int ce = 0; ce < sizes.size(); ce++) {
            getSize += sizes.get(ce);
        }
        return getSize;
    }

    /**
     * Opens the path from the app assets first and, when it is not found there, as a plain file.
     * It returns 0 when neither opens; otherwise it returns what available reports for the opened
     * stream.
     */
    private int getFileSize(AssetManager manager, String path) {
        InputStream checkStream = null;
        try {
            checkStream = manager.open(path);
        } catch (FileNotFoundException fe) {
            try {
                checkStream = new FileInputStream(path);
            } catch (FileNotFoundException fs) {
                fs.printStackTrace();
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        int pSize = 0;
        if (checkStream != null) {
            try {
                pSize = checkStream.available();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        return pSize;
    }

    /*--- public ---*/
    public boolean loadLayoutInfoFile(String jsonFile, boolean update) {
        // Returns false for an empty path or a missing file. Text that does not parse reaches the
        // JSONObject overload as null, which also returns false.
        FileInputStream infofile = null;

        if ((jsonFile == null) ||
                (jsonFile.isEmpty())) {
            return false;
        }
        try {
            infofile = new FileInputStream(jsonFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (infofile != null) {
            String strJson;
            strJson = LayoutData.getJsonData(infofile);
            JSONObject jsonObj = getJsonObject(strJson);
            return loadLayoutInfoFile(jsonObj, update);
        }
        return false;
    }

    /**
     * Always writes format version 2 and replaces any existing file once the new content has been
     * written. A write error is logged and returns false, leaving the existing file in place.
     */
    public boolean saveLayoutInfoFile(String savePath) {

        if ((savePath == null) ||
                (savePath.isEmpty())) {
            return false;
        }
        // The object is filled before anything touches the disk, so a JSON failure returns false
        // without creating a temporary file.
        JSONObject jsonObj = getJsonObject();
        if (!saveLayoutInfoFile_v2(jsonObj, false)) {
            return false;
        }
        FileWriter infofile = null;
        File saveFile = new File(savePath);
        // Writing to the path plus .tmp and renaming afterwards means a failed write never leaves
        // a half-written info file under the real name.
        File tempFile = new File(savePath + ".tmp");
        try {
            infofile = new FileWriter(tempFile);
            BufferedWriter bw = new BufferedWriter(infofile);
            PrintWriter pw = new PrintWriter(bw);
            pw.write(jsonObj.toString());
            pw.close();
            // PrintWriter swallows IOExceptions, so checkError is the only way to see a failed
            // write or close.
            if (pw.checkError()) {
                tempFile.delete();
                return false;
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            tempFile.delete();
            return false;
        }
        // The old file is deleted first because File.renameTo onto an existing file is
        // platform-dependent; the result of renameTo is the method's result.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        return tempFile.renameTo(saveFile);
    }

    /*---- JSON ----*/
    private JSONObject getJsonObject(String data) {
        // Returns null for null, empty or malformed text, so the caller sees a parse failure as a
        // missing object.
        JSONObject jsonObj = null;
        if ((data != null) &&
                (data.length() > 0)) {
            try {
                jsonObj = new JSONObject(data);
            } catch (JSONException e) {
            }
        }
        return jsonObj;
    }

    private JSONObject getJsonObject() {
        return new JSONObject();
    }

    /**
     * Reads the header, background and border every time, and photos and drawing objects only when
     * update is false. Any missing required key throws JSONException and returns false, leaving
     * whatever was set before that key in place.
     */
    public boolean loadLayoutInfoFile(JSONObject json, boolean update) {
        if (json != null) {
            try {
                // Files without formatVersion load as 0, which reads photos but no text or stamp
                // objects.
                int formatVersion = 0x0;    // Initial
                try {
                    formatVersion = json.getInt("formatVersion");
                } catch (JSONException je) {
                    // Ignore Info.json is oldie specification
                }
                setFormatVersion(formatVersion);

                // setId ignores ids with fewer than six parts, so such a file keeps the previous
                // id and frame count.
                setId(json.getString("id"));
                setFunction(json.getString("function"));
                setPaperSizeId(json.getInt("paperSize"));
                setThumbnail(json.getString("thumbnail"));
                setTopLeft(json.getJSONArray("topleft").getInt(0), json.getJSONArray("topleft").getInt(1));
                setSize(json.getJSONArray("size").getInt(0), json.getJSONArray("size").getInt(1));
                setVersion(json.getString("version"));
                setOrient(json.getString("orient"));
                // The file value; setDefaultAddTextFontSize multiplies it by mFontSizeRate before
                // storing.
                setDefaultAddTextFontSize((float) json.getDouble("defaultAddTextFontSize"));


                JSONObject jsonBackground = json.getJSONObject("backgroundData");
                String file = jsonBackground.getString("background_file");
                // The color array is red, green, blue, alpha; setBackgroundData reorders it for
                // Color.argb.
                int red = jsonBackground.getJSONArray("color").getInt(0);
                int green = jsonBackground.getJSONArray("color").getInt(1);
                int blue = jsonBackground.getJSONArray("color").getInt(2);
                int alpha = jsonBackground.getJSONArray("color").getInt(3);
                // Files without angle keep 0 instead of failing the load.
                float angle = 0f;
                try {
                    angle = (float) jsonBackground.getDouble("angle");
                }catch (JSONException je){
                    // Ignore Info.json is oldie specification
                }

                // The large and small file names are passed empty, so they are cleared on every
                // load even though the file holds them.
                setBackgroundData(file, "", "", alpha, red, green, blue, angle,
                        jsonBackground.getString("layout"),
                        jsonBackground.getString("background_file_size"));

                if (!update) {
                    // Photos are appended through addPhotoData to the current list, which is not
                    // cleared first, so each load without update adds to what is already there.
                    JSONArray jsonPhotoData = json.getJSONArray("photoDataList");
                    for (int i = 0; i < jsonPhotoData.length(); i++) {
                        JSONObject jsonPhoto = jsonPhotoData.getJSONObject(i);
                        float clipLeft = (float) jsonPhoto.getJSONArray("topleft").getDouble(0);
                        float clipTop = (float) jsonPhoto.getJSONArray("topleft").getDouble(1);
                        float clipWidth = (float) jsonPhoto.getJSONArray("size").getDouble(0);
                        float clipHeight = (float) jsonPhoto.getJSONArray("size").getDouble(1);
                        int clip_defaultLeft = jsonPhoto.getJSONArray("defaultTopleft").getInt(0);
                        int clip_defaultTop = jsonPhoto.getJSONArray("defaultTopleft").getInt(1);
                        int clip_defaultWidth = jsonPhoto.getJSONArray("defaultSize").getInt(0);
                        int clip_defaultHeight = jsonPhoto.getJSONArray("defaultSize").getInt(1);
                        int clip_index = jsonPhoto.getInt("index");
                        int[] clip_imageXIndexList = null;
                        JSONArray imgXIndex = jsonPhoto.getJSONArray("imagePositionXIndexList");
                        // An empty index array is stored as null rather than as an empty array.
                        if ((imgXIndex != null) && (imgXIndex.length() > 0)) {
                            clip_imageXIndexList = new int[imgXIndex.length()];
                            for (int ce = 0; ce < imgXIndex.length(); ce++) {
                                clip_imageXIndexList[ce] = imgXIndex.getInt(ce);
                            }
                        }
                        int[] clip_imageYIndexList = null;
                        JSONArray imgYIndex = jsonPhoto.getJSONArray("imagePositionYIndexList");
                        if ((imgYIndex != null) && (imgYIndex.length() > 0)) {
                            clip_imageYIndexList = new int[imgYIndex.length()];
                            for (int ce = 0; ce < imgYIndex.length(); ce++) {
                                clip_imageYIndexList[ce] = imgYIndex.getInt(ce);
                            }
                        }
                        ContentData.PhotoData photoData = addPhotoData(clipLeft, clipTop, clipWidth, clipHeight,
                                clip_defaultLeft, clip_defaultTop, clip_defaultWidth, clip_defaultHeight,
                                clip_index, clip_imageXIndexList, clip_imageYIndexList);

                        // The nested tries let older files lack later keys. A missing imagepath
                        // skips angle, scale and offset, and a missing one of those skips
                        // defaultCenter; values already read are kept.
                        if (photoData != null) {
                            try {
                                photoData.image_imagepath = jsonPhoto.getString("imagepath");
                                try {
                                    photoData.image_angle = (float) jsonPhoto.getDouble("angle");
                                    photoData.image_scale = (float) jsonPhoto.getDouble("scale");
                                    photoData.image_offset.x = (float) jsonPhoto.getJSONArray("offset").getDouble(0);
                                    photoData.image_offset.y = (float) jsonPhoto.getJSONArray("offset").getDouble(1);
                                    try {
                                        photoData.image_defaultCenter.x = (float) jsonPhoto.getJSONArray("defaultCenter").getDouble(0);
                                        photoData.image_defaultCenter.y = (float) jsonPhoto.getJSONArray("defaultCenter").getDouble(1);
                                    } catch (JSONException je02) {
                                        // Ignore Info.json is oldie specification
                                    }
                                } catch (JSONException je03) {
                                    // Ignore Info.json is oldie specification
                                }
                            } catch (JSONException je01) {
                                // Ignore Info.json is oldie specification
                            }
                        }
                    }
                    // Formatバージョン判定
                    if (formatVersion == 0x1) {
                        // Version 1 files carry separate textDataList and drawDataIdList arrays;
                        // version 2 carries one combined objectDataList.
                        loadLayoutInfoFile_v1(json);

                    } else if (formatVersion == 0x2){
                        loadLayoutInfoFile_v2(json);
                    }
                }

                // Border data is read even on update, and a file without width starts at
                // defaultWidth.
                JSONObject jsonVerge = json.getJSONObject("vergeData");
                String borderType = jsonVerge.getString("borderType");
                boolean isEquablePhotoSize = jsonVerge.getBoolean("isEquablePhotoSize");
                int defaultWidth = jsonVerge.getInt("defaultWidth");
                int maxWidth = jsonVerge.getInt("maxWidth");
                int width;
                try {
                    width = jsonVerge.getInt("width");
                } catch (JSONException je04) {
                    // Ignore Info.json is oldie specification
                    width = defaultWidth;
                }

                setVergeData(borderType, isEquablePhotoSize, defaultWidth, maxWidth, width);

            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Rebuilds texts, stamps and the drawing order from objectDataList in file order, which
     * becomes the drawing order. Version 2 stores no ids, so each object gets a fresh UUID from
     * DrawData on every load. The lists are assigned only after the whole array parses, so a bad
     * entry or a missing array leaves the current lists as they were.
     */
    private void loadLayoutInfoFile_v2(JSONObject json) {
        try {
            JSONArray objectData = json.getJSONArray("objectDataList");
            int objsize = objectData.length();
            if (objsize > 0) {
                ArrayList<String> drawList = new ArrayList<>();
                ArrayList<ContentData.TextData> textList = new ArrayList<>();
                ArrayList<ContentData.StampData> stampList = new ArrayList<>();
                for (int i = 0; i < objsize; i++) {
                    JSONObject objectJSon = objectData.getJSONObject(i);
                    String objectType = objectJSon.getString("objectType");
                    // Entries whose objectType is neither dt nor ds are skipped and take no place
                    // in the drawing order.
                    if (objectType.equals("dt")) {
                        ContentData.TextData textData = cerateTextData();
                        textData.fontName = objectJSon.getString("fontName");
                        textData.fontSize = (float) objectJSon.getDouble("fontSize");
                        // The stored size is the file size times mFontSizeRate.
                        textData.fontSize = FS_NS2PS(textData.fontSize);
                        int fontR = objectJSon.getJSONArray("color").getInt(0);
                        int fontG = objectJSon.getJSONArray("color").getInt(1);
                        int fontB = objectJSon.getJSONArray("color").getInt(2);
                        int fontA = objectJSon.getJSONArray("color").getInt(3);
                        textData.color = Color.argb(fontA, fontR, fontG, fontB);

                        textData.text = objectJSon.getString("text");
                        textData.alignment = objectJSon.getString("alignment");
                        textData.angle = (float) objectJSon.getDouble("angle");
                        textData.scale = (float) objectJSon.getDouble("scale");
                        textData.offset.x = (float) objectJSon.getJSONArray("offset").getDouble(0);
                        textData.offset.y = (float) objectJSon.getJSONArray("offset").getDouble(1);

                        textList.add(textData);
                        drawList.add(textData.id);

                    } else if (objectType.equals("ds")) {
                        ContentData.StampData stampData = cerateStampData();

                        stampData.stampNo = objectJSon.getString("stampNo");
                        stampData.angle = (float) objectJSon.getDouble("angle");
                        stampData.scale = (float) objectJSon.getDouble("scale");
                        stampData.offset.x = (float) objectJSon.getJSONArray("offset").getDouble(0);
                        stampData.offset.y = (float) objectJSon.getJSONArray("offset").getDouble(1);

                        stampList.add(stampData);
                        drawList.add(stampData.id);
                    }
                }
                //update json info
                cd.textDataList = textList.size() > 0 ? textList : null;
                cd.stampDataList = stampList.size() > 0 ? stampList : null;
                cd.drawDataIdList = drawList;
            }
        } catch (JSONException ee) {
        }
    }

    /**
     * Version 1 keeps ids in the file, so the text list and the separate drawDataIdList link up
     * through those ids. Each array is read on its own, so a missing or bad drawDataIdList does
     * not undo texts already set. No stamp objects are read from this format.
     */
    private void loadLayoutInfoFile_v1(JSONObject json) {
        // Check 「textDataList」Exist?
        try {
            JSONArray textList = json.getJSONArray("textDataList");
            if (textList.length() > 0) {
                ArrayList<ContentData.TextData> jsonTextList = new ArrayList<ContentData.TextData>();
                for (int ce = 0; ce < textList.length(); ce++) {
                    JSONObject jsonText = textList.getJSONObject(ce);
                    ContentData.TextData text = cerateTextData();
                    text.id = jsonText.getString("id");
                    text.fontName = jsonText.getString("fontName");
                    text.fontSize = (float) jsonText.getDouble("fontSize");
                    // The file size is scaled by mFontSizeRate, as in the version 2 reader.
                    text.fontSize = FS_NS2PS(text.fontSize);
                    int fontR = jsonText.getJSONArray("color").getInt(0);
                    int fontG = jsonText.getJSONArray("color").getInt(1);
                    int fontB = jsonText.getJSONArray("color").getInt(2);
                    int fontA = jsonText.getJSONArray("color").getInt(3);
                    text.color = Color.argb(fontA, fontR, fontG, fontB);
                    text.text = jsonText.getString("text");
                    text.alignment = jsonText.getString("alignment");
                    text.angle = (float) jsonText.getDouble("angle");
                    text.scale = (float) jsonText.getDouble("scale");
                    text.offset.x = (float) jsonText.getJSONArray("offset").getDouble(0);
                    text.offset.y = (float) jsonText.getJSONArray("offset").getDouble(1);
                    jsonTextList.add(text);
                }
                cd.textDataList = jsonTextList;
            }
        } catch (JSONException ee) {
            // Ignore Info.json is oldie specification
        }
        // Check 「drawDataIdList」 Exixt?
        try {
            JSONArray drawList = json.getJSONArray("drawDataIdList");
            if (drawList.length() > 0) {
                ArrayList<String> jsonDrawList = new ArrayList<String>();
                for (int ce = 0; ce < drawList.length(); ce++) {
                    String id = drawList.getString(ce);
                    jsonDrawList.add(id);
                }
                cd.drawDataIdList = jsonDrawList;
            }
        } catch (JSONException ee) {
            // Ignore Info.json is oldie specification
        }
    }

    /**
     * Writes format 2: header, background, border and photos, then one objectDataList entry per id
     * in the drawing order, with texts looked up before stamps. Object ids are not written, so
     * loading gives them new ones. Ids that match no object, and objects missing from the drawing
     * order, are left out.
     */
    private boolean saveLayoutInfoFile_v2(JSONObject json, boolean update) {

        if (json != null) {
            try {
                json.put("formatVersion", (int)0x2);    // info.json Version No
                json.put("id", cd.id);
                json.put("function", cd.function);
                json.put("paperSize", cd.paperSize);
                json.put("thumbnail", cd.thumbnail);

                JSONArray array = new JSONArray();
                array.put(cd.topleft.x);
                array.put(cd.topleft.y);
                json.put("topleft", array);

                array = new JSONArray();
                array.put(cd.size.w);
                array.put(cd.size.h);
                json.put("size", array);

                json.put("version", cd.version);
                json.put("orient", cd.orient);
                // Divides back by mFontSizeRate so the file holds the scale that loading expects.
                json.put("defaultAddTextFontSize", FS_PS2NS(cd.defaultAddTextFontSize));

                /*----- 背景データ -----*/
                JSONObject background = new JSONObject();
                background.put("background_file", cd.layoutBackgroundInfo.background_file);
                array = new JSONArray();
                // The color is split into red, green, blue and alpha, the order loading reads it
                // back in.
                array.put(Color.red(cd.layoutBackgroundInfo.color));
                array.put(Color.green(cd.layoutBackgroundInfo.color));
                array.put(Color.blue(cd.layoutBackgroundInfo.color));
                array.put(Color.alpha(cd.layoutBackgroundInfo.color));
                background.put("color", array);
                background.put("layout", cd.layoutBackgroundInfo.layout);
                background.put("background_file_size", cd.layoutBackgroundInfo.background_file_size);
                background.put("background_file_l", cd.layoutBackgroundInfo.background_file_l);
                background.put("background_file_s", cd.layoutBackgroundInfo.background_file_s);
                background.put("angle", cd.layoutBackgroundInfo.angle);
                json.put("backgroundData", background);

                if (cd.vergeData != null) {
                    JSONObject jsonVerge = new JSONObject();
                    jsonVerge.put("borderType", cd.vergeData.borderType);
                    jsonVerge.put("isEquablePhotoSize", cd.vergeData.isEquablePhotoSize);
                    jsonVerge.put("defaultWidth", cd.vergeData.defaultWidth);
                    jsonVerge.put("maxWidth", cd.vergeData.maxWidth);
                    jsonVerge.put("width", cd.vergeData.width);
                    json.put("vergeData", jsonVerge);
                }

                // Photo entries use the same keys that loadLayoutInfoFile reads, including both
                // index arrays, which must be non-null here.
                if ((cd.photoDataList != null) &&
                        (cd.photoDataList.size() > 0)) {
                    JSONArray jsonPhotoData = new JSONArray();
                    for (ContentData.PhotoData pdl : cd.photoDataList) {
                        JSONObject photoJson = new JSONObject();

                        JSONArray photoArray = new JSONArray();
                        photoArray.put(pdl.clip_topleft.x);
                        photoArray.put(pdl.clip_topleft.y);
                        photoJson.put("topleft", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.clip_size.w);
                        photoArray.put(pdl.clip_size.h);
                        photoJson.put("size", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.clip_default_topleft.x);
                        photoArray.put(pdl.clip_default_topleft.y);
                        photoJson.put("defaultTopleft", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.clip_default_size.w);
                        photoArray.put(pdl.clip_default_size.h);
                        photoJson.put("defaultSize", photoArray);

                        photoJson.put("index", pdl.clip_index);

                        photoArray = new JSONArray();
                        for (int x = 0; x < pdl.clip_imagePositionXIndexList.length; x++) {
                            photoArray.put(pdl.clip_imagePositionXIndexList[x]);
                        }
                        photoJson.put("imagePositionXIndexList", photoArray);

                        photoArray = new JSONArray();
                        for (int y = 0; y < pdl.clip_imagePositionYIndexList.length; y++) {
                            photoArray.put(pdl.clip_imagePositionYIndexList[y]);
                        }
                        photoJson.put("imagePositionYIndexList", photoArray);

                        photoJson.put("imagepath", pdl.image_imagepath);
                        photoJson.put("angle", pdl.image_angle);
                        photoJson.put("scale", pdl.image_scale);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.image_offset.x);
                        photoArray.put(pdl.image_offset.y);
                        photoJson.put("offset", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.image_defaultCenter.x);
                        photoArray.put(pdl.image_defaultCenter.y);
                        photoJson.put("defaultCenter", photoArray);

                        jsonPhotoData.put(photoJson);
                    }
                    json.put("photoDataList", jsonPhotoData);
                }

                if ((cd.drawDataIdList != null) &&
                        (cd.drawDataIdList.size() > 0)) {
                    JSONArray jsonObjectData = new JSONArray();

                    for (int ce = 0; ce < cd.drawDataIdList.size(); ce++) {
                        String draw = cd.drawDataIdList.get(ce);
                        // getTextData matches ids exactly, case included, unlike the
                        // case-insensitive lookups elsewhere in this class.
                        ContentData.TextData tl = getTextData(draw);
                        if (tl != null) {
                            JSONObject jsonText = new JSONObject();
                            jsonText.put("objectType", tl.objectType);
                            jsonText.put("fontName", tl.fontName);
                            jsonText.put("fontSize", FS_PS2NS(tl.fontSize));

                            array = new JSONArray();
                            array.put(Color.red(tl.color));
                            array.put(Color.green(tl.color));
                            array.put(Color.blue(tl.color));
                            array.put(Color.alpha(tl.color));
                            jsonText.put("color", array);

                            jsonText.put("text", tl.text);
                            jsonText.put("alignment", tl.alignment);
                            jsonText.put("angle", tl.angle);
                            jsonText.put("scale", tl.scale);

                            array = new JSONArray();
                            array.put(tl.offset.x);
                            array.put(tl.offset.y);
                            jsonText.put("offset", array);

                            jsonObjectData.put(jsonText);

                        } else {
                            ContentData.StampData sl = getStampData(draw);
                            if (sl != null) {
                                JSONObject jsonStamp = new JSONObject();
                                jsonStamp.put("objectType", sl.objectType);
                                jsonStamp.put("stampNo", sl.stampNo);
                                jsonStamp.put("angle", sl.angle);
                                jsonStamp.put("scale", sl.scale);

                                array = new JSONArray();
                                array.put(sl.offset.x);
                                array.put(sl.offset.y);
                                jsonStamp.put("offset", array);

                                jsonObjectData.put(jsonStamp);
                            }
                        }
                    }
                    // When no id matches an object, the key is left out, and a later load then
                    // keeps the current lists.
                    if (jsonObjectData.length() > 0){
                        json.put("objectDataList", jsonObjectData);
                    }
                }
            } catch (JSONException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search by exact id; returns null when the list is null, empty or lacks the id.
     */
    private ContentData.TextData getTextData(String id){
        if ((cd.textDataList != null) &&
                (cd.textDataList.size() > 0)) {
            for (int ce = 0; ce < cd.textDataList.size(); ce++) {
                if (cd.textDataList.get(ce).id.equals(id)) {
                    return cd.textDataList.get(ce);
                }
            }
        }
        return null;
    }

    /**
     * Stamp counterpart of getTextData, with the same exact, case-sensitive match.
     */
    private ContentData.StampData getStampData(String id){
        if ((cd.stampDataList != null) &&
                (cd.stampDataList.size() > 0)) {
            for (int ce = 0; ce < cd.stampDataList.size(); ce++) {
                if (cd.stampDataList.get(ce).id.equals(id)) {
                    return cd.stampDataList.get(ce);
                }
            }
        }
        return null;
    }

    /**
     * Writes the version 1 layout: the same header, border and photos as version 2, a background
     * without angle, texts in their own array keyed by id, and the drawing order as a plain id
     * array. formatVersion comes from the current content rather than from a fixed value.
     */
    private boolean saveLayoutInfoFile_v1(JSONObject json, boolean update) {

        if (json != null) {
            try {
                // Export「formatVersion」
                json.put("formatVersion", cd.formatVersion);

                json.put("id", cd.id);
                json.put("function", cd.function);
                json.put("paperSize", cd.paperSize);
                json.put("thumbnail", cd.thumbnail);
                JSONArray array = new JSONArray();
                array.put(cd.topleft.x);
                array.put(cd.topleft.y);
                json.put("topleft", array);
                array = new JSONArray();
                array.put(cd.size.w);
                array.put(cd.size.h);
                json.put("size", array);
                json.put("version", cd.version);
                json.put("orient", cd.orient);
                json.put("defaultAddTextFontSize", FS_PS2NS(cd.defaultAddTextFontSize));
                JSONObject background = new JSONObject();
                background.put("background_file", cd.layoutBackgroundInfo.background_file);
                array = new JSONArray();
                array.put(Color.red(cd.layoutBackgroundInfo.color));
                array.put(Color.green(cd.layoutBackgroundInfo.color));
                array.put(Color.blue(cd.layoutBackgroundInfo.color));
                array.put(Color.alpha(cd.layoutBackgroundInfo.color));
                background.put("color", array);
                background.put("layout", cd.layoutBackgroundInfo.layout);
                background.put("background_file_size",
                        cd.layoutBackgroundInfo.background_file_size);
                background.put("background_file_l", cd.layoutBackgroundInfo.background_file_l);
                background.put("background_file_s", cd.layoutBackgroundInfo.background_file_s);
                json.put("backgroundData", background);

                if (cd.vergeData != null) {
                    JSONObject jsonVerge = new JSONObject();
                    jsonVerge.put("borderType", cd.vergeData.borderType);
                    jsonVerge.put("isEquablePhotoSize", cd.vergeData.isEquablePhotoSize);
                    jsonVerge.put("defaultWidth", cd.vergeData.defaultWidth);
                    jsonVerge.put("maxWidth", cd.vergeData.maxWidth);
                    jsonVerge.put("width", cd.vergeData.width);

                    json.put("vergeData", jsonVerge);
                }

                if ((cd.photoDataList != null) &&
                        (cd.photoDataList.size() > 0)) {
                    JSONArray jsonPhotoData = new JSONArray();
                    for (ContentData.PhotoData pdl : cd.photoDataList) {
                        JSONObject photoJson = new JSONObject();

                        JSONArray photoArray = new JSONArray();
                        photoArray.put(pdl.clip_topleft.x);
                        photoArray.put(pdl.clip_topleft.y);
                        photoJson.put("topleft", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.clip_size.w);
                        photoArray.put(pdl.clip_size.h);
                        photoJson.put("size", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.clip_default_topleft.x);
                        photoArray.put(pdl.clip_default_topleft.y);
                        photoJson.put("defaultTopleft", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.clip_default_size.w);
                        photoArray.put(pdl.clip_default_size.h);
                        photoJson.put("defaultSize", photoArray);

                        photoJson.put("index", pdl.clip_index);

                        photoArray = new JSONArray();
                        for (int ce = 0; ce < pdl.clip_imagePositionXIndexList.length; ce++) {
                            photoArray.put(pdl.clip_imagePositionXIndexList[ce]);
                        }
                        photoJson.put("imagePositionXIndexList", photoArray);

                        photoArray = new JSONArray();
                        for (int ce = 0; ce < pdl.clip_imagePositionYIndexList.length; ce++) {
                            photoArray.put(pdl.clip_imagePositionYIndexList[ce]);
                        }
                        photoJson.put("imagePositionYIndexList", photoArray);

                        photoJson.put("imagepath", pdl.image_imagepath);

                        photoJson.put("angle", pdl.image_angle);
                        photoJson.put("scale", pdl.image_scale);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.image_offset.x);
                        photoArray.put(pdl.image_offset.y);
                        photoJson.put("offset", photoArray);

                        photoArray = new JSONArray();
                        photoArray.put(pdl.image_defaultCenter.x);
                        photoArray.put(pdl.image_defaultCenter.y);
                        photoJson.put("defaultCenter", photoArray);

                        jsonPhotoData.put(photoJson);
                    }

                    // Export「photoDataList」
                    json.put("photoDataList", jsonPhotoData);
                }

                if ((cd.textDataList != null) &&
                        (cd.textDataList.size() > 0)) {
                    JSONArray jsonTextList = new JSONArray();

                    for (ContentData.TextData tdl : cd.textDataList) {
                        JSONObject jsonText = new JSONObject();
                        // Texts keep their ids here, which lets drawDataIdList refer to them after
                        // loading.
                        jsonText.put("id", tdl.id);
                        jsonText.put("fontName", tdl.fontName);
                        jsonText.put("fontSize", FS_PS2NS(tdl.fontSize));

                        array = new JSONArray();
                        array.put(Color.red(tdl.color));
                        array.put(Color.green(tdl.color));
                        array.put(Color.blue(tdl.color));
                        array.put(Color.alpha(tdl.color));
                        jsonText.put("color", array);

                        jsonText.put("text", tdl.text);
                        jsonText.put("alignment", tdl.alignment);
                        jsonText.put("angle", tdl.angle);
                        jsonText.put("scale", tdl.scale);
                        array = new JSONArray();
                        array.put(tdl.offset.x);
                        array.put(tdl.offset.y);
                        jsonText.put("offset", array);

                        jsonTextList.put(jsonText);
                    }
                    // Export「textDataList」
                    json.put("textDataList", jsonTextList);
                }
                if ((cd.stampDataList != null) &&
                        (cd.stampDataList.size() > 0)) {
                    JSONArray jsonStampList = new JSONArray();

                    for (ContentData.StampData sdl : cd.stampDataList) {
                    }
                    // Export「stampDataList」
                    json.put("stampDataList", jsonStampList);
                }

                // The id strings are written as they are, in drawing order, for
                // loadLayoutInfoFile_v1 to read back.
                if ((cd.drawDataIdList != null) &&
                        (cd.drawDataIdList.size() > 0)) {
                    JSONArray jsonDrawList = new JSONArray();

                    for (String id : cd.drawDataIdList) {
                        jsonDrawList.put(id);
                    }

                    // Export「drawDataIdList」
                    json.put("drawDataIdList", jsonDrawList);
                }

            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }
}
