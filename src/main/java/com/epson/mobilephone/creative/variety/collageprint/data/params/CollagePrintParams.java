/*
 * Adds collage-specific behaviour to the shared print settings: which preference file it uses, a
 * locale-based default paper size, and a save that also mirrors paper size and type into a second
 * settings file. The file names depend on the CollagePrint mode flags.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.util.Locale;

public class CollagePrintParams extends CollagePrintParamsData
{

	public CollagePrintParams()
	{
		preferenceName = "PREFS_COLLAGE_PRINT_CC";
		defaultParams = new CollagePrintDefaultParams();
	}
	/**
	 * Creative-plus and shared-from-etdx modes use the "CP" file, and all other modes use "CC", so
	 * the two groups keep separate settings.
	 */
	public CollagePrintParams(CollagePrint parentComponents) {
		if (parentComponents.isModeCollageCreativePlus() || parentComponents.isModeCollageSharedFromEtdx()) {
			preferenceName = "PREFS_COLLAGE_PRINT_CP";
		} else {
			preferenceName = "PREFS_COLLAGE_PRINT_CC";
		}
		defaultParams = new CollagePrintDefaultParams();
	}


	@Override
	public void setPaperSize(int paperSize){
		this.paperSize = paperSize;
	}
	@Override
	public int getPaperSize() {
		// A value of -1 is the default's unset marker. It becomes 15 for Japan, 1 for the US or
		// Canada, and 0 elsewhere.
		if (this.paperSize == -1) {
			if (Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry())) {
				this.paperSize = 15;
			} else if (Locale.getDefault().getCountry().equals(Locale.US	.getCountry())
					|| Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
				this.paperSize = 1;
			} else {
				this.paperSize = 0;
			}
		}
		CollagePaperInfo collagePaperInfo = new CollagePaperInfo(false);
		// Whatever CollagePaperInfo returns is stored back, so the locale default is worked out
		// only while the field still holds -1.
		this.paperSize = collagePaperInfo.getUsablePaperSizeId(this.paperSize);
		return this.paperSize;
	}

	/**
	 * SNの設定 + ShardPr
	 */
	public void setSNPrintParams(Context context, int paperSize, int paperType, CollagePrint collageprint)
	{
		// The fields are set before savePrintParams so the main file gets the new values. The
		// mirror copy is written with commit, which is synchronous.
		this.paperSize = paperSize;
		this.paperType = paperType;

		this.savePrintParams(context);

		SharedPreferences sharedPreferences;
		if (collageprint.isModeCollageCreativePlus() || collageprint.isModeCollageSharedFromEtdx()) {
			sharedPreferences = context.getSharedPreferences("CreatePlusPrintSetting", Context.MODE_PRIVATE);
		} else {
			sharedPreferences = context.getSharedPreferences("CollagePrintSetting", Context.MODE_PRIVATE);
		}
		if (null == sharedPreferences){ return; }

		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null == editor){ return; }

		editor.putInt("PAPER_SIZE", this.paperSize);
		editor.putInt("PAPER_TYPE", this.paperType);

		editor.commit();
	}
}
