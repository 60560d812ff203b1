/*
 * Holds layout border settings and converts between a border width and its 0-to-1 rate within
 * defaultWidth to maxWidth.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

public class LayoutVergeData {
    public String borderType;
    public boolean isEquablePhotoSize;
    public int defaultWidth;
    public int maxWidth;
    public int width;
    public float rate;

    public LayoutVergeData() {
        this.borderType = "";
    }

    public LayoutVergeData(LayoutVergeData data) {
        this.borderType = new String(data.borderType);
        this.isEquablePhotoSize = data.isEquablePhotoSize;
        this.defaultWidth = data.defaultWidth;
        this.maxWidth = data.maxWidth;
        this.width = data.width;
        this.rate = data.rate;
    }

    public float getRate() {
        // For example, default 10, max 30 and width 20 give 0.5. Equal default and max widths
        // divide by zero, giving NaN or infinity.
        return ((float) width - defaultWidth) / ((float) maxWidth - defaultWidth);
    }

    /**
     * Inverse of getRate: a rate of 0.5 gives 20 with the numbers above. It is not clamped, so a
     * rate above 1 exceeds maxWidth.
     */
    public float getWidth(float rate) {
        return rate * ((float) maxWidth - defaultWidth) + defaultWidth;
    }
}
