/*
 * Holds an apf flag and an integer density for effects, defaulting to false and 0.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

public class EffectParames {
	boolean apf = false;
	int density = 0;

	public boolean isApf() {
		return apf;
	}
	public void setApf(boolean apf) {
		this.apf = apf;
	}
	public void setDensity(int density) {
		this.density = density;
	}
	public int getDensity() {
		return this.density;
	}
}
