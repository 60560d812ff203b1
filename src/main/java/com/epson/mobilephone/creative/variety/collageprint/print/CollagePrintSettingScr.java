/*
 * Adapts the shared print-setting screen for collage printing. initLayout reads intent extras
 * (collage mode, A3 flags, the layout's allowed paper size ids) into fields that the later load
 * overrides read, and it hides or locks rows. loadPaperSize intersects printer-reported sizes with
 * the collage master list and the allowed ids, then sets paperSize and sizeIndex. loadPaperType
 * queries the printer with that sizeIndex, so it depends on loadPaperSize having run first.
 * loadLayout and loadQuality remove certain values from the lists the base class loaded, and both
 * keep the selected value valid.
 */
package com.epson.mobilephone.creative.variety.collageprint.print;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import java.util.ArrayList;
import java.util.Locale;

public class CollagePrintSettingScr extends SettingScr {
	/**
	 * Paper type ids accepted for collage; loadPaperType keeps a printer-reported type only if it
	 * appears here, and it keeps the printer's order rather than this list's order.
	 */
	public static int[] mPaperTypeMasterList = {
		38,
		11,
		52,
		44,
		12,
		0,
		27,
		28,
		42,
		25,
		90,
		98
	};

	/**
	 * Null when the extra is absent. An empty list hides the paper size row, and a non-empty list
	 * narrows the size choices in loadPaperSize.
	 */
	private ArrayList<Integer> mLayoutPaperSizeIdList;
	private int mCollageMode;
	private boolean mA3Mode;
	private boolean mA3SplitMode;

	@Override
	protected void initLayout() {
		this.mLayoutPaperSizeIdList = null;
		Intent intent = getIntent();
		// Defaults to mode 1 and both A3 flags default to false when the extras are missing.
		this.mCollageMode = intent.getIntExtra("COLLAGE_MODE", 1);
		this.mA3Mode = intent.getBooleanExtra("A3_MODE", false);
		this.mA3SplitMode = intent.getBooleanExtra("A3_SPLIT_MODE", false);
		if (intent != null) {
			this.mLayoutPaperSizeIdList = intent.getIntegerArrayListExtra("LAYOUT_PAPER_SIZE_ID_LIST");
		}
		setVisibilityLayout(R.id.printer_layout,View.GONE);

		/* 用紙サイズ設定が出来ない場合は、layout自体を非表示とする。 */
		if ((this.mLayoutPaperSizeIdList != null)
				&& (this.mLayoutPaperSizeIdList.isEmpty() == true)) {
			// Only a present but empty list hides the row; a null list leaves it visible.
			setVisibilityLayout(R.id.paper_size_layout, View.GONE);
		} else {
			setVisibilityLayout(R.id.paper_size_layout, View.VISIBLE);
		}

		/* コラージュモードが8・10・12の場合は、
		  ユーザによって、用紙サイズを選択出来ないようにする。 */
		switch (this.mCollageMode) {
			case 8:
			case 10:
			case 12:
				// Modes 8, 10 and 12 lock the paper size row; every other mode leaves it
				// selectable.
				setEnablelayout(R.id.paper_size_layout, R.id.paper_size_next_screen_imv, 2, false);
				break;
			default:
				break;
		}

		// A3分割印刷の場合はレイアウト選択不可
		if (mA3SplitMode) {
			setEnablelayout(R.id.layout_layout, R.id.layout_next_screen_imv, 2, false);
		}

		// Rows the collage flow does not use are hidden, so their stored values are never offered
		// for editing here.
		setVisibilityLayout(R.id.page_range_setting_layout, View.GONE);
		setVisibilityLayout(R.id.color_layout, View.GONE);
		setVisibilityLayout(R.id.duplex_view_layout, View.GONE);
		setVisibilityLayout(R.id.feed_direction_view_layout, View.GONE);
		setVisibilityLayout(R.id.printdate_layout, View.GONE);
		setVisibilityLayout(R.id.color_adjust_layout, View.GONE);
	}

	@Override
	protected void loadConfig() {
		super.loadConfig();
		SharedPreferences pref = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
		// Forces layout 2 in split mode, overriding whatever value super.loadConfig restored.
		if (mA3SplitMode) {
			layout = 2;		// A3分割印刷時はレイアウト固定
		}
		// 画像補正機能関連処理
		// 画像補正機能テーブル作成
		mLookupTable = new MediaInfo.PhotoeEhance();
		// ピクチャーエンハンス機能
		photoeEhance = pref.getInt("APF", 1);
		// 画像補正機能テーブル解放
		mLookupTable.destructor();
	}

