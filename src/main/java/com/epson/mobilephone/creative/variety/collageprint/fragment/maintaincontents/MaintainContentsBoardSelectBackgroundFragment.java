/*
 * Maintenance board that shows saved backgrounds through a deleting selector inside the shared
 * category-item frame. onCreateView inflates the frame and hands it to generateSelector. That
 * method builds the selector, sets up the close button, blocks touches on the board behind, and
 * picks the delete action or the no-content action from the selector's item list.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.maintaincontents;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.component.DeleteBackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectBackgroundFragment;

import java.util.ArrayList;

public class MaintainContentsBoardSelectBackgroundFragment extends BoardSelectBackgroundFragment {

    String LOGTAG = "FMB_SelectBackground";

    //
    //     レイアウト 生成
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);

        //
        // セレクターを生成する
        //
        generateSelector(frameLayout);

        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Passes configuration changes straight to the base class; the selector is not rebuilt
        // here.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected BackgroundSelector createBackgroundSelector (
            ViewGroup parent,
            SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener,
            SelectItemRecyclerViewAdapter.OnNotifyClickIconListener onNotifyClickIconListener
    ) {
        // Builds the same deleting selector as generateSelector, but with the current
        // mBackgroundtype instead of the fixed type 0.
        return new DeleteBackgroundSelector(
                getContext(),
                parent,
                getCollagePrint(),
                mBackgroundtype,
                mCurrentpage,
                getClickItemListener());
    }

    @Override
    protected void generateSelector (FrameLayout rootLayout) {

        // A null root leaves mItemSelector unchanged and sets up no buttons or actions.
        if(rootLayout == null) {
            return;
        }

        // セレクターを生成、取得する
        mItemSelector = new DeleteBackgroundSelector(
                getContext(),
                rootLayout,
                getCollagePrint(),
                0,
                mCurrentpage,
                getClickItemListener());

        // 閉じるボタンを設定する
        setupCloseButton(rootLayout);

        // 背景のタッチを無効
        disableBoardTouch(rootLayout);

        // コンテンツの数を確認してアクションを設定
        ArrayList<CollageCategoryItemInfo> itemInfoList = mItemSelector.getItemInfoList();
        // A null list is handled like an empty one, so only a list with at least one item gets the
        // delete action.
        if (itemInfoList == null || itemInfoList.isEmpty()) {
            // コンテンツ無し
            setContentsActionNoContent(rootLayout);
        } else {
            setContentsActionDelete(rootLayout);
        }
    }
}
