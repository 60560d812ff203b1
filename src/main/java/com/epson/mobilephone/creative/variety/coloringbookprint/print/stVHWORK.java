/*
 * Working storage for VHIST: histogram, nine target percentages and thresholds, and the plane's
 * size and pixels. VHIST's constructor sizes every array except ptr, which it points at the source
 * plane's bytes.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stVHWORK
{

	int[]          Histo_Strength; 	        /*<輝度の頻度のヒストグラム 0-255*/

	int[]          TargetRatio;			/* ヒストグラムを解析してまで求めている作業エリア */
	int[]            Th;				/* ヒストグラムの逆累積比から求めた閾値 */
	int[]            Th2;	  			/* 閾値のコピー */
	int[]          Thresholds;
	st3x3Filter[]  stFilters;

	int             Width;          /*!<横幅               */
	int          Height;          /*!<縦幅               */
	byte[] ptr = null;
}
