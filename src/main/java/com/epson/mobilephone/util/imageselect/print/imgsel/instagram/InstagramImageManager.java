/*
 * Fetches the signed-in user's Instagram media list from the Graph API and downloads single images
 * to local files. The index-based getImageUrlList first asks /me for the user id, using the token
 * from the inherited getAccessToken. It then builds the media URL and passes it to the string
 * overload, which follows paging links and fetches each carousel child with a recursive call. The
 * listing loop and downloadImage map failures the same way: a host lookup failure becomes a
 * network error, and an error body with code 2 becomes an expired-token error. One shared instance
 * is created when the class loads.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessNetworkErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramImageManager extends InstagramAccessManager {

    protected static final int IMAGE_TYPE_MYPHOTO = 0;
    protected static final int IMAGE_TYPE_LIKED = 1;

    protected static final String TAG = "InstagramImageManager";

    /**
     * Created eagerly in the static block, so getInstance always returns the same object without
     * any locking.
     */
    protected static final InstagramImageManager instance;
    static {
        instance = new InstagramImageManager();
    }

    public static InstagramImageManager getInstance() {
        return instance;
    }

    /**
     * The /me request only supplies the id. Its failures are printed and swallowed, so control
     * still reaches the media request below with myId left null.
     */
    public InstagramImageDataList getImageUrlList(int index, int desiredCount) throws AccessNetworkErrorException, AccessErrorException, AccessTokenExpiredException {
        HttpsURLConnection con;
        String urlString = "https://graph.instagram.com/me?access_token=" + getAccessToken();
        String myId = null;

        try {
            URL url = new URL(urlString);
            con = (HttpsURLConnection) url.openConnection();
            con.connect();
            // A non-200 status is turned into a generic Exception only so the catch below prints
            // it and moves on.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                String response = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    response += line;
                }
                reader.close();
                con.disconnect();

                JSONObject dataJsonObj = new JSONObject(response);
                myId = dataJsonObj.getString("id");
            } else {
                throw new Exception();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the /me request failed, myId is null and string concatenation puts the text null into
        // this path segment.
        String baseUrl = "https://graph.instagram.com/" + myId + "/media";

        // Requesting children makes each carousel entry carry its child ids, which the overload
        // needs to expand albums.
        urlString = baseUrl +
                "?access_token=" + getAccessToken() +
                "&fields=caption,media_type,media_url,thumbnail_url,permalink,children";

        return getImageUrlList(urlString, desiredCount);
    }

    /**
     * Walks pages from urlString until at least desiredCount images are gathered or no next page
     * remains. A whole page is always added, so the result can overshoot: with desiredCount 5 and
     * a page of 8 images, it returns 8 and saves the next page URL for a later call. A
     * desiredCount of zero or less returns an empty list with no request. It returns null for a
     * single non-IMAGE media object.
     */
    public InstagramImageDataList getImageUrlList(String urlString, int desiredCount) throws AccessNetworkErrorException, AccessErrorException, AccessTokenExpiredException {
        InstagramImageDataList urlList = new InstagramImageDataList();
        String nextString = urlString;
        int count = 0;

        // Cleared before each request, so the loop stops unless this page supplies a paging.next
        // link.
        while (desiredCount > 0 && nextString != null) {
            urlString = nextString;
            nextString = null;

            HttpsURLConnection con = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(urlString);
                con = (HttpsURLConnection) url.openConnection();
                con.connect();
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String response = "";
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    reader.close();

                    JSONObject dataJsonObj = new JSONObject(response);

                    if (dataJsonObj.has("paging")) {
                        JSONObject paging = dataJsonObj.getJSONObject("paging");
                        if (paging.has("next")) {
                            nextString = paging.getString("next");
                        }
                    }

                    // A response without "data" is a single media object, the shape requested for
                    // carousel children. It yields one entry whose media_url serves as both
                    // thumbnail and full image.
                    if (!dataJsonObj.has("data")) {
                        if (dataJsonObj.getString("media_type").equals("IMAGE")) {
                            String thumbUrl = dataJsonObj.getString("media_url");
                            String imageUrl = dataJsonObj.getString("media_url");
                            urlList.add(new InstagramImageData(thumbUrl, imageUrl));
                            count++;
                        } else {
                            // Returning null lets the carousel caller skip children that are not
                            // images, such as videos.
                            return null;
                        }
                    } else {
                        JSONArray jsonArray = dataJsonObj.getJSONArray("data");

                        int numMedia = jsonArray.length();
                        for (int i = 0; i < numMedia; i++) {
                            JSONObject mediaJsonObj = jsonArray.getJSONObject(i);
                            String mediaType = mediaJsonObj.getString("media_type");
                            if (mediaType.equals("CAROUSEL_ALBUM")) {
                                JSONObject childrenJsonObj = mediaJsonObj.getJSONObject("children");
                                JSONArray childrenDataJsonArray = childrenJsonObj.getJSONArray("data");
                                for (int j = 0; j < childrenDataJsonArray.length(); j++) {
                                    JSONObject childDataJsonObj = childrenDataJsonArray.getJSONObject(j);
                                    // Carousel children arrive only as ids, so each one costs its
                                    // own request for its media_type and media_url.
                                    String urlString2 = "https://graph.instagram.com/" + childDataJsonObj.getString("id") + "?fields=media_type,media_url&access_token=" + getAccessToken();
                                    // The child response has no paging and adds at most one image,
                                    // so count stays below 99. The recursive loop therefore runs
                                    // once and returns either null or a one-item list, which is
                                    // why only get(0) is read.
                                    InstagramImageDataList childUrlList = getImageUrlList(urlString2, 99);
                                    if (childUrlList != null) {
                                        urlList.add(childUrlList.get(0));
                                        count++;
                                    }
                                }
                            } else if (mediaType.equals("IMAGE")) {
                                String thumbUrl = mediaJsonObj.getString("media_url");
                                String imageUrl = mediaJsonObj.getString("media_url");
                                urlList.add(new InstagramImageData(thumbUrl, imageUrl));
                                count++;
                            }
                        }
                    }

                    // Enough images collected: remember where the next page starts
                    if (count >= desiredCount) {
                        // On the last page there is no next link, so no pagination URL is set and
                        // the caller can tell the listing is exhausted.
                        if (nextString != null) {
                            urlList.setPaginationUrl(nextString);
                        }
                        return urlList;
                    }

                    if (con != null) {
                        con.disconnect();
                    }
                } else {
                    // Sends non-200 responses to the generic catch, where the error body decides
                    // which exception is thrown.
                    throw new Exception();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                if (con != null) {
                    con.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                throw new AccessNetworkErrorException();
            } catch (Exception e) {
                e.printStackTrace();

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // The error stream is non-null only when the server sent an error body. Parse
                // failures after a 200 have none and end in the plain AccessErrorException below.
                if (con != null && con.getErrorStream() != null) {
                    String errorResponse = getStringFromInputStream(con.getErrorStream());
                    if (con != null) {
                        con.disconnect();
                    }
                    // Error code 2: access token expired
                    if(InstagramError.getErrorCodeFromJson(errorResponse) == 2){
                        throw new AccessTokenExpiredException();
                    } else {
                        throw new AccessErrorException();
                    }
                } else if (con != null) {
                    con.disconnect();
                }
                throw new AccessErrorException();
            }
        }

        return urlList;
    }

    /**
     * Saves the resource at urlString to filePath. With thumb set, it decodes the image, scales it
     * to 150x150 and writes it as JPEG at quality 100. Otherwise it copies the raw bytes
     * unchanged. Failures are mapped to exceptions as in the listing loop.
     */
    public void downloadImage(String urlString, String filePath, boolean thumb) throws AccessNetworkErrorException, AccessErrorException, AccessTokenExpiredException {
        HttpsURLConnection con = null;
        BufferedInputStream in = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urlString);
            con = (HttpsURLConnection) url.openConnection();
            con.connect();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (thumb) {
                    Bitmap bitmap = BitmapFactory.decodeStream(con.getInputStream());
                    // Fixed 150x150 output ignores the aspect ratio, so a 300x150 image is
                    // squeezed horizontally. Filtering is off.
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 150, 150,false);
                    // The full-size bitmap is freed before compressing, so only the small copy is
                    // in memory while the file is written.
                    bitmap.recycle();
                    bitmap = null;
                    try {
                        fos = new FileOutputStream(filePath);
                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } finally {
                       if (bitmap2 != null) {
                           bitmap2.recycle();
                           bitmap2 = null;
                       }
                    }
                } else {
                    in = new BufferedInputStream(con.getInputStream());
                    fos = new FileOutputStream(filePath);

                    byte[] buf = new byte[512];
                    while (true) {
                        int length = in.read(buf, 0, buf.length);
                        // read returns -1 at end of stream, so the copy stops there.
                        if (length <= 0) {
                            break;
                        }
                        fos.write(buf, 0, length);
                    }
                    fos.close();
                    in.close();
                    in = null;
                }
            } else {
                throw new Exception();
            }
            // Reached only after a successful write. The error paths disconnect inside their catch
            // blocks.
            con.disconnect();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            if (con != null) {
                con.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            throw new AccessNetworkErrorException();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // As in the listing loop, only an error body with code 2 yields
            // AccessTokenExpiredException.
            if (con != null && con.getErrorStream() != null) {
                String errorResponse = getStringFromInputStream(con.getErrorStream());
                if (con != null) {
                    con.disconnect();
                }
                // Error code 2: access token expired
                if(InstagramError.getErrorCodeFromJson(errorResponse) == 2){
                    throw new AccessTokenExpiredException();
                } else {

                    throw new AccessErrorException();
                }
            } else if (con != null) {
                con.disconnect();
            }
            throw new AccessErrorException();
        }
    }
}
