/*
 * Fragment for editing an ID-photo layout. It extends the stage editor with a "change background"
 * action and sends each photo placed or swapped into a frame through face detection and then
 * segmentation before the processed image goes into the frame. Two maps keyed by frame index hold
 * each frame's source path and content Uri; swapping, batch apply and photo picking keep them in
 * step. A photo result or a chosen colour calls processToMLKit, which sets the colour and mode
 * flags, loads and shrinks the bitmap and starts FaceDetectorProcessor; processFinishedCallback
 * then runs SegmentationProcessor, captures the views, saves the capture and inserts it. The view
 * size recorded after the first layout limits the bitmap size.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.BitmapUtils;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.GraphicOverlay;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.ImageProcessorBase;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.MLKitProcessedResultListener;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.facedetector.FaceDetectorProcessor;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.segmenter.SegmentationProcessor;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * フレームの編集やテキスト・スタンプ・画像の編集を行うFragment(証明写真モード用)
 */
public class IDPhotoStageEditLayoutDataFragment extends StageEditLayoutDataFragment implements MLKitProcessedResultListener {

	/**
	 * Overlay that the processors draw on; it is captured together with the preview to build the
	 * final image.
	 */
	private GraphicOverlay graphicOverlay;
	private ImageView preview;
	/**
	 * Replaced at each stage: a face detector first, then a segmentation processor built from the
	 * stored colour.
	 */
	private ImageProcessorBase imageProcessor;

	/**
	 * Background colour passed to SegmentationProcessor; newly picked photos use 0xff for all
	 * three channels.
	 */
	private int mRed;
	private int mGreen;
	private int mBlue;
	/**
	 * True only on the colour-picker path; it is passed to FaceDetectorProcessor and decides
	 * whether a no-face result shows a dialog.
	 */
	private boolean mIsChangingColor;
	/**
	 * True means the result is added to the frame (or set as the processed photo in colour mode);
	 * false means it replaces the frame's photo through changePhoto.
	 */
	private boolean mIsPutPhotoMode;

	//アプリ内選択/端末選択された写真とパス
	private final HashMap<Integer, String> selectedPhotoList = new HashMap<>();
	/**
	 * Content Uris per frame index; getResizedBitmap reads this map before the path map.
	 */
	private final HashMap<Integer, Uri> selectedUriList = new HashMap<>();
	/**
	 * Frame whose photo is being processed; set from mSelectedFrameIndex on photo results or from
	 * the engine's selected photo on colour changes.
	 */
	private int frameIndex;
	/**
	 * Makes the batch-setting analytics event go out at most once per created view.
	 */
	private boolean hassentGA = false;
	private GaTrackerData mGaTrackerData;

	// ビューのサイズ
	private int imageMaxWidth;
	/**
	 * Both stay 0 until the first global layout of the root view.
	 */
	private int imageMaxHeight;

	/**
	 * Kept between callbacks so segmentation and the preview use the same bitmap as face
	 * detection.
	 */
	private Bitmap resizedBitmap = null;

