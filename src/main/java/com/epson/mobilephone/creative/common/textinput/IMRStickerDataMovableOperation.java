package com.epson.mobilephone.creative.common.textinput;

import android.graphics.PointF;

/**
 * Position, size and angle of a sticker that can be moved, scaled and rotated, along with a way to
 * reset it to defaults.
 */
public interface IMRStickerDataMovableOperation {
	/**
	 * デフォルトの状態に戻します。
	 */
	void setDefault();

	/**
	 * 描画時の位置、サイズ、角度を設定します。
	 * 
	 * @param pos
	 *            描画位置
	 * @param width
	 *            幅
	 * @param height
	 *            高さ
	 * @param angle
	 *            角度
	 * 
	 * @exception MRStickerDataException
	 *                引数が不正です
	 */
	void setCurInfo(PointF pos, float width, float height, float angle)
			throws MRStickerDataException;

	/**
	 * 現在倍率を設定します。
	 * 
	 * @param scale
	 *            倍率
	 */
	void setCurScale(float scale);

	/**
	 * 現在の幅を返します。
	 * 
	 * @return 現在の幅
	 */
	float getCurWidth();

	/**
	 * 現在の高さを返します。
	 * 
	 * @return 現在の高さ
	 */
	float getCurHeight();

	/**
	 * 現在の角度を返します。
	 * 
	 * @return 角度
	 */
	float getCurAngle();

	/**
	 * 現在の倍率を返します。
	 * 
	 * @return 倍率
	 */
	float getCurScale();
}
