/*
 * Runs the multi-page photo book editor. A ViewPager shows one page per document page, and each
 * page holds a layout view with its own draw engine. Toolbar, palette, board-menu and dialog
 * events all go to the engine of the page now on screen. Before a page switch, save, layout change
 * or paper change, that engine's on-screen edits are written back with feedbackContents; the page
 * data then changes and loadContentsExecute redraws. Layout and paper-size changes are first
 * staged on page data with registeChangeLayoutData, then applied or dropped when the Yes/No dialog
 * answers. Leaving goes through mNotifyStageFragmentListener with a stage number and a Bundle
 * holding the page to come back to.
 */
package com.epson.mobilephone.creative.variety.photobook.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectLayoutFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectStampFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;
import com.epson.mobilephone.creative.variety.photobook.adapter.PhotoBookEditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.photobook.board.PhotoBookBoardAdjustVergeFragment;
import com.epson.mobilephone.creative.variety.photobook.board.PhotoBookBoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.photobook.board.PhotoBookBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.photobook.board.PhotoBookBoardSelectPaperSizeFragment;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;
import com.epson.mobilephone.creative.variety.photobook.draw.PhotoBookPrintDrawEngine;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookMakeThumbnailTask;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookSaveDocumentTask;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.sd.common.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

/**
 * Extends the single-page stage editor and overrides the hooks that assume one page, so each of
 * them acts on the pager's current item instead.
 */
public class PhotoBookStageEditLayoutDataFragment extends StageEditLayoutDataFragment {

	/**
	 * Instance tag used by the log lines that report which page the prev and next buttons moved
	 * to.
	 */
	String LOGTAG = "PhotoBook_EditLayoutData";

	/**
	 * Argument key holding the page index to reopen at. commandExecute, the next button on the
	 * last page and the thumbnail callback write it. onCreateView reads it only when
	 * BUNDLE_KEY_ADD_PAGE is not true.
	 */
	public static final String BUNDLE_KEY_LAST_SHOW_PAGE_NUM = "PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM";
	/**
	 * When this argument is true, the pager opens on the document's last page. For example, with 5
	 * pages it opens at index 4.
	 */
	public static final String BUNDLE_KEY_ADD_PAGE = "PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_ADD_PAGE";


	/**
	 * Kept as fields so setPageButtonState can change their visibility and background after every
	 * page move.
	 */
	protected ImageButton prevButton;
	protected ImageButton nextButton;

