/*
 * Print parameters for the ID photo variant, saved under their own preference name with
 * IDPhotoPrintDefaultParams as defaults; the paper size getter resolves the unset marker and
 * replaces unusable sizes.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

import com.epson.mobilephone.creative.variety.collageprint.data.idphoto.IDPhotoPaperInfo;

public class IDPhotoPrintParams extends CollagePrintParamsData {

    public IDPhotoPrintParams() {
        super();
        preferenceName = "PREFS_COLLAGE_PRINT_ID";
        defaultParams = new IDPhotoPrintDefaultParams();
    }

    @Override
    public void setPaperSize( int paperSize ) {
        this.paperSize  = paperSize;
    }

    @Override
    // 登録されているpaperSizeの設定を取得
    public int getPaperSize() {
        //：未設定の場合は既定のサイズにする。
        if (paperSize == -1) {
            paperSize = 15;
        }

        //：使用できない用紙サイズを補正する。
    	IDPhotoPaperInfo idPaperInfo = new IDPhotoPaperInfo();
    	// The checked id is written back into the field, so after the first call the -1 marker is
    	// gone and later calls start from the stored result.
    	paperSize = idPaperInfo.getUsablePaperSizeId(paperSize);

        return paperSize;
    }
}
