/*
 * Answers layout and paper-option questions for coloring book printing by matching the exact
 * printer name against fixed model lists and by reading the paper size, paper type and layout
 * tables of the EscprLib singleton. The tables are always walked in one order: a size ID is looked
 * up in get_paper_size, its index selects get_paper_type, and the size and type indexes together
 * select get_layout. A layout value of 1 means borderless and 2 is the fallback, so the results
 * depend on whatever printer EscprLib currently describes.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.common;

import com.epson.mobilephone.common.escpr.EscprLib;

import java.util.Arrays;

public class ColoringBookUtils {

    // カラーリングブックプリントのFY13/RN10の対応プリンタ
    public static String[] FY13_FY14_RN10_Printers = {
            "XP-410 Series",
            "XP-412 413 415 Series",
            "PX-436A Series",
            "XP-310 Series",
            "XP-312 313 315 Series",
            "PX-046A Series",
            "XP-211 214 216 Series",
            "XP-215 217 Series",
            "XP-212 213 Series",
            "XP-420 Series",
            "XP-422 423 425 Series",
            "PX-437A Series",
            "XP-320 Series",
            "XP-322 323 325 Series",
            "PX-047A Series",
            "XP-220 Series",
            "XP-225 Series"
    };

    // カラーリングブックプリントのFY13とFY14/FN4546の対応プリンタ
    public static String[] FY13_FY14_FN4546_Printers = {
            "EP-976A3 Series",
            "XP-950 Series",
            "EP-906F Series",
            "EP-806A Series",
            "EP-776A Series",
            "EP-706A Series",
            "EP-306 Series",
            "XP-810 Series",
            "XP-710 Series",
            "XP-610 Series",
            "XP-510 Series",
            "EP-977A3 Series",
            "EP-907F Series",
            "XP-860 Series",
            "EP-807A Series",
            "XP-760 Series",
            "EP-777A Series",
            "EP-707A Series",
            "XP-820 Series",
            "XP-720 Series",
            "XP-620 Series",
            "XP-520 Series",
            "XP-55 Series"
    };

    // カラーリングブックプリントのSeedの対応プリンタ
    public static String[] Seed_Printers = {
            "PF-70 Series",
            "PF-71 Series",
            "PM-400 Series",
            "PF-81 Series",
            "PM-520 Series"
    };

    // カラーリングブックプリントのStratosの対応プリンタ
    public static String[] Stratos_Printers = {
            "PX-S05 Series",
            "WF-100 Series",
            "PX-S06 Series",
            "WF-110 Series",
            "EC-C110 Series"
    };

    // カラーリングブックプリントのFY13のみ対応プリンタ
    public static String[] FY13_RN10_Printers = {
            "XP-410 Series",
            "XP-412 413 415 Series",
            "PX-436A Series",
            "XP-310 Series",
            "XP-312 313 315 Series",
            "PX-046A Series",
            "XP-211 214 216 Series",
            "XP-215 217 Series",
            "XP-212 213 Series"
    };

    // カラーリングブックプリントの−FY13のビジネスインクジェットプリンタの対応プリンタ
    public static String[] FY13_BIJ_Printers = {
            "PX-M741F", "WF-3640 Series", "PX-M740F", "WF-3620 Series",
            "PX-S740", "PX-M5040F", "WF-7610 Series", "PX-M5041F",
            "WF-7620 Series", "PX-S5040", "WF-7110 Series"
    };

    // カラーリングブックプリントのLFPの対応プリンタ
    public static String[] LFP_Printers = {
            "SC-P600 Series",
            "SC-PX5V2",
            "SC-P800 Series",
            "SC-PX3V",
            "SC-P400 Series",
            "SC-PX7V2",
            "SC-PX1VL",
            "SC-P900 Series",
            "SC-PX1V",
            "SC-P700 Series"
    };

    /**
     * A match here gives layout 2 in getColoringBookLayout before any table lookup, and makes
     * isBorderlessPapertype false for plain paper through isNotSupportBorderlessPlainPaper.
     */
    public static String[] borderlessPlainPaperNotSupportedPrinters = {
        "L455 Series",
        "L456 Series",
        "ET-4800 Series",
        "L5290 Series",
        "L5310 Series",
        "EP-M476T Series",
        "ET-2800 Series",
        "L3260 Series",
        "L3280 Series",
        "ET-2820 Series",
        "ET-2870 Series",
        "L6490 Series",
        "L6499 Series",
        "ET-5170 Series",
        "ET-5180 Series",
        "ET-5185 Series",
        "L6460 Series",
        "ET-5150 Series",
        "L3250 Series",
        "L3270 Series",
        "ET-2860 Series",
        "ET-2810 Series",
        "ET-2400 Series",
        "ET-1810 Series",
        "L1270 Series",
        "L1250 Series",
        "ET-4810 Series",
        "L5590 Series",
        "ET-2840 Series",
        "L3560 Series",
        "ET-2830 Series",
        "L3550 Series",
    };

    /**
     * Checks run in a fixed order and the first match wins: this list, then any non-plain paper
     * type, then the size rules for plain paper, then the general model lists. For example, an
     * FN4546 model with plain paper at size 3 passes the first three steps and gets 1 from the
     * FN4546 loop.
     */
    public static int getColoringBookLayout(String printerName, int printSizeId, int papertypeId) {
    	int layout = 0;
    	
    	for(int i = 0;i < borderlessPlainPaperNotSupportedPrinters.length; i++){
			if(borderlessPlainPaperNotSupportedPrinters[i].equals(printerName)){
				//このプリンターは普通紙のふちなしをサポートしていないため
				//プリンターリストから動的に取得しない
				layout = 2;
				return layout;
			}
		}
        //(papertypeIndex == 0)はプリンターリストではできないのでここで処理
        if(papertypeId != 0){
        	// Any paper type other than plain (0) is decided by the table alone, with no
        	// borderless layout added.
        	return getLayout(printSizeId, papertypeId, false);
        }
		// Only Seed models get a forced 2 at size 3. Other printers at this size drop through to
		// the general rules below.
		if(printSizeId == 3){       // 4x6
			for (int j = 0; j < Seed_Printers.length; j++) {
				if (Seed_Printers[j].equals(printerName)) {
					layout = 2;
					return layout;
				}
			}
		}else if(printSizeId == 48){ //2L
			// Plain paper at 2L always gets 2, whatever the printer.
			layout = 2;
			return layout;
		}else if(printSizeId == 62 || printSizeId == 0 || printSizeId == 1){  //はがき・A4・レター

			// At these sizes, RN10 and BIJ models defer to the table. Every other printer, FN4546
			// models included, gets 1 without a lookup.
			for (int j = 0; j < FY13_FY14_RN10_Printers.length; j++) {
				if (FY13_FY14_RN10_Printers[j].equals(printerName)) {  		//機種名で比較
					return getLayout(printSizeId, papertypeId, false);
    			}
    	    }

			for (int j = 0; j < FY13_BIJ_Printers.length; j++) {
				if (FY13_BIJ_Printers[j].equals(printerName)) {  		//機種名で比較
					return getLayout(printSizeId, papertypeId, false);
				}
			}

			layout = 1;
			return layout;
		}

		// isFY13 marks RN10 and BIJ models, whose table layouts are used as they stand. FN4546
		// models are answered with 1 before the BIJ list is checked.
		boolean isFY13 = false;
		for (int j = 0; j < FY13_FY14_RN10_Printers.length; j++) {
			if (FY13_FY14_RN10_Printers[j].equals(printerName)) {  	//機種名で比較
				isFY13 = true;
			}
        }

		for (int j = 0; j < FY13_FY14_FN4546_Printers.length; j++) {
			if (FY13_FY14_FN4546_Printers[j].equals(printerName)) {  	//機種名で比較
				layout = 1;
				return layout;
			}
		}

		for (int j = 0; j < FY13_BIJ_Printers.length; j++) {
			if (FY13_BIJ_Printers[j].equals(printerName)) {  		//機種名で比較
				isFY13 = true;
			}
		}

    	// A printer in neither the RN10 nor the BIJ list passes inc as true, which lets getLayout
    	// add borderless to the table's layouts.
    	return getLayout(printSizeId, papertypeId, !isFY13);
	}

	
	/**
	 * 用紙サイズ、用紙種類に対応したレイアウト値の取得
	 * @param printSizeId 用紙サイズ
	 * @param papertypeId　用紙種類
	 * @param inc　ふちなし以外のレイアウトが欲しいときにはfalseに設定すること
	 * @return レイアウト値
	 */
	private static int getLayout(int printSizeId,int papertypeId, boolean inc)
	{
		// Stays 2 when the size list or the type list is null, or when the size ID or type ID is
		// not in its table.
		int layout	= 2;

		int sizelist[] = EscprLib.getInstance().get_paper_size();
		
		if(sizelist != null){
			int sizeindex = 0;
	        // When the ID is absent, the loop leaves sizeindex equal to the array length, and the
	        // check below treats that as not found; typeindex works the same way.
	        for (sizeindex = 0; sizeindex < sizelist.length; sizeindex++) {
	            if (sizelist[sizeindex] == printSizeId) {
	                break;
	            }
	        }
	        if (sizeindex < sizelist.length) {
	        	int typelist[] = EscprLib.getInstance().get_paper_type(sizeindex);
	            if (typelist != null) {
	            	int typeindex;
	            	for (typeindex = 0; typeindex < typelist.length; typeindex++) {
	            		if (typelist[typeindex] == papertypeId) {
	                    break;
	            		}
	            	}
	            	if(typeindex < typelist.length) {
                int layoutlist[] = EscprLib.getInstance().get_layout(sizeindex, typeindex);
                if(inc) {
                    //レイアウト値にボーダレス(1)が含まれていなければテーブルを再生成して追加
                    if (Arrays.binarySearch(layoutlist, 1) == -1) {
                        // The new array is one longer, holds the original values and ends with 1,
                        // so the scan below finds borderless.
                        int[] copy_layoutlist = new int[layoutlist.length + 1];
                        System.arraycopy(layoutlist, 0, copy_layoutlist, 0, copy_layoutlist.length - 1);
                        copy_layoutlist[copy_layoutlist.length - 1] = 1;
                        layoutlist = copy_layoutlist;
                    }
                }
                // Any 1 in the layouts gives 1. For example, layouts {2, 1} give 1, and {2} with
                // inc false gives 2.
                for (int index = 0; index < layoutlist.length; index++) {
                    if (layoutlist[index] == 1) {
	                        layout = 1;
	                    break;
	                }
	            }
	        }
	            }
	        }
		}
	    	
    	return layout;
	}

    /**
     * Plain paper is hidden for RN10-only, Seed, Stratos and BIJ models at any size, and for LFP
     * models except at sizes 62, 0 and 1. Every other name, unknown ones included, shows it.
     */
    public static boolean isShowPlainPaper(String printerName, int printSizeId) {
        boolean isShow = true;
        for (int j = 0; j < FY13_RN10_Printers.length; j++) {
            if (FY13_RN10_Printers[j].equals(printerName)) {  //機種名で比較
                return false;
            }
        }

        for (int j = 0; j < Seed_Printers.length; j++) {
            if (Seed_Printers[j].equals(printerName)) {  //機種名で比較
                return false;
            }
        }

        for (int j = 0; j < Stratos_Printers.length; j++) {
            if (Stratos_Printers[j].equals(printerName)) {  //機種名で比較
                return false;
            }
        }

        for (int j = 0; j < FY13_BIJ_Printers.length; j++) {
            if (FY13_BIJ_Printers[j].equals(printerName)) {  //機種名で比較
                return false;
            }
        }

        for (int j = 0; j < LFP_Printers.length; j++) {
            if (LFP_Printers[j].equals(printerName)) {  //機種名で比較
                // This empty branch lets an LFP model at these sizes fall through to true.
                if( (printSizeId == 62) || (printSizeId == 0) || (printSizeId == 1 ) ){

                }else{
                    return false;
                }
            }
        }
        return isShow;
    }

	/**
	 * isBorderlessPapersize
	 * 概要：ボーダレス対応判定
	 * @param printSizeId int
	 * @return boolean
	 * 戻り値：true=ＯＫ false=ＮＧ
	 * 説明：デバイス情報をもとにボーダレス対応かチェックする
	 *
	 */
	public static boolean isBorderlessPapersize(String printerName, int printSizeId) {
		// Returns true when any paper type offered at this size lists layout 1, so one borderless
		// type is enough. For example, types with layouts [2] and [1, 2] give true. A missing size
		// or a null size or type table gives false.
		int[] sizelist = EscprLib.getInstance().get_paper_size();
	    if (sizelist != null) {
	        int sizeindex = 0;
	        for (sizeindex = 0; sizeindex < sizelist.length; sizeindex++) {
	            if (sizelist[sizeindex] == printSizeId) {
	                break;
	            }
	        }
	        if (sizeindex < sizelist.length) {
	        	int typelist[] = EscprLib.getInstance().get_paper_type(sizeindex);
	            if (typelist != null) {
	                for (int typeindex = 0; typeindex < typelist.length; typeindex++) {
	                    int layoutlist[] = EscprLib.getInstance().get_layout(sizeindex, typeindex);
	                    for (int index = 0; index < layoutlist.length; index++) {
	                        if (layoutlist[index] == 1) {
	                        	return true;
	                        }
	                    }
	                }
	            }
	        }
    	}
    	return false;
    }

    /**
     * Only the given paper type is checked. For plain paper (0) the layout table is skipped, and
     * the result is true only when isShowPlainPaper allows plain paper and the model is not in
     * borderlessPlainPaperNotSupportedPrinters.
     */
    public static boolean isBorderlessPapertype(String printerName, int printSizeId, int papertypeId) {
        int[] sizelist = EscprLib.getInstance().get_paper_size();
        if (sizelist != null) {
            int sizeindex = 0;
            for (sizeindex = 0; sizeindex < sizelist.length; sizeindex++) {
                if (sizelist[sizeindex] == printSizeId) {
                    break;
                }
            }
            if (sizeindex < sizelist.length) {
                int typelist[] = EscprLib.getInstance().get_paper_type(sizeindex);
                if (typelist != null) {
                    for (int typeindex = 0; typeindex < typelist.length; typeindex++) {
                        if (typelist[typeindex] == papertypeId) {
                            //普通紙の場合、表示はしたいがばグレットは別処理
                            if(papertypeId == 0){
                                if(isShowPlainPaper(printerName, printSizeId) && !isNotSupportBorderlessPlainPaper(printerName)){
                                    return true;
                                }
                            }else {
                                // Any other type is borderless when its own layout list holds 1.
                                int[] layoutlist = EscprLib.getInstance().get_layout(sizeindex, typeindex);
                                for (int index = 0; index < layoutlist.length; index++) {
                                    if (layoutlist[index] == 1) {
                                        return true;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Names are matched exactly and case-sensitively. A null name matches nothing, so the result
     * is false.
     */
    public static boolean isNotSupportBorderlessPlainPaper(String printerName){
		for(int i = 0; i < borderlessPlainPaperNotSupportedPrinters.length; i++){
			if(borderlessPlainPaperNotSupportedPrinters[i].equals(printerName)){
				return true;
			}
		}
		return false;
	}
}
