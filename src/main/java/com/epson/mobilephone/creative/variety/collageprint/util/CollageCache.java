/*
 * Keeps decoded Bitmaps in memory by string key, in an androidx LruCache whose capacity is counted
 * in bytes and derived from the device's large memory class. By default put keeps an existing
 * entry, get drops entries whose bitmap has been recycled, and remove can also recycle what it
 * drops. reset empties the cache and leaves it usable. release also clears the cache reference,
 * after which remove and reset return at once.
 */
package com.epson.mobilephone.creative.variety.collageprint.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.Serializable;

/**
 * 画像のキャッシュ管理を行う
 *
 */
public class CollageCache implements Serializable {
	
	private static final long serialVersionUID = 1;
	
	/** メモリキャッシュ */
    private ImageLruCache  mShareCache;

    /**
     * 画像のキャッシュの容量をメモリに対し1/4とする
     * @param context 呼び出し元
     */
    public CollageCache(Context context) {
        init(context, 4.0f);
    }

    /**
     * 内部で使用
     *
     * @param context 呼び出し元
     * @param Devide キャッシュの容量をメモリ/Devide
     */
    CollageCache(Context context, float Devide) {
        init(context, Devide);
    }

    /**
     * キャッシュの初期化
     *
     * @param context 呼び出し元
     * @param Devide キャッシュの容量をメモリ/Devide
     */
    private void init(Context context, float Devide) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getLargeMemoryClass();
        // getLargeMemoryClass is in megabytes, so 512 with the default divisor 4 gives 128 × 1024
        // × 1024 = 134,217,728 bytes of capacity.
        int maxCache = (int) ((memoryClass / Devide ) * (1024 * 1024));

        // LRUCacheを作成
        mShareCache = new ImageLruCache(maxCache) {
            @Override
            protected int sizeOf(String key, Bitmap bmp) {
                // Entry sizes are counted in bytes to match maxCache, so eviction follows the real
                // pixel memory of the cached bitmaps.
                return bmp.getByteCount();
            }
        };
	}

    /**
     * キャッシュにBitmapを登録する
     * 登録済みのキーは上書きせず、スルーする
     *
     * @param key キャッシュキー
     * @param bitmap 書き込むBitmap
     */
    public synchronized void  put(String key, Bitmap bitmap){
    	put(key, bitmap, false);
    }

    /**
     * キャッシュにBitmapを登録する
     *
     * @param key キャッシュキー
     * @param bitmap 書き込むBitmap
     * @param overwrite true:上書きする, false:上書きしない
     */
    public synchronized void  put(String key,  Bitmap bitmap, boolean overwrite){
    	// Both branches ignore a null key or bitmap. With overwrite, the old entry is removed
    	// first and is not recycled, so anyone still drawing it keeps a usable bitmap.
    	if (overwrite) {
            if(key == null || bitmap == null){
                return;
            }
            Bitmap oldBitmap = mShareCache.get(key);
            if(oldBitmap != null){
                mShareCache.remove(key);
            }
            mShareCache.put(key, bitmap);
    	} else {
            if(key == null || bitmap == null){
                return;
            }
            // Without overwrite, any existing entry wins, even a recycled one; only get clears
            // recycled entries so that a later put can succeed.
            Bitmap oldBitmap = mShareCache.get(key);
            if(oldBitmap != null){
                return;
            }
            mShareCache.put(key, bitmap);
    	}
    }

    /**
     * キャッシュからキーに対応するBitmapを取得する
     *
     * @param key 検索キー
     * @return null:該当無し / それ以外:キャッシュにあるbitmap
     */
    public Bitmap get(String key){
        Bitmap b = mShareCache.get(key);
        if(b == null){
            return null;
        }
        // キャッシュが生きているか
        if (b.isRecycled()) {
            // A recycled bitmap can't be drawn, so its entry is dropped to free capacity, and the
            // caller sees a miss and can reload.
            mShareCache.remove(key);
            return null;
        }

        return b;
    }

    /**
     * 現在キャッシュしているBitmapを破棄する
     * 再登録を行う場合はkeyに該当する画像を呼び出し元で参照していないことを確認すること
     *
     * @param key 破棄キャッシュキー
     * @param recycle true:Bitmapをdestroyする
     */
    public void remove(String key, boolean recycle){
        if (mShareCache == null) {
            return;
        }
        Bitmap b = mShareCache.remove(key);
        if(recycle == true && b != null && b.isRecycled() == false){
            b.recycle();
        }
    }

    /**
     * キャッシュを全開放
     */
    public void reset(){
        if (mShareCache == null) {
            return;
        }
        mShareCache.evictAll();
    }

    /**
     * キャッシュ全体を破棄する
     */
    public void release(){
        if (mShareCache == null) {
            return;
        }
        mShareCache.evictAll();
        mShareCache  = null;
    }

    /**
     * キャッシュ管理クラス
     */
    private class ImageLruCache extends LruCache<String, Bitmap> implements Serializable{
        /**
         * @param maxSize キャッシュの最大サイズ
         */
        private ImageLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Left empty, so bitmaps evicted by size or by evictAll are not recycled here and stay
         * valid for any code still holding them.
         */
        @Override
        protected void entryRemoved(boolean evicted, String key,
                                    Bitmap oldValue, Bitmap newValue) {
        }
    }
}