	@Override
	protected void loadPaperSize() {
		// A3 mode offers only the A4 code and never queries the printer, so sizeIndex is not
		// recomputed in this branch.
		if (mA3Mode) {
			paper_size_info = new int[1];
			paper_size_info[0] = Constants.PaperName.EPS_MSID_A4.getCode();
			paperSize = Constants.PaperName.EPS_MSID_A4.getCode();
		} else {
			int defaultPSize = getDefaultPaperSize_Collage();
			ArrayList<Integer> tmpList = new ArrayList<Integer>();
			int[] size_info = mEscprLib.get_paper_size();
			if (null != size_info) {
				// Outer loop runs over the master list, so the result follows master order and
				// holds each size once; printer [A, B] with master [B, A] yields [B, A].
				for (int i = 0; i < CollagePaperInfo.getCollagePaperSizeMasterList().length; i++) {
					for (int k = 0; k < size_info.length; k++) {
						if (size_info[k] ==
								CollagePaperInfo.getCollagePaperSizeMasterList()[i]) {
							tmpList.add(Integer.valueOf(size_info[k]));
							break;
						}
					}
				}
			}
			// 該当する用紙サイズがなければデフォルト
			if (tmpList.isEmpty()) {
				// Reached when the printer reported nothing (size_info null) or nothing matched;
				// the locale-based default becomes the only choice.
				tmpList.add(defaultPSize);
			}
			// Filtering by the layout's allowed sizes is not applied when it would leave the
			// list empty.
			if (this.mLayoutPaperSizeIdList != null && this.mLayoutPaperSizeIdList.isEmpty() == false) {
				// Example: candidates [0, 1] with allowed ids [1] become [1]; with allowed ids [5]
				// they stay [0, 1].
				ArrayList<Integer> tmpList2 = new ArrayList<Integer>();
				for (Integer paperSizeId : tmpList) {
					if (this.mLayoutPaperSizeIdList.contains(paperSizeId) == true) {
						tmpList2.add(paperSizeId);
					}
				}
				if (tmpList2.isEmpty() == false) {
					tmpList = tmpList2;
				}
			}
			paper_size_info = new int[tmpList.size()];
			for (int i = 0; i < tmpList.size(); i++) {
				paper_size_info[i] = tmpList.get(i).intValue();
			}

			// サイズ選択可能一覧に該当する場合は選択通り、該当しなければ先頭
			int i;
			// Keeps the previously chosen size when it is still offered, otherwise falls back to
			// the first candidate.
			for (i = 0; i < paper_size_info.length; i++) {
				if (paperSize == paper_size_info[i]) {
					break;
				}
			}
			if (i >= paper_size_info.length) {
				paperSize = paper_size_info[0];
			}

			if (null != size_info) {
				// INDEXのみ取得。一覧にあるので必ずある前提。
				sizeIndex = 0;
				// sizeIndex is the position in the printer's raw size list, not in
				// paper_size_info, because loadPaperType passes it back to get_paper_type. When
				// size_info is null it keeps its previous value.
				while (sizeIndex < size_info.length && paperSize != size_info[sizeIndex]) {
					sizeIndex++;
				}
				if (sizeIndex >= size_info.length) {
					// ありえないが、一覧にあるのでありえるのは0のはずなので、保険として実装
					sizeIndex = 0;
					paperSize = size_info[sizeIndex];
				}
			}
		}
	}

