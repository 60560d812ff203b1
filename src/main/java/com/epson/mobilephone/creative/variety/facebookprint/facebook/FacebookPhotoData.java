/*
 * Holds one photo parsed from a Graph API photo object, its uploader's name, and selection and
 * local path state, and makes it passable through a Parcel or Bundle. Instances come only from the
 * JSON constructor or from a Parcel via CREATOR. The JSON constructor requires id, from with its
 * name, picture, source, width, height and created_time; only name and link may be missing.
 * writeToParcel and the Parcel constructor share one field order, and the thumbnail bitmap is
 * never parcelled.
 */
package com.epson.mobilephone.creative.variety.facebookprint.facebook;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

//Parcelable→オブジェクトをバンドルに登録可能にするメソッドを定義しているインターフェース。
public class FacebookPhotoData implements Parcelable {

	/**
	 * Non-static inner class; empty-string and zero defaults remain when an optional key is
	 * absent.
	 */
	public class Data {
		public String id = "";
		public String name = "";
		public String picture = "";
		public String source = "";
		public int width = 0;
		public int height = 0;
		public String link = "";
		public String created_time = "";
	}
	
	/**
	 * Keeps only the name from the photo's from object.
	 */
	public class From {
		public String name = "";
	}
	
	public Data data = new Data();
	public From from = new From();
	/**
	 * selected, thumbnailPath and sourcePath are never set from JSON (0, null, null) and are
	 * carried through a Parcel as they are.
	 */
	public int selected = 0;
	public String thumbnailPath = null;
	public String sourcePath = null;
	public Bitmap thumbnail = null;
	
	// Facebook Photo Json params
	//  "id": "...", => String
	public static final String FACEBOOK_PHOTOS_JSONDATA_ID = "id";
	// "from": { => Object
	public static final String FACEBOOK_PHOTOS_JSONDATA_FROM = "from";
	// }
	// "name": "...", => String
	public static final String FACEBOOK_PHOTOS_JSONDATA_NAME = "name";
	// "width": 1234, => int
	public static final String FACEBOOK_PHOTOS_JSONDATA_WIDTH = "width";
	// "height": 4321, => int
	public static final String FACEBOOK_PHOTOS_JSONDATA_HEIGHT = "height";
	// "link": "http:\/\/ ....", => String
	public static final String FACEBOOK_PHOTOS_JSONDATA_LINK = "link";
	// "source": "https:\/\/ ..... n.jpg", => String
	public static final String FACEBOOK_PHOTOS_JSONDATA_SOURCE = "source";
	// "picture": "https:\/\/ ..... s.jpg", => String
	public static final String FACEBOOK_PHOTOS_JSONDATA_PICTURE = "picture";
	// "created_time": "...", => String(ISO8601)
	public static final String FACEBOOK_PHOTOS_JSONDATA_CREATED_TIME = "created_time";
	// }, => オブジェクト区切り
	
	// コントラクタ
	private FacebookPhotoData(Parcel in) {
		// Must read in writeToParcel's order: the eight Data fields, then from.name, selected,
		// thumbnailPath and sourcePath.
		data.id = in.readString();
		data.name = in.readString();
		data.picture = in.readString();
		data.source = in.readString();
		data.width = in.readInt();
		data.height = in.readInt();
		data.link = in.readString();
		data.created_time = in.readString();
		
		from.name = in.readString();
		selected = in.readInt();
		thumbnailPath = in.readString();
		sourcePath = in.readString();
	}

	public FacebookPhotoData(JSONObject object) throws JSONException {
		try {
			data.id = object.getString(FACEBOOK_PHOTOS_JSONDATA_ID);
			try {
				data.name = object.getString(FACEBOOK_PHOTOS_JSONDATA_NAME);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// get throws JSONException if from is absent; a non-object value instead fails the
			// cast with ClassCastException, which is not a JSONException.
			JSONObject fObject = (JSONObject) object.get(FACEBOOK_PHOTOS_JSONDATA_FROM);
			from.name = fObject.getString(FACEBOOK_PHOTOS_JSONDATA_NAME);
			// Each getter here throws if its key is missing, so a photo without picture, source,
			// width or height is rejected.
			data.picture = object.getString(FACEBOOK_PHOTOS_JSONDATA_PICTURE);
			data.source = object.getString(FACEBOOK_PHOTOS_JSONDATA_SOURCE);
			data.width = object.getInt(FACEBOOK_PHOTOS_JSONDATA_WIDTH);
			data.height = object.getInt(FACEBOOK_PHOTOS_JSONDATA_HEIGHT);
			try {
				data.link = object.getString(FACEBOOK_PHOTOS_JSONDATA_LINK);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.created_time = object.getString(FACEBOOK_PHOTOS_JSONDATA_CREATED_TIME);
		} catch (JSONException e) {
			throw e;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// オブジェクト保存
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// Order must match the Parcel constructor; a change on one side shifts every later field.
		parcel.writeString(data.id);
		parcel.writeString(data.name);
		parcel.writeString(data.picture);
		parcel.writeString(data.source);
		parcel.writeInt(data.width);
		parcel.writeInt(data.height);
		parcel.writeString(data.link);
		parcel.writeString(data.created_time);
		
		parcel.writeString(from.name);
		parcel.writeInt(selected);
		parcel.writeString(thumbnailPath);
		parcel.writeString(sourcePath);
	}

	public static final Parcelable.Creator<FacebookPhotoData> CREATOR = new Parcelable.Creator<FacebookPhotoData>() {
		public FacebookPhotoData createFromParcel(Parcel parcel) {
			return new FacebookPhotoData(parcel);
		}

		public FacebookPhotoData[] newArray(int size) {
			return new FacebookPhotoData[size];
		}
	};
}
