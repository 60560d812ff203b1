/*
 * Lets the user pick a design-paper background from history, custom, preset and downloaded
 * categories, and opens a full-screen custom-background palette inside the parent stage.
 * initialSetting builds the category list in a fixed order: history, then custom, then preset
 * patterns and, when present, downloaded patterns. Item clicks apply the background and store its
 * name as the default id through DesignPaperPrintParams. When a photo comes back from the picker,
 * initCustomBackgroundPalette hides the parent's stage and toolbar and stretches its panels to
 * full height. It saves their heights so that resumeCustomBackgroundPalette can restore them.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.component.DesignPaperBackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.controller.CustomBackgroundPalette;
import com.epson.mobilephone.creative.variety.collageprint.controller.DesignPaperCustomBackgroundPalette;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.DesignPaperPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewDesignPaperFragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;

import java.io.File;
import java.util.ArrayList;

public class DesignPaperBoardSelectBackgroundFragment extends BoardSelectBackgroundFragment {

    /**
     * Kept with its design-paper type so that saveHistory and saveBackgroundList can reach its
     * save methods. It is null until createBackgroundSelector runs, so those calls must come after
     * it.
     */
    private DesignPaperBackgroundSelector mDesignPaperBackgroundSelector;

    /**
     * These heights are saved by initCustomBackgroundPalette before it sets the views to
     * MATCH_PARENT, and resumeCustomBackgroundPalette writes them back. Resuming without a prior
     * init writes the default value 0.
     */
    private int mCommand_panel_layout_height;
    private int mBoard_layout_height;
    private int mBoard_container;

    String LOGTAG = "FMDP_BoardSelectBackground";

    public DesignPaperBoardSelectBackgroundFragment() {
        // Selects background type 1, which is used both for the getElementsBackgroundData lookup
        // and for the selector built in createBackgroundSelector.
        mBackgroundtype = 1;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {

        // When the container is a CustomDummyFrameLayout, its touch-event cancel setting is set to
        // false before the layout is inflated.
        boolean isResult = false;
        if (container instanceof CustomDummyFrameLayout) {
            ((CustomDummyFrameLayout) container).setTouchEventCancel(isResult);
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.collageprint_fragment_board_select_designpaper_category_item_layout, container, false);
    }

    @Override
    protected BackgroundSelector createBackgroundSelector(ViewGroup recyclerViewGroup,
                                                         SelectItemRecyclerViewAdapter.OnNotifyClickItemListener clickItemListener,
                                                         SelectItemRecyclerViewAdapter.OnNotifyClickIconListener clickIconListener
    ) {
        mDesignPaperBackgroundSelector = new DesignPaperBackgroundSelector(getContext(), recyclerViewGroup, getCollagePrint(), mBackgroundtype, mCurrentpage, clickItemListener, clickIconListener);
        return mDesignPaperBackgroundSelector;
    }

    @Override
    protected void initialSetting() {

        // Preset and download contents both come from the background data for mBackgroundtype.
        // Download contents may be null, and in that case they are skipped below.
        ElementsBackgroundData elementsBackground = getCollagePrint().getElementsBackgroundData(mBackgroundtype);
        LayoutContentsData presetCollageLayoutContentsData = elementsBackground.getPresetContentsData();
        LayoutContentsData downloadCollageLayoutContentsData = elementsBackground.getDownloadContentsData();

        CollageLayoutData collageLayoutData = getDocumentCurrentPage().getLayoutData();
        String assetFolder = collageLayoutData.getAssetFolderBackground();

        String dataFolder = collageLayoutData.getDataFolder();

        Context context = getContext();
        // Without an attached context, the two tab labels fall back to empty strings instead of
        // failing.
        String string_tab_item_histry = "";
        String string_tab_item_custom = "";
        if(context != null) {
            string_tab_item_histry = context.getString(R.string.tab_item_histry);
            string_tab_item_custom = context.getString(R.string.tab_item_custom);
        }

        // The list is rebuilt from scratch on each call, so history is first and custom second,
        // ahead of every pattern category added afterwards.
        mLayoutBackgroundDataInfoList = new ArrayList<LayoutBackgroundDataInfo>();
        LayoutBackgroundDataInfo history = new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_HISTRY,
                elementsBackground.mLayoutBackgroundHistry,
                string_tab_item_histry,
                -1,
                R.drawable.history_category,
                -1,
                dataFolder,
                assetFolder,
                LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON);
        mLayoutBackgroundDataInfoList.add(history);

        LayoutBackgroundDataInfo custom = new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_CUSTOM,
                elementsBackground.mLayoutBackgroundCustom,
                string_tab_item_custom,
                -1,
                R.drawable.custom_background_category,
                -1,
                dataFolder,
                assetFolder,
                LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON);
        mLayoutBackgroundDataInfoList.add(custom);

        // A pattern folder is the contents root plus "backgrounds" and a trailing separator, so a
        // root of /data/x gives /data/x/backgrounds/.
        String presetCategoryFolder = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
        initialSettingPattern(presetCollageLayoutContentsData, assetFolder, presetCategoryFolder);
        String downloadCategoryFolder = CollagePrint.getDownloadContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
        if (downloadCollageLayoutContentsData != null) {
            initialSettingPattern(downloadCollageLayoutContentsData, assetFolder, downloadCategoryFolder);
        }
    }

    @Override
    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
            @Override
            public void onNotifyClickItem(CollageItemInfo itemInfo) {
                // The background is applied first, then the clicked item's background name is
                // recorded as the default id.
                setBackground(itemInfo);
                setDefalutId(itemInfo.getBackgroundName());
            }
        };
    }

    @Override
    protected void setDefalutId(String id) {
        // A new DesignPaperPrintParams is created on each call, and the id is stored through it
        // with the current context.
        DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
        designPaperPrintParams.setBackgroundId(getContext(), id);
    }

    public void saveHistory() {
        // Must run after createBackgroundSelector, which assigns the selector.
        mDesignPaperBackgroundSelector.saveHistory(getContext());
    }

    public void saveBackgroundList() {
        mDesignPaperBackgroundSelector.saveCustomBackgroundList(getContext());
    }

    @Override
    protected void singlePhotoRActivityResult(ActivityResult result) {
        Intent intent = result.getData();
        // Only a RESULT_OK result is handled. The first entry of the "imageList" extra becomes the
        // palette image, so the picker is expected to return at least one path.
        if (result.getResultCode() == Activity.RESULT_OK) {
            ArrayList<String> mediaFiles = intent.getStringArrayListExtra("imageList");
            // 作成した画像を背景と差し替え。
            initCustomBackgroundPalette();
            mPaletteViewController = new DesignPaperCustomBackgroundPalette(getContext(), getView(),  getParentFragment(), this);
            ((CustomBackgroundPalette)mPaletteViewController).setImagePath(mediaFiles.get(0));
        }
    }

    /**
     * Does nothing if there is no parent fragment or it has no view yet. Otherwise the parent's
     * view is expected to be a RelativeLayout that holds all of these ids.
     */
    private void initCustomBackgroundPalette() {
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) fragment.getView();
        if (relativeLayout == null) {
            return;
        }
        FrameLayout stage_layout = (FrameLayout) relativeLayout.findViewById(R.id.stage_layout);
        stage_layout.setVisibility(View.GONE);
        RelativeLayout tool_bar  = (RelativeLayout) relativeLayout.findViewById(R.id.tool_bar);
        tool_bar.setVisibility(View.GONE);
        FrameLayout command_panel_layout  = (FrameLayout) relativeLayout.findViewById(R.id.command_panel_layout);
        ViewGroup.LayoutParams layoutParams = command_panel_layout.getLayoutParams();
        // Each height is saved before it is replaced with MATCH_PARENT, so that
        // resumeCustomBackgroundPalette can put back the exact value.
        mCommand_panel_layout_height = layoutParams.height;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        RelativeLayout board_layout = (RelativeLayout) relativeLayout.findViewById(R.id.board_layout);
        ViewGroup.LayoutParams layoutParams1 = board_layout.getLayoutParams();
        mBoard_layout_height = layoutParams1.height;
        layoutParams1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // info_layout is looked up inside board_layout rather than from the parent's root view.
        RelativeLayout info_layout  = (RelativeLayout) board_layout.findViewById(R.id.info_layout);
        info_layout.setVisibility(View.GONE);

        CustomDummyFrameLayout board_container = (CustomDummyFrameLayout) relativeLayout.findViewById(R.id.board_container);
        ViewGroup.LayoutParams layoutParams2 = board_container.getLayoutParams();
        mBoard_container = layoutParams2.height;
        layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Undoes initCustomBackgroundPalette view by view: it shows the stage, toolbar and info views
     * again and writes the saved heights back.
     */
    public void resumeCustomBackgroundPalette() {
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) fragment.getView();
        if (relativeLayout == null) {
            return;
        }
        FrameLayout stage_layout = (FrameLayout) relativeLayout.findViewById(R.id.stage_layout);
        stage_layout.setVisibility(View.VISIBLE);
        RelativeLayout tool_bar  = (RelativeLayout) relativeLayout.findViewById(R.id.tool_bar);
        tool_bar.setVisibility(View.VISIBLE);
        FrameLayout command_panel_layout  = (FrameLayout) relativeLayout.findViewById(R.id.command_panel_layout);
        command_panel_layout.getLayoutParams().height = mCommand_panel_layout_height;

        RelativeLayout board_layout = (RelativeLayout) relativeLayout.findViewById(R.id.board_layout);
        board_layout.getLayoutParams().height = mBoard_layout_height;
        RelativeLayout info_layout  = (RelativeLayout) board_layout.findViewById(R.id.info_layout);
        info_layout.setVisibility(View.VISIBLE);

        CustomDummyFrameLayout board_container = (CustomDummyFrameLayout) relativeLayout.findViewById(R.id.board_container);
        board_container.getLayoutParams().height = mBoard_container;
    }

    @Override
    protected CollageItemInfo getDefaultItemInfo() {

        // Reads the selector's own category list, not mLayoutBackgroundDataInfoList, and needs at
        // least three categories so that index 2 exists. For example, a list of size 2 returns
        // null.
        ArrayList<CollageCategoryItemInfo> categoryItemInfoList = ((BackgroundSelector)mItemSelector).getCollageCategoryItemInfoList();
        if(categoryItemInfoList == null || categoryItemInfoList.size() < 3) {
            return null;
        }

        // Only the third category, at index 2, is searched for the default.
        CollageCategoryItemInfo categoryItemInfo = categoryItemInfoList.get(2);

        if(categoryItemInfo == null) {
            return null;
        }

        ArrayList<CollageItemInfo> itemlist =  categoryItemInfo.getItemInfoList();
        for(CollageItemInfo itemInfo : itemlist) {
            // Matches by substring. The first item whose background name contains
            // DesignPaperStagePreviewDesignPaperFragment.defaultBackgroundID is returned, and null
            // comes back if no item matches.
            if(itemInfo.getBackgroundName().contains(DesignPaperStagePreviewDesignPaperFragment.defaultBackgroundID)) {
                return itemInfo;
            }
        }
        return null;
    }

    @Override
    protected void callCustomBackground(String bgId) {
        // Nothing happens unless the parent is a StagePreviewDesignPaperFragment, and the
        // instanceof test on its own already excludes null.
        Fragment parent = getParentFragment();
        if((parent != null) && (parent instanceof StagePreviewDesignPaperFragment)) {
            // The history and the custom list are both saved before control passes to the parent.
            mDesignPaperBackgroundSelector.saveHistory(getContext());
            mDesignPaperBackgroundSelector.saveCustomBackgroundList(getContext());
            // A non-empty bgId is passed to boardEditCustomBackground. A null or empty bgId calls
            // boardCustomBackground, which takes no id.
            if((bgId != null) && !bgId.isEmpty()) {
                ((StagePreviewDesignPaperFragment) parent).boardEditCustomBackground(bgId);
            } else {
                ((StagePreviewDesignPaperFragment) parent).boardCustomBackground();
            }
        }
    }

    @Override
    protected void setOnNotifyloadContents(CollageStageFragment.OnNotifyloadContentsListener listener) {
        // The listener is registered only when the parent is a StagePreviewDesignPaperFragment;
        // otherwise it is dropped.
        Fragment parent = getParentFragment();
        if((parent != null) && (parent instanceof StagePreviewDesignPaperFragment)) {
            ((StagePreviewDesignPaperFragment) parent).setOnNotifyloadContentsListener(listener);
        }
    }
}
