/*
 * Builds the paper sizes the collage screens may offer and answers size, type and layout questions
 * from the print library. initPaperData intersects a fixed master id list with the sizes EscprLib
 * reports; in design mode it first keeps only reported sizes that are in the design master list.
 * It then appends the disc-label entry, and the card and tray entries in ID-card mode. It stores
 * the ordered list, an id-to-dimension map and the reported sizes, and rebuilds three static
 * tables (id to short code, code to id, id to font size). Those static lookups need at least one
 * constructed instance first, because the tables are null until then.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.paper;

import android.content.Context;
import android.util.SparseArray;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_PAPER_SIZE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Instance fields hold the result of one initPaperData call, while the static tables are shared by
 * every instance and are rebuilt whenever any instance is constructed.
 */
public class CollagePaperInfo {

    /**
     * Null until the first constructor runs, so getPaperSizeIdString throws NullPointerException
     * if it is called earlier.
     */
    protected static SparseArray<String> mCollagePaperSizeMap;
    /**
     * Reverse of mCollagePaperSizeMap with the same 24 entries; a new size must be added to both,
     * or the two lookups no longer round-trip.
     */
    protected static HashMap<String, Integer> mCollagePaperSizeKeyMap;

    /**
     * Keyed by the same 24 ids as the code maps; getDefaultPaperFontSize throws for any id missing
     * here.
     */
    protected static SparseArray<Float> mCollageFontSizeMap;

    /**
     * Contains type 0, which getUsablePaperTypeId treats as normal paper and admits only when its
     * bDesignPaperListCheck flag is true.
     */
    protected static int[] mDesignPaperTypeMasterList = new int[]{ 38, 11, 52, 44, 12, 0, 27, 28, 42, 25, 5, 29, 71, 90, 98 };

    /**
     * In normal mode this order becomes the order of mPaperSizeList, because initPaperData walks
     * this array and keeps each id the library also reports.
     */
    protected static int[] mCollagePaperSizeMasterList = new int[]{ 62, 0, 3, 1, 87, 28, 88, 10, 16, 15, 36, 35, 1048576, 1024,
            296, 598, 297, 599 };

    /**
     * Used both as the design-mode filter and, by position, as the key source in StampPatternSize,
     * which reads indexes 0 to 18. Reordering entries changes which comment there labels which id,
     * and removing one throws ArrayIndexOutOfBoundsException.
     */
    protected static int[] mDesignPaperSizeMasterList = new int[]{ 62, 0, 1, 28, 10, 16, 15, 36, 12, 43, 35, 87, 88, 1048576,
            1024, 296, 598, 297, 599 };

    // mEscprLib.get_paper_size() から取得した用紙サイズのリスト
    protected ArrayList<Integer> mPaperPresetSizeList;

    // 利用可能な用紙サイズを保持するリスト(PaperIdの並び順情報)
    protected ArrayList<Integer> mPaperSizeList;
    // 利用可能な用紙サイズのデータを保持するMap
    protected SparseArray<TYPE_PAPER_SIZE>	mPaperSizeDataMap;

    // デフォルトの用紙サイズ
    protected int mPrinterDefaultPaperSize;

    /**
     * Same singleton the static helpers get by calling EscprLib.getInstance() directly. If it were
     * null, the whole list-building block in initPaperData is skipped and the instance lists stay
     * null.
     */
    protected final EscprLib mEscprLib = EscprLib.getInstance();

    /**
     * コンストラクタ
     * 用紙初期化を行う
     */
    public CollagePaperInfo() {
        // Normal mode: the candidate sizes come from mCollagePaperSizeMasterList instead of the
        // design filter.
        initPaperData( false );
    }

    /**
     * 
     * スタンプパターンの拡大縮小をどういう設定に対応させるか
     * 
     * @return mCollageStampPatternSizeMap
     */
    public static SparseArray<String> getStampPatternSizeMap() {
        // A new StampPatternSize is built on every call, so each caller gets its own map instance.
        StampPatternSize instants = new StampPatternSize();
        return instants.getStampPatternSizeMap();
    }
    
    /**
     * 
     * 特定の用紙のサイズに対して背景柄のサイズをどうするかの
     * 文字列を返す。
     * 
     * 「L」、「S」
     * 
     * @param nPaperSize 対応しているPaperIdEPS_MSID_～
     * @return
     */
    public static String getBackgroundPatternSize( int nPaperSize ) {
        // Builds the lookup table afresh on every call. Returns null for ids the table lacks, for
        // example 5.
        BackgroundPatternSize instants = new BackgroundPatternSize();
        return instants.getBackgroundPatternSize( nPaperSize );
    }
    
    /**
     * 
     * 特定の用紙のサイズに対して生成する柄画像のピクセルを返す
     * 
     * @param nPaperSize 対応しているPaperIdEPS_MSID_～
     * @return 長辺/短辺のピクセルを格納したint[]
     */
    public static int[] getBackgroundPatternPixel( int nPaperSize ) {
        // Goes through the code lookup, so an unmapped id gives null. Example: 10 maps to "S",
        // which gives {567, 567}.
        BackgroundPatternSize instants = new BackgroundPatternSize();
        return instants.getBackgroundPatternPixel( nPaperSize );
    }
    
    /**
     * コンストラクタ
     * 用紙初期化を行う
     */
    public CollagePaperInfo( boolean designMode ) {
        // With designMode true, only sizes that the library reports and that are also in
        // mDesignPaperSizeMasterList become candidates, kept in library order.
        initPaperData( designMode );
    }

