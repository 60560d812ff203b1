/*
 * Width and height pair with no behaviour of its own.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

class stPSIZE
{
	int Width;   /**<入力された横幅 */
	int Height;  /**<入力された縦幅 */
}
