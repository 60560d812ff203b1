/*
 * Printer selection screen that rejects any printer whose name exactly matches one of the listed
 * series names, and otherwise leaves the decision to the base class check.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.printsetting;

import com.epson.mobilephone.creative.common.printsetting.SearchPrinterScr;

/**
  * オリガミ用の印刷対応プリンタ選択画面.
  */
 public class OrigamiSearchPrinterScr extends SearchPrinterScr{

     /**
       * 未対応機種リスト.
       */
    protected String[] notSupportedPrinters = {"PF-70 Series","PF-71 Series","PF-81 Series"};

     /**
       * プリンタが印刷対応か否かを判別する.
       * @return true：対応  false：未対応
       */
     protected boolean checkSupportedPrinter( String printerName ) {
         for ( int i = 0; i < notSupportedPrinters.length; ++i ) {
             // Matching is exact and case-sensitive; a null printerName matches nothing and falls
             // through to the base check.
             if( notSupportedPrinters[i].equals(printerName) ){
                 return false;
             }
         }
         return super.checkSupportedPrinter(printerName);
    }
 }
