package com.epson.mobilephone.creative.variety.photobook.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 画像印刷用リスト
 */
public class EPImagePhotoBookList implements Parcelable {

	/**
	 * The Parcel holds the list first, then the width, then the height; the constructor below and
	 * writeToParcel must keep this order.
	 */
	public static final Parcelable.Creator<EPImagePhotoBookList> CREATOR = new Parcelable.Creator<EPImagePhotoBookList>() {
		@Override
		public EPImagePhotoBookList createFromParcel(Parcel in) {
			return new EPImagePhotoBookList(in);
		}

		@Override
		public EPImagePhotoBookList[] newArray(int size) {
			return new EPImagePhotoBookList[size];
		}
	};

	/**
	 * 画像情報リスト
	 */
	public ArrayList<EPImagePhotoBook> imageList;

	/**
	 * 用紙幅
	 */
	public int paperWidth = 0;

	/**
	 * 用紙高さ
	 */
	public int paperHeight = 0;

	/**
	 * コンストラクタ
	 */
	public EPImagePhotoBookList() {
		imageList = new ArrayList<EPImagePhotoBook>();
	}

	/**
	 * コンストラクタ
	 *
	 * @param imageList  画像情報リスト
	 * @param paperCount 用紙枚数
	 */
	public EPImagePhotoBookList(ArrayList<EPImagePhotoBook> imageList, int paperCount) {
		this.imageList = imageList;
	}

	private EPImagePhotoBookList(Parcel src) {
		imageList = src.createTypedArrayList(EPImagePhotoBook.CREATOR);
		paperWidth = src.readInt();
		paperHeight = src.readInt();
	}

	/**
	 * 画像情報追加
	 * @param imageFileName 画像情報
	 * @return true (成功)　false (失敗)
	 */
	public boolean add(String imageFileName) {
		// The new image's load index is its position at the end of the list.
		return imageList.add(new EPImagePhotoBook(imageFileName, imageList.size()));
	}

	/**
	 * 画像情報追加
	 * @param image 画像情報
	 * @return true (成功)　false (失敗)
	 */
	public boolean add(EPImagePhotoBook image) {
		return imageList.add(image);
	}

	/**
	 * 画像情報追加
	 * @param index 追加位置
	 * @param image 画像情報
	 * @return true (成功)　false (失敗)
	 */
	public boolean add(int index, EPImagePhotoBook image) {
		// An index past the end appends; a negative index makes ArrayList throw
		// IndexOutOfBoundsException.
		if (index >= imageList.size()) {
			return imageList.add(image);
		} else {
			imageList.add(index, image);
			return true;
		}
	}

	/**
	 * 画像情報変更
	 * @param index 変更位置
	 * @param imageFileName 画像ファイルフルパス
	 * @return EPImage 変更前の画像情報
	 */
	public EPImagePhotoBook set(int index, String imageFileName) {
		// An index out of range changes nothing and returns null, the same as when the old entry
		// was null.
		if (index >= 0 && index < imageList.size()) {
			return imageList.set(index, new EPImagePhotoBook(imageFileName, index));
		}
		return null;
	}

	/**
	 * 画像情報変更
	 * @param index 変更位置
	 * @param image 画像情報
	 * @return EPImage 変更前の画像情報
	 */
	public EPImagePhotoBook set(int index, EPImagePhotoBook image) {
		if (index >= 0 && index < imageList.size()) {
			return imageList.set(index, image);
		}
		return null;
	}

	/**
	 * 画像情報削除
	 * @param index 削除位置
	 * @return EPImage 削除した画像情報
	 */
	public EPImagePhotoBook remove(int index) {
		if (index >= 0 && index < imageList.size()) {
			return imageList.remove(index);
		}
		return null;
	}

	/**
	 * 画像情報削除
	 * @param imageFileName 画像ファイルフルパス
	 * @return 削除した画像情報（該当なしの場合はnull）
	 */
	public EPImagePhotoBook remove(String imageFileName) {
		for (int i = 0; i < imageList.size(); i++) {
			// Only the first match is removed; an entry whose loadImageFileName is null throws
			// here.
			if (imageList.get(i).loadImageFileName.equals(imageFileName)) {
				return imageList.remove(i);
			}
		}
		return null;
	}

	/**
	 * 画像情報リストをクリア
	 */
	public void clear() {
		imageList.clear();
	}

	/**
	 * 画像詳細情報をクリア(画像ファイルフルパス情報のみ保持)
	 */
	public void clearExceptSrcFileName() {
		ArrayList<EPImagePhotoBook> newImageList = new ArrayList<EPImagePhotoBook>();
		for (int i = 0; i < imageList.size(); i++) {
			// 未編集の画像とする
			EPImagePhotoBook newImage = new EPImagePhotoBook(imageList.get(i).loadImageFileName, newImageList.size());
			newImageList.add(newImage);
		}
		imageList = null;
		System.gc();
		imageList = newImageList;
	}

	/**
	 * 画像情報リストの数を取得
	 * @return リストの数
	 */
	public int size() {
		return imageList.size();
	}

	/**
	 * リスト内の画像情報を取得
	 * @param index 位置
	 * @return EPImage 画像情報
	 */
	public EPImagePhotoBook get(int index) {
		if (index >= 0 && index < imageList.size()) {
			return imageList.get(index);
		}
		return null;
	}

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
}
