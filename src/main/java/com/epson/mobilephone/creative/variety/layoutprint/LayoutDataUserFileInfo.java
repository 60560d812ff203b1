/*
 * Plain holder for one user work file's details (creation and update times, thumbnail, paper size,
 * paths, folder names and two modes), with a copy constructor that duplicates every field.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

/**
 * 作業ファイルの基本情報クラス
 */
class LayoutDataUserFileInfo {
    public long			mCreateTimeStamp;			//作業ファイル生成時間
    public long         mUpdateTimeStamp;			//作業ファイル最終更新時間
    public String		mThumbnailPath = "";        // サムネイルのパス
    public int			mPaperSizeId;
    // 用紙サイズ名称
    public String		mPaperSizeName = "";
    public String		mPath = "";
    public String       mWorkFolder = "";
    public String		mFolderName = "";
    public int          mSaveMode;
    public int          mDataMode;
    public String		mUserFilePath = "";                 //ユーザデータファイルのフルパス

    LayoutDataUserFileInfo() { }

    /**
     * Copies each field from src; the strings go through new String, which throws a
     * NullPointerException on null, so src must not have any string field set to null. The ""
     * defaults keep that true for an object whose strings were never set.
     */
    LayoutDataUserFileInfo(LayoutDataUserFileInfo src ){
        mCreateTimeStamp =src.mCreateTimeStamp;
        mUpdateTimeStamp =src.mUpdateTimeStamp;
        mThumbnailPath	 =new String(src.mThumbnailPath);
        mPaperSizeId	 =src.mPaperSizeId;
        mPaperSizeName	 =new String(src.mPaperSizeName);
        mPath			 =new String(src.mPath);
        mWorkFolder		 =new String(src.mWorkFolder);
        mFolderName		 =new String(src.mFolderName);
        mSaveMode		 =src.mSaveMode;
        mDataMode		 =src.mDataMode;
        mUserFilePath	 =new String(src.mUserFilePath);
    }

}
