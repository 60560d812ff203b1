/*
 * Shows the background choices for an ID photo board as two tabs, history and color, and applies
 * the picked color to the photo. A click on an item saves its color to shared preferences, passes
 * its red, green and blue parts to a listener, and hands the item to the parent stage fragment.
 * The listener is taken from the parent IDPhotoStageEditLayoutDataFragment in onAttach and cleared
 * in onDetach. When the board is hidden, the last picked color is sent to the tracker as an id,
 * and a screen rotation closes the board.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

import java.util.ArrayList;

/**
 * Collage Print 背景画像選択機能
 */
public class IDPhotoBoardSelectPhotoBackgroundFragment extends BoardSelectBackgroundFragment {

    String LOGTAG = "FMCB_SelectBackground";
    /**
     * Last color picked on this board. It stays 0 until an item is clicked, and hideBoard sends
     * nothing to the tracker while it is 0.
     */
    int mcolor = 0;
    /**
     * Set only when the parent fragment is an IDPhotoStageEditLayoutDataFragment, so it can be
     * null and every use checks for that.
     */
    private OnColorSelectedListener onColorSelectedListener;

    private GaTrackerData mGaTrackerData;

    public IDPhotoBoardSelectPhotoBackgroundFragment() {
        // Background type 0 chooses which background element data initialSetting reads, and the
        // same value is passed to the selector.
        mBackgroundtype = 0;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // The tracker is fetched here, so hideBoard depends on createView having run first.
        mGaTrackerData = GaTrackerData.getInstance(getActivity());
        return inflater.inflate(R.layout.idphoto_fragment_board_select_category_item_layout, container, false);
    }

    @Override
    protected BackgroundSelector createBackgroundSelector(ViewGroup container, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener onNotifyClickIconListener) {
        return new IDPhotoBackgroundSelector(getContext(), container,
                getCollagePrint(),
                mBackgroundtype,
                mCurrentpage,
                onNotifyClickItemListener,
                onNotifyClickIconListener);
    }

    @Override
    protected void initialSetting() {
        // Rebuilds the tab source list with exactly two entries, history first and color second,
        // each using the current page's resource and asset folders.
        ElementsBackgroundData elementsBackgroundData = getCollagePrint().getElementsBackgroundData(mBackgroundtype);
        CollageLayoutData collageLayoutData = getDocumentCurrentPage().getLayoutData();

        String assetDataFolder = collageLayoutData.getAssetFolderBackground();
        String resDataFolder = collageLayoutData.getDataFolder();

        mLayoutBackgroundDataInfoList = new ArrayList<>();
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_HISTRY,
                elementsBackgroundData.mLayoutBackgroundHistry,
                getContext().getString(R.string.tab_item_histry),
                -1, R.drawable.history_category, -1,
                resDataFolder, assetDataFolder, LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON
        ));
        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(
                LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_COLOR,
                elementsBackgroundData.mLayoutBackgroundColor,
                getContext().getString(R.string.tab_item_color),
                -1, R.drawable.background_color_category, -1,
                resDataFolder, assetDataFolder, LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON
        ));
    }

    @Override
    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
            @Override
            public void onNotifyClickItem(CollageItemInfo collageItemInfo) {
                // Color.red, green and blue return 0 to 255 each. For example, 0xFF3366CC gives
                // 51, 102 and 204.
                int color = collageItemInfo.getColor();
                int mRed   = Color.red(color);
                int mGreen = Color.green(color);
                int mBlue  = Color.blue(color);

                mcolor = color;

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the color is readable right after this even before it is saved.
                SharedPreferences sharedPreferences = EpApp.getAppContext().getSharedPreferences("prefs_image_processing", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("extra_color_int", color);
                editor.apply();

                // The listener is null when the board is not hosted by an
                // IDPhotoStageEditLayoutDataFragment, or after detach.
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorChosen(mRed, mGreen, mBlue);
                }

                // Runs after the preference write and the listener call, so both already hold the
                // new color when the parent applies the background.
                setBackground(collageItemInfo);
            }
        };
    }

    @Override
    public void setBackground(CollageItemInfo info){
        // The parent is cast to CollageStageFragment, so this board must be hosted by one. With no
        // parent, nothing is applied or refreshed.
        Fragment fragment = getParentFragment();

        if(fragment != null) {
            ((CollageStageFragment)fragment).setPhotoBackground(info);

            FrameLayout frameLayout = (FrameLayout) getView();

            if(frameLayout != null){
                ViewPager viewPager = frameLayout.findViewById(R.id.select_category_item_viewpager);

                if(viewPager != null){
                    // Skips the visible page and tells the recycler adapter of each other page
                    // view the pager currently holds that its data changed, so those lists rebind.
                    // Pages the pager has not created are not touched.
                    int currentItem = viewPager.getCurrentItem();

                    for (int i = 0; i < viewPager.getChildCount(); i++){
                        if(i != currentItem){
                            View view = viewPager.getChildAt(i);
                            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.category_item_item_recyclerview);
                            if(recyclerView != null){
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Fragment fragment = getParentFragment();
        if(fragment instanceof IDPhotoStageEditLayoutDataFragment) {
            onColorSelectedListener = ((IDPhotoStageEditLayoutDataFragment) fragment).onColorSelectedListener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached board from calling back into its former parent.
        onColorSelectedListener = null;
    }

    @Override
    protected void hideBoard() {
        super.hideBoard();
        // Builds the id as red-green-blue in decimal. For example, 0xFF3366CC becomes
        // "51-102-204".
        if(mcolor != 0){
            String itemid;
            itemid  =  Color.red(mcolor)+ "-";
            itemid += Color.green(mcolor)+ "-";
            itemid += Color.blue(mcolor);

            mGaTrackerData.sendbackgroundIDData(getContext(),itemid);
        }
    }


    // -----------------------------------------------------
    // ●interface
    // -----------------------------------------------------
    public interface OnColorSelectedListener {
        /**
         * Receives the picked color as separate components, each 0 to 255.
         */
        void onColorChosen(int mRed, int mGreen, int mBlue);
    }

    // 画面回転
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Closing the board on rotation means it is not kept open across a configuration change.
        closeBoardFragment();
    }
}
