/*
 * A plain holder for one saved collage document's metadata: timestamps, thumbnail path, paper
 * size, folder names, save and data modes, page counts, and parallel lists of file names and
 * sizes. The copy constructor and setData copy every field except mFormatVersion, which stays 0 in
 * a copy.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import java.io.File;
import java.util.ArrayList;

public class CollageUserFileInfo {
	
	public long 		mCreateTimeStamp;
	public long 		mUpdateTimeStamp;
	public String		mThumbnailPath;
	public int			mPaperSizeId;
	public String		mPaperSizeName;
	public String 		mWorkFolder;
	public String 		mFolderName;
	public int			mSaveMode;
	public int 			mDataMode;
	public String 		mUserFilePath;
	public int			mTotalPageCount;
	public int			mCurrentPageNo;	// Openした時のページNo
	public int			mFormatVersion;
	public ArrayList<String> 	mFileNameList;
	public ArrayList<Long> 		mFileSizeList;


	public CollageUserFileInfo(){
		mThumbnailPath = "";		// サムネイルパス
		mPaperSizeName = "";	// 用紙サイズ名称
		mWorkFolder = "";		// 作業フォルダ
		mFolderName = "";		// ドキュメント格納フォルダ
		mUserFilePath = "";		// コラージュファイルパス
		// A new record counts one page, with page 0 current.
		mTotalPageCount = 1;	// 総ページ数
		mCurrentPageNo = 0;		// 現在のページNo
		mFormatVersion = 0;
	}

	/**
	 * Package-private copy constructor. It pre-fills the strings and then takes all values from
	 * setData.
	 */
	CollageUserFileInfo(CollageUserFileInfo _data){
		mThumbnailPath = "";
		mPaperSizeName = "";
		mWorkFolder = "";
		mFolderName = "";
		mUserFilePath = "";
		setData(_data);	
	}
	
	/**
	 * 自身へ、型定義に情報設定
	 * @param _data 情報
	 */
	public void setData(CollageUserFileInfo _data){
		mCreateTimeStamp = _data.mCreateTimeStamp;
		mUpdateTimeStamp = _data.mUpdateTimeStamp;
		mThumbnailPath	= _data.mThumbnailPath;
		mPaperSizeId = _data.mPaperSizeId;
		mPaperSizeName	= _data.mPaperSizeName;
		mWorkFolder	= _data.mWorkFolder;
		mFolderName	= _data.mFolderName;
		mSaveMode = _data.mSaveMode;
		mDataMode = _data.mDataMode;
		mUserFilePath	= _data.mUserFilePath;
		mTotalPageCount =_data.mTotalPageCount;
		mCurrentPageNo = _data.mCurrentPageNo;
		// The lists are assigned by reference, so both objects share and modify the same lists.
		mFileNameList = _data.mFileNameList;
		mFileSizeList = _data.mFileSizeList;
	}

	public String getUserFilePath(){
		return mUserFilePath;
	}

	public String getWorkFolder(){
		return mWorkFolder;
	}

	public String getFolderName(){
		return mFolderName;
	}

	public String getWorkDocumentFolder(){
		// Joins the two folder names with the platform separator. For example, "work" and "doc"
		// give "work/doc" on Android. An empty folder name leaves a trailing separator.
		return mWorkFolder+ File.separator +mFolderName;
	}

	// 保存モード 1, 3 のとき自動保存
	public boolean isAutoSave(){
		return (mSaveMode == 1 || mSaveMode == 3);
	}

}
