/*
 * Checked exception raised when sticker data cannot be built or measured; it can carry an integer
 * code, which stays 0 unless the code-and-message constructor is used.
 */
package com.epson.mobilephone.creative.common.textinput;

/**
 * MRStiker ロジックエラー検出用例外
 *
 */
public class MRStickerDataException extends Exception
{
	private static final long serialVersionUID = 7797958686715688315L;

	private int code;

	public int getCode(){
		return code;
	}

	public MRStickerDataException(){
		super();
	}

	/**
	 * @param detailMessage
	 * @param throwable
	 */
	public MRStickerDataException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	/**
	 * @param detailMessage
	 */
	public MRStickerDataException(String detailMessage)
	{
		super(detailMessage);
	}

	public MRStickerDataException(int code , String message)
	{
		super(message);
		this.code = code;
	}
}
