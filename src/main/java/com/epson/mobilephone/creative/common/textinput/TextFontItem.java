/*
 * One entry in the font grid, holding its Typeface, display name, Japanese flag, lookup key and a
 * selected flag that starts false.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.Typeface;

public class TextFontItem {
	private Typeface font;
	private boolean isJapanese;
	private String fontName;
	private boolean selectFont = false;
	/**
	 * TextFontFragment compares this key with the chosen font name, ignoring case.
	 */
	private String key;
	
	TextFontItem(Typeface font, String name, boolean isJapanese, String key){
		this.font = font;
		this.fontName = name;
		this.isJapanese = isJapanese;
		this.key = key;
	}
	
	public Typeface getFont(){ return font; }
	public String getFontName(){ return fontName; }
	public boolean getIsJapanese(){ return isJapanese; }

	public void setIsSelected(boolean isSelect){selectFont = isSelect;}
	public boolean getIsSelected(){ return selectFont; }
	public String getKey(){ return key; }
	public void setKey(String key){ this.key = key; }
}
