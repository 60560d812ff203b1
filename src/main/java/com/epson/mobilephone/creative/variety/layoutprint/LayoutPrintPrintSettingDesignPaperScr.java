/*
 * Design-paper variant of the SettingScr print-setting screen that narrows the paper size, paper
 * type, layout and quality choices. loadPaperSize keeps only the sizes reported by mEscprLib that
 * are in a fixed master list and pass the borderless check. loadPaperType then keeps the
 * master-list types, showing type 0 only when plain paper is allowed and other types only when
 * layout 1 is offered for them. Both methods fall back to fixed defaults when nothing survives.
 * The loaders share the base class's fields: loadPaperType reads the sizeIndex and paperSize that
 * loadPaperSize sets, and loadQuality reads paperType and layout, so they depend on that order.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.view.View;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.coloringbookprint.common.ColoringBookUtils;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import java.util.ArrayList;
import java.util.Locale;

public class LayoutPrintPrintSettingDesignPaperScr extends SettingScr {

    /**
     * Paper types this screen may offer; a type reported by mEscprLib is kept only if it appears
     * here. The getter below returns this same static array, so a change made through it affects
     * every instance.
     */
    private static int[] mPaperTypeMasterList = {38, 11, 52, 44, 12, 0, 27, 28, 42, 25};

    /**
     * Paper sizes this screen may offer; getDesignPaperPaperSizeMasterList returns this same
     * array.
     */
    private static int[] mPaperSizeMasterList = {0, 1, 15, 10, 16, 28, 62, 36, 87, 88};

    static int[] getDesignPaperPaperTypeMasterList() {
        return mPaperTypeMasterList;
    }

    static int[] getDesignPaperPaperSizeMasterList() {
        return mPaperSizeMasterList;
    }

    @Override
    protected void initLayout() {
        // The layout row is passed to setEnablelayout with false because loadLayout pins the
        // layout to 1. The rows hidden below are settings this screen never lets the user change.
        setEnablelayout(R.id.layout_layout,R.id.layout_next_screen_imv,2,false);
        setVisibilityLayout(R.id.quality_view_layout,View.GONE);
        setVisibilityLayout(R.id.page_range_setting_layout,View.GONE);
        setVisibilityLayout(R.id.color_layout,View.GONE);
        setVisibilityLayout(R.id.duplex_view_layout,View.GONE);
        setVisibilityLayout(R.id.feed_direction_view_layout,View.GONE);
        setVisibilityLayout(R.id.printdate_layout,View.GONE);
        setVisibilityLayout(R.id.color_adjust_layout,View.GONE);
        setVisibilityLayout(R.id.photoe_ehance_area_layout,View.GONE);
    }

    @Override
    protected void loadPaperSize() {
        // Read up front so it can become the only choice when no reported size qualifies.
        int paperSizeDefaultValue = getDefaultPaperSize_DesignPaper();
        ArrayList<Integer> tmp_paper_size_info = new ArrayList<>();
        int[] getPaperSize = mEscprLib.get_paper_size();

        if (getPaperSize != null) {
            // Keeps mEscprLib's order. Each reported size is matched against the master list, and
            // the inner break stops at the first match whether or not the size is borderless. For
            // example, with reported sizes {0, 5, 1}, size 5 is not listed and is dropped, while 0
            // and 1 stay only if they are borderless.
            for(int j = 0; j < getPaperSize.length; j++) {
                for(int i = 0; i < mPaperSizeMasterList.length; i++) {
                    if (getPaperSize[j] == mPaperSizeMasterList[i]) {
                        boolean isBorderless;
                        isBorderless = ColoringBookUtils.isBorderlessPapersize("", getPaperSize[j]);
                        if (isBorderless) {
                            tmp_paper_size_info.add(getPaperSize[j]);
                        }
                        break;
                    }
                }
            }
        }

        // 用紙設定が無い場合はデフォルトの用紙サイズを追加
        if (tmp_paper_size_info.isEmpty()) {
            // The locale default (1 for US or Canada, otherwise 0) becomes the sole entry even
            // though mEscprLib may not have reported it.
            tmp_paper_size_info.add(paperSizeDefaultValue);
        }

        paper_size_info = new int[tmp_paper_size_info.size()];
        for (int i = 0; i < tmp_paper_size_info.size(); i++) {
            paper_size_info[i] = tmp_paper_size_info.get(i);
        }

        {
            // Keeps the current paperSize if it is in the filtered list; otherwise the else branch
            // fires only on the last index and takes the first entry. For example, paperSize 99
            // with the list {0, 1} becomes 0.
            for (int i = 0; i < paper_size_info.length; i++) {
                if (paperSize == paper_size_info[i]) {
                    break;
                }
                else if (i + 1 == paper_size_info.length) {
                    paperSize = paper_size_info[0];
                }
            }
        }

        // sizeIndex is a position in mEscprLib's unfiltered list, not the filtered one, because
        // loadPaperType passes it back to get_paper_type and get_layout.
        for (sizeIndex = 0; getPaperSize != null && sizeIndex < getPaperSize.length; sizeIndex++) {
            // sizeIndexの初期化
            if (paperSize == getPaperSize[sizeIndex]) {
                break;
            }
        }

        // 選択できなかった場合は先頭に確定する
        if (getPaperSize != null && sizeIndex >= getPaperSize.length) {
            sizeIndex = 0;
            paperSize = getPaperSize[sizeIndex];
        }
    }

    @Override
    protected void loadPaperType() {
        ArrayList<Integer> tmp_paper_type_info = new ArrayList<>();
        // Types are looked up for the sizeIndex set by loadPaperSize, so that method must run
        // first.
        int[] getPaperType = mEscprLib.get_paper_type(sizeIndex);

        // With no library list, both the offered list and the lookup list become {0, 11}, so the
        // typeIndex search below still has entries to scan.
        if (getPaperType == null) {
            paper_type_info = new int[2];
            paper_type_info[0] = 0;
            paper_type_info[1] = 11;
            getPaperType = new int[2];
            getPaperType[0] = 0;
            getPaperType[1] = 11;
        } else {
            for(int j = 0; j < getPaperType.length; j++) {
                for(int i = 0; i < mPaperTypeMasterList.length; i++) {
                    if (getPaperType[j] == mPaperTypeMasterList[i]) {
                        // Type 0 is offered only if ColoringBookUtils.isShowPlainPaper allows it
                        // for this printer and size. Any other listed type needs the value 1 among
                        // the values mEscprLib.get_layout returns for this size and type index j.
                        if (getPaperType[j] == 0) {
                            boolean isShowPaperTypePlain = false;
                            isShowPaperTypePlain = ColoringBookUtils.isShowPlainPaper(printerName, paperSize);
                            if (isShowPaperTypePlain) {
                                tmp_paper_type_info.add(getPaperType[j]);
                            }
                        } else {
                            int[] getLayout = mEscprLib.get_layout(sizeIndex, j);
                            if (getLayout != null) {
                                for(int k = 0; k < getLayout.length; k++) {
                                    if(getLayout[k] == 1) {
                                        tmp_paper_type_info.add(getPaperType[j]);
                                        break;
                                    }
                                }
                            }
                        }
                        // Stops at the first master-list match, so each reported type is added at
                        // most once.
                        break;
                    }
                }
            }

            if (tmp_paper_type_info.size() > 0) {
                paper_type_info = new int[tmp_paper_type_info.size()];
                for (int i = 0; i < tmp_paper_type_info.size(); i++) {
                    paper_type_info[i] = tmp_paper_type_info.get(i);
                }
            } else {
                // If every type was filtered out, the fixed pair {0, 11} is offered instead.
                paper_type_info = new int[2];
                paper_type_info[0] = 0;
                paper_type_info[1] = 11;
            }
        }

        {
            // Keeps paperType if it is offered; otherwise picks 11 if offered, else the first
            // entry. For example, the list {38, 12} with paperType 11 gives 38, and the list {0,
            // 11} with paperType 44 gives 11.
            boolean is_found = false;
            for (int i = 0; i < paper_type_info.length; i++) {
                if (paperType == paper_type_info[i]) {
                    is_found = true;
                    break;
                }
            }

            // 現在の用紙種類が一覧に無い場合
            if (is_found == false) {
                boolean is_found_plain = false;
                for (int i = 0; i < paper_type_info.length; i++) {
                    if (11 == paper_type_info[i]) {
                        is_found_plain = true;
                        break;
                    }
                }
                if (is_found_plain == false) {
                    paperType = paper_type_info[0];
                }
                else {
                    // 11があれば11を選択する
                    paperType = 11;
                }
            }
        }

        // typeIndex is located in the library's list for the later loaders. If paperType is not
        // there, as when the {0, 11} fallback replaced an empty filter result for library types
        // {38, 44}, typeIndex becomes 0 and paperType becomes 38.
        for (typeIndex = 0; typeIndex < getPaperType.length; typeIndex++) {
            if (paperType == getPaperType[typeIndex]) {
                break;
            }
        }
        if(typeIndex >= getPaperType.length){
            typeIndex = 0;
            paperType = getPaperType[typeIndex];
        }
    }

    @Override
    protected void loadLayout() {
        super.loadLayout();

        /* デザインペーパー対応 */
        {
            // Overrides whatever layout the base class loaded with the single value 1, the same
            // layout value loadPaperType required of each type.
            layout_info = new int[1];
            layout_info [0] = 1;
            layout = 1;
        }
    }

    @Override
    protected void loadQuality() {
        super.loadQuality();

        /* デザインペーパー対応 */
        {
            // Quality is set to 4 whatever the base class chose. When
            // needCheckLionelQualityForSetting holds for this printer, type and layout, 4 is
            // removed from quality_info and quality becomes 2 if offered, else the first remaining
            // value. For example, {4, 2, 3} gives the list {2, 3} and quality 2.
            quality = 4;

            if (PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, paperType, layout)) {
                // 品質4を除外し、2があれば2を選択する

                ArrayList<Integer> tempList = new ArrayList<Integer>();
                for (int i = 0; i < quality_info.length; i++) {
                    if (quality_info[i] == 4) {
                        continue;
                    }
                    tempList.add(quality_info[i]);
                }
                quality_info = new int[tempList.size()];
                quality = tempList.get(0);
                for (int i = 0; i < tempList.size(); i++) {
                    quality_info[i] = tempList.get(i);
                    if (quality_info[i] == 2) {
                        quality = quality_info[i];
                    }
                }
            }
        }
    }

    /**
     * Returns 1 when the default locale's country is the US or Canada, otherwise 0; loadPaperSize
     * falls back to it when no reported size qualifies.
     */
    public static int getDefaultPaperSize_DesignPaper(){
        boolean inchPaperSizeLocaleValid = false;
        if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())
                || Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())){
            inchPaperSizeLocaleValid = true;
        }
        return inchPaperSizeLocaleValid ? 1 : 0;
    }
}
