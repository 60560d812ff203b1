/*
 * Loads the list of guide page URLs from a JSON asset for the language named by the guide_language
 * string. Each constructor stores the context in a static field shared by all instances, then runs
 * readGuideHtml. That method reads the asset, stores Guide.Version in the static GUIDE_VER and
 * maps each entry of Guide.Lang.<language> to an asset URL.
 */
package com.epson.mobilephone.creative.common.util;

import android.app.Application;
import android.content.Context;

import com.epson.mobilephone.creative.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationGuide extends Application {

	private static Context mContext; // for getting assets manager
	private String mJsonpath = "Guide/list.json";
	public static int GUIDE_VER;
	private ArrayList<String > mhtml = new ArrayList<String>();

	public InformationGuide(Context context) {
		mContext = context;
		readGuideHtml();
	}

	public InformationGuide(Context context, String jsonPath) {
		mContext = context;
		mJsonpath = jsonPath;
		readGuideHtml();
	}

	public void readGuideHtml() {

		// 初期化
		mhtml = new ArrayList<String >();
		try {
			JSONObject obj = new JSONObject(loadJSONFromAsset());

			GUIDE_VER = obj.getJSONObject("Guide").getInt("Version");

			JSONArray m_jArry = obj.getJSONObject("Guide").getJSONObject("Lang").
			getJSONArray(getGuideLaunguage());
			for (int i = 0; i < m_jArry.length(); i++) {
				mhtml.add("file:///android_asset/Guide/" + m_jArry.getString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String loadJSONFromAsset() {
		String json = null;
		try {
			InputStream is = mContext.getAssets().open(mJsonpath);
			// The buffer is sized by available(), and a single read call fills it.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	public String getGuideLaunguage(){
		String Lang = mContext.getString(R.string.guide_language);
		return Lang;
	}

	public ArrayList<String> getHtmlPath(){
	return mhtml;
	}
}
