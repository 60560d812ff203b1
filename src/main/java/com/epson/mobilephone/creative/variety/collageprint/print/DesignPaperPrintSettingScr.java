/*
 * Adapts the shared print-setting screen for design paper printing, with master size and type
 * lists taken from CollagePaperInfo. initLayout shows the printer row and hides the quality and
 * other unused rows; it reads no intent extras. loadPaperSize sets paperSize and sizeIndex, and
 * loadPaperType then queries the printer with that sizeIndex, so the size must be loaded first.
 * loadLayout drops layout 4, and loadQuality sets the quality, starting from 4.
 */
package com.epson.mobilephone.creative.variety.collageprint.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import java.util.ArrayList;
import java.util.Locale;

public class DesignPaperPrintSettingScr extends SettingScr {
	
	/**
	 * These accessors delegate to CollagePaperInfo and are called again on every loop iteration
	 * below.
	 */
	static int[] getDesignPaperPaperTypeMasterList() {
        return CollagePaperInfo.getDesignPaperPaperTypeMasterList();
	}
	static int[] getDesignPaperPaperSizeMasterList() {
        return CollagePaperInfo.getDesignPaperPaperSizeMasterList();
	}

	@Override
	protected void initLayout() {
		setVisibilityLayout(R.id.printer_layout, View.VISIBLE);  // プリンタ設定を表示する
		setVisibilityLayout(R.id.paper_size_layout,View.VISIBLE);
		setVisibilityLayout(R.id.quality_view_layout,View.GONE);
		setVisibilityLayout(R.id.page_range_setting_layout,View.GONE);
		setVisibilityLayout(R.id.color_layout,View.GONE);
		setVisibilityLayout(R.id.duplex_view_layout,View.GONE);
		setVisibilityLayout(R.id.feed_direction_view_layout,View.GONE);
		setVisibilityLayout(R.id.printdate_layout,View.GONE);
		setVisibilityLayout(R.id.color_adjust_layout,View.GONE);
		setVisibilityLayout(R.id.photoe_ehance_area_layout,View.GONE);
	}
	
	@Override
	protected void loadConfig() {
		super.loadConfig();
		SharedPreferences pref = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);

		// 画像補正機能テーブル作成
		mLookupTable = new MediaInfo.PhotoeEhance();
		// ピクチャーエンハンス機能
		photoeEhance = pref.getInt("APF", 1);
		// 画像補正機能テーブル解放
		mLookupTable.destructor();
	}

	@Override
	protected void loadPaperSize() {
		int defaultPSize = getDefaultPaperSize_DesignPaper();
		ArrayList<Integer> tmpList = new ArrayList<Integer>();
		// The outer loop runs over the printer's list, so choices keep printer order; unlike the
		// collage screen, there is no layout-based filtering and no A3 branch.
		int[] size_info = mEscprLib.get_paper_size();
		if (null != size_info) {
			for (int i = 0;i < size_info.length;i++) {
				for (int k = 0; k < DesignPaperPrintSettingScr.getDesignPaperPaperSizeMasterList().length; k++) {
					if (size_info[i] == DesignPaperPrintSettingScr.getDesignPaperPaperSizeMasterList()[k]) {
						tmpList.add(Integer.valueOf(size_info[i]));
						break;
					}
				}
			}
		}
		// 該当する用紙サイズがなければデフォルト
		if (tmpList.isEmpty()) {
			// Reached when the printer reported nothing or nothing matched the master list; the
			// locale default becomes the only choice.
			tmpList.add(defaultPSize);
		}
		paper_size_info = new int[tmpList.size()];
		for (int i = 0; i < tmpList.size(); i++) {
			paper_size_info[i] = tmpList.get(i).intValue();
		}

		// サイズ選択可能一覧に該当する場合は選択通り、該当しなければ先頭
		int i;
		// Keeps the previous size if it is offered, otherwise the first candidate.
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
			// sizeIndex indexes the printer's raw list for get_paper_type, and it keeps its
			// previous value when size_info is null.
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
	
	@Override
	protected void loadPaperType() {
		// The raw list is kept unfiltered because typeIndex indexes into it; a null answer becomes
		// {0, 11} in both lists.
		int[] tmp_paper_type_info = mEscprLib.get_paper_type(sizeIndex);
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
			for (int k = 0; k < tmp_paper_type_info.length; k++) {
				for (int l = 0; l < DesignPaperPrintSettingScr.getDesignPaperPaperTypeMasterList().length; l++) {
					if (tmp_paper_type_info[k] == DesignPaperPrintSettingScr.getDesignPaperPaperTypeMasterList()[l]) {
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
		// Keeps the current type if it is offered, else type 11, else the first entry; for example
		// current 38 with offered [0, 11] becomes 11.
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
		// Falls back to index 0 and the printer's first type when paperType is absent from the raw
		// list.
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
			// Removes value 4 by copying around index i; for example [1, 4, 2] becomes [1, 2].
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
		// Quality starts at 4 on every load, ignoring the saved value. When the check is true, 4
		// is removed and quality becomes 2 if offered, otherwise the first remaining value.
		quality = 4;
		if (PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, paperType, layout))
			{
			// 品質4は選択不可にする
			ArrayList<Integer> temp_quality_info = new ArrayList<Integer>();
			for (int i = 0; i < quality_info.length; i++) {
				if (quality_info[i] != 4) {
					temp_quality_info.add(Integer.valueOf(quality_info[i]));
				}
			}
			quality_info = new int[temp_quality_info.size()];
			quality = temp_quality_info.get(0).intValue();
			for (int i = 0; i < temp_quality_info.size(); i++) {
				quality_info[i] = temp_quality_info.get(i);
				if (quality_info[i] == 2)
					quality = quality_info[i];
			}
		}
	}

    /**
     * Static, and it gives the same result as the collage screen's rule: US or Canada gives size
     * code 1, and any other country gives 0.
     */
    public static int  getDefaultPaperSize_DesignPaper() {
    	int paperSize;
    	if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())
    			|| Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
    		paperSize = 1;
    	} else {
    		paperSize = 0;
    	}
    	return paperSize;
    }
}
