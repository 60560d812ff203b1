/*
 * Holds one set of print settings and reads or writes them as a group in a SharedPreferences file.
 * A subclass constructor must set preferenceName and defaultParams before loadPrintParams or
 * savePrintParams is called. Defaults come from defaultParams, a separate instance whose fields
 * supply each missing key.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;

public class CollagePrintParamsData implements CollagePrint.CollagePrintDefine, CommonDefine
{
	/** Printer Model Name */
	protected String printerName;
	/** Printer ID */
	protected String printerId;
	/** Printer IP */
	protected String printerIp;
	/** Printer Serial */
	protected String printerSerial;

	/** Printer CommonDeviceName． */
	protected String printerCommonDeviceName;

	/** Printer SSID． */
	protected String printerSsid;


	protected int paperSize;				//	用紙サイズ
	protected int paperType;				//	用紙タイプ
	protected int layout;					//	余白
	protected int quality;					//	画質
	protected int copiesValue;				//	枚数
	protected int paperSource;				//	給紙装置
	protected int photoeEhance;				//	Photoイーエンハンス
	protected int color;					//	Color
	protected int duplex;					//	両面
	protected int feedDirection;			//	送り方向
	protected int printdate;				//	PrintDate

	/**
	 * Names the SharedPreferences file. Subclasses choose it, so different print kinds keep
	 * separate settings.
	 */
	protected String preferenceName;

	/**
	 * Supplies the fallback for each key absent from the file. For printerSsid, the default
	 * classes here set no value, so it falls back to null.
	 */
	protected CollagePrintParamsData defaultParams;

	// 印刷設定の読み込み
	public void loadPrintParams(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (null == sharedPreferences){ return; }

		// Each key here must match its key in savePrintParams, or a saved value is never read
		// back. For example, photoeEhance travels under "APF".
		paperSize = sharedPreferences.getInt("PAPER_SIZE", defaultParams.paperSize);
		paperType = sharedPreferences.getInt("PAPER_TYPE", defaultParams.paperType);

		// If a key was never saved, the default object's value is used. For collage, paperSize
		// then stays -1, which getPaperSize later replaces.
		layout = sharedPreferences.getInt("LAYOUT", defaultParams.layout);
		quality = sharedPreferences.getInt("QUALITY", defaultParams.quality);
		copiesValue = sharedPreferences.getInt("COPIES", defaultParams.copiesValue);
		paperSource = sharedPreferences.getInt("PAPER_SOURCE", defaultParams.paperSource);
		photoeEhance = sharedPreferences.getInt("APF", defaultParams.photoeEhance);
		color = sharedPreferences.getInt("COLOR", defaultParams.color);
		duplex = sharedPreferences.getInt("DUPLEX", defaultParams.duplex);
		feedDirection = sharedPreferences.getInt("FEED_DIRECTION", defaultParams.feedDirection);
		printdate = sharedPreferences.getInt("PRINTDATE", defaultParams.printdate);

		printerName = sharedPreferences.getString("PRINTER_NAME", defaultParams.printerName);
		printerId = sharedPreferences.getString("PRINTER_ID", defaultParams.printerId);
		printerIp = sharedPreferences.getString("PRINTER_IP", defaultParams.printerIp);
		printerSerial = sharedPreferences.getString("PRINTER_SERIAL", defaultParams.printerSerial);
		printerCommonDeviceName = sharedPreferences.getString("PRINTER_COMMON_DEVICE_NAME", defaultParams.printerCommonDeviceName);
		printerSsid = sharedPreferences.getString("PRINTER_SSID", defaultParams.printerSsid);
	}

	// 印刷設定の保存
	public void savePrintParams(Context context)
	{
		SharedPreferences userSettings = context.getSharedPreferences(	preferenceName, Context.MODE_PRIVATE);
		if (null == userSettings){ return; }
		SharedPreferences.Editor editor = userSettings.edit();
		if (null == editor){ return; }

		editor.putInt("PAPER_SIZE", paperSize);
		editor.putInt("PAPER_TYPE", paperType);

		editor.putInt("LAYOUT", layout);
		editor.putInt("QUALITY", quality);
		editor.putInt("COPIES", copiesValue);
		editor.putInt("PAPER_SOURCE", paperSource);
		editor.putInt("APF", photoeEhance);
		editor.putInt("COLOR", color);
		editor.putInt("DUPLEX", duplex);
		editor.putInt("FEED_DIRECTION", feedDirection);
		editor.putInt("PRINTDATE", printdate);

		editor.putString("PRINTER_NAME", printerName);
		editor.putString("PRINTER_ID", printerId);
		editor.putString("PRINTER_IP", printerIp);
		editor.putString("PRINTER_SERIAL", printerSerial);
		editor.putString("PRINTER_COMMON_DEVICE_NAME", printerCommonDeviceName);
		editor.putString("PRINTER_SSID", printerSsid);

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a load straight after sees the new values.
		editor.apply();
	}

	public void setPaperSize(int paperSize){
		this.paperSize = paperSize;
	}
	/**
	 * Returns the raw field, including -1; the collage and design-paper subclasses override this
	 * to resolve that marker.
	 */
	public int getPaperSize() {
		return this.paperSize;
	}

}
