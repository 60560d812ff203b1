/*
 * Holds the legacy save-header fields and controls its own Java serialization. writeObject writes
 * a leading version number of 1 and then every field in a fixed order, with each list written as a
 * count followed by its items. readObject reads the version and calls the matching reader, which
 * reads the same fields in the same order. Versions 1 and 2 read the same layout, and unknown
 * versions read nothing after the number. Any change to the field order must be made in both
 * writeObject_base and readObject_base.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CollageDataSaveFile implements Serializable {
    /**
     * Kept fixed so that headers already saved still deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds one byte length per image, in the same order as mPathName; CollageDataFile reads each
     * image using these lengths.
     */
    private ArrayList<Integer> mOffsetImage = new ArrayList<Integer>();
    /**
     * Stored image paths; only their file names are used when the images are extracted.
     */
    private ArrayList<String> mPathName = new ArrayList<String>();
    private String mFolderName;                     //フォルダの名前
    private String mPaperSizeName;                 //用紙名称
    private int mPaperSizeId;               //用紙識別No
    private long mCreateTimeStamp;                   //ファイルの作成日時ミリ秒
    private long mUpdateTimeStamp;                   //ファイルの更新日時ミリ秒
    private int mTypeMode;
    private int mSaveMode;                   //保存モード
    private String mAutoSaveName;                   //保存ファイルの名前
    private String mEditSaveName;                   //保存ファイルの名前

    /**
     * Written and read with the other fields, but the readers in CollageDataFile never consult it.
     */
    private int mformatVersion;
    private int mOffseThumbnail;
    private int mOffsetJson;
    private int mObfuscationMode;

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String mFolderName) {
        this.mFolderName = mFolderName;
    }

    public int getMformatVersion() {
        return mformatVersion;
    }

    public void setMformatVersion(int mformatVersion) {
        this.mformatVersion = mformatVersion;
    }


    public int getObfuscationMode() {
        return mObfuscationMode;
    }

    public void setObfuscationMode(int mObfuscationMode) {
        this.mObfuscationMode = mObfuscationMode;
    }


    public int getOffseThumbnail() {
        return mOffseThumbnail;
    }

    public void setOffseThumbnail(int mOffseThumbnail) {
        this.mOffseThumbnail = mOffseThumbnail;
    }

    /**
     * Returns the stored list itself, so changes made by callers affect this object.
     */
    public ArrayList<Integer> getOffsetImage() {
        return mOffsetImage;
    }

    public void setOffsetImage(ArrayList<Integer> mOffsetImage) {
        this.mOffsetImage = mOffsetImage;
    }

    public int getOffsetJson() {
        return mOffsetJson;
    }

    public void setOffsetJson(int mOffsetJson) {
        this.mOffsetJson = mOffsetJson;
    }

    public String getPaperSizeName() {
        return mPaperSizeName;
    }

    public void setPaperSizeName(String mPaperSizeName) {
        this.mPaperSizeName = mPaperSizeName;
    }

    public ArrayList<String> getPathName() {
        return mPathName;
    }

    public void setPathName(ArrayList<String> mPathName) {
        this.mPathName = mPathName;
    }

    public long getCreateTimeStamp() {
        return mCreateTimeStamp;
    }

    public void setCreateTimeStamp(long mCreateTimeStamp) {
        this.mCreateTimeStamp = mCreateTimeStamp;
    }

    public long getUpdateTimeStamp() {
        return mUpdateTimeStamp;
    }

    public void setUpdateTimeStamp(long mUpdateTimeStamp) {
        this.mUpdateTimeStamp = mUpdateTimeStamp;
    }

    public int getTypeMode() {
        return mTypeMode;
    }

    public void setTypeMode(int mTypeMode) {
        this.mTypeMode = mTypeMode;
    }

    public int getSaveMode() {
        return mSaveMode;
    }

    public void setSaveMode(int mSaveMode) {
        this.mSaveMode = mSaveMode;
    }

    public String getAutoSaveName() {
        return mAutoSaveName;
    }

    public void setAutoSaveName(String mAutoSaveName) {
        this.mAutoSaveName = mAutoSaveName;
    }

    public String getEditSaveName(){
        return mEditSaveName;
    }

    public void setEditSaveName(String mEditSaveName) {
        this.mEditSaveName = mEditSaveName;
    }
    public void setPaperSizeId(int paperSizeId) {
        mPaperSizeId = paperSizeId;
    }

    public int getPaperSizeId() {
        return mPaperSizeId;
    }


    //＜＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The version is written before the fields so readObject can choose the layout.
        oos.writeLong((long) 1);        // バージョンを最初に書き込む
        writeObject_v0001(oos);
    }

    /**
     * The order here must match readObject_base exactly. Strings go through writeObject, so null
     * names round-trip.
     */
    private void writeObject_base(java.io.ObjectOutputStream oos) throws IOException {

        oos.writeInt(mformatVersion);
        oos.writeLong(mCreateTimeStamp);
        oos.writeLong(mUpdateTimeStamp);
        oos.writeObject(mFolderName);
        oos.writeObject(mPaperSizeName);
        oos.writeInt(mPaperSizeId);
        oos.writeInt(mSaveMode);
        oos.writeInt(mTypeMode);
        oos.writeObject(mAutoSaveName);
        oos.writeObject(mEditSaveName);

        oos.writeInt(mOffseThumbnail);
        oos.writeInt(mOffsetJson);

        oos.writeInt(mObfuscationMode);

        //mOffsetImage 書き出し
        int size = mOffsetImage.size();
        // Writes the count first so the reader knows how many values follow; an empty list writes
        // only 0.
        oos.writeInt(size);
        for (int i = 0; i < size; i++) {
            oos.writeInt(mOffsetImage.get(i));
        }
        //mPathName書き出し

        size= mPathName.size();
        oos.writeInt(size);
        for (int i = 0; i < size; i++) {
            oos.writeObject(mPathName.get(i));
        }
    }

    private void writeObject_v0001(ObjectOutputStream oos) throws IOException {

        //Common
        writeObject_base(oos);
    }

    private void writeObject_v0002(ObjectOutputStream oos) throws IOException {

        //Common
        writeObject_v0001(oos);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        long version = ois.readLong();
        // Versions other than 1 and 2 read nothing further.
        if (version == 1) {
            readObject_v0001(ois);
        } else if (version == 2) {
            readObject_v0002(ois);
        }
    }

    private void readObject_base(java.io.ObjectInputStream ois) throws IOException, ClassNotFoundException {
        mformatVersion = ois.readInt();
        mCreateTimeStamp = ois.readLong();
        mUpdateTimeStamp = ois.readLong();
        mFolderName = (String) ois.readObject();
        mPaperSizeName = (String) ois.readObject();
        mPaperSizeId = ois.readInt();
        mSaveMode = ois.readInt();
        mTypeMode= ois.readInt();
        mAutoSaveName = (String) ois.readObject();
        mEditSaveName= (String) ois.readObject();

        mOffseThumbnail = ois.readInt();
        mOffsetJson= ois.readInt();

        mObfuscationMode =  ois.readInt();

        //mOffsetImage 読み込み
        mOffsetImage = new ArrayList<Integer>();
        int size = ois.readInt();
        for (int i = 0; i < size; i++) {

            mOffsetImage.add(ois.readInt());
        }
        //mPathName 読み込み
        mPathName = new ArrayList<String>();
        size = ois.readInt();
        for (int i = 0; i < size; i++) {
            //mPathNameに追加
            mPathName.add((String) ois.readObject());
        }
    }

    private void readObject_v0001(java.io.ObjectInputStream ois) throws IOException, ClassNotFoundException {
        readObject_base(ois);
    }

    /**
     * Version 2 reads the same layout as version 1.
     */
    private void readObject_v0002(java.io.ObjectInputStream ois) throws IOException, ClassNotFoundException {
        readObject_v0001(ois);

    }
}
