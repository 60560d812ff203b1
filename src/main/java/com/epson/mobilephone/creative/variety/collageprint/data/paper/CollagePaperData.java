/*
 * Copies one paper's sizes and margins from an Info_paper, then builds rectangles from them for
 * portrait or landscape. Each rectangle starts at the origin, and some are shifted by negated
 * margins so every rectangle shares the borderless area's coordinate frame. A fixed-size set of ID
 * card variants ignores the stored sizes.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.paper;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;

public class CollagePaperData
{
	/** ふち無しの用紙サイズ */
	private float paper_width_boderless;
	private float paper_height_boderless;
	/**
	 * 用紙の全体
	 */
	private float paper_width;
	private float paper_height;
	/** ふち有りの用紙サイズ */
	private float paper_width_boder;
	private float paper_height_boder;
	/** マージン幅 */
	private float borderless_left_margin;
	private float borderless_top_margin;
	private float borderless_right_margin;
	private float borderless_bottom_margin;

	private float border_left_margin;
	private float border_top_margin;
	private float border_right_margin;
	private float border_bottom_margin;


	/**
	 * Hold the last rectangle each getter built, and each call replaces them. getPaperPS and
	 * getPaperSize both overwrite mPaperPS.
	 */
	private TYPE_RECT mPaperBL = null;
	private TYPE_RECT mPaperPS = null;
	private TYPE_RECT mPaperPA = null;
	/**
	 * 用紙情報を取得する。
	 * @param paperID 用紙ID。CollagePrintDefine.Paper_xxxx周りの値
	 */
	public CollagePaperData(int paperID) {
		// 用紙サイズ情報クラス作成
		MediaInfo.PaperSize_constants paperSizeConstants = new MediaInfo.PaperSize_constants();
		// 用紙IDから用紙情報を取得
		Info_paper tempPaperInfo = paperSizeConstants.getStringId(paperID);
		// If the id is unknown, no field is set, so every size and margin stays 0.0f and the
		// size-based rectangles come out empty.
		if (tempPaperInfo != null) {
			// 用紙サイズを設定する。
			setPaperData(tempPaperInfo);
		}
	}

	public CollagePaperData(Info_paper tempPaperInfo) {
		// 用紙サイズを設定する。
		setPaperData(tempPaperInfo);
	}

	/**
	 * 用紙サイズを設定する。
	 */
	private void setPaperData(Info_paper tempPaperInfo) {
		paper_width_boderless = tempPaperInfo.getPaper_width_boderless();
		paper_height_boderless = tempPaperInfo.getPaper_height_boderless();
		paper_width = tempPaperInfo.getPaper_width();
		paper_height = tempPaperInfo.getPaper_height();
		paper_width_boder = tempPaperInfo.getPaper_width_boder();
		paper_height_boder = tempPaperInfo.getPaper_height_boder();
		borderless_left_margin = tempPaperInfo.getLeftMargin();
		borderless_top_margin = tempPaperInfo.getTopMargin();
		borderless_right_margin = tempPaperInfo.getRightMargin();
		borderless_bottom_margin = tempPaperInfo.getBottomMargin();
		border_left_margin = tempPaperInfo.getBorderLeftMargin();
		border_top_margin = tempPaperInfo.getBorderTopMargin();
		border_right_margin = tempPaperInfo.getBorderRightMargin();
		border_bottom_margin = tempPaperInfo.getBorderBottomMargin();
	}

	/**
	 * Only the exact string "P" selects portrait; any other non-null value, "p" included, is
	 * treated as landscape with width and height swapped. A null orientation throws
	 * NullPointerException.
	 */
	public TYPE_RECT getPaperBL(String orientation) {
		if (orientation.equals("P")) {
			mPaperBL = new TYPE_RECT(0, 0, paper_width_boderless, paper_height_boderless);
		}
		else {
			mPaperBL = new TYPE_RECT(0, 0, paper_height_boderless, paper_width_boderless);
		}
		return mPaperBL;
	}

	public TYPE_RECT getPaperPS(String orientation) {
		if (orientation.equals("P")) {
			mPaperPS = new TYPE_RECT(0, 0, paper_width, paper_height);
			// Negating the borderless left and top margins puts the whole sheet in the frame whose
			// origin is the borderless area's corner.
			mPaperPS.offset(-borderless_left_margin, -borderless_top_margin);
		}
		else {
			mPaperPS = new TYPE_RECT(0, 0, paper_height, paper_width);
			// In landscape, the negated top margin shifts x and the negated right margin shifts y.
			mPaperPS.offset(-borderless_top_margin, -borderless_right_margin);
		}
		return mPaperPS;
	}

	/**
	 * Whole paper. Landscape builds a new rectangle with width and height swapped and shifts it by
	 * the borderless margins.
	 */
	public TYPE_RECT getPaperSize(String orientation) {
		if (orientation.equals("P")) {
			// Unlike getPaperPS, portrait applies no offset here, so the sheet stays at the
			// origin.
			mPaperPS = new TYPE_RECT(0, 0, paper_width, paper_height);
		}
		else {
			mPaperPS = new TYPE_RECT(0, 0, paper_height, paper_width);
			mPaperPS.offset(-borderless_top_margin, -borderless_right_margin);
		}
		return mPaperPS;
	}

	public TYPE_RECT getPaperPA(String orientation) {
		if (orientation.equals("P")) {
			mPaperPA = new TYPE_RECT(0, 0, paper_width_boder, paper_height_boder);
			// The shift is the border margin minus the borderless margin. For example, a
			// borderless left margin of 3 and a border left margin of 5 give an x offset of 2.
			mPaperPA.offset(-borderless_left_margin+border_left_margin, -borderless_top_margin+border_top_margin);
		}
		else {
			mPaperPA = new TYPE_RECT(0, 0, paper_height_boder, paper_width_boder);
			mPaperPA.offset(-borderless_top_margin+border_top_margin, -borderless_right_margin+border_right_margin);
		}
		return mPaperPA;
	}


	public TYPE_POINT getBorderlessMargin(String orientation) {
		if (orientation.equals("P")) {
			return new TYPE_POINT(borderless_left_margin, borderless_top_margin);
		}

		// Landscape swaps the components, giving x from the top margin and y from the left margin.
		return new TYPE_POINT(borderless_top_margin, borderless_left_margin);
	}


	/**
	 * Uses a fixed 765 by 1219 rectangle, swapped to 1219 by 765 for non-"P". The PS and PA
	 * variants below build the same rectangle, and their zero offsets leave it in place.
	 */
	public TYPE_RECT getPaperBL_IDCard(String orientation)
	{
		if (orientation.equals("P")) {
			mPaperBL = new TYPE_RECT(0, 0, 765, 1219);
		}
		else {
			mPaperBL = new TYPE_RECT(0, 0, 1219, 765);
		}
		return mPaperBL;
	}

	public TYPE_RECT getPaperPS_IDCard(String orientation)
	{
		if (orientation.equals("P")) {
			mPaperPS = new TYPE_RECT(0, 0, 765, 1219);
			mPaperPS.offset(0, 0);
		}
		else {
			mPaperPS = new TYPE_RECT(0, 0, 1219, 765);
			mPaperPS.offset(0, 0);
		}
		return mPaperPS;
	}

	public TYPE_RECT getPaperPA_IDCard(String orientation)
	{
		if (orientation.equals("P")) {
			mPaperPA = new TYPE_RECT(0, 0, 765, 1219);
			mPaperPA.offset(0, 0);
		}
		else {
			mPaperPA = new TYPE_RECT(0, 0, 1219, 765);
			mPaperPA.offset(0, 0);
		}
		return mPaperPA;
	}
}
