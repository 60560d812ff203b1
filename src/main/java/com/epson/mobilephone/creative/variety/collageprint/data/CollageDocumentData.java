/*
 * Models a collage-style document as a shared list of pages, a current page index, a document type
 * and a save mode that chooses between edit and auto naming. Names are built lazily:
 * getDocumentName dispatches on the save mode to getEditSaveName or getAutoSaveName. These prefix
 * a type code to a base name formatted from the creation time stamp and cache the result, so later
 * calls return the same name until resetName clears it. The copy methods share the same page list
 * object with the source rather than copying its pages. Folder paths join the work folder and that
 * name.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CollageDocumentData implements CollagePrint.CollagePrintDefine {

    /**
     * Cached names; an empty string means not yet generated, which the name getters test with
     * isEmpty before building one.
     */
    private String mWorkFolder = "";
    private String mEditSaveName = "";
    private String mAutoSaveName = "";
    private String mSaveBaseEditName = "";
    private String mSaveBaseAutoName = "";
    /**
     * -1 marks a time stamp that is not yet set; setEditTime and setAutoTime only fill a create
     * time while it is still -1.
     */
    private long mCreateEditTime = -1;
    private long mCreateAutoTime = -1;
    private long mUpdateEditTime = -1;
    private long mUpdateAutoTime = -1;
    private String mDocumentName = "";

    /**
     * Must be a valid index into mPageDataList, because getCurrentPage and getCurrendLayoutId
     * index the list with it directly.
     */
    private int mCurrentPage;
    // save mode: 0 edit, 1 auto, 2 edit duplicate, 3 auto photo book
    private int mSaveMode;
    // document type: 0 collage, 4 disc label, 16 photo book, 18 ID photo, 20 contact print, 22 icon print
    private int mDocumentType;
    private ArrayList<CollagePageData> mPageDataList;

    public CollageDocumentData(){

    }

    /**
     * Single-page document; a null page yields an empty list, and the save mode keeps its default
     * of 0 (edit).
     */
    public CollageDocumentData(CollagePageData pdata, int type ){
        mCurrentPage = 0;
        mDocumentType = type;
        CreateDocumentData(pdata);
    }

    public CollageDocumentData(ArrayList<CollagePageData> pdata, int pageno, int type) {
        initDocumentData(pdata, pageno, type, null);
    }

    public CollageDocumentData(ArrayList<CollagePageData> pdata, int pageno, int type, CollageDataSaveFile file ) {
        initDocumentData(pdata, pageno, type, file);
    }

    /**
     * Save modes 0 and 2 restore the edit stamps and modes 1 and 3 restore the auto stamps.
     * getDocumentName then builds the name from the restored creation stamp, and while the base
     * name is empty it also overwrites the matching update stamp with the current time.
     */
    public CollageDocumentData(ArrayList<CollagePageData> pdata, CollageUserFileInfo info) {
        mCurrentPage = info.mCurrentPageNo;
        mDocumentType = info.mDataMode;
        mSaveMode = info.mSaveMode;
        if(mSaveMode == 0 || mSaveMode == 2) {
            this.mCreateEditTime = info.mCreateTimeStamp;
            this.mUpdateEditTime = info.mUpdateTimeStamp;
        }
        else if(mSaveMode == 1 || mSaveMode == 3) {
            this.mCreateAutoTime = info.mCreateTimeStamp;
            this.mUpdateAutoTime = info.mUpdateTimeStamp;
        }
        getDocumentName();

        mPageDataList = pdata;
    }

    /**
     * Same document state and shared pages, switched to edit save mode 0.
     */
    public CollageDocumentData getNewDocumentEdit(){
        CollageDocumentData newdata = getNewDocument();
        newdata.mSaveMode = 0;
        return newdata;
    }

    public CollageDocumentData getNewDocumentAuto(){
        CollageDocumentData newdata = getNewDocument();
        newdata.mSaveMode = 1;
        return newdata;
    }

    public CollageDocumentData getNewDocumentAutoForPhotoBook(){
        CollageDocumentData newdata = getNewDocument();
        newdata.mSaveMode = 3;
        return newdata;
    }

    /**
     * Shallow copy: names, stamps, folder and the page list reference are carried over, and the
     * save mode is left at 0 for the public callers to overwrite.
     */
    private CollageDocumentData getNewDocument(){
        CollageDocumentData newdata = new CollageDocumentData();

        newdata.mDocumentType = this.mDocumentType;
        newdata.mWorkFolder = this.mWorkFolder;

        newdata.mEditSaveName = this.mEditSaveName;
        newdata.mAutoSaveName = this.mAutoSaveName;

        newdata.mSaveBaseEditName = this.mSaveBaseEditName;
        newdata.mSaveBaseAutoName = this.mSaveBaseAutoName;

        newdata.mCreateEditTime = this.mCreateEditTime;
        newdata.mCreateAutoTime = this.mCreateAutoTime;

        newdata.mUpdateEditTime = this.mUpdateEditTime;
        newdata.mUpdateAutoTime = this.mUpdateAutoTime;

        newdata.mPageDataList = this.mPageDataList;
        newdata.mCurrentPage = this.mCurrentPage;

        return newdata;
    }

    public CollageDocumentData setDuplicateMode(){
        return setDuplicateMode(false);
    }

    /**
     * Copies only type, folder, pages and current page, so names stay empty and stamps stay -1.
     * The next getDocumentName therefore generates a fresh name from the current time, in mode 2
     * for a photo book and mode 0 otherwise.
     */
    public CollageDocumentData setDuplicateMode(boolean photobook){
        CollageDocumentData newdata = new CollageDocumentData();

        newdata.mDocumentType = this.mDocumentType;
        newdata.mWorkFolder = this.mWorkFolder;

        newdata.mPageDataList = this.mPageDataList;
        newdata.mCurrentPage = this.mCurrentPage;
        if(photobook){
            newdata.mSaveMode = 2;
        }
        else{
            newdata.mSaveMode = 0;
        }

        return newdata;
    }

    /**
     * With a file in mode 0, both edit stamps come from the file. In mode 1, the file's update
     * stamp becomes the auto create time and getSaveTimeStamp sets the update time to now. Other
     * modes leave the stamps at -1, so the name is built from the current time. Without a file, no
     * name is generated here.
     */
    private void initDocumentData(ArrayList<CollagePageData> pdata, int pageno, int type, CollageDataSaveFile file) {
        this.mCurrentPage = pageno;
        this.mPageDataList = pdata;
        mDocumentType = type;
        if(file != null) {
            mSaveMode = file.getSaveMode();
            if(mSaveMode == 0) {
                mCreateEditTime = file.getCreateTimeStamp();
                mUpdateEditTime = file.getUpdateTimeStamp();
            } else if(mSaveMode == 1) {
                mCreateAutoTime = file.getUpdateTimeStamp();
                mUpdateAutoTime = getSaveTimeStamp();
            }
            getDocumentName();
        }
    }

    /**
     * Clearing the caches and stamps makes the next name request build a new name from the current
     * time.
     */
    public void resetName(){
        mEditSaveName = "";
        mAutoSaveName = "";

        mSaveBaseEditName = "";
        mSaveBaseAutoName = "";

        mCreateEditTime = -1;
        mCreateAutoTime = -1;

        mUpdateEditTime = -1;
        mUpdateAutoTime = -1;
    }

    private void CreateDocumentData(CollagePageData pdata){
        mPageDataList = new ArrayList<CollagePageData>();
        if(pdata != null) {
            mPageDataList.add(pdata);
        }
    }

    public int getDocumentType() {
        return mDocumentType;
    }

    public void setDocumentType(int type) {
        mDocumentType = type;
    }

    public int getCurrentPageNo(){
        return mCurrentPage;
    }

    public CollagePageData getCurrentPage(){
        return mPageDataList.get(mCurrentPage);
    }
    public void setCurrentPageNo(int pageno){
        mCurrentPage = pageno;
    }

    public String getCurrendLayoutId() {
        return mPageDataList.get(mCurrentPage).getId();
    }

    /**
     * Keeps every page's data folder in step with the document's work folder.
     */
    public void setWorkFolder(String folder) {
        mWorkFolder = new String(folder);
        if(mPageDataList != null) {
            for (CollagePageData pdata : mPageDataList) {
                pdata.setDataFolder(folder);
            }
        }
    }

    public String getAutoSaveName() {
        return mAutoSaveName;
    }

    public void setAutoSaveName(String name) {
        mAutoSaveName = name;
    }

    public String getEditSaveName() {
        return mEditSaveName;
    }

    public void setEditSaveName(String name) {
        mEditSaveName = name;
    }

    /**
     * Joins the work folder and the edit name with the platform separator, generating the name
     * first if it is still empty.
     */
    public String getEditSaveFolder(int type) {
        return mWorkFolder + File.separator + getEditSaveName(type);
    }

    public String getAutoSaveFolder(int type) {
        return mWorkFolder + File.separator + getAutoSaveName(type);
    }

    public String getWorkFolder() {
        return mWorkFolder;
    }

    /**
     * Only types 0, 4, 16, 18, 20 and 22 get a prefix; any other type leaves the cached name empty
     * and returns "", so the next call tries again. The base name is fetched even when the name is
     * cached, which creates and caches it if empty.
     */
    public String getEditSaveName(int type) {
        String name = getSaveEditName();
        if (mEditSaveName.isEmpty()) {
            if (type == 0) {
                mEditSaveName = "CCE-" + name;
            } else if (type == 4) {
                mEditSaveName = "DLE-" + name;
            } else if (type == 16) {
                mEditSaveName = "PBE-" + name;
            } else if (type == 18) {
                mEditSaveName = "IDE-" + name;
            } else if (type == 20) {
                mEditSaveName = "CPE-" + name;
            } else if (type == 22) {
                mEditSaveName = "ICE-" + name;
            }
        }
        return mEditSaveName;
    }

    /**
     * Only types 0, 4, 16, 18 and 22 get a prefix here; any other type, including 20, leaves the
     * name empty and returns "".
     */
    public String getAutoSaveName(int type) {
        String name = getSaveAutoName();
        if (mAutoSaveName.isEmpty()) {
            if (type == 0) {
                mAutoSaveName = "CCA-" + name;
            } else if (type == 4) {
                mAutoSaveName = "DLA-" + name;
            } else if (type == 16) {
                mAutoSaveName = "PBA-" + name;
            } else if (type == 18) {
                mAutoSaveName = "IDA-" + name;
            } else if (type == 22) {
                mAutoSaveName = "ICA-" + name;
            }
        }
        return mAutoSaveName;
    }

    /**
     * Once cached, the base name no longer changes, so the creation time fixes the name for the
     * document's lifetime.
     */
    public String getSaveEditName() {
        if (mSaveBaseEditName.isEmpty()) {
            mSaveBaseEditName = getEditTitle();
        }
        return mSaveBaseEditName;
    }

    public String getSaveAutoName() {
        if (mSaveBaseAutoName.isEmpty()) {
            mSaveBaseAutoName = getAutoTitle();
        }
        return mSaveBaseAutoName;
    }

    public String getEditTitle() {
        return setEditTime(System.currentTimeMillis());
    }

    public String getAutoTitle() {
        return setAutoTime(System.currentTimeMillis());
    }

    /**
     * The create time is set only on the first call, while the update time moves on every call.
     * The title therefore follows the creation time and stays stable across saves.
     */
    private String setEditTime(long time){
        if(mCreateEditTime == -1) {
            mCreateEditTime = time;
        }
        mUpdateEditTime = time;
        return getDefaultTitle(mCreateEditTime);
    }

    private String setAutoTime(long time){
        if(mCreateAutoTime == -1) {
            mCreateAutoTime = time;
        }
        mUpdateAutoTime = time;
        return getDefaultTitle(mCreateAutoTime);
    }

    /**
     * Builds a stamp in the pattern yyyyMMdd-HHmmss in the default time zone. Calendar.MONTH is
     * zero-based, hence month + 1, and Locale.US keeps the digits ASCII.
     */
    private String getDefaultTitle(long time){
        String timestamp = "";

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        timestamp = String.format(Locale.US, "%04d%02d%02d-%02d%02d%02d",
                year,
                month + 1,
                day,
                hour,
                minute,
                second);
        return timestamp;
    }

    public ArrayList<CollagePageData> getPageDataList() {
        return mPageDataList;
    }
    public void setmPageDataList(ArrayList<CollagePageData> list){
        mPageDataList = list;
    }

    // save用
    public String getDocumentName(int mode){
        mSaveMode = mode;
        return getDocumentName();
    }
    /**
     * Forces a new name: the caches and stamps are cleared, so the name comes from the current
     * time.
     */
    public String getDocumentNewName(int mode){
        resetName();
        mSaveMode = mode;
        return getDocumentName();
    }

    public String getDocumentFolder(int mode){
        mSaveMode = mode;
        return getDocumentFolder();
    }

    /**
     * Modes 2 and 3 reuse edit and auto naming respectively; any other mode returns "" without
     * generating anything.
     */
    public String getDocumentName(){
        String name = "";
        if(mSaveMode == 0) {
            name = getEditSaveName(mDocumentType);
        }
        else if(mSaveMode == 1) {
            name = getAutoSaveName(mDocumentType);
        }
        else if(mSaveMode == 2){
            name = getEditSaveName(mDocumentType);
        }
        else if(mSaveMode == 3){
            name = getAutoSaveName(mDocumentType);
        }
        return name;
    }

    public String getDocumentFolder(){
        String folder = "";
        if(mSaveMode == 0) {
            folder = getDocumentFolderEditSave();
        }
        else if(mSaveMode == 1) {
            folder = getDocumentFolderAutoSave();
        }
        else if(mSaveMode == 2){
            folder = getDocumentFolderEditSave();
        }
        else if(mSaveMode == 3){
            folder = getDocumentFolderAutoSave();
        }
        return folder;
    }
    public String getDocumentFolderEditSave(){
        return getEditSaveFolder(mDocumentType);
    }

    public String getDocumentFolderAutoSave(){
        return getAutoSaveFolder(mDocumentType);
    }

    /**
     * An unknown mode returns 0, distinct from the -1 used for an unset stamp.
     */
    public long getCreateTimeStamp() {
        if(mSaveMode == 0) {
            return mCreateEditTime;
        }
        else if(mSaveMode == 1) {
            return mCreateAutoTime;
        }
        else if(mSaveMode == 2){
            return mCreateEditTime;
        }
        else if(mSaveMode == 3){
            return mCreateAutoTime;
        }
        return 0;
    }

    public long getUpdateTimeStamp() {
        if(mSaveMode == 0) {
            return mUpdateEditTime;
        }
        else if(mSaveMode == 1) {
            return mUpdateAutoTime;
        }
        else if(mSaveMode == 2){
            return mUpdateEditTime;
        }
        else if(mSaveMode == 3){
            return mUpdateAutoTime;
        }
        return 0;
    }

    /**
     * Returns only the cached name and never generates one, so it can be "" before getDocumentName
     * has run.
     */
    public String getSaveName() {
        if(mSaveMode == 0) {
            return mEditSaveName;
        }
        else if(mSaveMode == 1) {
            return mAutoSaveName;
        }
        else if(mSaveMode == 2){
            return mEditSaveName;
        }
        else if(mSaveMode == 3){
            return mAutoSaveName;
        }
        return "";
    }

    /**
     * Calling the title method sets the matching update stamp to the current time, which is then
     * returned. An unknown mode changes nothing and returns 0.
     */
    public long getSaveTimeStamp() {
        if(mSaveMode == 0) {
            getEditTitle();
        }
        else if(mSaveMode == 1) {
            getAutoTitle();
        }
        else if(mSaveMode == 2){
            getEditTitle();
        }
        else if(mSaveMode == 3){
            getAutoTitle();
        }

        return getUpdateTimeStamp();
    }

    public int getSaveMode(){
        return mSaveMode;
    }


    /**
     * Sums each page's estimated size, passing the document name as the file prefix; this call may
     * generate that name as a side effect.
     */
    public long getDocumentFileSizeAbout(Context context,String folder, CollagePrint cp) {
        long len = 0;
        String prefix = getDocumentName();
        for(CollagePageData pdata : mPageDataList){
            len += pdata.getPageFileSizeAbout(context, folder,prefix, cp);
        }
        return len;
    }

    /**
     * Collects image ids from every page's layout in page order; duplicates are kept.
     */
    public ArrayList<String> getImageDataIdList() {
        ArrayList<String> ids = new ArrayList<String>();
        for(CollagePageData pdata : mPageDataList){
            ArrayList<LayoutImageData> layoutImages =  pdata.getLayoutData().getImageDataList();
            for(LayoutImageData data : layoutImages) {
                ids.add(data.getId());
            }
        }
        return ids;
    }

}
