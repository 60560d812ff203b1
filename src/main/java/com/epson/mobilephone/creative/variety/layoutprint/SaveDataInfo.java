/*
 * Serializable record of one saved layout's metadata: format version, mode values, offsets, folder
 * and paper size names, path names, creation and update timestamps, save names and a paper size
 * id. Each getter and setter stores or returns the value as given, with no validation. The two
 * list fields start as empty lists. Their getters and setters hand over the list object itself, so
 * a list passed in or returned stays shared with this record.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveDataInfo implements Serializable {

	/**
	 * Fixed at 1, so instances serialized before a compatible field change still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int mformatVersion;
	private int mObfuscationMode;
	private int mOffseThumbnail;
	/**
	 * Starts empty rather than null. setOffsetImage replaces the list object instead of copying
	 * it.
	 */
	private ArrayList<Integer> mOffsetImage = new ArrayList<Integer>();
	private int mOffsetJson;
	private String mFolderName;
	private String mPaperSizeName;
	/**
	 * Starts empty rather than null. setPathName stores the caller's list object, so later changes
	 * to that list show up here.
	 */
	private ArrayList<String> mPathName = new ArrayList<String>();
	private long mCreateTimeStamp;
	private long mUpdateTimeStamp;
	private int mTypeMode;
	private int mSaveMode;
	private String mAutoSaveName;
	private String mEditSaveName;
	private int mPaperSizeId;

	/**
	 * All fields except the two lists start at 0 or null until their setters are called.
	 */
	public SaveDataInfo()
	{

	}

	public String getFolderName()
	{
		return mFolderName;
	}

	public void setFolderName(String folderName)
	{
		mFolderName = folderName;
	}

	public int getMformatVersion()
	{
		return mformatVersion;
	}
	public void setMformatVersion(int mVersion)
	{
		mformatVersion = mVersion;
	}

	public int getObfuscationMode()
	{
		return mObfuscationMode;
	}
	public void setObfuscationMode(int obfusMode)
	{
		mObfuscationMode = obfusMode;
	}

	public int getOffseThumbnail()
	{
		return mOffseThumbnail;
	}
	public void setOffseThumbnail(int Offset)
	{
		mOffseThumbnail = Offset;
	}

	public  ArrayList<Integer> getOffsetImage()
	{
		return mOffsetImage;
	}
	public void setOffsetImage(ArrayList<Integer> OffsetList)
	{
		mOffsetImage = OffsetList;
	}

	public int getOffsetJson()
	{
		return mOffsetJson;
	}
	public void setOffsetJson(int offsetJson)
	{
		mOffsetJson = offsetJson;
	}

	public String getPaperSizeName()
	{
		return mPaperSizeName;
	}
	public void setPaperSizeName(String sizeName)
	{
		mPaperSizeName = sizeName;
	}

	public ArrayList<String> getPathName()
	{
		return mPathName;
	}

	public void setPathName(ArrayList<String> pathNameList)
	{
		mPathName = pathNameList;
	}

	public long getCreateTimeStamp()
	{
		return mCreateTimeStamp;
	}

	public void setCreateTimeStamp(long createTimeStamp)
	{
		mCreateTimeStamp = createTimeStamp;
	}

	public long getUpdateTimeStamp()
	{
		return mUpdateTimeStamp;
	}

	public void setUpdateTimeStamp(long updateTimeStamp)
	{
		mUpdateTimeStamp = updateTimeStamp;
	}

	public int getTypeMode()
	{
		return mTypeMode;
	}

	public void setTypeMode(int  typeMode)
	{
		mTypeMode = typeMode;
	}

	public int getSaveMode()
	{
		return  mSaveMode;
	}
	public void setSaveMode(int saveMode)
	{
		mSaveMode = saveMode;
	}

	public String getAutoSaveName()
	{
		return mAutoSaveName;
	}
	public void setAutoSaveName(String autoSaveFolderd)
	{
		mAutoSaveName = autoSaveFolderd;
	}

	public String getEditSaveName()
	{
		return mEditSaveName;
	}
	public void setEditSaveName(String editSaveFolderName)
	{
		mEditSaveName = editSaveFolderName;
	}

	public void setPaperSizeId(int paperSizeId){
		mPaperSizeId = paperSizeId;
	}

	public int getPaperSizeId(){
		return mPaperSizeId;
	}
}
