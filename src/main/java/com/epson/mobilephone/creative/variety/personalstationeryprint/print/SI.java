/*
 * Holds string fields, image dimensions, a count and a list of DC objects, and carries them across
 * Parcels. getCDData fills the list once from a JSON object keyed by cd, keeping only entries
 * whose CT is DP or DL and numbering them in order. The Parcel writer and reader use the same
 * order: the strings from cl back to ti, then cd, iw, ih and pd_count, then a length followed by
 * each DC.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SI implements Parcelable{

    /**
     * Package-private, so only code in this package can create an empty instance.
     */
    SI(){
    }
    /**
     * The key under which getCDData looks up its command object in the JSON root; when it is null,
     * getCDData returns 0 without reading.
     */
    public String cd = null;

    public String ti = null;
    public String pi = null;
    public String pd = null;
    public String po = null;
    public String cm = null;
    public String cp = null;
    public String st = null;
    public String pq = null;
    public String bt = null;
    public String pt = null;
    public String ps = null;
    public String ct = null;
    public String cl = null;

    public int pd_count = 0;

    public int ih = 0;
    public int iw = 0;

    /**
     * Stays null until getCDData runs or a Parcel with at least one entry is read; an empty list
     * is parcelled as length 0 and comes back as null.
     */
    public ArrayList<DC > dcal = null;

    /**
     * Strings are read in reverse declaration order, cl first, matching writeToParcel.
     */
    private SI(Parcel in) {
        cl = in.readString();
        ct = in.readString();
        ps = in.readString();
        pt = in.readString();
        bt = in.readString();
        pq = in.readString();
        st = in.readString();
        cp = in.readString();
        cm = in.readString();
        po = in.readString();
        pd = in.readString();
        pi = in.readString();
        ti = in.readString();

        cd = in.readString();
        iw = in.readInt();
        ih = in.readInt();
        pd_count = in.readInt();

        int size = in.readInt();

        // A size of 0 gives null rather than an empty list, matching the state before getCDData
        // runs.
        if(size>0) {
            dcal = new ArrayList<DC>();
            for(int index=0; index<size; index++) {
                // Each entry was written with writeParcelable, so each is read back one at a time
                // with DC's class loader.
                DC drawCommand = in.readParcelable(DC.class.getClassLoader());
                dcal.add(drawCommand);
            }
        } else {
            dcal = null;
        }
    }

    /**
     * Returns the number of kept commands, which is dcal.size(), not CC; for example, CC 5 with
     * three DP or DL entries returns 3. When dcal already exists, the JSON is not read again.
     */
    public int getCDData(JSONObject root) {
        int commandCount=0;
        if( cd != null ) {
            if(dcal == null) {
                dcal = new ArrayList<DC>();

                // A missing key or a wrong value type raises JSONException, which is only logged;
                // entries parsed before the error stay in dcal and are counted.
                try {
                    JSONObject commandData = root.getJSONObject(cd);
                    commandCount = commandData.getInt("CC");
                    int id = 0;
                    for(int index=0; index<commandCount; index++) {

                        // Keys are numbered from 1 with four digits: index 0 reads CD0001 and
                        // index 11 reads CD0012.
                        JSONObject commandObject = commandData.getJSONObject( String.format("CD%04d", index+1));
                        DC drawCommand = new DC();
                        drawCommand.ct = commandObject.getString("CT");
                        if(drawCommand.ct.equals("DP")) {
                            // no counts only kept commands, so skipped types leave no gap; for a
                            // sequence DP, other, DL the values are 0 and 1.
                            drawCommand.no = id++;
                            drawCommand.fn = commandObject.getString("FN");
                            drawCommand.id = commandObject.getInt("ID");
                            drawCommand.x1 = commandObject.getInt("X1");
                            drawCommand.y1 = commandObject.getInt("Y1");
                            drawCommand.x2 = commandObject.getInt("X2");
                            drawCommand.y2 = commandObject.getInt("Y2");
                            drawCommand.dr = commandObject.getInt("DR");
                            drawCommand.ft = commandObject.getInt("FT");
                            drawCommand.al = commandObject.getInt("AL");
                        } else if( drawCommand.ct.equals("DL") ){
                            drawCommand.no = id++;
                            drawCommand.x1 = commandObject.getInt("X1");
                            drawCommand.y1 = commandObject.getInt("Y1");
                            drawCommand.x2 = commandObject.getInt("X2");
                            drawCommand.y2 = commandObject.getInt("Y2");
                            drawCommand.lw = commandObject.getInt("LW");
                            drawCommand.cr = commandObject.getInt("CR");
                            drawCommand.cg = commandObject.getInt("CG");
                            drawCommand.cb = commandObject.getInt("CB");
                        } else {
                            // other command types are skipped
                            continue;
                        }
                        dcal.add(drawCommand);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Also reached when dcal was already set, so repeated calls return the same count.
            commandCount = dcal.size();
        }

        return commandCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cl );
        dest.writeString(ct );
        dest.writeString(ps );
        dest.writeString(pt );
        dest.writeString(bt );
        dest.writeString(pq );
        dest.writeString(st );
        dest.writeString(cp );
        dest.writeString(cm );
        dest.writeString(po );
        dest.writeString(pd );
        dest.writeString(pi );
        dest.writeString(ti );
        dest.writeString(cd );
        dest.writeInt(iw);
        dest.writeInt(ih);
        dest.writeInt(pd_count);
        // The count is written first so the reader knows how many entries follow; a null list and
        // an empty list both write 0.
        if(dcal != null && dcal.size()>0) {
            dest.writeInt( dcal.size() );
            for(int index=0; index < dcal.size(); index++) {
                dest.writeParcelable(dcal.get(index), flags);
            }
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<SI> CREATOR = new Creator<SI>() {
        @Override
        public SI createFromParcel(Parcel in) {
            return new SI(in);
        }

        @Override
        public SI[] newArray(int size) {
            return new SI[size];
        }
    };
}
