package com.epson.mobilephone.creative.common.printsetting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kinds of data that the printer screens hand to each other.
 */
public class CommonDataKinds {

    /**
     * A printer as the search, setting and maintenance screens pass it on (Intent extra
     * "myprinter"): its name, IP address, id (what a probe looks for), serial number and common
     * device name.
     */
    public static class MyPrinter implements Parcelable {
        private final String name;
        private final String ip;
        private final String id;
        private final String serialNo;
        private final String commonDeviceName;
        private final boolean isWiFiDirect;

        public MyPrinter(String name, String ip, String id, String serialNo, String commonDeviceName,
                         boolean isWiFiDirect) {
            this.name = name;
            this.ip = ip;
            this.id = id;
            this.serialNo = serialNo;
            this.commonDeviceName = commonDeviceName;
            this.isWiFiDirect = isWiFiDirect;
        }

        protected MyPrinter(Parcel in) {
            name = in.readString();
            ip = in.readString();
            id = in.readString();
            serialNo = in.readString();
            commonDeviceName = in.readString();
            isWiFiDirect = in.readInt() != 0;
        }

        public String getName() {
            return name;
        }

        public String getIp() {
            return ip;
        }

        public String getId() {
            return id;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public String getCommonDeviceName() {
            return commonDeviceName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(ip);
            out.writeString(id);
            out.writeString(serialNo);
            out.writeString(commonDeviceName);
            out.writeInt(isWiFiDirect ? 1 : 0);
        }

        public static final Parcelable.Creator<MyPrinter> CREATOR = new Parcelable.Creator<MyPrinter>() {
            @Override
            public MyPrinter createFromParcel(Parcel in) {
                return new MyPrinter(in);
            }

            @Override
            public MyPrinter[] newArray(int size) {
                return new MyPrinter[size];
            }
        };
    }
}
