/*
 * Shows the collage layout picker inside a category frame and keeps its selection history.
 * onCreateView inflates its own container, installs the collage category template and builds a
 * LayoutSelector into it. After the first layout pass it attaches the download actions. Each
 * choice, and each rebuild through regenerateSelector, saves the selector's history first.
 * initialSetting reads the current layout ID saved under the "collage" key.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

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

public class CollageBoardSelectLayoutFragment extends BoardSelectLayoutFragment {
    String LOGTAG = "FMCB_SelectLayout";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is created for its side effects, but the view returned here is this
        // method's own inflated container.
        super.onCreateView(inflater, container, savedInstanceState);

        // レイアウトを読み込み
        FrameLayout mViewFragmentContainer = (FrameLayout) inflater.inflate(R.layout.collageprint_fragment_board_select_category_item_layout, container, false);

        // カテゴリのレイアウトを関連付け
        ViewGroup componentContainer = mViewFragmentContainer.findViewById(R.id.component_category_item_layout_container);
        // Inflated without attaching, then the container is emptied so the collage template
        // becomes its only child.
        View componentView = LayoutInflater.from(getContext()).inflate(R.layout.collageprint_component_category_item_layout_collage, componentContainer, false);
        componentContainer.removeAllViews();

        // カテゴリのテンプレートを読み込み
        componentContainer.addView(componentView);

        // Categoryを読みだして、カテゴリの選択をセットアップする
        generateSelector(mViewFragmentContainer);

        // This container is also what getView returns later, which regenerateSelector casts back
        // to FrameLayout.
        return mViewFragmentContainer;
    }

    /**
     * 設定を行う
     */
    protected void initialSetting() {
        // 現在のレイアウトIDを取得
        mCurrentLayoutId = CollagePrintSettings.getCurrentLayoutId(getContext(), "collage");
    }

    // 項目をクリックしたとき
    protected void itemClick(CollageItemInfo itemInfo) {
        // 選択肢が決定したので履歴に残す
        mItemSelector.saveHistory(getContext());
    }

    // レイアウトを変更して再描画
    protected void regenerateSelector() {
        // Does nothing before a selector exists. Otherwise the old selector's history is saved
        // before it is replaced, so choices are not lost.
        if (mItemSelector != null) {
            // 選択肢を再生成するので現在の履歴を残す
            mItemSelector.saveHistory(getContext());

            FrameLayout containerView = (FrameLayout) getView();
            generateSelector(containerView);
        }
    }

    /**
     * 選択肢を生成する
     */
    private void generateSelector(FrameLayout containerView) {
        // A null container, such as getView before the view exists, skips all setup.
        if (containerView != null) {
            View infoView = containerView.findViewById(R.id.select_category_contents_info_view);
            // INVISIBLE hides the info view while keeping its space in the layout.
            infoView.setVisibility(View.INVISIBLE);
            // Each call replaces mItemSelector with a new selector bound to the current select
            // mode and click listener.
            mItemSelector = new LayoutSelector.CollageLayoutSelector(getContext(), containerView, getCollagePrint(), getSelectMode(), getClickItemListener());

            setupCloseButton(containerView);
            disableBoardTouch(containerView);

            // レイアウト完了後にダウンロード操作を設定する
            containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs after the selector's views are laid out, so the download actions can
                    // find them.
                    View rootView = getView();
                    setContentsActionDownload(rootView);
                    // The listener removes itself, so download setup runs once per
                    // generateSelector call rather than on every later layout pass.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
