/*
 * Keeps an ordered list of EPImage entries plus a paper width and height, and parcels them
 * together. The add overloads that take a file name build each EPImage with the current list size
 * as its index, and use the Uri constructor only when the Uri is non-null and non-empty. The
 * index-based set, remove and get return null instead of throwing when the index is out of range.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EPImageList implements Parcelable{
    public ArrayList< EPImage > imageList = new ArrayList<EPImage>();
    public int paperWidth = 0;
    public int paperHeight = 0;

    private EPImageList(Parcel in) {
        // createTypedArrayList rebuilds the entries through EPImage.CREATOR; the read order
        // matches writeToParcel: the list, then the width, then the height.
        imageList = in.createTypedArrayList(EPImage.CREATOR);
        paperWidth = in.readInt();
        paperHeight = in.readInt();
    }

    public EPImageList() {

    }

    public EPImageList(ArrayList<EPImage> arrayList, int type) {
        // Keeps the given list itself rather than a copy; the paper size stays 0.
        imageList = arrayList;
    }

    public static final Creator<EPImageList> CREATOR = new Creator<EPImageList>() {
        @Override
        public EPImageList createFromParcel(Parcel in) {
            return new EPImageList(in);
        }

        @Override
        public EPImageList[] newArray(int size) {
            return new EPImageList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(imageList);
        dest.writeInt(paperWidth);
        dest.writeInt(paperHeight);
    }

    public boolean add(String fileName) {
        // The new image's index is the list size before adding, for example 0 for the first entry,
        // so indices match positions only while images are appended at the end.
        return imageList.add( new EPImage(fileName ,imageList.size()));
    }

    public boolean add(String fileName, Uri uri) {
        if(uri == null || uri.toString().isEmpty()) {
            return imageList.add( new EPImage(fileName ,imageList.size()));
        } else {
            return imageList.add( new EPImage(fileName, uri ,imageList.size()));
        }
    }
    public boolean add(EPImage image){
        return imageList.add( image );
    }

    public boolean add(int index, EPImage image) {
        // An index at or past the end appends instead of throwing; a negative index goes to
        // ArrayList.add, which throws IndexOutOfBoundsException.
        if(index >= imageList.size()) {
            return imageList.add(image);
        } else {
            imageList.add( index, image );
            return true;
        }
    }


    public EPImage set(int index, String fileName) {
        if( index>= 0 && index < imageList.size() ){
            // Replaces the entry with a freshly measured image whose index is the slot position,
            // and returns the previous entry.
            return imageList.set( index, new EPImage(fileName, index) );
        } else {
            return null;
        }
    }

    public EPImage set(int index, EPImage image) {
        if( index>= 0 && index < imageList.size() ){
            return imageList.set( index, image);
        } else {
            return null;
        }
    }

    public EPImage remove(int index){
        if( index>= 0 && index < imageList.size() ){
            return imageList.remove(index);
        } else {
            return null;
        }
    }

    public EPImage remove(String fileName) {
        for (int i=0; i<imageList.size(); i++) {
            // Removes only the first entry whose file name matches, ignoring case.
            if ( imageList.get(i).loadImageFileName.equalsIgnoreCase(fileName)) {
                return imageList.remove(i);
            }
        }
        return null;
    }

    public void clear() {
        imageList.clear();
    }

    /**
     * Rebuilds each entry from its loadImageFileName through the file-name constructor. Sizes are
     * measured again, indices are renumbered from 0, and every other field, including
     * loadImageUri, returns to its default.
     */
    public void clearExceptSrcFileName() {

        ArrayList< EPImage > newImageList = new ArrayList<EPImage>();

        for(int index=0; index<imageList.size(); index++) {
            newImageList.add(new EPImage(imageList.get(index).loadImageFileName, newImageList.size()));
        }

        // Drop the old list before switching to the new one
        imageList = null;
        Runtime r = Runtime.getRuntime();
        // Runtime.gc is only a request; the VM decides whether and when to collect.
        r.gc();
        imageList = newImageList;
    }

    public int size(){
        return imageList.size();
    }

    public EPImage get( int index ) {
        if( index>= 0 && index < imageList.size() ){
            return imageList.get( index );
        } else {
            return null;
        }
    }
}
