/*
 * Design-paper print settings stored in their own "DP" preference file. Besides the shared fields,
 * it keeps a background id and an angle in that same file. Saving an SN setup writes paper size
 * and type to the main file and to a second file, "DesignPaperPrintSetting".
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.util.Locale;

public class DesignPaperPrintParams extends CollagePrintParamsData
{

	public DesignPaperPrintParams()
	{
		preferenceName = "PREFS_COLLAGE_PRINT_DP";
		defaultParams = new DesignPaperPrintDefaultParams();
	}


	@Override
	public void setPaperSize(int paperSize){
		this.paperSize = paperSize;
	}
	@Override
	public int getPaperSize() {
		// The -1 marker becomes 1 for the US or Canada and 0 for every other country, Japan
		// included. The result is then checked against usable design-paper sizes and stored back.
		if (this.paperSize == -1) {
			if (Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry())) {
				this.paperSize = 0;
			} else if (Locale.getDefault().getCountry().equals(Locale.US	.getCountry())
					|| Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
				this.paperSize = 1;
			} else {
				this.paperSize = 0;
			}
		}
		CollagePaperInfo collagePaperInfo = new CollagePaperInfo(true);
		this.paperSize = collagePaperInfo.getUsablePaperSizeId(this.paperSize);
		return this.paperSize;
	}


	public String getBackgroundId(Context context, String backItemId) {
		String ret = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null != sharedPreferences){
			// The caller's backItemId is the fallback when nothing is stored; an empty string is
			// returned only when the preferences object is null.
			ret = sharedPreferences.getString("BackgroundId", backItemId);
		}
		return ret;
	}

	public void setBackgroundId(Context context, String backItemId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null != sharedPreferences) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("BackgroundId", backItemId);
				editor.apply();
			}
		}
	}

	/**
	 * SN印刷設定を適用。
	 */
	public void setSNPrintParams(Context context, int paperSize, int paperType, float angle)
	{
		this.paperSize = paperSize;
		this.paperType = paperType;

		this.savePrintParams(context); //印刷情報を保存。

		// Paper size and type are mirrored here with commit after savePrintParams has queued the
		// same values for the main file.
		SharedPreferences sharedPreferences = context.getSharedPreferences("DesignPaperPrintSetting", Context.MODE_PRIVATE);
		if (null != sharedPreferences)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (null != editor)
			{
				editor.putInt("PAPER_SIZE", this.paperSize);
				editor.putInt("PAPER_TYPE", this.paperType);
				editor.commit();
			}
		}

		SharedPreferences paramPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null != paramPref)
		{
			SharedPreferences.Editor editor = paramPref.edit();
			if (null != editor)
			{
				// The angle is kept in the main file until getSNParamAngle consumes it.
				editor.putFloat("SNParamAngle", angle);
				editor.commit();
			}
		}
	}

	public float getSNParamAngle(Context context)
	{
		float ret = 0.0f;
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null != sharedPreferences)
		{
			// Reads and then removes the angle, so it can be read once. A second call returns 0.0f
			// unless setSNPrintParams has stored the angle again.
			ret = sharedPreferences.getFloat("SNParamAngle", 0.0f);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null )
			{
				editor.remove("SNParamAngle");
				editor.apply();
			}
		}
		return ret;
	}
}
