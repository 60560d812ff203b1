/*
 * Saves the current photo book document in the background. Each page's layout JSON, thumbnail and
 * the photo, background, stamp and custom-template files it refers to are gathered into the
 * document folder, and then a header and all those files are packed into one user file. The task
 * shows a spinner in onPreExecute, runs saveDoc on the worker thread, and hands the status code to
 * the callback in onPostExecute. saveDoc sets the order: list the existing background files, call
 * savePage for each page, delete background files no page still uses, write the header, then
 * concatenate everything with saveUserData. Every file a page produces is recorded in the shared
 * JournalFile, whose names, sizes and paths feed both the header and the packed output.
 */
package com.epson.mobilephone.creative.variety.photobook.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.MediaStore;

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
import com.epson.mobilephone.creative.variety.photobook.draw.PhotoBookPrintDrawEngine;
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
import java.util.Objects;
import java.util.UUID;

/**
 * Runs as a JavaConcurrent with no parameters, no progress and an Integer result: the status code
 * from saveDoc, where 0 means success.
 */
public class PhotoBookSaveDocumentTask extends JavaConcurrent<Void, Void, Integer> implements CollagePrint.CollageStatusCode, CollagePrint.CollagePrintDefine {
	@SuppressWarnings("unused")
	String LOGTAG = "CollageTaskSaveDocument";
	/**
	 * Receives the saveDoc status code on completion: 0 on success, 0x10000000 when the header or
	 * the packed user file could not be written.
	 */
	public interface PhotoBookSaveDocumentTaskCallback {
		void notifyCollageTaskSaveDocument(int status_code);
	}
	private ProgressDialog mProgress = null;
	private Context mContext;
	private CollagePrint mCollagePrint;
	private CollageCache mCache;

	CollageDocumentData mDocumentData;
	private ArrayList<CollagePageData> mPageDataList;
	/**
	 * Collects every file written during this save; saveDoc reads its paths, names and sizes only
	 * after all pages are done.
	 */
	private JournalFile mJournalFile;
	/**
	 * Starts empty. When it is not empty, savePage takes every source file from the work-folder
	 * subfolder of this name instead of the original locations, and copies the thumbnail rather
	 * than rendering it.
	 */
	String mDuplicateSourceName;
	private CollageUserFileInfo mUserFileInfo;
	private PhotoBookSaveDocumentTaskCallback mCollageTaskSaveDocumentCallback;

	/**
	 * Background files found in the document folder before saving, split into names containing
	 * 'g-' and names containing 'CB_'; filled by listUpOldBackgroundFile.
	 */
	private ArrayList<String> oldPatternPathList;
	private ArrayList<String> oldCustomPathList;
	/**
	 * Background destinations written during this save; clearOldBackgroundFile keeps only the old
	 * files whose path string equals one of these.
	 */
	private ArrayList<String> newPatternPathList = new ArrayList<>();
	private ArrayList<String> newCustomPathList = new ArrayList<>();

	private static final int FORMAT_VERSION			= 1;
	private static final String USER_FOLDER			= "EpsonCollage";
	private static final String WORK_FOLDER			= "work";
	private static final String HEADER				= "head";
	private static final String HEAD_MARK 			= "ECC1";
	private static final int OBFUSCATION_MODE	= 0;

	/**
	 * コンストラクタ
	 * @param context アプリケーション側のコンテキスト
	 * @param collagePrint CollagePrintオブジェクト
	 * @param cache CollageCacheオブジェクト
	 */
	public PhotoBookSaveDocumentTask(Context context, CollagePrint collagePrint, CollageCache cache, PhotoBookSaveDocumentTaskCallback collageTaskSaveDocumentCallback) {
		mContext = context;
		mCollagePrint = collagePrint;
		mCache = cache;
		mCollageTaskSaveDocumentCallback = collageTaskSaveDocumentCallback;
		// The document and its page list are read once here, and every later step works on these
		// same objects. savePage changes their layout data in place: image paths, stamp names, the
		// thumbnail and the format version.
		mDocumentData = mCollagePrint.getDocumentData();
		mPageDataList = mDocumentData.getPageDataList();

		mJournalFile = new JournalFile();
		mDuplicateSourceName = "";

		mUserFileInfo = null;
		mProgress = null;
	}

	@Override
	protected void onPreExecute ()
	{
		// The spinner cannot be cancelled, so the user cannot leave while files are being copied;
		// onPostExecute dismisses it.
		String message = mContext.getResources().getString(R.string.str_saving_message);
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.setMessage(message);
		mProgress.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		// The result is held back until at least 2000 ms after the start, so a fast save still
		// shows the dialog for about two seconds. An interrupt is only printed, and the wait goes
		// on in 100 ms steps.
		long targetTime = System.currentTimeMillis() + 2000;	//最低2秒スリープ用

		int code = saveDoc();

		long currentTime = System.currentTimeMillis();
		while(currentTime < targetTime) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			currentTime = System.currentTimeMillis();
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		// The dialog is closed before the callback runs, and the callback may be null.
		if (mProgress != null) {
			mProgress.dismiss(); 
		}
		if (mCollageTaskSaveDocumentCallback != null) {
			mCollageTaskSaveDocumentCallback.notifyCollageTaskSaveDocument(result);
		} 
	}

