/*
 * Fills the disc label background picker with its categories and gives the picker a
 * CollageBackgroundSelector. initialSetting rebuilds mLayoutBackgroundDataInfoList in a fixed
 * order: history, custom and color entries first, then preset background patterns, then downloaded
 * ones when present. The three category entries share the page's data folder and asset folder.
 * Both the data lookup and the selector use the same mBackgroundtype.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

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

public class DiscLabelBoardSelectBackgroundFragment extends BoardSelectBackgroundFragment {
    String LOGTAG = "FMDB_SelectBackground";

    public DiscLabelBoardSelectBackgroundFragment() {
        super();
        // Set in the constructor, so initialSetting and createBackgroundSelector both read
        // background data of this same type.
        mBackgroundtype = 0;
    }

    @Override
    protected void initialSetting() {
        // 背景設定を保持するデータを取得
        ElementsBackgroundData ebd = getCollagePrint().getElementsBackgroundData(mBackgroundtype);

        // プリセットフォルダ、カスタムフォルダ
        CollageLayoutData layoutData = getDocumentCurrentPage().getLayoutData();
        // アセットフォルダ
        String assetFolder = layoutData.getAssetFolderBackground();

        // 再生成する時を考慮して生成済みのリストをクリア
        mLayoutBackgroundDataInfoList = new ArrayList<LayoutBackgroundDataInfo>();

        // Passed to each category entry as its parent folder.
        String parent_folder = layoutData.getDataFolder();

        // 履歴をリストに追加
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_HISTRY, ebd.mLayoutBackgroundHistry, getContext().getString(R.string.tab_item_histry), -1,
                R.drawable.history_category, -1, parent_folder, assetFolder, LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));
        // カスタムをリストに追加
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_CUSTOM, ebd.mLayoutBackgroundCustom, getContext().getString(R.string.tab_item_custom), -1,
                R.drawable.custom_background_category, -1, parent_folder, assetFolder, LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));
        // カラーをリストに追加
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_COLOR, ebd.mLayoutBackgroundColor, getContext().getString(R.string.tab_item_color), -1,
                R.drawable.background_color_category, -1, parent_folder, assetFolder, LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));

        // プリセット背景画像をリストに追加
        String presetFolder = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
        // The folder path ends with a separator, so file names can be appended to it directly.
        // Presets are handled before the download check below.
        initialSettingPattern(ebd.getPresetContentsData(), assetFolder, presetFolder);

        // ダウンロード背景フォルダ
        String downloadFolder = CollagePrint.getDownloadContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
        // Downloaded backgrounds, when there are any, are appended after the preset backgrounds.
        if (ebd.getDownloadContentsData() != null) {
            initialSettingPattern(ebd.getDownloadContentsData(), assetFolder, downloadFolder);
        }
    }

    @Override
    protected BackgroundSelector createBackgroundSelector(ViewGroup container, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener listener_Item, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener listener_Icon) {
        // The selector receives the same collage print, background type and current page as the
        // list built above, plus the item and icon click listeners from the caller.
        CollageBackgroundSelector selector = new CollageBackgroundSelector(getContext(), container, getCollagePrint(), mBackgroundtype, mCurrentpage, listener_Item, listener_Icon);
        return selector;
    }
}
