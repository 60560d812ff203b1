package com.epson.mobilephone.util.imageselect.print.imgsel;

import androidx.fragment.app.Fragment;

/**
 * One tab of the picker: the fragment shown first in the tab, the tab title and a tag that tells
 * the tabs apart.
 */
public class PagerAdapterItem {
    private final Fragment mFragment;
    private final String mTitle;
    private final String mTag;

    /**
     * Values are stored as given, with no null check. Tabs are told apart by the tag, not by the
     * title.
     */
    public PagerAdapterItem(Fragment fragment, String title, String tag) {
        mFragment = fragment;
        mTitle = title;
        mTag = tag;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTag() {
        return mTag;
    }
}
