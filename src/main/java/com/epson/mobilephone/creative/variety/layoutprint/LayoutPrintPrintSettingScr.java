/*
 * Layout-print variant of the SettingScr print-setting screen that trims the choices of its base
 * class. The printer and paper size rows are hidden and paper size loading is left to the base
 * class. The paper types mEscprLib reports for the current sizeIndex are filtered against a master
 * list, the layout is pinned to 1, and quality 1 is removed, along with quality 4 when a
 * printer-specific check holds. loadConfig also restores photoeEhance from the "PrintSetting"
 * preferences.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.coloringbookprint.common.ColoringBookUtils;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import java.util.ArrayList;

public class LayoutPrintPrintSettingScr extends SettingScr {

    /**
     * Same values as the design-paper screen's list, but held per instance and not exposed.
     */
    private int[] mPaperTypeMasterList = {38, 11, 52, 44, 12, 0, 27, 28, 42, 25};

    @Override
    protected void initLayout() {
        setEnablelayout(R.id.layout_layout,R.id.layout_next_screen_imv,2,false);
        setVisibilityLayout(R.id.printer_layout,View.GONE);
        setVisibilityLayout(R.id.paper_size_layout,View.GONE);
        setVisibilityLayout(R.id.page_range_setting_layout,View.GONE);
        setVisibilityLayout(R.id.color_layout,View.GONE);
        setVisibilityLayout(R.id.duplex_view_layout,View.GONE);
        setVisibilityLayout(R.id.feed_direction_view_layout,View.GONE);
        setVisibilityLayout(R.id.printdate_layout,View.GONE);
        setVisibilityLayout(R.id.color_adjust_layout,View.GONE);
    }

    @Override
    protected void loadConfig() {
        super.loadConfig();

        // After the base class loads its settings, photoeEhance is read from the "APF" key of the
        // "PrintSetting" preferences and defaults to 1 when that key is absent.
        SharedPreferences settings = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);

        mLookupTable = new MediaInfo.PhotoeEhance();
        photoeEhance = settings.getInt("APF", 1);
        mLookupTable.destructor();
    }

    @Override
    protected void loadPaperType() {
        // Unlike the design-paper screen, the current type is not moved to 11 here; it falls back
        // straight to the first offered entry.
        int[] getPaperType = mEscprLib.get_paper_type(sizeIndex);

        // With no library list, both the offered list and the lookup list become {0, 11}, so the
        // typeIndex search below still has entries.
        if (getPaperType == null) {
            paper_type_info = new int[2];
            paper_type_info[0] = 0;
            paper_type_info[1] = 11;
            getPaperType = new int[2];
            getPaperType[0] = 0;
            getPaperType[1] = 11;
        } else {
            ArrayList<Integer> tmp_paper_type_info = new ArrayList<>();

            for(int j = 0; j < getPaperType.length; j++) {
                for(int i = 0; i < mPaperTypeMasterList.length; i++) {
                    if (getPaperType[j] == mPaperTypeMasterList[i]) {
                        // Type 0 needs ColoringBookUtils.isShowPlainPaper for this printer and
                        // size. Any other type needs layout value 1 among the values get_layout
                        // returns for this size and type index j. The break below stops at the
                        // first master-list match.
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
                // If no type passes the filter, the fixed pair {0, 11} is offered.
                paper_type_info = new int[2];
                paper_type_info[0] = 0;
                paper_type_info[1] = 11;
            }
        }

        int i;
        // Keeps paperType if it is offered, otherwise takes the first offered entry. For example,
        // the list {38, 12} with paperType 11 gives 38.
        for (i = 0; i < paper_type_info.length; i++) {
            if (paperType == paper_type_info[i]) {
                break;
            }
        }
        if(i >= paper_type_info.length){
            paperType = paper_type_info[0];
        }

        // typeIndex indexes the printer's own list, which the later loaders pass to the library.
        for (typeIndex = 0; typeIndex < getPaperType.length; typeIndex++) {
            if (paperType == getPaperType[typeIndex]) {
                break;
            }
        }
        // If paperType is not in the library's list, typeIndex falls back to 0 while paperType is
        // left unchanged.
        if(typeIndex >= getPaperType.length){
            typeIndex = 0;
        }
    }

    @Override
    protected void loadLayout() {
        super.loadLayout();

        /* デザインペーパー対応 */
        {
            // Replaces the base class's layout choices with the single value 1, the same layout
            // value the type filter required.
            layout_info = new int[1];
            layout_info [0] = 1;
            layout = 1;
        }
    }

    @Override
    protected void loadQuality() {
        super.loadQuality();

        {
            ArrayList<Integer> tempList = new ArrayList<Integer>();

            // When the check holds, qualities 1 and 4 are dropped and quality becomes 2 if
            // offered, else the first value left. For example, {1, 2, 4, 5} gives {2, 5} with
            // quality 2.
            if (PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, paperType, layout)) {
                // 品質1と4を除外し、2があれば2を選択する

                for (int i = 0; i < quality_info.length; i++) {
                    if (quality_info[i] == 1
                    ||  quality_info[i] == 4) {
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
            else {
                // 品質1を除外し、1が選択されていれば2に変更する
                for (int i = 0; i < quality_info.length; i++) {
                    // Only 1 is dropped here, and the selection changes only when it was 1 and 2
                    // is offered. For example, quality 1 with {1, 2, 3} becomes 2, while quality 3
                    // stays 3.
                    if (quality_info[i] == 1) {
                        continue;
                    }
                    tempList.add(quality_info[i]);
                }
                quality_info = new int[tempList.size()];
                for (int i = 0; i < tempList.size(); i++) {
                    quality_info[i] = tempList.get(i);
                    if (quality == 1) {
                        if (quality_info[i] == 2) {
                            quality = quality_info[i];
                        }
                    }
                }
            }
        }
    }
}
