/*
 * Catalogs stamps with an integer-keyed stamp type map, a map of StampCategory objects and a list
 * of category numbers. The create methods build each container empty; the caller fills it and
 * installs it with the matching setter. Stamp paths are resolved against the preset contents
 * catalog first and the download catalog second, both inherited from ElementsData.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

public class ElementsStampData extends ElementsData {

    private SparseArray<String> mStampTypeMap;
    private SparseArray<StampCategory> mStampCategoryMap;
    private ArrayList<Integer> mStampCategoryNoList;

    public ElementsStampData() {

    }

    public SparseArray<String> createStampTypeMap() {
        return new SparseArray<>();
    }

    public  SparseArray<StampCategory> createStampCategoryMap(){
        return new SparseArray<>();
    }

    public StampCategory createStampCategory( int categoryNo, String categoryName, String Thumbail ){
        return new StampCategory(  categoryNo, categoryName, Thumbail);
    }

    public  ArrayList<Integer> createStampCategoryNoList(){
        return new ArrayList<>();
    }

    public void setStampTypeMap(SparseArray<String> mStampTypeMap) {
        this.mStampTypeMap = mStampTypeMap;
    }

    public SparseArray<String> getStampTypeMap() {
        return mStampTypeMap;
    }

    /**
     * Throws NullPointerException if setStampTypeMap has not been called yet, and returns null for
     * a number with no entry.
     */
    public String getStampSizeTypeMap( int iNum) {
        return mStampTypeMap.get( iNum);
    }

    public void setStampCategoryMap(SparseArray<StampCategory> mStampCategoryMap) {
        this.mStampCategoryMap = mStampCategoryMap;
    }

    public SparseArray<StampCategory> getStampCategoryMap() {
        return mStampCategoryMap;
    }

    public void setStampCategoryNoList(ArrayList<Integer> mStampCategoryNoList) {
        this.mStampCategoryNoList = mStampCategoryNoList;
    }

    public ArrayList<Integer> getStampCategoryNoList() {
        return mStampCategoryNoList;
    }

    /**
     * Null means the stamp matched in neither catalog, including the case where a catalog is null.
     */
    public  String getPath( String stampName) {
        String path = getPath( getPresetContentsData(), stampName);
        if(path == null) {
            return getPath(getDownloadContentsData(), stampName);
        } else {
            return path;
        }
    }

    public  String getPathPresetContents(String stampName) {
        return getPath(getPresetContentsData(), stampName);
    }

    public  String getPathDownloadContents(String stampName) {
        return getPath(getDownloadContentsData(), stampName);
    }

    /**
     * Only a name of exactly 14 characters starting with "S-" can match, and only against an
     * object file name of the same length. The six characters at positions 2 to 7 must be equal,
     * since contains on equal-length strings acts as equality. For "S-000001_a.png" the result is
     * folder, separator, category id, separator, "000001". The first match in category order wins.
     */
    public String getPath( LayoutContentsData stampData, String stampName) {
        if( stampData != null){
            for (LayoutContentsData.Category category : stampData.getCategory()) {
                for ( LayoutContentsData.Category.Object object : category.getObject() ) {
                    String stampFile = object.getFileName();

                    if( stampName.length() == stampFile.length()){
                      if( stampName.length() == 14 && stampName.substring(0,2).equals("S-")){
                          String stampTemplate = stampName.substring(2,8);
                          if ( stampTemplate.contains( stampFile.substring(2,8)) ) {
                              return stampData.getFolder() + File.separator + category.getId() + File.separator + stampTemplate;
                          }
                      }
                    }

                }
            }
        }
        return null;
    }


    /**
     * Inner, non-static class, so each instance needs an enclosing ElementsStampData;
     * createStampCategory supplies it through the package-private constructor. The stamp file list
     * starts empty and is filled with addStampDataNo.
     */
    public class StampCategory {

        private int mStampCategoryNo;
        private String mStampCategoryName;
        private String mStampCategoryThumbnail;
        private ArrayList<String> mStampData;


        StampCategory( int categoryNo, String categoryName, String Thumbail ){
            mStampCategoryNo = categoryNo;
            mStampCategoryName = categoryName;
            mStampCategoryThumbnail = Thumbail;
            mStampData = new ArrayList<>();
        }

        public void addStampDataNo( String file){
            mStampData.add( file);
        }

        public int getStampDataCount(){
            return mStampData.size();
        }

        /**
         * Returns the live list, so additions made through it are counted by getStampDataCount.
         */
        public ArrayList<String> getStampDataList(){
            return mStampData;
        }

        public String getStampCategoryThumbnail(){
            return mStampCategoryThumbnail;
        }

    }
}
