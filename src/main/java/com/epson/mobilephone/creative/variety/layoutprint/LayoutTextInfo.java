/*
 * Holds one text element of a layout on top of the shared fields of LayoutBaseInfo. It stores the
 * string, font size, a size correction factor, colour, font name and alignment. Every field except
 * the font size has a setter; the font size is fixed at construction.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;

public class LayoutTextInfo extends LayoutBaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mText;
	private float mFontSize;
	/**
	 * Kept separately from mFontSize and starts at 1.0 in both constructors. Nothing in this class
	 * combines the two values.
	 */
	private float mFontSizeCorrection;
    private int mColor;
    private String mFontName;
    private int mAlignment;

	LayoutTextInfo(String text, float size, int color, String fontName, int align, int cycles) {
        super();
		mText = text;
		mFontSize = size;
		mColor = color;
		mFontName = fontName;
		mAlignment = align;
        mFontSizeCorrection = 1.0f;

	}

    /**
     * Same as the other constructor, but it also sets the identifier field held by LayoutBaseInfo.
     */
    LayoutTextInfo(String id, String text, float size, int color, String fontName, int align, int cycles) {
        super();
        super.mId = id;
        mText = text;
        mFontSize = size;
        mColor = color;
        mFontName = fontName;
        mAlignment = align;
        mFontSizeCorrection = 1.0f;

    }

	public String getText(){
		return mText;
	}

    public void setText(String text){
        mText = text;
    }

	public float getSize() {
		return mFontSize;
	}

	public void setTextSizeCorrection(float sizeCorrection){
		mFontSizeCorrection = sizeCorrection;
	}

	public float getTextSizeCorrection(){
		return mFontSizeCorrection;
	}

	public int getColor(){
		return mColor;
	}

	public void setColor(int color){
		mColor = color;
	}

	public String getFontName(){
		return mFontName;
	}

    public void setFontName(String fontName){
        mFontName = fontName;
    }

	public int getAlignment(){
		return mAlignment;
	}

    public void setAlignment(int align){
        mAlignment = align;
    }


    public LayoutEditInfo getEditInfo(){
        return mEdit;
	}

}
