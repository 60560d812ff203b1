/*
 * Fixed default settings for the ID photo variant; paperSize is set to -1 as an unset marker,
 * which IDPhotoPrintParams.getPaperSize replaces with 15 before checking it against the usable
 * sizes.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

public class IDPhotoPrintDefaultParams extends CollagePrintParamsData {

    IDPhotoPrintDefaultParams() {
        super();

        // データを固定値へ設定
        paperSize  = -1;
        paperType = 11;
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
