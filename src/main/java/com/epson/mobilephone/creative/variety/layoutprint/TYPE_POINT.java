/*
 * Mutable x/y pair; TYPE_PAPER_SIZE returns one holding the paper's centre point.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;

public class TYPE_POINT implements Serializable {
	private static final long serialVersionUID = 1L;

	float x;
	float y;

	TYPE_POINT() {
	}

	public TYPE_POINT(float x, float y) {
		set(x, y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
