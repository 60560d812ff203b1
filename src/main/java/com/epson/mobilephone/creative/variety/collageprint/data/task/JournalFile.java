/*
 * Keeps three parallel lists of path, file name and size for a set of files, plus a running total
 * of their sizes. addFile appends unless the path is already listed, compared without case, while
 * addHeaderFile inserts at the front without that check. Both add the file's size to the total,
 * and reset clears all lists and the total. The getters return the live lists, and index i in each
 * describes the same file.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import java.io.File;
import java.util.ArrayList;

/*
 * クラスメモ
 * １）ファイルリストの管理
 */

class JournalFile {
	String LOGTAG = JournalFile.class.getSimpleName();

	// ファイルリスト
	private ArrayList<String> mFilePathList;		// ファイルパス
	private ArrayList<String> mFileNameList;		// ファイル名
	private ArrayList<Long> mFileSizeList;			// ファイルサイズ

	/**
	 * Sum of the sizes of every entry added since the last reset; files of 100 and 250 bytes give
	 * 350.
	 */
	private long mTotalOffset;

	JournalFile() {
		reset();
	}
	
	public void reset() {
		mFilePathList = new ArrayList<String>();		// ファイルパス
		mFileNameList = new ArrayList<String>();		// ファイル名
		mFileSizeList = new ArrayList<Long>();		// ファイルサイズ

		mTotalOffset = 0;
	}

	// 追加
	public void addFile(String path) {
		// 重複のチェック
		for (String cpath : mFilePathList) {
			// 同一の場合、処理しない
			if (cpath.equalsIgnoreCase(path)) {
				return;
			}
		}

		// File.length gives 0 for a path that does not exist, so such a path is listed with size
		// 0.
		File file = new File(path);

		// ファイルサイズ
		long filesize = file.length();

		// ファイルリストに追加
		mFilePathList.add(path);
		mFileNameList.add(file.getName());
		
		mFileSizeList.add(filesize);
		
		// サイズの加算
		mTotalOffset += filesize;
	}

	// 先頭に追加
	public void addHeaderFile(String path) {
		// With no duplicate check, a path already present gets a second entry and its size is
		// counted twice in the total.
		File file = new File(path);

		// ファイルサイズ
		long filesize = file.length();

		// ファイルリストに追加
		mFilePathList.add(0, path);
		mFileNameList.add(0, file.getName());
		mFileSizeList.add(0, filesize);

		// サイズの加算
		mTotalOffset += filesize;
	}

	// ファイルリスト数の取得
	public int getFileCount() {
		return mFilePathList.size();
	}

	// ファイルパスの取得
	public String getFilePaht(int index) {
		return mFilePathList.get(index);
	}
	
	// ファイルパスリストの取得
	public ArrayList<String> getFilePathList() {
		// Returns the list itself, so a caller editing it can break the index alignment with the
		// other two lists.
		return mFilePathList;
	}
	// ファイル名リストの取得
	public ArrayList<String> getFileNameList() {
		return mFileNameList;
	}
	// ファイルサイズリストの取得
	public ArrayList<Long> getFileSizeList() {
		return mFileSizeList;
	}
}
