package com.epson.mobilephone.creative.common.textinput;

import java.io.IOException;

/**
 * The storage that photos are saved to is not available (not mounted), so no folder for them
 * can be made.
 */
public class ExternalStorageNotMountedException extends IOException
{
	/**
	 * IOException is Serializable, so the version id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	public ExternalStorageNotMountedException()
	{
		super("external storage is not mounted");
	}
}
