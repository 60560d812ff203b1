/*
 * Holds a text object for a collage layout, typed "dt": the string, font size, color, font name,
 * alignment, letter spacing and bold flag. Alignment is stored as "left", "center" or "right".
 * getTextAlignmentValue and setTextAlignmentValue convert it to and from 0, 1 and 2.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

public class LayoutTextData extends LayoutDrawData {

    private String mText;
    private float mFontSize;
    private int mColor;
    private String mFontName;
    private String mAlignment;


    private float mLtrSpacing;
    private boolean mIsBoldEnabled;

    /**
     * Leaves text, font name and alignment null, so getTextAlignmentValue throws
     * NullPointerException until an alignment is set.
     */
    public LayoutTextData() {
        super();
        mObjectType = "dt";
    }

    LayoutTextData(String text, float fontSize, int color, String fontName, String alignment) {
        super();
        mObjectType = "dt";
        this.mText = text;
        this.mFontSize = fontSize;
        this.mColor = color;
        this.mFontName = fontName;
        this.mAlignment = alignment;
    }

    /**
     * The int alignment goes through setTextAlignmentValue; a value outside 0 to 2 leaves
     * mAlignment null.
     */
    LayoutTextData(String text, float fontSize, int color, String fontName, int alignment) {
        super();
        mObjectType = "dt";
        this.mText = text;
        this.mFontSize = fontSize;
        this.mColor = color;
        this.mFontName = fontName;
        this.mAlignment = setTextAlignmentValue(alignment);
    }

    public String getText() {
        return mText;
    }

    public void setText(String umText) {
        mText = umText;
    }

    public void setFontSize(float size) {
        this.mFontSize = size;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public int getTextColor() {
        return mColor;
    }

    public void setTextColor(int umColor) {
        mColor = umColor;
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String name) {
        this.mFontName = name;
    }

    public String getTextAlignment() {
        return mAlignment;
    }

    public void setTextAlignment(String alignment) {
        mAlignment = alignment;
    }

    /**
     * Matching is exact and case-sensitive, so "Left" or any unknown string returns -1.
     */
    public int getTextAlignmentValue() {
        if (mAlignment.equals("left"))
            return 0;
        if (mAlignment.equals("center"))
            return 1;
        if (mAlignment.equals("right"))
            return 2;
        //default
        return -1;
    }

    /**
     * An unrecognized value keeps the previous alignment; for example, after "center", passing 5
     * returns "center" unchanged.
     */
    public String setTextAlignmentValue(int alignment) {
        if (alignment == 0)
            mAlignment = "left";
        if (alignment == 1)
            mAlignment = "center";
        if (alignment == 2)
            mAlignment = "right";
        return mAlignment;
    }

    public void setTextLtrSpacing(float spc) {
        mLtrSpacing = spc;
    }

    public float getTextLtrSpacing() {
        return mLtrSpacing;
    }

    public void setBoldState(boolean bbold) {
        mIsBoldEnabled = bbold;
    }

    public boolean isBoldEnabled() {
        return mIsBoldEnabled;
    }
}
