/*
 * Configures the settings screen for ID card printing as a SettingScr subclass. initLayout reads
 * the COLLAGE_MODE and LAYOUT_PAPER_SIZE_ID_LIST extras from the launching Intent to decide
 * whether the paper size row is shown or disabled, and hides rows that do not apply. Paper size,
 * paper type and paper source are pinned to single values, while quality offers two choices whose
 * label is rewritten after the base class updates the row. loadConfig runs the base loading first
 * and then reapplies the APF and QUALITY values from the PrintSetting preferences.
 */
package com.epson.mobilephone.creative.variety.collageprint.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.PrinterInfoDetail;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;

import java.util.ArrayList;

/**
 * 業務用IDカード用紙のプリント設定画面です。
 */
public class IDCardPrintSettingScr extends SettingScr {
	@Override
	protected void initLayout() {
		Intent intent = getIntent();
		// Mode defaults to 1 when the extra is absent; only modes 8 and 10 disable the paper size
		// row below.
		int mode = intent.getIntExtra("COLLAGE_MODE", 1);
		ArrayList<Integer> mLayoutPaperSizeIdList = intent.getIntegerArrayListExtra("LAYOUT_PAPER_SIZE_ID_LIST");

		setVisibilityLayout(R.id.printer_layout, View.GONE);
		//レイアウトの用紙サイズリストが空の場合は、用紙サイズの項目は表示しない
		if(mLayoutPaperSizeIdList != null && mLayoutPaperSizeIdList.isEmpty()) {
			setVisibilityLayout(R.id.paper_size_layout, View.GONE);
		} else {
			setVisibilityLayout(R.id.paper_size_layout, View.VISIBLE);
		}
		if (mode == 8 || mode == 10) {
			setEnablelayout(R.id.paper_size_layout, R.id.paper_size_next_screen_imv, 2, false);
		}
		setVisibilityLayout(R.id.page_range_setting_layout, View.GONE);
		setVisibilityLayout(R.id.color_layout, View.GONE);
		setVisibilityLayout(R.id.duplex_view_layout, View.GONE);
		setVisibilityLayout(R.id.feed_direction_view_layout, View.GONE);
		setVisibilityLayout(R.id.printdate_layout, View.GONE);
		setVisibilityLayout(R.id.color_adjust_layout, View.GONE);
		setVisibilityLayout(R.id.copies_layout, View.GONE);
		setVisibilityLayout(R.id.layout_view_layout, View.GONE);

	}

	@Override
	protected void loadConfig() {
		// super.loadConfig runs first so the preference values read here replace what it set for
		// photoeEhance and quality.
		super.loadConfig();
		SharedPreferences pref = getSharedPreferences("PrintSetting", MODE_PRIVATE);
		int rawValue = 0;
		mLookupTable = new MediaInfo.PhotoeEhance();
		rawValue = pref.getInt("APF", 1);
		photoeEhance = rawValue;
		mLookupTable.destructor();

		mLookupTable = new MediaInfo.Quality();
		rawValue = pref.getInt("QUALITY", 4);
		quality = rawValue;
		// A stored quality of 2 is read back as 4; other values, including 1, pass through
		// unchanged.
		if (quality == 2) {
			quality = 4;
		}
		// The label is taken from the Quality lookup table, so destructor is called only after
		// this text is set.
		qualityInfo.setText(getString(mLookupTable.getStringId(quality)));
		mLookupTable.destructor();
	}


	@Override
	protected void loadPaperSize() {
		paper_size_info = new int[]{Constants.PaperName.EPS_MSID_CARD_54X86.getCode()};
		paperSize = Constants.PaperName.EPS_MSID_CARD_54X86.getCode();
	}

	@Override
	protected void loadPaperType() {
		paper_type_info = new int[]{Constants.MediaName.EPS_MTID_PVC_IDCARD.getCode()};
		paperType = Constants.MediaName.EPS_MTID_PVC_IDCARD.getCode();
	}

	@Override
	protected void loadQuality() {
		// IDカード用紙の品質リスト
		final int EPS_MQID_NORMAL = 4;
		final int EPS_MQID_ECONOMY = 1;
		// quality is not assigned here, so whatever value is already set stays selected.
		quality_info = new int[]{EPS_MQID_ECONOMY,EPS_MQID_NORMAL};
	}

	@Override
	protected void loadPaperSource() {
		// paper_source_info and paperSource are fixed to value 8 on every call.
		paper_source_info = new int[]{8};
		paperSource = 8;
	}

	@Override
	protected void updatePaperSourceLayout() {
		// The label is written after the base update so that it is the text left shown.
		super.updatePaperSourceLayout();

		// 用紙供給先の選択肢がないため
		paperSourceInfo.setText(getString(R.string.str_idcard_paper_source));
	}

	@Override
	protected void updateQualityLayout() {
		super.updateQualityLayout();

		mLookupTable = new MediaInfo.Quality();
		// Quality 1 gets a card-specific label; any other quality shows the lookup table's text
		// for value 2, not for the current quality.
		if (quality == 1) {
			qualityInfo.setText(getString(R.string.str_idcard_quality_economy));
		}else {
			qualityInfo.setText(getString(mLookupTable.getStringId(2)));
		}
		mLookupTable.destructor();
	}

	@Override
	protected Class getDetailScreenClass() {
		return PrinterInfoDetail.class;
	}
}
