/*
 * Builds the paper sizes offered for photo-book printing from the sizes and paper types that the
 * ESC/PR library reports. Both constructors call initPaperData. It picks a master list of sizes,
 * either design sizes the library also supports or the fixed A4 and A5-24-hole list, and narrows
 * it to those two sizes, falling back to every master size when neither is present. It then
 * intersects that list with the library sizes in master order and drops A4 unless A4 offers a
 * gloss or half-gloss type. It fills mPaperSizeList, mPaperSizeDataMap and mPaperPresetSizeList,
 * plus size-key and font-size tables, which isOnlyA5 and isOnlyA4 read later.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.util.SparseArray;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_PAPER_SIZE;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoBookPaperInfo extends CollagePaperInfo {

    // for PhotoBook
    public final static int PAPER_SIZE_A4        = 0;   // A4
    public final static int PAPER_SIZE_A5_24HOLE = 48;  // Ａ５２４穴
    /**
     * Paper type ids looked for in A4's type list; finding either one keeps A4 in the final size
     * list.
     */
    public final static int PAPER_TYPE_PHOTO_PAPER_GLOSS      = 90;
    public final static int PAPER_TYPE_PHOTO_PAPER_HALF_GLOSS = 98;

    /**
     * Order of this list sets the order of the fixed, non-design size list.
     */
    protected static int[] mPhotobookPaperSizeMasterList  = {
            PAPER_SIZE_A4,
            PAPER_SIZE_A5_24HOLE};

    // Default（定型用紙のみ）のコンストラクタ
    public PhotoBookPaperInfo(){
        super();
        // The default path uses the fixed photo-book master list instead of design sizes.
        initPaperData(false);
    }

    // デザイン用紙サイズ対応のコンストラクタ
    public PhotoBookPaperInfo(boolean isDesign){
        super();
        initPaperData(isDesign);
    }

    @Override
    protected void initPaperData(boolean isDesign){
        // Lists are cleared first; mPaperSizeList stays null unless mEscprLib is non-null further
        // down.
        mPrinterDefaultPaperSize = getDefaultPaperSize();
        mPaperSizeList   = null;
        mPaperSizeDataMap = null;

        //　ESC/PR ライブラリからMaster（すべての紙サイズ）を取得する.
        ArrayList<Integer> paperSizeList         = new ArrayList<Integer>();
        SparseArray<TYPE_PAPER_SIZE> sparseArray      = new SparseArray<TYPE_PAPER_SIZE>();
        ArrayList<Integer> allApersSizeList      = new ArrayList<Integer>();
        SparseArray<TYPE_PAPER_SIZE> allPaperSizeMap  = new SparseArray<TYPE_PAPER_SIZE>();
        MediaInfo.PaperSize_constants pc = new MediaInfo.PaperSize_constants();
        int[] paperSizeMasters = null;

        // Master（すべての紙サイズ）の取得
        if( isDesign ) {
            // デザイン用紙サイズ
            int[] PaperSizeMasters = mDesignPaperSizeMasterList; //Masterを取得
            // Keeps only library sizes that also appear in the design master list, in library
            // order; if the library returns null or nothing matches, paperSizeMasters stays null
            // and the size lists built below come out empty.
            int[] allPaperSizes = mEscprLib.get_paper_size();     //　ESC/PR ライブラリから対応紙サイズリストを取得.

            if(allPaperSizes != null ) {
                ArrayList<Integer> paperSizes = new ArrayList<Integer>();

                for( int i=0; i< allPaperSizes.length; i++ ) {
                    int aSize = allPaperSizes[i];
                    for( int j=0; j<PaperSizeMasters.length; j++ ) {
                        if( aSize == PaperSizeMasters[j] ) {
                            paperSizes.add(aSize);
                            break;
                        }
                    }
                }
                if( paperSizes.size() > 0 ) {
                    paperSizeMasters = new int[paperSizes.size()];
                    for( int i=0; i<paperSizes.size(); i++) {
                        paperSizeMasters[i] = paperSizes.get(i);
                    }
                }
            }
        }else {
            // 定型用紙サイズ
            paperSizeMasters  = mPhotobookPaperSizeMasterList ;
        }

        // 用紙サイズリストからフォトブック対応紙リスト(A4とA5-24穴)を作成

        if( paperSizeMasters != null ) {
            for (int i = 0; i < paperSizeMasters.length; i++) {
                int aSize = paperSizeMasters[i];
                // Sizes for which getStringId returns null are skipped and do not appear in either
                // list.
                Info_paper pr = pc.getStringId(aSize);
                if (pr != null) {
                    TYPE_PAPER_SIZE paperSizeData = getPaperSizeData(pr, aSize);
                    allPaperSizeMap.put(aSize, paperSizeData);
                    allApersSizeList.add(aSize);
                    if (aSize == PAPER_SIZE_A4 || aSize == PAPER_SIZE_A5_24HOLE) {
                        sparseArray.put(aSize, paperSizeData);
                        paperSizeList.add(aSize);
                    }
                }
            }
        }

        // E.g. design masters that contain neither A4 nor A5-24-hole leave paperSizeList empty, so
        // every master size with paper data becomes selectable.
        if( paperSizeList.size() <= 0 ){
            // フォトブック対応紙がなければ全サイズ選択可能
            paperSizeList = allApersSizeList;
            sparseArray   = allPaperSizeMap;
        }

        //
        // フォトブック用紙のリスト作成
        //
        if (mEscprLib != null) {
            boolean isPhotoPaper = false;
            int[] escprLibPaperSizeList = mEscprLib.get_paper_size();    //　ESC/PR ライブラリから対応紙を取得

            int a4PaperIndex = -1;
            // The type list is fetched by A4's position in the library size list, so that position
            // is found first; isPhotoPaper stays false when A4 is not reported.
            for (int i = 0; (escprLibPaperSizeList != null && i < escprLibPaperSizeList.length); ++i) {
                if (escprLibPaperSizeList[i] == PAPER_SIZE_A4) {
                    a4PaperIndex = i;
                    break;
                }
            }
            if (a4PaperIndex >= 0) {
                int[] paperTypeList = mEscprLib.get_paper_type(a4PaperIndex);
                isPhotoPaper = false;
                for (int j = 0; j < paperTypeList.length; ++j) {
                    if (paperTypeList[j] == PAPER_TYPE_PHOTO_PAPER_GLOSS
                            || paperTypeList[j] == PAPER_TYPE_PHOTO_PAPER_HALF_GLOSS) {
                        isPhotoPaper = true;
                        break;
                    }
                }
            }
            // Deviceへ対応紙なしならマスターリストの用紙サイズを利用しデフォルトの用紙設定
            if( escprLibPaperSizeList == null || escprLibPaperSizeList.length < 1 ) {
                // Without library sizes, the master sizes stand in; e.g. an empty library list
                // with paperSizeList [0, 48] becomes {0, 48}.
                if( paperSizeList.size() > 0 ) {
                    escprLibPaperSizeList = new int[paperSizeList.size()];
                    for (int i = 0; i < escprLibPaperSizeList.length; i++ ) {
                        escprLibPaperSizeList[i] = paperSizeList.get(i);
                    }
                }else{
                    // With no master sizes either, the printer default size is the only entry.
                    int paperSize = mPrinterDefaultPaperSize;
                    escprLibPaperSizeList = new int[1];
                    escprLibPaperSizeList[0] = paperSize;
                }
            }
            // フォトブック用紙のリスト作成
            //     -> マスターの用紙リストとエプソン用紙リストを照合
            //        マスターリストの順番に合わせる
            //        A4は光沢・半光沢の紙タイプがない場合は除外対象とする
            mPaperSizeDataMap = new SparseArray<TYPE_PAPER_SIZE>();
            mPaperSizeList   = new ArrayList<Integer>();
            // Looping over the master list first makes the result follow master order; the break
            // after a match stops a size from being added twice.
            for( int masterIdx = 0; masterIdx < paperSizeList.size(); masterIdx++ ) {
                for (int epsonIdx = 0; epsonIdx < escprLibPaperSizeList.length; epsonIdx++) {
                    if ( paperSizeList.get(masterIdx).intValue() == escprLibPaperSizeList[epsonIdx]) {
                        if( escprLibPaperSizeList[epsonIdx] == PAPER_SIZE_A4 && isPhotoPaper == false ) {
                            // A4の場合は光沢紙がなければ除外
                            continue;
                        }
                        mPaperSizeList.add( escprLibPaperSizeList[epsonIdx] );
                        // Data comes from sparseArray, which holds the photo-book sizes or, after
                        // the fallback, every master size.
                        mPaperSizeDataMap.put(escprLibPaperSizeList[epsonIdx], sparseArray.get(escprLibPaperSizeList[epsonIdx]));
                        break;
                    }
                }
            }

            // 用紙リストの最新化
            mPaperPresetSizeList = new ArrayList<Integer>();
            // Preset list holds the whole library list, or its substitute, without the photo-book
            // filtering.
            for (int idx = 0; idx < escprLibPaperSizeList.length; idx++) {
                mPaperPresetSizeList.add(escprLibPaperSizeList[idx]);
            }
        }
        /*
         * Collageアプリの用紙サイズキーの設定
         */
        mCollagePaperSizeMap= new SparseArray<String>();
        mCollagePaperSizeMap.put(62,		  "A3");
        mCollagePaperSizeMap.put(2,		  "LG");
        mCollagePaperSizeMap.put(12, "6G");
        mCollagePaperSizeMap.put(PAPER_SIZE_A4,		  "A4");
        mCollagePaperSizeMap.put(1,		  "LT");
        mCollagePaperSizeMap.put(5,		  "B5");
        mCollagePaperSizeMap.put(3,		  "A5");
        mCollagePaperSizeMap.put(28, "2L");
        mCollagePaperSizeMap.put(43,  "HV");
        mCollagePaperSizeMap.put(4,		  "A6");
        mCollagePaperSizeMap.put(10, "KG");
        mCollagePaperSizeMap.put(16, "HG");
        mCollagePaperSizeMap.put(15, "LB");
        mCollagePaperSizeMap.put(36,  "MS");
        mCollagePaperSizeMap.put(35, "CA");
        mCollagePaperSizeMap.put(87,  "S1");
        mCollagePaperSizeMap.put(88,  "S2");
        mCollagePaperSizeMap.put(PAPER_SIZE_A5_24HOLE,  "5A");
        mCollagePaperSizeMap.put(1048576,  "DL");

        mCollagePaperSizeKeyMap= new HashMap<String, Integer>();
        mCollagePaperSizeKeyMap.put("A3",62);
        mCollagePaperSizeKeyMap.put("LG",2);
        mCollagePaperSizeKeyMap.put("6G",12);
        mCollagePaperSizeKeyMap.put("A4",PAPER_SIZE_A4);
        mCollagePaperSizeKeyMap.put("LT",1);
        mCollagePaperSizeKeyMap.put("B5",5);
        mCollagePaperSizeKeyMap.put("A5",3);
        mCollagePaperSizeKeyMap.put("2L",28);
        mCollagePaperSizeKeyMap.put("HV",43);
        mCollagePaperSizeKeyMap.put("A6",4);
        mCollagePaperSizeKeyMap.put("KG",10);
        mCollagePaperSizeKeyMap.put("HG",16);
        mCollagePaperSizeKeyMap.put("LB",15);
        mCollagePaperSizeKeyMap.put("MS",36);
        mCollagePaperSizeKeyMap.put("CA",35);
        mCollagePaperSizeKeyMap.put("S1",87);
        mCollagePaperSizeKeyMap.put("S2",88);
        mCollagePaperSizeKeyMap.put("5A",PAPER_SIZE_A5_24HOLE);
        mCollagePaperSizeKeyMap.put("DL",1048576);

        // 用紙サイズごとのフォントサイズ
        mCollageFontSizeMap = new SparseArray<Float>();
        mCollageFontSizeMap.put(62, 68.0f);	      // A3
        mCollageFontSizeMap.put(2, 58.0f);	      // LG
        mCollageFontSizeMap.put(12, 41.0f);  // 6G
        mCollageFontSizeMap.put(PAPER_SIZE_A4, 48.0f);	      // A4
        mCollageFontSizeMap.put(1, 45.0f);	      // LT
        mCollageFontSizeMap.put(5, 42.0f);	      // B5
        mCollageFontSizeMap.put(3, 34.0f);	      // A5
        mCollageFontSizeMap.put(28, 29.0f);  // 2L
        mCollageFontSizeMap.put(43, 29.0f);// HV
        mCollageFontSizeMap.put(4, 24.0f);	      // A6
        mCollageFontSizeMap.put(10, 25.0f);  // KG
        mCollageFontSizeMap.put(16, 24.0f);  // HG
        mCollageFontSizeMap.put(15, 20.0f);  // LB
        mCollageFontSizeMap.put(36, 15.0f);   // MS
        mCollageFontSizeMap.put(35, 14.0f);  // CA
        mCollageFontSizeMap.put(87,  48.0f);  // S1
        mCollageFontSizeMap.put(88,  20.0f);  // S2
        mCollageFontSizeMap.put(PAPER_SIZE_A5_24HOLE,  20.0f);
        mCollageFontSizeMap.put(1048576,  20.0f);  // DL
    }

    // A5 only?
    public boolean isOnlyA5(){
        // True only when exactly one size is offered and it is A5-24-hole; mPaperSizeList must be
        // non-null here.
        if( mPaperSizeList.size() == 1 && mPaperSizeList.get(0) == PhotoBookPaperInfo.PAPER_SIZE_A5_24HOLE ){
            return true;
        }
        return false;
    }

    // A4 only?
    public boolean isOnlyA4(){
        // Same test as isOnlyA5, for A4 alone.
        if( mPaperSizeList.size() == 1 && mPaperSizeList.get(0) == PhotoBookPaperInfo.PAPER_SIZE_A4){
            return true;
        }
        return false;
    }
}
