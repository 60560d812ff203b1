/*
 * Holds a list of combo option items and the device's options result, and lets them travel through
 * an Android Parcel. EComboComponent copies a bound context with the copy constructor, which
 * creates new item objects but shares the result object. Items are looked up, replaced and
 * compared by key, with the first match in list order winning.
 */
package com.epson.sd.ecombocomponent;

import android.os.Parcel;
import android.os.Parcelable;

import com.epson.sd.eremoteoperation.ERemoteCombo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context holding ComboOptionItems and Printer's ComboOptionResult
 *
 */
public class EComboOptionContext implements Parcelable {
	
	ArrayList<EComboOptionItem> optionItems;
	ERemoteCombo.ERemoteComboOptionsResult comboOptionsResult;
	
	EComboOptionContext() {
		optionItems = new ArrayList<EComboOptionItem>();
	}
	
	/**
	 * With a null argument the copy keeps an empty list and a null result.
	 */
	EComboOptionContext(EComboOptionContext optionContext) {
		optionItems = new ArrayList<EComboOptionItem>();
		
		if ( optionContext != null ) {
			for ( EComboOptionItem currentItem : optionContext.getComboOptionItems() ) {
				optionItems.add(new EComboOptionItem(currentItem));
			}
			comboOptionsResult = optionContext.getComboOptionsResult();
		}
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count is written first so the Parcel constructor knows how many items to read; the
		// read order must match this write order.
		dest.writeInt(optionItems.size());
		for ( EComboOptionItem currentItem : optionItems ) {
			dest.writeParcelable(currentItem, 0);
		}
		dest.writeString(comboOptionsResult.toString());
	}
	
	public static final Parcelable.Creator<EComboOptionContext> CREATOR = new Parcelable.Creator<EComboOptionContext>() {
		@Override
		public EComboOptionContext createFromParcel(Parcel in) {
			return new EComboOptionContext(in);
		}

		@Override
		public EComboOptionContext[] newArray(int size) {
			return new EComboOptionContext[size];
		}
	};
	
	EComboOptionContext(Parcel in) {
		optionItems = new ArrayList<EComboOptionItem>();
		
		int size = in.readInt();
		for ( int loop = 0; loop < size; loop++ ) {
			EComboOptionItem currentItem =
				in.readParcelable(EComboOptionItem.class.getClassLoader());
			optionItems.add(currentItem);
		}
		
		// If the string is not valid JSON, the exception is printed and comboOptionsResult stays
		// null.
		try {
			JSONObject jsonObject = new JSONObject(in.readString());
			comboOptionsResult = new ERemoteCombo().new ERemoteComboOptionsResult(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	boolean isNull() {
		return true;
	}
	
	/**
	 * Returns the live list, so callers can change this context;
	 * EComboComponent.getComboOptionItems copies each item instead.
	 */
	ArrayList<EComboOptionItem> getComboOptionItems() {
		return optionItems;
	}
	
	EComboOptionItem getComboOptionItemOf(EComboOptionItem.EComboOptionItemKey comboOptionItemKey) {
		for ( EComboOptionItem currentItem : optionItems ) {
			if ( currentItem.key == comboOptionItemKey ) {
				return currentItem;
			}
		}
		return null;
	}
	
	void add(EComboOptionItem item) {
		optionItems.add(item);
	}
	
	/**
	 * Returns the item that was replaced, or null if no item has that key, in which case the list
	 * is left unchanged.
	 */
	EComboOptionItem replace(EComboOptionItem item ) {
		int index = 0;
		for ( EComboOptionItem currentItem : optionItems ) {
			if ( currentItem.key == item.key ) {
				return optionItems.set(index, item);
			}
			index++;
		}
		return null;
	}

	/**
	 * Only the first item with the same key is compared with equals; an unknown key counts as
	 * unchanged.
	 */
	boolean isChanged(EComboOptionItem newItem) {
		for ( EComboOptionItem oldItem : optionItems ) {
			if ( oldItem.key == newItem.key ) {
				if ( !oldItem.equals(newItem) ) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	void setComboOptionsResult(ERemoteCombo.ERemoteComboOptionsResult result) {
		comboOptionsResult = result;
	}
	
	ERemoteCombo.ERemoteComboOptionsResult getComboOptionsResult() {
		return comboOptionsResult;
	}
	
}
