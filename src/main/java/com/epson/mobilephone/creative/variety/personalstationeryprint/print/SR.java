/*
 * Holds eight lists of setting codes, each paired with a count, and carries them between Android
 * components as a Parcelable. Each add method creates its list on first use and appends at the
 * position its count gives. writeToParcel writes the eight lists through StringParcelable wrappers
 * and then the eight counts. The private Parcel constructor reads them back in exactly that order,
 * so the two sequences must change together.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SR implements Parcelable {

	  /**
	   * Each list stays null until its add method first runs; after a round trip through a Parcel
	   * every list is non-null, possibly empty.
	   */
	  public ArrayList<String> psal = null;
	  public ArrayList<String> ptal = null;
	  public ArrayList<String> btal = null;
	  public ArrayList<String> pqal = null;
	  public ArrayList<String> stal = null;
	  public ArrayList<String> cpal = null;
	  public ArrayList<String> cmal = null;
	  public ArrayList<String> poal = null;
	  /**
	   * Each count is the index the next add will use; while only the add methods touch a list,
	   * the count equals that list's size.
	   */
	  public int ps_count = 0;
	  public int pt_count = 0;
	  public int bt_count = 0;
	  public int pq_count = 0;
	  public int st_count = 0;
	  public int cp_count = 0;
	  public int cm_count = 0;
	  public int po_count = 0;
	
	  // 即マネ用
	  public SR(){
	  }
	
	  /**
	   * Inserts s at index ps_count and returns that index before incrementing; on a fresh object
	   * addPS("A4") returns 0 and leaves ps_count at 1, and a second call returns 1. The other
	   * seven add methods follow the same pattern on their own list and count.
	   */
	  public int addPS(String s){
		  if(psal==null){psal = new ArrayList<String>();}
		  psal.add(ps_count,s);
		  return ps_count++;
	  }
	
	  public int addPT(String s){
		  if(ptal==null){ptal = new ArrayList<String>();}
		  ptal.add(pt_count,s);
		  return pt_count++;
	  }
	
	  public int addBT(String s){
		  if(btal==null){btal = new ArrayList<String>();}
		  btal.add(bt_count,s);
		  return bt_count++;
	  }
	
	  public int addPQ(String s){
		  if(pqal==null){pqal = new ArrayList<String>();}
		  pqal.add(pq_count,s);
		  return pq_count++;
	  }
	
	  public int addST(String s){
		  if(stal==null){stal = new ArrayList<String>();}
		  stal.add(st_count,s);
		  return st_count++;
	  }
	
	  public int addCP(String s){
		  if(cpal==null){cpal = new ArrayList<String>();}
		  cpal.add(cp_count,s);
		  return cp_count++;
	  }
	
	  public int addCM(String s){
		  if(cmal==null){cmal = new ArrayList<String>();}
		  cmal.add(cm_count,s);
		  return cm_count++;
	  }
	
	  public int addPO(String s){
		  if(poal==null){poal = new ArrayList<String>();}
		  poal.add(po_count,s);
		  return po_count++;
	  }
	
	  // Parcelable
	  public int describeContents() {
	    // Zero means the parcel carries no file descriptors.
	    return 0;
	  }
	
	  public void writeToParcel(Parcel out, int flags) {
		// A list never given an entry is still null here, and this helper writes it as an
		// empty list.
		this.writeToParcel_ArrayList_String(out, flags, psal);
		this.writeToParcel_ArrayList_String(out, flags, ptal);
		this.writeToParcel_ArrayList_String(out, flags, btal);
		this.writeToParcel_ArrayList_String(out, flags, pqal);
		this.writeToParcel_ArrayList_String(out, flags, stal);
		this.writeToParcel_ArrayList_String(out, flags, cpal);
		this.writeToParcel_ArrayList_String(out, flags, cmal);
		this.writeToParcel_ArrayList_String(out, flags, poal);
		// Counts are written apart from the lists, so a count that differs from its list size
		// comes back unchanged.
		out.writeInt(ps_count);
		out.writeInt(pt_count);
		out.writeInt(bt_count);
		out.writeInt(pq_count);
		out.writeInt(st_count);
		out.writeInt(cp_count);
		out.writeInt(cm_count);
		out.writeInt(po_count);
	  }
	
	  // ArrayList<String型> パーセル化前作業
	  private void writeToParcel_ArrayList_String(Parcel out, int flags, ArrayList<String> obj){
		// Wraps each string in a StringParcelable so writeTypedList can write the list; this local
		// name shadows the stal field.
		ArrayList<StringParcelable> stal = new ArrayList<StringParcelable>();
		for(int ii=0; obj!=null && ii<obj.size(); ii++){
			StringParcelable s = new StringParcelable();
			s.setData(obj.get(ii));
			stal.add(s);
		}
		out.writeTypedList(stal); 
	  }
	  
	  // ArrayList<String型> 復元後処理
	  private ArrayList<String> readToParcel_ArrayList_String(Parcel in){
		// Reads one list in the format writeToParcel_ArrayList_String wrote and unwraps each
		// element, returning a new list even when zero elements were written.
		ArrayList<StringParcelable> list = in.createTypedArrayList(StringParcelable.CREATOR);
		ArrayList<String> obj = new ArrayList<String>();
		for(int ii=0; ii<list.size(); ii++){
		  StringParcelable s = list.get(ii);
		  obj.add(s.getData());
		}
		return obj;
	  }
	
	  // コンストラクタ
	  private SR(Parcel in) {
		this.psal = this.readToParcel_ArrayList_String(in);
		this.ptal = this.readToParcel_ArrayList_String(in);
		this.btal = this.readToParcel_ArrayList_String(in);
		this.pqal = this.readToParcel_ArrayList_String(in);
		this.stal = this.readToParcel_ArrayList_String(in);
		this.cpal = this.readToParcel_ArrayList_String(in);
		this.cmal = this.readToParcel_ArrayList_String(in);
		this.poal = this.readToParcel_ArrayList_String(in);
		this.ps_count = in.readInt();
		this.pt_count = in.readInt();
		this.bt_count = in.readInt();
		this.pq_count = in.readInt();
		this.st_count = in.readInt();
		this.cp_count = in.readInt();
		this.cm_count = in.readInt();
		this.po_count = in.readInt();
	  }
	
	  public static final Parcelable.Creator<SR> CREATOR
	    = new Parcelable.Creator<SR>() {
	    public SR createFromParcel(Parcel in) {
	      return new SR(in);
	    }
	    public SR[] newArray(int size) {
	      return new SR[size];
	    }
	  };
	  // Parcelable END
	
	}
