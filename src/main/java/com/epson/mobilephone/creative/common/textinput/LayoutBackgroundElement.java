/*
 * Holds a sticker layout's background, which is either a single colour or a pattern named by a
 * string. Each has a default fixed at construction and a current value that editing changes. Both
 * constructors tag the element as a Background and store its default position and size in
 * BasisElement fields. The contents-ID methods expose the pattern identifier and report "0"
 * whenever it is empty.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.Color;
import android.graphics.PointF;

/**
 * レイアウト背景
 *
 */
public class LayoutBackgroundElement extends BasisElement implements IMRStickerDataContentsOperation
{
	private static final long serialVersionUID = -3704528399506837884L;

	private int SingleColor_default;
	/**
	 * Current colour: defColor in single-colour mode, white for a white pattern background,
	 * otherwise left at 0.
	 */
	private int SingleColor;
	/**
	 * Records the mode chosen by the constructor or setter; no method in this class branches on
	 * it.
	 */
	private Boolean isSingleColor = true;

	private String PatternID_default = new String();
	/**
	 * Stays empty in single-colour mode, so getContentsID reports "0" there.
	 */
	private String PatternID = new String();

	/**
	 * コンストラクタ //単色
	 *
	 * @param defPoint
	 */
	public LayoutBackgroundElement(PointF defPoint, float defSizeX, float defSizeY, int defColor)
	{
		setID(MRSticker.MRDataType.Background);
		this.posDefaultX = defPoint.x;
		this.posDefaultY = defPoint.y;

		this.sizeXdefault = defSizeX;
		this.sizeYdefault = defSizeY;

		this.isSingleColor = true;
		this.SingleColor_default = defColor;
		// 編集用
		this.SingleColor = defColor;

	}

	/**
	 * コンストラクタ //模様
	 *
	 * @param defPoint
	 * @param isWhite
	 * @param patternFileName
	 */
	public LayoutBackgroundElement(PointF defPoint, float defSizeX, float defSizeY, Boolean isWhite, String patternFileName)
	{
		setID(MRSticker.MRDataType.Background);
		this.posDefaultX = defPoint.x;
		this.posDefaultY = defPoint.y;

		this.sizeXdefault = defSizeX;
		this.sizeYdefault = defSizeY;

		// In pattern mode a white background leaves PatternID_default empty, so getDefContentsID
		// reports "0"; the current colour and pattern ID start out equal to the defaults.
		this.isSingleColor = false;
		if (isWhite)
		{
			SingleColor_default = Color.WHITE;
			SingleColor = Color.WHITE;
		}
		else
		{
			PatternID_default = patternFileName;
			PatternID = patternFileName;
		}
	}

	public int getSingleColor_default()
	{
		return SingleColor_default;
	}

	public void setSingleColor_default(int singleColor)
	{
		SingleColor_default = singleColor;
	}

	public int getSingleColor()
	{
		return SingleColor;
	}

	public void setSingleColor(int singleColor)
	{
		SingleColor = singleColor;
	}

	public Boolean getIsSingleColor()
	{
		return isSingleColor;
	}

	public void setIsSingleColor(Boolean isSingleColor)
	{
		this.isSingleColor = isSingleColor;
	}

	/**
	 * Changes only the current ID and keeps the default, unlike setDefContentsID, which overwrites
	 * both.
	 */
	@Override
	public void setContentsID(String tagID)
	{
		PatternID = tagID;
	}

	@Override
	public String getContentsID()
	{
		if (PatternID.isEmpty())
		{
			return "0";// default Index
		}
		return PatternID;
	}

	@Override
	public String getDefContentsID()
	{
		if (PatternID_default.isEmpty())
		{
			return "0";// default Index
		}
		return PatternID_default;
	}

	@Override
	public void setDefContentsID(String tagID)
	{
		PatternID_default = tagID;
		PatternID = tagID;
	}
}
