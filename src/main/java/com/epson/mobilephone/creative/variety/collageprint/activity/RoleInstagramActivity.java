/*
 * Sets up the collage print activity for the Instagram flow. It installs Instagram print
 * parameters, registers four stages with matching titles and writes fixed print settings. The
 * parameters are loaded in initialSetting and saved in onStop. A child result of 9 is passed up
 * and ends the activity.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.InstagramPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageSelectLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.instagram.InstagramStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.instagram.InstagramStageSelectProjectDataFragment;

public class RoleInstagramActivity extends CollagePrintActivity {
	private InstagramPrintParams mInstagramPrintParams;

	@Override
	protected void initialSetting() {
		super.initialSetting();

		setTitle(R.string.FunctionName_Creative_Instagram);
		mShareMode = false;

		CollagePrint collagePrint = getCollagePrint();
		collagePrint.resetBackgroundItemList();

		// 印刷設定パラメータ生成
		mInstagramPrintParams = new InstagramPrintParams();
		mInstagramPrintParams.loadPrintParams(this);
		collagePrint.setCollagePrintParamsData(mInstagramPrintParams);

		// ステージ管理を登録します。
		mStageArrayList.add(InstagramStageSelectProjectDataFragment.class);
		mStageArrayList.add(CollageStageSelectLayoutDataFragment.class);
		mStageArrayList.add(InstagramStageEditLayoutDataFragment.class);
		mStageArrayList.add(CollageStagePreviewLayoutDataFragment.class);

		mStagePosition = 0;
		mStageTitleList.add(R.string.str_create_collage);
		mStageTitleList.add(R.string.d_title_select_layout);
		mStageTitleList.add(R.string.str_edit);
		mStageTitleList.add(R.string.str_photobook_preview_title);

		// 印刷設定を設定します。
		initPrintSetting();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Relies on initialSetting having created mInstagramPrintParams before the activity stops.
		mInstagramPrintParams.savePrintParams(this);
	}

	/**
	 * 印刷設定を初期設定します。
	 */
	@Override
	protected void initPrintSetting() {
		// Writes fixed PAPER_TYPE and COLOR values on every call and replaces any values stored
		// before; commit writes them synchronously.
		SharedPreferences pref = getSharedPreferences("PrintSetting",  Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("PAPER_TYPE", 11);
				editor.putInt("COLOR", 0);
				editor.commit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK || resultCode == 9){
			// This test sits inside the outer check, which also admits code 9, so the activity
			// finishes with that code.
			if(resultCode == 9) {
				setResult(resultCode);
				finish();
			}
		}
	}

}
