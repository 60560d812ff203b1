/*
 * Supplies the pages of a view pager from a list of PagerAdapterItem, taking titles and items from
 * that list and fragments from a fixed pair. The constructor copies the items and creates two
 * TabItemFragment pages with indexes 0 and 1 in their arguments; the page count follows the item
 * list.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.TabItemFragment;

import java.util.ArrayList;

public class ImageSectionPagerAdapter extends FragmentPagerAdapter {
    protected ArrayList<PagerAdapterItem> adapterItem = new ArrayList<>();
    protected ArrayList<Fragment> pagerParentFragmentItem = new ArrayList<>();

    public ImageSectionPagerAdapter(FragmentManager fm, Context context, ArrayList<PagerAdapterItem> itemList) {
        super(fm);

        adapterItem.clear();
        for (PagerAdapterItem item : itemList) {
            adapterItem.add(item);
        }

        pagerParentFragmentItem.clear();

        // Each page fragment gets its index under "arg_pager_adapter_item", so it can find its own
        // item.
        Fragment fragment = new TabItemFragment();
        Bundle args = new Bundle();
        args.putInt("arg_pager_adapter_item", 0);
        fragment.setArguments(args);
        pagerParentFragmentItem.add(fragment);

        fragment = new TabItemFragment();
        args = new Bundle();
        args.putInt("arg_pager_adapter_item", 1);
        fragment.setArguments(args);
        pagerParentFragmentItem.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // The position is checked against the item list, not the fragment list, and positions past
        // it yield null.
        if(position<adapterItem.size()) {
            return pagerParentFragmentItem.get(position);
        }else{
            return null;
        }
    }

    public PagerAdapterItem getPagerItem(int position){
        if(position<adapterItem.size()) {
            return adapterItem.get(position);
        }else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return adapterItem.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the matching item, and positions past the list get no title.
        if(position<adapterItem.size()) {
            return adapterItem.get(position).getTitle();
        }else{
            return null;
        }
    }
}
