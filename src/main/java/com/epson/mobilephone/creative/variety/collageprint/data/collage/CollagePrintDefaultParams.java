/*
 * Default print settings for the collage variant: every numeric setting starts at zero and every
 * printer identity string starts empty.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.collage;

import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintParamsData;

public class CollagePrintDefaultParams extends CollagePrintParamsData {

    /**
     * Package-private, so instances are created inside this package, as CollagePrintParams does.
     */
    CollagePrintDefaultParams() {
        this.paperSize    = 0;                  // 用紙サイズ
        this.paperType    = 0;                  // 用紙種別
        this.layout       = 0;                  // 印刷レイアウト
        this.quality      = 0;                  // 印刷品質
        this.copiesValue  = 0;                  // 印刷部数
        this.paperSource  = 0;                  // 給紙
        this.photoeEhance = 0;                  // 画像補正
        this.color        = 0;                  // 色設定
        this.duplex = 0;                        // 両面印刷
        this.feedDirection = 0;                 // 給紙方向
        this.printdate = 0;                     // 印刷日

        // Strings start empty rather than null, so string methods called on them do not throw.
        this.printerName = "";            // プリンタ名
        this.printerId   = "";            // プリンタ識別子
        this.printerIp   = "";            // プリンタIPアドレス
        this.printerSerial = "";          // プリンタ シリアル番号
        this.printerCommonDeviceName = "";// プリンタ プリンタ共有ドライバ名
    }
}
