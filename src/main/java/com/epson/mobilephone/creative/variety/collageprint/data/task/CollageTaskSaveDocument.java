/*
 * Saves the current collage document in the background and packs it into one file. For each page,
 * savePage gathers everything the page needs into the document folder: layout JSON and PNG files,
 * photos, background layers, stamps and custom images. It then renders or copies a page thumbnail,
 * writes the page's layout JSON and records every path in a JournalFile shared across pages. Once
 * all pages return 0, saveDoc builds a CollageUserFileInfo from the document, the first page and
 * the journal. It turns that into a header, and saveUserData writes a marker, the header size, the
 * header and every journalled file into the user folder. onPreExecute shows a spinner,
 * doInBackground keeps it up for at least SAVE_WAIT_TIME, and onPostExecute dismisses it and hands
 * the status to the callback.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHeaderData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;
import com.epson.sd.common.util.EpFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Runs as a JavaConcurrent task with no input and no progress values. Its Integer result is 0 on
 * success, or 268435456 when the header is empty or writing the packed file fails.
 */
public class CollageTaskSaveDocument extends JavaConcurrent<Void, Void, Integer> implements CollagePrint.CollageStatusCode, CollagePrint.CollagePrintDefine {

    String  LOGTAG = CollageTaskSaveDocument.class.getSimpleName();

    /**
     * Receives the status that doInBackground returned, after onPostExecute has dismissed the
     * saving dialog.
     */
    public interface CollageTaskSaveDocumentCallback {
        void notifyCollageTaskSaveDocument(int status);
    }

    private Context mContext;
    private CollagePrint mCollagePrint;
    private CollageCache mCache;
    private CollageTaskSaveDocumentCallback mCollageTaskSaveDocumentCallback;

    private static final String USER_FOLDER = "EpsonCollage";

    private static final int OBFUSCATION_MODE = 0;
    private static final String HEAD_MARK = "ECC1";
    private static final String HEADER = "head";
    private static final int FORMAT_VERSION = 1;
    private static final String WORK_FOLDER = "work";
    /**
     * Minimum time in milliseconds that the saving dialog stays visible, counted from the start of
     * doInBackground.
     */
    private static final long SAVE_WAIT_TIME = 2000;

    private ProgressDialog  mProgress = null;

    /**
     * Captured from CollagePrint in the constructor, so the task saves whichever document
     * CollagePrint held when the task was built.
     */
    CollageDocumentData  mDocumentData;
    private CollageUserFileInfo   mUserFileInfo;
    /**
     * Collects the paths produced by every page of this save. savePage checks it so that
     * backgrounds journalled by an earlier page are not deleted, and saveDoc reads its path, name
     * and size lists after the page loop.
     */
    private JournalFile mJournalFile;
    private ArrayList<CollagePageData>  mPageDataList;

    /**
     * Empty unless set elsewhere. When it is non-empty, savePage reads photos, backgrounds,
     * stamps, custom images and the thumbnail from the work folder plus this name, and copies the
     * thumbnail instead of rendering a new one.
     */
    String mDuplicateSourceName;

    /**
     * Reads the document and its page list from collagePrint at once, so CollagePrint must already
     * hold the document to save when the task is created.
     */
    public CollageTaskSaveDocument(Context context, CollagePrint collagePrint, CollageCache cache,
                                   CollageTaskSaveDocumentCallback collageTaskSaveDocumentCallback) {
        mContext = context;
        mCollagePrint = collagePrint;
        mCache = cache;
        mCollageTaskSaveDocumentCallback = collageTaskSaveDocumentCallback;
        mDocumentData = mCollagePrint.getDocumentData();
        mPageDataList = mDocumentData.getPageDataList();
        mJournalFile = new JournalFile();
        mDuplicateSourceName = "";
        mUserFileInfo = null;
        mProgress = null;
    }

    /**
     * The dialog is built from mContext, so that context must be able to host a dialog. It cannot
     * be cancelled, so the user cannot dismiss it while files are still being written.
     */
    @Override
    protected void onPreExecute() {
        String message = mContext.getResources().getString(R.string.str_saving_message);
        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.setMessage(message);
        mProgress.show();
    }

