/*
 * Holds one shared integer constant, EPS_MLID_BORDERS, set to 2.
 */
package com.epson.mobilephone.creative.common.textinput;

public class Constants {
    // 定数類.
    public final static int EPS_MLID_BORDERS = 2;

}
