/*
 * Wraps one String, possibly null, so SR can write lists of strings with Parcel.writeTypedList and
 * rebuild them through CREATOR with createTypedArrayList.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.os.Parcel;
import android.os.Parcelable;

public class StringParcelable implements Parcelable {

	 private String s = null;
	
	 // コンストラクタ
	 public StringParcelable(){
	 }
	
	 // データセット
	 public void setData(String st){
		 s = st;
	 }
	
	 // データ取得
	 public String getData(){
		 return s;
	 }
	
	 // Parcelable
	 public int describeContents() {
	    return 0;
	 }
	
	 // パーセル化作業
	 public void writeToParcel(Parcel out, int flags) {
		 // writeString accepts null and readString returns it as null, so a null value survives
		 // the round trip.
		 out.writeString(s);
	 }
	
	 // コンストラクタ(デシリアライズ)
	 private StringParcelable(Parcel in) {
		 s = in.readString();
	 }
	
	 // クリエイター(デシリアライズ)
	 public static final Parcelable.Creator<StringParcelable> CREATOR
	   = new Parcelable.Creator<StringParcelable>() {
	   public StringParcelable createFromParcel(Parcel in) {
	     return new StringParcelable(in);
	   }
	   public StringParcelable[] newArray(int size) {
	     return new StringParcelable[size];
	   }
	 };
	 // Parcelable END
}
