/*
 * Sets up the photo book print settings screen: paper size and paper type rows are passed to
 * setEnablelayout with false, and every other setting row is hidden. The paper size, type and
 * source loaders each run the parent load first and then replace both the list of choices and the
 * current value with one fixed entry. This pins those three settings no matter what the parent
 * load produced.
 */
package com.epson.mobilephone.creative.variety.photobook.printsetting;

import android.widget.LinearLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;

/**
 * PhotoBook印刷設定画面
 */
public class PhotoBookPrintSettingScr extends SettingScr {

    /**
     * 各レイアウトにUIを設定する
     */
    @Override
    protected void initLayout(){
        // サイズ
        setEnablelayout(R.id.paper_size_layout, R.id.paper_size_next_screen_imv, 1, false);

        // 用紙種類
        setEnablelayout(R.id.paper_type_layout, R.id.paper_type_next_screen_imv, 3, false);

        //レイアウト
        setVisibilityLayout(R.id.layout_layout, LinearLayout.GONE);

        //画質
        setVisibilityLayout(R.id.quality_layout, LinearLayout.GONE);

        //ページ範囲
        setVisibilityLayout(R.id.page_range_setting_layout, LinearLayout.GONE);

        //部数 (コピー部数)
        setVisibilityLayout(R.id.copies_layout, LinearLayout.GONE);

        //給紙方法
        setVisibilityLayout(R.id.paper_source_layout, LinearLayout.GONE);

        //カラー/モノクロ
        setVisibilityLayout(R.id.color_layout, LinearLayout.GONE);

        //両面印刷
        setVisibilityLayout(R.id.duplex_view_layout, LinearLayout.GONE);

        //給紙方向
        setVisibilityLayout(R.id.feed_direction_view_layout, LinearLayout.GONE);

        //日付印刷
        setVisibilityLayout(R.id.printdate_layout, LinearLayout.GONE);

        // 補正
        setVisibilityLayout(R.id.color_adjust_layout, LinearLayout.GONE);
    }

    /**
     * 用紙サイズを固定値にする
     */
    @Override
    protected void loadPaperSize() {
        // The parent load runs first so that the single-entry list and value set below overwrite
        // whatever it filled in, leaving exactly one paper size to offer.
        super.loadPaperSize();
        paper_size_info = new int[]{
                48
        };
        paperSize = 48;
    }

    /**
     * 用紙種類を固定値にする
     */
    @Override
    protected void loadPaperType() {
        // As with paper size, the parent result is replaced afterwards, so the choice list holds
        // one entry and the current type equals that entry.
        super.loadPaperType();
        paper_type_info = new int[]{
                        5
        };
        paperType = 5;
    }

    /**
     * 給紙方法を固定値にする
     */
    @Override
    protected void loadPaperSource() {
        // The parent load is kept for any other state it sets, but the source list and current
        // source are then forced to the same single value.
        super.loadPaperSource();
        paper_source_info = new int[]{
                16
        };
        paperSource = 16;
    }

}
