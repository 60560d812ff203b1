/*
 * When the disc label option board is hidden, copies the inner and outer circle sizes from the
 * current page layout into the disc label print parameters, so printing uses the values set while
 * editing.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutDiscLabelData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.DiscLabelPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardDiscLabelOptionFragment;

public class DiscLabelBoardDiscLabelOptionFragment extends BoardDiscLabelOptionFragment {
    String LOGTAG = "FMCB_DiscLabelOption";

    @Override
    protected void initialSetting() {
    }

    @Override
    protected void hideBoard() {
        // 編集画面のレイアウトから内円、外円を取得
        CollageLayoutData layoutData = getDocumentCurrentLayoutData();
        //　印刷データの内円、外円を取得
        CollagePrintParamsData collagePrintParamsData = getCollagePrint().getCollagePrintParamsData();
        // Requires an exact class match, so any other params type, even a subclass, is left
        // untouched.
        if (collagePrintParamsData.getClass().equals(DiscLabelPrintParams.class)) {
            DiscLabelPrintParams stampPrintParamsData = (DiscLabelPrintParams) collagePrintParamsData;
            LayoutDiscLabelData discLabelData = layoutData.getDiscLabelData();

            // 内円を保存
            double inner;
            inner = discLabelData.getInner();
            // The cast truncates toward zero, e.g. 43.9 becomes 43. The same holds for the outer
            // size below.
            stampPrintParamsData.setInnerDiameter((int) inner);

            // 外円を保存
            double outer;
            outer = discLabelData.getOuter();
            stampPrintParamsData.setOuterDiameter((int) outer);
        }
    }
}
