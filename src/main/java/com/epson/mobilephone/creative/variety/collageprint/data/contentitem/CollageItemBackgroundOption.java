/*
 * Holds the options for a background item: rotation angle, tiling or checkered layout, scale and
 * density. Density resets to a default that is either the normal or the custom value, and
 * isOverDensity compares the current density with that default. The one-letter codes C and T
 * convert to and from the layout type.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.contentitem;

public class CollageItemBackgroundOption extends CollageItemOption {

    private static final float OPTION_DENSITY_STEP = 10.0f;

    private static final float OPTION_SIZE_STEP = 0.1f;
    /**
     * reset restores the scale to this value; setOptionScale stores any value as given.
     */
    private static final float OPTION_SIZE_DEFAULT = 1.0f;
    private static final float OPTION_SIZE_MIN = 0.5f;
    private static final float OPTION_SIZE_MAX = 1.5f;

    private static final float OPTION_DENSITY_DEFAULT_NORMAL = 100.0f;  // 通常のデフォルト密度
    private static final float OPTION_DENSITY_DEFAULT_CUSTOM = 50.0f;   // カスタムのデフォルト密度
    private static final float OPTION_DENSITY_DARKLY = 100.0f;  // 濃い密度(タイリング、チェック)
    private static final float OPTION_DENSITY_THINLY = 10.0f;   // 薄い密度(タイリング、チェック)
    private float mAngle;   // 角度
    private ContentItem.LAYOUT_TYPE mLayoutType; // レイアウト種別
    private float mScale;    // 拡大率
    private float mDensity; // 密度(Tiring用)
    /**
     * The constructor sets this before calling reset, because reset copies it into mDensity; in
     * the other order density would start at 0.
     */
    private float mDensityDefault;  // デフォルト密度


    /**
     * オプション設定
     */
    public CollageItemBackgroundOption() {
        // 密度デフォルトの設定
        setDensityDefaultNormal();
        // 設定のリセット
        reset();
    }
    /*
     * コピー
     */
    public CollageItemBackgroundOption(CollageItemBackgroundOption option) {
        mAngle = option.mAngle;
        // valueOf(name()) resolves to the same constant; a null layout type in the source throws
        // NullPointerException.
        mLayoutType = ContentItem.LAYOUT_TYPE.valueOf(option.mLayoutType.name());
        mScale = option.mScale;
        mDensity = option.mDensity;
        mDensityDefault = option.mDensityDefault;
    }

    // -- タイリング、チェック画像用 --
    /**
     * 密度デフォルト設定(NORMAL)
     */
    public void setDensityDefaultNormal() {
        mDensityDefault = OPTION_DENSITY_DEFAULT_NORMAL;
    }
    /**
     * 密度デフォルト設定(CUSTOM)
     */
    public void setDensityDefaultCustom() {
        // Changes only the default; mDensity keeps its value until reset runs.
        mDensityDefault = OPTION_DENSITY_DEFAULT_CUSTOM;
    }
    /**
     * デフォルト密度チェック
     */
    public boolean isOverDensity() {
        // Example: with the custom default 50, density 60 is over and 50 is not.
        if (mDensity > mDensityDefault) {
            return true;
        }
        return false;
    }
    /**
     * 設定のリセット
     */
    public void reset() {
        mAngle = 0.0f;
        mLayoutType = ContentItem.LAYOUT_TYPE.LAYOUT_TIRING;
        mScale = CollageItemBackgroundOption.OPTION_SIZE_DEFAULT;
        // Uses whichever default is set at the time of the call.
        mDensity = mDensityDefault;
    }

// --------
    /**
     * オプションアングル取得
     */
    public float getOptionAngle() {
        return mAngle;
    }
    /**
     * オプションアングル設定
     */
    public void setOptionAngle(float angle) {
        mAngle = angle;
    }
    /**
     * オプションアングル＋９０設定
     */
    public void setOptionAngleR90() {
        mAngle += 90.0f;
        // Steps through 0, 90, 180, 270 and back to 0. Any sum of 360 or more becomes 0, so an
        // angle of 300 goes to 0, not 30.
        if (mAngle>=360.0f) {
            mAngle = 0.0f;  // 0度に戻す
        }
    }

    /*
     * Layout名取得
     */
    public String getLayoutName() {
        if (mLayoutType != null) {
            return mLayoutType.name();
        }
        return null;
    }
    /**
     * Layoutタイプ取得
     */
    public ContentItem.LAYOUT_TYPE getLayoutType() {
        return mLayoutType;
    }
    /**
     * Layoutタイプ設定
     */
    public void setLayoutType(ContentItem.LAYOUT_TYPE type) {
        mLayoutType = type;
    }
    /**
     * Layoutタイプ設定(String)
     */
    public void setLayoutName(String layoutType) {
        // Needs an exact constant name and throws IllegalArgumentException for any other string.
        mLayoutType = ContentItem.LAYOUT_TYPE.valueOf(layoutType);
    }

    /**
     * オプションレイアウト設定
     */
    public void setOptionLayout(String layout) {
        // "C" in either case selects checkered; any other string, "T" included, selects tiling,
        // and null throws.
        if (layout.equalsIgnoreCase("C")) {
            mLayoutType = ContentItem.LAYOUT_TYPE.ITEM_CHECKERED;
        }
        else {
            mLayoutType = ContentItem.LAYOUT_TYPE.LAYOUT_TIRING;
        }
    }

    /**
     * オプションレイアウト設定
     */
    public void setOptionLayout(ContentItem.LAYOUT_TYPE type) {
        mLayoutType = type;
    }

    /**
     * オプションレイアウト取得
     */
    public String getOptionLayout() {
        // Inverse of setOptionLayout(String): checkered gives "C" and every other type gives "T".
        if (mLayoutType.equals(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED)) {
            return "C";
        }
        return "T";
    }

    /**
     * オプションスケール取得
     */
    public float getOptionScale() {
        return mScale;
    }
    /**
     * オプションスケール設定
     */
    public void setOptionScale(float scale) {
        mScale = scale;
    }

    /**
     * オプション密度取得
     */
    public float getOptionDensity() {
        return mDensity;
    }
    /**
     * オプション密度設定
     */
    public void setOptionDensity(float density) {
        mDensity = density;
    }

    // -- Tiring用 --
    /**
     * Layoutタイプチェック
     */
    public boolean isLayoutTiring() {
        // Like getOptionLayout, this throws NullPointerException if the layout type was set to
        // null.
        if (mLayoutType.equals(ContentItem.LAYOUT_TYPE.LAYOUT_TIRING)) {
            return true;
        }
        return false;
    }
    /**
     * Layoutタイプチェック
     */
    public boolean isLayoutCheckered() {
        if (mLayoutType.equals(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED)) {
            return true;
        }
        return false;
    }
}