    /**
     * 用紙サイズリストを返す.
     * 
     * @return 用紙サイズリスト
     */
    public ArrayList<Integer> getPaperSizeList() {
        // Returns the live list, not a copy, so changes by the caller alter this instance's state.
        return mPaperSizeList;
    }
    
    /**
     * 現在のプリンタのデフォルト用紙サイズを返す
     * 
     * @return 用紙サイズ
     */
    public int getPrinterDefaultPaperSizeId() {

        // The preset list holds the printer's reported sizes when it reported any, otherwise the
        // fixed master sizes or the locale default, so it is never empty after initPaperData ran
        // with a library instance. Only sizes that allow borderless layout count here; if none of
        // them do, mPaperSizeTmp is empty and the stored default is returned.
        if( mPaperPresetSizeList != null && mPaperPresetSizeList.size() > 0 ) {
            // Built in preset order, so the first borderless size the library reported is the
            // fallback below.
            ArrayList<Integer> mPaperSizeTmp = new ArrayList<Integer>();
            for( int nPaperSize : mPaperPresetSizeList ) {
                // 印刷可能サイズはフチなし印刷のみ
                if( isBorderlessPapersize("", nPaperSize ) ) {
                    mPaperSizeTmp.add(nPaperSize);
                }
            }

            // The locale default wins if it is among the borderless preset sizes. Example: preset
            // {0, 1, 28}, US locale default 1, and 1 is borderless, so the result is 1.
            for( int nPaperSize : mPaperSizeTmp ) {
                if( nPaperSize == mPrinterDefaultPaperSize ) {
                    return mPrinterDefaultPaperSize;
                }
            }

            if( mPaperSizeTmp.size() > 0 ) {
                return mPaperSizeTmp.get(0);
            }
            
        } else if( mPaperSizeList != null && mPaperSizeList.size() > 0 ) {
            for( int nPaperSize : mPaperSizeList ) {
                if( nPaperSize == mPrinterDefaultPaperSize ) {
                    return mPrinterDefaultPaperSize;
                }
            }
            return mPaperSizeList.get(0);
        }
        // Reached when both lists are null or empty, or no preset size allows borderless layout;
        // the locale default is returned unchecked.
        return mPrinterDefaultPaperSize;
    }

    /**
     * @param nPaperSizeId
     *              チェックしたい用紙サイズ.
     * @return 利用可能な用紙サイズ
     */
    public int getUsablePaperSizeId( int nPaperSizeId ) {

        // Exact match first, so any size already in the offered list is returned unchanged.
        for( int i = 0; i < mPaperSizeList.size(); i++ ) {
            if( mPaperSizeList.get(i) == nPaperSizeId ) {
                return nPaperSizeId;
            }
        }

        // A3 is accepted even when it is absent from the list, as long as A4 is offered. Example:
        // list [0, 1048576] with A3 requested returns the A3 code.
        if( nPaperSizeId == Constants.PaperName.EPS_MSID_A3.getCode() ) {
            if( mPaperSizeList.contains( Constants.PaperName.EPS_MSID_A4.getCode() ) ) {
                return nPaperSizeId;
            }
        }

        // mPaperSizeList always holds at least the disc-label entry after initPaperData with a
        // library instance, so get(0) has an element then.
        return mPaperSizeList.get(0);
    }

    /**
     * @brief       pape-type MasterList から各モデルに適したタイプかつ
     *               引数のnPaperSizeIdのpaper-typeが返る.
     * @param[in]   nPaperSize : 用紙サイズ
     * @param[in]   nMenuPaperType : 確認したい用紙タイプ
     * @param[in]   nPaperTypeList : 設定対象の paper-type の MasterList
     * @param[in]   bDesignPaperListCheck : ノーマル用紙(0x00)を候補に含めるか
     * @retval      用紙タイプ
     */
    public int getUsablePaperTypeId( int nPaperSize, int nMenuPaperType, int[] nPaperTypeList, boolean bDesignPaperListCheck ) {
        // Stays 0 when nPaperSize is not reported, so an unknown size falls back to the types and
        // layouts of the library's first size. Otherwise it is the position of the size in the
        // library's array, which get_paper_type and get_layout expect instead of the size id.
        int epson_paper_size_id = 0;
        int[] papersize_list = null;
        papersize_list = mEscprLib.get_paper_size();
        if( papersize_list != null ) {
            for( int index = 0; index < papersize_list.length; index++ ) {
                if( papersize_list[index] == nPaperSize ) {
                    epson_paper_size_id = index;
                    break;
                }
            }
        }
        // ESC/PR LIB から動的に取得
        ArrayList<Integer> papertype_list = new ArrayList<Integer>();
        // The result keeps library order, which decides the first-entry fallback at the end.
        int	papertype_list_array[] =
            EscprLib.getInstance().get_paper_type( epson_paper_size_id );
        if( papertype_list_array != null ) {
            // papertypeが存在するかをチェック.
            for( int index = 0; index < papertype_list_array.length; index++ ) {
                // Membership test against the caller's master list; only types present in both
                // arrays can become candidates.
                for( int nMasterindex = 0; nMasterindex < nPaperTypeList.length; nMasterindex++ ) {
                    if( papertype_list_array[index] == nPaperTypeList[nMasterindex] ) {

                        // Normal paper skips the layout check entirely and is added only when the
                        // flag is set; the break ends the master scan for this type either way.
                        if( papertype_list_array[index] == 0x00 ) { //normal
                            if( bDesignPaperListCheck ) {
                                papertype_list.add( papertype_list_array[index] );
                            }
                            break;
                        }

                        // フチなし印刷持っている場合のみ印刷用紙として有効.
                        int	layout_list_array[] =
                            mEscprLib.get_layout( epson_paper_size_id, index );
                        if( layout_list_array != null ) {
                            for( int nLayoutIdx = 0; nLayoutIdx < layout_list_array.length; nLayoutIdx++ ) {
                                // The code treats layout value 1 as borderless, so a type is kept
                                // if any of its layouts is 1.
                                if( layout_list_array[nLayoutIdx] == 1 ) {
                                    papertype_list.add( papertype_list_array[index] );
                                    break;
                                }
                            }
                        }
                        // Stops scanning the master list after the first equal entry, so a
                        // duplicate in nPaperTypeList does not add a type twice.
                        break;
                    }
                }
            }
        }
        // Priority order: the type already chosen in the menu, then normal (only with the flag),
        // then type 11, then the first candidate. Example: candidates [12, 11] with menu type 44
        // and no flag returns 11.
        if( papertype_list.size() > 0 ) {
            // 以前に選択された用紙が適用可能なら用紙選択を行いません。
            for( int index = 0; index < papertype_list.size(); index++ ) {
                if( papertype_list.get(index) == nMenuPaperType ) {
                    return nMenuPaperType;
                }
            }

            if( bDesignPaperListCheck ) {
                for( int index = 0; index < papertype_list.size(); index++ ) {
                    if( papertype_list.get(index) == 0x00 ) {
                        return 0x00; //normal
                    }
                }
            }

            // デフォルトはGENERAL0に
            for( int index = 0; index < papertype_list.size(); index++ ) {
                if( papertype_list.get(index) == 11 ) {
                    return 11;
                }
            }
            return papertype_list.get(0); //GENERAL0が無かったら先頭
        } else {
            // An empty candidate list yields 0 even when bDesignPaperListCheck is false, so the
            // result can be a type that was never a candidate.
            return 0x00; //normal
        }
    }

