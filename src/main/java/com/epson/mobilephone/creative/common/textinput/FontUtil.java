/*
 * Holds the fixed catalogue of fonts offered for text input and turns font keys into Typefaces.
 * getFontList builds the picker list once from ASSET_FONTS and then DEVICE_FONTS, keeping only
 * entries whose Typeface loads, and caches it in a static field for every later call.
 * getNameToFont and getDefaultFont resolve a key through hard-coded paths, while getFontInfo looks
 * the key up in the two arrays. Asset fonts become loadable by path only after their provider has
 * copied them into internal storage, which building the list does.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;

public class FontUtil
{
    // Name of Font
    public static String Default = "Default";
    /**
     * These keys double as file names under /system/fonts or the internal files directory;
     * FontListAdapter matches the same literals, so a renamed key must change there too.
     */
    public static String Motoya = "MTLmr3m.ttf";
    public static String Nikumaru = "07にくまるフォント.otf";
    public static String Oshigo = "oshigo.otf";
    public static String DroidSerif = "DroidSerif-Regular.ttf";
    public static String DroidSansMono = "DroidSansMono.ttf";
    public static String DroidSans = "DroidSans.ttf";
    public static String Roboto = "Roboto-Regular.ttf";

    /////// Font cp_print ////////
    static final String GakusanMarugo = "EP_mrp_GMaruGo-B.ttf";
    static final String Seibiminato = "NIS_MAN7P.ttf";
    //////////////////////////////
    private static final String SYSTEM_FONT_PATH = "/system/fonts";

    // アセットから内部ストレージへコピーして使うフォント
    private static final FontInfo[] ASSET_FONTS = new FontInfo[]{
            new FontInfo("oshigo.otf",
                         "Oshigo",
                         new FontInfo.InternalStorageTypefaceProvider(null),
                         true, //日本語対応
                         false),
            new FontInfo("07にくまるフォント.otf",
                         "Nikumaru Font",
                         new FontInfo.InternalStorageTypefaceProvider(null),
                         true,
                         false),
    };

    // 端末のフォント
    private static final FontInfo[] DEVICE_FONTS = new FontInfo[]{
            new FontInfo(Default,
                         "標準フォント",
                         new FontInfo.TypefaceProvider(){
                             @Override
                             public Typeface getTypeface(Context context, String keyName) {
                                 return Typeface.DEFAULT;
                             }
                         },
                         true,
                         false),
            new FontInfo(DroidSerif,
                         "Droid Serif",
                         new FontInfo.AbsolutePathTypefaceProvider(SYSTEM_FONT_PATH),
                         false,
                         false),
            new FontInfo(DroidSansMono,
                         "Droid Sans Mono",
                         new FontInfo.AbsolutePathTypefaceProvider(SYSTEM_FONT_PATH),
                         false,
                         false),
            new FontInfo(Roboto,
                         "Robot",
                         new FontInfo.AbsolutePathTypefaceProvider(SYSTEM_FONT_PATH),
                         false,
                         false),
            new FontInfo(Motoya,
                         "モトヤLマルベリ3等幅",
                         new FontInfo.AbsolutePathTypefaceProvider(SYSTEM_FONT_PATH),
                         false,
                         false )

    };

    /**
     * Built once by getFontList and kept for the life of the process; later calls return this same
     * mutable list, so a change made by one caller is seen by all.
     */
    private static ArrayList<TextFontItem> fontlist;
    /**
     * Serves both as the insertion index of the Default entry in fontlist and as its position in
     * DEVICE_FONTS, so that entry must stay first in the array.
     */
    private static final int DEFAULT_FONT_INDEX = 0;

    /**
     * Returns the shared array itself, not a copy, so callers must not replace its elements.
     */
    static FontInfo[] getCardPrintFontInfo(){
        return ASSET_FONTS;
    }

    /**
     * フォントリスト取得
     *
     * @param context
     * @return
     */
    public static ArrayList<TextFontItem> getFontList(Context context) {
        // フォントリストを取得済みならそれを返す
        if (fontlist != null) return fontlist;

        // フォントリスト作成
        fontlist = new ArrayList<>();

        // Asset fonts go in first and the Default entry is inserted at index 0 when DEVICE_FONTS
        // is reached, so with every font loadable the order is Default, Oshigo, Nikumaru Font,
        // Droid Serif, Droid Sans Mono, Robot, then the Motoya entry.
        for(FontInfo fontInfo : ASSET_FONTS){ addFontIfValid(context, fontlist, fontInfo); }
        for(FontInfo fontInfo : DEVICE_FONTS){ addFontIfValid(context, fontlist, fontInfo); }

        return fontlist;
    }

    private static void addFontIfValid(Context context, ArrayList<TextFontItem> result, FontInfo fontInfo){

        // Loading the typeface copies asset fonts into internal storage as a side effect; entries
        // whose typeface is null, such as a system font file absent on the device, are left out.
        Typeface ty = fontInfo.getTypeface(context);
        if(ty != null){
            if (fontInfo.getKeyName().equals(Default)) {
                // DEFAULT
                result.add(DEFAULT_FONT_INDEX,
                           new TextFontItem(ty,
                                            fontInfo.getDisplayName(),
                                            fontInfo.isContainedJapanese(),
                                            fontInfo.getKeyName()));
            } else {
                result.add(new TextFontItem(ty,
                                            fontInfo.getDisplayName(),
                                            fontInfo.isContainedJapanese(),
                                            fontInfo.getKeyName()));
            }
        }
    }

    public static Typeface getDefaultFont(Context context, MRSticker.MRFunctionType type) {
        // The type argument is not used; the result is getNameToFont for the Default key, which is
        // Typeface.DEFAULT.
        Typeface typeface = getNameToFont(context, getDefaultFontName());
        return typeface;
    }

    public static String getDefaultFontName(){
        return DEVICE_FONTS[DEFAULT_FONT_INDEX].getKeyName();
    }

    static Typeface getFont(String filename) {

        String usePath = filename;
        Typeface ret = null;

        File file = new File(usePath);

        //ファイルが無い場合はnullを返す
        if (!file.exists()) {
            // A missing file gives null instead of reaching Typeface.createFromFile; the providers
            // and getNameToFont rely on this null to mean the font is unavailable.
            return ret;
        }
        ret = Typeface.createFromFile(usePath);
        return ret;
    }



    public static Typeface getNameToFont(Context context, String fontname) {
        // Matching here ignores case, unlike findFontInfoFromArray, and an unknown name gives
        // null. Asset fonts are read from the root of the files directory, where
        // InternalStorageTypefaceProvider(null) copies them; this method copies nothing, so they
        // resolve only after a provider has run, for example during getFontList.
        String fontFolderName = context.getFilesDir().getPath();
        Typeface ret = null;
        if (fontname.equalsIgnoreCase(Default)) {
            ret = Typeface.DEFAULT;
        } else if (fontname.equalsIgnoreCase(DroidSerif)) {
            ret = getFont("/system/fonts/DroidSerif-Regular.ttf");
        } else if (fontname.equalsIgnoreCase(DroidSansMono)) {
            ret = getFont("/system/fonts/DroidSansMono.ttf");
        } else if (fontname.equalsIgnoreCase(Roboto)) {
            ret = getFont("/system/fonts/Roboto-Regular.ttf");
        } else if (fontname.equalsIgnoreCase(Motoya)) {
            ret = getFont("/system/fonts/MTLmr3m.ttf");
        } else if (fontname.equalsIgnoreCase(Nikumaru)) {
            ret =  getFont(fontFolderName + "/07にくまるフォント.otf");
        } else if (fontname.equalsIgnoreCase(Oshigo)) {
            ret = getFont(fontFolderName + "/oshigo.otf");
        }
        return ret;
    }

    // キー名からFontInfoを取得する。
    public static FontInfo getFontInfo(String fontName){
        // ASSET_FONTS is searched first, so its entry wins if a key is in both arrays; null means
        // the key is in neither.
        FontInfo ret = findFontInfoFromArray(ASSET_FONTS, fontName);
        if(ret != null){ return ret; }
        return findFontInfoFromArray(DEVICE_FONTS, fontName);
    }

    private static Typeface getFontInAssets(Context context, FontInfo[] fontandtags, String keyname){
        FontInfo targetFontInfo = findFontInfoFromArray(fontandtags, keyname);
        if(targetFontInfo == null){ return null; }
        return targetFontInfo.getTypeface(context);
    }

    private static FontInfo findFontInfoFromArray(FontInfo[] fontInfos, String keyName){
        for(FontInfo fontInfo : fontInfos){
            // The comparison is exact and case-sensitive; a null keyName throws
            // NullPointerException.
            if(keyName.equals(fontInfo.getKeyName())){ return fontInfo; }
        }
        return null;
    }
}
