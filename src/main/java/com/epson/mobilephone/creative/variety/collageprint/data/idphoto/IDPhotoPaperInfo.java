/*
 * Builds the paper-size tables for ID photo printing, limited to the sizes in
 * mIDPhotoPaperSizeMasterList. The constructor runs initPaperData, which resolves each master size
 * through the MediaInfo paper-size constants. It then intersects the result with the sizes
 * reported by mEscprLib to fill the selectable list and its data map, and keeps the full reported
 * list for print-size presets. Finally it fills three fixed lookups held by the parent: size code
 * to short text, text back to code, and size code to font size.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.idphoto;

import android.util.SparseArray;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_PAPER_SIZE;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IDPhotoPaperInfo extends CollagePaperInfo {
    //用紙サイズが追加された場合は、下記に追加して下さい。
    public static final int PAPER_SIZE_KG = 10;   //KG
    /**
     * Also returned by getDefaultPaperSize as the printer default.
     */
    public static final int PAPER_SIZE_L = 15;    //L


    //証明写真で使用する用紙サイズリスト
    protected static int[] mIDPhotoPaperSizeMasterList = {
            PAPER_SIZE_KG, PAPER_SIZE_L
    };

    /**
     * Builds all tables at construction; if mEscprLib is null at this point, the selectable lists
     * stay null.
     */
    public IDPhotoPaperInfo() {
        initPaperData();
    }

    /*
     * 初期化処理を行う。
     * ここで用紙サイズのデータを作成する。
     */
    protected void initPaperData() {
        //プリンタデフォルト用紙サイズ設定
        mPrinterDefaultPaperSize = getDefaultPaperSize();

        // 初期化
        mPaperSizeList = null;
        // Both stay null if mEscprLib is null further down.
        mPaperSizeDataMap = null;

        List<Integer> masterPaperList = new ArrayList<Integer>();
        SparseArray<TYPE_PAPER_SIZE> masterPaperDataMap = new SparseArray<TYPE_PAPER_SIZE>();
        List<Integer> masterLayoutPaperList = new ArrayList<Integer>();
        SparseArray<TYPE_PAPER_SIZE> masterLayoutPaperDataMap = new SparseArray<TYPE_PAPER_SIZE>();

        MediaInfo.PaperSize_constants paper_obj = new MediaInfo.PaperSize_constants();
        if(mIDPhotoPaperSizeMasterList != null) {
            for(int paperSize: mIDPhotoPaperSizeMasterList) {
                // A size the media constants don't know returns null and is left out of every
                // list.
                Info_paper type_paper = paper_obj.getStringId(paperSize);
                if(type_paper != null) {
                    TYPE_PAPER_SIZE paper = getPaperSizeData(type_paper, paperSize);
                    masterPaperDataMap.put(paperSize, paper);
                    masterPaperList.add(paperSize);

                    //基準サイズ、レイアウトサイズを設定
                    if(paperSize == 0 || paperSize == 48) {
                        masterLayoutPaperDataMap.put(paperSize, paper);
                        masterLayoutPaperList.add(paperSize);
                    }
                }
            }
        }

        // With no layout size found, the layout list and map simply alias the full master list and
        // map.
        if(masterLayoutPaperList.size() == 0) {
            masterLayoutPaperList = masterPaperList;
            masterLayoutPaperDataMap = masterPaperDataMap;
        }


        if(mEscprLib != null) {
            int[] supportPaperList = mEscprLib.get_paper_size();
            // When the library reports nothing, fall back to the layout sizes, or to the printer
            // default alone if those are empty too.
            if(   (supportPaperList == null)
                    || (supportPaperList.length < 1)) {
                if (masterLayoutPaperList.size() > 0) {
                    supportPaperList = new int[masterLayoutPaperList.size()];
                    for(int i =0; i < supportPaperList.length; i++){
                        supportPaperList[i] = masterLayoutPaperList.get(i);
                    }
                } else {
                    supportPaperList = new int[1];
                    supportPaperList[0] = mPrinterDefaultPaperSize;
                }
            }

            //mPaperSizeDataMapとmPaperSizeListは同じ順番になるようにする。
            mPaperSizeDataMap = new SparseArray<TYPE_PAPER_SIZE>();
            mPaperSizeList = new ArrayList<Integer>();

            //コラージュ画面で選択可能な用紙サイズ
            for (int i = 0; i < masterLayoutPaperList.size(); i++) {
                for (int paperSize : supportPaperList) {
                    if (masterLayoutPaperList.get(i) == paperSize) {
                        mPaperSizeList.add(paperSize);
                        mPaperSizeDataMap.put(paperSize, masterLayoutPaperDataMap.get(paperSize));
                        break;
                    }
                }
            }
            // プリントサイズ選択で選択可能な用紙サイズ
            mPaperPresetSizeList = new ArrayList<Integer>();
            // Unlike the selectable list, this copies every reported size unfiltered and in the
            // library's order, for example 15, 0, 10.
            for (int paperSize : supportPaperList) {
                mPaperPresetSizeList.add(paperSize);
            }

        }
        //用紙サイズとテキスト名のMap
        mCollagePaperSizeMap = new SparseArray<String>();
        mCollagePaperSizeMap.put(62, "A3");
        mCollagePaperSizeMap.put(2, "LG");
        mCollagePaperSizeMap.put(12, "6G");
        mCollagePaperSizeMap.put(0, "A4");
        mCollagePaperSizeMap.put(1, "LT");
        mCollagePaperSizeMap.put(5, "B5");
        mCollagePaperSizeMap.put(3, "A5");
        mCollagePaperSizeMap.put(28, "2L");
        mCollagePaperSizeMap.put(43, "HV");
        mCollagePaperSizeMap.put(4, "A6");
        mCollagePaperSizeMap.put(10, "KG");
        mCollagePaperSizeMap.put(16, "HG");
        mCollagePaperSizeMap.put(15, "LB");
        mCollagePaperSizeMap.put(36, "MS");
        mCollagePaperSizeMap.put(35, "CA");
        mCollagePaperSizeMap.put(87, "S1");
        mCollagePaperSizeMap.put(88, "S2");
        mCollagePaperSizeMap.put(48, "5A");

        mCollagePaperSizeMap.put(1048576, "DL");

        //テキスト名と用紙サイズのMap
        mCollagePaperSizeKeyMap = new HashMap<String, Integer>();
        mCollagePaperSizeKeyMap.put("A3", 62);
        mCollagePaperSizeKeyMap.put("LG", 2);
        mCollagePaperSizeKeyMap.put("6G", 12);
        mCollagePaperSizeKeyMap.put("A4", 0);
        mCollagePaperSizeKeyMap.put("LT", 1);
        mCollagePaperSizeKeyMap.put("B5", 5);
        mCollagePaperSizeKeyMap.put("A5", 3);
        mCollagePaperSizeKeyMap.put("2L", 28);
        mCollagePaperSizeKeyMap.put("HV", 43);
        mCollagePaperSizeKeyMap.put("A6", 4);
        mCollagePaperSizeKeyMap.put("KG", 10);
        mCollagePaperSizeKeyMap.put("HG", 16);
        mCollagePaperSizeKeyMap.put("LB", 15);
        mCollagePaperSizeKeyMap.put("MS", 36);
        mCollagePaperSizeKeyMap.put("CA", 35);
        mCollagePaperSizeKeyMap.put("S1", 87);
        mCollagePaperSizeKeyMap.put("S2", 88);
        mCollagePaperSizeKeyMap.put("5A", 48);

        mCollagePaperSizeKeyMap.put("DL", 1048576);

        //用紙サイズとフォントのMap
        mCollageFontSizeMap = new SparseArray<Float>();
        mCollageFontSizeMap.put(62, 68f);                   //A3
        mCollageFontSizeMap.put(2, 58f);                    //LG
        mCollageFontSizeMap.put(12, 41f);                   //6G
        mCollageFontSizeMap.put(0, 48f);                    //A4
        mCollageFontSizeMap.put(1, 45f);                    //LT
        mCollageFontSizeMap.put(5, 42f);                    //B5
        mCollageFontSizeMap.put(3, 34f);                    //A5

        mCollageFontSizeMap.put(28, 29f);                   //2L
        mCollageFontSizeMap.put(43, 29f);                   //HV
        mCollageFontSizeMap.put(4, 24f);                    //A6
        mCollageFontSizeMap.put(10, 25f);                   //KG
        mCollageFontSizeMap.put(16, 24f);                   //HG
        mCollageFontSizeMap.put(15, 20f);                   //LB
        mCollageFontSizeMap.put(36, 15f);                   //MS
        mCollageFontSizeMap.put(35, 14f);                   //CA
        mCollageFontSizeMap.put(87, 48f);                   //S1
        mCollageFontSizeMap.put(88, 20f);                   //S2
        mCollageFontSizeMap.put(48, 20f);                   //5A
        mCollageFontSizeMap.put(1048576, 20f);              //DL
    }

    @Override
    protected int getDefaultPaperSize() {
        // The L size, 15, becomes mPrinterDefaultPaperSize and is the last-resort support list.
        return PAPER_SIZE_L;
    }
}
