/*
 * Configures the settings screen for ID photo printing as a SettingScr subclass. initLayout stores
 * the COLLAGE_MODE extra and the layout's paper size list from the Intent. loadPaperSize
 * intersects the printer's sizes with CollagePaperInfo's master list, narrows them by that layout
 * list, and sets paperSize and sizeIndex. loadPaperType uses sizeIndex to fetch types, narrows
 * them to mPaperTypeMasterList and prefers type 11. loadQuality then drops qualities based on
 * printerName, paperType and layout, reading the values already chosen.
 */
package com.epson.mobilephone.creative.variety.collageprint.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import java.util.ArrayList;

/**
 * IDフォト印刷用プリント設定画面クラス<br>
 */
public class IDPhotoPrintPrintSettingScr extends SettingScr {
	/**
	 * Mode read from the COLLAGE_MODE extra, 9 when the extra is absent.
	 */
	private int mCollageMode;
	/**
	 * Paper sizes allowed by the chosen print layout; null when the extra is absent, which
	 * loadPaperSize treats as no narrowing.
	 */
	private ArrayList<Integer> mLayoutPaperSizeIdList;

	@Override
	protected void initLayout() {
		mLayoutPaperSizeIdList = null;
		Intent intent = getIntent();
		mCollageMode = intent.getIntExtra("COLLAGE_MODE", 9);
		if( intent != null ) {
			mLayoutPaperSizeIdList = intent.getIntegerArrayListExtra("LAYOUT_PAPER_SIZE_ID_LIST");
		}
		setVisibilityLayout(R.id.printer_layout, View.GONE);
		//レイアウトの用紙サイズリストが空の場合は、用紙サイズの項目は表示しない
		if(mLayoutPaperSizeIdList != null && mLayoutPaperSizeIdList.isEmpty()) {
			setVisibilityLayout(R.id.paper_size_layout, View.GONE);
		} else {
			setVisibilityLayout(R.id.paper_size_layout, View.VISIBLE);
		}
		setEnablelayout(R.id.paper_size_layout, R.id.paper_size_next_screen_imv, 2, false);
		setVisibilityLayout(R.id.layout_view_layout, View.GONE);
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

		SharedPreferences pref = getSharedPreferences("PrintSetting", MODE_PRIVATE);
		int rawValue = 0;
		mLookupTable = new MediaInfo.PhotoeEhance();
		rawValue = pref.getInt("APF", 1);
		photoeEhance = rawValue;
		mLookupTable.destructor();
	}

	@Override
	protected void loadPaperSize() {
		int defaultPaperSize = getDefaultPaperSize_Collage();

		//全ての用紙サイズ
		ArrayList<Integer> mPaperSizeIdList = new ArrayList<Integer>();
		int[] paper_size_name_list = mEscprLib.get_paper_size();
		if(null != paper_size_name_list){
			// The outer loop runs over the master list, so the result follows the master list's
			// order and holds one entry per master size the printer reports, regardless of the
			// printer's order or duplicates.
			for(int idIndex = 0; idIndex < CollagePaperInfo.getCollagePaperSizeMasterList().length; idIndex++) {
				for(final int paperNameID: paper_size_name_list) {
					if(paperNameID == CollagePaperInfo.getCollagePaperSizeMasterList()[idIndex]) {
						mPaperSizeIdList.add(paperNameID);
						break;
					}
				}
			}
		}
		//用紙サイズを取得できない場合はデフォルトの用紙サイズにする
		if( mPaperSizeIdList.isEmpty() ) {
			// The value 15 from getDefaultPaperSize_Collage is used when the printer list is null
			// or shares no size with the master list.
			mPaperSizeIdList.add(defaultPaperSize);
		}

		//プリントレイアウトの用紙サイズで絞り込み
		if(mLayoutPaperSizeIdList != null && !mLayoutPaperSizeIdList.isEmpty()) {
			ArrayList<Integer> filteredPaperSizeIdList = new ArrayList<Integer>();
			for(final int paperNameID : mPaperSizeIdList) {
				if(mLayoutPaperSizeIdList.contains(paperNameID)) {
					filteredPaperSizeIdList.add(paperNameID);
				}
			}
			// If the layout allows none of these sizes, the unfiltered list is kept so the screen
			// is never left with no size. Example: sizes {15, 20} with layout list {20} give {20};
			// with layout list {30} they stay {15, 20}.
			if(!filteredPaperSizeIdList.isEmpty()) {
				mPaperSizeIdList = filteredPaperSizeIdList;
			}
		}

		//用紙サイズの絞り込みが決定されたのでリストに値をセットする
		paper_size_info = new int[mPaperSizeIdList.size()];
		for(int index = 0; index < mPaperSizeIdList.size(); index++) {
			paper_size_info[index] = mPaperSizeIdList.get(index);
		}

		// 選択されている用紙サイズが用紙サイズのリストに含まれていたら、選択したサイズのままにする。
		boolean isContainPaperSize = false;
		for (int id : paper_size_info) {
			if (paperSize == id) {
				isContainPaperSize = true;
				break;
			}
		}
		// paper_size_info has at least one entry here, so falling back to its first element always
		// succeeds.
		if (!isContainPaperSize) {
			// 含まれていなければ、リストの上部にある用紙を初期値とする。
			paperSize = paper_size_info[0];
		}

		// sizeIndex is a position in the printer's own list, not in paper_size_info, because
		// loadPaperType passes it to get_paper_type; when the printer list is null, sizeIndex is
		// left unchanged.
		if( paper_size_name_list != null) {
			//プリンタの用紙サイズリストからインデックス取得
			for (sizeIndex = 0; sizeIndex < paper_size_name_list.length; sizeIndex++) {
				if (paperSize == paper_size_name_list[sizeIndex]) {
					break;
				}
			}

			// 含まれていなければ、先頭の用紙サイズにする
			if (sizeIndex >= paper_size_name_list.length) {
				// This is reached when paperSize is a size the printer did not report, such as the
				// default 15; paperSize then becomes the printer's first size.
				sizeIndex = 0;
				paperSize = paper_size_name_list[sizeIndex];
			}
		}
	}

