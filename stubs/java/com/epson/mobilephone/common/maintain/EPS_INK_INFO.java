// STAND-IN (stubs/) for the ink record of the printer maker's maintenance library (not served); the class comment below says more.
package com.epson.mobilephone.common.maintain;

/**
 * STAND-IN for the ink record of the printer maker's maintenance library (not served): how many
 * cartridges the printer has, and for each its colour (a
 * {@link com.epson.mobilephone.common.PrintingLib.define.Constants.ColorName} ordinal), its level
 * in percent and its state ({@link #STATUS_NOREAD} when the level could not be read).
 */
public class EPS_INK_INFO {
    public static final int MAX_INK = 20;
    public static final int STATUS_OK = 0;
    public static final int STATUS_NOREAD = -4;

    public int number;
    public int[] names = new int[MAX_INK];
    public int[] remaining = new int[MAX_INK];
    public int[] status = new int[MAX_INK];
}
