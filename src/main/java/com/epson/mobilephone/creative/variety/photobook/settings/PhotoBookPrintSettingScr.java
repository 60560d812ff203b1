/*
 * Builds the photo book print-settings screen by narrowing the printer's reported options to photo
 * book rules: paper size is A4 or 24-hole A5, A4 takes gloss or half-gloss paper, A5 takes matte,
 * and the layout is fixed. The load methods share inherited fields. loadPaperType reads the
 * sizeIndex set by loadPaperSize, and loadPaperSource and loadDuplex read both sizeIndex and
 * typeIndex. Results from the printer detail screen and the print range screen re-run a chain that
 * resets the paper source, print range and duplex. Duplex depends on size, range, source and page
 * orientation.
 */
package com.epson.mobilephone.creative.variety.photobook.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrinterInfoDetail;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import java.util.ArrayList;

/**
 * Hides copies, colour, date and page-range rows and shows layout, duplex and print-range rows
 * instead.
 */
public class PhotoBookPrintSettingScr extends SettingScr {

	/**
	 * Intent extra key read in onCreate; when the extra is absent, orientation defaults to
	 * portrait.
	 */
	public static final String BUNDLE_KEY_IS_PORTRAIT_ORIENTATION = "PhotoBookPrintSettingScr.BUNDLE_KEY_IS_PORTRAIT_ORIENTATION";
	
	/**
	 * Upper bound for copiesValue; onPlusButtonClick clamps to it, and loadConfig disables the
	 * plus button when the value already equals it.
	 */
	protected final int COPIES_MAX = 40;

	/**
	 * Paper size IDs compared against the values returned by mEscprLib.get_paper_size.
	 */
	public static final int PAPER_SIZE_A4											= 0;
	public static final int PAPER_SIZE_A5_24HOLE									= 48;

	/**
	 * Paper source values compared for equality against mEscprLib.get_paper_source results.
	 */
	public static final int PAPER_SOURCE_REAR_FEEDER			= 0x01;
	public static final int PAPER_SOURCE_MANUAL_FEEDER			= 0x10;
	public static final int PAPER_SOURCE_AUTO_FEEDER			= 0x80;

	public static final int PAPER_TYPE_EPSON_PHOTO_MATT				= 5;
	public static final int PAPER_TYPE_PHOTO_PAPER_GLOSS			= 90;
	public static final int PAPER_TYPE_PHOTO_PAPER_HALF_GLOSS		= 98;

	public static final int APF_ON = 0;

	/**
	 * Picks the A4 duplex value in coerceDuplex: 1 when true, 2 when false.
	 */
	private boolean						isPortraitOrientation;
	/**
	 * Registered in the constructor because registerForActivityResult must be called before the
	 * activity reaches the STARTED state.
	 */
	private ActivityResultLauncher<Intent> photoBookPageLauncher;

	/* 候補となる用紙サイズ */
	private int[]						mCollagePaperSizeMasterList = new int[] {
		PAPER_SIZE_A4,
		PAPER_SIZE_A5_24HOLE
	};

	/* 候補となる用紙種類 */
	private int[]						mPaperTypeMasterList = new int[] {
			PAPER_TYPE_EPSON_PHOTO_MATT,
			PAPER_TYPE_PHOTO_PAPER_GLOSS,
			PAPER_TYPE_PHOTO_PAPER_HALF_GLOSS
	};

	/**
	 * フォトブックで許可されているサイズリスト。
	 * Intentで渡される。
	 */
	private ArrayList<Integer> mLayoutPaperSizeIdList;

