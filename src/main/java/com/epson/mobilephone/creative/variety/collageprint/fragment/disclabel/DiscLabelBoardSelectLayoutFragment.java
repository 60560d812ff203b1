/*
 * Shows the disc label layout picker. onCreateView inflates a category container, places the
 * collage item layout in it and builds a DiscLabelLayoutSelector. regenerateSelector can rebuild
 * the selector later, saving the current history first. After each build, a one-shot layout
 * listener wires the download icons once the list has been drawn.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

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

public class DiscLabelBoardSelectLayoutFragment extends BoardSelectLayoutFragment {
    String LOGTAG = "FMDB_SelectLayout";

    /**
     * Reads the saved layout id stored under the "disclabel" key.
     */
    @Override
    protected void initialSetting() {
        // 現在のレイアウトIDを取得
        mCurrentLayoutId = CollagePrintSettings.getCurrentLayoutId(getContext(), "disclabel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned here is not used; this method returns its own inflated layout instead.
        super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout view = (FrameLayout)inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);
        ViewGroup containerView = view.findViewById(R.id.component_category_item_layout_container);
        LayoutInflater infla = LayoutInflater.from(getContext());
        View itemView = infla.inflate(R.layout.collageprint_component_category_item_layout_collage, containerView, false);
        // Clearing the container first leaves the collage item layout as its only child.
        containerView.removeAllViews();
        containerView.addView(itemView);

        generateSelector(view);

        return view;
    }

    /**
     * Picking an item only saves the selector history here.
     */
    @Override
    protected void itemClick(CollageItemInfo info) {

        // 履歴を保存
        mItemSelector.saveHistory(getContext());
    }

    @Override
    protected void regenerateSelector() {
        // Only a selector already built by onCreateView can be rebuilt; before that, nothing
        // happens.
        if (mItemSelector != null) {
            mItemSelector.saveHistory(getContext());
            // The root inflated in onCreateView is a FrameLayout, so this cast holds.
            FrameLayout containerView = (FrameLayout)getView();
            generateSelector(containerView);
        }
    }

    private void generateSelector(FrameLayout container) {
        if (container != null) {
            // ダウンロードエラーImageを非表示にする
            View nonedownload = container.findViewById(R.id.select_category_contents_info_view);
            nonedownload.setVisibility(View.INVISIBLE);

            // セレクタを生成
            mItemSelector = new LayoutSelector.DiscLabelLayoutSelector(getContext(), container, getCollagePrint(), getSelectMode(), getClickItemListener());
            setupCloseButton(container);
            disableBoardTouch(container);

            // リストの項目のダウンロードアイコンのクリックを検知するための処理
            // 対象Viewの描画完了後に行うためレイアウト完了を待つ
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Uses getView, which is set once onCreateView returns and so is available by
                    // the first layout pass. The listener then removes itself, so it runs once per
                    // build.
                    View v = getView();
                    setContentsActionDownload(v);
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
