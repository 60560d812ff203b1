/*
 * Parcelable model of one image in the selection list: an optional bitmap, a selection value, a
 * file path, a database id and a content URI. Instances cross component boundaries through
 * CREATOR, which rebuilds them with readFromParcel in the same field order that writeToParcel
 * uses.
 */
package com.epson.mobilephone.util.imageselect.print;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable{
	private Bitmap bitmap;
	private int selected;
	private String path;
	/**
	 * -1 when no id is known, as set by the no-argument and three-argument constructors.
	 */
	private long databaseId;
	private Uri uri;

	public ImageItem() {
		bitmap = null;
		selected = 0;
		path = null;
		databaseId = -1;
		uri = null;
	}

	public ImageItem(Bitmap bmp, int sel, String path) {
		this(bmp, sel, path, -1);
	}

	public ImageItem(Bitmap bmp, int sel, String path, long id) {
		this.bitmap = bmp;
		this.selected = sel;
		this.path = path;
		this.databaseId = id;
		this.uri = null;
	}

	public ImageItem(Bitmap bmp, int sel, String path, long id, Uri uri) {
		this.bitmap = bmp;
		this.selected = sel;
		this.path = path;
		this.databaseId = id;
		this.uri = uri;
	}

	public ImageItem(Parcel in) {
		readFromParcel(in);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String title) {
		this.path = title;
	}
	public long getDatabaseId() {
		return databaseId;
	}
	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}
	public Uri getUri() {
		return uri;
	}
	public static Parcelable.Creator getCREATOR() {
		return CREATOR;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match readFromParcel exactly, since a parcel is read back by
		// position.
		dest.writeParcelable(this.bitmap, 0);
		dest.writeInt(this.selected);
		dest.writeString(this.path);
		dest.writeLong(this.databaseId);
		dest.writeParcelable(this.uri, 0);
	}

	public void readFromParcel(Parcel in) {
		this.bitmap = in.readParcelable(getClass().getClassLoader());
		this.selected = in.readInt();
		this.path = in.readString();
		this.databaseId = in.readLong();
		this.uri = in.readParcelable(getClass().getClassLoader());
	}

	/**
	 * Recycles the bitmap and drops the reference, so getBitmap returns null afterwards and the
	 * item can still be parceled without it.
	 */
	public void release(){
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public boolean equals(Object o){
		if(!(o instanceof ImageItem)){
			return false;
		}

		// Equality rests on databaseId alone, so two items without an id (both -1) compare equal
		// whatever their path or URI.
		return this.getDatabaseId() == ((ImageItem)o).getDatabaseId();
	}
}
