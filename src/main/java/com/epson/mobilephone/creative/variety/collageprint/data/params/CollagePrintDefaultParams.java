package com.epson.mobilephone.creative.variety.collageprint.data.params;

/**
 * Starting values for collage printing. A paper size of -1 makes CollagePrintParams choose one
 * from the locale.
 */
public class CollagePrintDefaultParams extends CollagePrintParamsData
{

	/**
	 * These are only used as fallbacks when a key is absent from the preferences.
	 */
	CollagePrintDefaultParams()
	{
		paperSize = -1;	// 用紙サイズ
		paperType = 11;	// 用紙タイプ
		layout = 1;	// 余白
		quality = 4;	// 画質
		copiesValue = 0;	// 枚数
		paperSource = 0;	// 給紙装置
		photoeEhance = 0;	// Photoイーエンハンス
		color = 0;	// Color
		duplex = 0;	// 両面
		feedDirection = 0;	// 送り方向
		printdate = 0;	// PrintDate
		
		printerName = "";	// プリンタ名称
		printerId = "";		// プリンタid
		printerIp = "";		// プリンタip
		printerSerial = "";	// プリンタシリアル

		printerCommonDeviceName = "";
	}

}
