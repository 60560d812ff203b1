/*
 * Carries a dialog's settings (resource-style ids, a cancelable flag and a default position)
 * across Android Parcel boundaries. The no-argument constructor marks every id unset with -1.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an instance through the
 * Parcel constructor, which must read them back in that same order.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CollageDialogParams implements Parcelable {

    public int messageid;
    public int titleid;
    public int iconid;
    public int positiveid;
    public int negativeid;
    public int neutralid;
    public boolean cancelable;
    public int itemsarrayid;
    public int defaultposition;

    public CollageDialogParams(){
        messageid = -1;
        titleid = -1;
        iconid = -1;
        positiveid = -1;
        negativeid = -1;
        neutralid = -1;
        cancelable = false;
        itemsarrayid = -1;
        defaultposition = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read or write shifts
     * every later value into the wrong field.
     */
    protected CollageDialogParams(Parcel in) {
        messageid = in.readInt();
        titleid = in.readInt();
        iconid = in.readInt();
        positiveid = in.readInt();
        negativeid = in.readInt();
        neutralid = in.readInt();
        // The boolean travels as a single byte, 1 for true and 0 for false, matching the writeByte
        // call in writeToParcel.
        cancelable = in.readByte() != 0;
        itemsarrayid = in.readInt();
        defaultposition = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageid);
        dest.writeInt(titleid);
        dest.writeInt(iconid);
        dest.writeInt(positiveid);
        dest.writeInt(negativeid);
        dest.writeInt(neutralid);
        dest.writeByte((byte) (cancelable ? 1 : 0));
        dest.writeInt(itemsarrayid);
        dest.writeInt(defaultposition);
    }

    public static final Parcelable.Creator<CollageDialogParams> CREATOR = new Parcelable.Creator<CollageDialogParams>() {
        @Override
        public CollageDialogParams createFromParcel(Parcel in) {
            return new CollageDialogParams(in);
        }

        @Override
        public CollageDialogParams[] newArray(int size) {
            return new CollageDialogParams[size];
        }
    };
}
