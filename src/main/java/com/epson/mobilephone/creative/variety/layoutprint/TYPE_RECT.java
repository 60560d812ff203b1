package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;

/**
 * Four edges (left, top, right, bottom), used for the margins of a paper size; the unit is the
 * caller's, mm or scaled pixels, as for TYPE_SIZE.
 */
public class TYPE_RECT implements Serializable{
    private static final long serialVersionUID = 1L;

	float l;
	float t;
	float r;
	float b;

	/**
	 * All four edges stay 0 until the caller sets them.
	 */
	TYPE_RECT() {
	}

	TYPE_RECT(float l, float t, float r, float b) {
		this.l = l;
		this.t = t;
		this.r = r;
		this.b = b;
	}
}
