/*
 * Like the 3x3 filter holder, but Data stays null until assigned.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stFilter7x7
{
	int[][] Data; /* フィルタ定義	*/
	int Shift;            /* フィルタ積算後のシフト       */
}
