/*
 * Adapts the shared print-settings screen for coloring-book printing: it hides rows that don't
 * apply, fixes quality at one value and offers a single computed layout. Paper sizes and types
 * reported by the printer library are narrowed to type codes 0 and 5, plus 27 outside the US and
 * Canada. loadPaperSize settles sizeIndex and paperSize, loadPaperType queries types by that
 * sizeIndex, and loadLayout uses the paperSize and paperType both leave behind, so their results
 * agree only in that order.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.printsetting;

import android.view.View;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.coloringbookprint.common.ColoringBookUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ColoringBookPrintSettingScr extends SettingScr {

    /**
     * Layout and quality rows go to setEnablelayout with false, and seven rows, page range through
     * photo enhance, are set to View.GONE.
     */
    @Override
    protected void initLayout() {
        setEnablelayout(R.id.layout_layout, R.id.layout_next_screen_imv,
                2,false);
        setEnablelayout(R.id.quality_layout,
                R.id.quality_next_screen_imv, 2, false);
        setVisibilityLayout(R.id.page_range_setting_layout,
                View.GONE);
        setVisibilityLayout(R.id.color_layout, View.GONE);
        setVisibilityLayout(R.id.duplex_view_layout, View.GONE);
        setVisibilityLayout(R.id.feed_direction_view_layout, View.GONE);
        setVisibilityLayout(R.id.printdate_layout, View.GONE);
        setVisibilityLayout(R.id.color_adjust_layout, View.GONE);
        setVisibilityLayout(R.id.photoe_ehance_layout, View.GONE);
    }

    @Override
    protected void loadPaperSize() {
        // Starts from null, which is kept when the library reports no sizes or none qualifies.
        paper_size_info = null;
        int[] tmp = mEscprLib.get_paper_size();
        // When the library returns null, sizeIndex and paperSize keep their previous values.
        if (tmp != null) {
            int[] paperTypeInfo;
            ArrayList<Integer> validatedInfo = new ArrayList<Integer>();
            // A size qualifies when any of its types, looked up by its position ii in tmp, is
            // allowed; the break adds each size at most once. Example: types {3, 27, 0} pass in
            // both regions, via 0 in the US and via 27 elsewhere.
            for (int ii = 0; ii < tmp.length; ii++) {
                paperTypeInfo = mEscprLib.get_paper_type(ii);
                if (paperTypeInfo != null) {
                    for (int jj = 0; jj < paperTypeInfo.length; jj++) {
                        if (Locale.getDefault().getCountry()
                                .equals(Locale.US.getCountry())
                                || Locale.getDefault().getCountry()
                                .equals(Locale.CANADA.getCountry())) {
                            if (paperTypeInfo[jj] == 0
                                    || paperTypeInfo[jj] == 5) {
                                validatedInfo.add(tmp[ii]);
                                break;
                            }
                        } else {
                            if (paperTypeInfo[jj] == 0
                                    || paperTypeInfo[jj] == 5
                                    || paperTypeInfo[jj] == 27) {
                                validatedInfo.add(tmp[ii]);
                                break;
                            }
                        }
                    }
                }
            }
            if (validatedInfo.size() > 0) {
                paper_size_info = new int[validatedInfo.size()];
                for (int ii = 0; ii < validatedInfo.size(); ii++) {
                    paper_size_info[ii] = validatedInfo.get(ii);
                }
            }
            // isContain is true only when the current paperSize survived the filter.
            boolean isContain = false;
            for (int i = 0; paper_size_info != null && i < paper_size_info.length; i++) {
                if (paperSize == paper_size_info[i]) {
                    isContain = true;
                    break;
                }
            }
            if (isContain) {
                sizeIndex = 0;
                // sizeIndex is a position in the full list tmp, not in paper_size_info, because
                // loadPaperType passes it to get_paper_type.
                for (sizeIndex = 0; sizeIndex < tmp.length; sizeIndex++) {
                    if (paperSize == tmp[sizeIndex]) {
                        break;
                    }
                }
            } else {
                // Otherwise the default is size code 1 in the US and Canada and 0 elsewhere,
                // searched in the full list tmp; example: tmp {4, 0, 1} in the US gives sizeIndex
                // 2 and paperSize 1.
                for (sizeIndex = 0; sizeIndex < tmp.length; sizeIndex++) {
                    if (Locale.getDefault().getCountry()
                            .equals(Locale.US.getCountry())
                            || Locale.getDefault().getCountry()
                            .equals(Locale.CANADA.getCountry())) {
                        if (1 == tmp[sizeIndex]) {
                            paperSize = 1;
                            break;
                        }
                    } else {
                        if (tmp[sizeIndex] == 0) {
                            paperSize = 0;
                            break;
                        }
                    }
                }
                // Neither default is reported, so the first reported size is used.
                if (sizeIndex >= tmp.length) {
                    sizeIndex = 0;
                    paperSize = tmp[sizeIndex];
                }
            }
        }
    }

    @Override
    protected void loadPaperType() {
        int[] tmp = mEscprLib.get_paper_type(sizeIndex);
        // With no list from the library, types 0 and 5 are offered, and tmp points at that same
        // array so the index search runs over it.
        if (tmp == null) {
            paper_type_info = new int[2];
            paper_type_info[0] = 0;
            paper_type_info[1] = 5;
            tmp = paper_type_info;
        } else {
            ArrayList<Integer> paperTypeInfo = new ArrayList<Integer>();
            if (Locale.getDefault().getCountry()
                    .equals(Locale.US.getCountry())
                    || Locale.getDefault().getCountry()
                    .equals(Locale.CANADA.getCountry())) {
                for (int ii = 0; ii < tmp.length; ii++) {
                    if (tmp[ii] == 0
                            || tmp[ii] == 5) {
                        paperTypeInfo.add(tmp[ii]);
                    }
                }
            } else {
                for (int ii = 0; ii < tmp.length; ii++) {
                    if (tmp[ii] == 0
                            || tmp[ii] == 5
                            || tmp[ii] == 27) {
                        paperTypeInfo.add(tmp[ii]);
                    }
                }
            }
            // The filtered list keeps the library's order; if nothing passes, 0 and 5 are offered
            // while tmp still holds the library's types.
            if (paperTypeInfo.size() > 0) {
                paper_type_info = new int[paperTypeInfo.size()];
                for (int ii = 0; ii < paperTypeInfo.size(); ii++) {
                    paper_type_info[ii] = paperTypeInfo.get(ii);
                }
            } else {
                paper_type_info = new int[2];
                paper_type_info[0] = 0;
                paper_type_info[1] = 5;
            }
        }
        // Finds the current paperType's position in tmp, accepting it only if it is also in
        // paper_type_info; an unlisted match is skipped, so typeIndex can reach tmp.length.
        for (typeIndex = 0; typeIndex < tmp.length; typeIndex++) {
            if (paperType == tmp[typeIndex]) {
                boolean isContain = false;
                for (int jj = 0; jj < paper_type_info.length; jj++) {
                    if (paperType == paper_type_info[jj]) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    break;
                }
            }
        }
        // Not found: switch to the first allowed type and find its index. Example: non-US, tmp {3,
        // 5, 27}, paperType 3 gives paper_type_info {5, 27}, paperType 5 and typeIndex 1.
        if (typeIndex >= tmp.length) {
            paperType = paper_type_info[0];
            typeIndex = 0;
            for (typeIndex = 0; typeIndex < tmp.length; typeIndex++) {
                if (paperType == tmp[typeIndex]) {
                    break;
                }
            }
            // This branch runs when 0 and 5 were offered because no type in tmp passed; code 0 is
            // searched in tmp, and failing that the first library type is taken with typeIndex 0.
            if (typeIndex >= tmp.length) {
                boolean isContain = false;
                for (int i = 0; i < tmp.length; i++) {
                    if (Locale.getDefault().getCountry()
                            .equals(Locale.US.getCountry())
                            || Locale.getDefault().getCountry()
                            .equals(Locale.CANADA.getCountry())) {
                        if (0 == tmp[i]) {
                            isContain = true;
                            typeIndex = i;
                            break;
                        }
                    } else {
                        if (tmp[i] == 0) {
                            isContain = true;
                            typeIndex = i;
                            break;
                        }
                    }
                }
                if (!isContain) {
                    typeIndex = 0;
                    paperType = tmp[typeIndex];
                }
            }
        }
    }

    @Override
    protected void loadLayout() {
        // layout_info offers only this one computed layout, reflecting the paperSize and paperType
        // current when this runs.
        layout = ColoringBookUtils.getColoringBookLayout(printerName, paperSize, paperType);

        layout_info = new int[1];
        if (layout_info != null)
            layout_info[0] = layout;


    }

    @Override
    protected void loadQuality() {
        // Quality is fixed: the list holds the single value 2 and the selection is set to match
        // it.
        quality_info = new int[1];

        quality_info[0] = 2;
        quality = 2;
    }
}
