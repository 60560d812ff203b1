/*
 * Holds one photo book project's row data: title, save time and its calendar fields, a checked
 * flag and a thumbnail, plus image adjustment fields copied from an EPImage. It travels through
 * Java serialization or as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, both gated by version, so the two must change together. The thumbnail
 * Bitmap is transient and never parceled, so it is absent after either round trip.
 */
package com.epson.mobilephone.creative.variety.photobook.project;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.epson.mobilephone.common.util.epimage.EPImage;

import java.io.Serializable;

public class ProjectInfo implements Serializable,Parcelable{
	private static final long serialVersionUID = 1L;	// クラスバージョン
	/**
	 * Written first to the Parcel; both sides handle the remaining fields only when it is at least
	 * 1.
	 */
	public long version = 1;	// データバージョン

	public String title = null;
	int year = 2013;
	int month = 1;
	int day = 1;
	int hour = 0;
	int minute = 0;
	int second = 0;
	long time = 0;

	// GUI用
	boolean isChecked = false;		// true = SELECT
	// 画像情報
	public String loadImageFileName = null;
	public int rotate = 0;
	public float[] matrixValues = null;

	public final static int COLOR_ADJUST_BASE_VALUE = 50;
	/**
	 * Brightness, contrast and saturation start at the base value 50.
	 */
	public int brightness = COLOR_ADJUST_BASE_VALUE;
	public int contrast = COLOR_ADJUST_BASE_VALUE;
	public int saturation = COLOR_ADJUST_BASE_VALUE;

	public String previewFrameImageName = null;

	// 作成途中ファイル名
	public String projectFileName = null;

	// サムネイル画像
	public transient Bitmap thumbnailImage = null;
	public int thumbnailSize = 0;

	ProjectInfo(){
	}

	/**
	 * matrixValues takes the image's array reference, so both objects share one array.
	 */
	ProjectInfo( EPImage image ) {
		loadImageFileName = image.loadImageFileName;
		rotate = image.rotate;
		matrixValues = image.matrixValues;
		brightness = image.brightness;
		contrast = image.contrast;
		saturation = image.saturation;
	}

	////// ここから　param の書き込み、読み込み　//////////////////////////////////////
	private ProjectInfo(Parcel in) {
		version = in.readLong();
		if ( version >= 1 ) {
			title = in.readString();
			time = in.readLong();
			year = in.readInt();
			month = in.readInt();
			day = in.readInt();
			hour = in.readInt();
			minute = in.readInt();
			second = in.readInt();

			// The flag travels as a one-element boolean array, matching the array writeToParcel
			// writes.
			boolean array[] = new boolean[1];
			in.readBooleanArray( array );
			isChecked = array[ 0 ];

			loadImageFileName = in.readString();
			rotate = in.readInt();
			// Nine floats, the size of an Android 3×3 Matrix value array, or null if none was written.
			matrixValues = in.createFloatArray();
			brightness = in.readInt();
			contrast = in.readInt();
			saturation = in.readInt();

			projectFileName = in.readString();
			thumbnailSize = in.readInt();
		}
	}

	/**
	 * Required by Parcelable to rebuild instances through the private Parcel constructor.
	 */
	public static final Creator<ProjectInfo> CREATOR = new Creator<ProjectInfo>() {
		@Override
		public ProjectInfo createFromParcel(Parcel in) {
			return new ProjectInfo(in);
		}

		@Override
		public ProjectInfo[] newArray(int size) {
			return new ProjectInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(version);
		if ( version >= 1 ) {
			dest.writeString(title);
			dest.writeLong(time);
			dest.writeInt(year);
			dest.writeInt(month);
			dest.writeInt(day);
			dest.writeInt(hour);
			dest.writeInt(minute);
			dest.writeInt(second);

			dest.writeBooleanArray(new boolean[]{isChecked});

			dest.writeString(loadImageFileName);
			dest.writeInt(rotate);
			dest.writeFloatArray(matrixValues);
			dest.writeInt(brightness);
			dest.writeInt(contrast);
			dest.writeInt(saturation);

			dest.writeString(projectFileName);
			dest.writeInt(thumbnailSize);
		}
	}
	////// ここまで　param の書き込み、読み込み　//////////////////////////////////////
}
