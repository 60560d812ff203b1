/*
 * Loads sticker content lists from the preset and download stamps/_info.json files into an
 * ElementsStampData and stores it on CollagePrint. It starts from getElementsStampData or a new
 * object and sets each contents list only if its file parsed. It then replaces the stamp type map
 * with the one from CollagePaperInfo. Modes 7 and 11 store the result in the photo book slot, and
 * other modes in the regular slot.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.io.File;

// プリセットやダウンロード配下のコンテンツフォルダの_info.jsonファイルから、コンテンツデータを読み込むクラス。
public class DownloadJsonStampData extends CollageJson {

    /**
     * スタンプ（シール）のリソースを読み込む。
     * プリセットとダウンロードのstamps/_info.jsonを読み込む
     */
    public void loadStampData(Context context, CollagePrint collageRoot){

        // The starting object always comes from the regular slot, even when the result goes to the
        // photo book slot in modes 7 and 11.
        ElementsStampData elementsStampData = collageRoot.getElementsStampData();
        if  (elementsStampData == null){
            elementsStampData = new ElementsStampData();
        }

        /////// プリセットシール情報 //////////////
        String presetDir = CollagePrint.getPresetContentsFolder(context) + File.separator + "stamps" + File.separator;
        LayoutContentsData contentsData = parseContentsData(presetDir + "_info.json");
        if(contentsData != null) {
            contentsData.setFolder(presetDir);
            elementsStampData.setPresetContentsData(contentsData);
        }
        //////// ダウンロードシール情報 //////////////
        String downloadDir = CollagePrint.getDownloadContentsFolder(context) + File.separator + "stamps" + File.separator;
        LayoutContentsData downloadContentsData = parseContentsData(downloadDir + "_info.json");
        if(downloadContentsData != null) {
            downloadContentsData.setFolder(downloadDir);
            elementsStampData.setDownloadContentsData(downloadContentsData);
        }
        // This overwrites any stamp type map already on a reused object, such as one set by
        // CollageJsonStampData.
        elementsStampData.setStampTypeMap(CollagePaperInfo.getStampPatternSizeMap());
        if (collageRoot.getCollageMode() == 7 || collageRoot.getCollageMode() == 11) {
            collageRoot.setElementsStampDataForPhotoBook(elementsStampData);
        }else{
            collageRoot.setElementsStampData(elementsStampData);
        }
    }
}