    //
    // 用紙データの取得.
    //
    /**
     * @return 用紙サイズマップ
     */
    public SparseArray<TYPE_PAPER_SIZE> getPaperSizeDataMap() {
        // Live map; ids absent from mPaperSizeList have no entry here.
        return mPaperSizeDataMap;
    }

    /**
     * 用紙サイズIDから用紙データを返す
     * 
     * @param nPaperSizeId
     * @return 用紙データ
     */
    public TYPE_PAPER_SIZE getPaperSizeData( int nPaperSizeId ) {
        // Returns null for any id not offered by this instance.
        return mPaperSizeDataMap.get( nPaperSizeId );
    }

    /**
     * 用紙サイズをチェック
     * 
     * @param nPaperSizeId
     * @return
     */
    public boolean checkPaperSize( int nPaperSizeId ) {
        // Exact membership only; unlike getUsablePaperSizeId, there is no A3-via-A4 allowance.
        return mPaperSizeList.contains( nPaperSizeId );
    }

    /**
     * 用紙データ初期化
     */
    protected void initPaperData( boolean designMode ) {

        // 印刷可能サイズ初期化
        mPrinterDefaultPaperSize = getDefaultPaperSize();
        // Cleared before rebuilding, so if the library block below is skipped, both stay null
        // instead of keeping values from an earlier call.
        mPaperSizeList = null;
        mPaperSizeDataMap = null;

        // paperSizeList and fixedPaperSizeList receive the same ids in the same order below; the
        // fixed pair is the one used for the intersection.
        ArrayList<Integer> paperSizeList = new ArrayList<Integer>();
        SparseArray<TYPE_PAPER_SIZE> paperSizeDataMap = new SparseArray<TYPE_PAPER_SIZE>();

        ArrayList<Integer> fixedPaperSizeList = new ArrayList<Integer>();
        SparseArray<TYPE_PAPER_SIZE> fixedPaperSizeDataMap = new SparseArray<TYPE_PAPER_SIZE>();

        // Source of dimensions per size id; ids it has no entry for are dropped from the
        // candidates.
        MediaInfo.PaperSize_constants paperDB = new MediaInfo.PaperSize_constants();

        // DesignCollageモード時は通常の用紙リストからDesignCollageモードでサポートしている用紙のみを抽出
        int[] masterPaperSizeList = null;
        // Design mode keeps reported sizes that match the design master list, in library order.
        // Example: library [0, 2, 28] gives [0, 28], because 2 is not a design size.
        if( designMode ) {
            // DesignCollageモード
            int[] designMasterPaperSizeList = getDesignPaperPaperSizeMasterList();
            // 現在利用可能な用紙リストから取得
            int[] paperSizeListTmp = mEscprLib.get_paper_size();
            if( paperSizeListTmp != null ) {
                ArrayList<Integer> availablePaperSizeList = new ArrayList<Integer>();
                for( int paperSizeTmp : paperSizeListTmp ) {
                    // マスタ情報と一致している場合のみを抽出
                    for( int master : designMasterPaperSizeList ) {
                        if( paperSizeTmp == master ) {
                            availablePaperSizeList.add( paperSizeTmp );
                            break;
                        }
                    }
                }
                // If the library reports nothing or nothing matches, masterPaperSizeList stays
                // null and the loop below runs zero times.
                if( availablePaperSizeList.size() > 0 ) {
                    masterPaperSizeList = new int[availablePaperSizeList.size()];
                    for( int i = 0; i < availablePaperSizeList.size(); i++ ) {
                        masterPaperSizeList[i] = availablePaperSizeList.get(i);
                    }
                }
            }
        } else {
            // 通常時
            masterPaperSizeList = getCollagePaperSizeMasterList();
        }
        TYPE_PAPER_SIZE paperSize;
        // The null check in the loop condition covers the design-mode case where no array was
        // built.
        for( int mastarIndex = 0; masterPaperSizeList != null && mastarIndex < masterPaperSizeList.length; ++mastarIndex ) {

            int eps_ms_id = masterPaperSizeList[mastarIndex];
            // A null result means no dimensions are known for this id, so it is neither offered
            // nor given map data.
            Info_paper paperInfo = paperDB.getStringId( eps_ms_id );
            if( paperInfo != null ) {
                paperSize = getPaperSizeData( paperInfo, eps_ms_id );
                fixedPaperSizeDataMap.put( eps_ms_id, paperSize );
                fixedPaperSizeList.add( eps_ms_id );

                paperSizeDataMap.put( eps_ms_id, paperSize );
                paperSizeList.add( eps_ms_id );
            }
        }

        // mPaperSizeDataMapに登録できなかった場合、すべて登録
        if( fixedPaperSizeList.size() <= 0 ) {
            fixedPaperSizeList = paperSizeList;
            fixedPaperSizeDataMap = paperSizeDataMap;
        }

        if( mEscprLib != null ) {
            // A null or empty report is replaced by the fixed list, which turns the intersection
            // below into the whole fixed list. If that list is also empty, the locale default is
            // used.
            int[] paperSizeArray = mEscprLib.get_paper_size();

            if( paperSizeArray == null || paperSizeArray.length < 1 ) {
                if( fixedPaperSizeList.size() > 0 ) {
                    paperSizeArray = new int[fixedPaperSizeList.size()];
                    for( int index = 0; index < paperSizeArray.length; index++ ) {
                        paperSizeArray[index] = ( (Integer)fixedPaperSizeList.get(index) ).intValue();
                    }
                } else {
                    // With an empty fixed list the intersection stays empty, but the preset list
                    // still gets this one default id.
                    paperSizeArray = new int[] { mPrinterDefaultPaperSize };
                }
            }

            // PaperSize.Dataの作成
            mPaperSizeDataMap = new SparseArray<TYPE_PAPER_SIZE>();
            mPaperSizeList = new ArrayList<Integer>();
            int nSetId;
            int nGetId;
            // Order follows fixedPaperSizeList, not the library. Example: fixed [62, 0, 3, 1] and
            // reported [1, 0, 28] give [0, 1].
            for( int index = 0; index < fixedPaperSizeList.size(); index++ ) {
                for( int nSetIndex = 0; nSetIndex < paperSizeArray.length; nSetIndex++ ) {
                    nSetId = ( (Integer)fixedPaperSizeList.get(index) ).intValue();
                    nGetId = paperSizeArray[nSetIndex];
                    if( nSetId == nGetId ) {
                        mPaperSizeList.add( paperSizeArray[nSetIndex] );
                        // Takes the dimensions already built for this id, so the offered list and
                        // the data map hold the same ids at this point.
                        mPaperSizeDataMap.put( paperSizeArray[nSetIndex], fixedPaperSizeDataMap.get( paperSizeArray[nSetIndex] ) );
                        break;
                    }
                }
            }

            // ディスクレーベルを追加
            TYPE_PAPER_SIZE paperSizeDisclabel = getPaperSizeData( getDisclabelPaperInfo(), 1048576 );
            mPaperSizeDataMap.put( 1048576, paperSizeDisclabel );
            mPaperSizeList.add( 1048576 );

            // IDカード時は、追加
            if( CollagePrint.getInstance(false).isModeIDCard() == true ) {
                TYPE_PAPER_SIZE paperSizeIDCard = getPaperSizeData( getIDCardPaperInfo(), 35 );
                mPaperSizeDataMap.put( 35, paperSizeIDCard );
                mPaperSizeList.add( 35 );

                // IDカード用給紙トレイの追加
                TYPE_PAPER_SIZE paperSizeIDCardTray = getPaperSizeData( getIDCardTrayInfo(), 1024 );
                mPaperSizeDataMap.put( 1024, paperSizeIDCardTray );
                mPaperSizeList.add( 1024 );
            }
                
            // mEscprLib.get_paper_size() の値をセーブ
            mPaperPresetSizeList = new ArrayList<Integer>();
            for( int index = 0; index < paperSizeArray.length; index++ ) {
                mPaperPresetSizeList.add( paperSizeArray[index] );
            }
        }

        //・・・Map登録
        //・・・キー版PaperID

        mCollagePaperSizeMap = new SparseArray<String>();
        mCollagePaperSizeMap.put( 62, "A3" );
        mCollagePaperSizeMap.put( 2, "LG" );
        mCollagePaperSizeMap.put( 12, "6G" );
        mCollagePaperSizeMap.put( 0, "A4" );
        mCollagePaperSizeMap.put( 1, "LT" );
        mCollagePaperSizeMap.put( 5, "B5" );
        mCollagePaperSizeMap.put( 3, "A5" );
        mCollagePaperSizeMap.put( 28, "2L" );
        mCollagePaperSizeMap.put( 43, "HV" );
        mCollagePaperSizeMap.put( 4, "A6" );
        mCollagePaperSizeMap.put( 10, "KG" );
        mCollagePaperSizeMap.put( 16, "HG" );
        mCollagePaperSizeMap.put( 15, "LB" );
        mCollagePaperSizeMap.put( 36, "MS" );
        mCollagePaperSizeMap.put( 35, "CA" );
        mCollagePaperSizeMap.put( 87, "S1" );
        mCollagePaperSizeMap.put( 88, "S2" );
        mCollagePaperSizeMap.put( 48, "5A" );
        mCollagePaperSizeMap.put( 1048576, "DL" );
        mCollagePaperSizeMap.put( 1024, "TR" );
        // 官製はがきの対応
        mCollagePaperSizeMap.put( 296, "SP" );
        mCollagePaperSizeMap.put( 598, "RD" );
        mCollagePaperSizeMap.put( 297, "SPP" );
        mCollagePaperSizeMap.put( 599, "RDP" );

        // Codes must stay unique, because a duplicate key would silently overwrite the earlier id.
        mCollagePaperSizeKeyMap = new HashMap<String, Integer>();
        mCollagePaperSizeKeyMap.put( "A3", 62 );
        mCollagePaperSizeKeyMap.put( "LG", 2 );
        mCollagePaperSizeKeyMap.put( "6G", 12 );
        mCollagePaperSizeKeyMap.put( "A4", 0 );
        mCollagePaperSizeKeyMap.put( "LT", 1 );
        mCollagePaperSizeKeyMap.put( "B5", 5 );
        mCollagePaperSizeKeyMap.put( "A5", 3 );
        mCollagePaperSizeKeyMap.put( "2L", 28 );
        mCollagePaperSizeKeyMap.put( "HV", 43 );
        mCollagePaperSizeKeyMap.put( "A6", 4 );
        mCollagePaperSizeKeyMap.put( "KG", 10 );
        mCollagePaperSizeKeyMap.put( "HG", 16 );
        mCollagePaperSizeKeyMap.put( "LB", 15 );
        mCollagePaperSizeKeyMap.put( "MS", 36 );
        mCollagePaperSizeKeyMap.put( "CA", 35 );
        mCollagePaperSizeKeyMap.put( "S1", 87 );
        mCollagePaperSizeKeyMap.put( "S2", 88 );
        mCollagePaperSizeKeyMap.put( "5A", 48 );
        mCollagePaperSizeKeyMap.put( "DL", 1048576 );
        mCollagePaperSizeKeyMap.put( "TR", 1024 );
        // 官製ハガキの対応
        mCollagePaperSizeKeyMap.put( "SP", 296 );
        mCollagePaperSizeKeyMap.put( "RD", 598 );
        mCollagePaperSizeKeyMap.put( "SPP", 297 );
        mCollagePaperSizeKeyMap.put( "RDP", 599 );

        // One value per id in the code maps; postcard ids reuse values also used for A3 and A4
        // sized entries.
        mCollageFontSizeMap = new SparseArray<Float>();
        mCollageFontSizeMap.put( 62, 68f );
        mCollageFontSizeMap.put( 2, 58f );
        mCollageFontSizeMap.put( 12, 41f );
        mCollageFontSizeMap.put( 0, 48f );
        mCollageFontSizeMap.put( 1, 45f );
        mCollageFontSizeMap.put( 5, 42f );
        mCollageFontSizeMap.put( 3, 34f );
        mCollageFontSizeMap.put( 28, 29f );
        mCollageFontSizeMap.put( 43, 29f );
        mCollageFontSizeMap.put( 4, 24f );
        mCollageFontSizeMap.put( 10, 25f );
        mCollageFontSizeMap.put( 16, 24f );
        mCollageFontSizeMap.put( 15, 20f );
        mCollageFontSizeMap.put( 36, 15f );
        mCollageFontSizeMap.put( 35, 14f );
        mCollageFontSizeMap.put( 87, 48f );
        mCollageFontSizeMap.put( 88, 20f );
        mCollageFontSizeMap.put( 48, 20f );
        mCollageFontSizeMap.put( 1048576, 20f );
        mCollageFontSizeMap.put( 1024, 20f );
        // 官製ハガキの対応
        mCollageFontSizeMap.put( 296, 68f );
        mCollageFontSizeMap.put( 598, 48f );
        mCollageFontSizeMap.put( 297, 68f );
        mCollageFontSizeMap.put( 599, 48f );
    }

