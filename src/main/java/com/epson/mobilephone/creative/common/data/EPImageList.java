/*
 * Wraps an ArrayList of EPImage and adds bounds-checked access that returns null instead of
 * throwing. A paper width and height are carried alongside the list. An image created from a file
 * name gets its list position as the second EPImage constructor argument, and
 * clearExceptSrcFileName rebuilds every element that way. The list and both dimensions travel
 * together through Parcelable.
 */
package com.epson.mobilephone.creative.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.epson.mobilephone.common.util.epimage.EPImage;

import java.util.ArrayList;

/**
 * EPImageList
 * <p/>
 * EPImageのリストクラス
 */
public class EPImageList implements Parcelable {
    /**
     * Public and replaceable: clearExceptSrcFileName and the list constructor swap in another
     * instance, so a caller holding an earlier reference keeps the old list.
     */
    public ArrayList<EPImage> imageList;

    public int paperWidth = 0;
    public int paperHeight = 0;


    /**
     * コンストラクタ
     */
    public EPImageList() {
        imageList = new ArrayList<EPImage>();
    }

    // Parcelable用コンストラクタ
    private EPImageList(Parcel in) {
        imageList = new ArrayList<EPImage>();
        // createTypedArrayList returns its own new list, so the instance created just above is
        // discarded.
        imageList = in.createTypedArrayList(EPImage.CREATOR);

        paperWidth = in.readInt();
        paperHeight = in.readInt();
    }

    // 既存のArrayList<EPImage>を元に生成
    public EPImageList(ArrayList<EPImage> epImageArrayList, int Count) {
        imageList = new ArrayList<EPImage>();
        paperWidth = 0;
        paperHeight = 0;

        // The caller's list is stored by reference, not copied, so later changes made through
        // either reference show in both.
        imageList = epImageArrayList;
    }


    /**
     * 末尾に新規要素を追加する
     *
     * @param imageFileName : ファイル名
     * @return
     * @see java.util.ArrayList#add(Object)
     */
    public boolean add(String imageFileName) {

        // The position passed is the current size, which is the new element's index after
        // appending: with 3 images, the new one gets 3.
        return imageList.add(new EPImage(imageFileName, imageList.size()));
    }

    /**
     * 末尾にEPImageを追加する
     * ※別のListの要素ですが使いまわさないようにしてください。。
     *
     * @param epImage : イメージ
     * @return
     * @see java.util.ArrayList#add(Object)
     */
    public boolean add(EPImage epImage) {

        return imageList.add(epImage);
    }


    /**
     * 要素の挿入
     *
     * @param location  : 挿入する位置
     * @param epImage : 追加するイメージ
     * @return
     * @see java.util.ArrayList#add(int, Object)
     */
    public boolean add(int location, EPImage epImage) {

        // Any location at or past the end appends instead of throwing, so add(10, img) on a
        // 2-element list puts img at index 2. A negative location still reaches ArrayList.add and
        // throws IndexOutOfBoundsException.
        if (location >= imageList.size()) {
            return imageList.add(epImage);
        }
        imageList.add(location, epImage);
        return true;
    }

    /**
     * 要素を置き換え（EPImageのコンストラクタに渡すスロット位置にも注意）
     * ※別のListの要素ですが使いまわさないようにしてください。。
     *
     * @param location  : 置き換える位置
     * @param imageFileName : 置き換え先の画像ファイル
     * @return
     * @see java.util.ArrayList#set(int, Object)
     */
    public EPImage set(int location, String imageFileName) {
        if (location < 0 || location >= imageList.size()) {
            return null;
        }

        return imageList.set(location, new EPImage(imageFileName, location));
    }

    public EPImage set(int location, EPImage epImage) {
        if (location < 0 || location >= imageList.size()) {
            return null;
        }

        return imageList.set(location, epImage);
    }

    /**
     * 要素を削除する
     *
     * @param location :削除する位置
     * @return 削除されたEPimage
     * @see java.util.ArrayList#remove(int)
     */
    public EPImage remove(int location) {
        if (location < 0 || location >= imageList.size()) {
            return null;
        }

        return imageList.remove(location);
    }

    /**
     * 要素を削除する EPImageの画像ファイル名と同じものを削除
     *
     * @param imageFileName :削除するファイル名
     * @return 削除されたEPimage
     */
    public EPImage remove(String imageFileName) {
        // Only the first match is removed. A null argument matches nothing, but an element whose
        // loadImageFileName is null makes equals throw.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).loadImageFileName.equals(imageFileName)) {
                return imageList.remove(i);
            }
        }
        return null;
    }


    /**
     * 全要素を削除する
     *
     * @see java.util.ArrayList#clear()
     */
    public void clear() {
        imageList.clear();
    }

    /**
     * 画像ファイル名のみを残して要素を作り直す スロット位置などもリセット
     */
    public void clearExceptSrcFileName() {
        ArrayList<EPImage> tempList = new ArrayList<EPImage>();

        for (int i = 0; i < imageList.size(); i++) {
            // tempList.size() equals i at each step, so positions come out 0, 1, 2 and match the
            // new indexes. Any other state of the old elements is dropped.
            tempList.add(new EPImage(imageList.get(i).loadImageFileName, tempList.size()));
        }

        imageList = null;
        System.gc();
        imageList = tempList;
    }


    /**
     * 要素数を取得する
     *
     * @return 要素数
     * @see java.util.ArrayList#size()
     */
    public int size() {
        return imageList.size();
    }

    /**
     * 指定位置の要素を取得する
     *
     * @param location : 取り出すインデックス
     * @return 位置の要素
     * @see java.util.ArrayList#get(int)
     */
    public EPImage get(int location) {
        if (location < 0 || location >= imageList.size())
            return null;

        return imageList.get(location);
    }


    // Parcelableの実装
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is list, width, height; the private Parcel constructor reads in exactly this
        // order, so both must change together.
        out.writeTypedList(imageList);
        out.writeInt(paperWidth);
        out.writeInt(paperHeight);
    }

    /**
     * Parcel looks up this static CREATOR field by name when unparceling. It builds each object
     * through the private constructor.
     */
    public static final Parcelable.Creator<EPImageList> CREATOR = new Parcelable.Creator<EPImageList>() {
        public EPImageList createFromParcel(Parcel in) {
            return new EPImageList(in);
        }

        public EPImageList[] newArray(int size) {
            return new EPImageList[size];
        }
    };



}
