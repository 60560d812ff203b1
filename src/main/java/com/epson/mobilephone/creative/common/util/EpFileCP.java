/*
 * Sets up the app's working folders and clears or fills them with files. initTempFolder2 builds
 * the default folder through createTempFolderRename only when it is absent, then creates each work
 * folder and puts .nomedia entries into the download and print-label folders. clearTempFoler walks
 * a folder tree deleting files but keeping .nomedia entries and four listed folders.
 * copyFromAssets streams an asset, or else a plain file, to a destination path.
 */
package com.epson.mobilephone.creative.common.util;

import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EpFileCP extends EpFile {

	public static void initTempFolder2() {
		// 初回起動時にDefault保存用のフォルダを作成
		File defaultFolder = new File(CommonDefine.DEFAULT_FOLDER);
		// Runs only when the default folder is missing: it is first created under a timestamped
		// name beside it, then renamed into place.
		if (!defaultFolder.exists()) {
			createTempFolderRename(CommonDefine.DEFAULT_FOLDER);
		}

		// 各ワークフォルダ作成
		createTempFolder(CommonDefine.TEMP_VIEW_FOLDER);
		createTempFolder(CommonDefine.PRINT_FOLDER);
		createTempFolder(CommonDefine.PRINT_TEMP_FOLDER);
		createTempFolder(CommonDefine.PREVIEW_FOLDER);
		createTempFolder(CommonDefine.THUMBNAIL_FOLDER);
		createTempFolder(CommonDefine.SUPPORT_MEDIA_FOLDER);
		createTempFolder(CommonDefine.DOWNLOAD_FOLDER);
		createTempFolder(EpApp.getAppContext().getExternalFilesDir(null) + "/data/EpsonPhotoBook");

		//MediaScannerに登録されないようにする
		createTempFolder(CommonDefine.PRINT_LABEL_FOLDER);
		createNomediaFile(CommonDefine.DOWNLOAD_FOLDER);
		createNomediaFile(CommonDefine.PRINT_LABEL_FOLDER);
	}

	public static void createNomediaFile(String folderPath) {
		// MediaScannerに登録されないように.nomediaを作成（存在すれば作成しない）
		new File(folderPath + "/.nomedia").mkdir();
	}

	/**
	 * Builds a timestamped folder beside folderPath, then renames it to folderPath; returns
	 * false if either step fails. Example: 2024-01-05 09:03:07.042 gives "20240105_090307_042".
	 */
	public static boolean createTempFolderRename(String folderPath) {
		Date nows = new Date(); //現在日時
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		String tempPath = new File(folderPath).getParent() + "/" + format.format(nows);

		if(createTempFolder(tempPath)) {
			File file1 = new File(tempPath);
			File file2 = new File(folderPath);
			// Renameに成功するとtrueを返す
			if (file1.renameTo(file2)) {
				EpLog.i("renameOK");
				return true;
			}
			EpLog.e("rename error");
		} else {
			EpLog.e("createTempFolder error");
		}
		return false;
	}

	/**
	 * Recursively deletes plain files under path, skipping names that end in .nomedia. Folders
	 * themselves are never deleted, and the thumbnail, download, cache and support-media folders
	 * are not entered; these exclusions compare full path strings exactly.
	 */
	public static void clearTempFoler(String path) {

		File activeFolder = new File(path);
		File[] files = activeFolder.listFiles();

		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				if(files[i].isFile() && !files[i].toString().endsWith(".nomedia")) {
					files[i].delete();
				} else if(files[i].isDirectory()
					&& !files[i].toString().equals(CommonDefine.THUMBNAIL_FOLDER)
					&& !files[i].toString().equals(CommonDefine.DOWNLOAD_FOLDER)
					&& !files[i].toString().equals(CommonDefine.CACHE_FOLDER)
					&& !files[i].toString().equals(CommonDefine.SUPPORT_MEDIA_FOLDER)) {

					// 存在するフォルダは再帰的に処理
					clearTempFoler(files[i].toString());
				}
			}
		}

		// ファイル自身の削除
		if(activeFolder.exists() && activeFolder.isFile() && !activeFolder.toString().endsWith(".nomedia")){
			// Reached when path itself names a file: listFiles gives null for a file, so the loop
			// above is skipped and the file is deleted here.
			activeFolder.delete();
		}
	}

	/**
	 * assetsまたはフルパスからテンポラリフォルダへファイルをコピーする.
	 * @param assetOrPath 指定アセットまたはファイルパス
	 * @param destPath テンポラリフォルダへ配置するファイルパス
	 */
	public static void copyFromAssets(String assetOrPath, String destPath) throws IOException {

		InputStream is = null;
		FileOutputStream fos = null;

		// The asset is tried first; only FileNotFoundException falls back to reading assetOrPath
		// as a file path, and any other failure leaves is null.
		try {
			is = EpApp.getAppContext().getAssets().open(assetOrPath);
		} catch (FileNotFoundException e) {
			// アセットがない場合、フルパスから読み込む
			try {
				is = new FileInputStream(assetOrPath);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When neither source can be opened, the method returns without copying and without
		// throwing, so the caller sees the same result as a success.
		if(is == null){
			return;
		}

		//ファイルのコピー処理
		try {
			fos = new FileOutputStream(destPath);

			int size;
			byte[] buffer = new byte[1024];
			while((size = is.read(buffer)) >= 0){
				fos.write(buffer, 0, size);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy removes the partly written destination before the exception is passed
			// on; finally still closes both streams.
			new File(destPath).delete();
			throw e;
		}finally {
			if (fos != null){
				fos.close();
			}
			is.close();
		}
	}
}