	/**
	 * Paper types this screen accepts; loadPaperType keeps only the printer types found here, in
	 * the printer's order.
	 */
	public static int[] mPaperTypeMasterList = new int[] {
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

	@Override
	protected void loadPaperType() {
		int[] type_name_list = mEscprLib.get_paper_type(sizeIndex);

		if(null == type_name_list){
			// Without a printer list, both the choices and the search list fall back to {0, 11}.
			paper_type_info = new int[]{0,11};
			type_name_list = new int[]{0,11};
		}
		else{
			ArrayList<Integer> ls = new ArrayList<Integer>();
			for(int i= 0;i < type_name_list.length;i++){
				for(final int masterID : mPaperTypeMasterList) {
					if(type_name_list[i] == masterID) {
						ls.add(type_name_list[i]);
						break;
					}
				}
			}

			if(ls.size() > 0){
				paper_type_info = new int[ls.size()];
				for(int i= 0;i < ls.size();i++){
					paper_type_info[i] = ls.get(i).intValue();
				}
			}
			else{
				// When the printer offers none of the master types, only the choices fall back to
				// {0, 11}, while type_name_list remains the printer's list.
				paper_type_info = new int[]{0,11};
			}
		}

		// 選択されている用紙タイプが選べる用紙に含まれていたら、選択したタイプのままにする。
		boolean isContainPaperType = false;
		for (int id : paper_type_info) {
			if (paperType == id) {
				isContainPaperType = true;
				break;
			}
		}
		// Example: choices {0, 11, 38} with paperType 52 select 11; choices {0, 38} select 0.
		if (!isContainPaperType) {
			// 含まれていなければ、用紙タイプ11を優先して初期値とする。
			isContainPaperType = false;
			for (int paperTypeID : paper_type_info) {
				if (11 == paperTypeID) {
					isContainPaperType = true;
					break;
				}
			}
			if (!isContainPaperType) {
				// 用紙タイプ11が含まれていなければ、リストの0番目を初期値に。
				paperType = paper_type_info[0];
			} else {
				paperType = 11;
			}
		}

		//プリンタの用紙タイプリストからインデックス取得
		for (typeIndex = 0; typeIndex < type_name_list.length;typeIndex++) {
			if (paperType == type_name_list[typeIndex]) {
				break;
			}
		}
		// typeIndex is a position in type_name_list, the printer's list when one exists. If the
		// chosen type is missing there, as after the {0, 11} fallback for a printer offering no
		// master type, the printer's first type is used.
		if (typeIndex >= type_name_list.length) {
			typeIndex = 0;
			paperType = type_name_list[typeIndex];
		}
	}

	@Override
	protected void loadLayout() {
		// layout_info and layout are fixed to value 2 on every call, and loadQuality passes this
		// layout to its quality check.
		layout_info  = new int[]{2};
		layout = 2;
	}


	@Override
	protected void loadQuality() {
		// This override only narrows the quality_info left by super.loadQuality.
		super.loadQuality();

		ArrayList<Integer> mlist = new ArrayList<Integer>();
		// When the check returns true, qualities 1 and 4 are removed, and quality becomes 2 if it
		// remains, otherwise the first remaining entry. Example: {1, 2, 4, 5} gives {2, 5} with
		// quality 2.
		if(PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, paperType, layout)) {
			//印刷品質の項目も絞り込む必要あり。
			for(final int mquality : quality_info) {
				if(mquality != 1 &&
					mquality != 4) {
					mlist.add(mquality);
				}
			}
			quality_info = new int[mlist.size()];
			quality = mlist.get(0);
			for(int i = 0;i < mlist.size();i++) {
				quality_info[i] = mlist.get(i);
				if(quality_info[i] == 2) {
					quality = quality_info[i];
				}
			}
		} else {
			// Otherwise only quality 1 is removed; a current quality of 1 moves to 2 if 2 remains,
			// and any other current quality is kept. Example: {1, 2, 4} with quality 1 gives {2,
			// 4} and quality 2.
			for(final int val : quality_info) {
				if(val != 1) {
					mlist.add(val);
				}
			}
			quality_info = new int[mlist.size()];
			for(int i = 0;i < mlist.size();i++) {
				quality_info[i] = mlist.get(i);
				if(quality == 1 &&
						quality_info[i] == 2) {
					quality = quality_info[i];
				}
			}
		}
	}

	@Override
	protected Class getDetailScreenClass() {
		return CollagePrinterInfoDetail.class;
	}

	public int getDefaultPaperSize_Collage() {
		// Fixed size that loadPaperSize uses when the printer's list gives no usable size.
		return 15;
	}
}