	public PhotoBookPrintSettingScr() {
		photoBookPageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				// A cancelled range screen leaves isPrintPageAll and the duplex setting untouched.
				if (result.getResultCode() == RESULT_OK) {
					loadPrintRange(result.getData());
					updatePrintRange();
					// Runs after the range is reloaded because loadDuplex offers only single-sided
					// output unless every page is printed.
					coerceDuplex();
				}
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Orientation is read before super.onCreate so the field is set before any base-class
		// setup runs.
		if (getIntent() != null) {
			isPortraitOrientation = getIntent().getBooleanExtra(BUNDLE_KEY_IS_PORTRAIT_ORIENTATION, true);
		}

		super.onCreate(savedInstanceState);

		// Replaces the inherited launcher so the base handling runs first and the photo book chain
		// runs only after a paper size change.
		printerInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				launchPrinterInfoActivityResult(result);
				if (result.getResultCode() == RESULT_OK
						&& result.getData().getExtras().getInt("ID") == R.id.paper_size_layout) {
					// The order matters: the source is reset first and the range second, because
					// loadDuplex inside coerceDuplex reads both paperSource and isPrintPageAll.
					coercePaperSource();
					adjustPrintRange();
					updatePrintRange();
					coerceDuplex();
				}
			}
		});

	}

	@Override
	protected void initLayout() {
		// Three cases follow: null means no restriction, an empty list hides the paper size row,
		// and a non-empty list filters sizes in loadPaperSize.
		mLayoutPaperSizeIdList = null;
		Intent intent = getIntent();
		if (intent != null) {
			mLayoutPaperSizeIdList = intent.getIntegerArrayListExtra("LAYOUT_PAPER_SIZE_ID_LIST");
		}

		setVisibilityLayout(R.id.layout_layout, View.VISIBLE);
		setVisibilityLayout(R.id.printer_layout, View.GONE);
		/* 許可された用紙サイズが空の場合は用紙サイズ欄を表示しない */
		if (mLayoutPaperSizeIdList != null && mLayoutPaperSizeIdList.isEmpty()) {
			setVisibilityLayout(R.id.paper_size_layout, View.GONE);
		} else {
			setVisibilityLayout(R.id.paper_size_layout, View.VISIBLE);
		}
		setVisibilityLayout(R.id.page_range_setting_layout, View.GONE);
		setVisibilityLayout(R.id.copies_layout, View.GONE);
		setVisibilityLayout(R.id.color_layout, View.GONE);
		setVisibilityLayout(R.id.duplex_view_layout, View.VISIBLE);
		setVisibilityLayout(R.id.feed_direction_view_layout, View.GONE);
		setVisibilityLayout(R.id.printdate_layout, View.GONE);
		setVisibilityLayout(R.id.color_adjust_layout, View.GONE);
		/* 印刷範囲 */
		setVisibilityLayout(R.id.print_range_area_layout, View.VISIBLE);
	}

	@Override
	protected void loadConfig() {
		super.loadConfig();

		// APF and the print range are read from the private "PrintSetting" preferences; APF
		// defaults to 1 and the range defaults to all pages.
		SharedPreferences preferences = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
		// APF
		mLookupTable = new MediaInfo.PhotoeEhance();
		photoeEhance = preferences.getInt("APF", 1);
		mLookupTable.destructor();

		// 部数
		copiesMinus.setEnabled((copiesValue != 1));
		copiesPlus.setEnabled((copiesValue != COPIES_MAX));

		// print range
		isPrintPageAll = preferences.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
		printRangeInfo.setText((isPrintPageAll) ? R.string.Print_All : R.string.print_current_page);
		updatePrintRange();
		// The duplex row is visible only when all pages are printed, matching loadDuplex, which
		// allows only single-sided output otherwise.
		setVisibilityLayout(R.id.duplex_view_layout, isPrintPageAll ? View.VISIBLE : View.GONE);
	}

	/**
	 * Example: the printer reports [48, 0], the layout allows [0], and A4 offers no gloss types.
	 * The candidates are [0, 48], A4 is dropped, the list becomes empty and A4 is added back as
	 * the default, so paper_size_info is [0].
	 */
	@Override
	protected void loadPaperSize() {

		// 用紙サイズデフォルト値
		int defaultPaperSize = getDefaultPaperSize_Collage();

		ArrayList<Integer> tmpPSInfo = new ArrayList<Integer>();
		// Position of A4 in the printer's own list, which is what get_paper_type expects as its
		// argument.
		int G4Index = -1;
		int[] getPaperSizes = mEscprLib.get_paper_size();
		 // A4で写真用紙が選択可能かの判定用変数
		boolean hasA524Hole = false;
		for (int i = 0; i < getPaperSizes.length; i++) {
			if (getPaperSizes[i] == PAPER_SIZE_A4) {
				G4Index = i;
				break;
			}
		}

		if(getPaperSizes != null) {
			// The outer loop walks the master list, so candidate order follows the master list,
			// not the printer's order.
			for(int j = 0; j < mCollagePaperSizeMasterList.length; j++) {
				for(int i = 0; i < getPaperSizes.length; i++) {
					if(getPaperSizes[i] == mCollagePaperSizeMasterList[j]) {
						tmpPSInfo.add(getPaperSizes[i]);
						break;
					}
				}
			}
		}

		// Keeps paper_size_info non-empty so the paper_size_info[0] fallback below always has a
		// value.
		if (tmpPSInfo.isEmpty()) {
			tmpPSInfo.add(defaultPaperSize);
		}

		if (G4Index >= 0) {
			// A4で写真用紙(光沢・半光沢)に対応しているかを確認します。
			for (int type : mEscprLib.get_paper_type(G4Index)) {
				if (type == PAPER_TYPE_PHOTO_PAPER_GLOSS || type == PAPER_TYPE_PHOTO_PAPER_HALF_GLOSS) {
					hasA524Hole = true;
					break;
				}
			}
		}

		// 配置時から許可された用紙サイズのみ表示する
		if (mLayoutPaperSizeIdList != null && !mLayoutPaperSizeIdList.isEmpty()) {
			ArrayList<Integer> tmpList = new ArrayList<Integer>();
			for (Integer paperSize : tmpPSInfo) {
				if (mLayoutPaperSizeIdList.contains(paperSize) ) {
					if (paperSize == PAPER_SIZE_A4 && !hasA524Hole) {
						// A4は、写真用紙が存在しない場合入れない
						continue;
					}
					tmpList.add(paperSize);
				}
			}
			tmpPSInfo = tmpList;
			if (tmpPSInfo.isEmpty()) {
				tmpPSInfo.add(defaultPaperSize);
			}
		}

		paper_size_info = new int[tmpPSInfo.size()];
		for (int i = 0; i < tmpPSInfo.size(); i++) {
			paper_size_info[i] = tmpPSInfo.get(i);
		}

		// Keeps the current paperSize when it is offered; otherwise it takes the first offered
		// size.
		int sizePos = 0;
		while (sizePos < paper_size_info.length && paperSize != paper_size_info[sizePos]) {
			sizePos++;
		}
		if (sizePos >= paper_size_info.length) {
			// 現在の値が使用可能な値が無い場合
			paperSize = paper_size_info[0];
		}

		// sizeIndex is a position in the printer's list, not in paper_size_info. If paperSize is
		// absent there, both fall back to the printer's first size.
		if (getPaperSizes != null) {
			sizeIndex = 0;
			while (sizeIndex < getPaperSizes.length && paperSize != getPaperSizes[sizeIndex]) {
				sizeIndex++;
			}
			// プリンターが対応しているデフォルト用紙サイズが今現在指定になっているサイズに無い場合、初期値を入れる。
			if (sizeIndex >= getPaperSizes.length) {
				sizeIndex = 0;
				paperSize = getPaperSizes[sizeIndex];
			}
		}
	}

	/**
	 * Example: A4 with printer types [5, 90, 11] gives [90]. A current paperType of 5 is absent
	 * and 11 is not offered, so paperType becomes 90 and typeIndex becomes 1.
	 */
	@Override
	protected void loadPaperType() {

		int[] ptTemplist = mEscprLib.get_paper_type(sizeIndex);

		// 用紙種類の初期値を設定
		if(ptTemplist == null) {
			// 用紙種類が取得できない場合
			paper_type_info = new int[]{0, 11};
			// Both arrays get the same fallback, so the typeIndex search below runs against it.
			ptTemplist = new int[]{0, 11};
		}
		else {
			ArrayList<Integer> tmpPTInfo = new ArrayList<Integer>();

			for(int i = 0; i < ptTemplist.length; i++) {
				for(int j = 0; j < mPaperTypeMasterList.length; j++){
					if(ptTemplist[i] == mPaperTypeMasterList[j]) {
						//A4なら光沢系のみをリストアップ、A5(24穴)はマットのみをリストアップ
						if (paperSize == PAPER_SIZE_A4) {
							if(PAPER_TYPE_PHOTO_PAPER_GLOSS == ptTemplist[i] ||
											  PAPER_TYPE_PHOTO_PAPER_HALF_GLOSS == ptTemplist[i]) {
								tmpPTInfo.add(ptTemplist[i]);
							}
						}
						else if(paperSize == PAPER_SIZE_A5_24HOLE){
							if(PAPER_TYPE_EPSON_PHOTO_MATT == ptTemplist[i]) {
								tmpPTInfo.add(ptTemplist[i]);
							}
						}
						// Stops at the first master-list match, so each printer type is added at
						// most once.
						break;
					}
				}
			}
			if(tmpPTInfo.size() > 0) {
				paper_type_info = new int[tmpPTInfo.size()];
				for(int i = 0; i < tmpPTInfo.size(); i++) {
					paper_type_info[i] = tmpPTInfo.get(i);
				}
			}
			else {
				paper_type_info = new int[]{0, 11};
			}
		}

		boolean alreadyExist = false;
		for (int i = 0; i < paper_type_info.length; i++) {
			if (paperType == paper_type_info[i]) {
				alreadyExist = true;
				break;
			}
		}

		// When the current type is not offered, 11 is preferred, then the first offered type.
		if(!alreadyExist) {
			// 無ければ用紙種類11を優先する
			for (int i = 0; i < paper_type_info.length; i++) {
				if (11 == paper_type_info[i]) {
					alreadyExist = true;
					break;
				}
			}
			if(!alreadyExist) {
				paperType = paper_type_info[0];
			}
			else {
				paperType = 11;
			}
		}

		typeIndex = 0;
		// typeIndex indexes the printer's type list for sizeIndex, which is the form
		// get_paper_source and get_duplex take.
		while (typeIndex < ptTemplist.length && paperType != ptTemplist[typeIndex]) {
			typeIndex++;
		}
		// プリンターが対応しているデフォルト用紙種類が今現在指定になっているサイズに無い場合、初期値を入れる。
		if (typeIndex >= ptTemplist.length) {
			typeIndex = 0;
			paperType = ptTemplist[typeIndex];
		}
	}

	@Override
	protected void loadLayout() {
		super.loadLayout();

		/* レイアウトは固定 */
		layout_info = new int[]{2};
		// Set after super.loadLayout so the single layout value 2 overrides whatever the base
		// class loaded.
		layout = 2;
	}

	@Override
	protected void loadPaperSource() {
		int psTempList[] = mEscprLib.get_paper_source(sizeIndex, typeIndex);

		// A5 keeps only manual and rear feeders, A4 drops the manual feeder, and other sizes keep
		// every source. An empty result falls back to the printer's first source.
		if(psTempList != null && psTempList.length != 0) {
			ArrayList<Integer> tmpPSInfo = new ArrayList<Integer>();
			for(int i = 0; i < psTempList.length; i++) {
				if (paperSize == PAPER_SIZE_A5_24HOLE) {
					//A5(24穴)の場合、手差しと背面給紙のみ
					if(psTempList[i] == PAPER_SOURCE_MANUAL_FEEDER ||
							psTempList[i] == PAPER_SOURCE_REAR_FEEDER) {
						tmpPSInfo.add(psTempList[i]);
					}
				}
				else if (paperSize == PAPER_SIZE_A4){
					if (psTempList[i] != PAPER_SOURCE_MANUAL_FEEDER) {
						tmpPSInfo.add(psTempList[i]);
					}
				}
				else {
					tmpPSInfo.add(psTempList[i]);
				}
			}
			if (tmpPSInfo.isEmpty()) {
				tmpPSInfo.add(psTempList[0]);
			}
			paper_source_info = new int[tmpPSInfo.size()];
			for(int i = 0; i < tmpPSInfo.size(); i++) {
				paper_source_info[i] = tmpPSInfo.get(i);
			}
		}
		else {
			// With no sources reported, only the auto feeder is offered.
			paper_source_info = new int[]{PAPER_SOURCE_AUTO_FEEDER};
		}
		
		// Keeps the current source when it is offered; otherwise it takes the first entry.
		int sourcePos = 0;
		while (sourcePos < paper_source_info.length && paperSource != paper_source_info[sourcePos]) {
			sourcePos++;
		}
		if (sourcePos >= paper_source_info.length) {
			// 現在の値が使用可能な値が無い場合
			paperSource = paper_source_info[0];
		}
	}

	@Override
	protected void loadQuality() {
		super.loadQuality();

		// 印刷品質の選択肢を絞り込む
		ArrayList<Integer> newQualityInfo = new ArrayList<Integer>();
		// When this check is true, qualities 1 and 4 are removed and quality is forced to 2 if
		// present, otherwise to the first remaining. Example: [1, 2, 3, 4] becomes [2, 3] with
		// quality 2.
		boolean bLionelQuality = PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, paperType, layout);
		if (bLionelQuality) {
			for (int i = 0; i < quality_info.length; i++) {
				if ((quality_info[i] == 1)
						|| (quality_info[i] == 4)) {
					continue;
				}
				newQualityInfo.add(quality_info[i]);
			}

			quality_info = new int[newQualityInfo.size()];
			quality = newQualityInfo.get(0);

			for (int i = 0; i < newQualityInfo.size(); i++) {
				quality_info[i] = newQualityInfo.get(i);
				if (quality_info[i] == 2) {
					quality = quality_info[i];
				}
			}
		} else {
			// Only quality 1 is removed here, and a selected 1 is replaced by 2 when 2 is offered.
			for (int i = 0; i < quality_info.length; i++) {
				// 品質1は選択肢に追加しない
				if (quality_info[i] == 1)
					continue;
				newQualityInfo.add(quality_info[i]);
			}
	
			quality_info = new int[newQualityInfo.size()];
			for (int i = 0; i < newQualityInfo.size(); i++) {
				quality_info[i] = newQualityInfo.get(i);
				if (quality == 1
						&& quality_info[i] == 2) {
					// 品質1が選択されていた場合は品質2に置き換える
					quality = quality_info[i];
				}
			}
		}
	}

	@Override
	protected void loadDuplex() {
		int isDuplex;

		isDuplex = mEscprLib.get_duplex(sizeIndex, typeIndex);
		//A5は強制的に片面にする
		if(paperSize==PAPER_SIZE_A5_24HOLE || !isPrintPageAll) {
			duplex_info = new int[] {0};
		}
		else {
			if (isDuplex == 0
					|| paperSource == PAPER_SOURCE_MANUAL_FEEDER) {
				duplex_info = new int[] {0};
			}
			else {
				duplex_info = new int[] {0, 1, 2};
			}
		}
		// Keeps duplex when it is listed; otherwise it is set to the first entry on the last pass.
		// Example: duplex 1 with list [0] becomes 0.
		for (int i = 0; i < duplex_info.length; i++) {
			if (duplex == duplex_info[i]) {
				break;
			}
			if (i == duplex_info.length - 1) {
				duplex = duplex_info[0];
			}
		}
	}

	@Override
	protected void onPlusButtonClick() {
		// override for limit
		copiesValue = copiesValue + 1;
		// Clamps at COPIES_MAX and disables plus there; minus is always re-enabled because the
		// count has just risen above its minimum.
		if (copiesValue >= COPIES_MAX) {
			copiesValue = COPIES_MAX;
			copiesPlus.setEnabled(false);
		}
		else {
			copiesPlus.setEnabled(true);
		}
		copiesMinus.setEnabled(true);
		copies.setText(String.valueOf(copiesValue));
	}

	@Override
	protected Class getDetailScreenClass() {
		// The base class uses this class as the printer detail screen; its result reaches
		// printerInfoLauncher.
		return CollagePrinterInfoDetail.class;
	}

	@Override
	protected void onPrintRangeClick() {
		Intent intent = new Intent(this, PhotoBookPrintRange.class);
		Bundle bundle = new Bundle();
		// Passes the current range so the range screen opens on it; the reply is handled by
		// photoBookPageLauncher.
		bundle.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", isPrintPageAll);
		intent.putExtras(bundle);
		photoBookPageLauncher.launch(intent);
	}

	private void loadPrintRange(Intent intent) {
		// A result without the extra counts as all pages.
		isPrintPageAll = intent.getBooleanExtra("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
		printRangeInfo.setText((isPrintPageAll) ? R.string.Print_All : R.string.print_current_page);
	}

	/**
	 * プリンター用紙サイズ選択画面から戻った時処理<br>
	 * 用紙サイズ変更時に用紙給紙のデフォルト値を設定する。
	 */
	private void coercePaperSource() {
		// Overrides the user's source with the default for the new size; sizes other than A4 and
		// A5 keep their source. updatePaperSourceLayout then refreshes the row.
		if (paperSize == PAPER_SIZE_A4) {
			/* A4 → 自動給紙デフォルト */
			paperSource = PAPER_SOURCE_AUTO_FEEDER;
		}
		if (paperSize == PAPER_SIZE_A5_24HOLE) {
			/* A5(24穴) → 手差しデフォルト */
			paperSource = PAPER_SOURCE_MANUAL_FEEDER;
		}
		/* 給紙一覧選択肢を設定しなおす */
		updatePaperSourceLayout();
	}

	/**
	 * 用紙サイズ・印刷範囲の変更後、片面／両面設定を見直す
	 */
	private void coerceDuplex() {
		// The list must be refreshed first because the A4 check below tests duplex_info.length
		// against the current size, range and source.
		loadDuplex();		// 一覧を取得し直し
		// After the list is refreshed, A4 with all pages is set to 1 in portrait and 2 in
		// landscape when the list allows duplex. Every other case is set to 0.
		if (paperSize == PAPER_SIZE_A4 && isPrintPageAll && duplex_info.length > 1) {
			/* 印刷範囲が「全ページ」のA4 → 縦向きなら1、横向きなら2 */
			duplex = (isPortraitOrientation)
					? 1
					: 2;
		} else
		if (paperSize == PAPER_SIZE_A5_24HOLE) {
			/* A5(24穴) → 片面 */
			duplex = 0;
		} else {
			/* 片面（デフォルト） */
			duplex = 0;
		}
		// Redraws the duplex row after duplex has been overwritten.
		updateDuplexLayout();
	}

	/**
	 * 用紙サイズ選択後の印刷範囲を設定する。
	 * A4は「全ページ」、A5(24穴)は「このページのみ」にする。
	 */
	private void adjustPrintRange() {
		// Sizes other than A4 and A5 keep the current range and label.
		if (paperSize == PAPER_SIZE_A4) {
			// A4 の場合、「全ページ」
			isPrintPageAll = true;
			printRangeInfo.setText(R.string.print_all_page);
		} else if (paperSize == PAPER_SIZE_A5_24HOLE) {
			// A5(24穴)の場合、「このページのみ」
			isPrintPageAll = false;
			printRangeInfo.setText(R.string.print_current_page);
		}
	}

	/**
	 * A5(24穴)の場合、印刷範囲編集画面への遷移を無効にする。
	 */
	private void updatePrintRange() {
		// For A5 the arrow is hidden and the range row stops taking clicks, so the range stays
		// current-page-only as adjustPrintRange set it.
		findViewById(R.id.print_range_next_screen_imv).setVisibility(
				paperSize == PAPER_SIZE_A5_24HOLE ? View.GONE : View.VISIBLE);
		findViewById(R.id.print_range_area_layout).setClickable(paperSize  != PAPER_SIZE_A5_24HOLE);
	}

	/**
	 * デフォルト用紙サイズ
	 */
	public int getDefaultPaperSize_Collage() {
		// Fallback size added in loadPaperSize whenever filtering leaves no candidate.
		return PAPER_SIZE_A4;
	}

}
