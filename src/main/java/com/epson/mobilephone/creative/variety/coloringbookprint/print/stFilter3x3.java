/*
 * Fixed 3x3 coefficient grid, zero-filled on creation, plus a shift count.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stFilter3x3
{
	int[][] Data = new int[3][3]; /* フィルタ定義	*/
	int Shift;            /* フィルタ積算後のシフト       */
}
