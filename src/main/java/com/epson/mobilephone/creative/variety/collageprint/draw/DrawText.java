/*
 * Draws one text object of a collage on a canvas. Each line is either a stroked outline plus fill,
 * or the fill cut into bitmap bands of limited width. setTextData copies the LayoutTextData values
 * into fields and builds the per-line DrawTextInfo list. getDrawTextInfo is called again by the
 * drawing, matrix and path code. It re-applies typeface, size and colour to mPaint, rebuilds or
 * updates the line list, lays the lines out and returns the first line's info, whose frame and
 * touch rectangles cover the whole block. mPaint, mMatrix and the line list are mutable state
 * shared by all of these calls.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.epson.mobilephone.creative.common.textinput.FontUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutTextData;

import java.util.ArrayList;

public class DrawText extends DrawObject {
    /**
     * Source that getDrawTextInfo reads its values from on each layout pass, rather than from the
     * fields set by the setters below.
     */
    private LayoutTextData mLayoutTextData;
    /**
     * One entry per line of the text split on newlines; the list is rebuilt only when the text
     * string changes, otherwise each entry is updated in place.
     */
    private ArrayList<DrawTextInfo> mDrawTextInfoList;
    /**
     * Name of the typeface last loaded into mPaint, compared case-insensitively so the font is
     * only looked up again when the name changes.
     */
    private String mFontName;
    private float mFontSize;
    private int mColor;
    private String mText;
    private String mAlignment;
    private float mLtrSpacing;
    private boolean mIsBoldEnabled;
    private int mTextColor;
    private float mDensity;

    /**
     * Cached metrics of mPaint, cleared whenever its text size changes so they are fetched again
     * at the new size.
     */
    private Paint.FontMetrics mFontMetrics;
    private Paint mPaint;
    /**
     * Paint at the default font size without zoom; used only as the reference when sizing the
     * outline stroke.
     */
    private final Paint mPaintDefault;
    /**
     * Scale last applied to mPaint's text size; -1 forces the size to be recomputed on the next
     * layout pass.
     */
    private float mTextScale;
    /**
     * Text the line list was last built from; because it starts empty, an empty text never builds
     * any lines.
     */
    private String mTextString;
    private float mFontSizeDefault;

    /**
     * Widest band in pixels allowed when a line is rasterized into bitmaps.
     */
    private int mMaximumTextureSize;

    /**
     * During construction mFontSizeDefault is still 0, so the default paint only gets a real size
     * once drawObject supplies one.
     */
    DrawText(float dens, TYPE_RECT frame, TYPE_RECT mpf, float mulScale, LayoutTextData layoutTextData) {
        super(dens);

        mBorderlessRect.set(frame.rl, frame.rt, frame.rr, frame.rb);
        mPaperRect.set(mpf.rl, mpf.rt, mpf.rr, mpf.rb);
        mFontName = "";
        mPaint = new Paint();
        mPaintDefault = new Paint();
        mTextScale = -1f;
        mDrawTextInfoList = new ArrayList<DrawTextInfo>();
        mFontMetrics = null;
        mTextColor = 0xFFFFFFFF;
        mTextString = "";
        mDensity = dens;

        setScale(mulScale);
        setTextData(layoutTextData);
        mLayoutTextData = layoutTextData;
        //テクスチャの最大サイズ設定
        mMaximumTextureSize = EpApp.getMaximumTextureSize();
    }

    /**
     * Lays out again at the current move offset and zoom, then rotates the canvas by the edit
     * angle about the first line's centre. Every line shares that same centre (paper centre plus
     * offset), so the whole block turns as one.
     */
    public void drawObject(Canvas canvas, boolean drawTF, float fontSizeDefault) {
        mFontSizeDefault = fontSizeDefault;
        // The list is empty only when no lines were built, for example an empty text; then nothing
        // is drawn.
        if(mDrawTextInfoList.size() > 0) {
            DrawTextInfo info = getDrawTextInfo(mLayoutTextData, mEditInfo.mp.px, mEditInfo.mp.py, mEditInfo.os);
            if (info != null) {
                canvas.save();
                PointF pos = info.getDarwCenter();
                canvas.rotate(mEditInfo.ra, pos.x, pos.y);
                // The bitmap path draws only the fill. It adds no outline, selection frame or
                // touch path. If a band bitmap cannot be allocated, the OutOfMemoryError drops to
                // the direct text path instead.
                if (drawTF) {
                    try {
                        drawTextBitmapRendering(canvas);
                    } catch (OutOfMemoryError ofe) {
                        drawTextGraphicApi(canvas, info, mSelect);
                    }
                } else {
                    drawTextGraphicApi(canvas, info, mSelect);
                }
                // Undoes the rotation so later objects are drawn unrotated.
                canvas.restore();
            }
        }
    }

    /**
     * Draws each line straight on the canvas, then the dashed selection frame and handles when
     * selected, and always refreshes the rotated touch path.
     */
    private void drawTextGraphicApi(Canvas canvas, DrawTextInfo info, boolean select){

        for (DrawTextInfo i : mDrawTextInfoList){

            PointF pos = i.getDarwPosition();
            float textSize = 0;
            float subTextSize = 0;

            String str = i.getDrawText();
            //フチ取り表示
            textSize = getTextDimension(mPaint, str);
            subTextSize = getTextDimension(mPaintDefault, str);
            Paint pai = new Paint(mPaint);
            pai.setStyle(Paint.Style.STROKE);
            // The outline width grows with the ratio of the zoomed glyph size to the default-size
            // glyph. Example: st 2, textSize 200, subTextSize 100 and mScale 1 give a stroke width
            // of 4.
            pai.setStrokeWidth(mEditInfo.st * (textSize/subTextSize) * mScale);
            pai.setColor(mEditInfo.stc);
            pai.setAntiAlias(true);
            //フチ取りを先に書く
            canvas.drawText(str, pos.x, pos.y, pai);
            //その後に本物を書く
            canvas.drawText(str, pos.x, pos.y, mPaint);
        }

        // Dash and gap lengths are both twice the density. The corners go into mPoints clockwise
        // from top-left for drawHandle.
        if(select) {
            RectF selectRect = info.getDarwSelecterArea();
            float waidth = mDensity * 2;
            drawDashLine(canvas, selectRect.left, selectRect.top, selectRect.right, selectRect.top, mSelectFramePaint, waidth);
            drawDashLine(canvas, selectRect.left, selectRect.bottom, selectRect.right, selectRect.bottom, mSelectFramePaint, waidth);
            drawDashLine(canvas, selectRect.left, selectRect.top, selectRect.left, selectRect.bottom, mSelectFramePaint, waidth);
            drawDashLine(canvas, selectRect.right, selectRect.top, selectRect.right, selectRect.bottom, mSelectFramePaint, waidth);

            mCenterPoint.set(selectRect.centerX(), selectRect.centerY());

            mPoints[0] = selectRect.left;
            mPoints[1] = selectRect.top;
            mPoints[2] = selectRect.right;
            mPoints[3] = selectRect.top;
            mPoints[4] = selectRect.right;
            mPoints[5] = selectRect.bottom;
            mPoints[6] = selectRect.left;
            mPoints[7] = selectRect.bottom;
            drawHandle(canvas);
        }
        // Rebuilt from the frame plus touch margin at the current angle, so hit testing follows
        // the drawn rotation.
        getTouchAreaPath(info, mEditInfo.ra);
    }

    /**
     * Returns the larger of the line box height and the advance width. Example: top -80, bottom 20
     * and width 150 give 150.
     */
    private float getTextDimension(Paint paint, String text) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max((fm.bottom - fm.top), paint.measureText(text));
    }

    /**
     * Lays out again for the given position and zoom, then maps a box at the origin of the frame's
     * size. It rotates the box about its own centre, then moves it to the frame's top-left.
     * Example: 100×40 rotated 90° takes corner (0,0) to (-50,-20), then (20,-50), then (70,-30)
     * before the frame offset. If no line exists, the previous matrix is returned unchanged.
     */
    @Override
    protected Matrix getMatrix(float posX, float posY, float rotate, float scale) {
        DrawTextInfo info = getDrawTextInfo(mLayoutTextData, posX, posY, scale);
        if(info != null) {
            RectF selectRect = info.getDarwSelecterArea();
            float width = selectRect.width();
            float height = selectRect.height();

            mDrawRect.set(0, 0, width, height);

            mMatrix.reset();

            mMatrix.postTranslate( - width / 2, - height / 2);
            mMatrix.postRotate(rotate);
            mMatrix.postTranslate(width / 2, height / 2);
            mMatrix.postTranslate(selectRect.left, selectRect.top);
        }
        return mMatrix;
    }

    /**
     * Transforms the frame-sized rectangle by whatever mMatrix holds now, so getMatrix must run
     * first. drawTextBitmapRendering also resets mMatrix.
     */
    @Override
    protected Path getPath() {
        DrawTextInfo info = getDrawTextInfo(mLayoutTextData, mEditInfo.mp.px, mEditInfo.mp.py, mEditInfo.os);
        if(info != null) {
            RectF selectRect = info.getDarwSelecterArea();
            if (selectRect != null) {
                mCalcPath.reset();

                mCalcPath.addRect(0, 0, selectRect.width(), selectRect.height(), Path.Direction.CW);
                mCalcPath.transform(mMatrix);
            }
        }
        return mCalcPath;
    }

    /**
     * For each line, starts mMatrix at the line rectangle's top-left and rounds its size up to
     * whole pixels. The band count is the larger of the memory-based and the texture-width-based
     * count.
     */
    private void drawTextBitmapRendering(Canvas canvas){

        for (DrawTextInfo i : mDrawTextInfoList){

            float fontTop = i.getFontTop();
            String drawText = i.getDrawText();

            RectF rect = i.getDarwTextRect();
            mMatrix.reset();
            mMatrix.postTranslate(rect.left, rect.top);
            int textWidth = (int) Math.ceil(rect.width());
            int textHeight = (int) Math.ceil(rect.height());

            //必要メモリチェック
            //必要分割数の算出（切り上げ）
            //大きい方の数値で分割
            int requiredMemory = textWidth * textHeight * 4;
            int memoryDivide = (int) getBandMemory();
            int divideMemory = 1;
            if (requiredMemory > memoryDivide) {
                divideMemory = (int) Math.ceil((double) requiredMemory / memoryDivide);
            }
            int divideTexture = (int) Math.ceil((float) textWidth / mMaximumTextureSize);
            divideMemory = divideMemory > divideTexture ? divideMemory : divideTexture;
            drawText2Bitmap(canvas, drawText, fontTop, textWidth, textHeight, divideMemory);
        }

    }

    /**
     * Handles only horizontal or vertical lines; any other line draws nothing. y is the dash
     * length and the gap, so the pattern repeats every 2y. Example: length 25, y 4 gives dashes at
     * 0, 8 and 16, and a final dash from 24 to 25.
     */
    private void drawDashLine(Canvas canvas, float sx, float sy, float ex, float ey, Paint paint, float y){
        if(sy == ey) {
            float sub = ex - sx;
            float dashLen = y * 2;
            int count = (int) (sub / dashLen);
            float sxe = sx + y;
            for (int i = 0; i < count; i++) {
                canvas.drawLine(sx, sy, sxe, ey, paint);
                sx += dashLen;
                sxe = sx + y;
            }
            float lastDash = sub - (count * dashLen);
            // The tail dash is cut to the remaining length but never longer than one dash.
            lastDash = lastDash < y? lastDash : y;
            float last_ex = sx + lastDash;
            if(last_ex > 0) {
                canvas.drawLine(sx, sy, last_ex, ey, paint);
            }
        } else if(sx == ex) {
            float sub = ey - sy;
            float dashLen = y * 2;
            int count = (int) (sub / dashLen);
            float sye = sy + y;
            for (int i = 0; i < count; i++) {
                canvas.drawLine(sx, sy, ex, sye, paint);
                sy += dashLen;
                sye = sy + y;
            }
            float lastDash = sub - (count * dashLen);
            lastDash = lastDash < y? lastDash : y;
            float last_ey = sy + lastDash;
            if(last_ey > 0) {
                canvas.drawLine(sx, sy, ex, last_ey, paint);
            }
        }
    }

    private void getTouchAreaPath(DrawTextInfo info, float angle) {
        RectF smallRect = info.getTouchArea();
        getAreaPath(smallRect, angle);
    }

    /**
     * Splits the width into equal bands and gives the rounding remainder to the last one. Example:
     * 1001 px in 3 bands gives 333, 333 and 335. wo accumulates the offset of each band.
     */
    private void drawText2Bitmap(Canvas canvas, String drawText, float fontTop, int textWidth, int textHeight, int divideMemory) {
        int wb = textWidth / divideMemory;
        int wo = 0;
        for (int i = 0; i < divideMemory; i++) {
            if (i == (divideMemory -1)) {
                wb = textWidth - (wb * (divideMemory-1));
            }
            drawText2BitmapBand(canvas, drawText, fontTop, wb, textHeight, i, wo);
            wo = wo + wb;
        }
    }

    /**
     * Draws the whole string shifted left by wo, so only this band's slice lands in the bitmap.
     * fontTop, the ascent, is the baseline. The bitmap is recycled right after drawing. mMatrix
     * then moves right by the band width so the next band sits beside this one.
     */
    private void drawText2BitmapBand(Canvas canvas, String drawText, float fontTop, int textWidth, int textHeight, int divideMemory, int wo) {

        Bitmap bmp = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.drawText(drawText, -wo, fontTop, mPaint);
        canvas.drawBitmap(bmp, mMatrix, null);
        bmp.recycle();
        mMatrix.postTranslate(textWidth, 0);
    }

    /**
     * The closing layout pass builds the line list now, so the object has sizes before its first
     * draw.
     */
    public void setTextData(LayoutTextData layoutTextData) {

        setFontName(layoutTextData.getFontName());
        setFontSize(layoutTextData.getFontSize());
        setTextColor(layoutTextData.getTextColor());
        setText(layoutTextData.getText());
        setTextAlignment(layoutTextData.getTextAlignment());
        setTextLtrSpacing(layoutTextData.getTextLtrSpacing());
        setBoldState(layoutTextData.isBoldEnabled());
        setEditAngle(layoutTextData.getAngle());
        setEditScale(layoutTextData.getScale());
        setEditStroke(layoutTextData.getStrokeThickness());
        setEditStrokeColor(layoutTextData.getStrokeColor());
        setEditMoveSV(layoutTextData.getOffset());

        // 事前にテキスト描画情報を作成する
        getDrawTextInfo(layoutTextData, mEditInfo.mp.px, mEditInfo.mp.py, mEditInfo.os);
    }

    /**
     * Always resets the cached name to empty, whatever is passed. The next layout pass then
     * reloads the typeface whenever the layout's font name is non-empty.
     */
    public void setFontName(String fontName) {
        mFontName = "";
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontSize(float fontSize){
        mFontSize = fontSize;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void setTextColor(int color){
        mColor = color;
    }

    public int getTextColor() {
        return mColor;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public void setTextAlignment(String alignment) {
        mAlignment = alignment;
    }
    /**
     * Maps 0, 1 and 2 to left, center and right; any other value leaves the alignment unchanged.
     */
    public void setTextAlignmentValue(int alignment) {

        if(alignment == 0) {
            mAlignment = "left";
        }
        if(alignment == 1) {
            mAlignment = "center";
        }
        if(alignment == 2) {
            mAlignment = "right";
        }
    }

    public String getTextAlignment() {
        return mAlignment;
    }
    /**
     * Inverse of setTextAlignmentValue. Unknown strings give 0, and mAlignment must not be null.
     */
    public int getTextAlignmentValue() {

        int ret = 0;
        if(mAlignment.equals("left")) {
            ret = 0;
        }
        if(mAlignment.equals("center")) {
            ret = 1;
        }
        if(mAlignment.equals("right")) {
            ret = 2;
        }

        return ret;
    }

    public void setTextLtrSpacing(float ltrSpacing) {
        mLtrSpacing = ltrSpacing;
    }

    public float getTextLtrSpacing() {
        return mLtrSpacing;
    }

    public void setBoldState(boolean isEnabled) {
        mIsBoldEnabled = isEnabled;
    }

    public boolean isBoldEnabled() {
        return mIsBoldEnabled;
    }

    /**
     * Only the first line's info is returned. Its frame and touch rectangles span the whole block,
     * because calculatePosition widens every line to the block's size.
     */
    private DrawTextInfo getDrawTextInfo(LayoutTextData layoutTextData, float px, float py, float scale) {

        final String fontName = layoutTextData.getFontName();
        final int textAlignment = layoutTextData.getTextAlignmentValue();
        final String text = layoutTextData.getText();
        final float fontSize = SV(layoutTextData.getFontSize());
        final float fontSizeDefault = SV(mFontSizeDefault);
        final int textColor = layoutTextData.getTextColor();
        final float ltrSpacing = layoutTextData.getTextLtrSpacing();
        final boolean isBoldEnabled = layoutTextData.isBoldEnabled();

        // A new typeface invalidates the size too, by setting mTextScale to -1.
        if(mFontName.equalsIgnoreCase(fontName) == false) {

            Typeface tp = FontUtil.getNameToFont(EpApp.getAppContext(), fontName);
            if (tp == null) {
                tp = Typeface.DEFAULT;
            }
            int ts = tp.getStyle();
            boolean isPseudoBold = (ts & Typeface.BOLD) != 0 ? true : false;
            mPaint.setTypeface(tp);
            mPaint.setFakeBoldText(isBoldEnabled && !isPseudoBold);
            mFontName = fontName;
            mTextScale = -1;

        }
        if(mTextScale != scale) {
            mTextScale = scale;
            // Example: a scaled font size of 10 at zoom 2 sets a text size of 100.
            float ff = fontSize * scale * 5;
            mPaint.setTextSize(ff);
            float floor = (float) Math.floor(ff * 10);

            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mFontMetrics = null;
        }

        if(mFontMetrics == null) {
            mFontMetrics = mPaint.getFontMetrics();
        }

        // Colour and letter spacing are applied on every pass, since they can change without the
        // font or scale changing.
        mTextColor = textColor;
        mPaint.setColor(textColor);
        mPaint.setLetterSpacing(ltrSpacing);

        // Also re-applies typeface and fake bold to mPaint on every pass, after the cached branch
        // above.
        createDefaultFont(fontName, isBoldEnabled, textColor, ltrSpacing, fontSizeDefault);

        float maxWidth = 0;
        float totalHeight = 0;
        if(mTextString.equals(text) == false) {

            mTextString = text;

            // The limit -1 keeps trailing empty strings, so "a\n" gives two lines, the second one
            // empty.
            String[] lines = text.split("\n", -1);
            mDrawTextInfoList.clear();
            for (int i = 0; i < lines.length; i++) {
                DrawTextInfo info = new DrawTextInfo(lines[i],
                        textAlignment,
                        mPaint,
                        mPaperRect.centerX(),
                        mPaperRect.centerY(),
                        px,
                        py,
                        mFontMetrics);
                mDrawTextInfoList.add(info);
                if (info.getTextWidth() > maxWidth) {
                    maxWidth = info.getTextWidth();
                }
                totalHeight += info.getTextHeight();
            }
        }
        else {

            for(int i = 0; i < mDrawTextInfoList.size(); i++) {
                DrawTextInfo info = mDrawTextInfoList.get(i);
                info.updateTextInfo(textAlignment,
                        mPaint,
                        mPaperRect.centerX(),
                        mPaperRect.centerY(),
                        px,
                        py,
                        mFontMetrics);
                if (info.getTextWidth() > maxWidth) {
                    maxWidth = info.getTextWidth();
                }
                totalHeight += info.getTextHeight();
            }
        }

        // Runs as a separate loop because each line's position needs the widest width and total
        // height of all lines.
        for(int i=0; i < mDrawTextInfoList.size(); i++) {
            mDrawTextInfoList.get(i).calculatePosition(maxWidth, totalHeight, i, mDrawTextInfoList.size(), scale);
        }
        if(mDrawTextInfoList.size() > 0) {
            return mDrawTextInfoList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Fake bold is used on mPaint only when bold is requested and the loaded typeface is not
     * already bold. The default paint's size is five times the given size with no zoom. Example:
     * 12 gives 60.
     */
    private void createDefaultFont(String fontName, boolean isBoldEnabled, int textColor, float ltrSpacing, float fontSize) {
        Typeface tp = FontUtil.getNameToFont(EpApp.getAppContext(), fontName);
        if (tp == null) {
            tp = Typeface.DEFAULT;
        }
        int ts = tp.getStyle();
        boolean isPseudoBold = (ts & Typeface.BOLD) != 0 ? true : false;

        mPaint.setTypeface(tp);
        mPaint.setFakeBoldText(isBoldEnabled && !isPseudoBold);

        mPaintDefault.setFakeBoldText(isPseudoBold);

        mPaintDefault.setAntiAlias(true);
        mPaintDefault.setFilterBitmap(true);

        mPaintDefault.setColor(textColor);
        mPaintDefault.setLetterSpacing(ltrSpacing);
        float ff = fontSize * 1.0f * 5;

        mPaintDefault.setTextSize(ff);
    }
}
