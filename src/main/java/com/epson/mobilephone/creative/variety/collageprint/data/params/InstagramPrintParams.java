/*
 * Gives collage print parameters their own preference name and the standard collage defaults for
 * the Instagram flow.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.params;

/**
 * Instagram用印刷設定パラメータを管理します。
 *
 */
public class InstagramPrintParams extends CollagePrintParams {
	/**
	 * Instagram用印刷パラメータ生成を初期化します。
	 */
	public InstagramPrintParams() {
		preferenceName = "PREFS_COLLAGE_PRINT_CI";
		defaultParams = new CollagePrintDefaultParams();
	}
}
