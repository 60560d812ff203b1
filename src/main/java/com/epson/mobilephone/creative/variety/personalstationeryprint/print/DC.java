/*
 * Holds two strings and fourteen ints for a drawing command, and moves them across a Parcel.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bitmap生成時に必要となる描画命令の設定等を格納するクラス
 */
public class DC implements Parcelable {
	// ジェネレートする文字列
	String fn = null;
	String ct = null;

	int lw = 0;

	// ライン色
	int ca;
	int cb = 0;
	int cg = 0;
	int cr = 0;
	int al = 0;
	int ft = 0;
	int dr = 0;
	int y2 = 0;
	int x2 = 0;
	int y1 = 0;
	int x1  = 0;
	int id      = 0;
	int no = 0;

	/**
	 * ca starts at 255 while every other field is zero or null; ca has no field initializer, so
	 * only this constructor sets it.
	 */
	DC() {
		fn = null;
		ct = null;
		lw = 0;
		cb = 0;
		cg = 0;
		cr = 0;
		al = 0;
		ft = 0;
		dr = 0;
		y2 = 0;
		x2 = 0;
		y1 = 0;
		x1 = 0;
		id = 0;
		no = 0;
		ca = 255;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order no, ct, fn, id, x1, y1, x2, y2, dr, ft, al, lw, ca, cr, cg, cb must match
	 * DC(Parcel); any field that is added must go in both places.
	 */
	public void writeToParcel(Parcel parcel, int parcelableFlags) {
		parcel.writeInt(no);
		parcel.writeString(ct);
		parcel.writeString(fn);
		parcel.writeInt(id);
		parcel.writeInt(x1);
		parcel.writeInt(y1);
		parcel.writeInt(x2);
		parcel.writeInt(y2);
		parcel.writeInt(dr);
		parcel.writeInt(ft);
		parcel.writeInt(al);
		parcel.writeInt(lw);
		parcel.writeInt(ca);
		parcel.writeInt(cr);
		parcel.writeInt(cg);
		parcel.writeInt(cb);
	}

	/**
	 * Used by Parcel to rebuild DC objects and arrays of them.
	 */
	public static final Parcelable.Creator<DC> CREATOR = new Creator<DC>() {
		@Override
		public DC createFromParcel(Parcel in) {
			return new DC(in);
		}

		@Override
		public DC[] newArray(int size) {
			return new DC[size];
		}
	};

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    private DC(Parcel in) {
		no = in.readInt();
		ct = in.readString();
		fn = in.readString();
		id = in.readInt();
		x1 = in.readInt();
		y1 = in.readInt();
		x2 = in.readInt();
		y2 = in.readInt();
		dr = in.readInt();
		ft = in.readInt();
		al = in.readInt();
		lw = in.readInt();
		ca = in.readInt();
		cr = in.readInt();
		cg = in.readInt();
		cb = in.readInt();
	}

}
