/*
 * Shared minimums: smallest view size and smallest text size.
 */
package com.epson.mobilephone.creative.common.textinput;

public interface CommonDefine {
    float MIN_VIEW_SIZE = 18;

    int MIN_TEXT_STZE = 12;


}