	/**
	 * Builds the editor view and sends every button to this fragment's onClick. It creates the
	 * pager adapter with the edit-mode draw settings and picks the first page from the arguments.
	 * It then loads that page's contents and sets the page buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((CollagePrintActivity)getActivity()).setDisableDisableBackOpration(true);
		// The base class's returned view is discarded; only its side effects are kept, and this
		// fragment inflates and returns its own layout.
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.collageprint_fragment_photobook_stage_edit_layout_data, container, false);

		mProgress = (ProgressBar) root.findViewById(R.id.progress);
		mDummyLayout = (CustomDummyFrameLayout) root.findViewById(R.id.dummy_layout);
		// The overlay swallows touches and starts hidden. onClick shows it while the thumbnail
		// task runs, and the task callback hides it, so pages can't be edited during thumbnail
		// generation.
		mDummyLayout.setTouchEventCancel(true);
		mDummyLayout.setVisibility(View.GONE);
		root.findViewById(R.id.select_menu).setOnClickListener(this);
		root.findViewById(R.id.save_layout).setOnClickListener(this);
		root.findViewById(R.id.execute_button).setOnClickListener(this);
		root.findViewById(R.id.show_page_list_button).setOnClickListener(this);

		// Both palettes start hidden, but their listeners are wired now so they react as soon as
		// the base class shows them.
		View palette1 = root.findViewById(R.id.tool_palette1_portrait);
		palette1.setVisibility(View.GONE);
		palette1.findViewById(R.id.button_select_photo).setOnClickListener(this);
		palette1.findViewById(R.id.button_add_text).setOnClickListener(this);
		palette1.findViewById(R.id.button_add_stamp).setOnClickListener(this);
		palette1.findViewById(R.id.button_add_image).setOnClickListener(this);

		View palette2 = root.findViewById(R.id.tool_palette2);
		palette2.setVisibility(View.GONE);
		palette2.findViewById(R.id.button_edit_item).setOnClickListener(this);
		palette2.findViewById(R.id.button_edit_photo).setOnClickListener(this);
		palette2.findViewById(R.id.button_rotate_photo).setOnClickListener(this);
		palette2.findViewById(R.id.button_zoom).setOnClickListener(this);
		palette2.findViewById(R.id.button_apply_to_all).setOnClickListener(this);
		palette2.findViewById(R.id.button_apply_stroke).setOnClickListener(this);
		palette2.findViewById(R.id.button_remove_item).setOnClickListener(this);
		prevButton = (ImageButton) root.findViewById(R.id.btn_pre);
		prevButton.setOnClickListener(this);
		nextButton = (ImageButton) root.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);

		// 選択フラグ
		mFlagSelectPhoto = OBJECT_STATE.OS_NON_SELECT;
		mFlagSelectText = OBJECT_STATE.OS_NON_SELECT;
		mFlagSelectStamp = OBJECT_STATE.OS_NON_SELECT;
		mFlagSelectImage = OBJECT_STATE.OS_NON_SELECT;

		// -- テンプレート設定関連
		// - 描画エンジンの生成
		// テンプレート項目の描画エンジン生成
		CollagePrintDrawEngine.DRAW_MODE draw_mode = CollagePrintDrawEngine.DRAW_MODE.MODE_EDIT_AND_DRAW;
		// These five settings are passed unchanged to the pager adapter.
		CollagePrintDrawEngine.DRAW_PAPER draw_papaer = CollagePrintDrawEngine.DRAW_PAPER.DARW_PS;
		CollagePrintDrawEngine.DRAW_TRAY draw_tray = CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY;
		CollagePrintDrawEngine.CANVAS_CLIP canvas_clip = CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS;
		CollagePrintDrawEngine.COORDINATE_ORIGIN coordinate_origin = CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_PA;


		PhotoBookEditLayoutViewPagerAdapter adapter = new PhotoBookEditLayoutViewPagerAdapter(
				getContext(),
				getCollagePrint(),
				draw_mode,
				draw_papaer,
				draw_tray,
				canvas_clip,
				coordinate_origin);
		adapter.setOnEventListener(getEventListener());
		mCustomViewPager = root.findViewById(R.id.edit_layout_viewpager);
		mCustomViewPager.setAdapter(adapter);
		// Starting page: the add-page flag wins over a saved page number. Arguments with neither
		// key leave the pager at its default item. No arguments at all starts at index 0.
		if(getArguments() != null) {
			if(getArguments().getBoolean(BUNDLE_KEY_ADD_PAGE)) {
				// ページ追加から遷移した場合は、最終ページからスタートする
				ArrayList<CollagePageData> addList = getDocumentData().getPageDataList();
				mCustomViewPager.setCurrentItem(addList.size() - 1);
			} else if(getArguments().containsKey(BUNDLE_KEY_LAST_SHOW_PAGE_NUM)) {
				mCustomViewPager.setCurrentItem(getArguments().getInt(BUNDLE_KEY_LAST_SHOW_PAGE_NUM));
			}
		} else {
			// 作成モード（新規も編集もとりあえず0ページ目からスタートとする）
			mCustomViewPager.setCurrentItem(0);
		}
		// The listener is attached only after the starting item is set, so that initial
		// setCurrentItem runs before the listener is registered.
		mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

		// 用紙設定を反映
		updatePaperSize();
		// Shows the paper size name in the paper_info text view.
		updatePaperSizeName((TextView) root.findViewById(R.id.paper_info));

		// 背景イメージの容量
		updateBackgroundFileSizeInfo();
		// Loads and draws the chosen page, then sizes the prev and next buttons for it; both
		// depend on the pager position set above.
		loadContents();
		setPageButtonState();
		mShowConfirmDialog = false;
		return root;
	}

	/**
	 * ページ切替ボタン押下
	 */
	@Override
	public void onClick(View view) {
		// The base class handles the shared toolbar ids first; below, only the prev, next and
		// page-list ids get paging behavior.
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == R.id.btn_pre) {
			// 前の画面に遷移
			feedbackContents();
			// Edits on the page being left are written back and the selection is cleared before
			// the pager moves, because after the move getCurrentPageDrawEngine finds the new
			// page's engine.
			resetSelectedObjects();
			int currentPosition = mCustomViewPager.getCurrentItem();
			int preItemIndex = currentPosition - 1;
			// On page 0 the index becomes -1 and the pager stays put, though edits have already
			// been written back and the selection cleared.
			if (preItemIndex >= 0) {
				mCustomViewPager.setCurrentItem(preItemIndex);
				Log.d(LOGTAG, "btn_pre clicked. currentPosition == " + preItemIndex);
				loadContentsExecute();
				setPageButtonState();
			}
		} else if (viewId == R.id.btn_next) {
			// 次の画面に遷移
			feedbackContents();
			resetSelectedObjects();
			int currentPosition = mCustomViewPager.getCurrentItem();
			int maxSize = ((PhotoBookEditLayoutViewPagerAdapter) mCustomViewPager.getAdapter()).getCount();
			int nextItemIndex = currentPosition + 1;
			// With 4 pages and index 3 showing, nextItemIndex is 4 and 4 <= 4, so instead of
			// moving, the stage changes to -1 with add-page mode on and 3 as the page to return
			// to.
			if (maxSize <= nextItemIndex) {
				// 最終ページの場合はページ追加画面へ
				Bundle bundle = new Bundle();
				// This key string is the one read by the select-layout stage, so it must match
				// that fragment's key exactly.
				bundle.putBoolean("PhotoBookStageSelectLayoutDataFragment.BUNDLE_KEY_ADD_PAGE_MODE", true);
				bundle.putInt(BUNDLE_KEY_LAST_SHOW_PAGE_NUM, currentPosition);
				mNotifyStageFragmentListener.onNotifyChangeStage(-1, bundle);
			} else {
				mCustomViewPager.setCurrentItem(nextItemIndex);
				Log.d(LOGTAG, "btn_next clicked. currentPosition == " + nextItemIndex);
				loadContentsExecute();
				setPageButtonState();
			}
		} else if (viewId == R.id.show_page_list_button) {
			// ページ一覧（ページ追加画面へ）サムネイル用のサイズを指定して生成
			feedbackContents();
			resetSelectedObjects();
			// Blocks touches until the thumbnail callback hides the overlay again.
			mDummyLayout.setVisibility(View.VISIBLE);
			// Renders thumbnails with 512.0F as the size argument; getMakeThumbnailCallback
			// receives the finished map.
			new PhotoBookMakeThumbnailTask(
					getContext(),
					getCollagePrint(),
					EpApp.getCollageCache(),
					mProgress,
					512.0F,
					getMakeThumbnailCallback()).executeJob();
		}
	}

	/**
	 * Stores the thumbnail map in the shared thumbnail manager before switching to stage 2 with
	 * the current page index. This way the next stage can read the bitmaps and later come back to
	 * the same page.
	 */
	private PhotoBookMakeThumbnailTask.PhotoBookMakeThumbnailTaskCallback getMakeThumbnailCallback() {
		return new PhotoBookMakeThumbnailTask.PhotoBookMakeThumbnailTaskCallback() {
			@Override
			public void notifyCollageMakeThumbnailDocument(HashMap<Integer, Bitmap> thumbnailMap) {
				PhotoBookThumbnailManager.getInstance().setPageBitmapMap(thumbnailMap);
				// ページ一覧画面へ遷移
				mDummyLayout.setVisibility(View.GONE);
				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_KEY_LAST_SHOW_PAGE_NUM, mCustomViewPager.getCurrentItem());
				mNotifyStageFragmentListener.onNotifyChangeStage(2, bundle);
			}
		};
	}

	/**
	 * Writes the on-screen edits of the page now shown into its page data through that page's draw
	 * engine.
	 */
	@Override
	protected void feedbackContents() {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		draw_engine.feedbackContents();
	}

	/**
	 * Finds the engine for the current pager position. The adapter gives the UUID for that
	 * position, and each page view the pager holds is tagged with its UUID. Child views are
	 * matched by tag rather than indexed by position. Returns null if the adapter has no id for
	 * the position or no held child carries it.
	 */
	@Override
	public CollagePrintDrawEngine getCurrentPageDrawEngine() {
		int position = mCustomViewPager.getCurrentItem();
		Log.d("CollagePrintDrawEngine", "Current Item Position == " + position);
		UUID id = ((PhotoBookEditLayoutViewPagerAdapter) mCustomViewPager.getAdapter()).getCollagePrintLayoutViewId(position);

		if (id == null) {
			return null;
		}

		for (int i = 0; i < mCustomViewPager.getChildCount(); i++) {
			View child = mCustomViewPager.getChildAt(i);
			if (child.getTag().equals(id)) {
				CollagePrintLayoutView layout = child.findViewById(R.id.edit_page_layout);
				return layout.getLayoutDrawEngine();
			}
		}
		return null;
	}

	/**
	 * Same UUID-tag lookup as getCurrentPageDrawEngine, but returns the page's layout view itself;
	 * null when not found.
	 */
	@Override
	protected CollagePrintLayoutView getcurrentLayoutView() {
		int position = mCustomViewPager.getCurrentItem();
		UUID id = ((PhotoBookEditLayoutViewPagerAdapter) mCustomViewPager.getAdapter()).getCollagePrintLayoutViewId(position);

		if (id == null) {
			return null;
		}

		for (int i = 0; i < mCustomViewPager.getChildCount(); i++) {
			View child = mCustomViewPager.getChildAt(i);
			if (child.getTag().equals(id)) {
				return child.findViewById(R.id.edit_page_layout);
			}
		}
		return null;
	}

	/**
	 * Checks free space in the work folder against a padded estimate of the document's size, then
	 * starts the async save task. When a save-then-leave is pending (mBackafterSave), any path
	 * that doesn't save clears it and marks the document as needing a save.
	 */
	@Override
	protected void layoutSaveTaskExecute() {
		// 保存
		// 容量チェック
		CollageDocumentData docdata = getDocumentData();
		docdata.getDocumentName(2);
		// The work folder is set on the document before the size estimate, and the same path is
		// passed to that estimate.
		String workFolder = CollageDataFile.getWorkFolder(getContext());
		docdata.setWorkFolder(workFolder);

		// 必要な容量の計算((実測+1MB)の2倍+50MB)
		long needs = docdata.getDocumentFileSizeAbout(getContext(), workFolder, getCollagePrint());
		needs += 1024 * 1024; //1M
		// Example: a 10 MiB estimate becomes 11 MiB, doubled to 22 MiB, plus 52428800 bytes (50
		// MiB), giving 72 MiB required.
		needs = needs * 2 + 52428800L;

		long freespace = EPCommonUtil.getFreeSpace(workFolder);

		// Free space exactly equal to the need also counts as too little.
		if (freespace - needs <= 0) {
			// 保存用の容量が足らない場合のエラー処理

			new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
			// The leave that triggered this save is cancelled, and the need-to-save flag is raised
			// again because the exit dialog cleared it.
			if (mBackafterSave) {
				mBackafterSave = false;
				EpApp.setNeedtoSave(true);
			}

		} else {
			// 保存
			try {
				// If the executor refuses the job, no save happens and no callback fires; a pending
				// save-then-leave is dropped and the document needs a save again.
				new PhotoBookSaveDocumentTask(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentCallback()).executeJob();
			} catch (RejectedExecutionException e) {
				if (mBackafterSave) {
					mBackafterSave = false;
					EpApp.setNeedtoSave(true);
				}
			}
		}
	}

	/**
	 * Acts only when a save-then-leave is pending. errcode 0 finishes leaving through
	 * BackpressProcess. Any other code keeps the editor open and marks the document as needing a
	 * save.
	 */
	private PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback getSaveDocumentCallback() {
		return new PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback() {
			@Override
			public void notifyCollageTaskSaveDocument(int errcode) {
				// 保存後に戻る
				if(mBackafterSave) {
					mBackafterSave = false;
					if (errcode == 0){
						BackpressProcess();
					} else {
						EpApp.setNeedtoSave(true);
					}
				}
			}
		};
	}

	/**
	 * Moves to stage 1 and passes the current page so the editor can reopen on it.
	 */
	@Override
	protected void commandExecute() {
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_KEY_LAST_SHOW_PAGE_NUM, mCustomViewPager.getCurrentItem());
		mNotifyStageFragmentListener.onNotifyChangeStage(1, bundle);
	}


	/**
	 * Each photo setter below places photos on the current page's draw engine, passing the pager
	 * index as the page, then redraws. If the page view isn't held by the pager, nothing changes.
	 */
	@Override
	public void addPhoto(String fname, int position) {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		int pageIndex = mCustomViewPager.getCurrentItem();
		if (draw_engine != null) {
			draw_engine.setDrawObjectPhotoForPhotoBook(fname, pageIndex , position);
			loadContentsExecute();
		}
	}

	@Override
	public void addPhoto(String fname, Uri imageUri, int position) {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		int pageIndex = mCustomViewPager.getCurrentItem();
		if (draw_engine != null) {
			draw_engine.setDrawObjectPhotoForPhotoBook(fname, imageUri, pageIndex , position);
			loadContentsExecute();
		}
	}

	/**
	 * Uses the same engine call as addPhoto with a file name and frame position, so the frame's
	 * photo is set the same way whether it was empty or filled.
	 */
	@Override
	public void changePhoto(String fname, int position) {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		int pageIndex = mCustomViewPager.getCurrentItem();
		if (draw_engine != null) {
			draw_engine.setDrawObjectPhotoForPhotoBook(fname, pageIndex, position);
			loadContentsExecute();
		}
	}

	@Override
	public void changePhoto(String fname, Uri imageUri, int position) {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		int pageIndex = mCustomViewPager.getCurrentItem();
		if (draw_engine != null) {
			draw_engine.setDrawObjectPhotoForPhotoBook(fname, imageUri, pageIndex, position);
			loadContentsExecute();
		}
	}

	/**
	 * Places a list of files with their matching URIs on the current page in one call.
	 */
	@Override
	public void addPhotoList(ArrayList<String> files, ArrayList<Uri> imageUriList) {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		int pageIndex = mCustomViewPager.getCurrentItem();
		if (draw_engine != null) {
			draw_engine.setDrawObjectPhotoUriListForPhotoBook(files, imageUriList, pageIndex);
			loadContentsExecute();
		}
	}

	@Override
	public void addPhoto(ArrayList<String> files) {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		int pageIndex = mCustomViewPager.getCurrentItem();
		if (draw_engine != null) {
			draw_engine.setDrawObjectPhotoListForPhotoBook(files, pageIndex);
			loadContentsExecute();
		}
	}

	/**
	 * Handles picking a layout from the layout board. The same layout just closes the board. A
	 * layout whose orientation differs from page 0's shows an error and leaves the board open.
	 * Otherwise the new layout is staged on the current page and a confirmation dialog opens; its
	 * answer is handled in the dialog onClick below.
	 */
	@Override
	public void onItemClickLayout(CollageItemInfo item) {
		((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(false);
		boolean doReset = false;
		CollagePrint collage_print = getCollagePrint();
		CollagePageData pageData = getDocumentCurrentPage();

		String nowId = pageData.getId(); // 編集中の項目を保持
		String useId = item.getId();
		if (!useId.equals(nowId)) {
			//他のレイアウトを使いたい場合
			String currentOrient = collage_print.getDocumentData().getPageDataList().get(0).getOrient();
			String selectOrient = collage_print.getLayoutOrientation(getContext(), useId);
			if(!currentOrient.equals(selectOrient)) {
				new Dialog_AlertMessage_Ok(this, R.string.str_layout_direction_error_message);
				return;
			}
			ArrayList<CollageLayoutData> layouts = collage_print.getCollageLayoutData(getContext(), useId);
			if (layouts != null) {
				boolean hasImage = pageData.getLayoutData().isBackgroundImage();
				// doReset is true only when neither the current layout nor the new one has a
				// background image. True picks str_change_layout_message; false picks
				// str_change_layout_message_reset. The request code then tells the dialog handler
				// which case it was.
				boolean hasImage2 = layouts.get(0).isBackgroundImage();
				// 背景イメージがないときだけ内容をコピー
				doReset = (!hasImage && !hasImage2);

				int messageid = doReset ? R.string.str_change_layout_message : R.string.str_change_layout_message_reset;
				// レイアウトデータを仮設定
				pageData.registeChangeLayoutData(layouts, doReset);

				// 確認ダイアログを出す
				new Dialog_AlertMessage_YesNo(this, messageid);
			} else {
				// エラー発生
				hideBoardFragment();
			}
		} else {
			// 編集中ならそのまま
			hideBoardFragment();
		}
	}


	/**
	 * Clears custom background images, document data, the background list, the photo book's
	 * selected frame photos, and the stamp, background and stroke history. Only then does it
	 * notify the stage change, so the next stage starts from cleared state.
	 */
	@Override
	protected void BackpressProcess() {
		// カスタム背景リソースの削除
		deleteCustomImageData();
		getCollagePrint().resetDocumentData();
		getCollagePrint().resetBackgroundItemList();

		// フォトブックの追加情報をクリア
		getCollagePrint().clearSelectedFramePhotoPathForPhotoBook();
		getCollagePrint().clearSelectedFramePhotoUriForPhotoBook();
		CollageJsonHistoryData json_manager = new CollageJsonHistoryData();
		json_manager.resetCurrentPageStamp(getContext());
		json_manager.resetCurrentPageBackgroundCollage(getContext());
		json_manager.resetCurrentPageStrokeCollage(getContext());

		// The stage number sent is the negative of the create mode.
		mNotifyStageFragmentListener.onNotifyChangeStage(-getCollagePrint().getCreateMode(), null);
	}

	/**
	 * Dispatches on the dialog's requestCode; each block checks its own code independently.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, String dialogid, Bundle param, int requestCode) {
		mShowConfirmDialog = false;
		// "No" leaves at once without saving. "Yes" sets mBackafterSave, writes back edits and
		// saves; the leave then finishes only in the save callback, and only on errcode 0.
		if (requestCode == R.string.str_confirm_exit_message) {
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// 直で戻る
					EpApp.setNeedtoSave(false);
					BackpressProcess();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					mBackafterSave = true;
					EpApp.setNeedtoSave(false);
					feedbackContents();
					resetSelectedObjects();
					commandDataSave();
					break;
			}
		}
		// Applies to the page at the current pager position. "Yes" writes back edits and removes
		// work files for the page; it also deletes custom backgrounds when the page is set to
		// reset objects. It then applies the staged layout with that page's selected-photo map.
		// "No" drops the staged layout.
		if(requestCode == R.string.str_change_layout_message || requestCode == R.string.str_change_layout_message_reset) {
			int pageIndex = mCustomViewPager.getCurrentItem();
			CollagePageData pageData = getDocumentPageData(pageIndex); // 現在のページに適用
			if (which == DialogInterface.BUTTON_POSITIVE) {
				feedbackContents();
				CollagePrint collage_print = getCollagePrint();
				String path = CollagePrint.getWorkFolder(getContext());
				cleanupUnnecessaryFiles(pageData, path);
				if (pageData.isResetObjects()) {
					// カスタム背景リソースの削除
					deleteCustomImageData();
				}
				pageData.applyChangeLayoutData(collage_print.getSelectedFramePhotoPathMapForPhotoBook(pageIndex));
				layoutChange();
				hideBoardFragment();
			} else {
				pageData.unRegisteChangeLayoutData();
			}
		}

		// Paper size changes affect every page: all staged layouts are applied together, or all
		// are dropped on "No".
		if(requestCode == R.string.str_change_paper_size_message) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 全ページのレイアウト情報を切替。
				// これは暗黙的に、本体の変更ではなくサイズ違いの候補の適応
				getCurrentPageDrawEngine().feedbackContents();

				CollageDocumentData mDocumentData = getDocumentData();
				for (CollagePageData pageData : mDocumentData.getPageDataList()) {
					pageData.applyChangeLayoutData();
				}
				// The size is read from the current page after the apply step, so it is the newly
				// applied size, and every page and the print params get it.
				int paperSize = getCurrentPageLayoutData().getPaperSizeId();
				int pageNum = 0;
				for (CollagePageData pageData : mDocumentData.getPageDataList()) {
					updatePaperSize(pageNum++, paperSize);
					updatePaperSizeName((TextView) getView().findViewById(R.id.paper_info));
					updateLayoutView(pageData, true);
				}

				loadContentsExecute();
				layoutChange();
				hideBoardFragment();
				// Stores default print settings for the new paper size.
				setDefaultPrintSetting(getDocumentCurrentLayoutData().getPaperSizeId());
			} else {
				// 用紙サイズ指定なので、中身リセットはしない。仮設定を解除する
				CollageDocumentData mDocumentData = getDocumentData();
				for (CollagePageData pageData : mDocumentData.getPageDataList()) {
					pageData.unRegisteChangeLayoutData();
				}
			}
		}


		if (requestCode == R.string.str_confirm_apply_to_all) {
			// The edited state is cleared for either answer; only "Yes" copies the selected frame
			// to all frames on the page.
			setEditedState(false);
			if (which == DialogInterface.BUTTON_POSITIVE) {
				editApplyAllPhotoForPhotoBook();
			}
		}
	}

	/**
	 * The document page number is the pager position itself, so pages and pager items share the
	 * same zero-based numbering.
	 */
	@Override
	public int getDocumentCurrentPageNo() {
		return mCustomViewPager.getCurrentItem();
	}

	/**
	 * pageNo must be a valid index into the page list; ArrayList.get throws
	 * IndexOutOfBoundsException otherwise.
	 */
	public CollagePageData getDocumentPageData(int pageNo) {
		CollageDocumentData mDocumentData = getDocumentData();
		return mDocumentData.getPageDataList().get(pageNo);
	}

	/**
	 * Sets the page's paper data, and also writes and saves the shared print params each time, so
	 * the loops above save them once per page.
	 */
	protected void updatePaperSize(int posNo, int size) {
		CollagePaperData paper = CollagePaperInfo.getCollagePaperData(size);
		getDocumentPageData(posNo).setPaperData(paper);

		CollagePrintParamsData params = getCollagePrint().getCollagePrintParamsData();
		params.setPaperSize(size);
		params.savePrintParams(getContext());
	}

	protected CollageLayoutData getCurrentPageLayoutData() {
		int pageNo = getDocumentCurrentPageNo();
		return getDocumentPageData(pageNo).getLayoutData();
	}

	/**
	 * Handles picking a paper size. The same size, or a size page 0 has no layout for, just closes
	 * the board. Otherwise every page gets a staged layout built from its layout for that size. If
	 * page 0's current layout has no items, the change is applied at once; if not, a Yes/No dialog
	 * decides.
	 */
	@Override
	public void onItemClickPaperSize(int paper_id) {
		((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(false);
		CollagePrint collage_print = getCollagePrint();
		// 全ページ操作する
		if (paper_id != collage_print.getCurrentPaperSize()) {
			CollageDocumentData documentData = getDocumentData();
			// 存在しないサイズを除外したい
			CollagePageData pageZero = documentData.getPageDataList().get(0);
			if (pageZero.getLayoutData(paper_id) != null) {
				// 仮設定
				for (CollagePageData pageData : documentData.getPageDataList()) {
					CollageLayoutData layoutData = pageData.getLayoutData(paper_id);
					CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(paper_id);
					pageData.registeChangeLayoutData(new CollageLayoutData(layoutData), paperData);
				}

				// 既存項目の有無を調べる
				CollageLayoutData check = documentData.getPageDataList().get(0).getLayoutData();
				// Only page 0's current layout is checked for items, and the check runs before
				// anything is applied.
				boolean has_any_item = check != null && check.hasItem();
				if (!has_any_item) {
					// ない場合は直接適用して抜ける
					getCurrentPageDrawEngine().feedbackContents();

					for (CollagePageData pageData : documentData.getPageDataList()) {
						pageData.applyChangeLayoutData();
					}
					int paperSize = getCurrentPageLayoutData().getPaperSizeId();
					int pageNum = 0;
					for (CollagePageData pageData : documentData.getPageDataList()) {
						updatePaperSize(pageNum++, paperSize);
						updatePaperSizeName((TextView) getView().findViewById(R.id.paper_info));
						updateLayoutView(pageData, true);
					}

					loadContentsExecute();
					layoutChange();
					hideBoardFragment();
					setDefaultPrintSetting(getDocumentCurrentLayoutData().getPaperSizeId());
				} else {
					// 確認ダイアログを出す
					new Dialog_AlertMessage_YesNo(this, R.string.str_change_paper_size_message);
				}
			} else {
				// エラーが発生した
				hideBoardFragment();
			}
		} else {
			// 現在と同一の用紙サイズを指定された
			hideBoardFragment();
		}
	}

	/**
	 * Shows the edit menu and opens the board that matches the picked item. The back button is
	 * disabled for every board opened here except photo select, add text and page actions.
	 */
	@Override
	protected void boardEditMenu() {
		// 編集メニューを表示し、選択された項目の画面へ切り替える
		PhotoBookBoardEditMenuFragment fragment = (PhotoBookBoardEditMenuFragment) showBoardFragment(new BoardFragmentParams(PhotoBookBoardEditMenuFragment.class, C_TRANSPARENT, false, null, ANIME_TYPE_B));
		fragment.setOnBoardEditMenuListener(new BoardEditMenuFragment.OnNotifyBoardEditMenuFragmentListener() {
			@Override
			public void onNotifyItemClick(int position, CollageBoardFragment.BoardMenu itemInfo) {
				if(itemInfo.mItemId.equals(FUNC_SELECT_PHOTO)) {
					boardSelectPhoto(true);
				} else if(itemInfo.mItemId.equals(FUNC_ADD_TEXT)) {
					boardAddText();
				} else if(itemInfo.mItemId.equals(FUNC_ADD_STAMP)) {
					setDisableNavigationBackButton(true);
					boardSelectStamp(true);
				} else if(itemInfo.mItemId.equals(FUNC_ADD_IMAGE)) {
					setDisableNavigationBackButton(true);
					boardAddImage(true);
				} else if(itemInfo.mItemId.equals(FUNC_CHANGE_LAYOUT)) {
					setDisableNavigationBackButton(true);
					boardSelectLayou(true);
				} else if(itemInfo.mItemId.equals(FUNC_CHANGE_PAPER_SIZE)) {
					setDisableNavigationBackButton(true);
					boardSelectPaperSize(true);
				} else if(itemInfo.mItemId.equals(FUNC_CHANGE_BACKGROUND)) {
					setDisableNavigationBackButton(true);
					boardSelectBackground(true);
				} else if(itemInfo.mItemId.equals(FUNC_ADJUSTMENT_VERGE)) {
					setDisableNavigationBackButton(true);
					boardAdjustVerge(true);
				} else if(itemInfo.mItemId.equals(FUNC_ACTION_PAGE)) {
					boardActionPage(true);
				}
			}
		});
	}

	/**
	 * Does nothing once the fragment is detached and getActivity returns null.
	 */
	@Override
	public void setDisableNavigationBackButton(boolean isDisabled){
		CollagePrintActivity activity = (CollagePrintActivity)getActivity();
		if(activity != null){
			activity.setDisableNavigationBackButton(isDisabled);
		}
	}

	/**
	 * Opens the image picker with two fixed int extras; the flag picks which result launcher
	 * receives the answer. Does nothing when detached.
	 */
	@Override
	public void callSinglePhoto(boolean isReplaceFragment) {
		FragmentActivity activity = getActivity();
		if(activity == null){
            return;
        }
        Intent i = new Intent(activity, ImageSelectActivity.class);
        i.putExtra("param_select_mode", 1);
        i.putExtra("param_scr_ori_smart", 1);
        if (isReplaceFragment) {
            singlePhotoRLauncher.launch(i);
        } else {
            singlePhotoSLauncher.launch(i);
        }
	}

	/**
	 * Opens the layout board in edit mode with a close button, replacing the current board or
	 * showing it on top depending on the flag.
	 */
	@Override
	protected void boardSelectLayou(boolean isReplaceFragment) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CLOSE_BUTTON", true);
		bundle.putSerializable("SELECT_MODE", SelectItemRecyclerViewAdapter.SELECT_MODE.SELECT_MODE_LAYOUT_EDIT);
		if (isReplaceFragment) {
			changeBoardFragment(new BoardFragmentParams(CollageBoardSelectLayoutFragment.class, C_DARK_MASK, false, bundle, ANIME_TYPE_B));
		} else {
			showBoardFragment(new BoardFragmentParams(CollageBoardSelectLayoutFragment.class, C_DARK_MASK, false, bundle, ANIME_TYPE_B));
		}
	}

	/**
	 * Passes the current page number so the background board changes only this page.
	 */
	@Override
	protected void boardSelectBackground(boolean isReplaceFragment) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CLOSE_BUTTON", true);
		bundle.putInt("PhotoBookBoardSelectBackgroundFragment.BUNDLE_KEY_TARGET_PAGE_NUM", getDocumentCurrentPageNo());
		if (isReplaceFragment) {
			changeBoardFragment(new BoardFragmentParams(PhotoBookBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		} else {
			showBoardFragment(new BoardFragmentParams(PhotoBookBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		}
	}

	/**
	 * Reopens the background board in place of the custom-background board, passing whether it was
	 * editing and which file it used.
	 */
	@Override
	public void boardCustomBackgroundReturn(boolean editting, String filename) {
		// カスタム背景から背景選択へ戻る
		Bundle bundle = new Bundle();
		bundle.putBoolean("CLOSE_BUTTON", true);
		bundle.putBoolean("CUSTOM_BACKGROUND_RETURN", true);
		bundle.putBoolean("CUSTOM_BACKGROUND_EDIT", editting);
		bundle.putString("CUSTOM_BACKGROUND_ID", filename);
		changeBoardFragment(new BoardFragmentParams(PhotoBookBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
	}

	@Override
	protected void boardSelectPaperSize(boolean isReplaceFragment) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CLOSE_BUTTON", true);
		if (isReplaceFragment) {
			changeBoardFragment(new BoardFragmentParams(PhotoBookBoardSelectPaperSizeFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		} else {
			showBoardFragment(new BoardFragmentParams(PhotoBookBoardSelectPaperSizeFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		}
	}

	@Override
	protected void boardSelectStamp(boolean isReplaceFragment) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CLOSE_BUTTON", true);
		if (isReplaceFragment) {
			changeBoardFragment(new BoardFragmentParams(CollageBoardSelectStampFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		} else {
			showBoardFragment(new BoardFragmentParams(CollageBoardSelectStampFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		}
	}

	/**
	 * Passes the current page number so the verge board adjusts only this page.
	 */
	@Override
	protected void boardAdjustVerge(boolean isReplaceFragment) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CLOSE_BUTTON", true);

		//フォトブックの場合は現在のページ番号を渡す
		bundle.putInt("PhotoBookBoardAdjustVergeFragment.BUNDLE_KEY_CURRENT_PAGE", getDocumentCurrentPageNo());
		if (isReplaceFragment) {
			changeBoardFragment(new BoardFragmentParams(PhotoBookBoardAdjustVergeFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		} else {
			showBoardFragment(new BoardFragmentParams(PhotoBookBoardAdjustVergeFragment.class, C_TRANSPARENT, false, bundle, ANIME_TYPE_B));
		}
	}

	/**
	 * Returns the child fragment tagged with CollageBoardSelectBackgroundFragment's class name, or
	 * null if none is attached.
	 */
	@Override
	protected Fragment getPaletteViewFragment() {
		// 背景選択画面をタグで探す
		String tag = CollageBoardSelectBackgroundFragment.class.getName();
		return getChildFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * While a tool state is active the page list button is disabled, and deselectToolState enables
	 * it again. Both do nothing when there is no view.
	 */
	@Override
	protected void updateToolState() {
		View view = getView();
		if(view == null) {
			return;
		}
		super.updateToolState();
		view.findViewById(R.id.show_page_list_button).setEnabled(false);
	}

	@Override
	protected void deselectToolState() {
		View view = getView();
		if(view == null) {
			return;
		}
		super.deselectToolState();
		view.findViewById(R.id.show_page_list_button).setEnabled(true);
	}

	/**
	 * Writes back on-screen edits before swapping two frames' photos on the current page, so the
	 * swap uses current data. Does nothing when no engine is found.
	 */
	@Override
	protected void swapFramePhoto(int fromPosition, int toPosition) {
		PhotoBookPrintDrawEngine draw_engine = (PhotoBookPrintDrawEngine) getCurrentPageDrawEngine();
		int pageIndex = getDocumentCurrentPageNo();
		if (draw_engine != null) {
			draw_engine.feedbackContents();
			draw_engine.swapFramePhotoForPhotoBook(pageIndex, fromPosition, toPosition);
			loadContentsExecute();
		}
	}

	/**
	 * Writes back edits, then copies the frame at mSelectedFrameIndex to every frame on the
	 * current page.
	 */
	protected void editApplyAllPhotoForPhotoBook() {
		PhotoBookPrintDrawEngine draw_engine = (PhotoBookPrintDrawEngine)getCurrentPageDrawEngine();
		int pageIndex = getDocumentCurrentPageNo();
		if (draw_engine != null) {
			draw_engine.feedbackContents();
			draw_engine.setDrawAllFramePhotoForPhotoBook(mSelectedFrameIndex, pageIndex);
			loadContentsExecute();
		}
	}

	@Override
	public void setVergeData() {
		// Reads the current page's data and passes it to its draw engine to set the verge.
		CollagePageData pageData = getDocumentPageData(getDocumentCurrentPageNo());
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		draw_engine.setDrawElementverge(pageData);
		loadContentsExecute(false,false);
	}

	/**
	 * Rotating and removing both act on the current page's selected object and do nothing if the
	 * page view isn't held by the pager.
	 */
	@Override
	protected void editRotateObject() {
		CollagePrintLayoutView layout = getcurrentLayoutView();
		if(layout != null) {
			layout.setSelectedObjectR90();
		}
	}

	@Override
	protected void editRemoveObject() {
		CollagePrintLayoutView layout = getcurrentLayoutView();
		if(layout != null) {
			layout.setSelectedObjectRemove();
		}
	}

	/**
	 * Sets the background option on the current page's engine and redraws; does nothing when no
	 * engine is found.
	 */
	@Override
	public void setBackgroundOption(CollageItemBackgroundOption option) {
		CollagePrintDrawEngine draw_engine = getCurrentPageDrawEngine();
		if (draw_engine != null) {
			draw_engine.setDrawObjectBackgroundOption(option);
			loadContentsExecute();
		}
	}

	/**
	 * ページボタンステート設定
	 */
	private void setPageButtonState() {
		// Prev shows only after page 0. Next hides only when the page limit is on and page 16
		// (index 15) is shown. With 5 pages at index 4, 5 <= 5, so next shows the add-page image
		// instead of the next image, matching onClick opening add-page mode there.
		boolean isPageLimit = getCollagePrint().isPageLimit();
		int pageListSize = getDocumentData().getPageDataList().size();
		int currentPageNo = getDocumentCurrentPageNo();
		int currentPageNoAdded1 = currentPageNo + 1;
		// ページ数制限がある場合は16ページ目で次ボタンを隠す
		boolean isVisibleNextBtn = (!isPageLimit || 16 != currentPageNoAdded1);

		boolean isPageAdd = (pageListSize <= currentPageNoAdded1);

		if(currentPageNo > 0) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.INVISIBLE);
		}

		nextButton.setVisibility(isVisibleNextBtn ? View.VISIBLE : View.INVISIBLE);

		int nextButtonBackResId = R.drawable.next_btn_bg;
		if(isPageAdd){
			nextButtonBackResId = R.drawable.add_btn_bg;
		}

		AppUtils.setBackground(
			nextButton,
			ResourcesCompat.getDrawable(getResources(), nextButtonBackResId, null)
		);
	}

	/**
	 * Writes the photo book print defaults for the paper size to preferences. Sizes 48 and 0 also
	 * set type, source, duplex and print-range-all. Any other size writes only PAPER_SIZE and APF.
	 */
	private void setDefaultPrintSetting(int paperSize) {
		SharedPreferences sp = getActivity().getSharedPreferences("PhotobookPrintSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (editor != null ) {
			editor.putInt("PAPER_SIZE",paperSize);
			// プリントの範囲は用紙サイズで変える
			switch (paperSize) {
				case 48:
					editor.putInt("PAPER_TYPE",5);
					editor.putInt("PAPER_SOURCE",16);
					editor.putInt("DUPLEX",0);
					editor.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", false);
					break;
				case 0:
					editor.putInt("PAPER_TYPE",90);
					editor.putInt("PAPER_SOURCE",128);
					CollageDocumentData documentData = getDocumentData();
					// Page 0's orientation picks the duplex value: "P" gives 1, anything else
					// gives 2.
					editor.putInt("DUPLEX", documentData.getPageDataList().get(0).getOrient().equals("P") ? 1 : 2);
					editor.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
					break;
			}
			editor.putInt("APF",0);
			// commit writes the preferences synchronously on this thread.
			editor.commit();
		}
	}
}
