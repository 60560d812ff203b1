/*
 * VHIST's band limits and ratios, plus the band counts and line-drawing flag calcHist sets.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stVHParam
{
	int    LineDrawFlag;
	int    ThL;
	int    ThH;
	int    RatioM;
	int RatioH;
	int L;
	int M;
	int H;
}
