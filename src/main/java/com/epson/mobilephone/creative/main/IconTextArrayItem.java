/*
 * Holds one grid menu entry: icon and label resource ids, a target class name, image paths for the
 * flipper, and the column and row span that the asymmetric grid reads. Both constructors that take
 * arguments go through init, which also sets fixed app and package strings and clears showMenu.
 * The no-argument constructor sets its defaults directly.
 */
package com.epson.mobilephone.creative.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.util.ArrayList;

/**
 * メイン画面アイコン情報を保持クラス
 */
public class IconTextArrayItem implements AsymmetricItem {

	/** アイコンID */
	int imageID;
	/** メニュー名ID */
	int menuId;
	/** クラス名 */
	String ClassName;
	/** おすすめディスカバリー用ID */
	int AppDiscId;
	/** 説明表示フラグ */
	boolean showMenu;
	/** 拡張情報存在フラグ */
	boolean isRemoteAvailable;
	/************ ユーザ端末情報 ************/
	/** パッケージ名 */
	String PackageName;
	/** 端末がインストールされているかどうか **/
	boolean isInstall;
	/** Google Play storeのリンクurl */
	String googleStoreUrl;
	/************ AnalyticsTracker情報 ************/
	/** アナリティクスアプリID */
	String appId;
	/** アナリティクスアプリキー */
	String key;

	/**
	 * Cell size in grid columns and rows; 1 by 1 unless given.
	 */
	private int columnSpan;
	private int rowSpan;

	/**
	 * Asset paths for the flipper images; null for items built with the three-argument
	 * constructor.
	 */
	ArrayList<String> imagePathList;

	/**
	 * String resource id for the flipper label.
	 */
	int messageID;

	/**
	 * コンストラクタ
	 */
	IconTextArrayItem() {
		super();
		imageID = 0;
		menuId = 0;
		// Set true here, while init sets it false.
		showMenu = true;
		columnSpan = 1;
		rowSpan = 1;
		imagePathList = null;
		messageID = 0;
	}

	IconTextArrayItem(int imageID, int menuId, String className)
	{
		this.init(imageID, menuId, className, 1, 1, null, 0);
	}

	IconTextArrayItem(int imageID, int menuId, ArrayList<String> imagePathList, String className, int columnSpan, int rowSpan)
	{
		// messageID reuses menuId, so the flipper label and the menu name come from the same
		// string.
		this.init(imageID, menuId, className, columnSpan, rowSpan, imagePathList, menuId);
	}

	/**
	 * 初期化のロジック
	 */
	private void init(int imageID, int menuId, String className, int columnSpan, int rowSpan, ArrayList<String> imagePathList, int messageID) {
		appId = "Creative";
		this.imageID = imageID;
		this.menuId = menuId;
		PackageName = "com.epson.mobilephone.creative";
		ClassName = className;
		isRemoteAvailable = false;
		showMenu = false;

		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.imagePathList = imagePathList;

		this.messageID = messageID;
	}

	private IconTextArrayItem(Parcel in) {
		// Reads nothing from the Parcel, matching writeToParcel, which writes nothing; the fields
		// keep Java defaults of zero, false and null.
		super();
	}

	@Override
    public int getColumnSpan() { return columnSpan; }

	@Override
	public int getRowSpan() { return rowSpan; }

	public int getMenuId() { return menuId; }

	public void setColumnSpan(int columnSpan) { this.columnSpan = columnSpan; }

	public void setRowSpan(int rowSpan) { this.rowSpan = rowSpan; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<IconTextArrayItem> CREATOR =
			new Parcelable.Creator<IconTextArrayItem>() {
				public IconTextArrayItem createFromParcel(Parcel in) {
					return new IconTextArrayItem(in);
				}

				public IconTextArrayItem[] newArray(int size) {
					return new IconTextArrayItem[size];
				}
			};
}
