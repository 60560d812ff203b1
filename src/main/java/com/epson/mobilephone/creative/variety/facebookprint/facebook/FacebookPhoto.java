/*
 * Lists the photos of one album from the Facebook Graph API and reports each to a
 * FacebookPhotoCallback. getAlbumPhotos requests the album's photos path with the fields
 * FacebookPhotoData reads, a page size and a locale. Its handler turns each entry of the
 * response's data array into a FacebookPhotoData, then follows next pages with the same handler
 * until none remain or breakTask clears mTaskRun. The call blocks until every followed page has
 * been handled.
 */
package com.epson.mobilephone.creative.variety.facebookprint.facebook;

import android.os.Bundle;

import com.epson.sd.common.util.EpLog;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhoto {
	public static final String Tag = "FacebookPhoto";
	/**
	 * Appended to the album id, so album "123" gives the path "/123/photos".
	 */
	public static final String REQUEST_GET_PHOTO_STRING = "/photos";

	public interface FacebookPhotoCallback {
		public void PhotoCallback(FacebookPhotoData data);
	}
	
	/**
	 * Set at the start of getAlbumPhotos, cleared by breakTask, checked before each photo and
	 * before the next page.
	 */
	public boolean mTaskRun = false;
	
	// コールバック
	FacebookPhotoCallback callback = null;
	
	// コンストラクタ
	public FacebookPhoto(FacebookPhotoCallback callback) {
		this.callback = callback;
	}
	
	// コールバック設定
	public void setCallback(FacebookPhotoCallback callback) {
		this.callback = callback;
	}
	
	// FacebookPhoto情報取得
	public void getAlbumPhotos(String albumId) {

		mTaskRun = true;
		
		// フォト取得リクエスト
		String photosPath = "/" + albumId + REQUEST_GET_PHOTO_STRING;
        List<GraphRequest> request = new ArrayList<GraphRequest>();
        Bundle params = new Bundle();
        params.putString(
        		"fields", 
        		FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_FROM + ","
        		+ FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_NAME + ","
        		+ FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_PICTURE + ","
                + FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_SOURCE + ","
                + FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_WIDTH + ","
                + FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_HEIGHT + ","
                + FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_LINK + ","
                + FacebookPhotoData.FACEBOOK_PHOTOS_JSONDATA_CREATED_TIME);
        // Asks for up to 10000 photos per page, so fewer next-page requests are needed.
        params.putInt("limit", 10000);
        // Chooses the locale from the device's default country, as the album request does, so text
        // fields come back in Japanese or English.
        if ((Locale.getDefault().getCountry()).equals(Locale.JAPAN.getCountry())
        	|| (Locale.getDefault().getCountry()).equals(Locale.JAPANESE.getCountry())) {
        	// 日本語のみFacebookの言語設定を日本語にする。
        	params.putString("locale", "ja_JP");
        } else {
        	params.putString("locale", "en_US");        	
        }
        request.add(
                new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                photosPath,
                params,
                null,
                new GraphRequest.Callback() {
                    // Runs for the first page and, through setCallback(this), for every later one.
                    public void onCompleted(GraphResponse response) {
                        JSONObject result = response.getJSONObject();
                        FacebookRequestError error = response.getError();
                        if (result != null) {
                            try {
                                // Reuses the album class's key; both responses list their entries
                                // under "data".
                                JSONArray jsonArray = result.getJSONArray(FacebookAlbumData.FACEBOOK_ALBUM_JSONDATA_DATA);
                                if (jsonArray != null) {
                                    // フォト
                                    if (mTaskRun) {
                                        for (int i= 0; i < jsonArray.length(); i++) {
                                        	if (!mTaskRun) {
                                        		break;
                                        	}
                                        	JSONObject object = jsonArray.getJSONObject(i);
                                        	if (callback != null) {
                                        		// Unlike the album loop, a photo missing a required
                                        		// field is not caught here: the exception reaches
                                        		// the outer catch, so the rest of this page and all
                                        		// later pages are skipped.
                                        		FacebookPhotoData data = new FacebookPhotoData(object);
                                        		callback.PhotoCallback(data);
                                        	}
                                        }
                                        if (callback != null) {
                                        	// 次の読み出しリクエスト
                                        	if (mTaskRun) {
                                            	// Null on the last page, which ends paging.
                                            	GraphRequest next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                            	if (next != null) {
                                            		next.setCallback(this);
                                            		// Runs nested in this handler, so getAlbumPhotos
                                            		// returns only after every page.
                                            		next.executeAndWait();
                                            	}
                                        	}
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error != null) {
                            EpLog.e(Tag, error.getErrorMessage());
                            if (callback != null) {
                            	// A null photo tells the caller the request failed.
                            	callback.PhotoCallback(null);
                            }
                        }
                    }
                }));
        GraphRequest.executeBatchAndWait(request);
	}
	// 読み出し中止
	public void breakTask() {
		// Takes effect at the next check in the handler; a request already sent still completes.
		mTaskRun = false;
	}
}
