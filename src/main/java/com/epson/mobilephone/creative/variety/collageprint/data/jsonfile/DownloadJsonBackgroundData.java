/*
 * Builds the background content lists for the current collage mode from the preset and download
 * backgrounds/_info.json files. loadBackgroundData maps the mode to a page type and a photo book
 * flag. setBackgroundData starts from the ElementsBackgroundData already stored on CollagePrint
 * for that slot, or a new one. It fills in whichever of the two contents files parsed and stores
 * the result back in the same slot. Modes not listed leave background data untouched.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;

import java.io.File;

public class DownloadJsonBackgroundData extends CollageJson {

    public void loadBackgroundData(Context context, CollagePrint creator) {
        // Modes 0, 1, 3, 8, 9, 10 and 12 use page type 0, mode 4 uses page type 1, and modes 7 and
        // 11 use page type 0 in the photo book slot.
        int collageMode = creator.getCollageMode();
        if(collageMode == 1 ||
                collageMode == 3 ||
                collageMode == 0 ||
                collageMode == 8 ||
                collageMode == 9 ||
                collageMode == 10 ||
                collageMode == 12) {
            setBackgroundData(context, creator, 0);
        }else if(collageMode == 4){
            setBackgroundData(context, creator, 1);
        }else if(collageMode == 7 ||
                collageMode == 11) {
            setBackgroundData(context, creator, 0,true);
        }
    }

    private void setBackgroundData(Context context, CollagePrint creator, int targetPageType) {
        setBackgroundData(context, creator, targetPageType, false);
    }

    private void setBackgroundData(Context context, CollagePrint creator, int targetPageType, boolean isPhotoBook) {
        ElementsBackgroundData backgroundData = null;
        if(isPhotoBook) {
            backgroundData = creator.getElementsBackgroundDataForPhotoBook(targetPageType);
        }else{
            backgroundData = creator.getElementsBackgroundData(targetPageType);
        }
        // Reusing the stored object means a contents file that fails to parse leaves its earlier
        // preset or download data in place.
        if(backgroundData == null) {
            backgroundData = new ElementsBackgroundData();
        }
        /////// プリセット背景 //////////////
        String presetDir = CollagePrint.getPresetContentsFolder(context) + File.separator + "backgrounds" + File.separator;
        LayoutContentsData contentsData = parseContentsData(presetDir + "_info.json");
        if(contentsData != null) {
            // The folder set here is the same separator-terminated path that the _info.json name
            // was appended to.
            contentsData.setFolder(presetDir);
            backgroundData.setPresetContentsData(contentsData);
        }
        //////// ダウンロード背景 //////////////
        String downloadDir = CollagePrint.getDownloadContentsFolder(context) + File.separator + "backgrounds" + File.separator;
        LayoutContentsData downloadContentsData = parseContentsData(downloadDir + "_info.json");
        if(downloadContentsData != null) {
            downloadContentsData.setFolder(downloadDir);
            backgroundData.setDownloadContentsData(downloadContentsData);
        }
        if(isPhotoBook) {
            creator.setElementsBackgroundDataForPhotoBook(targetPageType, backgroundData);
        }else{
            creator.setElementsBackgroundData(targetPageType, backgroundData);
        }
    }

 }