	public int  getDefaultPaperSize_Collage() {
		int paperSize;
		// Only the default locale's country is compared: US or Canada gives size code 1, and every
		// other country gives 0.
		if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())
				|| Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
			paperSize = 1;
		} else {
			paperSize = 0;
		}
		return paperSize;
	}

	@Override
	protected void loadPaperType() {
		// The raw list for the selected size is kept unfiltered, because typeIndex must index into
		// it.
		int[] tmp_paper_type_info = mEscprLib.get_paper_type(sizeIndex);
		// A null printer answer is replaced in both lists by {0, 11}, so the index search below
		// still finds a match.
		if (null == tmp_paper_type_info) {
			// 該当するサイズがなければデフォルト
			paper_type_info = new int[2];
			// 普通紙(11)はデフォルト含め必ず追加する
			paper_type_info[0] = 0;
			paper_type_info[1] = 11;
			tmp_paper_type_info = new int[2];
			tmp_paper_type_info[0] = 0;
			tmp_paper_type_info[1] = 11;
		}
		else {
			ArrayList<Integer> temp_paper_type_info = new ArrayList<Integer>();
			// Unlike the size loop, the outer loop here runs over the printer's list, so printer
			// order is kept.
			for (int k = 0; k < tmp_paper_type_info.length; k++) {
				for (int l = 0; l < mPaperTypeMasterList.length; l++) {
					if (tmp_paper_type_info[k] == mPaperTypeMasterList[l]) {
						temp_paper_type_info.add(Integer.valueOf(tmp_paper_type_info[k]));
						break;
					}
				}
			}
			//temp_paper_type_infoがサイズ０の場合あり。
			if (temp_paper_type_info.size() > 0) {
				paper_type_info = new int[temp_paper_type_info.size()];
				for (int i = 0; i < temp_paper_type_info.size(); i++) {
					paper_type_info[i] = temp_paper_type_info.get(i).intValue();
				}
			}
			else {
				paper_type_info = new int[2];
				// 普通紙(11)はデフォルト含め必ず追加する
				paper_type_info[0] = 0;
				paper_type_info[1] = 11;
			}
		}

		// サイズ選択可能一覧に該当する場合は、選択通り
		int i;
		// Selection order: keep the current type if it is offered, else type 11 if it is offered,
		// else the first entry; for example current 38 with offered [0, 11] becomes 11.
		for (i = 0; i < paper_type_info.length; i++) {
			if (paperType == paper_type_info[i]) {
				break;
			}
		}
		if (i >= paper_type_info.length) {
			// 該当するタイプがなければ普通紙を検索する
			for (i = 0; i < paper_type_info.length; i++) {
				if (11 == paper_type_info[i]) {
					break;
				}
			}
			if (i >= paper_type_info.length) {
				// 普通紙もなければ先頭
				paperType = paper_type_info[0];
			}
			else {
				paperType = 11;
			}
		}
		
		// INDEXのみ取得。一覧にあるので必ずある前提。
		typeIndex = 0;
		// If the filtered fallback {0, 11} was used but the printer's list holds neither value,
		// typeIndex becomes 0 and paperType becomes the printer's first type.
		while (typeIndex < tmp_paper_type_info.length && paperType != tmp_paper_type_info[typeIndex]) {
			typeIndex++;
		}
		if (typeIndex >= tmp_paper_type_info.length) {
			// ありえないが、一覧にあるのでありえるのは0のはずなので、保険として実装
			typeIndex = 0;
			paperType = tmp_paper_type_info[typeIndex];
		}
	}
	
	@Override
	protected void loadLayout() {
		super.loadLayout();
		// レイアウト値4は選択肢から削除
		for (int i = 0; i < layout_info.length; i++) {
			if (layout_info[i] == 4) {
				// 該当する項目の配列を削除
				int[] copyLayout_info = new int[layout_info.length - 1];
				System.arraycopy(layout_info, 0, copyLayout_info, 0, i);
				System.arraycopy(layout_info, i + 1, copyLayout_info, i, layout_info.length - 1 - i);
				layout_info = copyLayout_info;
			}
		}
	}
	
	@Override
	protected void loadQuality() {
		super.loadQuality();
		ArrayList<Integer> temp_quality_info = new ArrayList<Integer>();
		// When this check is true, qualities 1 and 4 are removed, and quality becomes 2 if 2 is
		// offered, otherwise the first remaining value; the previously saved quality is not kept.
		if (PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, paperType, layout)) {
			// 品質1と4は選択不可にする
			for (int i = 0; i < quality_info.length; i++) {
				if (quality_info[i] != 1 && quality_info[i] != 4) {
					// 除外対象以外を追加
					temp_quality_info.add(Integer.valueOf(quality_info[i]));
				}
			}
			quality_info = new int[temp_quality_info.size()];
			quality = temp_quality_info.get(0).intValue();
			for (int i = 0; i < temp_quality_info.size(); i++) {
				quality_info[i] = temp_quality_info.get(i);
				if (quality_info[i] == 2) {
					quality = quality_info[i];
				}
			}
		} else {
			// 品質1は選択不可にする
			for (int i = 0; i < quality_info.length; i++) {
				if (quality_info[i] != 1) {
					// 除外対象以外を追加
					temp_quality_info.add(Integer.valueOf(quality_info[i]));
				}
			}
			quality_info = new int[temp_quality_info.size()];
			for (int i = 0; i < temp_quality_info.size(); i++) {
				quality_info[i] = temp_quality_info.get(i);
				// 前回設定値が選択不可となった場合は、品質2に変更する
				if (quality == 1 && quality_info[i] == 2) {
					quality = quality_info[i];
				}
			}
		}
	}

	@Override
	protected Class getDetailScreenClass() {
		// Opening a row from this screen goes to CollagePrinterInfoDetail, which asks for
		// confirmation before applying a changed paper size.
		return CollagePrinterInfoDetail.class;
	}
}
