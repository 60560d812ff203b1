/*
 * Maintenance board for disc-label layouts that reuses the collage item layout and a deleting
 * layout selector. onCreateView places that item layout in the frame's container before building
 * the selector. regenerateSelector saves history and rebuilds on the current view. Each build sets
 * up the close button, blocks board touches, and picks the delete or no-content action.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.component.DeleteLayoutSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectLayoutFragment;

import java.util.ArrayList;

public class MaintainContentsBoardSelectDiscLabelLayoutFragment extends BoardSelectLayoutFragment {

    String LOGTAG = "FMB_SelectLayout";

    //
    //     レイアウト 生成
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);

        // 親となる container に LayoutInflaterで生成した layout を付加
        ViewGroup childContainer = (ViewGroup) frameLayout.findViewById(R.id.component_category_item_layout_container);
        // Inflated without attaching, then added after the container is cleared, so exactly one
        // item layout sits in the container.
        View childLayout = LayoutInflater.from(getContext()).inflate(R.layout.collageprint_component_category_item_layout_collage, childContainer, false);
        childContainer.removeAllViews();
        childContainer.addView(childLayout);
        //
        // セレクターを生成する
        //
        generateSelector(frameLayout);

        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //
    //     選択Itemを変更してセレクターを再生成する
    //
    @Override
    protected void regenerateSelector() {

        // A rebuild needs an existing selector, whose history is saved before generateSelector
        // replaces it.
        if(mItemSelector != null) {
            mItemSelector.saveHistory(getContext());
            // If the fragment has no view, getView() returns null and generateSelector stops at
            // its null check.
            generateSelector((FrameLayout) getView());
        }
    }

    private void generateSelector (FrameLayout rootLayout) {

        if(rootLayout == null) {
            return;
        }

        // セレクターを生成、取得する
        mItemSelector = new DeleteLayoutSelector(getContext(), rootLayout, getCollagePrint(), getClickItemListener());

        // 閉じるボタンを設定する
        setupCloseButton(rootLayout);

        // 背景のタッチを無効
        disableBoardTouch(rootLayout);

        // コンテンツの数を確認してアクションを設定
        ArrayList<CollageCategoryItemInfo> itemInfoList = mItemSelector.getItemInfoList();
        // Both a null list and an empty list lead to the no-content action.
        if (itemInfoList == null || itemInfoList.isEmpty()) {
            // コンテンツ無し
            setContentsActionNoContent(rootLayout);
        } else {
            setContentsActionDelete(rootLayout);
            // Set only on the branch that has items to delete.
            setIsLayout(true);
        }
    }

    /**
     * Intentionally empty; actions are chosen in generateSelector after the item list is known.
     */
    @Override
    protected void setContentsAction(View rootLayout) {
    }
}
