/*
 * Loads albums from the Facebook Graph API path given by the caller and looks up an album's cover
 * picture URL, handing results to a FacebookAlbumCallback. getAlbums sends one request with fixed
 * fields and a locale. Its handler turns each entry of the response's data array into a
 * FacebookAlbumData, reported one per AlbumCallback, then follows the next page with the same
 * handler until no page is left or breakTask clears mTaskRun. getAlbumThumbnail keeps the album in
 * thumbnailObject so its handler can return it with the URL. Both methods block until their
 * requests, including every followed page, are handled.
 */
package com.epson.mobilephone.creative.variety.facebookprint.facebook;

import android.net.Uri;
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

public class FacebookAlbum {
	public static final String Tag = "FacebookAlbum";
	/**
	 * AlbumCallback gets one parsed album per call, or null once when the album request returns an
	 * error instead of JSON.
	 */
	public interface FacebookAlbumCallback {
		public void AlbumCallback(FacebookAlbumData data);
		public void ThumbnailCallback(FacebookAlbumData data, String Path);
		public void RequestErrorCallback(FacebookRequestError error);
	}
	/**
	 * Set true by getAlbums and cleared by breakTask; the handler checks it before each album and
	 * before asking for the next page, so a stop takes effect between albums.
	 */
	public boolean mTaskRun = false;
	
	FacebookAlbumCallback callback = null;
	/**
	 * The album passed to the latest getAlbumThumbnail, handed back with the URL and cleared once
	 * ThumbnailCallback has run.
	 */
	FacebookAlbumData thumbnailObject = null;
	
	// コンストラクタ
	public FacebookAlbum(FacebookAlbumCallback callback) {
		this.callback = callback;
	}
	
	// コールバック設定
	public void setCallback(FacebookAlbumCallback callback) {
		this.callback = callback;
	}
	
	// FacebookAlbum情報取得
	public void getAlbums(String URL) {
		
		mTaskRun = true;
		
		// アルバム取得リクエスト
        List<GraphRequest> request = new ArrayList<GraphRequest>();
        Bundle params = new Bundle();
        // These keys match what FacebookAlbumData reads; cover_photo comes back as an object whose
        // id later forms the thumbnail request path.
        params.putString("fields", "name,link,count,cover_photo,created_time");
        // Picks the locale sent with the request from the device's default country, so album names
        // come back in Japanese or English.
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
        		URL,
				params,
                null,
                new GraphRequest.Callback() {
        			// Runs for the first page and, through setCallback(this) below, again for each
        			// later page.
        			public void onCompleted(GraphResponse response) {
        				JSONObject result = response.getJSONObject();
        				FacebookRequestError error = response.getError();
        				// With neither JSON nor an error, nothing is reported.
        				if (result != null) {
        					try {
							JSONArray jsonArray = result.getJSONArray(FacebookAlbumData.FACEBOOK_ALBUM_JSONDATA_DATA);
                            if (jsonArray != null) {
                            	// アルバム
                                if (mTaskRun) {
                                    for (int i= 0; i < jsonArray.length(); i++) {
                                    	// Rechecked per album so a breakTask from an AlbumCallback
                                    	// or another thread stops the loop midway.
                                    	if (!mTaskRun) {
                                    		break;
                                    	}
                                    	JSONObject object = jsonArray.getJSONObject(i);
                                    	if (callback != null) {
                                    		// An album missing id, name or created_time throws
                                    		// here; it is skipped and the remaining albums are
                                    		// still reported.
                                    		try {
												FacebookAlbumData data = new FacebookAlbumData(object);
												callback.AlbumCallback(data);
											} catch (JSONException e) {
												e.printStackTrace();
											}
                                    	}
                                    }
                                    if (callback != null) {
                                    	// 次の読み出しリクエスト
                                    	if (mTaskRun) {
                                        	// Returns null on the last page, which ends the
                                        	// paging.
                                        	GraphRequest next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                        	if (next != null) {
                                        		next.setCallback(this);
                                        		// Runs the next page nested inside this handler, so
                                        		// every page finishes before the outer
                                        		// executeBatchAndWait returns.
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
                            int code = error.getErrorCode();
                            String msg1 = error.getErrorMessage();
                            String msg2 = error.getErrorRecoveryMessage();
                            String type = error.getErrorType();
                            String msgUser = error.getErrorUserMessage();
                            String title = error.getErrorUserTitle();
                            if (callback != null) {
                            	// A null album tells the caller the request failed.
                            	callback.AlbumCallback(null);
                            }
                        }
        			}
        		})
        );
        GraphRequest.executeBatchAndWait(request);
	}
	
	// アルバムサムネイルURL取得
	public void getAlbumThumbnail(FacebookAlbumData data) {

		// コールバック用(破棄用)保管
		thumbnailObject = data;
		
		// アルバムToken取得
		String token = "/" + data.data.cover_photo;
		
        // サムネイルURLの読み出しリクエスト
		List<GraphRequest> request = new ArrayList<GraphRequest>();
        // Only the picture field is asked for; it is the URL read below.
        Bundle params = new Bundle();
        params.putString("fields", "picture");
        request.add(
                new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                token,
                params,
                null,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        JSONObject object = response.getJSONObject();
                        if (object != null) {
                            try {
                                String thumbnailpath = Uri.parse(object.getString("picture")).toString();
                                if (callback != null) {
									callback.ThumbnailCallback(thumbnailObject, thumbnailpath);
									thumbnailObject = null;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error != null) {
                            // An error is only logged; the caller gets no ThumbnailCallback for
                            // this album.
                            EpLog.e(Tag, error.getErrorMessage());
                        }
                    }
                }));
        GraphRequest.executeBatchAndWait(request);
	}
	
	// 読み出し中止
	public void breakTask() {
		// Only getAlbums reads this flag; getAlbumThumbnail runs to completion regardless.
		mTaskRun = false;
	}
}
