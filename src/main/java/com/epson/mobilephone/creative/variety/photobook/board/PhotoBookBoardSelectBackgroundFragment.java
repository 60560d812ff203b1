/*
 * Picks the background for one photo book page whose number comes from the fragment arguments, not
 * the document's current page. getDocumentCurrentPage and getDocumentCurrentLayoutData are
 * overridden to resolve that target page, so inherited code that reads the current page works on
 * the target. initialSetting builds three fixed tabs (history, custom, color) from the photo book
 * background data for mBackgroundtype, then adds preset pattern tabs from the preset contents
 * folder. The selector and option palette are replaced by photo book variants.
 * showBackgroundOptionPalette opens a palette from the stage's custom data or closes the one
 * opened earlier.
 */
package com.epson.mobilephone.creative.variety.photobook.board;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.controller.BackgroundOptionPalette;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.photobook.component.PhotoBookBackgroundOptionPalette;
import com.epson.mobilephone.creative.variety.photobook.component.PhotoBookBackgroundSelector;

import java.io.File;
import java.util.ArrayList;

public class PhotoBookBoardSelectBackgroundFragment extends BoardSelectBackgroundFragment {

    /**
     * Argument key for the index of the page whose background is being set, looked up in the
     * document's page list.
     */
    public static final String BUNDLE_KEY_TARGET_PAGE_NUM = "PhotoBookBoardSelectBackgroundFragment.BUNDLE_KEY_TARGET_PAGE_NUM";

    // 背景を設定する対象のページ番号
    private int targetPageNum = 0;

    public PhotoBookBoardSelectBackgroundFragment() {
        // PhotoBook用の背景タイプ
        mBackgroundtype = 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 引数から対象のページを決定する。
        Bundle args = getArguments();
        if (args != null) {
            // 必須ではないがデフォルト値を入れておく
            targetPageNum = args.getInt(BUNDLE_KEY_TARGET_PAGE_NUM, 0);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected BackgroundSelector createBackgroundSelector(ViewGroup viewGroup, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener listener, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener listener2) {
        // Both the inherited current page and the target page index are given to the selector.
        return new PhotoBookBackgroundSelector(getContext(), viewGroup, getCollagePrint(), mBackgroundtype, mCurrentpage, targetPageNum, listener, listener2);
    }

    // 背景選択のタブ情報を設定する
    @Override
    protected void initialSetting() {

        ElementsBackgroundData backgroundData = getCollagePrint().getElementsBackgroundDataForPhotoBook(mBackgroundtype);
        // Because getDocumentCurrentPage is overridden, this is the target page's layout, not the
        // document's current page.
        CollageLayoutData layoutData = getDocumentCurrentPage().getLayoutData();

        String formatCoordinate = layoutData.getAssetFolderBackground();
        String backgroundFolder = layoutData.getDataFolder();

        // 各モデルではこの中で独自に処理し、mLayoutBackgroundDataInfoListに値をつめる
        mLayoutBackgroundDataInfoList = new ArrayList<LayoutBackgroundDataInfo>();

        // Tabs are added in order: history, then custom, then color. The preset pattern tabs from
        // initialSettingPattern follow these three.
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_HISTRY,
                backgroundData.mLayoutBackgroundHistry,
                getContext().getString(R.string.tab_item_histry),
                -1,
                R.drawable.history_category,
                -1,
                backgroundFolder,
                formatCoordinate,
                LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));

        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_CUSTOM,
                backgroundData.mLayoutBackgroundCustom,
                getContext().getString(R.string.tab_item_custom),
                -1,
                R.drawable.custom_background_category,
                -1,
                backgroundFolder,
                formatCoordinate,
                LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));

        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_COLOR,
                backgroundData.mLayoutBackgroundColor,
                getContext().getString(R.string.tab_item_color),
                -1,
                R.drawable.background_color_category,
                -1,
                backgroundFolder,
                formatCoordinate,
                LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));

        // The path ends with a separator, for example <preset folder>/backgrounds/, so callers can
        // append file names directly.
        String presetContentsFolder = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
        initialSettingPattern(backgroundData.getPresetContentsData(), formatCoordinate, presetContentsFolder);
    }

    @Override
    protected void showBackgroundOptionPalette(View anchor, boolean isShow, boolean anim) {

        if (isShow == true) {

            // The array is positional: index 0 is the stage fragment, index 1 the notify flag, and
            // index 2 the custom image, which may be null.
            Object[] objects = getBackgroundOptionCustomData();
            Fragment stage = (Fragment) objects[0];
            boolean isNotify = (boolean) objects[1];
            Bitmap customImage = (Bitmap) objects[2];

            CollageItemInfo collageItemInfo = ((BackgroundSelector) mItemSelector).getCurrentItemInfo(getCollagePrint());

            // The palette is built from the target page's layout data through the override below,
            // and is kept so the close branch can reach it.
            mPaletteViewController = getBackgroundOptionPalette(anchor, getDocumentCurrentLayoutData(), collageItemInfo, customImage, anim, getOptionItemListener());

            // The stage is asked to refresh its palette only when notification is requested and no
            // custom image exists yet.
            if (isNotify == true && customImage == null) {
                ((CollageStageFragment) stage).setUpdateBackgroundOptionPalette(true);
            }

        } else {
            // Closing uses the controller stored by an earlier open; anim chooses the animated
            // close over the immediate one.
            if (anim == true) {
                mPaletteViewController.closePalette();
            } else {
                mPaletteViewController.quickClosePalette();
            }
        }
    }

    @Override
    public CollagePageData getDocumentCurrentPage() {

        // カレントページではなく、対象ページの情報を返す
        return getDocumentData().getPageDataList().get(targetPageNum);
    }

    @Override
    protected BackgroundOptionPalette getBackgroundOptionPalette(View anchor, CollageLayoutData layoutData, CollageItemInfo collageItemInfo, Bitmap customImage, boolean anim, BackgroundOptionPalette.OnNotifyClickOptionItemListener listener) {
        return new PhotoBookBackgroundOptionPalette(getContext(), anchor, layoutData, collageItemInfo, customImage, anim, listener);
    }

    @Override
    public CollageLayoutData getDocumentCurrentLayoutData(){
        // PhotoBook版としてオーバーライドする
        return ((CollagePageData)getDocumentData().getPageDataList().get(targetPageNum)).getLayoutData();
    }
}
