/*
 * Collage print settings that fill the two inherited fields with this variant's preference name
 * and its default set.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.collage;

import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintParamsData;

/**
 * 設定
 */
public class CollagePrintParams extends CollagePrintParamsData {

    /** コンストラクタ
     */
    public CollagePrintParams() {
        preferenceName = "PREFS_COLLAGE_PRINT_CC";
        defaultParams = new CollagePrintDefaultParams();
    }
}
