/*
 * Describes an image plane: size, bytes per pixel, format code, and a byte buffer starting null.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stPLANE
{
	int Width;          /*!<横幅               */
	int Height;          /*!<縦幅               */
	int PixelByteSize;
	byte[] ptr = null;
	int eFormat;
}
