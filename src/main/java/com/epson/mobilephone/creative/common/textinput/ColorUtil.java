/*
 * Builds a fixed palette of 52 opaque colors as ARGB integers, in the order written. Each call
 * returns a new ArrayList, so a caller can change its list without affecting any other caller.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorUtil {
    /**
     * Color.rgb sets alpha to 255, so every entry is fully opaque. The order follows the lines as
     * written, so index 0 is black (0,0,0) and index 4 is white (255,255,255).
     */
    public static ArrayList<Integer> getColorList() {
        ArrayList<Integer> list = new ArrayList<Integer>();

        // The lines hold five, four, one or seven entries. An entry's index is therefore its
        // running position across all lines, not a line and column: the first entry on the next
        // line is index 5.
        list.add(Color.rgb(0,      0,      0));    list.add(Color.rgb(102,    102,    102));    list.add(Color.rgb(153,   153,   153));   list.add(Color.rgb(230, 230, 230));  list.add(Color.rgb(255, 255, 255));
        list.add(Color.rgb(244, 236, 223));     list.add(Color.rgb(255, 230, 180));   list.add(Color.rgb(255, 204, 153));  list.add(Color.rgb(255, 153, 0));  list.add(Color.rgb(255, 102, 0));
        list.add(Color.rgb(102, 51,  30));      list.add(Color.rgb(60, 42, 22));      list.add(Color.rgb(153, 0, 0));        list.add(Color.rgb(255, 0,  0));            list.add(Color.rgb(234, 60, 41));
        list.add(Color.rgb(244, 103,  103));    list.add(Color.rgb(255, 180, 180));  list.add(Color.rgb(255, 230, 230));  list.add(Color.rgb(255, 204, 255)); list.add(Color.rgb(255, 153,  255));
        list.add(Color.rgb(255, 0,  255));      list.add(Color.rgb(231, 39,  98));   list.add(Color.rgb(102, 0, 102));      list.add(Color.rgb(153, 0,   255));
        list.add(Color.rgb(80,  0,   153));     list.add(Color.rgb(80,  0,   255));  list.add(Color.rgb(180, 180, 255));  list.add(Color.rgb(230, 230, 255));
        list.add(Color.rgb(230, 255, 255));     list.add(Color.rgb(180, 255, 255));  list.add(Color.rgb(141, 208,  213));   list.add(Color.rgb(102, 204, 230));
        list.add(Color.rgb(0,   128, 255));     list.add(Color.rgb(0,   0,   255));  list.add(Color.rgb(0,   0, 153));  list.add(Color.rgb(0,  54,   102));
        // The literal 00 is simply zero, the same as 0.
        list.add(Color.rgb(19, 52,  26));      list.add(Color.rgb(0,   102, 102));   list.add(Color.rgb(00,153,153));  list.add(Color.rgb(230, 255, 230));
        list.add(Color.rgb(180, 255, 180));     list.add(Color.rgb(51,  255, 0));    list.add(Color.rgb(0, 153,   0));    list.add(Color.rgb(0, 102, 0));
        // This single entry is index 44, after the 44 entries above.
        list.add(Color.rgb(102, 102, 0));
        // The last seven entries take indices 45 to 51, for 52 in total.
        list.add(Color.rgb(143, 169, 138));     list.add(Color.rgb(194, 155, 97));   list.add(Color.rgb(231, 215, 92));  list.add(Color.rgb(255, 255, 0));   list.add(Color.rgb(255,  255, 153));  list.add(Color.rgb(255, 250, 200));  list.add(Color.rgb(255, 255,  230));

        return list;
    }
}
