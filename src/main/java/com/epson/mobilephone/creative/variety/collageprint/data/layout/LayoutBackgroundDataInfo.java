/*
 * Holds one group of background choices for a layout: its kind, a list of background entries, a
 * title, an icon and the index of the chosen entry. Every value arrives through the constructor,
 * which hands it to init. After that, only the selected index and the category thumbnail path can
 * change. The entry list is the state that the lookups read: getSelectedItem indexes it by the
 * stored selection, and getIconFileName reads its first entry.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import java.util.ArrayList;

public class LayoutBackgroundDataInfo {
    
    public LayoutBackgroundDataInfo(SELECT_BACKGROUND_TYPE p_type, ArrayList<LayoutBackgroundData> p_List,
                                    String p_title, int p_selectedItem, int p_iconId, int p_cateNo, String p_id, String p_assetId, DOWNLOAD_TYPE p_download) {
        // Leaves mList non-null in every case, so the list getter and getIconFileName can use it
        // without a null check.
        init(p_type, p_List, p_title, p_selectedItem, p_iconId, p_cateNo, p_id, p_assetId, p_download);
    }
    
    private int                             mSelectedItem;              // 選択アイテム
    private int                             mIconId;                    // アイコンID
    private int                             mCategoryNo;
    private String                          mTitle;                     // タイトル
    /**
     * Filled from the constructor's p_id argument.
     */
    private String                          mPath;
    private String                          mAsset;
    /**
     * The constructor does not set this, so it stays null until setmCategoryThumbnailPath is
     * called.
     */
    private String                          mCategoryThumbnailPath;
    private DOWNLOAD_TYPE                   mDownload;
    private SELECT_BACKGROUND_TYPE          mType;
    private ArrayList <LayoutBackgroundData> mList;           //リスト
    
    
    // 選択タイプ
    public  enum  SELECT_BACKGROUND_TYPE
    {
        TYPE_HISTRY,            // 履歴
        TYPE_COLOR,             // 単色
        TYPE_PATTERN,           // パターン
        TYPE_CUSTOM,            // カスタム
    }
    
    public  enum  DOWNLOAD_TYPE
    {
        DOWNLOAD_NON,           // 通知なし
        DOWNLOAD_READY,         // 新規コンテンツが追加されている
        DOWNLOAD_NEW,           // ダウンロード/更新が必要なコンテンツがある
        DOWNLOAD_DONE           // ダウンロード済み
    }
    
    // Iniデータの設定
    private void init(SELECT_BACKGROUND_TYPE p_type, ArrayList<LayoutBackgroundData> p_List,
                      String p_title, int p_selectedItem, int p_iconId, int p_cateNo, String p_id, String p_assetid, DOWNLOAD_TYPE p_download)
    {
        mType             = p_type;
        mList             = p_List;
        // A null list is replaced by a new empty one. Otherwise the caller's own list object is
        // kept, so later changes made through it show up here.
        if(mList == null)
        {
            mList = new ArrayList<LayoutBackgroundData>();
            
        }
        mTitle            = p_title;
        mSelectedItem     = p_selectedItem;
        mIconId           = p_iconId;
        mCategoryNo       = p_cateNo;
        mPath             = p_id;
        mAsset            = p_assetid;
        mDownload         = p_download;
    }
    
    // タイプの取得
    public SELECT_BACKGROUND_TYPE getType()
    {
        return mType;
    }
    public boolean isTypeHistry()
    {
        return (mType == SELECT_BACKGROUND_TYPE.TYPE_HISTRY);
    }
    public boolean isTypeColor()
    {
        return (mType == SELECT_BACKGROUND_TYPE.TYPE_COLOR);
    }
    public boolean isTypePattern()
    {
        return (mType == SELECT_BACKGROUND_TYPE.TYPE_PATTERN);
    }
    public boolean isTypeCustom()
    {
        return (mType == SELECT_BACKGROUND_TYPE.TYPE_CUSTOM);
    }
    
    // 選択アイテムNo取得
    public int getSelectedItemNo()
    {
        return mSelectedItem;
    }
    // 選択アイテムNo設定
    public void setSelectedItemNo(int p_selectedItem)
    {
        // Takes any value without a range check; getSelectedItem copes with an index outside the
        // list.
        mSelectedItem = p_selectedItem;
    }

    // アイコンID取得
    public int getIconId()
    {
        return mIconId;
    }
    
    public String getIconFileName()
    {
        // Reads the first entry, so the list must hold at least one item; on an empty list get(0)
        // throws IndexOutOfBoundsException.
        return( mList.get(0).getFileNameSmall() );
    }
    
    // 選択アイテムの取得
    public LayoutBackgroundData getSelectedItem()
    {
        // Returns null for a negative index or one past the end. For example, with three entries,
        // indexes 0 to 2 give an item, while 3 or -1 give null.
        if((mList != null) && (mSelectedItem >= 0) && (mSelectedItem < mList.size()))
        {
            return mList.get(mSelectedItem);
        }
        else
        {
            return null;
        }
    }
    
    // レイアウト背景リストデータの取得
    public ArrayList<LayoutBackgroundData> getLayoutBackgroundDataList()
    {
        return mList;
    }
    
    // タイトルの取得
    public String getTitle()
    {
        return mTitle;
    }

    public String getPath()
    {
        return mPath;
    }

    public String getAsset()
    {
        return mAsset;
    }

    public String getmCategoryThumbnailPath() {
        return mCategoryThumbnailPath;
    }

    public void setmCategoryThumbnailPath(String mCategoryThumbnailPath) {
        this.mCategoryThumbnailPath = mCategoryThumbnailPath;
    }
}
