/*
 * Shared base for collage items and options. It holds no state and only groups the enums for
 * category type and kind, item type and layout type, which subclasses use without qualification.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.contentitem;

/**
 * コラージュ生成の素材に関するデータを扱うクラス
 */
public class ContentItem {

    //レイアウトカテゴリータイプ
    public enum CATEGORY_TYPE {
            CATEGORY_HISTORY,
            CATEGORY_CUSTOM,
            CATEGORY_COLOR,
            CATEGORY_ITEM,
    }

    public enum CATEGORY_KIND {
            CATEGORY_UNDEFINED,
            CATEGORY_PRESET,
            CATEGORY_DOWNLOAD,
    }

    //アイテムタイプ
    public enum ITEM_TYPE {
        ITEM_LAYOUT,
        ITEM_STAMP,
        ITEM_BACKGROUND,
    }

    public enum LAYOUT_TYPE {
        LAYOUT_TIRING,
        ITEM_CHECKERED,
        ALL_BACKGROUND,
    }

    public ContentItem() {
    }

}
