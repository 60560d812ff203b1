/*
 * Holds the shared Instagram session state for the image selector: API endpoint and JSON key
 * names, local cache folder paths and the OAuth access token. All of this state is in static
 * fields behind the one instance from getInstance. init must run first with a non-null context,
 * because it fills the folder paths and sets up StorageSecureStore, and createTempFolder,
 * clearTempFolders and the token methods rely on both. The token moves between the mAaccessToken
 * field and the secure store through loadAccessToken, saveAccessToken and clearAccessToken, and
 * getLoginURL builds the authorization page address that starts login.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.content.Context;

import com.epson.mobilephone.util.imageselect.common.SecureKeyStore;
import com.epson.mobilephone.util.imageselect.common.StorageSecureStore;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InstagramAccessManager {

	// instagram Access URLs
	protected static final String ACCESS_TOKEN_URL = "https://api.instagram.com/oauth/access_token";
	protected static final String ACCESS_LONG_TOKEN_URL = "https://graph.instagram.com/access_token";
	protected static final String ACCESS_REFRESH_TOKEN = "https://graph.instagram.com/refresh_access_token";
	protected static final String ACCESS_USER_INFO = "https://graph.instagram.com/me";
	protected static final String ACCESS_MEDIA_INFO = "https://graph.instagram.com/";
	protected static final String REDIRECT_URL = "https://vendor.example/";
	protected static final String LOGOUT_URL = "https://instagram.com/accounts/logout/";

	// instagram Access fields and toke keys
	protected static final String PARAM_CLIENT_ID = "client_id";
	protected static final String PARAM_CLIENT_SECRET = "client_secret";
	protected static final String PARAM_REDIRECT_URL = "redirect_uri";
	protected static final String PARAM_CODE = "code";
	protected static final String PARAM_GRANT_TYPE = "grant_type";
	protected static final String GRANT_TYPE = "authorization_code";
	protected static final String PARAM_FIELDS = "fields";
	protected static final String PARAM_MEDIA_FIELDS =
			"caption,media_type,media_url,thumbnail_url,permalink,children";
	protected static final String PARAM_SUB_MEDIA_FIELDS =
			"media_type,media_url";
	protected static final String PARAM_ACCESS_TOKEN = "access_token";
	protected static final String FIELD_ACCESS_TOKEN = "access_token";

	// instagram JSON fields
	protected static final String JSON_FIELD_CURSORS = "paging";
	protected static final String JSON_FIELD_NEXT = "next";
	protected static final String JSON_FIELD_DATA = "data";
	protected static final String JSON_FIELD_URL = "media_url";
	protected static final String JSON_FIELD_ID = "id";
	protected static final String JSON_FIELD_MEDIA_TYPE = "media_type";
	protected static final String JSON_FIELD_TYPE_IMAGE = "IMAGE";
	protected static final String JSON_FIELD_TYPE_CAROUSEL_ALBUM = "CAROUSEL_ALBUM";
	protected static final String JSON_FIELD_CHILDREN = "children";

	// instagram API secure store key
	protected static final String INSTAGRAM_SECURE_STORE_KEY_ACCESS_TOKEN =
			"instagram_secure_store_key_access_token";
	/**
	 * Since every field is static too, all callers see the same paths and token whichever
	 * reference they hold.
	 */
	protected static final InstagramAccessManager instance =
			new InstagramAccessManager();

	// Image Temp Folders
	public static String INSTAGRAM_IMAGE_LIST_ROOT_PATH;		// User Thumbnail Folder
	public static String INSTAGRAM_IMAGE_GRID_ROOT_PATH;		// Grid Thumbnail Folder
	public static String INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH;	// Preview Grid Folder(User's Photos)
	public static String INSTAGRAM_IMAGE_PREVIEW_LIKED_PATH;	// Preview Grid Folder(Liked Photos)
	public static String INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH;		// Grid Thumbnail Folder(User's Photos)
	public static String INSTAGRAM_IMAGE_GRID_LIKED_PATH;		// Grid Thumbnail Folder(Liked Photos)

	/**
	 * mContext is replaced on each init call; mAaccessToken is null until loadAccessToken fills it
	 * and again after clearAccessToken succeeds.
	 */
	protected static Context mContext = null;		// Context of Activity
	protected static String mAaccessToken = null;	// instagram Access Token

	public static InstagramAccessManager getInstance() {
		return instance;
	}

	public String getAccessToken() {
		return mAaccessToken;
	}

	/**
	 * Each call with a context rebuilds every path from that context's external cache dir, so the
	 * paths follow the most recent context. With a null context the paths and the secure store are
	 * left as they were, but debug logging is still switched off.
	 */
	public void init(Context context) {
		mContext = context;

		if(mContext != null) {
			// Temp folder paths
			INSTAGRAM_IMAGE_LIST_ROOT_PATH =
					mContext.getExternalCacheDir() + "/instagram/image_list/";
			INSTAGRAM_IMAGE_GRID_ROOT_PATH =
					mContext.getExternalCacheDir() + "/instagram/image_grid/";
			INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH =
					mContext.getExternalCacheDir() + "/instagram/image_preview/myphoto/";
			INSTAGRAM_IMAGE_PREVIEW_LIKED_PATH =
					mContext.getExternalCacheDir() + "/instagram/image_preview/liked/";
			// The two grid subfolders sit inside the grid root, so they are built from it; for
			// example, a root ending in image_grid/ gives image_grid/myphoto/ and
			// image_grid/liked/.
			INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH =
					INSTAGRAM_IMAGE_GRID_ROOT_PATH + "myphoto/";
			INSTAGRAM_IMAGE_GRID_LIKED_PATH =
					INSTAGRAM_IMAGE_GRID_ROOT_PATH + "liked/";

			// Must happen before the token methods run, since they reach the store through
			// getSharedSecureStore.
			StorageSecureStore.initSharedSecureStore(mContext);
		}
		EpLog.setDebuggable(false);
	}

	/**
	 * Creates each missing folder with its parents and puts an empty .nomedia file inside it, so
	 * media scanners skip the cached images. Folders that already exist are left as they are, even
	 * if they have no marker, and a failed marker file is only logged. The paths must already have
	 * been set by init.
	 */
	public void createTempFolder(Context context) {
		String tempFolders[] = {
				INSTAGRAM_IMAGE_LIST_ROOT_PATH,
				INSTAGRAM_IMAGE_GRID_ROOT_PATH,
				INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH,
				INSTAGRAM_IMAGE_PREVIEW_LIKED_PATH,
				INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH,
				INSTAGRAM_IMAGE_GRID_LIKED_PATH,
		};
		for(String tmpFolder : tempFolders) {
			File folder = new File(tmpFolder);
			if (!folder.exists()) {
				folder.mkdirs();
				File newFolderMediaScan = new File(folder + "/.nomedia");
				try {
					newFolderMediaScan.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Empties all six folders in turn. The grid root holds the myphoto and liked subfolders, which
	 * clearTempFolder skips because they aren't files, so those are listed separately.
	 */
	public void clearTempFolders(Context context) {
		String tempFolders[] = {
				INSTAGRAM_IMAGE_LIST_ROOT_PATH,
				INSTAGRAM_IMAGE_GRID_ROOT_PATH,
				INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH,
				INSTAGRAM_IMAGE_PREVIEW_LIKED_PATH,
				INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH,
				INSTAGRAM_IMAGE_GRID_LIKED_PATH,
		};
		for(String tmpFolder : tempFolders) {
			clearTempFolder(context, tmpFolder);
		}
	}

	/**
	 * Deletes only plain files directly inside the folder, keeping the .nomedia marker and any
	 * subfolders. A missing or unreadable folder gives a null listing and is a no-op; failed
	 * deletes are ignored.
	 */
	public void clearTempFolder(Context context, String folder) {
		File folderPath = new File(folder);
		File[] images = folderPath.listFiles();
		if (images != null) {
			for(int i = 0; i < images.length; i++) {
				if (images[i].isFile() && ! images[i].toString().endsWith(".nomedia")) {
					images[i].delete();
				}
			}
		}
	}
	/**
	 * Builds the authorization page address from the client id returned by SecureKeyStore, the
	 * fixed redirect address, response_type=code and the user_profile and user_media scopes. The
	 * values are joined as they are.
	 */
	public String getLoginURL(Context context) {
		String apiKey = new SecureKeyStore().getApiKeyA(context);
		String loginUrl =
				"https://instagram.com/oauth/authorize/" +
						"?client_id=" + apiKey +
						"&redirect_uri=" + REDIRECT_URL + "&response_type=code" +
						"&scope=user_profile,user_media";
		return loginUrl;

	}

	/**
	 * Builds the same address as the context overload, but the client id is looked up by key name.
	 */
	public String getLoginURL(String keyName) {
		String apiKey = new SecureKeyStore().getApiKeyA(keyName);
		String loginUrl =
				"https://instagram.com/oauth/authorize/" +
						"?client_id=" + apiKey +
						"&redirect_uri=" + REDIRECT_URL + "&response_type=code" +
						"&scope=user_profile,user_media";
		return loginUrl;

	}
	/**
	 * Reads the stored token into mAaccessToken. Returns false only when the store throws, and
	 * then the field keeps its previous value, so a true result alone doesn't show that a token
	 * was found.
	 */
	public boolean loadAccessToken() {
		try {
			mAaccessToken = StorageSecureStore.getSharedSecureStore().fetch(
					INSTAGRAM_SECURE_STORE_KEY_ACCESS_TOKEN);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Writes the current in-memory token and replaces any stored one, so mAaccessToken must be set
	 * before this call.
	 */
	public boolean saveAccessToken() {
		try {
			StorageSecureStore.getSharedSecureStore().put(
					INSTAGRAM_SECURE_STORE_KEY_ACCESS_TOKEN, mAaccessToken,
					StorageSecureStore.EXEC_MODE.OVERWRITE_IF_EXIST);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * The in-memory token is nulled only after the store revoke succeeds; if revoke throws, the
	 * method returns false and mAaccessToken keeps its value.
	 */
	public boolean clearAccessToken() {
		try {
			StorageSecureStore.getSharedSecureStore().revoke(
					INSTAGRAM_SECURE_STORE_KEY_ACCESS_TOKEN);
			mAaccessToken = null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with no separators, so a
	 * multi-line body comes back as one line. An empty stream gives "" and a read failure gives
	 * null. On success, closing the reader also closes the stream.
	 */
	public String getStringFromInputStream(InputStream stream) {
		String result = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String line;
			result = "";

			while((line = reader.readLine()) != null) {
				result += line;
			}
			reader.close();
		} catch(Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}
}
