/*
 * Represents one photo placed on a collage page. It holds a bitmap, its edit state (move,
 * rotation, scale and stroke) in an EditInfo, and a paper rectangle from which a square base area
 * is derived. getMatrix turns the edit state into an affine matrix that rotates the bitmap about
 * its center, scales it and centers it on the base area, and the drawing, path and region queries
 * all build on that matrix. drawObject also recomputes the rotated corners of the fitted draw
 * rectangle, and the touch and handle hit tests read those corners, so hit tests follow the last
 * draw. Most results are shared fields reused on each call, so a caller must copy a result before
 * making the next call.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.util.Arrays;

public class DrawObject {

    String LOGTAG = "DrawObject";

    float mDensity;
    float mScale;                   // タイルを画像に合わせる為のスケール」
    float mBitmapScale;             // 画像の回転等の変形を行う為のスケール
    TYPE_POINT mScaleOffset;        // スケールに対するオフセット

    EditInfo mEditInfo;             // 編集情報

    /**
     * Half the diagonal of the bitmap fitted into the base square, set by setBaseRect and returned
     * by getZoonBaseDistance.
     */
    private float mZoonBaseDistance;
    private static final int DIV_MEMORY_SIZE = 1024 * 1024 * 10;

    Bitmap mBitmap;                 // 描画イメージ
    Matrix mMatrix;                 // アフィン変換用
    RectF mDrawRect;                // イメージ描画位置
    RectF mPaperRect;               // 用紙サイズ
    RectF mBaseRect;                // 描画開始位置
    RectF mBorderlessRect;

    /**
     * Scratch objects reused by getPath, getRegio and getRegion(Path); each call overwrites their
     * contents.
     */
    RectF mCalcRect;
    Path mCalcPath;
    Region mCalcRegion;
    Region mTemmRegion;

    /**
     * Touch-test state: mTouchPath holds the rotated outline from the last drawObject, and
     * contains() turns it into mTouchRegion, with mRegion as the clip.
     */
    RectF mTouchRect;
    Region mTouchRegion;
    Path mTouchPath;

    Region mRegion;
    /**
     * Matrix and rectangle used only to rotate the fitted draw rectangle into mPoints.
     */
    Matrix mAreaMatrix;
    RectF mAreaRect;

    public enum OBJECT_DRAW_MODE {
        DRAW_PREVIEW,   // 画面に対する描画
        DRAW_SAVE,      // 画像を作成する為の描画
        DRAW_PRINT      // 印刷に合わせた描画
    }

    protected OBJECT_DRAW_MODE mDrawMode;

    boolean mSelect;                    // 選択状態
    Paint mSelectFramePaint;            // 選択時の囲いペイント

    RectF mObjectRect;                  // オブジェクトサイズ
    RectF mTempRect;
    private Region mHitCheckRegion;
    private Region mHitClipRegion;
    PointF mCenterPoint;                // 中心点
    RectF mMapRect;
    String mId;
    /**
     * Corner coordinates x0,y0 to x3,y3 of the rotated draw rectangle; getPath(float, float) fills
     * only the first eight slots.
     */
    float[] mPoints;

    /**
     * Handle icon, its offset from the fourth corner (mPoints[6], mPoints[7]) and the hit radius,
     * all set through setAngleZoomHandle.
     */
    private Bitmap mBitmapAngleZoom;
    private float mAngleZoomDefX;
    private float mAngleZoomDefY;
    private PointF mAngleZoomPoint;
    private Path mHitCheckPath;
    private float mRadius;
    private RectF mHitCheckRect;

    Paint mDebugPaint;


    DrawObject(float density) {

        mDensity = density;
        // The selection frame width and its dash and gap lengths all scale with display density;
        // for example, density 3 gives a 6 px stroke with 6 px dashes and 6 px gaps.
        float stroke_size = mDensity * 2.0f;
        mScale = 1.0f;
        mBitmapScale = 1.0f;
        mScaleOffset = new TYPE_POINT(0, 0);
        mEditInfo = new EditInfo();
        mBitmap = null;

        // アフィン変換用のマトリックス
        mMatrix = new Matrix();

        //　描画エリア
        mDrawRect = new RectF(0, 0, 0, 0);
        // 用紙エリア
        mPaperRect = new RectF(0, 0, 0, 0);
        // ベースエリア
        mBaseRect = new RectF(0, 0, 0, 0);
        // ボーダレス
        mBorderlessRect = new RectF(0, 0, 0, 0);

        //　PATH存在チェック用
        mCalcRect = new RectF(0, 0, 0, 0);
        mCalcPath = new Path();
        mCalcRegion = new Region();
        mTemmRegion = new Region();

        mTouchRect = new RectF(0, 0, 0, 0);
        mTouchRegion = new Region();
        mTouchPath = new Path();

        mRegion = new Region();

        mAreaMatrix = new Matrix();
        mAreaRect = new RectF();

        mSelect = false;
        mSelectFramePaint = new Paint();
        mSelectFramePaint.setStyle(Paint.Style.STROKE);
        mSelectFramePaint.setStrokeWidth(stroke_size);
        mSelectFramePaint.setColor(Color.rgb(255, 153, 0));

        // スタイル設定
        float pathEffect[] = {stroke_size, stroke_size};
        DashPathEffect dashEffect = new DashPathEffect(pathEffect, 0.f);
        mSelectFramePaint.setPathEffect(dashEffect);

        // オブジェクトサイズ
        mObjectRect = new RectF(0, 0, 0, 0);
        mTempRect = new RectF(0, 0, 0, 0);
        mHitCheckRegion = new Region();
        mHitClipRegion = new Region();

        mCenterPoint = new PointF(0, 0);

        mMapRect = new RectF(0, 0, 0, 0);

        // 回転、スケール情報
        mPoints = new float[10];
        Arrays.fill(mPoints, 0f);

        mBitmapAngleZoom = null;
        mAngleZoomPoint = new PointF(0, 0);
        mHitCheckPath = new Path();
        mHitCheckRect = new RectF(0, 0, 0, 0);

        mDebugPaint = new Paint();
        mDebugPaint.setStyle(Paint.Style.STROKE);
        mDebugPaint.setStrokeWidth(mDensity);
        mDebugPaint.setColor(Color.GREEN);
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * Compares ids ignoring case. mId must be set, and a null id on obj yields false.
     */
    public boolean isSameObject(DrawObject obj) {

        boolean ret = false;

        String target_id = obj.getId();

        if (mId.equalsIgnoreCase(target_id)) {
            ret = true;
        }
        return ret;
    }

    // 拡大率をセットする
    public void setScale(float scale) {
        // Clears the offset so that a later getMatrix places the bitmap without the previous
        // shift.
        mScale = scale;
        mScaleOffset.set(0, 0);
    }

    public void setScale(float scale, TYPE_POINT offset) {
        mScale = scale;
        mScaleOffset.set(offset.px, offset.py);
    }

    /**
     * Makes the base area a square whose side is a quarter of the paper's shorter side, centered
     * on the paper, and sets mBitmapScale so that the bitmap's longer side fills the square.
     * Example: paper (0,0)-(400,600) gives a 100 px square at (150,250)-(250,350), and a 2000x1000
     * bitmap then gets mBitmapScale 0.05.
     */
    public void setBaseRect() {


        float width, height;
        float length = mPaperRect.width() < mPaperRect.height() ? mPaperRect.width() : mPaperRect.height();
        // 初期のベースサイズ(長さに対する倍率)
        float init_ratio = 0.25f;

        // ベースとなる作業エリアを設定
        length = length * init_ratio;
        mBaseRect.set(0, 0, length, length);
        float x = mPaperRect.left + (mPaperRect.width() / 2);
        // y is already the top edge (the paper center minus half the side), so below only x is
        // shifted back by half the width.
        float y = mPaperRect.top + (mPaperRect.height() / 2) - ((mBaseRect.height()) / 2);
        mBaseRect.offset(x - (mBaseRect.width() / 2), y);

        if (mBitmap != null) {

            width = mBitmap.getWidth();
            height = mBitmap.getHeight();

            float view_scale = length / ((width > height) ? width : height);
            mBitmapScale = view_scale;

            float ret[] = calculateRectInRect(width, height, length, length);
            RectF rec_drow = new RectF(0, 0, ret[0], ret[1]);
            rec_drow.offset(ret[3], ret[4]);
            // The distance from the fitted rectangle's center to its bottom-left corner is half
            // its diagonal; the offsets from calculateRectInRect do not change it.
            PointF rec = new PointF(rec_drow.centerX(), rec_drow.centerY());
            PointF pa = new PointF(rec_drow.left, rec_drow.bottom);

            float diff_x = pa.x - rec.x;
            float diff_y = pa.y - rec.y;

            mZoonBaseDistance = (float) Math.sqrt((diff_x * diff_x) + (diff_y * diff_y));
        }
    }

    public float getZoonBaseDistance() {

        return mZoonBaseDistance;
    }

    // 拡大率の取得
    public float getScale() {
        return mScale;
    }

    // 書き込みピクセルに合わせたサイズの取得
    public float SV(float size) {
        // SV maps image-space sizes to drawn pixels and CV reverses it; with mScale 0.5,
        // SV(100)=50 and CV(50)=100. CV divides, so mScale must not be zero.
        return size * mScale;
    }

    // 画像に合わせたサイズの取得
    public float CV(float size) {

        return size / mScale;
    }

    // 角度の設定
    public void setEditAngle(float angle) {
        mEditInfo.ra = angle;
    }

    // 角度の取得
    public float getEditAngle() {
        return mEditInfo.ra;
    }

    // 拡大率の設定
    public void setEditScale(float scale) {
        mEditInfo.os = scale;
    }

    // 拡大率の取得
    public float getEditScale() {
        return mEditInfo.os;
    }

    public void setEditStroke(float stroke) {
        mEditInfo.st = stroke;
    }

    public float getEditStroke() {
        return mEditInfo.st;
    }

    public void setEditStrokeColor(int color) {
        mEditInfo.stc = color;
    }

    public int getEditStrokeColor() {
        return mEditInfo.stc;
    }

    // 描画モードの設定
    public void setDrawMode(OBJECT_DRAW_MODE mode) {
        mDrawMode = mode;
    }

    public void setMovedPoint(float diff_x, float diff_y) {

        mEditInfo.mp.px += diff_x;
        mEditInfo.mp.py += diff_y;
    }

    // 移動ポイントを設定する
    public void setEditMove(float px, float py) {

        mEditInfo.mp.px = px;
        mEditInfo.mp.py = py;
    }

    /**
     * Stores the move in drawn pixels, so getEditEditMoveCV_x and getEditEditMoveCV_y return the
     * original values as long as mScale is unchanged.
     */
    public void setEditMoveSV(TYPE_POINT point) {

        mEditInfo.mp.px = SV(point.px);
        mEditInfo.mp.py = SV(point.py);
    }


    /**
     * Restores position, angle and scale to identity but keeps the stroke width and color.
     */
    public void resetEditParam() {

        mEditInfo.mp.px = 0.0f;
        mEditInfo.mp.py = 0.0f;
        mEditInfo.ra = 0.0f;
        mEditInfo.os = 1.0f;
    }

    public float getEditEditMoveCV_x() {

        return CV(mEditInfo.mp.px);
    }

    public float getEditEditMoveCV_y() {

        return CV(mEditInfo.mp.py);
    }

    public EditInfo getEditInfo() {
        return mEditInfo;
    }

    // イメージを設定
    public void setBitmap(Bitmap img) {
        mBitmap = img;
    }

    // ボーダレスの矩形をセットする
    public void setBorderlessRect(float left, float top, float right, float bottom) {
        mBorderlessRect.set(left, top, right, bottom);
    }

    public void setPaperRect(float left, float top, float right, float bottom) {
        mPaperRect.set(left, top, right, bottom);
    }

    // 描画時の変形状態のObject情報を返す
    public Region getBitmapRegion(float diff_x, float diff_y, float angle, float scale) {

        Region reg;

        // Leaves mMatrix set to the given transform; both the path and the returned region are
        // shared fields.
        Path path = getBitmapPath(diff_x, diff_y, angle, scale);

        reg = getRegion(path);

        return reg;
    }


    // Pathに応じたRegionの取得
    public Region getRegion(Path path) {

        mCalcRegion.setEmpty();
        mTempRect.setEmpty();
        mTemmRegion.setEmpty();

        path.computeBounds(mTempRect, true);

        // The clip is the path bounds, with right and bottom rounded up by ceil; the (int) casts
        // on left and top truncate toward zero. The returned mCalcRegion is overwritten by the
        // next call to this method or to getRegio.
        mTemmRegion.set((int) mTempRect.left, (int) mTempRect.top, (int) Math.ceil(mTempRect.right), (int) Math.ceil(mTempRect.bottom));

        mCalcRegion.setPath(path, mTemmRegion);

        return mCalcRegion;
    }

    // 変形状態に応じたPathの取得
    public Path getBitmapPath(float diff_x, float diff_y, float angle, float scale) {

        Path ret = null;

        // getMatrix writes mMatrix, which getPath then reads, so this order is required.
        getMatrix(diff_x, diff_y, angle, scale);

        ret = getPath();

        return ret;
    }

    float[] calculateRectInRect(float w, float h, float maxW, float maxH) {
        float[] result = CollageImageInfo.calculateRectInRect(w, h, maxW, maxH);

        return result;
    }


    // Matrixを指定して、それに応じたRegionを取得
    public Region getObjectRegion() {
        // Each getObjectRegion variant sets mMatrix for its own variant of the edit state first,
        // because getRegio reads mMatrix as it stands.
        getMatrix();
        return getRegio();
    }

    // Matrixを指定して、それに応じたRegionを取得
    public Region getObjectRegionAngle(float angle) {
        getMatrixAngle(angle);
        return getRegio();
    }

    // Matrixを指定して、それに応じたRegionを取得
    public Region getObjectRegionScaled(float scale) {
        // Unlike getMatrixScale, the argument replaces the edit scale instead of adding to it.
        getMatrixScaled(scale);
        return getRegio();
    }

    // Matrixを指定して、それに応じたRegionを取得
    public Region getObjectRegionMove(float diff_x, float diff_y) {
        getMatrixMove(diff_x, diff_y);
        return getRegio();
    }

    // オブジェクトからRegion取得
    protected Region getRegio() {

        // Refills mCalcPath from the current mMatrix; the returned value is ignored because
        // mCalcPath is read directly.
        getPath();

        mCalcRegion.setEmpty();
        mTempRect.setEmpty();
        mTemmRegion.setEmpty();

        mCalcPath.computeBounds(mTempRect, true);

        mTemmRegion.set((int) mTempRect.left, (int) mTempRect.top, (int) Math.ceil(mTempRect.right), (int) Math.ceil(mTempRect.bottom));

        mCalcRegion.setPath(mCalcPath, mTemmRegion);

        return mCalcRegion;
    }

    // オブジェクトからPath取得
    protected Path getPath() {

        Path ret = null;

        // Requires mBitmap to be set. The outline is the full bitmap rectangle in its own pixel
        // coordinates, mapped by mMatrix.
        mCalcRect.set(0, 0, (float) mBitmap.getWidth(), (float) mBitmap.getHeight());

        mCalcPath.reset();

        mCalcPath.addRect(mCalcRect, Path.Direction.CW);

        mCalcPath.transform(mMatrix);

        ret = mCalcPath;

        return ret;
    }

    // 移動したマトリックス取得
    protected Matrix getMatrixMove(float diff_x, float diff_y) {

        Matrix matrix;
        // The move is added to the stored position. getMatrixAngle and getMatrixScale likewise add
        // to the angle and the scale, and none of them changes mEditInfo.
        matrix = getMatrix(mEditInfo.mp.px + diff_x, mEditInfo.mp.py + diff_y, mEditInfo.ra, mEditInfo.os);
        return matrix;
    }

    // 回転したマトリックス取得
    protected Matrix getMatrixAngle(float angle) {
        Matrix matrix;
        matrix = getMatrix(mEditInfo.mp.px, mEditInfo.mp.py, mEditInfo.ra + angle, mEditInfo.os);
        return matrix;
    }

    // 拡大率を加算したマトリックス取得
    protected Matrix getMatrixScale(float scaled) {
        Matrix matrix;
        matrix = getMatrix(mEditInfo.mp.px, mEditInfo.mp.py, mEditInfo.ra, mEditInfo.os + scaled);
        return matrix;
    }

    // 拡大率を指定したマトリックス取得
    protected Matrix getMatrixScaled(float scaled) {
        Matrix matrix;
        matrix = getMatrix(mEditInfo.mp.px, mEditInfo.mp.py, mEditInfo.ra, scaled);
        return matrix;
    }

    // オブジェクトからMATRIX取得
    protected Matrix getMatrix() {
        return getMatrix(mEditInfo.mp.px, mEditInfo.mp.py, mEditInfo.ra, mEditInfo.os);
    }

    // 指定してMATRIX取得
    protected Matrix getMatrix(float diff_x, float diff_y, float angle, float scale) {

        float img_width;
        float img_height;

        // Without a bitmap nothing is computed, and mMatrix is returned unchanged.
        if (mBitmap != null) {

            // A zero bitmap scale would collapse the image, so the base area and the bitmap scale
            // are derived first.
            if (mBitmapScale == 0) {
                setBaseRect();
            }

            img_width = mBitmap.getWidth();
            img_height = mBitmap.getHeight();

            // 元イメージのRectを取得
            mDrawRect.set(0, 0, img_width, img_height);

            // Rotation happens about the bitmap center: the center is shifted to the origin,
            // rotated, then shifted back, so rotating does not move the image.
            mMatrix.reset();

            // 回転(画像中心に対して)
            mMatrix.postTranslate(-img_width / 2, -img_height / 2);
            mMatrix.postRotate(angle);
            mMatrix.postTranslate(img_width / 2, img_height / 2);

            // 画像の拡大縮小
            float length = img_width > img_height ? img_width : img_height;
            // For any nonzero length this equals 1.1851852, so the factor does not depend on the
            // image size.
            float view_scale = length / (length / 1.1851852f);

            // Example: mBitmapScale 0.05 and edit scale 1 give about 0.0593, so a 2000x1000 bitmap
            // is drawn at about 118.5x59.3 px.
            float mag_scale = mBitmapScale * (scale * view_scale);

            // After this scale, mDrawRect is mapped to the rotated and scaled bounds; those bounds
            // are used only to find the translation that centers the image on the base area.
            mMatrix.postScale(mag_scale, mag_scale);

            // 拡大したRectを取得
            mMatrix.mapRect(mDrawRect);

            // ベースエリアと画像の表示位置情報
            float offset_x = mBaseRect.centerX() - mDrawRect.centerX();
            float offset_y = mBaseRect.centerY() - mDrawRect.centerY();

            // The final translation adds together the scale offset, the centering offset and the
            // caller's move.
            mMatrix.postTranslate(mScaleOffset.px + offset_x + diff_x, mScaleOffset.py + offset_y + diff_y);

            // Matrix適用後のCenterPoint
            mMapRect.set(0, 0, img_width, img_height);
            mMatrix.mapRect(mMapRect);
            float center_x = (mMapRect.centerX());
            float center_y = (mMapRect.centerY());
            mCenterPoint.set(center_x, center_y);

            // オブジェクトのサイズを取得
            mTempRect.set(mBaseRect);
            mTempRect.offset(diff_x, diff_y);

            // mObjectRect is the base square moved by the move values and grown about its own
            // center by scale*view_scale. For example, a 100 px square at scale 1 becomes about
            // 118.5 px, extending about 9.26 px on each side.
            float scale_width = mTempRect.width() * scale * view_scale;
            float scale_height = mTempRect.height() * scale * view_scale;
            mObjectRect.set(0, 0, scale_width, scale_height);
            float center_offset_x = mTempRect.left - (scale_width - mTempRect.width()) / 2;
            float center_offset_y = mTempRect.top - (scale_height - mTempRect.height()) / 2;

            mObjectRect.offset(center_offset_x, center_offset_y);

            // オブジェクト内に画像を収めた描画位置
            float fit_x = mObjectRect.width() / img_width;
            float fit_y = mObjectRect.height() / img_height;
            // mDrawRect is then overwritten with the unrotated bitmap aspect fitted and centered
            // inside mObjectRect; drawObject uses it for the selection frame.
            float fit_scale = fit_x < fit_y ? fit_x : fit_y;
            float fit_width = img_width * fit_scale;
            float fit_height = img_height * fit_scale;
            float fit_offset_x = (mObjectRect.width() - fit_width) / 2;
            float fit_offset_y = (mObjectRect.height() - fit_height) / 2;
            mDrawRect.set(0, 0, fit_width, fit_height);
            mDrawRect.offset(mObjectRect.left + fit_offset_x, mObjectRect.top + fit_offset_y);
        }
        // Returns the shared mMatrix, which the next getMatrix call overwrites.
        return mMatrix;
    }

    // オブジェクトの描画
    protected void drawObject(Canvas canvas) {
        drawObject(canvas, mBitmap);
    }

    public void drawObject(Canvas canvas, Bitmap bitmap) {

        if (bitmap != null) {
            Matrix matrix = getMatrix();
            canvas.save();
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();

            // Recomputes mPoints and mTouchPath from the fitted rectangle and the edit angle,
            // after getMatrix has refreshed mDrawRect. contains() and the handle test rely on this
            // being done during drawing.
            getAreaPath(mDrawRect, mEditInfo.ra);

            if (getSelect()) {
                //描画範囲
                float points[] = mPoints;
                // The four corners are joined in order, with the last line closing back to the
                // first corner, to draw the dashed frame.
                canvas.drawLine(points[0], points[1], points[2], points[3], mSelectFramePaint);
                canvas.drawLine(points[2], points[3], points[4], points[5], mSelectFramePaint);
                canvas.drawLine(points[4], points[5], points[6], points[7], mSelectFramePaint);
                canvas.drawLine(points[6], points[7], points[0], points[1], mSelectFramePaint);

                //回転・拡大ハンドルを描画
                drawHandle(canvas);
            }
        }
    }


    public void setBitmapStroke(float rate, int color) {
    }

    public void setAngleZoomHandle(Bitmap iconBitmap, float def_x, float def_y, float radius) {

        mBitmapAngleZoom = iconBitmap;
        mAngleZoomDefX = def_x;
        mAngleZoomDefY = def_y;
        mRadius = radius;
    }

    public void drawHandle(Canvas canvas) {

        if (mBitmapAngleZoom != null) {

            // The icon's top-left is placed at the fourth corner of the rotated frame plus the
            // configured offset.
            float p_x = mPoints[6] + mAngleZoomDefX;
            float p_y = mPoints[7] + mAngleZoomDefY;
            canvas.drawBitmap(mBitmapAngleZoom, p_x, p_y, null);
        }
    }

    void getAreaPath(RectF rect, float angle) {

        // Rotates the rectangle about its own center and then moves it to its left-top, the same
        // rotation scheme that getMatrix(float, float, float, float) uses.
        getMatrix(rect.left, rect.top, rect.width(), rect.height(), angle);
        getPath(rect.width(), rect.height());
    }

    private void getMatrix(float x, float y, float w, float h, float angle) {

        mAreaRect.set(0, 0, w, h);

        w = mAreaRect.width();
        h = mAreaRect.height();

        mAreaMatrix.reset();

        mAreaMatrix.postTranslate(-w / 2, -h / 2);
        mAreaMatrix.postRotate(angle);
        mAreaMatrix.postTranslate(w / 2, h / 2);
        mAreaMatrix.postTranslate(x, y);
    }

    private void getPath(float w, float h) {

        mPoints[0] = 0;
        mPoints[1] = 0;
        mPoints[2] = w;
        mPoints[3] = 0;
        mPoints[4] = w;
        mPoints[5] = h;
        mPoints[6] = 0;
        mPoints[7] = h;

        // Maps the unrotated corners (0,0), (w,0), (w,h) and (0,h) through mAreaMatrix, in place,
        // into canvas coordinates.
        mAreaMatrix.mapPoints(mPoints);

        mTouchPath.reset();

        mTouchPath.moveTo(mPoints[0], mPoints[1]);
        mTouchPath.lineTo(mPoints[2], mPoints[3]);
        mTouchPath.lineTo(mPoints[4], mPoints[5]);
        mTouchPath.lineTo(mPoints[6], mPoints[7]);
        mTouchPath.lineTo(mPoints[0], mPoints[1]);

    }


    private void getRegion() {

        mTouchRegion.setEmpty();

        // An empty touch path leaves mTouchRegion empty, so contains() returns false.
        if (!mTouchPath.isEmpty()) {

            mTouchRect.setEmpty();

            mTouchPath.computeBounds(mTouchRect, true);

            mRegion.setEmpty();
            mRegion.set((int) mTouchRect.left, (int) mTouchRect.top, (int) Math.ceil(mTouchRect.right), (int) Math.ceil(mTouchRect.bottom));

            mTouchRegion.setPath(mTouchPath, mRegion);
        }

    }

    boolean contains(float x, float y) {
        // Rebuilds the region on every call from the path set by the last drawObject; coordinates
        // are truncated to int before the test.
        getRegion();

        boolean ret = false;
        if (!mTouchRegion.isEmpty()) {
            ret = mTouchRegion.contains((int) x, (int) y);
        }
        return ret;
    }


    // 選択状態セット
    public void setSelect(boolean flag) {
        mSelect = flag;
    }

    // 選択状態取得
    public boolean getSelect() {
        return mSelect;
    }

    // Bitmapのdivサイズ
    // 利用可能メモリに対する最大使用メモリ割合
    public float getBandMemory() {

        // Returns a quarter of the obtainable heap when that quarter exceeds 10 MiB; otherwise
        // returns 10 MiB, or the whole obtainable heap if that is smaller. Examples: 100 MiB free
        // gives 25 MiB, 20 MiB gives 10 MiB, and 6 MiB gives 6 MiB.
        float limit_band_memory = 1024 * 1024 * 10;
        float free_memory = getFreeMemory();
        float limit_free_memory = free_memory;

        float scale = 1.0f / 4.0f;

        limit_free_memory *= scale;

        float ret = 0;

        if (limit_free_memory > limit_band_memory) {
            ret = limit_free_memory;
        }else {

            if (free_memory < limit_band_memory) {
                ret = free_memory;
            }else {
                ret = limit_band_memory;
            }
        }

        return ret;

    }

    public float getFreeMemory() {

        float ret;

        Runtime rt = Runtime.getRuntime();
        float total = rt.totalMemory();
        // The heap still obtainable is the maximum heap minus the part in use, which is total
        // minus free.
        ret = rt.maxMemory() - (total - rt.freeMemory());

        return ret;
    }


    // 角度調整ハンドルの座標を取得
    private PointF getAngleZoomPosition() {
        mAngleZoomPoint.set(mPoints[6], mPoints[7]);
        return mAngleZoomPoint;
    }

    //指定座標が角度調整ハンドルか
    public boolean isHitAngleZoomHandle(float x, float y) {

        // The hit circle is centered on the fourth corner itself, not on the icon offset, and its
        // radius is twice the configured radius.
        float clip_radius = mRadius * 2.0f;

        mHitCheckPath.reset();
        mHitCheckPath.addCircle(mPoints[6], mPoints[7], clip_radius, Path.Direction.CW);

        return isHit(x, y, mHitCheckPath);
    }

    // domain:形判定対象　焦点の判定を行う領域など
    private boolean isHit(float x, float y, Path domain) {
        // The clip is the path bounds truncated to int, so points outside those bounds never hit.
        mHitCheckRect.setEmpty();
        //パスの最大矩形を生成（=Region生成の範囲となる）
        domain.computeBounds(mHitCheckRect, true);
        //RegionのClipを設定（これより以外は空のRgionとなる）
        mHitClipRegion.set((int) mHitCheckRect.left, (int) mHitCheckRect.top, (int) mHitCheckRect.right, (int) mHitCheckRect.bottom);
        //Clipを指定してPathよりRegionを作成する
        mHitCheckRegion.setPath(domain, mHitClipRegion);
        //Regionのテスト  座標がPathの内部か
        return mHitCheckRegion.contains((int) x, (int) y);
    }


    // オブジェクトの中心座標を取得
    public PointF getCenter() {
        // A shared point, updated by each getMatrix call made while a bitmap is set, including the
        // trial transforms from getObjectRegionMove and its sibling methods.
        return mCenterPoint;
    }
}
