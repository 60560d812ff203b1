/*
 * Photo-book print parameters that store the paper size in the inherited paperSize field and
 * return it unchanged.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParams;

public class PhotoBookPrintParams extends CollagePrintParams {

    @Override
    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    @Override
    public int getPaperSize() {
        return paperSize;
    }
}
