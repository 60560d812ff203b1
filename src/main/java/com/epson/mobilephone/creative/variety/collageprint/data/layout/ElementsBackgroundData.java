/*
 * Groups the background choices into four lists: mLayoutBackgroundHistry, plain colors, patterns
 * and custom images. It resolves background names against those lists, or against the preset and
 * download contents catalogs inherited from ElementsData. setBackgroundPatternSize pushes one size
 * letter into every non-color entry of the color, pattern and custom lists.
 * getLayoutBackgroundData looks a name up across all four lists. getPathPresetContents and
 * getPathDownloadContents turn a name into a pair of large and small image paths taken from the
 * matching catalog category.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.File;
import java.util.ArrayList;

public class ElementsBackgroundData extends ElementsData{

    /**
     * Searched first by getLayoutBackgroundData, so a match here wins over the same name in the
     * other lists.
     */
    public ArrayList<LayoutBackgroundData> mLayoutBackgroundHistry;
    public ArrayList<LayoutBackgroundData> mLayoutBackgroundColor;
    public ArrayList<LayoutBackgroundData> mLayoutBackgroundPattern;
    public ArrayList<LayoutBackgroundData> mLayoutBackgroundCustom;

    public ElementsBackgroundData(){

    }

    public ElementsBackgroundData(ArrayList<LayoutBackgroundData> histryData,
                                  ArrayList<LayoutBackgroundData> colorData,
                                  ArrayList<LayoutBackgroundData> patternData,
                                  ArrayList<LayoutBackgroundData> customData,
                                  LayoutContentsData mPresetBgData,
                                  LayoutContentsData mDownloadBgData) {
        mLayoutBackgroundHistry = histryData;
        mLayoutBackgroundColor = colorData;
        mLayoutBackgroundPattern = patternData;
        mLayoutBackgroundCustom = customData;
        setPresetContentsData(mPresetBgData);
        setDownloadContentsData(mDownloadBgData);

    }

    /**
     * mLayoutBackgroundHistry is not passed on here, so its entries keep whatever size they
     * already had.
     */
    public void setBackgroundPatternSize(String patternSize) {
        setBackgroundPatternSize( patternSize, mLayoutBackgroundColor);
        setBackgroundPatternSize( patternSize, mLayoutBackgroundPattern);
        setBackgroundPatternSize( patternSize, mLayoutBackgroundCustom);
    }

    private void setBackgroundPatternSize(String patternSize, ArrayList<LayoutBackgroundData> target){
        // 色だけの背景はサイズを持たないので対象外
        if( target != null) {
        	for( LayoutBackgroundData obj: target) {
        		if( !obj.isColor() ) {
        			obj.setBackgroundPatternSize( patternSize);
        		}
        	}
        }
    }

    /**
     * Builds both size variants by replacing the character at index 2, e.g. "g-S-00012" gives
     * "g-L-00012" and "g-S-00012". It then scans history, color, pattern and custom in that order
     * and returns the first entry whose large name equals the L form or whose small name equals
     * the S form, or null if none matches. A name shorter than three characters throws
     * StringIndexOutOfBoundsException.
     */
    public LayoutBackgroundData getLayoutBackgroundData(String bgName){

        String LbgName = bgName.substring(0, 2) + "L" + bgName.substring(3);
        String SbgName = bgName.substring(0, 2) + "S" + bgName.substring(3);

        if (mLayoutBackgroundHistry != null) {
            for (LayoutBackgroundData obj : mLayoutBackgroundHistry) {
                if (LbgName.equals(obj.getBackground_file_l()) || SbgName.equals(obj.getBackground_file_s())) {
                    return obj;
                }
            }
        }

        if( mLayoutBackgroundColor != null) {
            for( LayoutBackgroundData obj: mLayoutBackgroundColor) {
                if( LbgName.equals( obj.getBackground_file_l()) || SbgName.equals( obj.getBackground_file_s())) {
                    return obj;
                }
            }
        }

        if( mLayoutBackgroundPattern != null) {
            for( LayoutBackgroundData obj: mLayoutBackgroundPattern) {
                if( LbgName.equals( obj.getBackground_file_l()) || SbgName.equals( obj.getBackground_file_s())) {
                    return obj;
                }
            }
        }

        if( mLayoutBackgroundCustom != null) {
            for( LayoutBackgroundData obj: mLayoutBackgroundCustom) {
                if( LbgName.equals( obj.getBackground_file_l()) || SbgName.equals( obj.getBackground_file_s())) {
                    return obj;
                }
            }
        }

        return null;
    }

    public ArrayList<LayoutBackgroundData> getLayoutBackgroundColor() {
        return mLayoutBackgroundColor;
    }

    public String[] getPathPresetContents(String bgName) {
       return getPaths( getPresetContentsData(), bgName);
    }

    public String[] getPathDownloadContents(String bgName) {
        return getPaths(getDownloadContentsData(), bgName);
    }


    /**
     * The template id is characters 4 to 8 of bgName, so bgName needs at least nine characters.
     * The first object whose file name contains that id selects its category, and the folder
     * becomes the catalog folder followed directly by the category id. With a null catalog or no
     * match, two empty strings are returned.
     */
    String[] getPaths( LayoutContentsData bgData , String bgName) {
        if( bgData != null ){
            for (LayoutContentsData.Category category : bgData.getCategory()) {
                for ( LayoutContentsData.Category.Object object : category.getObject() ) {
                    String bgTemplate = bgName.substring(4, 9);
                    if ( object.getFileName().contains( bgTemplate ) ) {

                        return getPaths( bgData.getFolder() + category.getId(), bgName);

                    }
                }
            }
        }
        String[] paths = { "", ""};
        return paths;
    }

    /**
     * Index 0 holds the large path and index 1 the small one. Each is built as folder, separator,
     * "g-L-" or "g-S-", template id and ".png", then passed through
     * CollageImageInfo.getValidPatht. E.g. folder "bg" and bgName "g-S-00012" give
     * "bg/g-L-00012.png" before that call.
     */
    public String[] getPaths(String folderName, String bgName){

        String bgTemplate = bgName.substring(4, 9);

        String file_l = folderName + File.separator + "g-L-" + bgTemplate + ".png";
        String file_s = folderName + File.separator + "g-S-" + bgTemplate + ".png";

        String[] paths = {CollageImageInfo.getValidPatht(file_l), CollageImageInfo.getValidPatht(file_s)};
        return paths;

    }
}
