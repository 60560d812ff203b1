/*
 * A color palette for the stroke of the draw object that is currently selected. It reuses the
 * background-selection board with background type 0, but lists only two tabs: history and color.
 * When a color item is tapped, the color is stored and sent to a listener that is taken from a
 * StageEditLayoutDataFragment parent at attach time. The other ViewPager pages are then refreshed.
 * The option button is always hidden. History is saved when the fragment is destroyed, and a
 * configuration change closes the board instead of rebuilding it.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.StrokeColorSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawObject;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

import java.util.ArrayList;

public class BoardSelectStrokeColorFragment extends BoardSelectBackgroundFragment {
    // カラー変更リスナーとのコールバックに使用するハンドラ
    private OnColorSelectedListener onColorSelectedListener;

    /**
     * Holds the last color picked, taken as is from the tapped item's getColor value.
     */
    int mColor = 0;

    /**
     * Holds the id of the draw object that was selected when the selector was built. It stays as
     * it was, null at first, when there is no parent, no draw engine or no selection.
     */
    private String mSelectedObjectId;

    public BoardSelectStrokeColorFragment(){
        super();
        // Set before the base class builds anything, because it picks the background data set and
        // is passed on to the selector.
        mBackgroundtype = 0;
    }

    @Override
    protected StrokeColorSelector createBackgroundSelector(ViewGroup div, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener listener,
                                                       SelectItemRecyclerViewAdapter.OnNotifyClickIconListener menulistener){
        // The parent is cast to CollageStageFragment, so this board must be hosted by one.
        Fragment fragment = getParentFragment();

        if(fragment != null) {
            CollageStageFragment collagestagefragment = ((CollageStageFragment) fragment);
            CollagePrintDrawEngine drawengine = collagestagefragment.getCurrentPageDrawEngine();
            if (drawengine != null) {
                DrawObject drawObject = drawengine.getSelectDrawObject();
                if(drawObject != null) {
                    mSelectedObjectId = drawObject.getId();
                }
                else {
                    // When nothing is selected, the board asks to close, but the selector below is
                    // still built with whatever id was stored before.
                    closeBoardFragment();
                }
            }
        }

        return new StrokeColorSelector(getContext(), div, getCollagePrint(), mBackgroundtype, mCurrentpage, mSelectedObjectId, listener, menulistener);
    }

    @Override
    protected void initialSetting() {
        ElementsBackgroundData backgrounddata = getCollagePrint().getElementsBackgroundData(mBackgroundtype);
        CollageLayoutData layoutdata = getDocumentCurrentPage().getLayoutData();

        String AssetFolderRoot = layoutdata.getAssetFolderBackground();
        String DataPath = layoutdata.getDataFolder();

        mLayoutBackgroundDataInfoList = new ArrayList<>();

        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_HISTRY,
                                                                       backgrounddata.mLayoutBackgroundHistry,getContext().getString(R.string.tab_item_histry),-1,
                                                                       R.drawable.history_category,-1,
                                                                       DataPath, AssetFolderRoot,
                                                                       LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));

        mLayoutBackgroundDataInfoList.add(new LayoutBackgroundDataInfo(LayoutBackgroundDataInfo.SELECT_BACKGROUND_TYPE.TYPE_COLOR,
                                                                       backgrounddata.mLayoutBackgroundColor,getContext().getString(R.string.tab_item_color),-1,
                                                                       R.drawable.background_color_category,-1,
                                                                       DataPath, AssetFolderRoot,
                                                                       LayoutBackgroundDataInfo.DOWNLOAD_TYPE.DOWNLOAD_NON));
    }

    @Override
    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        SelectItemRecyclerViewAdapter.OnNotifyClickItemListener itemListener = new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
            @Override
            public void onNotifyClickItem(CollageItemInfo itemInfo) {
                int colorWithAlpha = itemInfo.getColor();
                mColor = colorWithAlpha;
                // The listener is null when the parent is not a StageEditLayoutDataFragment, and
                // again after detach, so the color is then only stored locally.
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(mColor);
                }
                // The overridden setBackground below does not apply a background; it only
                // refreshes the lists on the other pages.
                setBackground(itemInfo);
            }
        };

        return itemListener;
    }

    @Override
    public void setBackground(CollageItemInfo itemInfo){
        Fragment fragment = getParentFragment();

        if(fragment != null){
            View div = getView();
            if(div != null) {
                FrameLayout frameLayout=(FrameLayout)div;
                ViewPager viewPager = (ViewPager) frameLayout.findViewById(R.id.select_category_item_viewpager);
                if (viewPager != null) {
                    int currentpage = viewPager.getCurrentItem();
                    for (int i = 0; i < viewPager.getChildCount(); i++) {
                        if(i != currentpage) {
                            View page = viewPager.getChildAt(i);
                            RecyclerView recyclerView = (RecyclerView) page.findViewById(R.id.category_item_item_recyclerview);
                            if (recyclerView != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * Receives the picked color as an int, as returned by the tapped item's getColor.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    @Override
    public void showOptionButton(CollageItemInfo clickeditem) {
        // Whatever the base class decides, the option button is hidden again right after, because
        // this board has no options.
        super.showOptionButton(clickeditem);

        View div = getView();
        if(div != null) {
            View optionbutton = div.findViewById(R.id.option_button);
            optionbutton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void generateSelector(FrameLayout div) {
        // The option button is hidden after every build, including the first one. The view must
        // contain option_button.
        super.generateSelector(div);

        if(div != null) {
            View optionbutton = div.findViewById(R.id.option_button);
            optionbutton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // 親がStageEditLayoutDataFragmentの場合、ハンドラを設定
        Fragment parentfragment = getParentFragment();
        // The color callback is wired only for this one parent type; with any other parent, picks
        // are not forwarded.
        if (parentfragment instanceof StageEditLayoutDataFragment) {
            onColorSelectedListener = ((StageEditLayoutDataFragment) parentfragment).onColorSelectedListener;
        }
    }


    @Override
    public void onDetach() {
        // The handler is cleared so that no color reaches the parent after detach.
        super.onDetach();
        // ハンドラ削除
        onColorSelectedListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the selector's history when the fragment is destroyed, so picks survive the board
        // closing.
        mItemSelector.saveHistory(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike the stamp board, this board closes on rotation instead of rebuilding its
        // selector.
        closeBoardFragment();
    }
}
