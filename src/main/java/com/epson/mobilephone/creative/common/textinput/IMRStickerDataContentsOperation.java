package com.epson.mobilephone.creative.common.textinput;

/**
 * Tracks both a current and a default contents ID, so that a sticker can be reset.
 */
public interface IMRStickerDataContentsOperation {
	/**
	 * コンテンツ IDを設定します。
	 * 
	 * @param contentsID
	 *            コンテンツ ID
	 */
	void setContentsID(String contentsID);

	/**
	 * コンテンツ IDを返します。
	 * 
	 * @return コンテンツ ID
	 */
	String getContentsID();

	/**
	 * デフォルト コンテンツ IDを設定します。
	 * 
	 * @param contentsID
	 *            コンテンツ ID
	 */
	void setDefContentsID(String contentsID);

	/**
	 * デフォルト コンテンツ IDを返します。
	 * 
	 * @return コンテンツ ID
	 */
	String getDefContentsID();
}
