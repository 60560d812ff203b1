/*
 * Holds fixed default print settings for this variant: the constructor overwrites the listed
 * inherited settings with constants, takes the paper type from the library's media-name constant,
 * and blanks the five printer identification strings.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

import com.epson.mobilephone.common.PrintingLib.define.Constants;

public class IDCardPrintDefaultParams extends CollagePrintParamsData {

    IDCardPrintDefaultParams() {
        super();

        // データを固定値へ設定
        paperSize = 35;
        paperType = Constants.MediaName.EPS_MTID_PVC_IDCARD.getCode();
        layout = 2;
        quality = 4;
        copiesValue = 0;
        paperSource = 0;
        photoeEhance = 0;
        color = 0;
        duplex = 0;
        feedDirection = 0;
        printdate = 0;

        printerName = "";
        printerId = "";
        printerIp = "";
        printerSerial = "";
        printerCommonDeviceName = "";
    }
}
