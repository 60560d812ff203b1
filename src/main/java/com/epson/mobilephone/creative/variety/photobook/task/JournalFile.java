/*
 * Keeps an ordered set of files as three index-aligned lists (path, name, size) plus a running
 * byte total. addFile appends after a case-insensitive path check and addHeaderFile prepends, and
 * both read the size from disk when called.
 */
package com.epson.mobilephone.creative.variety.photobook.task;

import java.io.File;
import java.util.ArrayList;

class JournalFile {

	String LOGTAG = "JournalFile";

	/**
	 * Entry i of the path, name and size lists always describes the same file, because every add
	 * writes all three at the same position.
	 */
	private ArrayList<String> mFilePathList ;
	private ArrayList<String> mFileNameList ;
	private ArrayList<Long> mFileSizeList ;
	/**
	 * Sum of the sizes of the files added since the last reset; a path that addFile rejects as a
	 * duplicate adds nothing.
	 */
	private long mTotalOffset;

	JournalFile() {
		reset();
	}

	public void reset() {
		mFilePathList = new ArrayList<String>();
		mFileNameList = new ArrayList<String>();
		mFileSizeList = new ArrayList<Long>();
		mTotalOffset = 0;
	}

	public void addFile(String filePath) {
		for (String path : mFilePathList) {
			if (path.equalsIgnoreCase(filePath)) {
				return ;
			}
		}
		File file = new File(filePath);
		long size = file.length();

		mFilePathList.add(filePath);
		mFileNameList.add(file.getName());
		mFileSizeList.add(size);

		mTotalOffset += size;

		return ;
	}

	/**
	 * Inserts at the front of each list without a duplicate check.
	 */
	public void addHeaderFile(String filePath) {
		File headFile = new File(filePath);
		long headSize = headFile.length();
		//上に追加
		mFilePathList.add(0, filePath);
		mFileNameList.add(0, headFile.getName());
		mFileSizeList.add(0, headSize);

		mTotalOffset += headSize;

	}

	public int getFileCount() {
		return mFilePathList.size() ;
	}

	public String getFilePaht(int index) {
		return mFilePathList.get(index);
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes alter this journal and can break
	 * the alignment with the other two lists.
	 */
	public ArrayList<String> getFilePathList() {
		return this.mFilePathList;
	}

	public ArrayList<String> getFileNameList() {
		return this.mFileNameList;
	}

	public ArrayList<Long> getFileSizeList() {
		return this.mFileSizeList;
	}

}
