/*
 * Holds one folder entry for the dashboard list: its data mode, its name id used as a string
 * resource, its user file list and a cached count of those files.
 */
package com.epson.mobilephone.creative.main.dashboard;

import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;

import java.util.ArrayList;

public class FolderArrayItem {
    private final int folderDataMode;
    private final int folderNameId;
    /**
     * Cached size of ufiList, kept in step only through the constructor and setUfiList.
     */
    private int numberFiles;
    private ArrayList<CollageUserFileInfo> ufiList;

    public FolderArrayItem(int folderDataMode, int folderNameId, ArrayList<CollageUserFileInfo> ufiList) {
        this.folderDataMode = folderDataMode;
        this.folderNameId = folderNameId;
        this.ufiList = ufiList;
        // A null ufiList throws NullPointerException here.
        this.numberFiles = ufiList.size();
    }

    public int getFolderDataMode() {
        return folderDataMode;
    }

    public int getFolderNameId() {
        return folderNameId;
    }

    public int getNumberFiles() {
        return numberFiles;
    }

    private void setNumberFiles(int numberFiles) {
        this.numberFiles = numberFiles;
    }

    public ArrayList<CollageUserFileInfo> getUfiList() {
        return ufiList;
    }

    /**
     * Replaces the list and refreshes the count together, so getNumberFiles matches the new list;
     * null throws NullPointerException.
     */
    public void setUfiList(ArrayList<CollageUserFileInfo> ufiList) {
        this.ufiList = ufiList;
        setNumberFiles(ufiList.size());
    }
}
