package com.epson.mobilephone.creative.variety.collageprint.data.params;

/**
 * Same as the collage defaults except that the paper type is 0.
 */
public class DesignPaperPrintDefaultParams extends CollagePrintParamsData
{

	DesignPaperPrintDefaultParams()
	{
		paperSize = -1;	// 用紙サイズ
		paperType = 0;	// 用紙タイプ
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
