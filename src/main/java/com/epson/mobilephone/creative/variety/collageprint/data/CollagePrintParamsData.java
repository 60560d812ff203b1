/*
 * Holds the print settings and the chosen printer's identity, kept in a SharedPreferences file
 * whose name is preferenceName, with one key per field. loadPrintParams fills each field from its
 * key, falling back to the matching field of defaultParams when the key is absent. savePrintParams
 * writes every field back under the same keys. Both preferenceName and defaultParams must be
 * assigned before loading, because neither is set in this class.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;

/**
 * コラージュ印刷の印刷用パラメータのデータクラス
 *
 */
public class CollagePrintParamsData implements CollagePrint.CollagePrintDefine, CommonDefine {
	protected String preferenceName;			// 印刷パラメータを保持するプリファレンス名

	/** 用紙サイズ */
	protected int paperSize;
	/** 用紙種類 */
	protected int paperType;
	/** レイアウト */
	protected int layout;
	/** 画質 */
	protected int quality;
	/** 部数 */
	protected int copiesValue;
	/** 給紙スロット */
	protected int paperSource;
	/** APF */
	protected int photoeEhance;
	/** カラー */
	protected int color;
	/** 両面印刷 */
	protected int duplex;
	/** 送り方向 */
	protected int feedDirection;
	/** 印刷日付 */
	protected int printdate;

	/** プリンター名 */
	protected String printerName;
	/** プリンターID */
	protected String printerId;
	/** プリンターのIP */
	protected String printerIp;
	/** プリンターシリアルナンバー */
	protected String printerSerial;
	/** プリンターの名前（コマンド通信用） */
	protected String printerCommonDeviceName;
	/** プリンターがAP接続時に接続するSSID **/
	protected String printerSsid;

	/** 既定値 */
	protected CollagePrintParamsData defaultParams;

	/**
	 * 印刷対パラメータ読み込み
	 * @param context コンテキスト
	 */
	public void loadPrintParams(Context context) {
		// The file is opened in MODE_PRIVATE, so only this app can read it.
		SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (sp != null){
			// Each read falls back to the matching defaultParams field, which throws if
			// defaultParams is null. Any key changed here must also be changed in savePrintParams,
			// or saved values will not be found.
			paperSize		= sp.getInt("PAPER_SIZE",		defaultParams.paperSize);
			paperType		= sp.getInt("PAPER_TYPE",		defaultParams.paperType);
			layout			= sp.getInt("LAYOUT",			defaultParams.layout);
			quality			= sp.getInt("QUALITY",			defaultParams.quality);
			copiesValue		= sp.getInt("COPIES",			defaultParams.copiesValue);
			paperSource		= sp.getInt("PAPER_SOURCE",		defaultParams.paperSource);
			photoeEhance	= sp.getInt("APF",				defaultParams.photoeEhance);
			color			= sp.getInt("COLOR",			defaultParams.color);
			duplex			= sp.getInt("DUPLEX",			defaultParams.duplex);
			feedDirection	= sp.getInt("FEED_DIRECTION",	defaultParams.feedDirection);

			printdate		= sp.getInt("PRINTDATE",		defaultParams.printdate);

			// String reads use the same fallback. A stored key always wins over the default, even
			// when it holds an empty string.
			printerName			= sp.getString("PRINTER_NAME",			defaultParams.printerName);
			printerId			= sp.getString("PRINTER_ID",			defaultParams.printerId);
			printerIp			= sp.getString("PRINTER_IP",			defaultParams.printerIp);
			printerSerial		= sp.getString("PRINTER_SERIAL",		defaultParams.printerSerial);
			printerCommonDeviceName	= sp.getString("PRINTER_COMMON_DEVICE_NAME",	defaultParams.printerCommonDeviceName);
			printerSsid			= sp.getString("PRINTER_SSID",			defaultParams.printerSsid);
		}
	}

	/**
	 * 印刷パラメータ保存
	 * @param context コンテキスト
	 */
	public void savePrintParams(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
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
				// apply updates the in-memory values at once and writes to disk in the background,
				// without reporting whether the write failed.
				editor.apply();
			}
		}
	}

	/**
	 * 用紙サイズ設定
	 * @param paperSize
	 */
	public void setPaperSize(int paperSize) {
		// Stores the value as given with no range check; it reaches preferences only on the next
		// savePrintParams.
		this.paperSize = paperSize;
	}

	/**
	 * 用紙サイズ取得
	 * @return 用紙サイズ
	 */
	public int getPaperSize() {
		return paperSize;
	}
}