    /**
     * The null check covers the case where onPreExecute never created the dialog. The callback is
     * optional and is skipped when null.
     */
    @Override
    protected void onPostExecute(Integer status) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        if (mCollageTaskSaveDocumentCallback != null) {
            mCollageTaskSaveDocumentCallback.notifyCollageTaskSaveDocument(status);
        }
    }

    /**
     * The deadline is fixed before saving, so only the remaining time is waited. For example, a
     * 500 ms save is followed by about 1500 ms of 100 ms sleeps, and a save longer than 2000 ms
     * returns at once. An interrupt is printed and the loop keeps waiting.
     */
    @Override
    protected Integer doInBackground(Void... voids) {

        long targetMillis = System.currentTimeMillis() + SAVE_WAIT_TIME;
        int savedStatus = saveDoc();
        // 保存中表示を最低 SAVE_WAIT_TIME の間は維持する
        long  currentMillis = System.currentTimeMillis();
        while(currentMillis < targetMillis) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentMillis = System.currentTimeMillis();
        }
        return savedStatus;
    }

    /**
     * Builds the per-page file prefix with at least four zero-padded digits, using Locale.US so
     * the digits are always ASCII. For example, page 3 gives "P0003" and page 12345 gives
     * "P12345".
     */
    public static String getPageName(int pageNo) {

        return String.format(Locale.US, "P%04d",pageNo);
    }

    /**
     * Thumbnail name for a page, for example "P0003.thum" for page 3.
     */
    public static String getPageFileName_Thumbnail(int pageNo) {

        return getPageName(pageNo) + ".thum";
    }

    /**
     * Layout JSON name for a page, for example "P0003_info.json". savePage also uses it to rename
     * any "_info.json" file it copies for that page.
     */
    public static String getPageFileName_Json(int pageNo) {

        return getPageName(pageNo) + "_info.json";
    }

    /**
     * Saves the pages in order and stops at the first non-zero status. Only when every page
     * succeeded does it build the header and pack the file. It expects at least one page, because
     * page 0 supplies the paper size, thumbnail and format version.
     */
    public int saveDoc() {

        int saveStatus = 0;

        String docFolder = mDocumentData.getDocumentFolder();

        File fdoc = new File(docFolder);
        // Every page copies its files straight into this folder, so it has to exist before the
        // first page is saved.
        if (fdoc.exists() != true) {
            fdoc.mkdirs();
        }

        int pageMax = mPageDataList.size();
        for(int pageNo = 0; pageNo < pageMax; pageNo++) {

            // All pages share mJournalFile, so later pages can see the paths that earlier pages
            // recorded.
            saveStatus = savePage(mContext, mCollagePrint, mDocumentData, mDuplicateSourceName, mPageDataList.get(pageNo), pageNo, mJournalFile, mCache);
            if (saveStatus != 0) {

                break;
            }
        }

        if(saveStatus == 0) {

            // The paper size, thumbnail path and format version in the header all come from the
            // first page only.
            CollagePageData firstPageData = mPageDataList.get(0);

            CollageUserFileInfo userFileInfo = new CollageUserFileInfo();
            userFileInfo.mCreateTimeStamp = mDocumentData.getCreateTimeStamp();
            userFileInfo.mUpdateTimeStamp = mDocumentData.getSaveTimeStamp();
            userFileInfo.mPaperSizeId = firstPageData.getPaperSizeId();
            userFileInfo.mPaperSizeName = CollagePaperInfo.getPaperSizeName(mContext, userFileInfo.mPaperSizeId);
            userFileInfo.mWorkFolder = mDocumentData.getWorkFolder();
            userFileInfo.mFolderName = mDocumentData.getSaveName();
            userFileInfo.mSaveMode = mDocumentData.getSaveMode();
            userFileInfo.mDataMode = mDocumentData.getDocumentType();
            // The user file path is the user folder joined with the save name. saveUserData,
            // however, writes the packed file under the document name.
            userFileInfo.mUserFilePath = CollagePrint.getUserFolder(mContext) + File.separator + userFileInfo.mFolderName;
            userFileInfo.mTotalPageCount = mDocumentData.getPageDataList().size();
            userFileInfo.mCurrentPageNo = mDocumentData.getCurrentPageNo();
            userFileInfo.mThumbnailPath = firstPageData.getThumbnailPath();
            // These lists describe the files the journal collected across all pages, which
            // saveUserData appends after the header.
            userFileInfo.mFileNameList = mJournalFile.getFileNameList();
            userFileInfo.mFileSizeList = mJournalFile.getFileSizeList();
            userFileInfo.mFormatVersion = firstPageData.getLayoutData().getFormatVersion();

            CollageJsonHeaderData collageJsonHeaderData = new CollageJsonHeaderData();

            String header = collageJsonHeaderData.saveHeader(userFileInfo);

            try {
                // An empty header yields the failure code without anything being written.
                if(header.isEmpty() == false) {

                    saveUserData(mDocumentData.getDocumentName(), mJournalFile.getFilePathList(), mDocumentData.getDocumentFolder(), header);

                    // mUserFileInfo is set only after the packed file was written without an
                    // IOException, so getUserFileInfo stays null after a failed save.
                    mUserFileInfo = userFileInfo;

                    saveStatus = 0;
                }
                else {
                    saveStatus = 268435456;
                }
            } catch (IOException e) {

                // A write failure reported by saveUserData produces the same failure code as an
                // empty header.
                saveStatus = 268435456;

                e.printStackTrace();
            }
        }

        return saveStatus;
    }


    /**
     * Returns null until saveDoc has completed successfully.
     */
    public CollageUserFileInfo getUserFileInfo() {

        return mUserFileInfo;
    }

    /**
     * Copies one page's files into the document folder, updates the layout data to point at the
     * copies, writes the thumbnail and the layout JSON, and journals every resulting path. status
     * never changes, so it returns 0. A failed copy either leaves a path out of the lists or is
     * only printed by fcopy.
     */
    private int savePage(Context context, CollagePrint collagePrint, CollageDocumentData documentData, String duplicateSourceName, CollagePageData pageData, int pageNo, JournalFile journalFile, CollageCache cache) {

        int status = 0;
        documentData.getSaveMode();

        String editSaveFolder = documentData.getDocumentFolderEditSave();
        String autoSaveFolder = documentData.getDocumentFolderAutoSave();
        String docFolder = documentData.getDocumentFolder();
        // When duplicateSourceName is empty, this path ends in a separator and is never chosen as
        // a source.
        String saveWorkFolder = documentData.getWorkFolder() + File.separator + duplicateSourceName;
        // Destination paths for this page. They are added to the journal at the end, after the
        // thumbnail and the JSON file.
        ArrayList<String>   savedFilePath = new ArrayList<>();

        String dataFolder;
        String docName = documentData.getDocumentName();

        CollageLayoutData layoutData = pageData.getLayoutData();

        // The page JSON is always written into docFolder under the page's name, whatever folder
        // the files were read from.
        String saveJsonFilePath = docFolder + File.separator + getPageFileName_Json(pageNo);

        // Starts from the item folder of the current layout id. If that is empty and the layout
        // data names a document, it falls back to that document's data folder.
        String defaultFolder = collagePrint.getLayoutItemFolder(context,collagePrint.getCurrentLayoutId());
        if(defaultFolder.isEmpty() == true) {

            if(layoutData.getDocumentName().isEmpty() == false) {
                defaultFolder = layoutData.getDataFolder() + File.separator + layoutData.getDocumentName() + File.separator;
            }

        }

        // Chooses the folder for the page's JSON and PNG files, in this order: an existing default
        // folder, the duplicate work folder, the edit-save folder if it has this page's JSON, then
        // the auto-save folder. Otherwise it uses the default folder, which may not exist.
        if(new File(defaultFolder).exists() == true) {

            dataFolder = defaultFolder;
        }
        else if(duplicateSourceName.isEmpty() == false) {

            dataFolder = saveWorkFolder;
        }
        else {

            if(findJsonFile(editSaveFolder, getPageFileName_Json(pageNo)) == true) {

                dataFolder = editSaveFolder;
            }
            else if(findJsonFile(autoSaveFolder, getPageFileName_Json(pageNo)) == true) {

                dataFolder = autoSaveFolder;
            }
            else {
                dataFolder = defaultFolder;
            }
        }
        String savedFolder = docFolder + File.separator;
        // The result is null when dataFolder does not exist, and then no JSON or PNG files are
        // copied.
        File[] fileList = findJsonPngFiles(dataFolder);
        if(fileList != null) {
            int fileListCnt = fileList.length;

            for(int index = 0; index < fileListCnt; index++) {

                String sourceFilePath = fileList[index].getPath();
                String outName = fileList[index].getName();
                // Any "_info.json" file takes this page's name. For example, "P0000_info.json"
                // read for page 2 is saved as "P0002_info.json", and the JSON written near the end
                // of this method later overwrites it.
                if(outName.toLowerCase().contains("_info.json") == true) {
                    outName = getPageFileName_Json(pageNo);
                }
                String outFilePath = savedFolder + outName;

                // When dataFolder is already docFolder, source and target are the same file. The
                // copy is skipped but the path is still recorded.
                if(sourceFilePath.equalsIgnoreCase(outFilePath) == false) {

                    fcopy(sourceFilePath, outFilePath);
                }

                savedFilePath.add(outFilePath);
            }
        }

        ArrayList<LayoutPhotoData>  photoDataList = layoutData.getPhotoDataList();
        int photoCount = photoDataList.size();

        for(int index = 0; index < photoCount; index++) {

            LayoutPhotoData photoData = photoDataList.get(index);
            String fileName = photoData.getImagePath();
            Uri imageUri = photoData.getImageUri();

            // A photo with only a URI gets its path from the "_data" column of the content
            // resolver. If the query returns null or has no row, fileName stays empty and the
            // photo is skipped.
            if(fileName.isEmpty() == true && imageUri != null) {

                String filePath = null;

                //MediaStore.Images.Media.DATA
                String contentStore = "_data";
                String[] projection = new String[]{ contentStore };
                ContentResolver contentResolver=context.getContentResolver();
                Cursor cursor = contentResolver.query(imageUri, projection, null, null, null);

                if(cursor != null) {

                    if(cursor.moveToFirst()) {

                        filePath=cursor.getString(0);
                    }

                    // Release resource
                    cursor.close();

                    if(filePath != null) {

                        fileName = filePath;
                    }
                }
            }

            // Layouts below format version 3 keep only the file name. For example, "/a/b/c.jpg"
            // becomes "c.jpg", which getFilePath then resolves against the document.
            if(layoutData.getFormatVersion() < 3) {

                File pathToName = new File(fileName);
                fileName = pathToName.getName();
            }

            if(fileName.isEmpty() == false) {

                String photoFilePath;

                if (duplicateSourceName.isEmpty() == true) {
                    photoFilePath = collagePrint.getFilePath(fileName, documentData);
                } else {
                    photoFilePath = saveWorkFolder + File.separator + fileName;
                }
                // Each save gives the photo a new name: the page prefix, the photo index padded to
                // four digits and a random UUID, with no extension. For example, page 1 and index
                // 2 give "P0001_I0002_" followed by the UUID.
                String saveFileName = getPageName(pageNo) + String.format(Locale.US,"_I%04d_%s",photoData.getIndex(),UUID.randomUUID().toString());
                String saveFilePath = savedFolder + saveFileName;

                File srcFile = new File(photoFilePath);
                File destFile = new File(saveFilePath);
                // When the source is already in docFolder, the file is moved to its new name
                // rather than copied, so no second copy is left behind.
                if(srcFile.getParent().equalsIgnoreCase(destFile.getParent()) == true) {
                    //同一フォルダ
                    srcFile.renameTo(destFile);
                    photoData.setImagePath(saveFileName);
                    savedFilePath.add(saveFilePath);
                }
                else {
                    //異なるフォルダ
                    if(srcFile.getName().equalsIgnoreCase(photoFilePath) == false) {
                        // The image path is updated and the file journalled only when the copy
                        // succeeded. Otherwise the photo keeps its previous path.
                        boolean isSuccess = fcopy(photoFilePath, saveFilePath);
                        if (isSuccess == true) {

                            photoData.setImagePath(saveFileName);
                            savedFilePath.add(saveFilePath);
                        }
                    }
                }
            }
        }

        File documentFolder = new File(docFolder);
        // The current "g-" background files and "CB_" custom background files are collected first.
        // Whatever is not reused below is deleted, except "g-" files already journalled by an
        // earlier page, so only the backgrounds in use stay in the folder.
        String[] gBackFileList = documentFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches "g-" anywhere in the name, not only at the start.
                if(name.contains("g-") == true) {
                    return true;
                }
                return false;
            }
        });

        ArrayList<String>   gBackfileList = new ArrayList<>();

        // This relies on docFolder existing as a directory, which saveDoc arranges before any page
        // is saved. Otherwise list() would return null.
        int listCnt = gBackFileList.length;
        for(int index = 0; index < listCnt; index++) {
            gBackfileList.add(docFolder + File.separator + gBackFileList[index]);
        }

        String[] cfgFileList = documentFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches "CB_" anywhere in the name.
                if(name.contains("CB_") == true) {
                    return true;
                }
                return false;
            }
        });

        ArrayList<String>   cfgfileList = new ArrayList<>();

        listCnt = cfgFileList.length;
        for(int index = 0; index < listCnt; index++) {
            cfgfileList.add(docFolder + File.separator + cfgFileList[index]);
        }

        LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
        // In ID photo mode the background is forced to plain white. The image branch below is then
        // skipped, so every collected "g-" and "CB_" file becomes a deletion candidate.
        if(mCollagePrint.isModeIDPhoto() == true) {

            backgroundData.setColor(Color.WHITE);
        }

        // A color background copies no files and leaves both candidate lists whole.
        if(backgroundData.isColor() == false) {

            String srcFile;

            // A custom background consists of four files, each copied into docFolder under its
            // custom name.
            if(backgroundData.isCustom() == true) {

                String customSrcPathI = backgroundData.getCustomPathI();
                String customSrcPathL = backgroundData.getCustomPathL();
                String customSrcPathS = backgroundData.getCustomPathS();
                String customSrcPathJ = backgroundData.getCustomPathJ();

                String customDstPathI = docFolder + File.separator + backgroundData.getCustomNameI();
                String customDstPathL = docFolder + File.separator + backgroundData.getCustomNameL();
                String customDstPathS = docFolder + File.separator + backgroundData.getCustomNameS();
                String customDstPathJ = docFolder + File.separator + backgroundData.getCustomNameJ();

                if(duplicateSourceName.isEmpty() == true) {

                    File checkCustomBackPath = new File(customSrcPathI);
                    File checkCustomBackPathL = new File(customSrcPathL);
                    File checkCustomBackPathS = new File(customSrcPathS);
                    File checkCustomBackPathJ = new File(customSrcPathJ);

                    // The four files are copied only when all four sources exist. Each destination
                    // is taken out of cfgfileList so the cleanup below keeps it.
                    if(checkCustomBackPath.exists() == true &&
                            checkCustomBackPathL.exists() == true &&
                            checkCustomBackPathS.exists() == true &&
                            checkCustomBackPathJ.exists() == true) {

                        String[] customPathSource = {customSrcPathI, customSrcPathL, customSrcPathS, customSrcPathJ};
                        String[] customPathDestination = {customDstPathI, customDstPathL, customDstPathS, customDstPathJ};
                        int customCount = customPathSource.length;
                        for(int index = 0; index < customCount; index++) {

                            if(customPathSource[index].equalsIgnoreCase(customPathDestination[index]) == false) {

                                fcopy(customPathSource[index], customPathDestination[index]);
                            }

                            int listSize = cfgfileList.size();
                            for (int i = 0; i < listSize; i++) {

                                String cfgFile = cfgfileList.get(i);
                                if (cfgFile.equalsIgnoreCase(customPathDestination[index]) == true) {
                                    // The break right after remove ends the inner loop, so the
                                    // shrinking list is never indexed past its new size.
                                    cfgfileList.remove(cfgFile);
                                    break;
                                }
                            }
                            savedFilePath.add(customPathDestination[index]);
                        }

                    } else {

                        // The sources are gone. If all four copies already sit in docFolder, they
                        // are recorded as they are.
                        File copied_checkCustomBackPathI = new File(customDstPathI);
                        File copied_checkCustomBackPathL = new File(customDstPathL);
                        File copied_checkCustomBackPathS = new File(customDstPathS);
                        File copied_checkCustomBackPathJ = new File(customDstPathJ);

                        if (copied_checkCustomBackPathI.exists() == true &&
                                copied_checkCustomBackPathL.exists() == true &&
                                copied_checkCustomBackPathS.exists() == true &&
                                copied_checkCustomBackPathJ.exists() == true) {

                            // 保存先に既にあるファイルをそのまま使う
                            savedFilePath.add(customDstPathI);
                            savedFilePath.add(customDstPathL);
                            savedFilePath.add(customDstPathS);
                            savedFilePath.add(customDstPathJ);
                        }

                        // Clearing the list keeps every "CB_" file in the folder on this path,
                        // even when not all four copies were found.
                        cfgfileList.clear();
                    }
                }
                else {

                    // When duplicating, the four files are copied from the work folder without
                    // checking that they exist, and all four destinations are recorded whatever
                    // the copy result.
                    String[] customPathSource = {saveWorkFolder + File.separator + backgroundData.getCustomNameI(),
                            saveWorkFolder + File.separator + backgroundData.getCustomNameL(),
                            saveWorkFolder + File.separator + backgroundData.getCustomNameS(),
                            saveWorkFolder + File.separator + backgroundData.getCustomNameJ()};
                    String[] customPathDestination = {customDstPathI, customDstPathL, customDstPathS, customDstPathJ};
                    int customCount = customPathSource.length;

                    for(int index = 0; index < customCount; index++) {

                        fcopy(customPathSource[index], customPathDestination[index]);

                        savedFilePath.add(customPathDestination[index]);
                    }
                }
            }
            else {

                String backImageName = backgroundData.getBackgroundFileName();
                // The name needs at least three characters. The first three are replaced by the
                // layer prefixes, so for example "g-Xsky.png" yields "g-Lsky.png" and
                // "g-Ssky.png".
                String backImageNamePart = backImageName.substring(3);
                // L Layer
                String backImageNameL = "g-L" + backImageNamePart;
                // S Layer
                String backImageNameS = "g-S" + backImageNamePart;

                String srcFileL;
                String srcFileS;

                if (duplicateSourceName.isEmpty() == true) {

                    if(backgroundData.isDownloadFormat() == true) {

                        // No separator is inserted between the download folder and the category
                        // folder name.
                        srcFile = backgroundData.getDownloadFolder() + backgroundData.getCategoryFolderName() + File.separator;

                        srcFileL = srcFile + backImageNameL;
                        srcFileS = srcFile + backImageNameS;
                    }
                    else {

                        srcFileL = collagePrint.getFilePath(backImageNameL, documentData);
                        srcFileS = collagePrint.getFilePath(backImageNameS, documentData);
                    }
                } else {
                    srcFileL = saveWorkFolder + File.separator + backImageNameL;
                    srcFileS = saveWorkFolder + File.separator + backImageNameS;
                }
                String dstFileL = docFolder + File.separator + backImageNameL;
                String dstFileS = docFolder + File.separator + backImageNameS;

                // When a layer file is missing, optimizeBackgroundFilePath tries the .png/.jpg
                // twin instead, but the destination keeps the original name.
                String[] bgSourcePath = new String[]{optimizeBackgroundFilePath(srcFileL), optimizeBackgroundFilePath(srcFileS)};
                String[] backgroundFile = new String[]{dstFileL, dstFileS};
                int bgCount = bgSourcePath.length;

                for (int index = 0; index < bgCount; index++) {

                    if (bgSourcePath[index].equalsIgnoreCase(backgroundFile[index]) == false) {

                        fcopy(bgSourcePath[index], backgroundFile[index]);
                    }

                    int listSize = gBackfileList.size();
                    for(int i = 0; i < listSize; i++) {

                        String gBackFile = gBackfileList.get(i);
                        if(gBackFile.equalsIgnoreCase(backgroundFile[index]) == true) {

                            // A background kept in use is removed from the candidates so it is not
                            // deleted below. The break keeps the loop from reading past the
                            // shortened list.
                            gBackfileList.remove(gBackFile);
                            break;
                        }
                    }
                    savedFilePath.add(backgroundFile[index]);
                }
            }
        }

        // Leftover "g-" files are deleted unless the journal already holds them, which happens
        // when an earlier page of this save used that background.
        int listSize = gBackfileList.size();
        for(int index = 0; index < listSize; index++) {

            String gBackFile = gBackfileList.get(index);
            if (journalFile.getFilePathList().contains(gBackFile) == true) {
                continue;
            }
            File file = new File(gBackFile);
            file.delete();
        }

        // Leftover "CB_" files are deleted without any journal check.
        listSize = cfgfileList.size();
        for(int index = 0; index < listSize; index++) {

            String cfgFile = cfgfileList.get(index);
            File file = new File(cfgFile);
            file.delete();
        }

        ArrayList<LayoutStampData> stampDataList = layoutData.getStampDataList();
        // A null stamp list is treated as having no stamps.
        int stampCount = stampDataList == null ? 0 : stampDataList.size();
        for(int index = 0; index < stampCount; index++) {

            LayoutStampData stampData = stampDataList.get(index);
            String stampNo = stampData.getStampNo();
            String categoryNo = stampData.getCategoryNo();
            String defaultStampPath;

            if(duplicateSourceName.isEmpty() == true) {

                // A stamp already in docFolder under its number is reused. Otherwise getStampPath
                // supplies the source, and a non-empty result renames stampNo to that file's name
                // so the layout points at the copy in docFolder.
                defaultStampPath = docFolder + File.separator + stampNo;

                File defaultStampFile = new File(defaultStampPath);

                if(defaultStampFile.exists() == false) {

                    defaultStampPath = collagePrint.getStampPath(mContext, stampNo, categoryNo, documentData);
                    defaultStampFile = new File(defaultStampPath);
                    if(defaultStampPath.isEmpty() == false) {
                        stampNo = defaultStampFile.getName();
                    }
                }
            }
            else {

                defaultStampPath = saveWorkFolder + File.separator + stampNo;
            }

            String sourceStampFile = defaultStampPath;
            String destinationStampFilePath = docFolder + File.separator + stampNo;
            // An empty source path copies nothing and journals nothing, but setStampNo below still
            // runs with the unchanged number.
            if(sourceStampFile.isEmpty() == false) {
                if(sourceStampFile.equalsIgnoreCase(destinationStampFilePath) == false) {

                    fcopy(sourceStampFile, destinationStampFilePath);
                }
                savedFilePath.add(destinationStampFilePath);
            }

            stampData.setStampNo(stampNo);
        }

        ArrayList<LayoutImageData> imageDataList = layoutData.getImageDataList();

        int imageDataSize = imageDataList == null ? 0 : imageDataList.size();
        for(int index = 0; index < imageDataSize; index++) {

            LayoutImageData imageData = imageDataList.get(index);

            // Each custom image has four files: the image, its JSON and two thumbnails. They are
            // read from the image's id folder under the custom image folder, or from the work
            // folder when duplicating. All four are copied and journalled whatever each copy
            // returns.
            if(imageData.isCustomImage() == true) {

                String sourceCustomImagePath;
                String sourceJsonPath;
                String sourceIconPath;
                String sourceIconPathApf;

                String destinationCustomImagePath;
                String destinationJsonPath;
                String destinationIconPath;
                String destinationIconPathApf;

                String customImageFileName = imageData.getCustomImageFileName();
                String customJsonName = imageData.getCustomJsonName();
                String customImageThumbnailName = imageData.getCustomImageThumbnailName();
                String customIconNameApf = imageData.getCustomImageThumbnailNameApf();

                if (duplicateSourceName.isEmpty() == true) {

                    String id = imageData.getId();
                    String folderName = CollagePrint.getCustomImageFolder(mContext);
                    String customImageTemplatePath = folderName + File.separator + id + File.separator;

                    sourceCustomImagePath = customImageTemplatePath + customImageFileName;
                    sourceJsonPath = customImageTemplatePath + customJsonName;
                    sourceIconPath = customImageTemplatePath + imageData.getCustomImageThumbnailName();
                    sourceIconPathApf = customImageTemplatePath + imageData.getCustomImageThumbnailNameApf();
                } else {

                    sourceCustomImagePath = saveWorkFolder + File.separator + customImageFileName;
                    sourceJsonPath = saveWorkFolder + File.separator + customJsonName;
                    sourceIconPath = saveWorkFolder + File.separator + imageData.getCustomImageThumbnailName();
                    sourceIconPathApf = saveWorkFolder + File.separator + imageData.getCustomImageThumbnailNameApf();
                }

                destinationCustomImagePath = docFolder + File.separator + customImageFileName;
                destinationJsonPath = docFolder + File.separator + customJsonName;
                destinationIconPath = docFolder + File.separator + customImageThumbnailName;
                destinationIconPathApf = docFolder + File.separator + customIconNameApf;

                fcopy(sourceCustomImagePath, destinationCustomImagePath);
                fcopy(sourceJsonPath, destinationJsonPath);
                fcopy(sourceIconPath, destinationIconPath);
                fcopy(sourceIconPathApf, destinationIconPathApf);

                savedFilePath.add(destinationCustomImagePath);
                savedFilePath.add(destinationJsonPath);
                savedFilePath.add(destinationIconPath);
                savedFilePath.add(destinationIconPathApf);
            }
        }

        // レイアウトサムネイルイメージ生成
        if(duplicateSourceName.isEmpty() == true) {

            // Draws the page with the same engine used for display, into an off-screen bitmap for
            // the thumbnail.
            CollagePrintDrawEngine canvas = new CollagePrintDrawEngine(context, CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY,
                    CollagePrintDrawEngine.DRAW_PAPER.DARW_PS, CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY, CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
                    CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL,
                    pageData, docName, collagePrint, cache);

            // 1ページ目の用紙サイズを使う
            CollagePageData templatePageData = documentData.getPageDataList().get(0);
            TYPE_RECT paperRect = templatePageData.getPaperData().getPaperBL(templatePageData.getOrient());

            // Scales the paper to fit within 512 by 512 while keeping its aspect ratio. For
            // example, a 1000 by 1500 paper gives scaleX 0.512 and scaleY about 0.341, so the
            // canvas is 341 by 512.
            float scaleX = 512.0f / paperRect.width();
            float scaleY = 512.0f / paperRect.height();
            float scaleBase = scaleX < scaleY ? scaleX : scaleY;
            int canvasWidth = (int)(paperRect.width() * scaleBase);
            int canvasHeight = (int)(paperRect.height() * scaleBase);

            String thumbnailFileName = getPageFileName_Thumbnail(pageNo);
            String thumbnailPath = docFolder + File.separator + thumbnailFileName;

            Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasTag = new Canvas(bitmap);
            // Clears the new bitmap to fully transparent before drawing.
            canvasTag.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Saving mode is on only while the engine loads the contents and draws the page.
            mCollagePrint.setSavingMode(true);

            canvas.setDrawLayoutCanvasSize(canvasTag.getWidth(), canvasTag.getHeight());
            canvas.loadContents();
            canvas.drawLayoutCanvas(canvasTag);

            String resultBitmap = CollageImageLoader.saveBitmapToPngThumbnail(bitmap, thumbnailPath);

            // A null result from saving the PNG means no thumbnail: the layout thumbnail is left
            // unchanged and nothing is journalled.
            if(resultBitmap != null) {

                layoutData.setThumbnail(thumbnailFileName);

                journalFile.addFile(thumbnailPath);
            }

            mCollagePrint.setSavingMode(false);
        }
        else {

            String thumbnailFileName = getPageFileName_Thumbnail(pageNo);
            String thumbnailPath;
            String destThumbnailPath;

            int formatVersion = layoutData.getFormatVersion();

            if(formatVersion < 3) {

                // Layouts below format version 3 take their thumbnail from duplicateSourceName
                // plus ".jpg". The layout is pointed at the page's ".thum" name, since the file is
                // copied to that name.
                thumbnailPath = saveWorkFolder + File.separator + duplicateSourceName + ".jpg";
                layoutData.setThumbnail(thumbnailFileName);
            }
            else {

                thumbnailPath = saveWorkFolder + File.separator + thumbnailFileName;
            }
            destThumbnailPath = docFolder + File.separator + thumbnailFileName;

            fcopy(thumbnailPath, destThumbnailPath);

            // The thumbnail path is journalled even if the copy failed.
            journalFile.addFile(destThumbnailPath);
        }

        CollageJsonLayoutData collageJsonLayoutData = mCollagePrint.getCollageJsonLayoutData();

        int formatVersion = layoutData.getFormatVersion();

        // Layouts at format version 3 or higher are written directly. Older layouts are first
        // converted with saveNewLayout, and only if that succeeds are they marked version 3 and
        // written again to the same path.
        if(formatVersion >= 3) {

            collageJsonLayoutData.saveLayoutData(layoutData, saveJsonFilePath, documentData.getDocumentType());

        }
        else {
            boolean jsonSaved = collageJsonLayoutData.saveNewLayout(layoutData, saveJsonFilePath);
            if (jsonSaved == true) {

                layoutData.setFormatVersion(3);

                collageJsonLayoutData.saveLayoutData(layoutData, saveJsonFilePath, documentData.getDocumentType());
            }
        }

        // Per page, the journal receives the thumbnail first, then the page JSON, then the paths
        // gathered in savedFilePath.
        journalFile.addFile(saveJsonFilePath);

        for(String path:savedFilePath) {

            journalFile.addFile(path);
        }

        return status;
    }

    /**
     * Copies with a 1 MiB size argument. It returns false on IOException after printing it, and
     * most callers ignore the result.
     */
    private boolean fcopy(String sourceFilePath, String destinationFilePath) {

        boolean result;

        try {

            EpFile.copy(sourceFilePath, destinationFilePath, 1024 * 1024);

            result = true;

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Checks whether the folder holds a file with exactly this name, ignoring case. A missing or
     * unreadable folder gives false.
     */
    private boolean findJsonFile(String fileFolder, String fileName) {

        boolean find = false;

        File dirFile = new File(fileFolder);
        File[] files = dirFile.listFiles();

        if(files != null) {

            int cnt = files.length;
            for(int i = 0; i < cnt; i++) {

                String path = files[i].getName();

                if(path.equalsIgnoreCase(fileName) == true) {

                    find = true;
                    break;
                }
            }
        }

        return find;
    }

    /**
     * Lists files whose names contain ".json" or ".png" anywhere, ignoring case. The result is
     * null when the folder does not exist.
     */
    private File[] findJsonPngFiles(String fileFolder) {

        File[] fileList;

        File dirFile = new File(fileFolder);
        fileList = dirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if(name.toLowerCase().contains(".json") == true ||
                        name.toLowerCase().contains(".png") == true) {
                    return true;
                }
                return false;
            }
        });

        return fileList;
    }

    /**
     * Returns the path unchanged if the file exists. Otherwise it swaps a .png extension for .jpg
     * or the reverse, without checking that the swapped file exists. For example, a missing
     * "/x/g-Lsky.png" becomes "/x/g-Lsky.jpg". Other extensions, and names with no dot, are
     * returned unchanged.
     */
    private String optimizeBackgroundFilePath(String orgFilePath) {

        File orgFile = new File(orgFilePath);
        String destinationFilePath;

        if(orgFile.exists() == true) {

            destinationFilePath = orgFilePath;
        }
        else {

            int extensionIndex;
            File destinatioFile = new File(orgFilePath);
            String orgFileName = destinatioFile.getName();
            String baseFolder = destinatioFile.getParent();

            extensionIndex = orgFileName.lastIndexOf(".");
            if(extensionIndex >= 0) {

                String baseFileName = orgFileName.substring(0, extensionIndex);
                String extension = orgFileName.substring(extensionIndex);

                if(extension.equalsIgnoreCase(".png") == true) {

                    extension = ".jpg";
                }
                else if(extension.equalsIgnoreCase(".jpg") == true) {

                    extension = ".png";
                }

                destinationFilePath = baseFolder + File.separator + baseFileName + extension;
            }
            else {

                destinationFilePath = orgFilePath;
            }
        }

        return destinationFilePath;
    }

    /**
     * Writes the packed file as the marker bytes, then the header length as an 8-byte big-endian
     * long, then the bytes of headerPath and of each source path in list order. headerPath is
     * inserted at the front of the list that the caller passed in.
     */
    private void saveUserData(String saveFileName, ArrayList<String> sourcePathList, String docFolder, String headerPath) throws IOException {

        // File.length gives 0 when no file exists at headerPath.
        long headerSize = new File(headerPath).length();
        byte [] headerSizeInArray = ByteBuffer.allocate( 8 ).putLong( headerSize ).array();
        byte[] headerMark = new byte[0];
        //format checker
        try {
            // UTF-8 is always available in Java, so the catch only guards the checked exception.
            headerMark = "ECC3".getBytes( "UTF-8" );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String saveFolderPath = CollagePrint.getUserFolder(mContext);
        File saveFolder = new File(saveFolderPath);
        if(saveFolder.exists() != true) {
            saveFolder.mkdirs();
        }

        // FileOutputStream truncates any existing file with this name, so a new save replaces the
        // previous packed file.
        String saveFilePath = saveFolderPath + File.separator + saveFileName;

        File outputZipFile = new File(saveFilePath);
        FileChannel srcChannel = null;
        FileChannel outChannel = null;

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputZipFile);

            //nio
            outChannel = fileOutputStream.getChannel();
            outChannel.write( ByteBuffer.wrap(headerMark) );
            outChannel.write( ByteBuffer.wrap(headerSizeInArray) );
            sourcePathList.add(0, headerPath);
            // One 16 KiB direct buffer is reused for every file: it is cleared before each read
            // and flipped before each write, so only the bytes just read are written.
            ByteBuffer buffer = ByteBuffer.allocateDirect( 16 * 1024);
            for(String sourcePath: sourcePathList) {
                srcChannel = getSrcChannel( sourcePath );

                while(true) {
                    buffer.clear();
                    // read returns -1 at the end of a source file, which moves the loop on to the
                    // next file.
                    if(srcChannel.read( buffer ) < 0 ) {
                        break;
                    }
                    buffer.flip();

                    outChannel.write( buffer );
                }
            }

        } catch (IOException e) {
            // Write errors are printed and passed on, so saveDoc reports the failure.
            e.printStackTrace();
            // Write errors are rethrown after printing, and saveDoc maps them to the failure code.
            throw e;
        }
        finally {
            try {
                if( srcChannel != null ) {
                    srcChannel.close();
                }
            }
            catch( IOException e ) {
                // Failures while closing become unchecked RuntimeExceptions, which saveDoc does
                // not catch.
                throw new RuntimeException( e );
            }
            try {
                if( outChannel!= null ) {
                    outChannel.close();
                }
            }
            catch( IOException e ) {
                throw new RuntimeException( e );
            }
        }
    }

    /**
     * Opens a file for reading and returns its channel, which saveUserData then reads to the end.
     */
    private FileChannel
    getSrcChannel( String sourcePath ) throws IOException {
        FileInputStream inputStream = new FileInputStream( sourcePath );
        return inputStream.getChannel();
    }

}
