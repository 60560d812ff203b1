// STAND-IN (stubs/) for the paper record of the printer maker's driver library (not served); the class comment below says more.
package com.epson.mobilephone.common.escpr;

/**
 * STAND-IN for the paper geometry record of the printer maker's driver library (not served).
 * All values are printer dots at 360 dpi: the paper itself, the printable area with borders, the
 * area of a borderless print (larger than the paper) and the margins. The argument order is the
 * one the app's callers use (CollagePaperInfo builds A3 as 4209 x 5953 paper, 4125 x 5869 with
 * 42-dot borders, 4305 x 6065 borderless reaching 48/42/48/70 dots past the edges).
 */
public class Info_paper {
    private final int paper_width;
    private final int paper_height;
    private final int paper_width_boder;
    private final int paper_height_boder;
    private final int leftMargin;
    private final int topMargin;
    private final int paper_width_boderless;
    private final int paper_height_boderless;
    private final int borderLeftMargin;
    private final int borderTopMargin;
    private final int borderRightMargin;
    private final int borderBottomMargin;
    private final int rightMargin;
    private final int bottomMargin;

    /**
     * @param paper_width             paper width
     * @param paper_height            paper height
     * @param paper_width_boder       printable width with borders
     * @param paper_height_boder      printable height with borders
     * @param leftMargin              left edge of a borderless print (negative: past the paper)
     * @param topMargin               top edge of a borderless print (negative: past the paper)
     * @param paper_width_boderless   width of a borderless print
     * @param paper_height_boderless  height of a borderless print
     * @param borderLeftMargin        left border
     * @param borderTopMargin         top border
     * @param borderRightMargin       right border
     * @param borderBottomMargin      bottom border
     * @param rightMargin             right edge of a borderless print (negative: past the paper)
     * @param bottomMargin            bottom edge of a borderless print (negative: past the paper)
     */
    public Info_paper(int paper_width, int paper_height, int paper_width_boder, int paper_height_boder,
                      int leftMargin, int topMargin, int paper_width_boderless, int paper_height_boderless,
                      int borderLeftMargin, int borderTopMargin, int borderRightMargin, int borderBottomMargin,
                      int rightMargin, int bottomMargin) {
        this.paper_width = paper_width;
        this.paper_height = paper_height;
        this.paper_width_boder = paper_width_boder;
        this.paper_height_boder = paper_height_boder;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.paper_width_boderless = paper_width_boderless;
        this.paper_height_boderless = paper_height_boderless;
        this.borderLeftMargin = borderLeftMargin;
        this.borderTopMargin = borderTopMargin;
        this.borderRightMargin = borderRightMargin;
        this.borderBottomMargin = borderBottomMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }

    public int getPaper_width() {
        return paper_width;
    }

    public int getPaper_height() {
        return paper_height;
    }

    public int getPaper_width_boder() {
        return paper_width_boder;
    }

    public int getPaper_height_boder() {
        return paper_height_boder;
    }

    public int getPaper_width_boderless() {
        return paper_width_boderless;
    }

    public int getPaper_height_boderless() {
        return paper_height_boderless;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public int getBorderLeftMargin() {
        return borderLeftMargin;
    }

    public int getBorderTopMargin() {
        return borderTopMargin;
    }

    public int getBorderRightMargin() {
        return borderRightMargin;
    }

    public int getBorderBottomMargin() {
        return borderBottomMargin;
    }
}
