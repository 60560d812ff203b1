/*
 * Holds one 3x3 integer matrix, zero-filled when the object is created.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stEdgeDetecor
{
	int[][]	Detect = new int[3][3];
}
