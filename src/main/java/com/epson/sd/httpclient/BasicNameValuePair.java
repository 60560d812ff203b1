package com.epson.sd.httpclient;

import android.util.Pair;

/**
 * The BasicNameValuePair class extends the Pair class.<br>
 * Holds a name/value pair of strings.
 */
public class BasicNameValuePair extends Pair<String,String> {
	
	/**
	 * Constructor.
	 * @param name name.
	 * @param value value.
	 */
	public BasicNameValuePair(String name,String value) 
	{
		// Both strings go straight to Pair; null is not checked here.
		super(name,value) ;
	}
	
	/**
	 * Returns the name.
	 * @return name
	 */
	public String getName() {
		// The name is held in Pair's first field.
		return first;
	}
	
	/**
	 * Returns the value.
	 * @return value
	 */
	public String getValue() {
		// The value is held in Pair's second field.
		return second ;
	}
}
