/*
 * Describes one collage material (a layout, stamp or background) by its type, icon and resource
 * ids, category and name, plus a color for plain-color items. Every constructor goes through init,
 * which clears the custom option and gives background items a fresh background option, while other
 * types get none. Most getters build strings from the name and category: file and thumbnail names,
 * a name without extension, and a layout JSON path. Three flags mark new, newly downloaded and
 * deletable contents, and they can be changed after construction.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.contentitem;

import android.graphics.Color;

import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;

import java.io.File;

public class CollageItemInfo extends ContentItem {

    //アイテムタイプ
    private ITEM_TYPE mItemType = null;

    //アイテムのアイコン
    private int mIconId = 0;
    //アイテムのリソースID
    private int mResourceId = 0;
    //アイテムの固有名
    private String mItemName = null;
    //アイテムのカテゴリー
    private String mItemCategory = null;

    //カスタムカラーマップ
    private int mColor = 0;
    /**
     * Null until setCustomOption is called, and isCustom reports whether it is set.
     */
    private CollageItemCustomOption mCustomOption = null;

    //アイテムオプション
    private CollageItemOption mItemOption = null;

    //新着フラグ
    private boolean mNewContents = false;
    //新規ダウンロードフラグ
    private boolean mDownloadContents = false;
    //ダウンロードコンテンツ削除フラグ
    private boolean mDeleteContents = false;


    /**
     * Copies another item's category, name, ids and color under a possibly different type; the
     * three content flags start false and the custom option is not carried over.
     */
    public CollageItemInfo(ITEM_TYPE itemType, CollageItemInfo itemInfo) {
        super();
        init(itemType, itemInfo.getIconId(), itemInfo.getResourceId(), itemInfo.getKey(), itemInfo.getName(), itemInfo.getColor(), false, false, false);
    }

    /**
     * An empty category and name make this a plain-color item, so isColor returns true and
     * isCustomBackground returns false.
     */
    public CollageItemInfo(ITEM_TYPE itemType, int color) {
        super();
        init(itemType, -1, -1, "", "", color, false, false, false);
    }

    public CollageItemInfo(ITEM_TYPE itemType, String category, String filename) {
        super();
        init(itemType, -1, -1, category, filename, 0, false, false, false);
        // A background in the CUSTOM category, in any letter case, starts from the custom default
        // density. init has already created a background option for every background, so the cast
        // holds.
        if(mItemType.equals(ITEM_TYPE.ITEM_BACKGROUND) && category.equalsIgnoreCase("CUSTOM")) {
            if(mItemOption != null) {
                ((CollageItemBackgroundOption)mItemOption).setDensityDefaultCustom();
                ((CollageItemBackgroundOption)mItemOption).reset();
            }
        }
    }

    public CollageItemInfo(ITEM_TYPE itemType, String category, String filename, int color) {
        super();
        init(itemType, -1, -1, category, filename, color, false, false, false);
    }

    public CollageItemInfo(ITEM_TYPE itemType, int iconId, int resourceId, String itemCategory, String itemName, boolean isNewContents, boolean isDownloadContents, boolean isDeleteContents) {
        super();
        init(itemType, iconId, resourceId, itemCategory, itemName, 0, isNewContents, isDownloadContents, isDeleteContents);
    }

    private void init(ITEM_TYPE itemType, int iconId, int resourceId, String itemCategory, String itemName, int color, boolean isNewContents, boolean isDownloadContents, boolean isDeleteContents) {
        mItemType = itemType;

        mIconId = iconId;
        mResourceId = resourceId;
        mItemCategory = itemCategory;
        mItemName = itemName;

        mColor = color;
        mCustomOption = null;

        // Only backgrounds get an item option by default; other types can still be given one
        // through setItemOption.
        if(mItemType.equals(ITEM_TYPE.ITEM_BACKGROUND)) {
            mItemOption = new CollageItemBackgroundOption();
        }
        else {
            mItemOption = null;
        }

        mNewContents = isNewContents;
        mDownloadContents = isDownloadContents;
        mDeleteContents = isDeleteContents;
    }

    //アイテムタイプ取得
    public ITEM_TYPE getType() {
        return mItemType;
    }

    //アイテムタイプ（文字列）取得
    public String getTypeString() {
        // Returns the enum constant's name, for example ITEM_STAMP, or null when no type is set.
        if(mItemType != null) {
            return mItemType.name();
        }
        return null;
    }

    //アイテムタイプチェック
    public boolean isTypeLayout() {
        if((mItemType != null) && mItemType.equals(ITEM_TYPE.ITEM_LAYOUT)) {
            return true;
        }
        return false;
    }

    public boolean isTypeStamp() {
        if((mItemType != null) && mItemType.equals(ITEM_TYPE.ITEM_STAMP)) {
            return true;
        }
        return false;
    }

    public boolean isTypeBackground() {
        if((mItemType != null) && mItemType.equals(ITEM_TYPE.ITEM_BACKGROUND)) {
            return true;
        }
        return false;
    }

    //アイテムのアイコンを取得
    public int getIconId() {
        return mIconId;
    }

    //アイテムのリソースIDを取得
    public int getResourceId() {
        return mResourceId;
    }

    //ファイル取得用に使用 DL等で使用する名前はIDとする
    public String getId() {
        // Hands the stored name to CollageImageLoader for conversion; getName, getItemName and
        // getCustomId return the same name unchanged.
        return CollageImageLoader.getName(mItemName);
    }

    //アイテムの固有名を取得
    public String getName() {
        return mItemName;
    }

    /**
     * For a name X this returns CB_X_LF. The small file and thumbnail file variants both end in
     * _SF, and only the thumbnail key uses _TF.
     */
    public String getBackgroundItemFileNameL() {
        return "CB_" + getName() + "_LF";
    }

    public String getBackgroundItemFileNameS() {
        return "CB_" + getName() + "_SF";
    }

    public String getBackgroundItemThumbnailFileName() {
        return "CB_" + getName() + "_SF";
    }

    public String getBackgroundItemThumbnailKeyName() {
        return "CB_" + getName() + "_TF";
    }

    public String getBackgroundItemThumbnailName() {
        return getName() + File.separator + getBackgroundItemThumbnailFileName();
    }

    //拡張子を除いた名前を取得
    public String getShortName() {
        // A dot at index 0 is not treated as the start of an extension, so .etdx stays whole while
        // a.b.png becomes a.b; a null name throws here.
        String shortName = new String(mItemName);
        int index = shortName.lastIndexOf('.');
        if(0 < index) {
            shortName = shortName.substring(0, index);
        }
        return shortName;
    }

    public String getCompressName() {
        // Swaps the extension, so photo.png gives photo.etdx.
        return getShortName() + ".etdx";
    }

    //カスタムの固有名を取得
    public String getCustomId() {
        return mItemName;
    }

    //背景の固有名を取得
    public String getBackgroundName() {
        // A non-custom name yields the five characters at indexes 4 to 8, so abcdefghij gives
        // efghi; a name shorter than nine characters throws.
        if(isCustomBackground()) {
            return mItemName;
        }
        else {
            return mItemName.substring(4, 9);
        }
    }

    //サムネイルの固有名を取得
    public String getThumbnailName() {
        // Replaces the third character with S, so ABCDEF becomes ABSDEF; a non-empty name shorter
        // than three characters throws.
        if((mItemName != null) && !mItemName.isEmpty()) {
            return mItemName.substring(0,2) +"S"+ mItemName.substring(3);
        }
        return mItemName;
    }

    //アイテムのカテゴリーを取得
    public String getKey() {
        // Reads the same field as getItemCategory.
        return mItemCategory;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isColor() {
        // Color items are recognised only by an empty name, and a null name throws.
        if(mItemName.isEmpty()) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isColorWhite() {
        if(isColor() && (mColor == Color.WHITE)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isCustomBackground() {
        // Depends only on the category, unlike isCustom, which checks the custom option.
        if(mItemCategory.equalsIgnoreCase("CUSTOM")) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isCustom() {
        if(mCustomOption != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public CollageItemCustomOption getCustomOption() {
        return mCustomOption;
    }

    public void setCustomOption(CollageItemCustomOption customOption) {
        mCustomOption = customOption;
    }

    public CollageItemOption getItemOption() {
        return mItemOption;
    }

    public void setItemOption(CollageItemOption itemOption) {
        mItemOption = itemOption;
    }

    public boolean isNewContents() {
        return mNewContents;
    }

    public void setNewContents(boolean newContents) {
        mNewContents = newContents;
    }

    public boolean isDownloadContents() {
        return mDownloadContents;
    }

    public void setDownloadContents(boolean downloadContents) {
        mDownloadContents = downloadContents;
    }

    public boolean isDeleteContents() {
        return mDeleteContents;
    }

    public void setDeleteContents(boolean deleteContents){
        mDeleteContents = deleteContents;
    }

    //アイテムのカテゴリを取得
    public String getItemCategory() {
        return mItemCategory;
    }

    //アイテムの固有名を取得
    public String getItemName() {
        return mItemName;
    }

    public String getLayoutJsonFolder() {
        // The name must contain a dot, because lastIndexOf returns -1 otherwise and substring
        // throws. Category cat and name x.png give cat/x, and getLayoutJsonPath then gives
        // cat/x/_info.json.
        return mItemCategory + File.separator + mItemName.substring(0, mItemName.lastIndexOf(".")); //JSONファイル格納先のフォルダ名
    }

    public String getLayoutJsonPath() {
        return getLayoutJsonFolder() + File.separator + "_info.json";
    }

    public boolean isItemCategoryTemplate() {
        // An id containing any of these three markers is not a template, and every other id is
        // one; getId is evaluated once per check.
        if(getId().contains("LA_S") || getId().contains("LA_T") || getId().contains("DL_0")) {
            return false;
        }
        return true;
    }

}
