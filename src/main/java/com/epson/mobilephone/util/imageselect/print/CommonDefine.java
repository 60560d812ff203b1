/*
 * Shared constants: intent extra keys for passing URI and image lists and related options, the
 * file extensions and MIME types of supported images, and the MIME types of document formats.
 */
package com.epson.mobilephone.util.imageselect.print;

public interface CommonDefine {
	String PARAMS_KEY_URI_LIST = "uriList";
	String PARAMS_KEY_IMAGE_LIST = "imageList";

	String PARAMS_KEY_LIBRARY_COPY = "LibraryCopy";
	String PARAMS_KEY_PHOTO_LIBRARY = "PhotoLibrary";
	String PARAMS_KEY_EPSON_COLOR_MODE = "epson_color_mode";

	int ADD_PHOTO		= 22;

	/**
	 * The extensions include the leading dot and are lowercase.
	 */
	String FileType_JPG = ".jpg";
	String FileType_JPEG = ".jpeg";
	String FileType_PNG = ".png";
	String FileType_BMP = ".bmp";
	String FileType_HEIF = ".heic";

	String IMAGE_TYPE = "image/jpeg";
	String IMAGE_TYPE_PNG = "image/png";
	String IMAGE_TYPE_BMP = "image/bmp";
	String IMAGE_TYPE_HEIF = "image/heif";
	String PDF_TYPE = "application/pdf";
	String TEXT_TYPE = "text/plain";
	String CSV_TYPE = "text/csv";
	String HTML_TYPE = "text/html";
	String RTF_TYPE = "application/rtf";
	String DOC_TYPE_1= "application/msword";
	String DOCX_TYPE_2 = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	String EXCEL_TYPE_1 = "application/vnd.ms-excel";
	String EXCEL_TYPE_2 = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";


	String POWERPOINT_TYPE_1   = "application/vnd.ms-powerpoint";
	String POWERPOINT_TYPE_2   = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

}
