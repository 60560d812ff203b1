/*
 * Adds the photo book behaviour on top of the collage draw engine. After the base layout is drawn,
 * it draws one of two extras. In ID card mode with no tray and no saving mode, it draws an
 * adjustment frame. Otherwise it draws the paper outline and, on A5 paper when the constructor
 * flag asks for it, binding holes whose side follows the page number's parity. The page number
 * given at construction also selects the background drawn for this page. The swap and propagate
 * methods change the layout data together with the per-page path and Uri maps kept by
 * CollagePrint, so the three stay in step.
 */
package com.epson.mobilephone.creative.variety.photobook.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Pair;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawPhoto;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

/**
 * フォトブックフローのDrawEngine（CollagePrintDrawEngineの継承）
 */

public class PhotoBookPrintDrawEngine extends CollagePrintDrawEngine {

    /**
     * Fixed for the lifetime of the engine; it selects the page's background and decides which
     * side the A5 holes go on.
     */
    private int pageNumber;
    /**
     * Holes are drawn only when this is true and the current paper size is 48.
     */
    private boolean needA5HoleDrawing;

    public PhotoBookPrintDrawEngine(final Context context,
                                    final DRAW_MODE drawMode,
                                    final DRAW_PAPER drawPaper,
                                    final DRAW_TRAY drawTray,
                                    final CANVAS_CLIP canvasClip,
                                    final COORDINATE_ORIGIN coordinateOrigin,
                                    final CollagePageData layoutData,
                                    final String layoutId,
                                    final CollagePrint collageprint,
                                    final CollageCache collageCache,
                                    final int pageNumber,
                                    final boolean needA5HoleDrawing) {
        super(context, drawMode, drawPaper, drawTray, canvasClip, coordinateOrigin,
                layoutData, layoutId, collageprint, collageCache);
        this.pageNumber = pageNumber;
        this.needA5HoleDrawing = needA5HoleDrawing;
    }

    /**
     * 印刷レイアウトを描画
     * CollagePrintDrawEngineのメソッドをOverrideして使用する
     */
    @Override
    public void drawLayoutCanvas(Canvas canvas) {
        super.drawLayoutCanvas(canvas);

        // In the ID card branch nothing more is drawn when a tray is set or saving mode is on; in
        // the normal branch the outline is always drawn.
        if (mCollagePrint.isModeIDCard()){
            //IDカード
            if (mDrawTray.equals(DRAW_TRAY.NO_TRAY)){
                if (!mCollagePrint.isSavingMode()) {
                    drawEdgeAdjustment(canvas, mDrawPaperPA.getPaperScaleRect());
                }
            }
        } else {
            //通常
            drawEdge(canvas, mDrawPaperPA.getPaperScaleRect());

            // 48 = A5
            if((mCollagePrint.getCurrentPaperSize() == 48) && needA5HoleDrawing){
                drawA5Hole(canvas, pageNumber);
            }
        }
    }

    @Override
    protected void drawBackgroundPattern(Canvas canvas, RectF paperRect) {
        // No pattern is drawn when there is no background object or when the background is an
        // image.
        if(mDrawBackground == null || mDrawBackground.isBackgroundImaged()) {
            return;
        }

        // The save/restore pair limits the clip to the background call; without the restore, later
        // drawing on this canvas would also be clipped to the paper.
        canvas.save();
        // With an empty rect no clip is applied, so the background may cover the whole canvas.
        if (!paperRect.isEmpty()) {
            // 背景の描画範囲を用紙サイズにclip
            canvas.clipRect(paperRect);
        }
        mDrawBackground.drawBackgroundObject(mContext, mCollagePrint, canvas, pageNumber);
        canvas.restore();
    }

    /**
     * アウトラインの描画実行（フォトブック用）
     * 用紙サイズのアウトラインを描画
     *
     * @param canvas
     */
    protected void drawEdge(Canvas canvas, final TYPE_RECT rect) {
        // The rect is passed in by the caller, which uses the PA paper's scaled rect, while
        // drawing is done by the PS paper object.
        mDrawPaperPS.drawEdge(canvas, rect);
    }

