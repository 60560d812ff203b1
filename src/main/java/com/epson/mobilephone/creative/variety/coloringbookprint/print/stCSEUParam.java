/*
 * Groups two integer settings with a 7x7 filter; no behaviour of its own.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stCSEUParam
{
	int GammaLow;
	int VMaxSel;
	stFilter7x7 stFilter;
}
