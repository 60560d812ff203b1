/*
 * Keeps a most-recent-first history of used content items (stamps, backgrounds, papers or layouts)
 * for one history type, capped at 50 entries. setItem moves a matching entry to the front or
 * inserts a new one, dropping the oldest entry when the cap is exceeded. The refresh methods
 * rebuild the list, keeping only entries whose content files exist in the preset or downloaded
 * content folders. A page number is stored alongside the list.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;

import java.io.File;
import java.util.ArrayList;

public class CollageHistoryData {
    public enum HISTORY_TYPE {
        HISTORY_STAMP,
        HISTORY_BACKGROUND,
        HISTORY_DESIGNPAPER,
        HISTORY_LAYOUT_COLLAGE,
        HISTORY_LAYOUT_DISCLABEL
    }

    /**
     * Upper bound on entries; setItem trims the list back to this size after an insert.
     */
    private final static int MAX_SAVE_HISTRY = 50;

    private HISTORY_TYPE mType;
    private ArrayList<CollageItemInfo> mHistoryList;
    private int mCurrentPage;

    public CollageHistoryData(HISTORY_TYPE type) {
        mType = type;
        mHistoryList = new ArrayList<CollageItemInfo>();
        // -1 means no page has been recorded yet.
        mCurrentPage = -1;
    }

    public CollageHistoryData(HISTORY_TYPE type, ArrayList<CollageItemInfo> history, int pageno) {
        mType = type;
        mHistoryList = history;
        mCurrentPage = pageno;
    }

    public HISTORY_TYPE getHistoryType() {
        return mType;
    }

    /**
     * Colour items match on colour value, and others match on key and name ignoring case. A hit is
     * moved to index 0 without changing the size. For a new item with 50 entries already stored,
     * the insert at index 0 makes 51 and the entry now at index 50, the oldest, is removed.
     */
    public void setItem(CollageItemInfo info) {
        int hit = -1;
        if(info.isColor()) {
            for(int i = 0; i < mHistoryList.size(); i++) {
                CollageItemInfo info1 = mHistoryList.get(i);
                if(info1.isColor() && info1.getColor() == info.getColor()){
                    hit = i;
                    break;
                }
            }
        }
        else {
            for (int i = 0; i < mHistoryList.size(); i++) {
                if (mHistoryList.get(i).getKey().equalsIgnoreCase(info.getKey()) &&
                        mHistoryList.get(i).getName().equalsIgnoreCase(info.getName())) {
                    hit = i;
                    break;
                }
            }
        }
        if(hit > -1) {
            mHistoryList.remove(hit);
            mHistoryList.add(0,info);
        }
        else {
            mHistoryList.add(0, info);
            if (mHistoryList.size() > MAX_SAVE_HISTRY) {
                mHistoryList.remove(MAX_SAVE_HISTRY);
            }
        }
    }

    public CollageItemInfo getItem(int pos) {
        return mHistoryList.get(pos);
    }

    public int getItemSize(){
        return mHistoryList.size();
    }

    public void setCurrentPage(int pageno) {
        mCurrentPage = pageno;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Removes entries whose item name equals the given name ignoring case, and reports whether
     * anything was removed.
     */
    public boolean removeItem(String name) {
        boolean hit = false;
        for (int i = 0; i < mHistoryList.size(); i++) {
            if (mHistoryList.get(i).getItemName().equalsIgnoreCase(name)) {
                mHistoryList.remove(i);
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Filters into a new list rather than removing in place, which keeps the original order of the
     * surviving entries.
     */
    public void refreshHistoryStamp(Context context) {
        ArrayList<CollageItemInfo> tmp = new ArrayList<CollageItemInfo>();
        for (CollageItemInfo info : mHistoryList) {
            if (isExistenceStamp(context, info)) {
                tmp.add(info);
            }
        }
        mHistoryList = tmp;
    }

    public void refreshHistoryBackground(Context context) {
        ArrayList<CollageItemInfo> tmp = new ArrayList<CollageItemInfo>();
        for (CollageItemInfo info : mHistoryList) {
            if (isExistenceBackground(context, info)) {
                tmp.add(info);
            }
        }
        mHistoryList = tmp;
    }

    public void refreshHistoryTemplate(Context context){
        ArrayList<CollageItemInfo> tmp = new ArrayList<CollageItemInfo>();
        for (CollageItemInfo info : mHistoryList) {
            if (isExistenceTemplate(context, info)) {
                tmp.add(info);
            }
        }
        mHistoryList = tmp;
    }

    /**
     * The first "-S" in the item name is replaced with "-L" before lookup. The resulting file is
     * then searched under stamps/category in the preset folder and then the download folder.
     */
    private boolean isExistenceStamp(Context context, CollageItemInfo info){
        String category = info.getItemCategory();
        String name = info.getItemName();
        name = name.replaceFirst("-S","-L");
        String[] dirs = {
                CollagePrint.getPresetContentsFolder(context)   + File.separator + "stamps" + File.separator + category + File.separator + name,
                CollagePrint.getDownloadContentsFolder(context) + File.separator + "stamps" + File.separator + category + File.separator + name};
        for (String path : dirs) {
            File f = new File(path);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty category counts as existing without touching the file system. Custom backgrounds
     * are looked up only in the custom background folder, and others under backgrounds/category in
     * the preset and download folders.
     */
    private boolean isExistenceBackground(Context context, CollageItemInfo info){
        String category = info.getItemCategory();
        String name = info.getItemName();
        if(category.isEmpty()){
            return true;
        }
        String[] dirs;
        if(info.isCustomBackground()){
            dirs = new String[]{CollagePrint.getCustomBackgroundFolder(context) + File.separator + name};
        }
        else {
            dirs = new String[]{
                CollagePrint.getPresetContentsFolder(context)   + File.separator + "backgrounds" + File.separator + category + File.separator + name,
                CollagePrint.getDownloadContentsFolder(context) + File.separator + "backgrounds" + File.separator + category + File.separator + name};
        }
        for (String path : dirs) {
            File f = new File(path);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the item's short name, not its item name, under templates/category in the preset
     * and download folders.
     */
    private boolean isExistenceTemplate(Context context, CollageItemInfo info){
        String category = info.getItemCategory();
        String itemname = info.getShortName();
        String[] dirs = {
                CollagePrint.getPresetContentsFolder(context)   + File.separator + "templates" + File.separator + category + File.separator + itemname,
                CollagePrint.getDownloadContentsFolder(context) + File.separator + "templates" + File.separator + category + File.separator + itemname};
        for (String path : dirs) {
            File f = new File(path);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

}
