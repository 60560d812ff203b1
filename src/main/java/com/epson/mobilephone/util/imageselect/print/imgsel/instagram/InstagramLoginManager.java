/*
 * Handles the OAuth side of the Instagram login for the image picker. A shared singleton pulls the
 * authorization code out of the redirect URL, trades it for an access token over HTTPS, checks
 * that the token is still accepted, and logs out. setAccessCodeFromUrl must run before
 * getAccessTokenFromServer, because the exchange sends the stored mAccessCode. The token it gets
 * goes into the inherited mAaccessToken, which refreshAccessToken later reads. Each network method
 * sends any failure into a catch, and then the error stream, if there is one, decides which
 * exception is thrown.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.content.Context;

import com.epson.mobilephone.util.imageselect.common.SecureKeyStore;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class InstagramLoginManager extends InstagramAccessManager {

    /**
     * Single shared instance, so the code and token it holds are seen by every caller of
     * getInstance.
     */
    protected static final InstagramLoginManager instance = new InstagramLoginManager();

    /**
     * Authorization code taken from the redirect URL. It stays null until setAccessCodeFromUrl
     * succeeds, and string concatenation would then send the text null in the token request.
     */
    protected String mAccessCode = null;

    /**
     * Connect timeout for logout in milliseconds: 30 * 1000 = 30 seconds.
     */
    private static final int LOGOUT_TIMEOUT = 30 * 1000;

    /**
     * Result codes reported by background tasks such as InstagramTokenRefreshTask.
     */
    public static final int LOGIN_TASK_ERR_NONE_ERROR = 0;
    public static final int LOGIN_TASK_ERR_ACCESS_ERROR = 1;
    public static final int LOGIN_TASK_ERR_ACESS_TOKEN_EXPIRED_ERROR = 2;

    public static InstagramLoginManager getInstance() {
        return instance;
    }

    /**
     * Exchanges mAccessCode for an access token and stores it. It returns normally only on
     * success; any failure ends in one of the two declared exceptions.
     */
    public void getAccessTokenFromServer(final Context context) throws AccessErrorException, AccessTokenExpiredException {
        URL url;
        HttpsURLConnection conn = null;
        BufferedReader in = null;
        try {
            url = new URL("https://api.instagram.com/oauth/access_token");
            conn = (HttpsURLConnection)url.openConnection();
            // The context must be an ImageSelectActivity, which supplies the encoded keys; any
            // other type throws ClassCastException, and the catch below turns that into an access
            // error.
            final ImageSelectActivity activity = (ImageSelectActivity)context;
            // Enables a request body, so the form parameters below are sent as a POST.
            conn.setDoOutput(true);
            final String param =
                    "client_id=" + new SecureKeyStore().getApiKeyA(activity.getInstaApiKey())
                            + "&client_secret=" + new SecureKeyStore().getSecKeyA(activity.getInstaSecKey())
                            + "&grant_type=authorization_code"
                            + "&redirect_uri=" + "https://redirect.example/"
                            + "&code=" + mAccessCode;

            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            out.close();

            conn.connect();

            // A non-200 reply is forced into the catch so it shares the error-stream handling
            // below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception();
            }

            in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String jsonStr = "", line;
            while ((line = in.readLine()) != null) {
                jsonStr += line;
            }
            in.close();

            final String accessToken = parseAccessToken(jsonStr);

            if (conn != null) {
                conn.disconnect();
            }

            // Set only after a 200 reply and a parsed token, so a failed exchange leaves any
            // earlier token in place.
            mAaccessToken = accessToken;

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception. If the server sent an error body, its code picks the
        // exception: 2 gives AccessTokenExpiredException and any other code gives
        // AccessErrorException. With no error body, including when the connection never opened,
        // the result is AccessErrorException.
        if (conn != null && conn.getErrorStream() != null) {
            final int errorCode = InstagramError.getErrorCodeFromJson(getStringFromInputStream(conn.getErrorStream()));
            conn.disconnect();
            if (errorCode == 2) {
                throw new AccessTokenExpiredException();
            } else {
                throw new AccessErrorException();
            }
        } else {
            if (conn != null) {
                conn.disconnect();
            }
            throw new AccessErrorException();
        }
    }

    /**
     * Reads the access_token string from the JSON reply; malformed JSON or a missing key becomes
     * AccessErrorException.
     */
    protected String parseAccessToken(String jsonStr) throws AccessErrorException {
        JSONObject json;
        String accessToken;

        try {
            json = new JSONObject(jsonStr);
            accessToken = json.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
            throw new AccessErrorException();
        }

        return accessToken;
    }

    /**
     * Returns true and stores the code when the URL starts with the redirect prefix and a
     * ?-separated piece starts with code. Throws AccessErrorException when such a piece starts
     * with error_reason, whatever the reason. Returns false for null, for other URLs, or when no
     * piece matches.
     */
    public boolean setAccessCodeFromUrl(final String url) throws AccessErrorException, AccessTokenExpiredException {
        // リダイレクトされて返ってきたurlから、code=xxxxを取り出す
        if ((url != null) && url.startsWith("https://redirect.example/")) {
            final String[] wk = url.split("\\?");
            for(int i=0; i<wk.length; i++) {
                if (wk[i].startsWith("code")) {
                    // Takes the text between the first and second = and drops its last two
                    // characters, e.g. code=abcdef12 gives abcdef; a value shorter than two
                    // characters makes setLength throw.
                    final StringBuilder buf = new StringBuilder(wk[i].split("=")[1]);
                    buf.setLength(buf.length() - 2);
                    mAccessCode = buf.toString();

                    return true;
                } else if (wk[i].startsWith("error_reason")) {
                    // ログインエラー時
                    String error = "";
                    String error_reason = "";
                    String error_description = "";
                    final String[] split = wk[i].split("\\&");
                    // The three fields are parsed only when the piece has exactly three
                    // &-separated parts; otherwise they stay empty.
                    if (split.length == 3) {
                        error_reason = split[0].split("=")[1];
                        error = split[1].split("=")[1];
                        error_description = split[2].split("=")[1].replace("+", " ");
                    }
                    if (error_reason.equals("user_denied")) {
                        throw new AccessErrorException();
                    } else {
                        throw new AccessErrorException();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Requests the logout page with a 30-second connect timeout; errors map to exceptions exactly
     * as in getAccessTokenFromServer.
     */
    public void logout() throws AccessErrorException, AccessTokenExpiredException {
        HttpsURLConnection conn = null;

        try {
            final URL url = new URL("https://instagram.com/accounts/logout/");
            conn = (HttpsURLConnection)url.openConnection();
            conn.setConnectTimeout(LOGOUT_TIMEOUT);

            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception();
            }

            if (conn != null) {
                conn.disconnect();
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (conn != null && conn.getErrorStream() != null) {
            final int errorCode = InstagramError.getErrorCodeFromJson(getStringFromInputStream(conn.getErrorStream()));
            conn.disconnect();
            if (errorCode == 2) {
                throw new AccessTokenExpiredException();
            } else {
                throw new AccessErrorException();
            }
        } else {
            if (conn != null) {
                conn.disconnect();
            }
            throw new AccessErrorException();
        }
    }

    /**
     * Checks that the current token is still accepted by requesting the /me endpoint, and does
     * nothing when no token is held. Only the status is used and the body is not read: anything
     * but 200, or any exception, becomes AccessErrorException. The finally block disconnects in
     * every case.
     */
    public void refreshAccessToken() throws AccessErrorException {
        //アクセストークンのオーバーラップ
        if(null != mAaccessToken) {
            URL url;
            String resourceUrl;
            HttpsURLConnection conn = null;
            try {
                resourceUrl = "https://graph.instagram.com/me?access_token=" + InstagramLoginManager.getInstance().getAccessToken();
                url = new URL(resourceUrl);
                conn = (HttpsURLConnection) url.openConnection();

                conn.connect();

                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception();
                }

            } catch (Exception e) {
                throw new AccessErrorException();
            } finally {
                if (null != conn) {
                    conn.disconnect();
                }
            }
        }
    }
}
