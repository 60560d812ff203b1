/*
 * Shows the photo book layout selection board. The view comes from this class's own inflated frame
 * holding a single collage category item layout, not from the base fragment. A
 * PhotoBookLayoutSelector is built on that frame, and regenerateSelector saves the selection
 * history and then rebuilds the selector on the current view. initialSetting reads the current
 * layout ID stored under the "collage" key. A clicked item only has its history saved here.
 */
package com.epson.mobilephone.creative.variety.photobook.fragment;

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

public class PhotoBookBoardSelectLayoutFragment extends BoardSelectLayoutFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base call is made for its side effects; the view it returns is discarded in favour
        // of the frame inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);
        ViewGroup layoutItemContainer = layout.findViewById(R.id.component_category_item_layout_container);
        View itemLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.collageprint_component_category_item_layout_collage, layoutItemContainer, false);
        // The container is emptied first so it ends up holding exactly the one collage item view.
        layoutItemContainer.removeAllViews();
        layoutItemContainer.addView(itemLayoutView);

        generateSelector(layout);

        return layout;
    }

    @Override
    protected void initialSetting() {
        //現在選択されている設定のレイアウトIDを取得
        mCurrentLayoutId = CollagePrintSettings.getCurrentLayoutId(getContext(), "collage");
    }

    @Override
    protected void itemClick(CollageItemInfo itemInfo) {
        //選択履歴を保存
        mItemSelector.saveHistory(getContext());

    }

    @Override
    protected void regenerateSelector() {
        if (mItemSelector != null) {
            mItemSelector.saveHistory(getContext());
            // getView() may be null before the view exists or after it is destroyed;
            // generateSelector then does nothing.
            FrameLayout layout = (FrameLayout) getView();
            generateSelector(layout);
        }
    }

    private void generateSelector(FrameLayout layout){
        if (layout != null) {

            View infoView = layout.findViewById(R.id.select_category_contents_info_view);
            // INVISIBLE hides the info view but keeps its space in the layout.
            infoView.setVisibility(View.INVISIBLE);

            // Every call builds a new selector and replaces the previous one held in
            // mItemSelector.
            mItemSelector = new LayoutSelector.PhotoBookLayoutSelector(
                    getContext(),
                    layout,
                    getCollagePrint(),
                    getSelectMode(),
                    getClickItemListener());

            setupCloseButton(layout);
            disableBoardTouch(layout);

            // リスナー登録
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // This uses the fragment's root view, not the layout argument; a null root
                    // view here would throw.
                    View rootView = getView();
                    // コンテンツダウンロード等のボタン状態設定
                    setContentsActionDownload(rootView);
                    // リスナー削除
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