    /**
     * デフォルトの用紙サイズを取得
     * 
     * @return デフォルトの用紙サイズ
     */
    protected int getDefaultPaperSize() {

        // Only the device country is compared, so US or Canada gives 1 (LT in the code map) and
        // every other country gives 0 (A4).
        if( Locale.getDefault().getCountry().equals( Locale.US.getCountry() ) || Locale.getDefault().getCountry().equals( Locale.CANADA.getCountry() ) ) {
            return 1;
        }
        return 0;
    }

    /**
     * 用紙サイズをPaperSizeDataに変換
     * 
     * @param info
     *              PaperSizeの情報
     * @param paperSizeId
     *              用紙ＩＤ
     * @return PaperSizeData
     */
    protected TYPE_PAPER_SIZE getPaperSizeData( Info_paper info, int paperSizeId ) {
        // Copies the fourteen Info_paper values in the exact argument order the TYPE_PAPER_SIZE
        // constructor takes; info must be non-null, or the first getter throws.
        float paper_width = info.getPaper_width();
        float paper_height = info.getPaper_height();
        float paper_width_boderless = info.getPaper_width_boderless();
        float paper_height_boderless = info.getPaper_height_boderless();
        float paper_width_boder = info.getPaper_width_boder();
        float paper_height_boder = info.getPaper_height_boder();
        float boder_left_margin = info.getBorderLeftMargin();
        float boder_top_margin = info.getBorderTopMargin();
        float boder_right_margin = info.getBorderRightMargin();
        float boder_bottom_margin = info.getBorderBottomMargin();
        float left_margin = info.getLeftMargin();
        float top_margin = info.getTopMargin();
        float right_margin = info.getRightMargin();
        float bottom_margin = info.getBottomMargin();
        return new TYPE_PAPER_SIZE(
                paper_width, paper_height
              , paper_width_boderless, paper_height_boderless
              , paper_width_boder, paper_height_boder
              , boder_left_margin, boder_top_margin
              , boder_right_margin, boder_bottom_margin
              , left_margin, top_margin
              , right_margin, bottom_margin
                , paperSizeId );
    }

