/*
 * Contract for a list row: indexed texts with their sizes, plus prefix and suffix image ids.
 */
package com.epson.mobilephone.creative.common.define;

public interface CustomListRow {


    int sieze();

    String getText(int index);

    float getTextSize(int index);


    Integer getPrefixImageId();

    Integer getSuffixImageId();

}
