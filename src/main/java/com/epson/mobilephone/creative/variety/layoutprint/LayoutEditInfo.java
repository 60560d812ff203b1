package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;

/**
 * Per-image edit state: translation, rotation and zoom, where zoom 1.0 means unscaled.
 */
public class LayoutEditInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    TYPE_POINT mp;      // 移動量
    float 	ra;         // 回転
    float	os;         // 拡大率

    LayoutEditInfo() {
        mp		= new TYPE_POINT(0.0f,0.0f);
        ra		= 0.0f;
        os	= 1.0f;
    }

    /**
     * Builds a fresh TYPE_POINT so the copy never shares its point object with src.
     */
    LayoutEditInfo(LayoutEditInfo src) {
        mp		= new TYPE_POINT(0.0f,0.0f);
        ra		= 0.0f;
        os	= 1.0f;
        mp.x	= src.mp.x;

        mp.y	= src.mp.y;
        ra	= src.ra;
        os		= src.os;
    }

    /**
     * [関数名] リセット
     * [機能]   全てをリセットする
     * [引数]
     * [戻値]
     *
     */
    public void reset(){
        // Zoom goes back to 1.0, not 0, since a zero scale would hide the image.
        update(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * [関数名] ズームのリセット
     * [機能]   ズーム設定のみをリセットする
     * [引数]
     * [戻値]
     *
     */
    public void resetZoom() {
        os = 1.0f;
    }

    /**
     * [関数名] 移動のリセット
     * [機能] 移動量のみをリセットする
     * [引数]
     * [戻値]
     *
     */
    public void resetMovement() {
        mp.set(0,0);
    }

    /**
     * [関数名] 更新
     * [機能] 引数の値でデータを更新
     * [引数] x, y, 回転, 拡大率
     * [戻値]
     *
     */
    public void update(float x, float y, float rot, float z) {
        mp.set(x, y);
        ra = rot;
        os = z;
    }
}