    /**
     * 用紙サイズIDから用紙サイズの文字列を返す
     * 
     * @param paperSizeId
     * @return String
     */
    public static String getPaperSizeIdString( int paperSizeId ) {
        // Null for ids outside the table; throws if no instance has been constructed yet.
        return mCollagePaperSizeMap.get( paperSizeId );
    }

    /**
     * 用紙サイズの文字列から用紙サイズIDを返す
     * 
     * @param paperSizeName
     * @return int
     */
    public static int getPaperSizeIdFromString( String paperSizeName ) {
        // -1 marks an unknown name.
        int ret = -1;
        try {
            // A missing name, a null name, or a table not yet built all end in
            // NullPointerException here, which is caught so the result stays -1.
            ret = mCollagePaperSizeKeyMap.get( paperSizeName ).intValue();
        } catch( NullPointerException npex ) {
            // 対応する用紙サイズがなかった場合に例外発行してcatch。ret = -1 のまま
        }
        return ret;
    }

    /**
     * 用紙サイズIDからデフォルトのフォントサイズを返す
     * 
     * @param paperSizeId
     * @return float
     */
    public static float getDefaultPaperFontSize( int paperSizeId ) {
        // Unboxing a missing entry throws NullPointerException, so this is only for ids in the
        // font table.
        return mCollageFontSizeMap.get( paperSizeId ).floatValue();
    }

