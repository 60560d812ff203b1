/*
 * Plain holder for layout catalog data, with no logic: layouts grouped by type key and by integer
 * size, a maximum size, a name list, a title, a path and a paper size list, all assigned directly
 * by callers.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class ElementsLayoutData extends ElementsData {

    public  HashMap< String, ArrayList<CollageLayoutData> > mLayoutTypeMap;
    public  SparseArray<ArrayList<CollageLayoutData> > mLayoutSizeMap;

    public  int mLayoutMaxSize;

    public  String[] mLayoutList;
    public  String mLayoutTitle;
    public  String mLayoutPath;
    public  ArrayList<Integer> mPaperSizeList;

}
