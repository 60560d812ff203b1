/*
 * Draws one collage photo inside its frame. It builds a matrix that rotates the bitmap about its
 * centre, scales it to cover the frame, and centres it with a user offset. When no bitmap is set,
 * a small placeholder image is drawn at the frame centre. setBitmap stores the plain and filtered
 * bitmaps and computes the cover scale. getMatrix also records the mapped corners and centre that
 * drawLine and hit tests use. Drag previews are separate copies made by getDragDrawPhoto, which
 * carry a half-transparent bitmap and reset edit state.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;

/**
 * @brief   フォトデータ
 *
 */
public class DrawPhoto extends DrawObject{

    String LOGTAG = "DrawPhoto";

    private LayoutPhotoData mPhotoData;

    // 描画用データ （元画像）
    public Bitmap   mUserPhoto;
    /**
     * mEffectPhoto is the filtered bitmap, returned when isEffect is true.
     */
    public Bitmap   mEffectPhoto;
    /**
     * mDragPhoto is set only on copies made by getDragDrawPhoto.
     */
    public Bitmap mDragPhoto;
    //
    private Bitmap  mLocationPhoto;

    /**
     * The frame supplies the frame rect used for scaling and centring, the enable rect used for
     * clipping, and the movable rect.
     */
    private DrawFrame   mDrawFrame;     // 写真枠（移動不可領域)

    /**
     * Null until updateFrameRect first fetches it from the frame.
     */
    private TYPE_RECT   mFrameRect;
    /**
     * A scratch rect reused by getMatrix and drawLocationPhoto.
     */
    private RectF   mDrawRect;          // 描画矩形

    /**
     * コンストラクタ
     * @param density 密度
     * @param photoData 写真データ
     * @param drawFrame フレーム
     */
    public DrawPhoto(float density, LayoutPhotoData photoData, DrawFrame drawFrame, Bitmap locationPhoto){
        super(density);
        mPhotoData = photoData;
        mDrawFrame = drawFrame;
        mLocationPhoto = locationPhoto;

        mUserPhoto = null;
        mEffectPhoto = null;
        mDragPhoto = null;
        // The base scale stays 0 until setBitmap computes it with a photo and a frame rect.
        mBitmapScale = 0.0f;

        setId(photoData.getId());

        // 編集用マトリクス
        mMatrix = new Matrix();

        mDrawRect = new RectF();
    }

    /**
     * The copy shares the bitmaps, photo data and frame with the source, but gets its own matrix
     * and rects. This lets a drag copy change edit scale and move without touching the source.
     */
    public DrawPhoto(DrawPhoto obj){
        super(obj.mDensity);

        mPhotoData = obj.mPhotoData;
        mDrawFrame = obj.mDrawFrame;
        mLocationPhoto = obj.mLocationPhoto;

        mUserPhoto = obj.mUserPhoto;
        mEffectPhoto = obj.mEffectPhoto;
        // Left null so the copy never recycles the source's drag bitmap.
        mDragPhoto = null;
        mBitmapScale = obj.mBitmapScale;

        setId(obj.mPhotoData.getId());

        // 編集用マトリクス
        mMatrix = new Matrix();

        mDrawRect= new RectF(obj.mDrawRect);

        mFrameRect= new TYPE_RECT(obj.mFrameRect);

        // Copies the edit state field by field, so the copy starts at the same position, rotation
        // and scale.
        mEditInfo.os = obj.mEditInfo.os;
        mEditInfo.ra = obj.mEditInfo.ra;
        mEditInfo.mp.px = obj.mEditInfo.mp.px;
        mEditInfo.mp.py = obj.mEditInfo.mp.py;
    }
    /**
     * 移動可能領域（枠）を返す
     * @return 移動可能領域
     */
    public TYPE_RECT getMovableRect(){
        return mDrawFrame.getMovableRect();
    }

    /**
     * 選択枠を描画する
     */
    public void drawLine(Canvas canvas, boolean isActive){
        // mPoints holds the four corners, clockwise, as mapped by the last getMatrix call, so this
        // outlines the rotated photo.
        canvas.drawLine(mPoints[0], mPoints[1], mPoints[2], mPoints[3], mSelectFramePaint);
        canvas.drawLine(mPoints[2], mPoints[3], mPoints[4], mPoints[5], mSelectFramePaint);
        canvas.drawLine(mPoints[4], mPoints[5], mPoints[6], mPoints[7], mSelectFramePaint);
        canvas.drawLine(mPoints[6], mPoints[7], mPoints[0], mPoints[1], mSelectFramePaint);
    }

