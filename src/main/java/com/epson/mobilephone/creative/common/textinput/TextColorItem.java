/*
 * Holds one grid color and whether it is selected; the flag starts false and is set by the color
 * fragment.
 */
package com.epson.mobilephone.creative.common.textinput;

// 色選択グリッドデータクラス
class TextColorItem {

    int color;
    boolean selectColor = false;

    public TextColorItem(int color){
        this.color = color;
    }

    public void setIsSelected(boolean select) {
        selectColor = select;
    }

    public boolean getIsSelected() {
        return selectColor;
    }
}
