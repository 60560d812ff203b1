/*
 * Lists saved photo book projects in a grid, lets the user open one for editing or duplicate one,
 * and keeps the rest in the collage stage base class it overrides. Creating the view starts a file
 * search, and its callback fills the grid. A tap checks mode support, paper sizes and free space
 * before opening the document. Once it opens, openDocumentAfter registers photo paths, writes
 * print settings to the "PhotobookPrintSetting" preferences and enters the editor. Copying opens
 * the selected document, then saves it as a new one through a duplicate task whose callback adds
 * the result to the grid.
 */
package com.epson.mobilephone.creative.variety.photobook.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectProjectGridViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskFindFiles;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskOpenDocument;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectProjectDataFragment;
import com.epson.mobilephone.creative.variety.photobook.common.PhotoBookUtils;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookPaperInfo;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookDuplicateDocumentTask;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookSaveDocumentTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * フォトブック用のプロジェクトデータの選択
 */
public class PhotoBookStageSelectProjectDataFragment extends StageSelectProjectDataFragment {

	/**
	 * Duplicate task kept as a field so the save callback can read the new file's info from it
	 * after the save finishes.
	 */
	protected PhotoBookDuplicateDocumentTask mPhotoBookDuplicateDocumentTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Clears the cache before the adapter below is built on it.
		cleanupsCache();

		// Stored for the click listener, which refuses every tap when the mode is unsupported.
		mCollageModeSupported = isCollageModeSupported();

		// The last argument asks the adapter to show the photo book "create new" button as well as
		// saved projects.
		mSelectProjectGridViewAdapter =
				new SelectProjectGridViewAdapter(
						getActivity(),
						null,
						getCollagePrint().getCollageMode(),
						EpApp.getCollageCache(),
						getNotifyListener(),
						mCollageModeSupported,
						true);	// フォトブック用新規作成ボタン表示

		View v = inflater.inflate(R.layout.collageprint_fragment_stage_select_project_data, container, false);

		mProgress = (ProgressBar)v.findViewById(R.id.progress);

		mSelectProjectGridView = (GridView)v.findViewById(R.id.select_project_grid_view);
		// The column count comes from the current configuration, so it follows screen orientation.
		mSelectProjectGridView.setNumColumns(getGridColumn(getResources().getConfiguration()));
		mSelectProjectGridView.setOnItemClickListener(getItemClickListener());
		mSelectProjectGridView.setVerticalSpacing(5);
		mSelectProjectGridView.setHorizontalSpacing(5);
		mSelectProjectGridView.setAdapter(mSelectProjectGridViewAdapter);

		// Runs before the search below, so the grid should not list photo book files this call
		// removes.
		PhotoBookUtils.deleteOldPhotoBookFile(requireContext());

		// Asynchronous; the grid is filled and the progress bar hidden in the find task's
		// callback.
		findUserFiles();