    /**
     * 写真描画(移動中は移動結果を反映する)
     * @param canvas Canvas
     * @param isEffect Effect(フィルター）反映できるかどうかのフラグ
     */
    public void draw(Canvas canvas, boolean isEffect, boolean onlyFrameDraw){
        // フレームがない場合は セットする
        updateFrameRect();

        // When only the frame is drawn, the photo is clipped to this rect.
        TYPE_RECT enable_rect = mDrawFrame.getEnableRect();

        // An empty frame rect draws nothing.
        if(!mFrameRect.isEmpty()){

            // The save pairs with the restore below so the clip does not outlive this draw.
            canvas.save();

            if( onlyFrameDraw ) {
                canvas.clipRect(enable_rect.rl, enable_rect.rt, enable_rect.rr, enable_rect.rb);
            }

            // A null filtered bitmap with isEffect true falls through to the placeholder, even
            // when mUserPhoto is set.
            Bitmap image = getBitmap(isEffect);
            if(image != null){
                drawBitmap(canvas, image, true);
            }
            else{
                if(mLocationPhoto != null){
                    drawLocationPhoto(canvas, false);
                }
            }
            canvas.restore();
        }
    }
    /**
     * ドラッグ用写真描画
     * @param canvas Canvas
     */
    public void drawDrag(Canvas canvas){
        // フレームがない場合は セットする
        updateFrameRect();

        if(!mFrameRect.isEmpty()){

            canvas.save();

            if(mDragPhoto != null){
                drawBitmap(canvas, mDragPhoto, true);
            }

            canvas.restore();
        }
    }

    /**
     * 写真を取得
     * @return bitmap
     */
    public Bitmap getUserPhoto(){
        return mUserPhoto;
    }

    /**
     * 写真を Effectあり/なしで取得
     * @return bitmap
     */
    public Bitmap getBitmap(boolean isEffect){
        // Picks the filtered or the plain bitmap; either may be null.
        return isEffect ? mEffectPhoto : mUserPhoto;
    }

    /**
     * ドラック表示可能なObjectを作成
     */
    public DrawPhoto getDragDrawPhoto(boolean isEffect){
        // The drag icon is built on a copy, so the edit scale and move reset in makeDragIcon do
        // not affect this photo.
        DrawPhoto retObj = new DrawPhoto(this);
        retObj.makeDragIcon(isEffect);

        return retObj;
    }

    /**
     * 後処理
     */
    public void resetDragDrawPhoto(){
        // Recycles the drag bitmap but keeps the reference, so it must not be drawn afterwards.
        if(mDragPhoto != null){
            mDragPhoto.recycle();
        }
    }

    /**
     * ドラック用 アイコン作成
     */
    private void makeDragIcon(boolean isEffect){
        Bitmap scaleBitmap;
        Bitmap orgBitmap = getBitmap(isEffect);
        // Makes a same-size ARGB_8888 copy of the chosen bitmap.
        scaleBitmap = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Paint p = new Paint();
        // 0xFF/2 is 127, about half opacity.
        p.setAlpha(0xFF / 2);
        Canvas c = new Canvas(scaleBitmap);

        c.drawBitmap(orgBitmap, new Matrix(), p);

        // The drag icon is drawn at the base cover scale with no user offset; the angle is left as
        // copied.
        setEditScale(1.0f);
        setEditMove( 0, 0);

        mDragPhoto = scaleBitmap;
    }

    /**
     * 写真データの存在の有無
     * @return 存在の有無
     */
    public boolean isPhoto(){
        return (mUserPhoto != null);
    }

    /**
     * 写真の描画
     * @param canvas
     * @param pph
     */
    private void drawBitmap(Canvas canvas, Bitmap pph, boolean useCenterOffset){

        // 描画行列の作成
        getMatrix();

        // 写真描画
        canvas.drawBitmap(pph, mMatrix, null);
    }

    /**
     * 場所写真の描画
     * @param canvas
     */
    private void drawLocationPhoto(Canvas canvas, boolean useCenterOffset){
        // Fits the placeholder into a quarter of the frame, keeps its aspect ratio, and centres
        // it. For example, a 400x200 frame gives a 100x50 target; a 200x200 image scales by
        // min(0.5, 0.25) = 0.25 to 50x50.
        mDrawRect.set(0, 0, mLocationPhoto.getWidth(), mLocationPhoto.getHeight());
        mMatrix.reset();

        float width = mFrameRect.width() * 0.25f;
        float height = mFrameRect.height() * 0.25f;
        float saftyScaleX = width / mDrawRect.width();
        float saftyScaleY = height / mDrawRect.height();

        // 小さい方の倍率
        float saftyScale = saftyScaleX;
        // On a tie the Y scale is chosen; both are equal then.
        if(!(saftyScaleX < saftyScaleY)){
            saftyScale = saftyScaleY;
        }

        // 拡大
        mMatrix.postScale(saftyScale, saftyScale);
        // Only scaling has been applied, so the mapped rect keeps its origin, and its centre gives
        // the shift to the frame centre.
        mMatrix.mapRect(mDrawRect);

        // 真ん中に配置
        float deltaX = mFrameRect.centerX() - mDrawRect.centerX();
        float deltaY = mFrameRect.centerY() - mDrawRect.centerY();

        mMatrix.postTranslate(deltaX, deltaY);
        // 写真描画
        canvas.drawBitmap(mLocationPhoto, mMatrix, null);
    }