	/**
	 * Records the full path of the selected frame's photo, then reprocesses it with the chosen
	 * colour in put mode. Example: image_imagepath "a.jpg" equals its own file name, so it becomes
	 * dataFolder/a.jpg, with the document name added to the folder if the folder does not contain
	 * it; "/x/a.jpg" has name "a.jpg", which differs, so it is used as is.
	 */
	IDPhotoBoardSelectPhotoBackgroundFragment.OnColorSelectedListener onColorSelectedListener = new IDPhotoBoardSelectPhotoBackgroundFragment.OnColorSelectedListener() {
		@Override
		public void onColorChosen(int red, int green, int blue) {
			CollageLayoutData layoutData = getDocumentCurrentPage().getLayoutData();
			CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
			if (null != drawEngine) {
				frameIndex = drawEngine.getSelectDrawPhoto().getIndex();
				LayoutPhotoData photoData = drawEngine.getLayoutPhotoData(frameIndex);
				String imagePath;
				// ファイル名のみの場合はデータフォルダ配下のパスにする
				if (new File(photoData.image_imagepath).getName().equalsIgnoreCase(photoData.image_imagepath)) {
					String dataFolder = layoutData.getDataFolder();
					if (dataFolder.indexOf(getDocumentData().getDocumentName()) < 0) {
						dataFolder = dataFolder + File.separator + getDocumentData().getDocumentName();
					}
					imagePath = dataFolder + File.separator + photoData.image_imagepath;
				} else {
					imagePath = photoData.image_imagepath;
				}
				selectedPhotoList.put(frameIndex, imagePath);
			}
			// Both flags must be set before processToMLKit, which reads mIsChangingColor when it
			// builds the detector.
			mIsPutPhotoMode = true;
			mIsChangingColor = true;
			processToMLKit(red, green, blue);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//戻る操作を無効化する
		CollagePrintActivity activity = (CollagePrintActivity) this.getActivity();
		// The back operation is turned off before the view is built.
		activity.setDisableDisableBackOpration(true);

		// The parent's view is not used; only this fragment's own layout is returned, but the
		// parent's setup still runs.
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.idphoto_fragment_stage_edit_layout_data, container, false);

		mProgress = view.findViewById(R.id.progress);
		mDummyLayout = view.findViewById(R.id.dummy_layout);
		// The dummy layout cancels touches and stays hidden until the parent shows it.
		mDummyLayout.setTouchEventCancel(true);
		mDummyLayout.setVisibility(View.GONE);

		graphicOverlay = view.findViewById(R.id.graphic_overlay);
		preview = view.findViewById(R.id.preview);

		hassentGA = false;

		mGaTrackerData = GaTrackerData.getInstance(getActivity());

		// In this mode saving is first switched off, so the save button is hidden; the edit button
		// is hidden only when editing is not allowed.
		if (getCollagePrint().isModeCollageCreativePlus()) {
			getCollagePrint().getCollageRestrictionInfo().setCanSave(false);
			if (!(getCollagePrint().getCollageRestrictionInfo().isCanSave())) {
				view.findViewById(R.id.save_layout).setVisibility(View.GONE); // 保存ボタン非表示
			}
			if (!(getCollagePrint().getCollageRestrictionInfo().isEditable())) {
				view.findViewById(R.id.select_menu).setVisibility(View.GONE); // 「編集」ボタン非表示
			}
		}

		view.findViewById(R.id.select_menu).setOnClickListener(this);
		view.findViewById(R.id.save_layout).setOnClickListener(this);

		// 操作パレット
		view.findViewById(R.id.execute_button).setOnClickListener(this);

		// パレット1
		View palette1 = view.findViewById(R.id.tool_palette1_portrait);
		// Both palettes start hidden; updateToolState decides later which buttons appear.
		palette1.setVisibility(View.GONE);
		palette1.findViewById(R.id.button_select_photo).setOnClickListener(this);
		palette1.findViewById(R.id.button_add_text).setOnClickListener(this);
		palette1.findViewById(R.id.button_add_stamp).setOnClickListener(this);
		palette1.findViewById(R.id.button_add_image).setOnClickListener(this);

		// パレット2
		View palette2 = view.findViewById(R.id.tool_palette2);
		palette2.setVisibility(View.GONE);
		palette2.findViewById(R.id.button_edit_item).setOnClickListener(this);
		palette2.findViewById(R.id.button_edit_photo).setOnClickListener(this);
		palette2.findViewById(R.id.button_rotate_photo).setOnClickListener(this);
		palette2.findViewById(R.id.button_zoom).setOnClickListener(this);
		palette2.findViewById(R.id.button_apply_to_all).setOnClickListener(this);
		palette2.findViewById(R.id.button_apply_background_photo).setOnClickListener(this); // 「背景を変更」
		palette2.findViewById(R.id.button_remove_item).setOnClickListener(this);

		// All four object kinds start unselected.
		mFlagSelectPhoto = OBJECT_STATE.OS_NON_SELECT;
		mFlagSelectText = OBJECT_STATE.OS_NON_SELECT;
		mFlagSelectStamp = OBJECT_STATE.OS_NON_SELECT;
		mFlagSelectImage = OBJECT_STATE.OS_NON_SELECT;

		// Pages are drawn for editing on the PS paper, with no tray, no clipping and the origin at
		// bottom-left.
		EditLayoutViewPagerAdapter adapter = new EditLayoutViewPagerAdapter(getContext(), getCollagePrint(),
				CollagePrintDrawEngine.DRAW_MODE.MODE_EDIT_AND_DRAW,
				CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
				CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
				CollagePrintDrawEngine.CANVAS_CLIP.CLIP_NON,
				CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL
		);
		adapter.setOnEventListener(getEventListener());

		// The page index is set before the adapter is attached, so the pager opens on page 0.
		mCustomViewPager = view.findViewById(R.id.edit_layout_viewpager);
		mCustomViewPager.setCurrentItem(0);
		mCustomViewPager.setAdapter(adapter);
		mCustomViewPager.addOnPageChangeListener(getPageChangeListener());


		// Paper size and layout settings must be ready before loadContents draws the page.
		updatePaperSize();
		updatePaperSizeName((TextView) view.findViewById(R.id.paper_info));
		updateBackgroundFileSizeInfo();
		initLayoutSetting();

		loadContents();

		// 「ページ移動確認」の使用可否。
		mShowConfirmDialog = false;

		// Records the root view's size once; the listener removes itself on the first call, so
		// later layout passes leave the values alone.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

						imageMaxWidth = view.getWidth();
						imageMaxHeight = view.getHeight();
					}
				}
		);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The parent handles all other buttons; only the background button is added here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.button_apply_background_photo:
				// 「背景を変更」
				setEditedState(true);
				setDisableNavigationBackButton(true);
				boardSelectPhotoBackground();
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, String from, Bundle result, int requestCode) {
		super.onClick(dialog, which, from, result, requestCode);
		// Confirming exit sends the stage listener back to stage 0 with empty arguments.
		if (requestCode == R.string.str_confirm_exit_message) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mNotifyStageFragmentListener.onNotifyChangeStage(0, new Bundle());
			}
		}

		// Positive commits the pending layout change and stores its id under "idphoto", then
		// refreshes paper info, layout and contents and closes the board; any other button
		// discards the pending change.
		if (requestCode == R.string.str_change_paper_size_message) {
			CollagePageData pageData = getDocumentCurrentPage();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Current drawing state is written back before the layout is swapped, so placed
				// items carry over.
				getCurrentPageDrawEngine().feedbackContents();
				CollageLayoutData newLayoutData = pageData.applyChangeLayoutData();
				CollagePrintSettings.setCurrentLayoutId(getContext(), "idphoto", newLayoutData.getId());

				updatePaperSize();
				updatePaperSizeName((TextView) getView().findViewById(R.id.paper_info));
				initLayoutSetting();

				updateLayoutView(pageData, true);
				loadContentsExecute();

				hideBoardFragment();
			} else {
				pageData.unRegisteChangeLayoutData();
			}
		}
	}

	@Override
	protected void updateToolState() {
		super.updateToolState();

		View palette2 = getView().findViewById(R.id.tool_palette2);
		// The background button is shown and enabled when a photo is selected and disabled while
		// it is being moved; other states keep what the parent set.
		if (mFlagSelectPhoto.equals(OBJECT_STATE.OS_SELECT)) {
			palette2.findViewById(R.id.button_apply_background_photo).setVisibility(View.VISIBLE);
			palette2.findViewById(R.id.button_apply_background_photo).setEnabled(true);
		} else if (mFlagSelectPhoto.equals(OBJECT_STATE.OS_MOVE)) {
			palette2.findViewById(R.id.button_apply_background_photo).setEnabled(false);
		}
	}

	@Override
	protected Fragment getPaletteViewFragment() {
		// Returns the child fragment tagged with that class name, or null if none is attached.
		String tag = CollageBoardSelectBackgroundFragment.class.getName();
		return getChildFragmentManager().findFragmentByTag(tag);    // 「背景を変更」用
	}

	@Override
	public void setDisableNavigationBackButton(boolean disable) {
		// The activity is null when the fragment is detached, so the call is skipped then.
		CollagePrintActivity activity = (CollagePrintActivity) getActivity();
		if (activity != null) {
			activity.setDisableNavigationBackButton(disable);
		}
	}

	@Override
	protected void boardEditMenu() {
		// Opens the ID-photo edit menu; only the select-photo item is handled, and it opens the
		// photo picker.
		CollageBaseFragment.BoardFragmentParams boardFragmentParams = new CollageBaseFragment.BoardFragmentParams(
				IDPhotoBoardEditMenuFragment.class,
				C_TRANSPARENT,
				false,
				null,
				ANIME_TYPE_B
		);
		IDPhotoBoardEditMenuFragment boardFragment = (IDPhotoBoardEditMenuFragment) showBoardFragment(boardFragmentParams);
		boardFragment.setOnBoardEditMenuListener(new BoardEditMenuFragment.OnNotifyBoardEditMenuFragmentListener() {
			@Override
			public void onNotifyItemClick(int initialPosition, CollageBoardFragment.BoardMenu item) {
				if (item.mItemId.equals(CollageBaseFragment.FUNC_SELECT_PHOTO)) {
					// 最初の「写真」
					boardSelectPhoto(true);
				}
			}
		});
	}

	/**
	 * Opens the colour board with a close button; drawing state is written back first so the board
	 * works on current data.
	 */
	protected void boardSelectPhotoBackground() {
		Bundle args = new Bundle();
		args.putBoolean("CLOSE_BUTTON", true);

		getCurrentPageDrawEngine().feedbackContents();

		CollageBaseFragment.BoardFragmentParams boardFragmentParams = new CollageBaseFragment.BoardFragmentParams(
				IDPhotoBoardSelectPhotoBackgroundFragment.class,
				C_TRANSPARENT,
				false,
				args,
				ANIME_TYPE_B
		);
		showBoardFragment(boardFragmentParams);
	}

	@Override
	protected void swapFramePhoto(int first, int second) {
		CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
		if (null != drawEngine) {
			drawEngine.feedbackContents();

			drawEngine.swapFramePhoto(first, second);
			loadContentsExecute();

			Uri firstUri = selectedUriList.get(first);
			Uri secondUri = selectedUriList.get(second);
			String firstPath = selectedPhotoList.get(first);
			String secondPath = selectedPhotoList.get(second);

			selectedUriList.put(first, secondUri);
			selectedUriList.put(second, firstUri);
			selectedPhotoList.put(first, secondPath);
			selectedPhotoList.put(second, firstPath);
		}
	}

	@Override
	protected void editApplyAllPhoto() {
		// Copies the current frame's entries to every other index from 1 to the photo count; Uris
		// are copied only on Android Q and later. Example: 3 photos and frameIndex 2 give indexes
		// 1 and 3 the entries of frame 2.
		CollagePrintLayoutView layoutView = mCustomViewPager.findViewById(R.id.edit_page_layout);
		if (null != layoutView) {
			layoutView.setSelectedPhotoApplyAll(true);

			loadContentsExecute();
			for (int i = 1; i <= getCurrentPageDrawEngine().getDrawPhotoList().size(); i++) {
				if (i != frameIndex) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						selectedUriList.put(i, selectedUriList.get(frameIndex));
					}
					selectedPhotoList.put(i, selectedPhotoList.get(frameIndex));
				}
			}
			// The analytics event is sent only on the first batch apply since the view was
			// created.
			if (!hassentGA) {
				mGaTrackerData.sendeditActionIDData(getContext(), "Edit-BatchSetting");
				hassentGA = true;
			}
		}
	}

	@Override
	public void addPhotoList(ArrayList<String> pathList, ArrayList<Uri> uriList) {
		CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
		if (null != drawEngine) {
			drawEngine.setDrawObjectPhotoUriList(pathList, uriList);
			loadContentsExecute();

			ArrayList<Integer> frameIndex = drawEngine.getMultipleSelectPhotoFrameIndex();
			if (frameIndex.size() != uriList.size()) return;
			for (int i = 0; i < uriList.size(); i++) {
				Uri uri = uriList.get(i);
				String imagePath = pathList.get(i);
				selectedPhotoList.put(frameIndex.get(i), imagePath);
				selectedUriList.put(frameIndex.get(i), uri);
			}
		}
	}

	@Override
	public void addPhoto(ArrayList<String> pathList) {
		CollagePrintDrawEngine drawEngine = getCurrentPageDrawEngine();
		if (null != drawEngine) {
			drawEngine.setDrawObjectPhoto(pathList);
			loadContentsExecute();

			ArrayList<Integer> frameIndex = drawEngine.getMultipleSelectPhotoFrameIndex();
			// Same pairing as the Uri version, but only paths are recorded, and only when the
			// counts match.
			if (frameIndex.size() != pathList.size()) return;
			for (int i = 0; i < pathList.size(); i++) {
				String imagePath = pathList.get(i);
				selectedPhotoList.put(frameIndex.get(i), imagePath);
			}
		}
	}

	@Override
	protected void singlePhotoSActivityResult(ActivityResult result) {
		Intent response = result.getData();
		if (result.getResultCode() == Activity.RESULT_OK) {
			if (null != response) {
				frameIndex = mSelectedFrameIndex;
				ArrayList<String> selectedImagePathList = response.getStringArrayListExtra("imageList");
				selectedPhotoList.put(mSelectedFrameIndex, selectedImagePathList.get(0));
				ArrayList<Uri> selectedImageList = response.getParcelableArrayListExtra("uriList");
				selectedUriList.put(mSelectedFrameIndex, selectedImageList.get(0));
			}
			mIsPutPhotoMode = true;
			mIsChangingColor = false;
			processToMLKit(0xff, 0xff, 0xff);
		}
	}

	@Override
	protected void changeSinglePhotoActivityResult(ActivityResult result) {
		Intent response = result.getData();
		if (result.getResultCode() == Activity.RESULT_OK) {
			if (null != response) {
				frameIndex = mSelectedFrameIndex;
				ArrayList<String> selectedImagePathList = response.getStringArrayListExtra("imageList");
				selectedPhotoList.put(mSelectedFrameIndex, selectedImagePathList.get(0));
				ArrayList<Uri> selectedImageList = response.getParcelableArrayListExtra("uriList");
				selectedUriList.put(mSelectedFrameIndex, selectedImageList.get(0));
			}
			mIsPutPhotoMode = false;
			mIsChangingColor = false;
			processToMLKit(0xff, 0xff, 0xff);
		}
	}

	/**
	 * The caller must set the flags and frameIndex first. It stores the colour for the
	 * segmentation step and starts face detection; if the bitmap cannot be loaded, nothing is
	 * processed.
	 */
	private void processToMLKit(int red, int green, int blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;

		imageProcessor = new FaceDetectorProcessor(requireContext(), mIsChangingColor);
		((FaceDetectorProcessor) imageProcessor).setFaceDetectResultListener(this);

		// 選択された写真の取得
		resizedBitmap = getResizedBitmap();
		if (null == resizedBitmap) return;

		// The preview is cleared during detection and the overlay is sized to the bitmap so the
		// drawn graphics line up.
		graphicOverlay.clear();
		preview.setImageBitmap(null);
		graphicOverlay.setImageSourceInfo(resizedBitmap.getWidth(), resizedBitmap.getHeight());
		imageProcessor.processBitmap(resizedBitmap, graphicOverlay);
	}

	@Override
	public void processFinishedCallback(Processor processor, boolean result) {
		// A face starts segmentation on the same bitmap with the stored colour. With no face,
		// colour mode shows a dialog that closes the board; otherwise the unprocessed photo is
		// added or changed as usual.
		switch (processor) {
			case FACE_DETECT:
				// 顔検出の後、グラフィックオーバレイを加えるため、顔検出が成功/失敗に関わらず処理を実行する
				if (result) {
					imageProcessor = new SegmentationProcessor(mRed, mGreen, mBlue, CollagePrint.CollageSegmentationMenu.ID_PHOTO);
					((SegmentationProcessor) imageProcessor).setFaceDetectResultListener(this);

					graphicOverlay.clear();
					preview.setImageBitmap(resizedBitmap);
					graphicOverlay.setImageSourceInfo(resizedBitmap.getWidth(), resizedBitmap.getHeight());
					imageProcessor.processBitmap(resizedBitmap, graphicOverlay);
				} else {
					graphicOverlay.clear();
					// 顔が検出されなかった場合、「背景を変更」モードの場合はその旨のダイアログを表示する
					if (mIsChangingColor) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_CreativeThemeDialog);
						builder.setTitle(R.string.title_confirm_apply_background_no_face);
						builder.setMessage(R.string.str_confirm_apply_background_no_face);
						builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onNotifyBoardFragmentClose();
							}
						});
						builder.setCancelable(false);
						builder.show();
					} else {
						if (mIsPutPhotoMode) {
							// The Uri variant is used only on Android Q and later and only when at
							// least one Uri has been recorded.
							if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !selectedUriList.isEmpty()) {
								addPhoto(selectedPhotoList.get(frameIndex), selectedUriList.get(frameIndex), mSelectedFrameIndex);
							} else {
								addPhoto(selectedPhotoList.get(frameIndex), mSelectedFrameIndex);
							}
						} else {
							if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !selectedUriList.isEmpty()) {
								changePhoto(selectedPhotoList.get(frameIndex), selectedUriList.get(frameIndex), mSelectedFrameIndex);
							} else {
								changePhoto(selectedPhotoList.get(frameIndex), mSelectedFrameIndex);
							}
						}
					}
				}
				break;
			// Segmentation needs no extra step beyond the capture below; any other processor
			// leaves without capturing.
			case SEGMENTER:
				break;
			default:
				return;
		}

		// On success the capture waits for the next layout pass so the preview and overlay are
		// drawn; the listener removes itself, so each registration captures once.
		if (result) {
			preview.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							preview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							// 顔検出・背景領域の抽出が完了した場合、ビットマップを保存し、それを枠に貼り付ける
							Bitmap graphicCapture = BitmapUtils.getViewCapture(graphicOverlay);
							Bitmap previewCapture = BitmapUtils.getViewCapture(preview);

							// The overlay and preview captures are combined and saved; the
							// returned path is also parsed into a Uri.
							String path = BitmapUtils.saveCapture(graphicCapture, previewCapture);
							Uri resultUri = Uri.parse(path);

							// Put mode with a colour change gives the selected photo the processed
							// image, put mode alone adds it, and change mode replaces the frame's
							// photo.
							if (mIsPutPhotoMode) {
								// 新しい写真を枠に入れる
								if (mIsChangingColor) {
									CollagePrintLayoutView layoutView = mCustomViewPager.findViewById(R.id.edit_page_layout);
									if (null != layoutView) {
										layoutView.setSelectedProcessedPhoto(path, resultUri);
										loadContentsExecute();
									}
								} else {
									addPhoto(path, mSelectedFrameIndex);
								}
							} else {
								// 選択されている枠の写真を差し替える
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !selectedUriList.isEmpty()) {
									changePhoto(path, resultUri, mSelectedFrameIndex);
								} else {
									changePhoto(path, mSelectedFrameIndex);
								}
							}
						}
					}
			);
		}
	}

	/**
	 * Loads the frame's photo from its Uri if one is recorded, otherwise from its path; an
	 * IOException is logged and gives null.
	 */
	private Bitmap getResizedBitmap() {
		// 写真をBitmapへデコード
		Bitmap bitmap = null;
		try {
			if (null != selectedUriList.get(frameIndex)) {
				bitmap = BitmapUtils.getBitmapFromContentUri(requireContext().getContentResolver(), selectedUriList.get(frameIndex));
			} else {
				bitmap = BitmapUtils.getBitmapFromPath(selectedPhotoList.get(frameIndex));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null == bitmap) return null;
		// Bitmapがすでにビューのサイズ以下であった場合はそのまま使用、大きい場合は縮小
		if (!(Math.max(bitmap.getWidth(), bitmap.getHeight()) <= Math.max(imageMaxWidth, imageMaxHeight))) {
			float scale = Math.max((float) bitmap.getWidth() / (float) imageMaxWidth, (float) bitmap.getHeight() / (float) imageMaxHeight);
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
			return resizedBitmap;
		} else {
			return bitmap;
		}
	}
}