    /**
     * 用紙サイズIDから用紙の表示名文字列を返す
     * 
     * @param context
     * @param paperSizeId
     * @return String
     */
    public static String getPaperSizeName( Context context, int paperSizeId ) {
        // Resolves the resource id below and loads the localized text through the given context.
        return context.getString( getPaperSizeNameId( paperSizeId ) );
    }

    /**
     * 用紙サイズIDから用紙の表示名文字列ID（R）を返す
     * 
     * @param paperSizeId
     * @return int
     */
    public static int getPaperSizeNameId( int paperSizeId ) {
        // Special ids are answered before the library table is consulted, because the card, tray
        // and postcard ids are given fixed names here.
        if( paperSizeId == 1048576 ) {
            // ディスクレーベル
            return R.string.EPS_MTID_CDDVD;
        } else if( paperSizeId == 35 ) {
            // IDカード
            return R.string.EPS_MSID_CARD_54X86;
        } else if( paperSizeId == 1024 ) {
            // IDカード用給紙トレイはA4名を返す
            return R.string.EPS_MSID_A4;
        } else if( paperSizeId == 296 ||
                paperSizeId == 598 ||
                paperSizeId == 297 ||
                paperSizeId == 599 ) {
            // 官製ハガキはA4名を返す
            return R.string.EPS_MSID_A4;
        }
        // Every other id is resolved by MediaInfo.PaperSize.
        return new MediaInfo.PaperSize().getID( paperSizeId );
    }

    /**
     * メディアタイプIDからメディアタイプの表示名文字列ID（R）を返す
     * 
     * @param paperTypeId
     * @return int
     */
    public static int getMediaTypeNameId( int paperTypeId ) {
        // Type ids go through MediaInfo.PaperType, with no special cases.
        return new MediaInfo.PaperType().getID( paperTypeId );
    }

    /**
     * デザイン用コラージュ用紙のプリンタ紙種リスト
     * 
     * @return mDesignPaperTypeMasterList
     */
    public static int[] getDesignPaperPaperTypeMasterList() {
        // Returns the static array itself, so writes by a caller change the master list for every
        // instance.
        return mDesignPaperTypeMasterList;
    }

    /**
     * コラージュ用紙のプリンタ用紙サイズリスト
     * 
     * @return mCollagePaperSizeMasterList
     */
    public static int[] getCollagePaperSizeMasterList() {
        // Same shared array that initPaperData reads in normal mode, so changes apply to later
        // constructions.
        return mCollagePaperSizeMasterList;
    }

    /**
     * デザイン用プリンタ用紙サイズリスト
     * 
     * @return mDesignPaperSizeMasterList
     */
    public static int[] getDesignPaperPaperSizeMasterList() {
        // Shared with the design filter and StampPatternSize, so writes through this reference
        // affect both.
        return mDesignPaperSizeMasterList;
    }

    /**
     * 指定した用紙でのフチなしが可能かどうか
     * 
     * @param paperSizeId 用紙サイズ。EPS_MSID_A4など
     * @return true：ふちなしが可能 / false：ふちなしが不可能
     */
    public static boolean isBorderlessPapersize( String paperName, int paperSizeId ) {

        // Stays false when the library reports no sizes, does not report this id, has no types for
        // it, or no type has layout 1.
        boolean isBorderlessSupport = false;

        int epson_paper_size_id;
        int[] papersize_list = EscprLib.getInstance().get_paper_size();
        if( papersize_list != null ) {
            // The loop leaves epson_paper_size_id at papersize_list.length when the id is missing;
            // the check below uses that.
            for( epson_paper_size_id = 0; epson_paper_size_id < papersize_list.length; epson_paper_size_id++ ) {
                if( papersize_list[epson_paper_size_id] == paperSizeId ) {
                    break;
                }
            }
            // 該当する用紙サイズが無い場合
            if( epson_paper_size_id >= papersize_list.length ) {
                return isBorderlessSupport;
            }
            int	papertype_list_array[] =
                EscprLib.getInstance().get_paper_type( epson_paper_size_id );
            if( papertype_list_array != null ) {
                for( int index = 0; index < papertype_list_array.length; index++ ) {
                    // Layouts are looked up per type position under this size position, the same
                    // indexing getUsablePaperTypeId uses.
                    int	layout_list_array[] =
                        EscprLib.getInstance().get_layout( epson_paper_size_id, index );
                    for( int nLayoutIdx = 0; nLayoutIdx < layout_list_array.length; nLayoutIdx++ ) {
                        if( layout_list_array[nLayoutIdx] == 1 ) {
                            isBorderlessSupport = true;
                            break;
                        }
                    }
                    // The first type with a borderless layout settles the answer, so the remaining
                    // types are not queried.
                    if( isBorderlessSupport ) {
                        break;
                    }
                }
            }
        }
        return isBorderlessSupport;
    }

