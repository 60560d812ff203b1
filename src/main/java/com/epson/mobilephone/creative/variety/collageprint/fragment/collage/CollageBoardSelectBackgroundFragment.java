/*
 * Supplies the collage background picker. It fixes the background type at 0, creates a
 * CollageBackgroundSelector for the current page, and builds the tab list. That list holds three
 * fixed tabs (history, custom and color), followed by tabs built from preset content and, if
 * present, downloaded content. Folder paths come from the current page's layout data and the app's
 * preset and download folders.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import android.view.ViewGroup;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.component.CollageBackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectBackgroundFragment;

import java.io.File;
import java.util.ArrayList;

public class CollageBoardSelectBackgroundFragment extends BoardSelectBackgroundFragment {
    String LOGTAG = "FMCB_SelectBackground";


    /**
     * Type 0 is read both when fetching the background data in initialSetting and when creating
     * the selector, so the two agree.
     */
    public CollageBoardSelectBackgroundFragment() {
        // 背景の種類
        mBackgroundtype = 0;
    }


    /**
     * Hands the background type, current page and both click listeners to the collage selector,
     * which wires items and icons back to this fragment's listeners.
     */
    protected BackgroundSelector createBackgroundSelector(ViewGroup fragmentContainer, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener clickItemListener, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener clickIconListener) {
        return new CollageBackgroundSelector(getContext(), fragmentContainer, getCollagePrint(), mBackgroundtype, mCurrentpage, clickItemListener, clickIconListener);
    }

    /**
     * 設定を行う
     */
    protected void initialSetting() {
        // 背景情報を取得
        ElementsBackgroundData elementsBackgroundData = getCollagePrint().getElementsBackgroundData(mBackgroundtype);
        // The layout data supplies the asset folder and data folder that every tab below receives,
        // so all tabs resolve files against the same layout.
        CollageLayoutData collageLayoutData = getDocumentCurrentPage().getLayoutData();                     // 使用しているレイアウトのデータを取得
        String assetFolderpPath = collageLayoutData.getAssetFolderBackground();                             // Asset内の背景データフォルダ
        String dataFolderpPath = collageLayoutData.getDataFolder();                                         // データフォルダ

        // タブリストの初期化
        mLayoutBackgroundDataInfoList = new ArrayList<>();

        // タブリストを設定
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_HISTRY
                , elementsBackgroundData.mLayoutBackgroundHistry
                , getContext().getString(R.string.tab_item_histry)
                , -1
                , R.drawable.history_category
                , -1
                , dataFolderpPath
                , assetFolderpPath
                , LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));

        // This custom tab matches the history tab above and the color tab below except for type,
        // source list, title and icon. All three take DOWNLOAD_NON, so they never trigger
        // downloads.
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_CUSTOM
                , elementsBackgroundData.mLayoutBackgroundCustom
                , getContext().getString(R.string.tab_item_custom)
                , -1
                , R.drawable.custom_background_category
                , -1
                , dataFolderpPath
                , assetFolderpPath
                , LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON
        ));

        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_COLOR
                , elementsBackgroundData.mLayoutBackgroundColor
                , getContext().getString(R.string.tab_item_color)
                , -1
                , R.drawable.background_color_category
                , -1
                , dataFolderpPath
                , assetFolderpPath, LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON
        ));
        // プリセットタブ追加
        String presetPath = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;    // プリセットフォルダ
        // The path ends with a separator; if the preset folder were "/p", the path would be
        // "/p/backgrounds/". initialSettingPattern appends the preset tabs after the three fixed
        // ones.
        initialSettingPattern(elementsBackgroundData.getPresetContentsData(), assetFolderpPath, presetPath);

        String downloadpath = CollagePrint.getDownloadContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;    // ダウンロードフォルダ
        // Download data may be null, and then no download tabs are appended; preset data is used
        // without such a check.
        if (elementsBackgroundData.getDownloadContentsData() != null) {
            initialSettingPattern(elementsBackgroundData.getDownloadContentsData(), assetFolderpPath, downloadpath);
        }
    }

}
