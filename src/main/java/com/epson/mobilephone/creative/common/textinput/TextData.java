/*
 * Holds the editable settings of one piece of text: its string, font paths, font sizes, colours,
 * line count, horizontal and vertical alignment, and bold and italic flags. Each field is read and
 * written through a plain getter and setter with no checks, so callers must keep related values
 * consistent themselves, such as a minimum size below a maximum. The class is Serializable, and
 * TextElement holds one instance as its text content.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.Color;

import java.io.Serializable;

public class TextData implements Serializable {
    /**
     * Fixed stream version; Java serialization rejects saved data whose value differs from this
     * one.
     */
    private static final long serialVersionUID = 5524361191151593091L;

    /**
     * The default font path. The two-argument constructor sets both this field and mFontName to
     * the same path, and setFontPathName afterwards changes only mFontName.
     */
    private String mFontNameDefault;
    private String mFontName;

    /**
     * Font size given at construction, kept apart from mCurFontSize, which stays 0 until
     * setCurFontSize is called.
     */
    private float mDefaultFontSize;

    private float mCurFontSize;

    /**
     * Both size limits stay 0 unless their setters are called, and nothing here keeps mCurFontSize
     * between them.
     */
    private float mMaxFontSize;
    private float mMinFontSize;

    private String mInputText;
    /**
     * Both colours start as opaque black, an ARGB int from android.graphics.Color, until a setter
     * replaces them.
     */
    private int mTextColorDefault = Color.BLACK;
    private int mTextColor = Color.BLACK;

    private int mLines;
    private int alignment;
    private int valignment;
    private boolean isBold;
    private boolean isItalic;

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    /**
     * Leaves every String null, every number 0 and both flags false, with both colours black.
     */
    public TextData() {
    }

    public TextData(String fontPathDefault, float fontSizeDefault) {
        mFontNameDefault = fontPathDefault;
        mFontName = fontPathDefault;
        mDefaultFontSize = fontSizeDefault;
    }

    public TextData(String fontPathDefault, float maxFontSize, float minFontSize, float fontSizeDefault, boolean isBold, boolean isItalic) {
        mFontNameDefault = fontPathDefault;
        mDefaultFontSize = fontSizeDefault;
    }

    public String getFontPathName() {
        return mFontName;
    }

    public void setFontPathName(String fontPath) {
        mFontName = fontPath;
    }

    public String getDefFontPathName() {
        return mFontNameDefault;
    }

    public void setDefFontPathName(String fontPath) {
        mFontNameDefault = fontPath;
    }

    public void setDefaultFontSize(float fontSize) {
        mDefaultFontSize = fontSize;
    }

    public float getDefaultFontSize() {
        return mDefaultFontSize;
    }

    public void setCurFontSize(float fontSize) {
        mCurFontSize = fontSize;
    }

    public float getCurFontSize() {
        return mCurFontSize;
    }

    public float getMaxFontSize() {
        return mMaxFontSize;
    }

    public void setMaxFontSize(float maxFontSize) {
        mMaxFontSize = maxFontSize;
    }

    public float getMinFontSize() {
        return mMinFontSize;
    }

    public void setMinFontSize(float minFontSize) {
        mMinFontSize = minFontSize;
    }

    public String getInputText() {
        return mInputText;
    }

    public void setInputText(String inputText) {
        mInputText = inputText;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getLines() {
        return mLines;
    }

    public void setLines(int mLines) {
        this.mLines = mLines;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getValignment() {
        return valignment;
    }

    public void setValignment(int valignment) {
        this.valignment = valignment;
    }

    public int getTextColorDefault() {
        return mTextColorDefault;
    }

    public void setTextColorDefault(int mTextColorDefault) {
        this.mTextColorDefault = mTextColorDefault;
    }
    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isItalic() {
        return isItalic;
    }
}
