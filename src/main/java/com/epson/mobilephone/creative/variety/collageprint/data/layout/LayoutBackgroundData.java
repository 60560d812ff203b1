/*
 * Describes one background choice: a plain color, a pattern image or a custom image. Its kind is
 * marked by a one-letter type or inferred from which file names are set, and custom entries use
 * category folder "CUSTOM". The size letter in background_file_size ("L" or "S") decides which
 * file name getImageFile and getPatternFileName yield, and setBackgroundPatternSize rewrites the
 * stored name to match. Path builders join downloadFolder, category and file names, while the load
 * methods hand paths and cache keys to CollageImageLoader. Layout, angle, scale and density
 * options are delegated to a CollageItemBackgroundOption.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;

import java.io.File;

/**
 * テンプレート情報の要素
 */
public class LayoutBackgroundData extends LayoutDrawData implements CollagePrint.CollagePrintDefine {

    String LOGTAG = "LayoutBackgroundData";
    private String backgroundThumbnailName = "";

    private String backgroundFileName = "";

    private String downloadFolder = "";

    private String categoryFolderName = "";


    private String thumbnailFolderName = "";

    private String backgroundImage = "";

    /**
     * "C" marks a color, "D" a pattern and "O" a custom image; empty means unset, and isTypeColor
     * then falls back to isColor.
     */
    private String type = "";

    /**
     * -1 is the unset value, which resetColor restores.
     */
    private int color = -1;

    private String layout = "";
    /**
     * Read as "L" or "S"; any other value makes getImageFile return the bare file name or null.
     */
    private String background_file_size = "";
    private String background_file_l = "";
    private String background_file_s = "";

    private String imageFolder = "";

    private LayoutPhotoData customImage;

    CollageItemBackgroundOption mBackgroundOption;

    public LayoutBackgroundData() {
        customImage = new LayoutPhotoData();
        mBackgroundOption = new CollageItemBackgroundOption();
    }

    /**
     * Field initializers still run, so backgroundThumbnailName and thumbnailFolderName stay empty
     * in the copy. backgroundImage is copied here because copyBackgroundTemplaate leaves it out.
     */
    public LayoutBackgroundData(LayoutBackgroundData templateCopy){
        copyBackgroundTemplaate(templateCopy);
        backgroundImage = new String( templateCopy.backgroundImage );

    }

    /**
     * Each string is rebuilt with new String, which throws NullPointerException if the source
     * field (including mId) is null. New option and photo objects are built from the source's own,
     * rather than assigning the same references.
     */
    public void copyBackgroundTemplaate(LayoutBackgroundData templateCopy ){

        backgroundFileName = new String( templateCopy.backgroundFileName );

        color = templateCopy.color;
        mBackgroundOption = new CollageItemBackgroundOption( templateCopy.mBackgroundOption);

        layout = new String( templateCopy.layout);
        background_file_size = new String( templateCopy.background_file_size);
        background_file_l = new String( templateCopy.background_file_l);
        background_file_s = new String( templateCopy.background_file_s);
        imageFolder = new String( templateCopy.imageFolder);

        categoryFolderName = new String(templateCopy.categoryFolderName);
        downloadFolder = new String( templateCopy.downloadFolder);

        type = new String( templateCopy.type);

        mId = new String( templateCopy.mId);

        customImage = new LayoutPhotoData( templateCopy.customImage);
    }

    public String getType() { return type; }
    public void setType( String newType) { type = newType; }
    public void setTypePattern() {type = "D";}
    /**
     * Setting the category folder to "CUSTOM" makes isCustom true, which switches getDataPath to
     * the custom path and stops setBackgroundPatternSize from renaming.
     */
    public void setTypeCustom() {type = "O";  setCategoryFolderName( "CUSTOM"); }
    public void setTypeColor() {type = "C";}
    public boolean isTypeColor() {

        // 種別が未設定のときはファイル名の有無で判定する
        if( type.isEmpty() ){
            return isColor();
        } else {
            return ( type.equalsIgnoreCase("C"));
        }
    }

    public boolean isTypePattern() {
        return ( type.equalsIgnoreCase("D"));
    }

