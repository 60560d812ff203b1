/*
 * Drives the screen that lists saved collage projects in a grid and lets the user open, copy or
 * delete one. On creation it resets the shared collage cache, checks whether the selected
 * printer's menu offers the current collage mode, and fills the grid from a background file
 * search. Tapping a thumbnail checks free space, opens the document on a background task, and
 * either restores its missing stamp files or asks the user to change an unsupported paper size
 * before moving to the edit stage. A long-press menu records a pending copy or delete in
 * mFileAction and runs it after a yes/no dialog. Fields such as mUserFileInfo, mIndex, mPageData
 * and the stamp lists carry state between these asynchronous callbacks and dialogs.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.download.DownloadStampContentsTask;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.main.IconTextArrayItem;
import com.epson.mobilephone.creative.main.MenudataAdapter;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectProjectGridViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskDuplicateDocument;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskFindFiles;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskOpenDocument;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveDocument;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.SelectProjectBoardSelectPaperSizeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.AlertDialog_Fragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_SelectProjectItemMenu;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.SharePosterUtil;
import com.epson.sd.common.util.EpFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class StageSelectProjectDataFragment extends CollageStageFragment implements CollagePrint.CollagePrintDefine, AlertDialog_Fragment.OnDialogClickListener {
	String	LOGTAG = "FM_SelectProjectData";

	protected ProgressBar					mProgress;
	protected GridView						mSelectProjectGridView;
	protected SelectProjectGridViewAdapter	mSelectProjectGridViewAdapter;

	/**
	 * Project chosen by the last thumbnail tap; every open-document task in this fragment reads
	 * it.
	 */
	protected CollageUserFileInfo			mUserFileInfo;
	/**
	 * Grid position chosen through the item menu; dataCopy and dataDelete use it to look up the
	 * file entry after the confirmation dialog.
	 */
	protected int							mIndex;

	/**
	 * Created in onCreateView and used for the paper size checks and the lists of usable sizes.
	 */
	protected CollagePaperInfo				mPaperInfo;

	protected CollageTaskDuplicateDocument	mTaskDuplicateDocument;   // コピー処理

	/**
	 * Printer support for the current mode is computed once in onCreateView; tapping a thumbnail
	 * only shows a message when this is false.
	 */
	protected boolean						mCollageModeSupported = false;

	/**
	 * Stamp numbers that are still missing from the work folder. These lists are filled by
	 * checkExistenceContents and read again later by the download callback, so they must stay
	 * unchanged while a download runs.
	 */
	private ArrayList<String> needDownloadStamp = new ArrayList<>();
	/**
	 * directories and categories follow needDownloadStamp index by index: entry i of each
	 * describes the same stamp when copyStampsToWork runs.
	 */
	private ArrayList<String> directories = new ArrayList<>();
	private ArrayList<String> categories = new ArrayList<>();

	/**
	 * Current page of the document opened for a paper size change; changePaperSize and
	 * askChangePaperSize read it.
	 */
	private CollagePageData mPageData;

	// RESULT_OK で戻った場合にファイル操作を実行
	private ActivityResultLauncher requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// -1 is Activity.RESULT_OK. On that result the copy or delete held in
					// mFileAction is run again.
					if (result.getResultCode() == -1) {
						fileAction();
					}
				}
			});

	// ユーザーファイル検索タスク
	private CollageTaskFindFiles mCollageTaskFindFiles = new CollageTaskFindFiles(getContext(), false,
			new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
				@Override
				public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> list) {
					// Puts the found projects into the grid and hides the progress bar that
					// findUserFiles(int) showed.
					initView(list);
					mProgress.setVisibility(View.INVISIBLE);
				}
			});

	public StageSelectProjectDataFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// キャッシュクリア
		cleanupsCache();

		boolean bAvailableCollageGif = isCollageModeSupported();
		mCollageModeSupported = bAvailableCollageGif;

		// アダプタ作成
		mSelectProjectGridViewAdapter = new SelectProjectGridViewAdapter(getActivity(), null, getCollagePrint().getCollageMode(),
					EpApp.getCollageCache(), getNotifyListener(), bAvailableCollageGif);

		// レイアウト
		View view = inflater.inflate(R.layout.collageprint_fragment_stage_select_project_data, container, false);

		mProgress = (ProgressBar) view.findViewById(R.id.progress);

		mSelectProjectGridView = (GridView) view.findViewById(R.id.select_project_grid_view);
		// The column count depends on orientation. onConfigurationChanged sets it again when the
		// device rotates.
		mSelectProjectGridView.setNumColumns(getGridColumn(getResources().getConfiguration()));
		mSelectProjectGridView.setOnItemClickListener(getItemClickListener());
		mSelectProjectGridView.setVerticalSpacing(5);
		mSelectProjectGridView.setHorizontalSpacing(5);
		mSelectProjectGridView.setAdapter(mSelectProjectGridViewAdapter);

		// 用紙情報
		mPaperInfo = new CollagePaperInfo();

		// The no-argument findUserFiles is an empty hook here. Subclasses can use it to start the
		// search for their own mode through findUserFiles(int).
		findUserFiles();

		return view;

	}

	protected void cleanupsCache() {
		CollageCache collageCache = EpApp.getCollageCache();
		if(collageCache != null) {
			collageCache.reset();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mSelectProjectGridView.setNumColumns(getGridColumn(newConfig));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	protected void findUserFiles() {

	}

	public void findUserFiles(int CollageMode) {

		// The progress bar stays visible until the search callback hides it. While it is visible,
		// the item menu callback ignores taps.
		mProgress.setVisibility(View.VISIBLE);

		// タスク作成
		mCollageTaskFindFiles.executeJob(CollagePrint.getUserFolder(getContext()),
										CollageDataFile.getWorkFolder(getActivity()),
										CollageMode, -1);

	}

	// 画面初期化
	protected void initView(ArrayList<CollageUserFileInfo> mList) {
		// Gives the adapter the list from the file search. The item click and menu code later read
		// this list by grid position.
		mSelectProjectGridViewAdapter.setCollageUserFileInfoList(mList);
	}

	protected int getGridColumn(Configuration config) {
		// Portrait gives 2 columns. Landscape and any other orientation give 4.
		return (config.orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 4;
	}

	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

				// サムネイル選択
				mSelectProjectGridView.setEnabled(false);

				if (!mCollageModeSupported) {
					new Dialog_AlertMessage_Ok(StageSelectProjectDataFragment.this, R.string.str_non_supported_feature);
				} else {
					ArrayList<CollageUserFileInfo> list = mSelectProjectGridViewAdapter.getUserFileInfoList();
					// pos is the grid position, so the adapter's list must be in the same order as
					// the cells shown.
					mUserFileInfo = list.get(pos);

					// タスク実行 ファイルーオープン
					String filename = mUserFileInfo.getUserFilePath();
					File file = new File( filename );

					// Space check example: a 3 MB project gives 3+1 = 4 MB, and needSize = 4*2 +
					// 50 = 58 MB. The document opens only if more than 58 MB is free on the file's
					// volume. Otherwise the save error message is shown.
					long freeSize = file.length() + (1024 * 1024);
					long needSize = freeSize * 2 + (50 * 1024 * 1024);
					long resultSize = EPCommonUtil.getFreeSpace(filename) - needSize;
					if (resultSize > 0) {

						// Both modes are set to 2 before the open task runs.
						getCollagePrint().setDocumentMode(2);
						getCollagePrint().setCreateMode(2);

						boolean bFindPaper = mPaperInfo.checkPaperSize(mUserFileInfo.mPaperSizeId);
						getCollagePrint().setA3Mode(false);
						// The document opens as it is when the printer supports its paper size. In
						// mode 10 it also opens when the size is poster-compatible. Any other size
						// goes through the paper size change flow.
						if ((bFindPaper) || (((getCollagePrint().getCollageMode() == 10) && (SharePosterUtil.isPosterPaperSizeCompatible(mUserFileInfo.mPaperSizeId))))) {
							// A3 mode is cleared first and then set true only for the poster case
							// in mode 10, so a value from an earlier project never carries over.
							boolean isA3 = getCollagePrint().getCollageMode() == 10 && SharePosterUtil.isPosterPaperSizeCompatible(mUserFileInfo.mPaperSizeId);
							getCollagePrint().setA3Mode(isA3);
							// ドキュメントデータが変更される前に無効化
							mSelectProjectGridViewAdapter.setEnableTap(false);
							if (getCollagePrint().isA3Mode()) {
								// In A3 mode, SharePosterUtil prepares the project data before it
								// is opened.
								SharePosterUtil.appendJsonAndCopyAsset(getCollagePrint(), requireContext(), mUserFileInfo);
							}
							openDocument();
						} else {
							openDocumentCheckPaperSize();
						}

					} else {
						new Dialog_AlertMessage_Ok(StageSelectProjectDataFragment.this, R.string.file_save_error_message);
					}
				}
			}
		};
	}

	protected void openDocument() {
		new CollageTaskOpenDocument(getContext(), mUserFileInfo, getCollagePrint(), EpApp.getCollageCache(), new CollageTaskOpenDocument.CollageTaskOpenDocumentCallback() {
			@Override
			public void notifyCollageTaskOpenDocument(int result, CollageDocumentData DocumentData) {
				// The task's result code and document are passed on. openDocumentAfter treats 0
				// with a non-null document as success.
				openDocumentAfter(result, DocumentData);
			}

		}).executeJob();
	}

	protected void openDocumentAfter(int result, CollageDocumentData DocumentData) {
		// On success the document becomes the current one, and its photo paths are recorded before
		// the stamps are checked. The download callback later reads the document back from
		// getCollagePrint(), so this order matters.
		if (result == 0 && DocumentData != null) {
			// ドキュメント情報設定
			setDocumentData(DocumentData);
			setSelectedFramePhotoPath(DocumentData);

			// When stamps still need restoring this returns false. Moving on to the paper size
			// check and the edit stage then happens from a dialog or download callback instead.
			if (checkExistenceContents(DocumentData)) {
				checkPaperSizeList();
			}

		} else {
			// エラー
			new Dialog_AlertMessage_Ok(this, R.string.document_open_error);
		}
	}

	// スタンプコンテンツの有無を確認
	protected boolean checkExistenceContents(CollageDocumentData DocumentData) {
		// Returns true only when every stamp in the current page layout already has a non-empty
		// file in the project's work folder, or when all missing ones could be copied in at once.
		// A false result means a dialog or download now owns the next step.
		boolean needDownload = false;

		ArrayList<LayoutStampData> stampDataList = DocumentData.getCurrentPage().getLayoutData().getStampDataList();
		needDownloadStamp.clear();

		if (stampDataList != null) {
			for (int l = 0; l < stampDataList.size(); l++) {
				LayoutStampData stampData = (LayoutStampData) stampDataList.get(l);
				if (stampData != null) {
					// Work file path: work folder / document save name / stamp number. A file that
					// is missing or empty counts as missing.
					String stampFilePath = CollagePrint.getWorkFolder(getContext()) + "/" + DocumentData.getSaveName() + "/" + stampData.getStampNo();
					File file = new File(stampFilePath);
					if (!file.exists() || file.length() <= 0) {
						needDownload = true;
						needDownloadStamp.add(stampData.getStampNo());
					}
				}
			}
		}

		if (!needDownload) {
			return true;
		} else {
			boolean existContents = true;
			directories.clear();
			categories.clear();
			boolean isExistInternalStamp = false;
			// The copy keeps the same indexes as needDownloadStamp. Preset stamps are blanked in
			// it, so only stamps that must come from downloaded content are left.
			ArrayList<String> internalStampName = (ArrayList<String>) needDownloadStamp.clone();
			for (int i = 0; i < needDownloadStamp.size(); i++) {
				String stampNo = needDownloadStamp.get(i);
				// A preset stamp is copied straight from the app's preset contents and needs no
				// download.
				isExistInternalStamp = ContentManager.getInstance().existInternalStamp(getActivity(), stampNo);
				if (isExistInternalStamp) {
					copyInternalStampToWork(DocumentData, stampNo);
					internalStampName.set(i, "");
				} else {
					// category[0] is the download directory and category[1] the category. Both are
					// added only for stamps that are not presets, so their order matches the
					// filtered stamp list built below.
					String[] category = ContentManager.getInstance().getStampContentsCategory(stampNo);
					if (category != null) {
						directories.add(category[0]);
						categories.add(category[1]);
						// 印刷素材データの有無をチェックする
						if (!ContentManager.getInstance().existPrintContents(category[1], stampNo, 1)) {
							existContents = false;
						}
					} else {
						// The stamp is not in the content catalogue, so the user is told to update
						// contents first. Pressing OK goes on to the paper size check and the edit
						// stage without the stamp. Preset stamps copied before this point stay in
						// the work folder.
						AlertDialog_DownloadError(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkPaperSizeList();
							}
						}, getString(R.string.str_update_contents_before_download));
						return false;
					}
				}
			}
			// needDownloadStamp is rebuilt from the blanked copy, leaving only stamps that are not
			// presets, in their original order. Example: [A(preset), B, C] becomes ["", B, C],
			// then [B, C], which lines up with directories and categories.
			needDownloadStamp.clear();
			String temp;
			for (int i = 0; i < internalStampName.size(); i++) {
				temp = internalStampName.get(i);
				if (!temp.isEmpty()) { // 外部からダウンロードするもののリストを更新
					needDownloadStamp.add(temp);
				}
			}
			if (existContents) { 	//コンテンツは存在する場合
				// コンテンツを「/work/work_path/スタンプ名」にコピー
				if (!copyStampsToWork(DocumentData, directories, categories, needDownloadStamp)) {
					AlertDialog_DownloadError(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkPaperSizeList();
						}
					}, getString(R.string.d_error_project_not_found));
					return false;
				}
				return true;
			} else {
				// ダウンロード完了時のコールバック
				DownloadStampContentsTask.DownloadPrintContentsCallback callback = new DownloadStampContentsTask.DownloadPrintContentsCallback() {
					@Override
					public void onFinishedDownloadPrintContents(int errorCode) {
						if (errorCode == 0) { // ダウンロード成功
							// The document is read again from CollagePrint, where setDocumentData
							// stored it, because this callback runs after checkExistenceContents
							// has returned.
							CollageDocumentData DocumentData = getCollagePrint().getDocumentData();
							if (!copyStampsToWork(DocumentData, directories, categories, needDownloadStamp)) {
								AlertDialog_DownloadError(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										checkPaperSizeList();
									}
								}, getString(R.string.str_download_error_message));
								return;
							}
							// Calls openDocumentAfter again. The stamps now exist, so
							// checkExistenceContents returns true and the flow reaches
							// checkPaperSizeList.
							openDocumentAfter(0, DocumentData);   // メソッドを再起呼び出し
						} else {    // ダウンロードが失敗した場合
							AlertDialog_DownloadError(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A failed download still lets the user go on to editing after
									// pressing OK.
									checkPaperSizeList();
								}
							}, getString(R.string.str_download_error_message));
							return;
						}
					}
				};
				// ダウンロード確認ダイアログ
				AlertDialog dialog = new AlertDialog.
						Builder(getActivity()).setMessage(getString(R.string.str_confirm_download_contents_share_epsonsn)).
						setCancelable(false).
						setNegativeButton(getString(R.string.str_no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										checkPaperSizeList();
									}
								}).
						setPositiveButton(getString(R.string.str_yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Yes starts the download. No skips it and goes straight
										// to the paper size check.
										DownloadStampContentsTask downTask = new DownloadStampContentsTask(getActivity(), callback, directories, categories);
										downTask.executeJobSingle();
									}
								}).create();
				if (dialog != null) {
					dialog.show();
				}
			}
			// Reached after the confirmation dialog is shown. The caller stops here, and the
			// dialog buttons carry on the flow.
			return false;
		}
	}

	// 外部ストレージ上に存在するコンテンツをワークフォルダにコピーする
	private boolean copyStampsToWork(CollageDocumentData DocumentData, ArrayList<String> directories, ArrayList<String> categories, ArrayList<String> stampNos) {
		// For each index i, copies LOCAL_DOWNLOAD_PATH/directories[i]/stamps/categories[i]/stampNo
		// into the project's work folder. The first exception stops the loop and returns false,
		// and files copied before it stay. A null document returns false.
		if (DocumentData != null) {
			try {
				for (int i = 0; i < stampNos.size(); i++) {
					String stampNo = stampNos.get(i);
					EpFile.copyFile(ContentManager.LOCAL_DOWNLOAD_PATH + "/" + directories.get(i) + "/stamps/" + categories.get(i) + "/" + stampNos.get(i),
							CollagePrint.getWorkFolder(getContext()) + "/" + DocumentData.getSaveName() + "/" + stampNo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	//　内部ストレージ上に存在するコンテンツをワークフォルダにコピーする
	private boolean copyInternalStampToWork(CollageDocumentData DocumentData, String stampNo) {
		if (DocumentData != null) {
			try {
				// Preset stamps are read from the fixed "stamps/002" folder under the preset
				// contents directory.
				EpFile.copyFile(CollagePrint.getPresetContentsFolder(getActivity()) + "/stamps/002/" + stampNo,
						CollagePrint.getWorkFolder(getContext()) + "/" + DocumentData.getSaveName() + "/" + stampNo);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	private void AlertDialog_DownloadError(DialogInterface.OnClickListener listener, String message) {
		// The dialog cannot be cancelled, so its OK listener is the only way on. Callers use that
		// listener to continue the flow.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, listener);
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void setDocumentData(CollageDocumentData DocumentData) {
		String sLayoutId = DocumentData.getCurrendLayoutId();
		// The layout id is saved to persistent settings under "collage" and also set on the live
		// CollagePrint object before the document is installed.
		CollagePrintSettings.setCurrentLayoutId(getContext(), "collage", sLayoutId);
		getCollagePrint().setCurrentLayoutId(sLayoutId);
		getCollagePrint().setDocumentData(DocumentData);
	}

	protected void setSelectedFramePhotoPath(CollageDocumentData DocumentData) {
		CollagePrint collagePrint = getCollagePrint();
		ArrayList<LayoutPhotoData> photoList = DocumentData.getCurrentPage().getLayoutData().getPhotoDataList();
		for (LayoutPhotoData data : photoList) {
			// Records an image path for each frame that has one, keyed by clip index. Frames with
			// a null or empty path are skipped.
			if ((data.image_imagepath != null) && (!data.image_imagepath.isEmpty()) ){
				collagePrint.putSelectedFramePhotoPath(data.clip_index, data.image_imagepath);
			}
		}
		return;
	}

	protected void changePaperSize(int paperSize) {
		// Looks up the layout for the new paper size from the current page, registers it with that
		// paper's data, and then applies it, changing the page in place.
		CollageLayoutData layoutData = mPageData.getLayoutData(paperSize);
		CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(paperSize);
		mPageData.registeChangeLayoutData(layoutData, paperData);
		mPageData.applyChangeLayoutData();
	}

	protected void openDocumentCheckPaperSize() {
		new CollageTaskOpenDocument(getContext(), mUserFileInfo, getCollagePrint(), EpApp.getCollageCache(), new CollageTaskOpenDocument.CollageTaskOpenDocumentCallback() {
			@Override
			public void notifyCollageTaskOpenDocument(int result, CollageDocumentData DocumentData) {
				// The overload with arguments handles this result and decides whether a paper size
				// change can be offered.
				openDocumentCheckPaperSize(result, DocumentData);
			}
		}).executeJob();
	}

	private CollageDocumentData mDocumentData;

	private void openDocumentCheckPaperSize(int result, CollageDocumentData DocumentData) {
		if (result == 0) {
			// Keeps the opened document and its current page so that askChangePaperSize and
			// onItemClickPaperSize can use them after the dialog.
			mDocumentData = DocumentData;
			mPageData = DocumentData.getCurrentPage();

			// 使用可能な用紙サイズのリスト
			ArrayList<Integer> paperSizeList = mPaperInfo.getPaperSizeList();
			ArrayList<Integer> usablePaperSizeList = mPageData.getUsablePaperSizeId(paperSizeList);
			// The page is checked against the sizes the printer supports. A change is offered only
			// if at least one is usable. Otherwise the user is told the saved paper size is not
			// supported.
			if ( (usablePaperSizeList != null) && usablePaperSizeList.size() > 0) {
				// 用紙を変更しますか？
				new Dialog_AlertMessage_YesNo(this, R.string.str_ask_change_paper_size);
			} else {
				// プリンタで対応していない用紙サイズです。
				new Dialog_AlertMessage_Ok(this, R.string.str_load_savefile_printer_error);
			}
		} else {
			// ファイルを開けない
			new Dialog_AlertMessage_Ok(this, R.string.document_open_error);
		}
	}

	private void askChangePaperSize() {
		// Computes the usable sizes again, because the dialog only carried the message id. The
		// board shows them with a close button, and the user's pick comes back through
		// onItemClickPaperSize.
		ArrayList<Integer> paperSizeList = mPaperInfo.getPaperSizeList();
		ArrayList<Integer> usablePaperSizeList = mPageData.getUsablePaperSizeId(paperSizeList);
		Bundle extras = new Bundle();
		extras.putBoolean("CLOSE_BUTTON", true);
		extras.putIntegerArrayList("PAPER_SIZE_LIST", usablePaperSizeList);
		showBoardFragment(new CollageBaseFragment.BoardFragmentParams(SelectProjectBoardSelectPaperSizeFragment.class,
				C_TRANSPARENT, false, extras, ANIME_TYPE_B));
	}

	private void openDocumentPaperSizeChenge() {
		new CollageTaskOpenDocument(getContext(), mUserFileInfo, getCollagePrint(), EpApp.getCollageCache(), new CollageTaskOpenDocument.CollageTaskOpenDocumentCallback() {
			@Override
			public void notifyCollageTaskOpenDocument(int result, CollageDocumentData DocumentData) {
				openDocumentPaperSizeChenge(result, DocumentData);
			}
		}).executeJob();
	}

	private void openDocumentPaperSizeChenge(int result, CollageDocumentData DocumentData) {
		if (result == 0) {
			mDocumentData = DocumentData;
			mPageData = DocumentData.getCurrentPage();

			// 使用可能な用紙サイズのリスト
			ArrayList<Integer> paperSizeList = mPaperInfo.getPaperSizeList();
			ArrayList<Integer> usablePaperSizeList = mPageData.getUsablePaperSizeId(paperSizeList);

			Bundle extras = new Bundle();
			extras.putBoolean("CLOSE_BUTTON", true);
			extras.putIntegerArrayList("PAPER_SIZE_LIST", usablePaperSizeList);

			showBoardFragment(new CollageBaseFragment.BoardFragmentParams(SelectProjectBoardSelectPaperSizeFragment.class,
					C_TRANSPARENT, false, extras, ANIME_TYPE_B));

		} else {
			// ファイルを開けない
			new Dialog_AlertMessage_Ok(this, R.string.document_open_error);
		}
	}


	//-----------------------------------------------------------------------------------------
	// リスナー実装
	//-----------------------------------------------------------------------------------------
	protected SelectProjectGridViewAdapter.OnNotifyListener getNotifyListener() {
		return new SelectProjectGridViewAdapter.OnNotifyListener() {
			@Override
			public void onNotifyClickItem(int index) {
				// Taps are ignored while the progress bar shows a running search or copy, so
				// mIndex cannot change under it.
				if ( mProgress.getVisibility() == View.VISIBLE ) {
					return;
				}

				mIndex = index;

				dialogSelectProjectItemMenu(mIndex);
			}
		};
	}

	//-----------------------------------------------------------------------------------------
	// クリックメニューダイアログ
	//-----------------------------------------------------------------------------------------
	private void dialogSelectProjectItemMenu(int index) {
		// ダイアログ表示
		new Dialog_SelectProjectItemMenu(this, index);
	}

	//-----------------------------------------------------------------------------------------
	// ダイアログリスナー実装
	//-----------------------------------------------------------------------------------------
	private int	mFileAction;

	@Override
	public void onClick(DialogInterface dialog, int which, String tag, Bundle extras, int id) {
		if (tag.equals(Dialog_SelectProjectItemMenu.TAG_SelectProjectItemMenu)) {
			mSelectProjectGridView.setEnabled(false);
			int index = extras.getInt("ItemIndex");
			mFileAction = which;
			if (which == 0) {
				// コピーダイアログ
				new Dialog_AlertMessage_YesNo(this,
										R.string.str_collage_confirm_copy_savefile);
			} else if (which == 1) {
				// 削除ダイアログ
				new Dialog_AlertMessage_YesNo(this, R.string.str_delete_file_message);
			}
		} else if (tag.equals(Dialog_AlertMessage_YesNo.TAG_AlertMessage_YesNo)) {
			mSelectProjectGridView.setEnabled(true);
			// Yes on the paper size question opens the size picker. Yes on any other yes/no dialog
			// runs the pending copy or delete.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// YES 選択時
				if (id == R.string.str_ask_change_paper_size) {
					askChangePaperSize();
				} else {
					fileAction();
				}
			}
		} else if (tag.equals(Dialog_AlertMessage_Ok.TAG_AlertMessage_Ok)) {
			mSelectProjectGridView.setEnabled(true);
			// OK on the old-savefile message moves on to the edit stage. OK on any other message
			// only enables the grid again.
			if (id == R.string.str_load_old_savefile) {
				gotoEdit();
			}
		}
	}

	private void fileAction() {
		// Any value other than 0 or 1 does nothing.
		if (mFileAction == 0) {
			dataCopy(); // コピー
		} else if (mFileAction == 1) {
			dataDelete(); // 削除
		}
	}

	//-----------------------------------------------------------------------------------------
	// データ削除処理
	//-----------------------------------------------------------------------------------------

	private void dataDelete() {
		// Deletes the project file, then each entry directly inside its work folder, then the
		// folder itself. The results of the delete calls are not checked, and the grid entry is
		// removed either way.
		CollageUserFileInfo fileItem = mSelectProjectGridViewAdapter.getFileItem(mIndex);
		if (fileItem != null) {
			File file = new File(fileItem.getUserFilePath());
			file.delete();

			// working
			File dir = new File(fileItem.getWorkDocumentFolder());
			File subFiles[] = dir.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					subFile.delete();
				}
			}
			file = new File(fileItem.getWorkDocumentFolder());
			file.delete();
			// ignore error
			mSelectProjectGridViewAdapter.deleteFileItem(mIndex);
		}
	}

	//-----------------------------------------------------------------------------------------
	// データコピー処理
	//-----------------------------------------------------------------------------------------

	protected void dataCopy() {
		// The progress bar shown here is hidden by the copy callbacks or by the space error branch
		// below.
		mProgress.setVisibility(View.VISIBLE);

		CollageUserFileInfo fileItem = mSelectProjectGridViewAdapter.getFileItem(mIndex);
		if (fileItem != null) {
			long freeSize = 0;

			String workDocumentPath = fileItem.getWorkDocumentFolder();
			File dir = new File(workDocumentPath);
			if (dir.exists()) {
				File subFiles[] = dir.listFiles();
				if (subFiles != null) {
					for (File subFile : subFiles) {
						freeSize += subFile.length();
					}
				}
			}
			// Space example: work files of 9 MB give (9+1)*2 + 50 = 70 MB needed. freeSize becomes
			// the free space of the user folder minus 70 MB. If the work folder is missing or
			// empty, freeSize stays 0 and the save error message is shown.
			if (freeSize > 0) {
				long needSize = ((freeSize + (1024 * 1024)) * 2) + (50 * 1024 * 1024);

				freeSize = EPCommonUtil.getFreeSpace( CollagePrint.getUserFolder(getContext()) ) - needSize;
			}

			if (freeSize > 0) {
				try {
					// The document is opened first, and copyDocument duplicates it when the open
					// task reports back.
					new CollageTaskOpenDocument(getContext(), fileItem, getCollagePrint(), EpApp.getCollageCache(), new CollageTaskOpenDocument.CollageTaskOpenDocumentCallback() {
						@Override
						public void notifyCollageTaskOpenDocument(int result, CollageDocumentData DocumentData) {
							copyDocument(result, DocumentData);
						}
					}).executeJob();
				} catch (RejectedExecutionException e) {
					//ignore error
				}
			} else {
				mProgress.setVisibility(View.INVISIBLE);
				new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
			}

		}
	}

	protected void copyDocument(int result, CollageDocumentData DocumentData) {
		if (result == 0) {
			// Installs the opened document as current, the same way setDocumentData does, so that
			// the duplicate task can read it from CollagePrint.
			String sLayoutId = DocumentData.getCurrendLayoutId();
			CollagePrintSettings.setCurrentLayoutId(getContext(), "collage", sLayoutId);
			getCollagePrint().setCurrentLayoutId(sLayoutId);
			getCollagePrint().setDocumentData(DocumentData);
			DocumentData.getDocumentName(0);

			// The work folder is pointed at the current work folder before the duplicate task
			// saves the copy.
			DocumentData.setWorkFolder(CollageDataFile.getWorkFolder(getContext()));

			// The task is kept in a field because the save callback asks it for the new file's
			// info.
			mTaskDuplicateDocument = new CollageTaskDuplicateDocument(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentCallback());
			try {
				mTaskDuplicateDocument.executeJob();

			} catch (RejectedExecutionException e) {
				//ignore error
			}
		} else {
			mProgress.setVisibility(View.INVISIBLE);
			new Dialog_AlertMessage_Ok(this, R.string.str_collage_copy_savefile_error_message);
		}
	}

	private CollageTaskSaveDocument.CollageTaskSaveDocumentCallback getSaveDocumentCallback() {
		return new CollageTaskSaveDocument.CollageTaskSaveDocumentCallback() {
			@Override
			public void notifyCollageTaskSaveDocument(int result) {
				// On success the new copy is added to the grid. On failure the copy error message
				// is shown.
				mProgress.setVisibility(View.INVISIBLE);
				if (result == 0) {
					CollageUserFileInfo fileInfo = mTaskDuplicateDocument.getUserFileInfo();
					if (fileInfo != null) {
						mSelectProjectGridViewAdapter.addFileItem(fileInfo);
					}
				} else {
					new Dialog_AlertMessage_Ok(StageSelectProjectDataFragment.this, R.string.str_collage_copy_savefile_error_message);
				}
			}
		};
	}


	//-------------------------------------------------------------------------
	// ボード通知リスナー実装

	public void onItemClickPaperSize(int nPaperSizeId) {
		// The order matters: the document kept by openDocumentCheckPaperSize is installed first,
		// and then changePaperSize changes mPageData, its current page, in place. The board closes
		// before the next check.
		setDocumentData(mDocumentData);
		setSelectedFramePhotoPath(mDocumentData);
		changePaperSize(nPaperSizeId);
		hideBoardFragment();
		checkPaperSizeList();
	}

	protected void checkPaperSizeList() {
		// With fewer than 2 paper sizes for the current page, the old-savefile message is shown
		// and its OK goes to editing. Otherwise editing starts at once.
		ArrayList<Integer> currentPagePaperSizeList = getCurrentPagePaperSizeList(false);
		if (currentPagePaperSizeList.size() < 2) {
			new Dialog_AlertMessage_Ok(this, R.string.str_load_old_savefile);
		} else {
			gotoEdit();
		}
	}

	public void gotoEdit() {
		// 変更ステージ：次へ
		mNotifyStageFragmentListener.onNotifyChangeStage(2, null);
	}

	protected void onBackPressed() {
		getActivity().onBackPressed();  // activityへ通知
	}

	protected void setResult(int result) {
		getActivity().setResult(result);
	}

	protected boolean moveFolder(String Source, String Dest) {
		// A move is a copy with the source folder deleted afterwards.
		return copyFolder(Source, Dest, true);
	}

	protected boolean copyFolder(String source, String dest, boolean isMove) {

		boolean ret = false;
		// The parent folders of dest are created first. A dest with no parent returns false.
		File destFile = new File(dest).getParentFile();
		if (destFile == null) {
			return ret;
		}
		destFile.mkdirs();
		destFile =  new File(dest);

		File file = new File(source);
		if (file.exists()) {
			try {
				// Returns true only when the source exists and the folder copy succeeds. In a
				// move, the source is deleted after a successful copy. An IOException is logged
				// and returns false.
				if (EpFile.dirCopy(file, destFile)) {
					if (isMove) {
						EpFile.deleteFoler(source);
					}

					ret = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;

	}

	public boolean isCollageModeSupported() {
		boolean isSupport = false;
		// 選択中のプリンタのメニューに現在のモードが含まれるかチェック
		int nCollageMode = getCollagePrint().getCollageMode();

		// Mode 10 is checked against the same menu entry as mode 1.
		if (nCollageMode == 10) {
			nCollageMode = 1;
		}

		MenudataAdapter adapter = new MenudataAdapter();
		adapter.setContext(requireContext());
		adapter.parseJSONFile();

		SharedPreferences pref = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
		String selectedPrinterName = null;
		if (pref != null) selectedPrinterName = pref.getString("PRINTER_NAME", null);

		// A printer name that is missing or shorter than 4 characters falls back to the "DEFAULT"
		// menu list.
		String deviceIDLocal = (selectedPrinterName == null || selectedPrinterName.length() < 4) ? "DEFAULT" : selectedPrinterName;
		ArrayList<IconTextArrayItem> printerData = adapter.MenuListfordeviceID(deviceIDLocal,0, requireContext());
		for (int nCount = 0;nCount < printerData.size();nCount++) {
			IconTextArrayItem item =  printerData.get(nCount);
			// Support is true if any menu entry matches the mode: Collage for 1, IdPhoto for 9,
			// DiscLabel for 3, PhotoBook for 7, IDCard for 11. Any other mode stays false.
			if (item != null && item.getMenuId() != 0) {
				if ((item.getMenuId() == R.string.FunctionName_Creative_Collage) && (nCollageMode == 1)) {
					isSupport = true;
				} else if ((item.getMenuId() == R.string.FunctionName_Creative_IdPhoto) && (nCollageMode == 9)) {
					isSupport = true;
				} else if ((item.getMenuId() == R.string.FunctionName_Creative_DiscLabel) && (nCollageMode == 3)) {
					isSupport = true;
				} else if ((item.getMenuId() == R.string.FunctionName_Creative_PhotoBook) && (nCollageMode == 7)) {
					isSupport = true;
				} else if ((item.getMenuId() == R.string.FunctionName_Creative_IDCard) && (nCollageMode == 11)) {
					isSupport = true;
				}
			}

		}
		return isSupport;
	}
}
