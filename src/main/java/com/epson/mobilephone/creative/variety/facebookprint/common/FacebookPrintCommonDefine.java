/*
 * Shared constants for the print feature: activity and option request codes, SharedPreferences
 * file names and their keys, Graph API request parameter names and permissions, a photo count
 * limit, locale strings, and QR code size and color. Because it is an interface, an implementing
 * class can use the names unqualified.
 */
package com.epson.mobilephone.creative.variety.facebookprint.common;

public interface FacebookPrintCommonDefine {
	
	// アクティビティリクエストコード
	public static final int REQUEST_FACEBOOK_OPTIONS = 0xed;
	public static final int REQUEST_FACEBOOK_SELECT_PHOTOS = 0xee;
	public static final int REQUEST_FACEBOOK_SELECT_ALBUM = 0xef;

	// オプションリクエストコード
	public static final int REQUEST_CODE_OPTIONS_NAME = 0x01;
	public static final int REQUEST_CODE_OPTIONS_QR_CODE = 0x02;
	public static final int REQUEST_CODE_OPTIONS_POST = 0x03;
	public static final int REQUEST_CODE_OPTIONS_POSTED_DAY = 0x04;
	public static final int REQUEST_CODE_OPTIONS_FACEBOOK_LOGO = 0x05;
	
	// プリファレンス(独自で定義したもの）
	public final static String PREFS_INFO_FACEBOOK_CONFIG = "Prefs_Facebook_Config";
	/**
	 * Each key's string is what is stored on disk; renaming one loses previously saved values.
	 */
	public final static String FACEBOOK_CONFIG_FRAME_NO = "FBC_FrameNo";	// プリントフレームのフレーム番号
	public final static String FACEBOOK_CONFIG_COLOR = "FBC_Color";		//フレーム枠の色
	public final static String FACEBOOK_CONFIG_CLEAR_PREFERENCE = "FBC_Clear_Preference";	// プリント設定のリセット
	
	public final static String PREFS_INFO_FACEBOOK_OPTIONS = "Prefs_Facebook_Options";
	public static final String FACEBOOK_OPTIONS_PRINT_NAME = "FBO_PrintName";
	public static final String FACEBOOK_OPTIONS_PRINT_QR_CODE = "FBO_PrintQrCode";
	public static final String FACEBOOK_OPTIONS_PRINT_POST = "FBO_PrintPost";
	public static final String FACEBOOK_OPTIONS_PRINT_POSTED_DAY = "FBO_PrintPostedDate";
	public static final String FACEBOOK_OPTIONS_PRINT_FACEBOOK_LOGO = "FBO_PrintFacebookLogo";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT = "FBO_PhotoComment";
	/**
	 * Size, width and height are stored as separate keys alongside the comment text and its
	 * styling keys.
	 */
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_SIZE = "FBO_PhotoComment_Size";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_WIDTH = "FBO_PhotoComment_Width";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_HEIGHT = "FBO_PhotoComment_Height";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_COLOR = "FBO_PhotoComment_Color";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_WORDWRAP = "FBO_PhotoComment_Wordwrap";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_ALIGN = "FBO_PhotoComment_Align";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_FACE = "FBO_PhotoComment_Face";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_ASCENTONLY = "FBO_PhotoComment_AscentOnly";
	public static final String FACEBOOK_OPTIONS_PHOTO_COMMENT_LINEFEED = "FBO_PhotoComment_LineFeed";
	/**
	 * Separate keys hold the QR URL for a photo and for an album.
	 */
	public static final String FACEBOOK_OPTIONS_PHOTO_QR_URL_PHOTO = "FBO_PrintQrURL_Photo";
	public static final String FACEBOOK_OPTIONS_PHOTO_QR_URL_ALBUM = "FBO_PrintQrURL_Album";
	
	// プリファレンス（Facebook用）
	public final static String FACEBOOK_IS_LOGIN = "FacebookIsLogin";
	public final static String FACEBOOK_ALBUM_DATA = "FacebookAlbumData";
	public final static String FACEBOOK_PHOTO_DATA = "FacebookPhotoData";
	public final static String FACEBOOK_PREFS_INFO_PRINT = "FacebookPrintSetting";
	
	
	/**
	 * Upper bound on photos, 10000.
	 */
	public static final int FACEBOOK_PHOTO_LIMIT_COUNUT = 10000;
	/**
	 * Locales use the language_COUNTRY form.
	 */
	public static final String FACEBOOK_LOCALE_JP = "ja_JP";
	public static final String FACEBOOK_LOCALE_EN = "en_US";
	
	
	/** for USER API **/
	// フィールド
	public static final String FACEBOOK_REQUEST_ME = "me";
	public static final String FACEBOOK_REQUEST_FIELDS = "fields";
	public static final String FACEBOOK_REQUEST_LIMIT = "limit";
	public static final String FACEBOOK_REQUEST_LOCALE = "locale";
	
	//パーミッション
    public static final String FACEBOOK_STATUS_PERMISSION = "user_status";
	public static final String FACEBOOK_PHOTOS_PERMISSION = "user_photos";
	
	//qrコードサイズ
	public static final int FACEBOOK_QRCODE_SIZE = 20;
	/**
	 * Packed color int for drawing the QR code.
	 */
	public static final int FACEBOOK_QRCODE_COLOR = 0xFF505050;
}
