/*
 * Print parameters for this variant, stored under their own preference name and backed by
 * IDCardPrintDefaultParams, with the paper size pinned instead of read from storage.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

import android.content.Context;

public class IDCardPrintParams extends CollagePrintParamsData {

    public Context mContext = null;

    public IDCardPrintParams() {
        super();
        preferenceName = "PREFS_COLLAGE_PRINT_IC";
        defaultParams = new IDCardPrintDefaultParams();
    }

    public IDCardPrintParams(Context context) {
        super();
        mContext = context;
        preferenceName = "PREFS_COLLAGE_PRINT_IC";
        defaultParams = new IDCardPrintDefaultParams();
    }

    @Override
    // IDカードの用紙サイズは固定
    public int getPaperSize() {
        // Ignores the stored paperSize and any value set later, and returns 35, the same constant
        // the defaults use.
        int paperSize = 35;

        return paperSize;
    }
}
