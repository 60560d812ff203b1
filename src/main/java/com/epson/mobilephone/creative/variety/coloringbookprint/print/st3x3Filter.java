/*
 * Plain holder pairing a kernel array with a shift; iData starts null.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class st3x3Filter
{
	int    ShiftValue; /*!< 加算時のシフト        */
	int[][] iData;   /*!< フィルタ一定義 */
}