    /**
     * ディスクレーベルの用紙情報を返す
     * 
     * @return
     */
    public static Info_paper getDisclabelPaperInfo() {
        // Built from literal values on every call instead of from the library table, so disc-label
        // data is available even when the library lists nothing for it.
        return new Info_paper( 1701, 1701, 1701, 1701, 0, 0, 1701, 1701, 0, 0, 0, 0, 0, 0 );
    }

    /**
     * IDカードの用紙情報を返す
     * 
     * @return
     */
    public static Info_paper getIDCardPaperInfo() {
        // Literal card dimensions; initPaperData and getCollagePaperData use them only in ID-card
        // mode.
        return new Info_paper( 765, 1219, 765, 1219, -36, -86, 837, 1391, 0, 0, 0, 0, -36, -86 );
    }

    /**
     * IDカードの給紙トレイの用紙情報を返す
     * 
     * @return
     */
    public static Info_paper getIDCardTrayInfo() {
        // Literal tray dimensions, used for id 1024 under the same ID-card condition.
        return new Info_paper( 2124, 2124, 2124, 2124, 0, 0, 2124, 2124, 0, 0, 0, 0, 0, 0 );
    }
    
    /**
     * A3の用紙情報を返す
     * 
     * @return
     */
    public static Info_paper getA3PaperInfo() {
        // getCollagePaperData uses this only when the library table has no A3 entry.
        return new Info_paper( 4209, 5953, 4125, 5869, -48, -42, 4305, 6065, 42, 42, 42, 42, -48, -70 );
    }

    /**
     * 用紙サイズIDから対応する Resource ID を返す
     * 
     * @param paperSizeId
     * @return resID
     */
    public static int getResId( int paperSizeId ) {
        // Unlike getPaperSizeNameId, there are no special cases, so disc label, card, tray and
        // postcard ids also go straight to MediaInfo.PaperSize.
        return new MediaInfo.PaperSize().getID( paperSizeId );
    }

    /**
     * 用紙サイズIDから対応する Info_paper を返す
     * 
     * @param paperSizeId
     * @return info_paper
     */
    public static Info_paper getStringId( int paperSizeId ) {
        // A new constants table is created per call; returns whatever it holds for the id,
        // possibly null.
        return new MediaInfo.PaperSize_constants().getStringId( paperSizeId );
    }

    /**
     * 用紙サイズIDからコラージュ用 CollagePaperData を返す
     * 
     * @param paperSizeId
     * @return collagePaperData
     */
    public static CollagePaperData getCollagePaperData( int paperSizeId ) {

        // Resolution order: disc label from literals; otherwise the library table; then A3
        // literals if missing; then postcard ids borrow A4 data if missing. In ID-card mode the
        // card and tray literals override anything found for 35 or 1024.
        Info_paper info_paper = null;
        MediaInfo.PaperSize_constants paperInfoList = new MediaInfo.PaperSize_constants();

        if( paperSizeId == 1048576 ) {
            // ディスクレーベル
            info_paper = getDisclabelPaperInfo();

        } else {

            info_paper = paperInfoList.getStringId( paperSizeId );
            if( info_paper == null && paperSizeId == Constants.PaperName.EPS_MSID_A3.getCode() ) {
                // A3が無い場合はここで生成する
                info_paper = getA3PaperInfo();
            }
            if( info_paper == null &&
                    ( paperSizeId == 296 ||
                            paperSizeId == 598 ||
                            paperSizeId == 297 ||
                    paperSizeId == 599 ) ) {
                // 官製ハガキの対応
                info_paper = paperInfoList.getStringId( Constants.PaperName.EPS_MSID_A4.getCode() );
            }
            if( CollagePrint.getInstance(false).isModeIDCard() == true ) {
                if( paperSizeId == 35 ) {
                    // IDカード
                    info_paper = getIDCardPaperInfo();
                } else if( paperSizeId == 1024 ){
                    // IDカード用給紙トレイ
                    info_paper = getIDCardTrayInfo();
                }
            }
        }

        CollagePaperData data = null;
        // Null when no source had data for the id, so callers get null instead of an empty paper
        // object.
        if( info_paper != null ) {
            data = new CollagePaperData( info_paper );
        }

        return data;
    }

    // ==============================================================================
    // ==============================================================================

    /**
     * 基本サイズは「Ｌ」
     * 
     */
    public static class StampPatternSize {
        /**
         * Fresh per instance; every key comes from mDesignPaperSizeMasterList.
         */
        private SparseArray<String> mCollageStampPatternSizeMap;