    /**
     * 内部枠線の描画実行（フォトブック用）
     * IDカード印刷時専用の枠線
     *
     * @param canvas
     * @param rect 枠線の描画範囲
     */
    protected void drawEdgeAdjustment(Canvas canvas, final TYPE_RECT rect) {

        // The layout data is passed along so the frame can be fitted to the current layout.
        mDrawPaperPS.drawEdgeAdjustment(canvas, rect, mLayoutData);

    }

    /**
     * 用紙に穴を描画（フォトブック用）
     *
     * @param canvas
     * @param pageNumber ページナンバー
     */
    protected void drawA5Hole(Canvas canvas, int pageNumber) {

        // 基本のA5よりどれだけ白余白があるか
        float marginSize = (mDrawPaperPS.getPaperScaleRect().width() - mDrawPaperPA.getPaperScaleRect().width()) / 2;

        // marginSize is half the width difference between the PS and PA scaled rects, so a
        // 620-wide PS rect and a 580-wide PA rect give 20 per side. Odd pages pass true: page 3
        // gives 3 % 2 == 1, while page 2 gives false, and so does -1, because Java's % keeps the
        // sign.
        mDrawPaperPS.drawA5Hole(canvas, (pageNumber % 2) == 1
                                , marginSize);
    }

    /**
     * フォトブック用に画像の入れ替えを行う
     */
    public void swapFramePhotoForPhotoBook(int pageNumber, int targetIndex, int setTargetIndex) {
        // The aspect ratio is read from the target frame's image before the swap, while the index
        // still points at the old image.
        float aspectRate = getImageAspectRate(targetIndex);
        mLayoutData.swapFramePhoto(targetIndex, aspectRate, setTargetIndex);
        //サムネイル情報の入れ替えを行う
        mCollagePrint.swapSelectedFramePhotoPathForPhotoBook(pageNumber, targetIndex, setTargetIndex);

        //Uriの入れ替えを行う
        mCollagePrint.swapSelectedFramePhotoUriForPhotoBook(pageNumber, targetIndex, setTargetIndex);

        // Image references are dropped on every DrawPhoto, not only the two swapped frames, so
        // none keeps an image object from before the swap.
        for (final DrawPhoto drawPhoto : mDrawPhotoList) {
            // drawPhoto を clear
            drawPhoto.mUserPhoto = null;
            drawPhoto.mEffectPhoto = null;
        }
    }

    /**
     * フォトブック用に選択された枠のサムネイル情報をもとに他の枠のサムネイル情報をセットする
     * @param framePosition 選択された枠位置
     */
    public void setDrawAllFramePhotoForPhotoBook(int framePosition, int pageNumber){

        // Frame positions here are 1-based and run up to the list size inclusive. If the selected
        // frame has no data, the loop changes nothing.
        LayoutPhotoData photoData = this.getLayoutPhotoData(framePosition);
        // 各枠の画像情報を更新する
        for(int i = 1; i <= mDrawPhotoList.size(); i++) {
            // The source frame is skipped, so with three frames and framePosition 2 only frames 1
            // and 3 are overwritten.
            if (i == framePosition) {
                //NOP
            }else{
                if(photoData != null) {
                    LayoutPhotoData data = this.getLayoutPhotoData(i);
                    if (data != null) {
                        // Parameters are reset before applyFramePhoto copies the image, so the
                        // target frame does not keep the old image's own settings.
                        data.resetImageParam();// 画像のパラメータをリセット
                        //画像を流し込む
                        mLayoutData.applyFramePhoto(framePosition, i, false);
                        //サムネイル情報も流し込み
                        Pair<Integer, Integer> key = new Pair<>(pageNumber, framePosition);
                        // Both the frame data and the (pageNumber, i) map entries receive the
                        // source frame's path and Uri; a missing map entry yields null for both.
                        data.setImagePath(mCollagePrint.getSelectedFramePhotoPathMapForPhotoBook().get(key)); //imagePath
                        mCollagePrint.putSelectedFramePhotoPathForPhotoBook(pageNumber, i, mCollagePrint.getSelectedFramePhotoPathMapForPhotoBook().get(key));
                        //Uri情報も流し込み
                        data.setImageUri(mCollagePrint.getSelectedFramePhotoUriMapForPhotoBook().get(key)); //imageUri
                        mCollagePrint.putSelectedFramePhotoUriForPhotoBook(pageNumber, i, mCollagePrint.getSelectedFramePhotoUriMapForPhotoBook().get(key));
                    }
                }
            }
        }
    }
}
