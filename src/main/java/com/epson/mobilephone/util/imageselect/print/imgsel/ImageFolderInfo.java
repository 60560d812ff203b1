/*
 * Describes one photo folder as filled in by an ImageFinder: a running image count, up to
 * IMAGE_ID_MAX sample image ids and names used for thumbnails, and the first order value it was
 * given. addImageLastIfPossible is the only way data goes in. getId and getFileName read the
 * samples by index, and DatabaseOrderComparator sorts folders by that first order value.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.os.Build;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 画像フォルダの情報
 */
public class ImageFolderInfo {
    /**
     * Cap on the stored sample ids and names; the image count keeps growing past it.
     */
    public static final int IMAGE_ID_MAX  = 4;

    public String mFolderGroup;
    public String mCanonicalName;
    private ArrayList<Long> mImageIdList;   //MediaId
    private ArrayList<String> mImageNameList;    //画像名
    private int mImageCount;    //画像枚数
    /**
     * Stays -1 until the first addImageLastIfPossible call sets it; later calls never change it.
     */
    private int mMiniDatabaseOrder; //ミニDBのある最初のフォルダ位置

    public ImageFolderInfo(String canonicalName) {
        mImageIdList = new ArrayList<>();
        mImageNameList = new ArrayList<>();
        mFolderGroup = null;
        mCanonicalName = canonicalName;
        mMiniDatabaseOrder = -1;
    }

    public ImageFolderInfo(String folderGroup, String canonicalName) {
        mImageIdList = new ArrayList<>();
        mImageNameList = new ArrayList<>();
        mFolderGroup = folderGroup;
        mCanonicalName = canonicalName;
        mMiniDatabaseOrder = -1;
    }

    /**
     * 末尾に写真を追加
     * @param imageId 画像ID
     * @param imageName 画像名
     * @param orderID ミニDBの位置
     * @return 成功したら true, すでに最大個数登録済みなら false
     */
    public boolean addImageLastIfPossible(long imageId, String imageName, int orderID) {
        // Only the first call's orderID is kept, even if a later call passes a lower one.
        if(mMiniDatabaseOrder < 0) {
            mMiniDatabaseOrder = orderID;
        }

        // Counted before the cap check, so every offered image is counted even when it is not
        // stored.
        mImageCount++;
        if (IMAGE_ID_MAX <= mImageIdList.size()) {
            // The only false result: four samples are already stored. For example, the fifth call
            // returns false but mImageCount becomes 5.
            return false;
        } else {
            if(Build.VERSION.SDK_INT >= 29){
                //Qステータスの場合
                if(mImageIdList.size() == 0){
                    mImageIdList.add(imageId);
                    mImageNameList.add(imageName);
                }else {
                    // Names must contain a '/'. The part before the last one is compared with that
                    // of each stored name, and on a match the image is counted but not stored. For
                    // example, with /a/b/1.jpg stored, /a/b/2.jpg is skipped and /a/c/3.jpg is
                    // added, and the call returns true in both cases.
                    String filePath = imageName.substring(0,imageName.lastIndexOf("/"));   //フォルダ構成のみの名前を取得する
                    boolean isSameFile = false;
                    for (int folNum = 0; folNum < mImageNameList.size(); folNum++) {
                        String saveFile = mImageNameList.get(folNum);
                        String saveFilePath = saveFile.substring(0, saveFile.lastIndexOf("/"));
                        if(filePath.equals(saveFilePath)) {
                            isSameFile = true;
                            break;
                        }
                    }

                    if(!isSameFile) //同一フォルダにあるファイルではないので追加
                    {
                        mImageIdList.add(imageId);
                        mImageNameList.add(imageName);
                    }
                }
            }else{
                //Qより前のステータスの場合
                mImageIdList.add(imageId);
                // Below API 29 every image is stored until the cap is reached.
                mImageNameList.add(imageName);
            }
            return true;
        }
    }

    /**
     * 写真インデックス値から画像IDを取得
     * @param idx インデックス値
     * @return 画像ID
     */
    public long getId(int idx) {
        if (idx < mImageIdList.size() && 0 <= idx) {
            return mImageIdList.get(idx);
        } else {
            // -1 marks an index out of range; this is what FolderFindTask gets for a folder with
            // no stored sample.
            return -1;
        }
    }

    /**
     * 写真インデックス値からファイル名を取得
     * @param idx インデックス値
     * @return ファイル名
     */
    public String getFileName(int idx) {
        if (idx < mImageNameList.size() && 0 <= idx) {
            return mImageNameList.get(idx);
        } else {
            return null;
        }
    }
    public int getFileIdCount() {
        return mImageIdList.size();
    }

    public int getImageCount() {
        return mImageCount;
    }

    public int getMiniDatabaseOrder() {
        return mMiniDatabaseOrder;
    }

    static class DatabaseOrderComparator implements Comparator<ImageFolderInfo> {

        @Override
        public int compare(ImageFolderInfo lhs, ImageFolderInfo rhs) {
            // Sorts in ascending order of first order value; folders never given an image keep -1
            // and therefore sort first.
            int lhsOrder = lhs.getMiniDatabaseOrder();
            int rhsOrder = rhs.getMiniDatabaseOrder();

            if (lhsOrder > rhsOrder) {
                return 1;
            } else if(lhsOrder == rhsOrder) {
                return 0;
            } else {
                return -1;
            }
        }
    }


}
