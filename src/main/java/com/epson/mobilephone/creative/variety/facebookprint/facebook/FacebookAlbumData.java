/*
 * Holds one album parsed from a Graph API album object together with a local path and an in-memory
 * thumbnail, and makes it passable through a Parcel or Bundle. The JSON constructor requires id,
 * name and created_time and rethrows their JSONException, while a missing link, cover photo or
 * count leaves the default. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.epson.mobilephone.creative.variety.facebookprint.facebook;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.epson.sd.common.util.EpLog;

import org.json.JSONException;
import org.json.JSONObject;

// Parcelable→オブジェクトをバンドルに登録可能にするメソッドを定義しているインターフェース。
public class FacebookAlbumData implements Parcelable {

	// Facebook Album Json params
	//		"count": 66, => int
	public static final String FACEBOOK_ALBUM_JSONDATA_COUNT = "count";
	//		"cover_photo": "...", => String
	public static final String FACEBOOK_ALBUM_JSONDATA_COVER_PHOTO = "cover_photo";
	//		"created_time": "...", => String(ISO8601)
	public static final String FACEBOOK_ALBUM_JSONDATA_CREATED_TIME = "created_time";
	//		"data":[] => Array
	public static final String FACEBOOK_ALBUM_JSONDATA_DATA = "data";
	//		"id": "...", => String
	public static final String FACEBOOK_ALBUM_JSONDATA_ID = "id";
	//		"link: "http:\/\/ .....", => String
	public static final String FACEBOOK_ALBUM_JSONDATA_LINK = "link";
	//		"name": "Profile Pictures", => String
	public static final String FACEBOOK_ALBUM_JSONDATA_NAME = "name";

	/**
	 * Non-static inner class; its empty-string and zero defaults stand wherever the JSON lacks an
	 * optional key.
	 */
	public class Data {
		public String id = "";
		public String name = "";
		public String link = "";
		public String cover_photo = "";
		public int count = 0;
		public String created_time = "";
		
		public Data() {
			id = "";
			name = "";
			link = "";
			cover_photo = "";
			count = 0;
			created_time = "";
		}
	}
	
	public Data data = null;
	/**
	 * Neither is set from JSON by the constructors here; callers fill them. The bitmap is never
	 * written to a Parcel, so it is null after unparcelling.
	 */
	public String localPath = "";
	public Bitmap thumbnail = null;
	
	// コントラクタ
	public FacebookAlbumData() {
		data = new Data();
		localPath = "";
		thumbnail = null;
	}

	/**
	 * Reads in writeToParcel's order: id, name, link, cover_photo, count, created_time, then
	 * localPath.
	 */
	private FacebookAlbumData(Parcel in) {
		data = new Data();
		localPath = "";
		thumbnail = null;
		data.id = in.readString();
		data.name = in.readString();
		data.link = in.readString();
		data.cover_photo = in.readString();
		data.count = in.readInt();
		data.created_time = in.readString();
		localPath = in.readString();
	}

	public FacebookAlbumData(JSONObject object) throws JSONException {
		data = new Data();
		localPath = "";
		thumbnail = null;
		try {
			data.id = object.getString("id");
			data.name = object.getString("name");
			try {
				data.link = object.getString("link");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// cover_photo arrives as an object; only its id is kept, which getAlbumThumbnail
				// turns into the request path "/" followed by that id.
				JSONObject cover = object.getJSONObject("cover_photo");
				data.cover_photo = cover.getString("id");
			} catch (JSONException e) {
				EpLog.e(e.getMessage());
			}
			try {
				// An album without count keeps 0.
				data.count = object.getInt("count");
			} catch (JSONException e) {
				EpLog.e(e.getMessage());
			}
			data.created_time = object.getString("created_time");
		} catch (JSONException e) {
			throw e;
		}
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	// オブジェクト保存
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeString(data.id);
		parcel.writeString(data.name);
		parcel.writeString(data.link);
		parcel.writeString(data.cover_photo);
		parcel.writeInt(data.count);
		parcel.writeString(data.created_time);
		parcel.writeString(localPath);
	}

	/**
	 * Parcelable requires this static field named CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<FacebookAlbumData> CREATOR = new Parcelable.Creator<FacebookAlbumData>() {
		public FacebookAlbumData createFromParcel(Parcel parcel) {
			return new FacebookAlbumData(parcel);
		}

		public FacebookAlbumData[] newArray(int size) {
			return new FacebookAlbumData[size];
		}
	};
}
