/*
 * Lists saved collage documents of one creation type from a folder and removes stray files along
 * the way. doInBackground unpacks four positional arguments and passes them to folder_search,
 * whose list goes to the callback. Entries whose settings cannot be read are deleted, matching
 * entries are split into editing and saved groups by save mode, and saved documents other than the
 * newest are removed from disk unless they share its folder name. The result holds at most one
 * saved document first, followed by the editing documents.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CollageTaskFindFiles extends JavaConcurrent<Object, Integer, ArrayList<CollageUserFileInfo>> implements CollagePrint.CollagePrintDefine{

    public interface CollageTaskFindFilesCallback {
        void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> finddatalist);
    }

    private CollageDataFile mCollageDataFile;
    /**
     * Selects which mSaveMode values count: 2 (editing) and 3 (saved) in photobook mode, 0 and 1
     * otherwise.
     */
    private boolean isPhotoBookMode;
    private CollageTaskFindFilesCallback mCollageTaskFindFilesCallback;

    public final static int SORT_TYPE_TIMESTAMP = 0;
    public final static int SORT_TYPE_FILENAME  = 1;

    /**
     * With SORT_ORDER_ASC the comparator sorts by ascending update timestamp; any other value
     * sorts descending.
     */
    public final static int SORT_ORDER_ASC = 1;
    public final static int SORT_ORDER_DESC = -1;

    public CollageTaskFindFiles(Context context, boolean photobookmode, CollageTaskFindFilesCallback callback){
        mCollageDataFile = new CollageDataFile(context);
        isPhotoBookMode = photobookmode;

        mCollageTaskFindFilesCallback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<CollageUserFileInfo> doInBackground(Object... params) {
        // params must be, in order, two Strings and two Integers; a missing or differently typed
        // argument throws here.
        String searchPath = (String)params[0];  // 作業ドキュメントフォルダー
        String rootPath = (String)params[1];    // ユーザーフォルダー
        int dataMode = (Integer)params[2];      // 作成種別
        int sortOrder = (Integer)params[3];     // 正順/逆順

        return folder_search(searchPath, rootPath, dataMode, sortOrder);
    }

    @Override
    protected void onPostExecute(ArrayList<CollageUserFileInfo> finddatalist) {
        // Callbackに通知
        if ( mCollageTaskFindFilesCallback != null ) {
            mCollageTaskFindFilesCallback.notifyCollageTaskFindFiles(finddatalist);
        }
    }

    // データ設定ファイル員一覧の取得
    private ArrayList<CollageUserFileInfo> folder_search(String searchPath, String rootPath, int dataMode, int sortOrder)
    {
        // Entries of another data mode or with any other save mode are skipped and left on disk.
        ArrayList<CollageUserFileInfo> fileInfoSortedList = new ArrayList<CollageUserFileInfo>();
        ArrayList<CollageUserFileInfo> fileInfoSaveList = new ArrayList<CollageUserFileInfo>();
        ArrayList<CollageUserFileInfo> fileInfoEditingList = new ArrayList<CollageUserFileInfo>();

        // 指定パス以下のファイルの探索
        File file = new File(searchPath);
        // A missing searchPath yields an empty list without touching anything.
        if( file.exists() ) {

            // userFolderパス以下のファイル設定ファイルを探して、配列にセット
            try {
                String[] listFile = file.list();
                if (listFile != null && listFile.length > 0) {
                    for (int i = 0; i < listFile.length; i++) {
                        String fullPathName = searchPath + File.separator + listFile[i];
                        CollageUserFileInfo fileInfo = mCollageDataFile.getUserFileInfo(fullPathName, rootPath);
                        if (fileInfo != null) {
                            // ファイルデータを取得できたら、ロードしたファイル名をセット。
                            fileInfo.mUserFilePath = fullPathName;

                            // 指定された作成種別のデータのみ対象にする
                            if (dataMode != fileInfo.mDataMode) {
                                continue;
                            }
                            if (isPhotoBookMode) {
                                if (fileInfo.mSaveMode == 2) {
                                    fileInfoEditingList.add(fileInfo);
                                } else if (fileInfo.mSaveMode == 3) {
                                    fileInfoSaveList.add(fileInfo);
                                }
                            } else {

                                if (fileInfo.mSaveMode == 0) {
                                    fileInfoEditingList.add(fileInfo);
                                } else if (fileInfo.mSaveMode == 1) {
                                    fileInfoSaveList.add(fileInfo);
                                }
                            }
                            String checkWorkFolderPath = fileInfo.mWorkFolder + File.separator + fileInfo.mFolderName;
                        } else {
                            // 設定ファイルが取得できなかった場合は誤データなので削除
                            File deleteFile = new File(fullPathName);
                            // Unreadable entries are deleted outright, not just skipped.
                            if(deleteFile.exists()) {
                                deleteFile.delete();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // リストのソート
            Collections.sort(fileInfoEditingList, new UserFileInfoSortComparator(sortOrder));
            // Saved entries are always sorted newest first, whatever sortOrder is, so index 0 is
            // the one kept.
            Collections.sort(fileInfoSaveList, new UserFileInfoSortComparator(SORT_ORDER_DESC));
        }

        // 保存済みファイルが複数の場合は最新のもののみ残して他は削除する
        if(fileInfoSaveList.size() > 0) {
            // Only the newest saved entry is returned. Older ones with a different folder name are
            // deleted, while those sharing its folder name (compared ignoring case) stay on disk
            // and are simply left out.
            fileInfoSortedList.add(fileInfoSaveList.get(0));
            String fileName = fileInfoSaveList.get(0).getFolderName();
            for(int i=1; i < fileInfoSaveList.size(); i++) {
                CollageUserFileInfo collageUserFileInfo = fileInfoSaveList.get(i);
                if(!collageUserFileInfo.getFolderName().equalsIgnoreCase(fileName)) {
                    deleteItem(collageUserFileInfo);
                }
            }
        }
            // Both accepted orders give newest first. With timestamps 1, 3 and 2, DESC sorts to 3,
            // 2, 1 and copies forward, while ASC sorts to 1, 2, 3 and copies backward, again
            // giving 3, 2, 1. Any other sortOrder sorts descending and is then reversed, giving
            // oldest first.
            if (sortOrder == SORT_ORDER_DESC) {
            for (int i = 0; i < fileInfoEditingList.size(); i++) {
                fileInfoSortedList.add(fileInfoEditingList.get(i));
            }
        } else {
            for (int i = fileInfoEditingList.size() - 1; i >= 0; i--) {
                fileInfoSortedList.add(fileInfoEditingList.get(i));
            }
        }
        return fileInfoSortedList;
    }

    /**
     * Removes a document's data file and its work folder. Only direct children of the folder are
     * deleted; File.delete does not remove a non-empty directory, so a nested subfolder with
     * contents leaves both it and the work folder in place.
     */
    private void deleteItem(CollageUserFileInfo info){

        //データファイルを消す
        String deleteUserFilePath = info.getUserFilePath();
        File deletefileinfo = new File(deleteUserFilePath);
        deletefileinfo.delete();

        // ドキュメントフォルダー全体を削除
        String deleteFolderPath = info.getWorkDocumentFolder();
        File deletefolder = new File(deleteFolderPath);
        File[] fileList = deletefolder.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, and then
        // only the data file is removed.
        if(fileList != null){
            for (File file : fileList) {
                file.delete();
            }
            deletefolder.delete();
        }

    }

    /**
     * Orders by mUpdateTimeStamp only; the no-argument constructor defaults to descending.
     */
    private class UserFileInfoSortComparator implements Comparator<CollageUserFileInfo> {
        private int mSortOrder = SORT_ORDER_DESC;	// 正順か逆順か

        public UserFileInfoSortComparator() {
            super();
            mSortOrder = SORT_ORDER_DESC;
        }

        public UserFileInfoSortComparator(int sortorder) {
            super();
            mSortOrder = sortorder;
        }

        /**
         * Returns 0 for equal timestamps.
         */
        @Override
        public int compare(CollageUserFileInfo tmpFileInfo1, CollageUserFileInfo tmpFileInfo2) {
            if (mSortOrder == SORT_ORDER_ASC) {
                return (tmpFileInfo1.mUpdateTimeStamp > tmpFileInfo2.mUpdateTimeStamp ? 1 : (tmpFileInfo1.mUpdateTimeStamp < tmpFileInfo2.mUpdateTimeStamp ? -1 : 0));
            } else {
                return (tmpFileInfo1.mUpdateTimeStamp < tmpFileInfo2.mUpdateTimeStamp ? 1 : (tmpFileInfo1.mUpdateTimeStamp > tmpFileInfo2.mUpdateTimeStamp ? -1 : 0));
            }
        }

    }
}
