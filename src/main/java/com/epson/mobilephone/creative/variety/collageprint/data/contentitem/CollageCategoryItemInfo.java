/*
 * Groups one category's details with its list of item entries and the entry currently selected.
 * The item type and category type are fixed at construction, and the category kind starts
 * undefined. The setCategoryInfo forms pass straight through to the owned CollageCategoryInfo.
 * Entries are appended, or put first by addItemCustom, and removed by name. The selection is a
 * stored reference that is matched by color, or by key and name.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.contentitem;

import java.util.ArrayList;

public class CollageCategoryItemInfo extends ContentItem {

    private ITEM_TYPE mItemType;
    private CollageCategoryInfo mCategoryInfo;  // Category情報
    private ArrayList<CollageItemInfo> mItemInfoList;   // アイテム情報リスト
    private CATEGORY_TYPE mCategoryType;    // カテゴリータイプ
    private CATEGORY_KIND mCategoryKind;    // カテゴリー情報
    private CollageItemInfo  mSelectedItemInfo;     // 選択アイテム
    private String mFileFolder; // ファイルフォルダ
    private String mCustomFolder;   // ユーザーフォルダ
    private String mAssetFolder;    // アセットフォルダ

    /**
     * コンストラクタ
     */
    public CollageCategoryItemInfo(ITEM_TYPE itemType, CATEGORY_TYPE categoryType) {

        mItemType = itemType;
        mCategoryType = categoryType;
        mCategoryKind = CATEGORY_KIND.CATEGORY_UNDEFINED;
        // Its strings stay null until a setCategoryInfo form runs, and isCategoryKindDownload
        // needs the download path set.
        mCategoryInfo = new CollageCategoryInfo();
        mItemInfoList = new ArrayList<>();
        mFileFolder = "";
        mCustomFolder = "";
        mAssetFolder = "";
    }

    /**
     * カテゴリーアイテムタイプ取得
     */
    public  ITEM_TYPE getItemType() {
        return mItemType;
    }
    /**
     * カテゴリー準備(PRESET)
     */
    public void setCategoryKindPreset() {
        mCategoryKind = CATEGORY_KIND.CATEGORY_PRESET;
    }
    /**
     * カテゴリー準備(DOWNLOAD)
     */
    public void setCategoryKindDownload() {
        mCategoryKind = CATEGORY_KIND.CATEGORY_DOWNLOAD;
    }
    /**
     * カテゴリーのPRESETチェック
     */
    public boolean isCategoryKindPreset() {
        // Reads the stored kind, whereas isCategoryKindDownload reads the path, so both can be
        // true or both false.
        return mCategoryKind.equals(CATEGORY_KIND.CATEGORY_PRESET);
    }
    /**
     * カテゴリーのDownloadチェック
     */
    public boolean isCategoryKindDownload() {
        // Case-sensitive substring match: "/files/download/a/" is true and "/files/Download/a/" is
        // false. A null path throws NullPointerException.
        if (mCategoryInfo.getDownloadPath().contains("download")) {
            return true;    // ダウンロード
        }
        return false;
    }
    /**
     * Historyチェック
     */
    public boolean isCategoryTypeHistory() {
        if (mCategoryType.equals(CATEGORY_TYPE.CATEGORY_HISTORY)) {
            return true;
        }
        return false;
    }
    /*
     * Customチェック
     */
    public boolean isCategoryTypeCustom() {
        if (mCategoryType.equals(CATEGORY_TYPE.CATEGORY_CUSTOM)) {
            return true;
        }
        return false;
    }
    /*
     * ItemTypeColorチェック
     */
    public boolean isCategoryTypeColor() {
        if (mCategoryType.equals(CATEGORY_TYPE.CATEGORY_COLOR)) {
            return true;
        }
        return false;
    }
    /*
     * ItemTypeレイアウトチェック
     */
    public boolean isItemTypeLayout() {
        if (mItemType.equals(ITEM_TYPE.ITEM_LAYOUT)) {
            return true;
        }
        return false;
    }
    /*
     * ItemTypeスタンプチェック
     */
    public boolean isItemTypeStamp() {
        if (mItemType.equals(ITEM_TYPE.ITEM_STAMP)) {
            return true;
        }
        return false;
    }
    /*
     * ItemType背景チェック
     */
    public boolean isItemTypeBackground() {
        if (mItemType.equals(ITEM_TYPE.ITEM_BACKGROUND)) {
            return true;
        }
        return false;
    }
    /*
     * コンテンツチェック
     */
    public boolean isCategoryTypePattern() {
        // True for CATEGORY_ITEM.
        if (mCategoryType.equals(CATEGORY_TYPE.CATEGORY_ITEM)) {
            return true;
        }
        return false;
    }

    /**
     *カテゴリータイプ取得
     */
    public CATEGORY_TYPE getCategoryType() {
        return mCategoryType;
    }
    /**
     *カテゴリー情報取得
     */
    public CATEGORY_KIND getCategoryKind() {
        return mCategoryKind;
    }

    /**
     * ResourceId指定カテゴリー情報設定
     */
    public void setCategoryInfo(int categoryNo, int resourceId, String fileName) {
        mCategoryInfo.setCategoryInfo(categoryNo, resourceId, fileName);
    }

    /**
     * ContentsInfoListダウンロードカテゴリー情報設定
     */
    public void setCategoryInfo(int categoryNo, String id, String tbnFolder, String fileName, String downloadPath) {
        mCategoryInfo.setCategoryInfo(categoryNo, id, tbnFolder, fileName, downloadPath);
    }

    /**
     * ハイブリッドカテゴリー情報
     */
    public void setCategoryInfo(int categoryNo, int resourceId, String id, String thumbnailFolder, String downloadPath) {
        mCategoryInfo.setCategoryInfo(categoryNo, resourceId, id, thumbnailFolder, downloadPath);
    }

    /**
     * カテゴリー情報取得
     */
    public  CollageCategoryInfo getCategoryInfo() {
        return mCategoryInfo;
    }

    /**
     * アイテム情報設定
     */
    public void setItemInfoList(ArrayList<CollageItemInfo> itemInfoList) {
        // Keeps the caller's list itself, so later adds and removes here change that list. A null
        // list makes getItemInfoListSize return 0, but adding, removing or resetting then throws.
        mItemInfoList = itemInfoList;
    }
    /**
     * アイテム情報リセット
     */
    public void resetItemInfoList() {
        // Clears in place, which also empties a list passed in through setItemInfoList.
        mItemInfoList.clear();
    }
    /**
     * アイテム情報取得
     */
    public ArrayList<CollageItemInfo> getItemInfoList() {
        return mItemInfoList;
    }
    /**
     * アイテム情報サイズ
     */
    public  int getItemInfoListSize() {
        return (mItemInfoList != null)? mItemInfoList.size() : 0;
    }

    /**
     * アイテムキー設定
     */
    public void addItemName(ITEM_TYPE itemType, String key, String name, boolean isColor, boolean isPreset, boolean isAsset) {
        // Passes -1 for both int arguments of CollageItemInfo.
        mItemInfoList.add(new CollageItemInfo(itemType, -1, -1, key, name, isColor, isPreset, isAsset));
    }
    /**
     * カスタムアイテム情報追加(インデックス=0に追加)
     */
    public CollageItemInfo addItemCustom(String path) {
        CollageItemInfo itemInfo = new CollageItemInfo(ITEM_TYPE.ITEM_BACKGROUND, "CUSTOM", path);
        // Index 0 puts the entry before all existing ones; setItemCustom builds the same entry but
        // appends it.
        mItemInfoList.add(0, itemInfo);
        return itemInfo;
    }
    /**
     * カスタムアイテム情報設定(インデックス=末尾に追加)
     */
    public CollageItemInfo setItemCustom(String path) {
        CollageItemInfo itemInfo = new CollageItemInfo(ITEM_TYPE.ITEM_BACKGROUND, "CUSTOM", path);
        mItemInfoList.add(itemInfo);
        return itemInfo;
    }

    /*
     * アイテム情報追加
     */
    public void addItemInfo(CollageItemInfo itemInfo) {
        mItemInfoList.add(itemInfo);
    }
    /*
     * アイテム情報追加
     */
    public void addItemInfo(ITEM_TYPE itemType, CollageItemInfo itemInfo) {
        // Adds a new CollageItemInfo built from the given entry and item type, not the entry
        // itself.
        mItemInfoList.add(new CollageItemInfo(itemType, itemInfo));
    }
    /**
     * アイテム情報(色)追加
     */
    public void addItemColor(ITEM_TYPE itemType, int color) {
        mItemInfoList.add(new CollageItemInfo(itemType, color));
    }

    /**
     * アイテム削除
     */
    public void removeItem(String path) {
        // Stops at the first name match ignoring case, so later duplicates stay. Breaking right
        // after remove also keeps the loop from skipping the entry that shifts into this index.
        for (int idx=0; idx<mItemInfoList.size(); idx++) {
            if (mItemInfoList.get(idx).getItemName().equalsIgnoreCase(path)) {
                mItemInfoList.remove(idx);  //remove
                break;
            }
        }
    }

    /**
     * ファイルフォルダ設定
     */
    public void setFileFolder(String assetFolder) {
        mFileFolder = assetFolder;
    }
    /**
     * ファイルフォルダ取得
     */
    public String getFileFolder() {
        return mFileFolder;
    }
    /**
     * カスタムフォルダ設定
     */
    public void setCustomFolder(String assetFolder) {
        mCustomFolder = assetFolder;
    }
    /**
     * カスタムフォルダ取得
     */
    public String getCustomFolder() {
        return mCustomFolder;
    }
    /**
     * アセットフォルダ設定
     */
    public void setAssetFolder(String assetFolder) {
        mAssetFolder = assetFolder;
    }
    /**
     * アセットフォルダ取得
     */
    public  String getAssetFolder() {
        return mAssetFolder;
    }
    /**
     * 選択中アイテムの取得
     */
    public CollageItemInfo getSelectedItemInfo() {
        return mSelectedItemInfo;
    }
    /**
     * 選択中アイテムの設定
     */
    public void setSelectedItemInfo(CollageItemInfo item) {
        mSelectedItemInfo = item;
    }
    /**
     * 選択アイテムのチェック
     */
    public boolean isSelectedItemInfo(CollageItemInfo item) {
        boolean select = false;
        if (mSelectedItemInfo != null) {
            // A selected color matches any entry with the same color value. Other selections match
            // when key and name are equal ignoring case. With nothing selected the result is
            // false.
            if (mSelectedItemInfo.isColor()) {
                if (mSelectedItemInfo.getColor() == item.getColor()) {
                    return true;    // color 同じ
                }
            }
            else {
                if ((mSelectedItemInfo.getKey().equalsIgnoreCase(item.getKey()))
                    && mSelectedItemInfo.getName().equalsIgnoreCase(item.getName())) {
                    return true;    // 同じパス
                }
            }
        }
        return select;
    }

    /*
     * 新着の状態取得
     */
    public boolean isNewContents() {
        // The flag lives in the category info, and any setCategoryInfo call resets it to false.
        return mCategoryInfo.isNewContents();
    }
    /*
     * 新着の状態設定
     */
    public void setNewContents(boolean newContents) {
        mCategoryInfo.setNewContents(newContents);
    }

}