	// ページ名（ex."P0001"）を取得する
	public static String getPageName(int pageNo) {
		// Locale.US keeps the digits ASCII. Page numbers are the 0-based list index, so the first
		// page is 'P0000', its thumbnail 'P0000.thum' and its layout 'P0000_info.json'; numbers
		// above 9999 simply widen the field.
		return String.format(Locale.US, "P%04d", pageNo);
	}
	// ページサムネイルファイル名（ex."P0001.thum"）を取得する
	public static String getPageFileName_Thumbnail(int pageNo) {
		return  getPageName(pageNo) + ".thum";
	}
	// ページjsonファイル名（ex."P0001_info.json"）を取得する
	public static String getPageFileName_Json(int pageNo) {
		return  getPageName(pageNo) + "_info.json";
	}

	/**
	 * ドキュメントを保存する。
	 * @return	コード
	 */
    public int saveDoc() {

		CollagePageData pageData;
		int code = 0;
		int index;

		// ドキュメントディレクトリを作成する
		String jsonPath = mDocumentData.getDocumentFolder();
		// The document folder must exist before old backgrounds are listed and before savePage
		// copies into it; mkdirs also creates missing parents.
		File file = new File(jsonPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// 今存在されてる背景画のファイルパスを列挙
		listUpOldBackgroundFile();

		// 全ページのデータを保存する
		for (index = 0; index < mPageDataList.size(); index++) {

			// 1ページを保存する
			code = savePage(mContext, mCollagePrint, mDocumentData, mDuplicateSourceName, mPageDataList.get(index), index, mJournalFile , mCache);
			// savePage returns 0 on every path in this class, so this break only acts if that
			// changes. A non-zero code still lets clearOldBackgroundFile run before the method
			// returns.
			if (code != 0) {
				break;
			}
		}
		
		// 背景画関連のファイルで存在されてるが今要らなくなるデータを削除
		clearOldBackgroundFile();
		
		// The old-background cleanup has already run at this point, even on failure, so files
		// missing from the new lists are gone either way.
		if (code != 0) {
			return code;
		}

		// ヘッダーファイルを作成する
		pageData = mPageDataList.get(0);
		// The header describes the whole document from page 0: its paper size, thumbnail and
		// format version. The format version is read after all pages were saved, so a page
		// converted from an older format reports 3.
		CollageUserFileInfo userFileInfo = new CollageUserFileInfo();
		userFileInfo.mCreateTimeStamp = mDocumentData.getCreateTimeStamp();
		userFileInfo.mUpdateTimeStamp = mDocumentData.getSaveTimeStamp();
		userFileInfo.mPaperSizeId = pageData.getPaperSizeId();
		userFileInfo.mPaperSizeName = CollagePaperInfo.getPaperSizeName(mContext, userFileInfo.mPaperSizeId);
		userFileInfo.mWorkFolder = mDocumentData.getWorkFolder();
		userFileInfo.mFolderName = mDocumentData.getSaveName();
		userFileInfo.mSaveMode = mDocumentData.getSaveMode();
		userFileInfo.mDataMode = mDocumentData.getDocumentType();
		// The recorded user file path is the ID-card folder or the general user folder, followed
		// by the save name.
		userFileInfo.mUserFilePath = (mCollagePrint.isModeIDCard() ? CollagePrint.getUserFolderIDCard(mContext) : CollagePrint.getUserFolder(mContext, true)) + File.separator + userFileInfo.mFolderName;
		userFileInfo.mTotalPageCount = mDocumentData.getPageDataList().size();
		userFileInfo.mCurrentPageNo = mDocumentData.getCurrentPageNo();
		userFileInfo.mThumbnailPath = pageData.getThumbnailPath();
		// Names and sizes come from the same journal whose paths saveUserData appends after the
		// header, so the header lists the packed files in the order they follow it.
		userFileInfo.mFileNameList = mJournalFile.getFileNameList();
		userFileInfo.mFileSizeList = mJournalFile.getFileSizeList();
		userFileInfo.mFormatVersion = pageData.getLayoutData().getFormatVersion();
		CollageJsonHeaderData collageJsonHeaderData = new CollageJsonHeaderData();
		// ヘッダーfileを保存
		String headerFilePath = collageJsonHeaderData.saveHeader(userFileInfo);
		// An empty path from saveHeader means the header was not written; the task then reports
		// 0x10000000 and writes no user file.
		if (headerFilePath.isEmpty()) {
			return 0x10000000;
		}

		// ユーザフォルダへの保存処理
		try {
			saveUserData(mDocumentData.getDocumentName(), mJournalFile.getFilePathList(), mDocumentData.getDocumentFolder(), headerFilePath);
		} catch (IOException e) {
			e.printStackTrace();
			return 0x10000000;
		}
		// Set only after a full success, so getUserFileInfo returns null after any failure or
		// before the task has run.
		mUserFileInfo = userFileInfo;

		return code;
    }

	/**
	 * ファイル情報を返す
	 */
	public CollageUserFileInfo getUserFileInfo() {
		return mUserFileInfo;
	}

	// 今存在されてる背景画のファイルパスを列挙
	private void listUpOldBackgroundFile() {
		String docDirPath = mDocumentData.getDocumentFolder();
		File docDir = new File(docDirPath);
		// 模様背景画のファイル
		String[] oldPatternArray = docDir.list(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// A name matches if 'g-' appears anywhere in it, not only as a prefix.
						return name.contains("g-");
					}
				}
		);
		oldPatternPathList = new ArrayList<>();
		for (String aOldPatternArray : oldPatternArray) {
			// File.list returns bare names, so each is joined to the document folder path.
			// savePage builds destinations from the same folder and separator, which lets
			// clearOldBackgroundFile compare with plain equals.
			oldPatternPathList.add(docDirPath + File.separator + aOldPatternArray);
		}
		// カスタマイズ画のファイル
		String[] oldCustomArray = docDir.list(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.contains("CB_");
					}
				}
		);
		oldCustomPathList = new ArrayList<>();
		for (String aOldCustomArray : oldCustomArray) {
			oldCustomPathList.add(docDirPath + File.separator + aOldCustomArray);
		}
	}

	// 1ページを保存する
	private int savePage(Context context, CollagePrint collagePrint, CollageDocumentData documentData, String duplicateSourceName, CollagePageData pageData, int pageNo, JournalFile journalFile, CollageCache cache) {

		// ditつき
		String docDirPath1 = documentData.getDocumentFolderEditSave();
		String docDirPath2 = documentData.getDocumentFolderAutoSave();
		// ditなし
		String docDirPath3 = documentData.getDocumentFolder();
		// Only used when duplicateSourceName is not empty; the stored name is appended to the work
		// folder.
		String duplicateSourcePath = documentData.getWorkFolder() + File.separator + duplicateSourceName;

		// 上書き保存用に使うファイルのパス列挙用
		ArrayList<String> bakFilePathList = new ArrayList<>();

		CollageLayoutData layoutData = pageData.getLayoutData();
		String docName = documentData.getDocumentName();

		// レイアウトファイル名（ex."P0001_info.json"）を取得する
		String jsonFileName = docDirPath3 + File.separator + getPageFileName_Json(pageNo) ;
		
		// レイアウトIDからレイアウトフォルダを取得する
		String fixLayoutFolder = collagePrint.getLayoutItemFolder(context,pageData.getLayoutData().id);

		// lvファイル追加している場合でもレイアウトID指定はある
		if((fixLayoutFolder.isEmpty())&&(!layoutData.getDocumentName().isEmpty())){
            //Collageフォルダからコピー時はレイアウトIDからのDataFolderが存在しない
            // 「EpsonCollage」のディレクトリ
            fixLayoutFolder = layoutData.getDataFolder() + File.separator + layoutData.getDocumentName()+ File.separator;
		}

		// The source folder is chosen in this priority: an existing layout folder, then the
		// duplicate source, then the edit-save folder if it holds this page's JSON, then the
		// auto-save folder, and last the layout folder again. In that last case the folder does
		// not exist, findJsonPngFiles gets null, and no JSON or PNG file is copied.
		if (new File(fixLayoutFolder).exists())
		{
			// レイアウトフォルダが存在してる場合
			docDirPath1 = fixLayoutFolder;
		}
		else if (!duplicateSourceName.isEmpty())
		{
			// エディットデュプリケートコピーからした保存の場合
			docDirPath1 = duplicateSourcePath;
		}
		else
		{
			if (findJsonFile(docDirPath1, getPageFileName_Json(pageNo)))
			{
				// 編集中データフォルダにjsonファイルある
			}
			else if (findJsonFile(docDirPath2, getPageFileName_Json(pageNo)))
			{
				// 自動保存データフォルダにjsonファイルある
				docDirPath1 = docDirPath2;
			}
			else
			{
				// どちらにもjsonファイルがない
				docDirPath1 = fixLayoutFolder;
			}
		}

		// Destination prefix with a trailing separator; every destination path in this method is
		// built from it.
		String docDirPathEx = docDirPath3 + File.separator;
		
		// Null when docDirPath1 is not a readable directory. Names are matched by substring; see
		// findJsonPngFiles.
		File[] fileListPng = findJsonPngFiles(docDirPath1);
		if ((fileListPng !=null) && (fileListPng.length > 0)) {
			for (int index = 0; index < fileListPng.length; index++) {
				String filePathSrc  = fileListPng[index].getPath();
				String fileNameSrc  = fileListPng[index].getName();
				// JSONのファイル名に関して
				if (fileNameSrc.toLowerCase().contains("_info.json") )
					fileNameSrc = getPageFileName_Json(pageNo);
				// Any file whose name contains '_info.json' is renamed to this page's layout name,
				// so 'P0003_info.json' taken for page 1 lands as 'P0001_info.json'. Files already
				// at their destination are journaled but not copied.
				String filePathDst  = docDirPathEx + fileNameSrc;
				
				if (!filePathSrc.equalsIgnoreCase(filePathDst)) {
					// 別のファイルでコピーする
					fcopy(filePathSrc, filePathDst);
				}
				bakFilePathList.add(filePathDst);
			}
		}

		// 背景写真画像ファイル
		ArrayList<LayoutPhotoData> photoList = layoutData.getPhotoDataList();
		for (int index1 = 0; index1 < photoList.size(); index1++) {
			LayoutPhotoData photoData = photoList.get(index1);
			String imagePath = photoData.getImagePath();
			Uri imageUri = photoData.getImageUri();
			// A photo known only by its content URI is resolved to a file path through the
			// MediaStore DATA column. No row, a null value or a null cursor leaves the path empty,
			// and the photo is then skipped.
			if (imagePath.isEmpty() && (imageUri != null)) {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
				if (cursor != null) {
					String resultPath;
					if (cursor.moveToFirst()) {
						resultPath = cursor.getString(0);
					} else {
						resultPath = null;
					}
					cursor.close();
					if (resultPath == null) {
						imagePath = "";
					} else {
						imagePath = resultPath;
					}
				}
			}
			// For layouts below format 3 only the last path element is kept, and getFilePath
			// resolves it against the document.
			if (layoutData.getFormatVersion() < 3) {
				// mUriStrからLV1/LV2のファイル名を取得する
				imagePath = (new File(imagePath)).getName();
			}

			if (!imagePath.isEmpty()) {
				
				String photoFileNameSrc;
				// Normal saves resolve the name through collagePrint; duplicate saves take it from
				// the duplicate source folder.
				if (duplicateSourceName.isEmpty()) {
					photoFileNameSrc = collagePrint.getFilePath(imagePath,documentData);
				} else {
					photoFileNameSrc = duplicateSourcePath + File.separator + imagePath;
				}

				// photoコピー後のファイル名（ex."P0001_I0000_xxx"）を取得する
				String photoFileNameDst = getPageName(pageNo) + String.format(Locale.US,"_I%04d_%s", photoData.getIndex(), UUID.randomUUID().toString());

				// Each save gives the photo a new random name, such as 'P0000_I0002_' plus a UUID
				// for index 2 on the first page, so it does not clash with the copy made by the
				// previous save.
				String photoFilePathDst = docDirPathEx + photoFileNameDst;
				File srcFile = new File(photoFileNameSrc);
				File dstFile = new File(photoFilePathDst);
				// When source and destination share a folder, the file is renamed rather than
				// copied, so its old name disappears; the JSON path and journal entry are updated
				// after the rename.
				if (Objects.requireNonNull(srcFile.getParent()).equalsIgnoreCase(dstFile.getParent())) {
					// 同じフォルダの場合は、ファイル名だけ変えるので移動する
					srcFile.renameTo(dstFile);
					// JSONのファイル名を変える
					photoData.setImagePath(photoFileNameDst);
					// オリジナルファイルのバックアップ
					bakFilePathList.add(photoFilePathDst);
				} else {
					// A copy is made only when the source string is more than a bare name. If
					// fcopy fails, the photo keeps its old path and is not journaled.
					if (!srcFile.getName().equalsIgnoreCase(photoFileNameSrc)) {
						// 別のファイルでコピーする
						if (fcopy(photoFileNameSrc, photoFilePathDst)) {
							// JSONのファイル名を変える
							photoData.setImagePath(photoFileNameDst);
							// オリジナルファイルのバックアップ
							bakFilePathList.add(photoFilePathDst);
						}
					}
				}
			}
		}

		// 背景ファイル
		LayoutBackgroundData backgroundData = layoutData.getBackgroundData();
		// Colour backgrounds need no files. Pattern backgrounds copy a large and a small file, and
		// custom backgrounds copy four files.
		if (!backgroundData.isColor()) {
			// 背景色選択ではない場合
			if (!backgroundData.isCustom()) {
				// パターンを選択した場合
				// 3文字削除するとエディットじゃないのとき、動く
				String backgroundFileNName = backgroundData.getBackgroundFileName();
				// The first three characters are replaced with 'g-L' or 'g-S', so a stored
				// 'g-Ssky.png' gives 'g-Lsky.png' and 'g-Ssky.png'.
				String bgndFileNameBase = backgroundFileNName.substring(3);
				// 背景ファイルのプレフィックスを付加
				String bigFileName = "g-L" + bgndFileNameBase;
				String smallFileName = "g-S" + bgndFileNameBase;

				String bigImagePath;
				String smallImagePath;

				if (duplicateSourceName.isEmpty()) {
					if (backgroundData.isDownloadFormat()) {
						// DL用
						String bgndFolder = backgroundData.getDownloadFolder();
						String bgndCategoryName = backgroundData.getCategoryFolderName();
						// Downloaded patterns live in the download folder, under their category
						// subfolder.
						bgndFolder += bgndCategoryName + File.separator;

						bigImagePath = bgndFolder + bigFileName;
						smallImagePath = bgndFolder + smallFileName;
					} else {
						bigImagePath = collagePrint.getFilePath(bigFileName,documentData);
						smallImagePath = collagePrint.getFilePath(smallFileName,documentData);
					}

				} else {
					// デュプリケートソースファイルからの保存時
					bigImagePath = duplicateSourcePath + File.separator + bigFileName;
					smallImagePath = duplicateSourcePath + File.separator + smallFileName;
				}

				// If a path does not exist, its .png and .jpg suffixes are swapped; see
				// optimizeBackgroundFilePath.
				bigImagePath = optimizeBackgroundFilePath(bigImagePath);
				smallImagePath = optimizeBackgroundFilePath(smallImagePath);

				String bigImagePathDst = docDirPathEx + bigFileName;
				String smallImagePathDst = docDirPathEx + smallFileName;

                // 新しいリストを作る
				String[] imagePathArray = new String[2];
				imagePathArray[0] = bigImagePath;
				imagePathArray[1] = smallImagePath;
				String[] imagePathDstArray = new String[2];
				imagePathDstArray[0] = bigImagePathDst;
				imagePathDstArray[1] = smallImagePathDst;

				// 背景の大小ファイルが同じフォルダにあるから、上に一つでし保存されてるファイルのname比べればいい
				for (int index = 0; index < 2; index++) {
					String imageFileNameSrc = imagePathArray[index];
					String imageFilePathDst = imagePathDstArray[index];
					// 元ファイルパスと保存ファイルパスが違いの場合は、コピーする（小、大とも）
					if (!imageFileNameSrc.equalsIgnoreCase(imageFilePathDst)) {
						// 別のファイルでコピーする
						fcopy(imageFileNameSrc, imageFilePathDst);
					}
					bakFilePathList.add(imageFilePathDst);
				}
				// Recorded whether or not the copy succeeded, so clearOldBackgroundFile keeps
				// these destination files.
				newPatternPathList.add(bigImagePathDst);
				newPatternPathList.add(smallImagePathDst);
			} else {
				// カスタマイズ画を選択した場合
				String bigImagePath = backgroundData.getCustomPathI();
				String mediImagePath = backgroundData.getCustomPathL();
				String smallImagePath = backgroundData.getCustomPathS();
				String jpggImagePath = backgroundData.getCustomPathJ();
				
				String bigImagePathDst = docDirPathEx + backgroundData.getCustomNameI();
				String mediImagePathDst = docDirPathEx + backgroundData.getCustomNameL();
				String smallImagePathDst = docDirPathEx + backgroundData.getCustomNameS();
				String jpggImagePathDst = docDirPathEx + backgroundData.getCustomNameJ();

				if (duplicateSourceName.isEmpty()) {
					File bigImageFile = new File(bigImagePath);
					File mediImageFile = new File(mediImagePath);
					File smallImageFile = new File(smallImagePath);
					File jpggImageFile = new File(jpggImagePath);
					// All four originals must exist for a copy. Otherwise the four files already
					// in the document folder are reused if all of them are there, and none is
					// journaled if any is missing. The four destinations go to newCustomPathList
					// in every case.
					if (bigImageFile.exists() && mediImageFile.exists() && smallImageFile.exists() && jpggImageFile.exists()) {
						String[] imagePathArray = new String[4];
						imagePathArray[0] = bigImagePath;
						imagePathArray[1] = mediImagePath;
						imagePathArray[2] = smallImagePath;
						imagePathArray[3] = jpggImagePath;

						String[] imagePathDstArray = new String[4];
						imagePathDstArray[0] = bigImagePathDst;
						imagePathDstArray[1] = mediImagePathDst;
						imagePathDstArray[2] = smallImagePathDst;
						imagePathDstArray[3] = jpggImagePathDst;

						for (int index=0;index < 4; index++) {
							if (!imagePathArray[index].equalsIgnoreCase(imagePathDstArray[index])) {
								// 元ファイルパスと保存ファイルパスが違いの場合は、コピーする（大中小とも）
								fcopy(imagePathArray[index], imagePathDstArray[index]);
							}
							bakFilePathList.add(imagePathDstArray[index]);
						}
					} else {
						// 原本が見つからない場合
						File bigImageFileDst = new File(bigImagePathDst);
						File mediImageFileDst = new File(mediImagePathDst);
						File smallImageFileDst = new File(smallImagePathDst);
						File jpggImageFileDst = new File(jpggImagePathDst);
						if (bigImageFileDst.exists() && mediImageFileDst.exists() && smallImageFileDst.exists() && jpggImageFileDst.exists()) {
							// 保存先に既にあるファイルをそのまま使う
							bakFilePathList.add(bigImagePathDst);
							bakFilePathList.add(mediImagePathDst);
							bakFilePathList.add(smallImagePathDst);
							bakFilePathList.add(jpggImagePathDst);
						}
					}
				} else {
					// デュプリケートソースファイルからの保存時
					String[] imagePathArray = new String[4];
					imagePathArray[0] = duplicateSourcePath + File.separator + backgroundData.getCustomNameI();
					imagePathArray[1] = duplicateSourcePath + File.separator + backgroundData.getCustomNameL();
					imagePathArray[2] = duplicateSourcePath + File.separator + backgroundData.getCustomNameS();
					imagePathArray[3] = duplicateSourcePath + File.separator + backgroundData.getCustomNameJ();

					String[] imagePathDstArray = new String[4];
					imagePathDstArray[0] = bigImagePathDst;
					imagePathDstArray[1] = mediImagePathDst;
					imagePathDstArray[2] = smallImagePathDst;
					imagePathDstArray[3] = jpggImagePathDst;

					for (int index=0;index < 4; index++) {
						// コピーする（大中小とも）
						fcopy(imagePathArray[index], imagePathDstArray[index]);
						bakFilePathList.add(imagePathDstArray[index]);
					}
				}
				newCustomPathList.add(bigImagePathDst);
				newCustomPathList.add(mediImagePathDst);
				newCustomPathList.add(smallImagePathDst);
				newCustomPathList.add(jpggImagePathDst);
			}
		}

		// スタンプファイルを更新する
		ArrayList<LayoutStampData> stampDataList = layoutData.getStampDataList();
		if (stampDataList != null) {
			for (int index2 = 0; index2 < stampDataList.size(); index2++) {
				LayoutStampData stampData = stampDataList.get(index2);
				String stampNo = stampData.getStampNo();
				String categoryNo = stampData.getCategoryNo();

				String bakSrc;
				// 編集の場合はその編集データからリストアする
				if (duplicateSourceName.isEmpty()) {
					// 通常、編集
					String tmpStampPath = docDirPath3 + File.separator + stampNo;
					File tmpStampFile = new File(tmpStampPath);
					// A stamp already in the document folder is used as it is. Otherwise its path
					// is looked up by stamp and category number, and the stamp name becomes the
					// found file's name, so the JSON refers to the copied file.
					if (tmpStampFile.exists()) {
						// 既にドキュメントフォルダにある
						bakSrc = tmpStampPath;
					} else {
						bakSrc = collagePrint.getStampPath(mContext, stampNo, categoryNo, documentData);
						File srcFile = new File(bakSrc);
						if (!bakSrc.isEmpty()) {
							stampNo = srcFile.getName();
						}
					}
				}
				else
				{
					// Duplicate saves take the stamp by its stored name from the duplicate source.
					bakSrc = duplicateSourcePath + File.separator + stampNo;
				}
				String bakDst = docDirPath3 + File.separator + stampNo;
				// An empty resolved path skips the copy, and the destination is not added to the
				// journal.
				if (!bakSrc.isEmpty()) {
					if (!bakSrc.equalsIgnoreCase(bakDst)) {
						// 別のファイルでコピーする
						fcopy(bakSrc,bakDst);
					}
					bakFilePathList.add(bakDst);
				}
				// JSONのファイル名を変える
				stampData.setStampNo(stampNo);
			}
		}

		// カスタムテンプレの場合
		ArrayList<LayoutImageData> imageDataList = layoutData.getImageDataList();
		if (imageDataList != null) {
			for (int index3 = 0; index3 < imageDataList.size(); index3++) {
				LayoutImageData imageData = imageDataList.get(index3);
				// A custom-template image brings four files: the image, its JSON and two
				// thumbnails. They are copied unconditionally, and every destination is journaled
				// even if fcopy fails.
				if (imageData.isCustomImage()) {
					// カスタムテンプレ
					String customImageFileName = imageData.getCustomImageFileName();
					String customJsonName = imageData.getCustomJsonName();
					String customImageThumbnailName = imageData.getCustomImageThumbnailName();
					String customImageThumbnailNameApf = imageData.getCustomImageThumbnailNameApf();

					String imagePathSrc;
					String jsonPathSrc;
					String imageThumbnailPath;
					String imageThumbnailPathApf;
					if (duplicateSourceName.isEmpty()) {
						String imageId = imageData.getId();

						// Normal saves read from a folder named by the image id under the custom
						// image folder.
						String customTemplateDir = CollagePrint.getCustomImageFolder(mContext) + File.separator + imageId + File.separator;

						imagePathSrc = customTemplateDir + customImageFileName;
						jsonPathSrc = customTemplateDir + customJsonName;
						imageThumbnailPath = customTemplateDir + imageData.getCustomImageThumbnailName();
						imageThumbnailPathApf = customTemplateDir + imageData.getCustomImageThumbnailNameApf();
					} else {
						imagePathSrc = duplicateSourcePath + File.separator + customImageFileName;
						jsonPathSrc = duplicateSourcePath + File.separator + customJsonName;
						imageThumbnailPath = duplicateSourcePath + File.separator + imageData.getCustomImageThumbnailName();
						imageThumbnailPathApf = duplicateSourcePath + File.separator + imageData.getCustomImageThumbnailNameApf();
					}

					String imagePathDst = docDirPathEx + customImageFileName;
					String jsonPathDst = docDirPathEx + customJsonName;
					String imageThumbnailPathDst = docDirPathEx + customImageThumbnailName;
					String imageThumbnailPathDstApf = docDirPathEx + customImageThumbnailNameApf;

					fcopy(imagePathSrc, imagePathDst);
					fcopy(jsonPathSrc, jsonPathDst);
					fcopy(imageThumbnailPath, imageThumbnailPathDst);
					fcopy(imageThumbnailPathApf, imageThumbnailPathDstApf);
					bakFilePathList.add(imagePathDst);
					bakFilePathList.add(jsonPathDst);
					bakFilePathList.add(imageThumbnailPathDst);
					bakFilePathList.add(imageThumbnailPathDstApf);
				}
			}
		}

		// Normal saves render a fresh thumbnail; duplicate saves copy the stored one.
		if (duplicateSourceName.isEmpty()) {
			// サムネイル
			PhotoBookPrintDrawEngine drawEngine = new PhotoBookPrintDrawEngine(
					context, 
					CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY,
					CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
					CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
					CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
					CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL, 
					pageData, 
					docName, 
					collagePrint,
					cache,
					pageNo,
                    false);
			CollagePageData pData = documentData.getPageDataList().get(0);
			TYPE_RECT paperSize = pData.getPaperData().getPaperPS(pData.getOrient());
			// The thumbnail is fitted into 512x512 keeping page 0's paper proportions, and that
			// same size is used for every page. For a 1024x768 paper, widthRate 0.5 and heightRate
			// about 0.667 give rate 0.5, so the bitmap is 512x384.
			float widthRate = 512.0F / paperSize.width();  // サムネイルのwidth=512基準
			float heightRate = 512.0F / paperSize.height();// サムネイルのheigth=512基準
			float rate = Math.min(widthRate, heightRate);
			int width = (int) (paperSize.width() * rate);
			int height = (int) (paperSize.height() * rate);

			// サムネイルファイルを保存する
			String thumbnailFileName = getPageFileName_Thumbnail(pageNo);
			String thumbnailPath = docDirPathEx + thumbnailFileName;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas =new Canvas(bitmap);

			// Cleared to transparent, so any area the engine does not draw stays transparent in
			// the PNG.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			drawEngine.setDrawLayoutCanvasSize(canvas.getWidth(), canvas.getHeight());
			drawEngine.loadContents();
			drawEngine.drawLayoutCanvas(canvas);

			// PNGでサムネイルを保存して、サムネイル情報を更新する
			if (CollageImageLoader.saveBitmapToPngThumbnail(bitmap, thumbnailPath) != null) {
				layoutData.setThumbnail(thumbnailFileName);
				journalFile.addFile(thumbnailPath);
			}
		} else {
			// デュプリケート保存時

			// サムネイルファイルを保存する
			String thumbnailFileName = getPageFileName_Thumbnail(pageNo);
			String thumbnailPath;
			String thumbnailPathDst;
			// Layouts below format 3 keep their thumbnail as the source name plus '.jpg'. It is
			// copied under the new '.thum' name and the layout is pointed at it, while newer
			// layouts already use the page thumbnail name.
			if (layoutData.getFormatVersion() < 3) {
				thumbnailPath = duplicateSourcePath + File.separator + duplicateSourceName + ".jpg";


				layoutData.setThumbnail(thumbnailFileName);
			} else {
				thumbnailPath = duplicateSourcePath + File.separator + thumbnailFileName;
			}
			thumbnailPathDst = docDirPathEx + thumbnailFileName;

			fcopy(thumbnailPath,thumbnailPathDst);

			// Journaled even if the copy failed.
			journalFile.addFile(thumbnailPathDst);
		}

		// CollageJsonLayoutDataを作成する
		CollageJsonLayoutData collageJsonLayoutData = mCollagePrint.getCollageJsonLayoutData();

		// Format 3 and later is written directly. Older layouts are converted by saveNewLayout
		// first and then marked as version 3; if the conversion fails, saveLayoutData is not
		// called, yet the JSON path is still journaled.
		if (layoutData.getFormatVersion() >= 3) {
			// JSONファイルを保存する
			collageJsonLayoutData.saveLayoutData(layoutData, jsonFileName, documentData.getDocumentType());
		} else {
			// 従来のフォーマットで保存したdocumentの場合、新フォーマットに変換して保存する
			if (collageJsonLayoutData.saveNewLayout(layoutData, jsonFileName)) {
				layoutData.setFormatVersion(3);
				collageJsonLayoutData.saveLayoutData(layoutData, jsonFileName, documentData.getDocumentType());
			}
		}
		// The journal order for each page is thumbnail, layout JSON, then the copied files in the
		// order they were collected; saveUserData appends them in this order.
		journalFile.addFile(jsonFileName);

		for (String filePath : bakFilePathList) {
			journalFile.addFile(filePath);
		}

		// Always 0; failed copies are not reported through this code.
		return 0;
    }

	// 使わない背景画ファイルを削除
	private void clearOldBackgroundFile() {
		// Exact string equality is used, so a kept file must be built with the same folder path
		// and separator that listUpOldBackgroundFile used. The result of delete is ignored.
		for (String oldPattern : oldPatternPathList) {
			boolean toDel = true;
			for (String newPattern : newPatternPathList) {
				if (newPattern.equals(oldPattern)) {
					// 新しく保存された背景画ファイルなので、削除しない
					toDel = false;
					break;
				}
			}
			if (toDel) {
				File oldPatFl = new File(oldPattern);
				oldPatFl.delete();
			}
		}
		for (String oldCustom : oldCustomPathList) {
			boolean toDel = true;
			for (String newCustom : newCustomPathList) {
				if (newCustom.equals(oldCustom)) {
					// 新しく保存された背景画ファイルなので、削除しない
					toDel = false;
					break;
				}
			}
			if (toDel) {
				File oldPatFl = new File(oldCustom);
				oldPatFl.delete();
			}
		}
	}

	// ファイルをコピーする
	private boolean fcopy(String srcFullFileName, String dstFullFileName){
		boolean result = true;
		try {
            // EpFile.copy receives 1048576 as its third argument. Any IOException is printed and
            // reported as false, and callers that ignore the result carry on.
            EpFile.copy(srcFullFileName, dstFullFileName, 1048576);

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
		return result;
	}

	// jsonファイル名検索
	private boolean findJsonFile(String docDirPath, String fileName){
		File docDir = new File(docDirPath);
		// listFiles returns null for a missing or unreadable folder, which counts as not found;
		// names are compared ignoring case.
		File[] fileList = docDir.listFiles();
		if ((fileList != null) && (fileList.length > 0)) {
			for (File aFileList : fileList) {
				String sortName = aFileList.getName();
				if (sortName.equalsIgnoreCase(fileName)) {
					return true;
				}
			}
		}
		return false;
	}

	// jsonとpngファイル検索
	private File[] findJsonPngFiles(String dirPath) {
		// 対象フォルダのファイルリストを取得
		File dir = new File(dirPath);
		
		// 拡張子filterから「.json」「.png」を設定
		FilenameFilter filter = new FilenameFilter(){
			public boolean accept(File dir, String name){
				boolean ret = false;
				// Matches '.json' or '.png' anywhere in the lower-cased name, so a name such as
				// 'a.png.bak' is included too.
				ret = name.toLowerCase().contains(".json");
				if (ret) {
					return true;
				}
				ret = name.toLowerCase().contains(".png");
				return ret;
			}
		};
		return dir.listFiles(filter);
	}

	// 背景画のファイルが見つからない場合、拡張子(.png/.jpg)を入れ替えたパスにする
	private String optimizeBackgroundFilePath(String path) {
		String newPath;
		File bgFile = new File(path);
		// Only a missing file is changed: '/bg/g-Lsky.png' becomes '/bg/g-Lsky.jpg' and the
		// reverse, without checking that the new path exists. Other suffixes, and names without a
		// dot, keep the same path.
		if (!bgFile.exists()) {
			String fname = bgFile.getName();
			String parent = bgFile.getParent();
			int dot = fname.lastIndexOf(".");
			if (dot >= 0) {
				String imgNoSuffix = fname.substring(0, dot);
				String imgSuffix = fname.substring(dot);
				if (imgSuffix.equalsIgnoreCase(".png")) {
					imgSuffix = ".jpg";
				} else if (imgSuffix.equalsIgnoreCase(".jpg")) {
					imgSuffix = ".png";
				}
				newPath = parent + File.separator + imgNoSuffix + imgSuffix;
			} else {
				newPath = path;
			}
		} else {
			newPath = path;
		}
		return newPath;
	}

	// セーブ
	private void saveUserData(String saveName, ArrayList<String> list, String destPath, String destHeadPath) throws IOException {

		// headerfileの長さを取得
		long headerSize = (new File(destHeadPath)).length();
		byte[] headerSizeH = ByteBuffer.allocate(8).putLong(headerSize).array();

		// マーク
		byte[] bMark = new byte[0];
		try {
			bMark = "ECC3".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		FileChannel dstChannel = null;
		FileChannel srcChannel = null;

		// Uses the same folder choice as the user file path recorded in the header, but the file
		// name here is the document name passed in as saveName.
		String  strDestDir = mCollagePrint.isModeIDCard() ? CollagePrint.getUserFolderIDCard(mContext) : CollagePrint.getUserFolder(mContext, true);
		File destDirFile = new File(strDestDir);
		if(!destDirFile.exists()){
			destDirFile.mkdirs();
		}
		
		// コピー先ファイル名
		String destFilePathName = strDestDir + File.separator + saveName;
		File fileDest = new File(destFilePathName);

			// マーク＋headerInfoレングス＋headerInfoData＋data1＋data2＋data3＋・・・

			try {
				// FileOutputStream truncates an existing file of the same name, so a re-save
				// replaces the whole packed file.
				dstChannel = new FileOutputStream(fileDest).getChannel();

				// マーク
				dstChannel.write(ByteBuffer.wrap(bMark));

				// headerInfoファイルレングス
				dstChannel.write(ByteBuffer.wrap(headerSizeH));

				// headerInfofileをコピー
				list.add(OBFUSCATION_MODE, destHeadPath);
				// The header path was just inserted at index 0 of the passed list, itself changed
				// by this, so the header bytes follow the length field before any data file.
				final ByteBuffer buf = ByteBuffer.allocateDirect(16 * 1024);
				for (String path : list) {
					srcChannel = getSrcChannel(path);
					// Read, flip, write, compact: the loop runs until end of file is reached and
					// the buffer is empty, so bytes left after a partial write are still sent. The
					// buffer is empty after each file, so it is reused for the next.
					while (srcChannel.read(buf) >= 0 || buf.position() != 0) {
						buf.flip();
						dstChannel.write(buf);
						buf.compact();
					}
					srcChannel.close();
					// Set to null so the finally block does not close the channel a second time.
					srcChannel = null;
				}

			} catch (IOException e) {
				e.printStackTrace();
				// A partly written output file stays on disk; saveDoc turns the rethrown exception
				// into 0x10000000.
				throw e;
			} finally {
				try {
					if (srcChannel != null) {
						srcChannel.close();
					}
				} catch (IOException e) {
					// Close failures are rethrown unchecked, so saveDoc's IOException handler does
					// not catch them.
					throw new RuntimeException(e);
				}
				try {
					if (dstChannel != null) {
						dstChannel.close();
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
	}

	private FileChannel getSrcChannel(String path) throws IOException {
		FileInputStream srcStream;
		srcStream = new FileInputStream(path);
		return srcStream.getChannel();
	}
}
