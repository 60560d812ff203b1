/*
 * Disc label print settings, plus outer and inner diameters stored under their own keys in the
 * "DL" preference file. Reading or writing the diameters needs the Context passed to the second
 * constructor.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

import android.content.Context;
import android.content.SharedPreferences;

public class DiscLabelPrintParams extends CollagePrintParamsData
{

	/**
	 * Set only by the Context constructor. With the no-argument constructor it stays null, so the
	 * diameter getters return the defaults and the setters store nothing.
	 */
	public Context mContext = null;

	/**
	 * 外径。デフォルト。
	 */
	public final int OUTERDIAMETER_DEFAULT = 116;
	/**
	 * 内径。デフォルト。
	 */
	public final int INNERDIAMETER_DEFAULT = 43;

	public DiscLabelPrintParams()
	{
		preferenceName = "PREFS_COLLAGE_PRINT_DL";
		defaultParams = new DiscLabelPrintDefaultParams();
	}
	public DiscLabelPrintParams(Context context)
	{
		this.mContext = context;
		this.preferenceName = "PREFS_COLLAGE_PRINT_DL";
		defaultParams = new DiscLabelPrintDefaultParams();
	}

	// 外径の読み込み
	public int getOuterDiameter()
	{
		if (mContext == null){
			return OUTERDIAMETER_DEFAULT;
		}
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null == sharedPreferences){ return OUTERDIAMETER_DEFAULT; }
		// Returns 116 until setOuterDiameter has stored a value.
		return sharedPreferences.getInt("OuterDiameter", OUTERDIAMETER_DEFAULT);
	}

	public void setOuterDiameter(int outerDiameter)
	{
		if (mContext == null){ return; }
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null == sharedPreferences){ return; }

		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null == editor){ return; }

		editor.putInt("OuterDiameter", outerDiameter);

		editor.apply();
	}

	public int getInnerDiameter()
	{
		if (mContext == null){
			return INNERDIAMETER_DEFAULT;
		}
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null == sharedPreferences){ return INNERDIAMETER_DEFAULT; }
		// Returns 43 until setInnerDiameter has stored a value.
		return sharedPreferences.getInt("InnerDiameter", INNERDIAMETER_DEFAULT);
	}

	public void setInnerDiameter(int innerDiameter)
	{
		if (mContext == null){ return; }
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null == sharedPreferences){ return; }

		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null == editor){ return; }

		editor.putInt("InnerDiameter", innerDiameter);

		editor.apply();

	}


	@Override
	public int getPaperSize(){
		// Fixed to the same value the disc label default sets, so any stored or set paperSize
		// field is ignored.
		return 1048576;
	}

}