        /**
         * コンストラクタ
         */
        StampPatternSize() {
            mCollageStampPatternSizeMap = new SparseArray<String>();

            // Keys are taken by position, and the trailing labels name the id at each position as
            // the list stands. SparseArray.append falls back to an ordinary insert when keys
            // arrive out of ascending order, so the unsorted master order is fine. Every design
            // size maps to "L".
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[0], "L" ); // A3
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[1], "L" ); // A4
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[2], "L" ); // LT
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[3], "L" ); // 2L
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[4], "L" ); // KG
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[5], "L" ); // HG
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[6], "L" ); // LB
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[7], "L" ); // MS
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[8], "L" ); // 6G
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[9], "L" ); // HV
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[10], "L" ); // CA
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[11], "L" ); // S1
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[12], "L" ); // S2
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[13], "L" ); // DL
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[14], "L" ); // TR
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[15], "L" ); // SP
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[16], "L" ); // RD
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[17], "L" ); // SPP
            mCollageStampPatternSizeMap.append( CollagePaperInfo.mDesignPaperSizeMasterList[18], "L" ); // RDP
        }

        /**
         * 用紙サイズIDとスタンプ画像パターンサイズのMap を返す
         * 
         * @return SparseArray<String>
         */
        public SparseArray<String> getStampPatternSizeMap() {
            return mCollageStampPatternSizeMap;
        }
    }
    
    /**
     * 
     * 特定の用紙のサイズに対して背景柄のサイズをどうするかの対応を格納する
     * 文字列および画像生成時のピクセルを返す。
     * 
     */
    public static class BackgroundPatternSize {
        /**
         * Size id to pattern code; only "L" and "S" are stored.
         */
        private SparseArray<String> mCollageBackgroundPatternSizeMap;
        /**
         * Code to pixel pair; it has entries only for the two codes used above.
         */
        private HashMap<String, int[] > mCollageBackgroundPatternPixelMap;
        
        /**
         * 
         * 背景柄との対応用紙を初期化
         * 
         */
        BackgroundPatternSize() {
            
            // Ids absent here, such as 2, 4 and 5, which the code maps do list, get no pattern
            // size.
            mCollageBackgroundPatternSizeMap = new SparseArray<String>();
            
            //・・・Lサイズ
            
            mCollageBackgroundPatternSizeMap.append( 62,   "L" );     // A3
            mCollageBackgroundPatternSizeMap.append( 0, "L" );     // A4
            mCollageBackgroundPatternSizeMap.append( 1,  "L" );     // LT
            mCollageBackgroundPatternSizeMap.append( 3, "L" );     // A5
            mCollageBackgroundPatternSizeMap.append( 28,   "L" );     // 2L
            //官製ハガキ対応
            mCollageBackgroundPatternSizeMap.append( 296,   "L" );     // SP
            mCollageBackgroundPatternSizeMap.append( 598,   "L" );     // RD
            mCollageBackgroundPatternSizeMap.append( 297,  "L" );     // SPP
            mCollageBackgroundPatternSizeMap.append( 599,  "L" );     // RDP

            //・・・Sサイズ

            mCollageBackgroundPatternSizeMap.append( 10, "S" );      // KG
            mCollageBackgroundPatternSizeMap.append( 16, "S" );      // HG
            mCollageBackgroundPatternSizeMap.append( 15, "S" );      // LB
            mCollageBackgroundPatternSizeMap.append( 36, "S" );      // MS
            
            //・・・中間サイズ
            
            mCollageBackgroundPatternSizeMap.append( 12,  "L" );     // 6G
            mCollageBackgroundPatternSizeMap.append( 43,  "S" );      // HV
            mCollageBackgroundPatternSizeMap.append( 35,"S" );      // CA(IDカード)
            
            //・・・特殊サイズ
            
            mCollageBackgroundPatternSizeMap.append( 87,  "L" );      // S1
            mCollageBackgroundPatternSizeMap.append( 88,  "S" );      // S2
            mCollageBackgroundPatternSizeMap.append( 1048576,  "L" );      // DL(ディスクレーベル用)
            mCollageBackgroundPatternSizeMap.append( 1024,  "L" );      // TR(IDカード給紙トレイ用)
            mCollageBackgroundPatternSizeMap.append( 48, "L" );      // 5A
            
            mCollageBackgroundPatternPixelMap = new HashMap< String, int[] >();
            // Both pairs are square, so long and short sides are equal for each code.
            mCollageBackgroundPatternPixelMap.put( "L", new int[]{ 850, 850 } );
            mCollageBackgroundPatternPixelMap.put( "S", new int[]{ 567, 567 } );
        }

        /**
         * 渡された用紙サイズIDに基づき、
         * 対応している背景柄のサイズIDを確認し、
         * 「L」などの識別文字列を返す
         * 
         * @param nPaperSizeId 用紙サイズIDEPS_MSID_～
         * @return 対応しているサイズ名を含んだ文字列
         */
        public String getBackgroundPatternSize( int nPaperSizeId ) {
            // Returns null for any id not appended in the constructor.
            return mCollageBackgroundPatternSizeMap.get( nPaperSizeId );
        }

        /**
         * 
         * 背景生成時のピクセルを返す
         * 
         * @param nPaperSizeId 用紙サイズ
         * @return long * short のint[2]
         */
        public int[] getBackgroundPatternPixel( int nPaperSizeId ) {
            // An unmapped id gives a null code, and HashMap.get(null) finds no entry, so the
            // result is null rather than an exception. Example: 88 gives "S", which gives {567,
            // 567}.
            String stringBackgroundSize = getBackgroundPatternSize( nPaperSizeId );
            return mCollageBackgroundPatternPixelMap.get( stringBackgroundSize );
        }

        
    }
}
