package com.epson.mobilephone.creative.variety.layoutprint;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 作品ファイルの検索
 */
class FindFilesTask extends AsyncTask<Object, Integer, ArrayList<LayoutDataUserFileInfo>> {

    private FindFilesTaskCallback mFindFilesTaskCallback;
    private LayoutDataFile mLayoutDataFile;

    public static final int SORT_ORDER_ASC = 1;
    public static final int SORT_ORDER_DESC = -1;
    public static final int SORT_TYPE_TIMESTAMP = 0;
    public static final int SORT_TYPE_FILENAME = 1;

    FindFilesTask(LayoutDataFile layoutDataFile, FindFilesTaskCallback findFilesTaskCallback) {
        mLayoutDataFile = layoutDataFile;
        mFindFilesTaskCallback = findFilesTaskCallback;
    }

    /**
     * タスクのキャンセル
     */
    public void cancelTask() {
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * 作品一覧生成
     */
    @Override
    protected ArrayList<LayoutDataUserFileInfo> doInBackground(Object... params) {
        String workFolder = (String)params[0];
        String userFolder = (String)params[1];
        int mode = (Integer)params[2];
        int order = (Integer)params[3];
        return folder_search(workFolder, userFolder, mode, order);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(ArrayList<LayoutDataUserFileInfo> result) {
        if (mFindFilesTaskCallback != null) {
            mFindFilesTaskCallback.notifyFindFilesTask(result);
        }
    }

    /**
     * Builds the list shown to the user: at most one auto-saved item comes first, followed by the
     * regular saves. Auto-saves older than the newest one are deleted as a side effect.
     */
    private ArrayList<LayoutDataUserFileInfo> folder_search(String workFolder, String userFolder, int dataMode, int order) {
        ArrayList<LayoutDataUserFileInfo> retList = new ArrayList<>();
        ArrayList<LayoutDataUserFileInfo> retList_tmp = new ArrayList<>();   // 保存データ
        ArrayList<LayoutDataUserFileInfo> retList_fol_tmp = new ArrayList<>();   // 自動保存データ

        File object = new File(workFolder);
        if (object.exists()) {
            // ユーザーファイル検索
            try {
                String[] folders = object.list();
                if (folders != null && folders.length > 0) {
                    for (int i=0; i<folders.length; i++) {
                        String path = workFolder + File.separator + folders[i];
                        LayoutDataUserFileInfo info = mLayoutDataFile.getUserFileInfo(path, userFolder);
                        if (info != null) {
                            // 作品ファイルまでのパスをセット
                            info.mUserFilePath = path;
                            // 動作モードの確認
                            if (dataMode == info.mDataMode) {
                                // A save mode other than 0 or 1 goes into neither list, so that
                                // entry is silently left out of the result.
                                if(info.mSaveMode == 0) {
                                    // 保存の作品
                                    retList_tmp.add(info);
                                }
                                else if(info.mSaveMode == 1) {
                                    // 自動保存の作品
                                    retList_fol_tmp.add(info);
                                }

                                String infoFolder = info.mWorkFolder + File.separator + info.mFolderName;
                            }
                        }
                        else {
                            File deleteFile = new File(path);
                            if(deleteFile.exists()) {
                                // An entry that getUserFileInfo cannot read is deleted from the
                                // work folder, so unreadable files are not offered again.
                                deleteFile.delete();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Collections.sort(retList_tmp, new UserFileInfoSortComparator(order));	//保存をソート
            // Auto-saves are always sorted newest first, whatever order was asked for, so index 0
            // is the one kept.
            Collections.sort(retList_fol_tmp, new UserFileInfoSortComparator(-1));	//自動保存をソート

        }
        // This also runs when the work folder does not exist. In that case both lists are empty
        // and an empty list is returned.
        if (retList_fol_tmp.size() > 0) {
            //最新の自動保存は一番上に追加
            LayoutDataUserFileInfo info;
            info = retList_fol_tmp.get(0);
            retList.add(info);

            //2つ目以降は削除
            for (int i = 1; i < retList_fol_tmp.size(); i++) {
                info = retList_fol_tmp.get(i);
                deleteItem(userFolder, info);
            }
        }
        // With order -1 the saves were already sorted newest first and are added as they are. For
        // any other order the ascending sort is walked backwards, so either way newest comes
        // first.
        if(order == -1){
            //保存はソート順に追加
            for(int i=0; i < retList_tmp.size(); i++){
                retList.add(retList_tmp.get(i));
            }
        } else {
            //保存はソートの逆順に追加
            for(int i= retList_tmp.size()-1; i>=0; i--){
                retList.add(retList_tmp.get(i));
            }
        }
        return retList;
    }


    // 指定した作品の削除
    private void deleteItem(String userFolder,LayoutDataUserFileInfo userFileInfo) {

        try {
            // The LayoutInfo is built only from the update timestamp so that deletetUserFile can
            // locate the item.
            LayoutInfo layoutInfo = new LayoutInfo(userFileInfo.mUpdateTimeStamp);
            mLayoutDataFile.deletetUserFile(layoutInfo, userFolder, userFileInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts by update timestamp only. Order 1 is ascending; any other value is descending.
     */
    private class UserFileInfoSortComparator implements Comparator<LayoutDataUserFileInfo> {

        private int mSortOrder;

        public UserFileInfoSortComparator(){
            this.mSortOrder = -1;
        }

        public UserFileInfoSortComparator(int order){
            this.mSortOrder = order;
        }

        @Override
        public int compare(LayoutDataUserFileInfo lhs, LayoutDataUserFileInfo rhs) {
            // The comparator never returns 0. Equal timestamps give 1 in both directions, which
            // breaks the Comparator contract, so the relative order of ties is not stable.
            int result = -1;

            if (mSortOrder == 1) {
                if (lhs.mUpdateTimeStamp >= rhs.mUpdateTimeStamp) {
                    result = 1;
                }
            } else {
                if (lhs.mUpdateTimeStamp <= rhs.mUpdateTimeStamp) {
                    result = 1;
                }
            }

            return result;


        }
    }

    /**
     * コールバックインターフェース
     */
    public interface FindFilesTaskCallback {
        void notifyFindFilesTask(ArrayList<LayoutDataUserFileInfo> list);
    }
}
