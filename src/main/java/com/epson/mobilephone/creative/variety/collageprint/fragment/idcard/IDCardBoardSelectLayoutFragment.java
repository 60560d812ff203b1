/*
 * Shows the layout picker for the ID card board in its own view instead of the view the base class
 * builds. The layout is inflated, the collage item layout is put into its container, and
 * generateSelector creates a LayoutSelector over that root. generateSelector hides the info view,
 * sets up closing and board touch blocking, and after the next layout pass sets up downloads once.
 * The starting layout ID comes from the settings stored under "idcard". Item clicks and
 * regeneration both save the selector's history first.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.component.LayoutSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectLayoutFragment;

public class IDCardBoardSelectLayoutFragment extends BoardSelectLayoutFragment {

    String LOGTAG = "FMDB_SelectLayout";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built but not used; this method returns the frame inflated below
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout selectLayoutFragmentLayout = (FrameLayout)inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);
        ViewGroup itemLayoutContainer = (ViewGroup) selectLayoutFragmentLayout.findViewById(R.id.component_category_item_layout_container);
        View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.collageprint_component_category_item_layout_collage, itemLayoutContainer, false);
        // Clearing the container first means it holds only the collage item layout.
        itemLayoutContainer.removeAllViews();
        itemLayoutContainer.addView(itemLayout);             // カテゴリ専用レイアウトを再生成
        generateSelector(selectLayoutFragmentLayout);
        return selectLayoutFragmentLayout;
    }

    @Override
    protected void initialSetting() {
        mCurrentLayoutId = CollagePrintSettings.getCurrentLayoutId(getContext(), "idcard");
    }

    @Override
    protected void itemClick(CollageItemInfo itemInfo) {
        // A click only saves history; the selector and the shown layout stay as they are.
        mItemSelector.saveHistory(getContext());
    }

    @Override
    protected void regenerateSelector() {
        // mItemSelector exists only after generateSelector has run, so nothing is saved or rebuilt
        // before then.
        if(mItemSelector != null) {
            mItemSelector.saveHistory(getContext());
            // If the fragment has no view yet, generateSelector gets null and does nothing.
            generateSelector((FrameLayout)getView());   // 削除&再生成
        }
    }

    private void generateSelector(FrameLayout rootLayout) {
        if (rootLayout != null) {
            View categoryContentsInfoLayout = rootLayout.findViewById(R.id.select_category_contents_info_view);
            // INVISIBLE hides the info view but keeps its space in the layout.
            categoryContentsInfoLayout.setVisibility(View.INVISIBLE);           /// 非表示にする
            // Each call makes a new selector and replaces the one held before.
            mItemSelector = new LayoutSelector.PhotoBookLayoutSelector(getContext(), rootLayout, getCollagePrint(), getSelectMode(), getClickItemListener());
            setupCloseButton(rootLayout);
            disableBoardTouch(rootLayout);

            // レイアウト確定後にダウンロード処理を設定する
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View root = getView();
                    setContentsActionDownload(root);
                    // Removing the listener keeps the download setup to one run per
                    // generateSelector call.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
