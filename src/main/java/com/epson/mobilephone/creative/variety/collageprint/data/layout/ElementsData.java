/*
 * Base for the element catalogs, holding the preset and download LayoutContentsData plus a paper
 * size map that subclasses set and read through the accessors. getLayoutInfoPath resolves a layout
 * file name to its "_info.json" path, trying the preset catalog before the download one.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.content.Context;
import android.util.SparseArray;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;

import java.io.File;

public class ElementsData implements CollagePrint.CollagePrintDefine {
    private SparseArray<CollagePaperData> mPaperSizeMap;
    LayoutContentsData mPresetContentsData;
    LayoutContentsData mDownloadContentsData;

    /**
     * A null catalog is skipped. The result joins the contents folder, "templates", the category
     * id from getLayoutCategoriesId, the file name and "_info.json" with separators. A layout
     * known to both catalogs therefore resolves to the preset folder, and null means neither
     * catalog knows the name.
     */
    public String getLayoutInfoPath( Context context, String fileName){
        // プリセットを優先し、見つからなければダウンロード側を探す
        String json = null;
        String xmlType = null;


        if( getPresetContentsData() != null) {
            xmlType = getPresetContentsData().getLayoutCategoriesId(fileName);
            if( xmlType != null) {
                json = CollagePrint.getPresetContentsFolder( context) + File.separator + "templates" + File.separator + xmlType + File.separator + fileName + File.separator + "_info.json";
                return json;
            }


        }

        if( json == null && getDownloadContentsData() != null) {
            xmlType = getDownloadContentsData().getLayoutCategoriesId( fileName);
            if( xmlType != null) {
                json =  CollagePrint.getDownloadContentsFolder( context) + File.separator + "templates" + File.separator + xmlType + File.separator + fileName + File.separator + "_info.json";
            }
        }


        return json;
    }

    public LayoutContentsData getPresetContentsData() {
        return mPresetContentsData;
    }

    public void setPresetContentsData(LayoutContentsData mPresetContentsData) {
        this.mPresetContentsData = mPresetContentsData;
    }

    public LayoutContentsData getDownloadContentsData() {
        return mDownloadContentsData;
    }

    public void setDownloadContentsData(LayoutContentsData mDownloadContentsData) {
        this.mDownloadContentsData = mDownloadContentsData;
    }

    public SparseArray<CollagePaperData> getPaperSizeMap() {
        return mPaperSizeMap;
    }

    public void setPaperSizeMap(SparseArray<CollagePaperData> mPaperSizeMap) {
        this.mPaperSizeMap = mPaperSizeMap;
    }
}
