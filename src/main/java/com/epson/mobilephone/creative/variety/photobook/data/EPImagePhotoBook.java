/*
 * Extends EPImage with a frame number that travels through a Parcel: the superclass state is
 * written or read first and frameNo follows it, so the two orders must stay in step.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.epson.mobilephone.common.util.epimage.EPImage;

public class EPImagePhotoBook extends EPImage implements Parcelable {
	/**
	 * フレーム番号
	 */
	public int frameNo = 0;

	/**
	 * Rebuilds instances through the protected Parcel constructor, as Parcelable requires.
	 */
	public static final Creator<EPImagePhotoBook> CREATOR = new Creator<EPImagePhotoBook>() {
		@Override
		public EPImagePhotoBook createFromParcel(Parcel in) {
			return new EPImagePhotoBook(in);
		}

		@Override
		public EPImagePhotoBook[] newArray(int size) {
			return new EPImagePhotoBook[size];
		}
	};

	/**
	 * コンストラクタ
	 */
	public EPImagePhotoBook() {
		super();
	}

	/**
	 * コンストラクタ
	 *
	 * @param imgFileName 画像ファイルフルパス
	 * @param loadIndex   ソース画像インデックス
	 */
	public EPImagePhotoBook(String imgFileName, int loadIndex) {
		super(imgFileName, loadIndex);
	}

	protected EPImagePhotoBook(Parcel in) {
		super(in);
		frameNo = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(frameNo);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