		return v;
	}

	/**
	 * Fixes the search to mode 16, the photo book mode passed to the find task.
	 */
	@Override
	protected void findUserFiles() {

		// フォトブックモード
		findUserFiles(16);
	}

    /**
     * A document is used only when result is 0 and data is non-null; both failure paths show the
     * same open-error dialog.
     */
    @Override
	protected void openDocumentAfter(int result, CollageDocumentData documentData) {

		if(result == 0) {

			if(null != documentData) {

				setDocumentData(documentData);

				// Photo paths are registered before the content check, so they are set even when
				// that check fails.
				setSelectedFramePhotoPath(documentData);

				// Only when the contents check passes do the print settings get written and the
				// editor open.
				if(checkExistenceContents(documentData)) {

					checkPaperSizeList();
				}

			} else {

				new Dialog_AlertMessage_Ok(this, R.string.document_open_error);
			}

		} else {

			new Dialog_AlertMessage_Ok(this, R.string.document_open_error);
		}
	}

	/**
	 * ProjectDataの画像位置の一時データを登録
	 * @param documentData     対象のProjectData
	 */
    @Override
	protected void setSelectedFramePhotoPath(CollageDocumentData documentData) {

		CollagePrint collagePrint = getCollagePrint();

		ArrayList<CollagePageData> pageDataList = documentData.getPageDataList();

		// Counts pages by position in the list, so the first page is 0.
		int pageCount = 0;

		for(CollagePageData pageData : pageDataList) {

			CollageLayoutData layoutData = pageData.getLayoutData();

			ArrayList<LayoutPhotoData> photoDataList = layoutData.getPhotoDataList();

			for(LayoutPhotoData photoData : photoDataList) {

				// Null or empty paths are skipped, leaving empty frames unregistered.
				if(photoData.image_imagepath != null && ! photoData.image_imagepath.isEmpty()) {

					// Keyed by page position and clip index; a photo in clip 3 on the second page
					// goes in as (1, 3, path).
					collagePrint.putSelectedFramePhotoPathForPhotoBook(pageCount, photoData.clip_index, photoData.image_imagepath);
				}
			}

			// Counted after every page, including pages with no photos, so indexes stay aligned
			// with the page list.
			pageCount ++;
		}
	}

	@Override
	public void findUserFiles(int collageMode) {

		// Hidden again in the find task's callback once results arrive.
		mProgress.setVisibility(View.VISIBLE);

		mCollageTaskFindFiles.executeJob(
				CollagePrint.getUserFolder(getContext(), true),
				CollageDataFile.getWorkFolder(getActivity()),
				collageMode,
				-1);
	}

	/**
	 * 利用可能な用紙サイズのリストを取り出す。
	 * 現在のページ情報より使えるリストを絞り込むことも可能。
	 */
	@Override
	public ArrayList<Integer> getCurrentPagePaperSizeList(boolean isDocumentEdit) {

		// isDocumentEdit is not used; the list is the photo book sizes filtered to those the
		// current page can use.
		ArrayList<Integer> list = getDocumentCurrentPage().getUsablePaperSizeId(new PhotoBookPaperInfo(false).getPaperSizeList());
		return list;
	}

	@Override
	protected void dataCopy() {

		// On success this stays visible until the duplicate save callback hides it.
		mProgress.setVisibility(View.VISIBLE);

		CollageUserFileInfo inFileInfo = mSelectProjectGridViewAdapter.getFileItem(mIndex);

		if (inFileInfo != null) {

			// 復製対象のフォルダのファイルの総サイズを求める
			String workFolder = inFileInfo.getWorkDocumentFolder();
			// Only files directly in the work folder count, as listFiles does not descend into
			// subfolders.
			File folder = new File(workFolder);
			long dataSize = 0;
			if (folder.exists()) {
				File[] fileList = folder.listFiles();
				if(null != fileList) {
					for ( File f : fileList ) {
						dataSize += f.length();
					}
				}
			}

			// Left at 0 when the folder is missing or empty, so the check below then fails and
			// shows the save error.
			long  diffSpace =0;
			if (dataSize > 0) {
				String SDdir = CollagePrint.getUserFolder(getContext(), true);
				long  virtualFreeSpace =EPCommonUtil.getFreeSpace(SDdir);

				// Needs twice the data plus 1 MiB, plus 50 MiB; for 10 MiB of data, (10 + 1) × 2 +
				// 50 = 72 MiB must be free, and equal space still fails.
				diffSpace = virtualFreeSpace - (((dataSize  + 1048576) *2) +(50 *1024 *1024));
			}

			if (diffSpace > 0){
				try {
					(new CollageTaskOpenDocument(getContext(), inFileInfo, getCollagePrint(), EpApp.getCollageCache(), new CollageTaskOpenDocument.CollageTaskOpenDocumentCallback() {
						@Override
						public void notifyCollageTaskOpenDocument(int result, CollageDocumentData documentData) {

							// The opened document goes straight to copyDocument, which saves it as
							// a new project.
							copyDocument(result, documentData);
						}
					})).executeJob();
				} catch (RejectedExecutionException e) {				}

			}
			else{
				mProgress.setVisibility(View.INVISIBLE);
				new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
			}

		}
	}

	/**
	 * Runs after the open task; a non-zero result hides the progress bar and shows the copy error.
	 */
	@Override
	protected void copyDocument(int result, CollageDocumentData documentData) {

		if(result == 0) {

			// The layout and document are registered before the duplicate task starts, since it is
			// built from the same CollagePrint.
			String layoutId = documentData.getCurrendLayoutId();
			getCollagePrint().setCurrentLayoutId(layoutId);
			getCollagePrint().setDocumentData(documentData);

			// 新しい文章名を生成
			documentData.getDocumentName(2);
			// 作業フォルダを登録
			documentData.setWorkFolder(CollageDataFile.getWorkFolder(getContext()));

			// Its callback hides the progress bar and adds the new file to the grid.
			mPhotoBookDuplicateDocumentTask = new PhotoBookDuplicateDocumentTask(
					getContext(),
					getCollagePrint(),
					EpApp.getCollageCache(),
					getSaveDocumentTaskCallback());

			try {
				mPhotoBookDuplicateDocumentTask.executeJob();
			} catch (RejectedExecutionException e) {				}

		} else {

			mProgress.setVisibility(View.INVISIBLE);
			new Dialog_AlertMessage_Ok(this, R.string.str_collage_copy_savefile_error_message);
		}
	}


	/**
	 * コピー処理時、ドキュメントの保存後処理を行う
	 * @return 保存後処理のコールバック
	 */
	private PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback getSaveDocumentTaskCallback() {
		// Called by the duplicate task once saving ends; the progress bar hides whatever the
		// result.
		return new PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback() {
			@Override
			public void notifyCollageTaskSaveDocument(int result) {

				mProgress.setVisibility(View.INVISIBLE);

				if (result == 0) {

					// Read from the field set in copyDocument; the grid gains an item only when
					// this info is non-null.
					CollageUserFileInfo outFileInfo = mPhotoBookDuplicateDocumentTask.getUserFileInfo();
					if( outFileInfo != null ) {
						mSelectProjectGridViewAdapter.addFileItem(outFileInfo);
					}

				} else {
					new Dialog_AlertMessage_Ok(PhotoBookStageSelectProjectDataFragment.this, R.string.str_collage_copy_savefile_error_message);
				}
			}
		};
	}

	/**
	 * Each tap disables the grid first; the not-supported dialog re-enables it when OK is pressed.
	 */
	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mSelectProjectGridView.setEnabled(false);

				// Mode support is checked first, then paper sizes, then free space.
				if (mCollageModeSupported) {
					if (isPaperSizeListSupported()) {
						ArrayList<CollageUserFileInfo> userFileInfoList = mSelectProjectGridViewAdapter.getUserFileInfoList();
						mUserFileInfo= userFileInfoList.get(position);
						// 空き容量チェック
						String requiredFile = mUserFileInfo.getUserFilePath();
						// Only the project file's own length counts here, unlike the folder total
						// used when copying.
						long checkSize = (new File(requiredFile)).length();

						long  virtualFreeSpace =EPCommonUtil.getFreeSpace(requiredFile);
						// Same margin as copying: for a 2 MiB file, (2 + 1) × 2 + 50 = 56 MiB must
						// be free.
						long  diffSpace =virtualFreeSpace - ( ((checkSize  +1048576) * 2) +(50 *1024 *1024));
						if (diffSpace > 0){
							// Both modes are set before either open path runs.
							getCollagePrint().setDocumentMode(2);
							getCollagePrint().setCreateMode(2);

							// mPaperInfo is non-null here because isPaperSizeListSupported created
							// it just above; an unknown paper size takes the checking open path.
							if(! mPaperInfo.checkPaperSize(mUserFileInfo.mPaperSizeId)) {

								openDocumentCheckPaperSize();

							} else {

								// Further taps are turned off before opening.
								mSelectProjectGridViewAdapter.setEnableTap(false);

								openDocument();
							}

						}
						else{
							new Dialog_AlertMessage_Ok(PhotoBookStageSelectProjectDataFragment.this, R.string.file_save_error_message);
						}

					} else {
						showDialogNotSupportedFunction();
					}
				} else {
					new Dialog_AlertMessage_Ok(PhotoBookStageSelectProjectDataFragment.this, R.string.str_non_supported_feature);
				}
			}
		};
	}

	/**
	 * 選択したフォトブックの用紙サイズにあった排紙及び用紙の設定を行う
	 */
	@Override
	protected void checkPaperSizeList() {
		// The first page's paper size decides the settings for the whole book.
		CollagePageData collagePageData = getDocumentData().getPageDataList().get(0);
		int choicePaperSize = collagePageData.getPaperSizeId();
		setDefaultPrintSetting(choicePaperSize);
		// Must follow the line above, because it reads back the PAPER_SIZE just committed and
		// rewrites DUPLEX.
		setDuplexSetting();
		gotoEdit();
	}

	/**
	 * フォトブックのデフォルト設定を行う
	 * @param choicePaperSize 選択されたフォトブックの用紙サイズ
	 */
	private void setDefaultPrintSetting(int choicePaperSize) {
		// Any write here replaces earlier values in the shared photo book print settings.
		SharedPreferences prefs = getActivity().getSharedPreferences("PhotobookPrintSetting", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor= prefs.edit();
		if (editor != null) {
			// 用紙サイズ
			editor.putInt("PAPER_SIZE", choicePaperSize);

			// Only sizes 0 and 48 set paper type, source, duplex and range; other sizes update
			// just the paper size and APF.
			if (choicePaperSize == 0) {
				// 用紙タイプ
				editor.putInt("PAPER_TYPE", 90);
				// 給紙
				editor.putInt("PAPER_SOURCE", 128);
				// 両面印刷
				editor.putInt("DUPLEX", 1);
				// 印刷範囲
				editor.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
			} else if (choicePaperSize == 48) {
				// 用紙タイプ
				editor.putInt("PAPER_TYPE", 5);
				// 給紙
				editor.putInt("PAPER_SOURCE", 16);
				// 両面印刷
				editor.putInt("DUPLEX", 0);
				// 印刷範囲
				editor.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", false);
			}
			// オートピーリングフラグ
			editor.putInt("APF", 0);
			// commit writes synchronously, so setDuplexSetting reads the new PAPER_SIZE at once.
			editor.commit();
		}
	}

	/**
	 * 片面・両面印刷の設定を行う
	 */
	private void setDuplexSetting() {
		ArrayList<CollagePageData> pageDataList = getCollagePrint().getDocumentData().getPageDataList();
		CollagePageData collagePageData = pageDataList.get(0);
		String pageOrient = collagePageData.getOrient();
		SharedPreferences prefs = getActivity().getSharedPreferences("PhotobookPrintSetting", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(editor != null) {
			// Falls back to 0 if the key is missing; for size 0 the page orientation picks the
			// duplex value.
			if(prefs.getInt("PAPER_SIZE", 0) == 0) {
				// 縦の場合
				if(pageOrient.equals("P")) {
					editor.putInt("DUPLEX", 1);
					// 横の場合
				} else {
					// Any orientation other than "P" takes this branch.
					editor.putInt("DUPLEX", 2);
				}
			} else {
				// Every size other than 0 gets DUPLEX 0, replacing what setDefaultPrintSetting
				// wrote.
				editor.putInt("DUPLEX", 0);
			}
			editor.commit();
		}
	}

	/**
	 * Applied to every page, so all pages end up on the same paper.
	 */
	@Override
	protected void changePaperSize(int changePaperSizeId) {

		for(CollagePageData pageData : getDocumentData().getPageDataList()){

			CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(changePaperSizeId);

			// Registers the page's own layout for the new size, applies it, then sets the paper;
			// the change must be registered before it is applied.
			pageData.registeChangeLayoutData(
					pageData.getLayoutData(changePaperSizeId),
					paperData);

			pageData.applyChangeLayoutData();

			pageData.setPaperData(paperData);
		}
	}

	/**
	 * Creates the paper info lazily; true only when it lists at least one size.
	 */
	private boolean isPaperSizeListSupported() {
		boolean isSupported = false;

		if (mPaperInfo == null) {
			mPaperInfo = new PhotoBookPaperInfo();
		}
		if(0 != mPaperInfo.getPaperSizeList().size()) {

			isSupported = true;
		}

		return isSupported;
	}

	/**
	 * 機能が対応されていない場合ダイアログを表示
	 */
	private void showDialogNotSupportedFunction(){
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setMessage(getString(R.string.creative_main_error_not_supprted_function));
		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The only way this listener re-enables the grid after a tap that hit an
				// unsupported function.
				mSelectProjectGridView.setEnabled(true);
			}
		});
		// Not cancelable, so the grid is re-enabled only through OK.
		alert.setCancelable(false);
		AlertDialog ad = alert.create();
		ad.show();
	}

	/**
	 * プロジェクトファイルを探すタスク
	 */
	private CollageTaskFindFiles mCollageTaskFindFiles = new CollageTaskFindFiles(
			getContext(),
			true,
			new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
				@Override
				public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> userFileInfoList) {
					// Fills the grid with the found files, then hides the progress bar shown by
					// findUserFiles.
					initView(userFileInfoList);
					mProgress.setVisibility(View.INVISIBLE);
				}
			});

}
