package com.epson.mobilephone.creative.variety.layoutprint;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The bitmaps are transient, so after deserialization only the path and edit state remain and the
 * bitmaps must be loaded again.
 */
public class LayoutImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Bitmap mBitmap;

    private String mPath = "";

    private LayoutEditInfo mEdit = new LayoutEditInfo();

    private transient Bitmap mApfBitmap;

    public String getImagePath() {
        return mPath;
    }

    /**
     * A new path drops the cached bitmap and resets the edit; use updateImagePath to keep both.
     */
    public void setImagePath(String path) {
        mPath = path;
        mBitmap = null;
        mEdit.reset();
    }

    public void updateImagePath(String path) {
        mPath = path;
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    public Bitmap getImageApfBitmap() {
        return mApfBitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setImageApfBitmap(Bitmap bitmap) {
        mApfBitmap = bitmap;
    }

    public LayoutEditInfo getImageEdit() {
        return mEdit;
    }

    /**
     * Stores the given object itself, so later changes by the caller show up here.
     */
    public void setImageEdit(LayoutEditInfo mEdit) {
        this.mEdit = mEdit;
    }

    /**
     * [関数名] ディープコピー
     * [機能] 動的メモリも含めたディープコピーを実現する
     * [引数] コピー対象のデータ
     * [戻値] コピーしたデータ
     */
    public LayoutEditInfo getEditObjectClone() {
        LayoutEditInfo result = new LayoutEditInfo(mEdit);
        return result;
    }

    /**
     * [関数名] 空判定
     * [機能]   自らを空と仮定、画像が貼付けられているか判定する
     * [引数]
     * [戻値]   空ならばtrue
     */
    public boolean isEmptyPath() {
        return mPath.isEmpty();
    }

    /**
     * [関数名] リセット
     * [機能]   全てをリセットする（パス設定に依頼）
     * [引数]
     * [戻値]
     */
    public void reset() {
        setImagePath("");
    }

    /**
     * [関数名] パスの比較
     * [機能]   自身に保持しているパス情報と引数で与えられたパスが同一か判定
     * [引数]  パス名
     * [戻値]  同一ならば真
     */
    public boolean isSameImageFile(String path) {
        // Case-insensitive, so "A.JPG" and "a.jpg" count as the same file.
        return mPath.equalsIgnoreCase(path);
    }

    /**
     * [関数名] 移動量チェック
     * [機能]   自らに設定された移動量に何か設定されているか確認する
     * [引数]
     * [戻値]
     */
    public boolean isMove() {
        return mEdit.mp.x != 0 || mEdit.mp.y != 0;
    }

    /**
     * [関数名] set
     * [機能] 個別に設定
     * [引数] 移動量x, 移動量y, 拡大率, 回転
     * [戻値]
     */
    public void setEdit(float mov_x, float mov_y, float angle_y, float angle_x) {
        // The third argument goes to zoom (os) and the fourth to rotation (ra), whatever the
        // parameter names say.
        mEdit.mp.x = mov_x;
        mEdit.mp.y  = mov_y;


        mEdit.os = angle_y;
        mEdit.ra = angle_x;
    }

    /**
     * [関数名] 編集情報の個別更新 for 移動
     * [機能] データを更新する
     * [引数] 対象のデータ
     * [戻値]
     */
    public void updateMove(float mov_x, float mov_y) {
        // Multiplies rather than adds, so the offset is scaled; for example x 10 with factor 0.5
        // becomes 5.
        mEdit.mp.x *= mov_x;
        mEdit.mp.y *= mov_y;
    }

    /**
     * Recycles only the main bitmap; the apf bitmap is not touched here.
     */
    public void release() {
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
    }
}