    public boolean isTypeCustom() {
        return ( type.equalsIgnoreCase("O"));
    }

    public void setImageFolder(String folder){
        imageFolder = folder;

    }

    /**
     * With a file name set and size "L", the file name is returned when background_file_l is empty
     * or equal to it ignoring case; otherwise background_file_l is returned. "S" works the same
     * way with background_file_s, and any other size returns the file name. Without a file name,
     * "L" gives background_file_l, "S" gives background_file_s and anything else gives null. E.g.
     * name "g-L-00001", size "L" and file_l "g-L-00002" return "g-L-00002".
     */
    public String getImageFile() {
        if( backgroundFileName != null && !backgroundFileName.isEmpty() ) {

            if( background_file_size.equalsIgnoreCase("L") || background_file_size.equalsIgnoreCase("S")){

                if( background_file_size.equalsIgnoreCase("L")){
                    if( background_file_l.isEmpty() ) {
                        return backgroundFileName;
                    } else if( backgroundFileName.equalsIgnoreCase( background_file_l)) {
                        return backgroundFileName;
                    }
                } else if( background_file_size.equalsIgnoreCase("S")) {
                    if( background_file_s.isEmpty() ) {
                        return backgroundFileName;
                    } else if( backgroundFileName.equalsIgnoreCase( background_file_s)) {
                        return backgroundFileName;
                    }
                }
            } else {
                return backgroundFileName;
            }
        }

        if( background_file_size.equalsIgnoreCase("L")){
            return background_file_l;
        } else if( background_file_size.equalsIgnoreCase("S")) {
            return background_file_s;
        }

        return null;
    }

    /**
     * Can still return null when getImageFile finds no name for the current size.
     */
    public String getFileNameSmall() {
        if( background_file_s != null && !background_file_s.isEmpty()){
            return background_file_s;
        }

        return getImageFile();
    }

    /**
     * The size is stored even for custom entries, but only non-custom names are rewritten. E.g.
     * "g-S-00012" with "L" becomes "g-L-00012". The first two characters are always replaced by
     * "g-", and a name shorter than three characters throws.
     */
    public void setBackgroundPatternSize( String patternSize) {

        background_file_size = patternSize;

        if( !isCustom() ) {
            if( backgroundFileName != null && !backgroundFileName.isEmpty()) {
                String LorS = background_file_size;
                // 3文字目のサイズ指定を差し替える
                backgroundFileName = "g-" + LorS  +  backgroundFileName.substring(3);
            }
        }
    }

    public String getBackgroundPatternSize( ) {
        return background_file_size;
    }

    public boolean isLarge(){
        return background_file_size.equalsIgnoreCase( "L");
    }

    public boolean isSmall(){
        return background_file_size.equalsIgnoreCase( "S");
    }

    public boolean isBackgroundImage() {
        return ( !backgroundImage.isEmpty() );
    }

    /**
     * True as soon as downloadFolder holds any text.
     */
    public boolean isDownloadFormat() {
        return ( !downloadFolder.isEmpty() );
    }