    /**
     * 実際に行列作成に使用する
     * @return 編集行列
     */
    @Override
    protected Matrix getMatrix(float offx, float offy, float offangle, float scale){
        // Bounds come from mUserPhoto, so the filtered and drag bitmaps drawn with this matrix
        // line up only if they match its size.
        float bw = mUserPhoto.getWidth();
        float bh = mUserPhoto.getHeight();
        mDrawRect.set(0, 0, bw, bh);

        mMatrix.reset();
        // Moves to the origin, rotates, and moves back, so the rotation is about the bitmap
        // centre.
        mMatrix.postTranslate(-bw/2.0f, -bh/2.0f);

        // 回転ポイント
        mMatrix.postRotate(offangle);

        mMatrix.postTranslate(bw/2.0f, bh/2.0f);

        // スケール ＆ ユーザースケール
        float save_scale = mBitmapScale * scale;
        // The cover scale times the user scale. For example, a 400x300 photo in a 200x200 frame
        // has a base of 0.667, which makes 267x200 at user scale 1.
        mMatrix.postScale(save_scale, save_scale);

        // 位置あわせ
        mMatrix.mapRect(mDrawRect);
        // Centres the rotated and scaled bounds on the frame; offx and offy then move it away from
        // the centre.
        float deltaX = mFrameRect.centerX() - mDrawRect.centerX();
        float deltaY = mFrameRect.centerY() - mDrawRect.centerY();

        mMatrix.postTranslate(deltaX + offx, deltaY + offy);

        // The axis-aligned bounds of the final placement give mCenterPoint.
        mMapRect.set(0, 0, bw, bh);
        mMatrix.mapRect(mMapRect);
        // 矩形の中心
        mCenterPoint.set(mMapRect.centerX(), mMapRect.centerY());
        // 始点をひとつめとし、 時計回り
        mPoints[0] = 0; mPoints[1] = 0;
        mPoints[2] = bw; mPoints[3] = 0;
        mPoints[4] = bw; mPoints[5] = bh;
        mPoints[6] = 0; mPoints[7] = bh;
        // 5つ目は中心
        mPoints[8] = bw/2.0f; mPoints[9] = bh/2.0f;

        // Maps ten floats: four corners clockwise from the top-left, then the centre.
        mMatrix.mapPoints(mPoints);

        return mMatrix;
    }

    /**
     *
     * @return
     */
    public int getIndex(){
        return mPhotoData.clip_index;
    }

    /**
     * bitmapを設定する
     * @param bm ビットマップ
     */
    public void setBitmap(Bitmap bm, Bitmap effect){
        // Fetches the frame rect first so the base scale below can use it.
        updateFrameRect();

        // 写真データの格納
        if( mUserPhoto != null && !mUserPhoto.sameAs(bm)){
            mUserPhoto.isRecycled();
        }
        mUserPhoto = bm;

        if( mEffectPhoto != null && !mEffectPhoto.sameAs(effect)){
            mEffectPhoto.isRecycled();
        }
        mEffectPhoto = effect;

        // 基準スケール
        if(mUserPhoto != null && mFrameRect != null){
            // Recomputed on each call with a photo; a null photo keeps the previous scale.
            mBitmapScale = getBaseScale(mFrameRect.width(), mFrameRect.height(), mUserPhoto.getWidth(), mUserPhoto.getHeight());
        }
    }

    //--------------------------------------------------------------------------------------------//
    // 内部処理
    //--------------------------------------------------------------------------------------------//

    /**
     * framRect更新
     */
    private void updateFrameRect(){
        // Fetched once; later calls keep the first rect object.
        if(mFrameRect == null){
            mFrameRect = mDrawFrame.getFrameRect();
        }
    }

    /**
     * 写真の回転後
     * @return 結果 path
     */
    @Override
    protected Path getPath(){
        // 矩形作成
        // マトリクスによる回転、平行移動
        mCalcRect.set(0, 0, mUserPhoto.getWidth(), mUserPhoto.getHeight());
        // The outline of the user photo under the current mMatrix, so it reflects the last
        // getMatrix call.
        mCalcPath.reset();
        mCalcPath.addRect(mCalcRect, Path.Direction.CW);
        // 編集マトリクスの設定
        mCalcPath.transform(mMatrix);

        return mCalcPath;
    }

    /**
     * 元写真から 基礎倍率を求める
     * @param basewid 基礎幅
     * @param basehi 基礎高さ
     * @param pw 元写真幅
     * @param ph 元写真高さ
     * @return 倍率
     */
    private float getBaseScale(float basewid, float basehi, float pw, float ph){
        // Takes the larger ratio so the photo covers the frame on both axes and overflows on one.
        // For example, a 300x200 frame and a 600x600 photo give max(0.5, 0.333) = 0.5, so the
        // photo is 300x300.
        float photowrate = basewid / pw;
        float photohrate = basehi / ph;

        // 大きい方の倍率
        float base_scale = (photowrate < photohrate ? photohrate : photowrate);

        return base_scale;
    }
}
