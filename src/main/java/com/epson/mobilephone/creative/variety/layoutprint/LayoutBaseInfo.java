package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;
import java.util.UUID;

public class LayoutBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String mId;
	protected LayoutEditInfo mEdit;

	LayoutBaseInfo() {
		// A random UUID gives each instance a unique ID that is used as its key.
		mId = UUID.randomUUID().toString();
		
		// Edit information default
		mEdit = new LayoutEditInfo();
	}

	/**
	 * Get the ID(Key)
	 * @return ID
	 */
	protected String getId( ) {
		return mId;
	}

	/**
	 * Default initialization of editing parameters
	 * @param x Amount of movement
	 * @param y Amount of movement
	 * @param z Zoom
	 * @param a Rotation angle
	 */
	protected void setEditParam(float x, float y, float z, float a) {
		
		mEdit.mp.x = x;
		mEdit.mp.y = y;
		mEdit.os   = z;
		mEdit.ra   = a;
	}
}
