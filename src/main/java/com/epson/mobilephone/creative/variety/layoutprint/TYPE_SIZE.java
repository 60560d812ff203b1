/*
 * Width/height pair; TYPE_PAPER_SIZE keeps paper, borderless and printable sizes in it.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;

public class TYPE_SIZE implements Serializable{
    private static final long serialVersionUID = 1L;
	float w;
	float h;

	TYPE_SIZE() {
	}

	TYPE_SIZE(float w, float h) {
		this.w = w;
		this.h = h;
		
	}
}
