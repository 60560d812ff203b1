package com.epson.mobilephone.creative.variety.collageprint.data.params;

public class DiscLabelPrintDefaultParams extends CollagePrintParamsData
{

	/**
	 * Fixed disc label paper with layout 4. getPaperSize in DiscLabelPrintParams ignores the
	 * stored size.
	 */
	DiscLabelPrintDefaultParams()
	{
		paperSize = 1048576;	// 用紙サイズ
		paperType = 91;	// 用紙タイプ
		layout = 4;	// 余白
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
