/*
 * Loads template content lists for the current collage mode into CollagePrint's
 * ElementsLayoutData. It first builds a map from each design paper size in the master list to its
 * CollagePaperData. For modes 0, 1, 3, 4, 7, 8, 9, 10 and 11, it reads the preset and download
 * templates/_info.json files. For mode 12, it reads only the _info.json under the sharing path, as
 * preset data. Any other mode stores nothing.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import android.content.Context;
import android.util.SparseArray;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.io.File;

public class DownloadJsonLayoutData extends CollageJson {
    /**
     * テンプレートのリソースを読み込む。
     */
    public void loadLayoutData(Context context, CollagePrint collageRoot) {

        SparseArray<CollagePaperData> paperSizeMap = new SparseArray<>();
        int[] paperSizeArray = CollagePaperInfo.getDesignPaperPaperSizeMasterList();
        for(int i=0;i<paperSizeArray.length;i++){
            CollagePaperData item = CollagePaperInfo.getCollagePaperData(paperSizeArray[i]);
            // Sizes for which getCollagePaperData returns null are left out, so a lookup of them
            // in the map yields nothing.
            if(item != null){
                paperSizeMap.put(paperSizeArray[i],item);
            }
        }
        ElementsLayoutData elementsLayoutData = collageRoot.getElementsLayoutData();
        // Reusing the stored object keeps earlier data, so a contents file that fails to parse
        // leaves its previous preset or download data in place.
        if(elementsLayoutData == null) {
            elementsLayoutData = new ElementsLayoutData();
        }

        int collageMode = collageRoot.getCollageMode();
        if(collageMode == 1 ||
                collageMode == 3 ||
                collageMode == 4 ||
                collageMode == 0 ||
                collageMode == 8 ||
                collageMode == 9 ||
                collageMode == 7 ||
                collageMode == 10 ||
                collageMode == 11) {
            /////// プリセットテンプレート情報 //////////////
            String presetDir = CollagePrint.getPresetContentsFolder(context) + File.separator + "templates" + File.separator;
            LayoutContentsData contentsData = parseContentsData(presetDir + "_info.json");
            if(contentsData != null) {
                contentsData.setFolder(presetDir);
                elementsLayoutData.setPresetContentsData(contentsData);
            }
            //////// ダウンロードテンプレート情報 //////////////
            String downloadDir = CollagePrint.getDownloadContentsFolder(context) + File.separator + "templates" + File.separator;
            LayoutContentsData downloadContentsData = parseContentsData(downloadDir + "_info.json");
            if(downloadContentsData != null) {
                downloadContentsData.setFolder(downloadDir);
                elementsLayoutData.setDownloadContentsData(downloadContentsData);
            }
            // The paper size map is replaced with the freshly built one on every load in these
            // modes.
            elementsLayoutData.setPaperSizeMap(paperSizeMap);
            collageRoot.setElementsLayoutData(elementsLayoutData);
        }else if(collageMode == 12) {
            /////// プリセットテンプレート情報 //////////////
            String sharingPath = collageRoot.getSharingEtdxPath();
            LayoutContentsData contentsData = parseContentsData(sharingPath + "_info.json");
            if(contentsData != null) {
                contentsData.setFolder(sharingPath);
                elementsLayoutData.setPresetContentsData(contentsData);
            }
            elementsLayoutData.setPaperSizeMap(paperSizeMap);
            collageRoot.setElementsLayoutData(elementsLayoutData);
        }
    }
 }