    /**
     * True only when the small, large and main file names are all null or empty.
     */
    public boolean isColor() {
        if( background_file_s == null || background_file_s.isEmpty()) {
            if( background_file_l == null || background_file_l.isEmpty()) {
                if( backgroundFileName == null || backgroundFileName.isEmpty()) {
                    // 色
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isCustom() {
        return ( categoryFolderName.equalsIgnoreCase("CUSTOM") );
    }

    public int getColor() {
        return color;
    }

    /**
     * The key is "#background_" plus getImageFile(), which becomes "#background_null" when that
     * returns null. The empty third argument means no disk path, unlike loadBackgroundSmall.
     */
    public Bitmap loadBackground( Context context, String imageFolder, CollageCache cache) {

        String cachedKey = "#background_" + getImageFile();
        return CollageImageLoader.getBackgroundImage( context, imageFolder + File.separator + getImageFile(), "" , cachedKey ,cache);

    }

    public Bitmap loadBackgroundSmall( Context context, String imageFolder, String diskCaheFolder, CollageCache cache) {

        // Each small background has its own memory key; storage is kept apart by the disk
        // path savedPath.
        String cachedKey = "#background_small_" + getFileNameSmall();
        String savedPath = diskCaheFolder + File.separator+ getFileNameSmall();

        return CollageImageLoader.getBackgroundImage( context, imageFolder + File.separator + getFileNameSmall(), savedPath , cachedKey ,cache);

    }

    /**
     * Always requests the image at a fixed 640 by 640 from
     * CollageImageLoader.loadImageFromMediaStore.
     */
    public Bitmap loadBackgroundImage(Context context, String path, CollageCache cache) {
        context.getResources().getDisplayMetrics();

        int width = 640;
        int height = 640;

        return CollageImageLoader.loadImageFromMediaStore( path, width, height);
    }

    /**
     * imageFolder is passed as the image path itself and must have a name of at least two
     * characters. E.g. a path ending in "CB_abc_LF" with chacheName "S" gives key "CB_abc_SF", the
     * same form getCustomNameS builds.
     */
    public Bitmap loadBackgroundCustom( Context context, String imageFolder, String chacheName, CollageCache cache) {

        File cAve = new File( imageFolder);

        // ファイル名末尾2文字をサイズ指定に置き換えてキャッシュキーにする
        String cachedKey = cAve.getName();
        cachedKey = cachedKey.substring(0, cachedKey.length()-2);

        cachedKey = cachedKey + chacheName+ "F";

        return CollageImageLoader.getBackgroundImage( context, imageFolder  , "" , cachedKey ,cache);

    }


    /**
     * target becomes the cache key and imageFolder the image path.
     */
    public Bitmap loadBackgroundPatternFormat( Context context, String imageFolder, String target, String chacheName, CollageCache cache) {

        return CollageImageLoader.getBackgroundImage( context, imageFolder, "" , target ,cache);

    }

    /**
     * downloadFolder is joined to thumbnailFolderName with no separator, and the file is always
     * the "g-S-" form of the thumbnail name.
     */
    public String getThumbnailPath() {
        return downloadFolder + thumbnailFolderName + File.separator + categoryFolderName + File.separator + "g-S-" + backgroundThumbnailName;
    }

    public String getBackgroundThumbnailName() {
        return backgroundThumbnailName;
    }

    public void setBackgroundThumbnailName(String backgroundThumbnailName) {
        this.backgroundThumbnailName = backgroundThumbnailName;
    }

    public String getBackgroundFileName() {
        return backgroundFileName;
    }

    /**
     * Non-custom names drop their first four characters, e.g. "g-L-00012.png" gives "00012.png".
     * Custom names are returned whole, and an empty or null name gives "".
     */
    public String getBackgroundName() {
        if( backgroundFileName != null && !backgroundFileName.isEmpty()) {
            if (isCustom()) {
                return backgroundFileName;
            } else {
                return backgroundFileName.substring(4);
            }
        } else {
            return "";
        }

    }

    /**
     * Non-custom names yield characters 4 to 8, e.g. "00012" from "g-L-00012.png", so they need at
     * least nine characters.
     */
    public String getBackgroundNameID() {
        if( backgroundFileName != null && !backgroundFileName.isEmpty()) {
            if (isCustom()) {
                return backgroundFileName;
            } else {
                return backgroundFileName.substring(4,9);
            }
        } else {
            return "";
        }

    }

    public void setBackgroundFileName(String backgroundFileName) {
        this.backgroundFileName = backgroundFileName;
    }

    public String getDownloadFolder() {
        return downloadFolder;
    }

    public void setDownloadFolder(String downloadFolder) {
        this.downloadFolder = downloadFolder;
    }

    public String getCategoryFolderName() {
        return categoryFolderName;
    }

    public void setCategoryFolderName(String categoryFolderName) {
        this.categoryFolderName = categoryFolderName;
    }


    public String getDataPath( ) {
        if( isCustom() ){
            return getCustomPath();
        } else {
            return getPatternPath();
        }
    }

    /**
     * E.g. downloadFolder "d/", name "abc" and size "L" give "d/CB_abc_LF"; downloadFolder is
     * prepended with no separator.
     */
    public String getCustomPath(   ) {
        return downloadFolder + "CB_" + backgroundFileName + "_"  +  background_file_size + "F" ;
    }

    public String getCustomPathI() { return downloadFolder + getCustomNameI();}
    public String getCustomPathL() { return downloadFolder + getCustomNameL();}
    public String getCustomPathS() { return downloadFolder + getCustomNameS();}
    public String getCustomPathJ() { return downloadFolder + getCustomNameJ();}

    /**
     * The four variants differ only in the letter before the final "F", matching the key form
     * built by loadBackgroundCustom.
     */
    public String getCustomNameI() { return "CB_" + backgroundFileName + "_IF" ;}
    public String getCustomNameL() { return "CB_" + backgroundFileName + "_LF" ;}
    public String getCustomNameS() { return "CB_" + backgroundFileName + "_SF" ;}
    public String getCustomNameJ() { return "CB_" + backgroundFileName + "_JF" ;}

    public String getImagePath( ) {
        return downloadFolder + backgroundImage;
    }

    /**
     * The category folder is appended to downloadFolder with no separator, and the file name comes
     * from getPatternFileName.
     */
    public String getPatternPath( ) {
        // ファイルが無ければ別の拡張子のパスを返す
        String patternPath =  downloadFolder + categoryFolderName + File.separator + getPatternFileName();
        if(CollageImageInfo.isExists(patternPath)) {
            return patternPath ;
        } else {
            return CollageImageInfo.changeImageExt( patternPath);
        }
    }

    /**
     * Unlike setBackgroundPatternSize, this keeps the first two characters and leaves the stored
     * name unchanged; "g-S-00012" with size "L" gives "g-L-00012".
     */
    public String getPatternFileName() {
        return backgroundFileName.substring(0, 2) + background_file_size + backgroundFileName.substring(3);
    }

    public String getThumbnailFolderName() {
        return thumbnailFolderName;
    }

    public void setThumbnailFolderName( String thumbnailFolderName ) {
        this.thumbnailFolderName = thumbnailFolderName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void resetColor() {
        color = -1 ;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getBackground_file_size() {
        return background_file_size;
    }

    public void setBackground_file_size(String background_file_size) {
        this.background_file_size = background_file_size;
    }

    public String getBackground_file_l() {
        return background_file_l;
    }

    public void setBackground_file_l(String background_file_l) {
        this.background_file_l = background_file_l;
    }

    public String getBackground_file_s() {
        return background_file_s;
    }

    public void setBackground_file_s(String background_file_s) {
        this.background_file_s = background_file_s;
    }

    public String getImageFolder() {
        return imageFolder;
    }

    public CollageItemBackgroundOption getBackgroundOption() {
        return mBackgroundOption;
    }

    public void setBackgroundOption( CollageItemBackgroundOption option) {
        mBackgroundOption = option;
    }

    /**
     * The option accessors all delegate to mBackgroundOption, so they throw NullPointerException
     * after setBackgroundOption(null).
     */
    public void setOptionLayout( String layout) { mBackgroundOption.setOptionLayout( layout);}

    public String getOptionLayout( ) {return mBackgroundOption.getOptionLayout(); }

    public void setOptionAngle( float  angle) { mBackgroundOption.setOptionAngle( angle);}

    public void setOptionAngleR90() { mBackgroundOption.setOptionAngleR90(); }

    public float getOptionAngle( ) {return mBackgroundOption.getOptionAngle(); }

    public void setOptionScale( float  scale) { mBackgroundOption.setOptionScale( scale);}

    public float getOptionScale( ) {return mBackgroundOption.getOptionScale(); }

    public void setOptionDensity( float  density) { mBackgroundOption.setOptionDensity( density);}

    public float getOptionDensity( ) {return mBackgroundOption.getOptionDensity(); }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * A non-empty value makes isBackgroundImage true, and getImagePath appends it to
     * downloadFolder.
     */
    public void seBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public LayoutPhotoData getCustomImage() {
        return customImage;
    }

    public void setCustomImage( LayoutPhotoData customImage) {
        this.customImage = customImage;
    }

    public void setOptionCustomDefalt() {
        mBackgroundOption.setDensityDefaultCustom();
        mBackgroundOption.reset();

    }


}
