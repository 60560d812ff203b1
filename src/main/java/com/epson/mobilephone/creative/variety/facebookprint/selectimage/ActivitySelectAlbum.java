/*
 * Shows the user's Facebook albums and opens ActivitySelectPhoto for the one tapped. onCreate
 * binds an adapter to listAlbum and posts UPDATE to LoadingHandler, which starts LoadProjectTask.
 * That task first adds a "me photos" entry and then asks FacebookAlbum for /me/albums. Albums
 * arrive through AlbumCallback: those with a cover photo and a nonzero count first go through
 * ThumbnailCallback, which downloads the cover to a local file. Every album is appended to
 * listAlbum, followed by NOTIFY_DATA_CHANGED. The normal exits go through backPressed, which
 * returns FacebookIsLogin to ActivityFacebookLogin.
 */
package com.epson.mobilephone.creative.variety.facebookprint.selectimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.variety.facebookprint.common.FacebookPrintUtils;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookAlbum;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookAlbumData;
import com.epson.sd.common.util.EpLog;
import com.facebook.FacebookRequestError;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ActivitySelectAlbum extends ActivityIACommon
        implements AdapterView.OnItemClickListener, CommonDefine,FacebookAlbum.FacebookAlbumCallback {

    public static final String Tag = "ActivitySelectAlbum";

    // ThreadHandler関連
    static public final int UPDATE = 1;
    /**
     * Posted by errorFinish; the handler shows the out-of-memory title and finishes without
     * setting a result.
     */
    static public final int ERROR_FINISH = 2;
    static public final int NOTIFY_DATA_CHANGED = 3;
    static public final int ALBUM_LOAD_ERROR = 5;
    /**
     * Posted by the profile tracker when the current profile becomes null.
     */
    static public final int LOGOUT = 153;

    public static final String MY_ALBUMS = "/me/albums";

    private ListView lv_image = null;

    private SelectAlbumAdapter imageAdapter;
    /**
     * Filled in arrival order, so albums needing a thumbnail appear only after their download
     * ends; list position equals adapter position.
     */
    private ArrayList<FacebookAlbumData> listAlbum = new ArrayList<FacebookAlbumData>();

    private LoadProjectTask loadTask = null;

    private Context mContext = null;

    private AlertDialog dialog = null;

    protected Class<?> nextActivity = null;

    private FacebookAlbum mFacebookAlbum = null;
    private FacebookRequestError mFacebookRequestError = null;

    private static final String USER_SKIPPED_LOGIN_KEY = "user_skipped_login";
    private boolean userSkippedLogin = false;

    private ProfileTracker profileTracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_facebook_album_detail);
        mContext = this;

        mFacebookAlbum = new FacebookAlbum(this);
        mFacebookRequestError = null;

        setActionBar(R.string.photo_btn_label, true);

        // A null new profile is treated as a logout and closes this screen with FacebookIsLogin
        // false; onDestroy stops this tracker.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile profile,
                    Profile profile1) {
                EpLog.d("ActivitySelectAlbum",
                        "onCurrentProfileChanged profile: " + profile
                                + " profile1: " + profile1);
                if (profile1 == null) {
                    LoadingHandler.sendEmptyMessage(LOGOUT);
                }
            }
        };

        EpFileCP.initTempFolder2();

        Intent intent = getIntent();
        // The adapter, the error dialog and the loading are all set up only when an intent is
        // present.
        if (null != intent) {
            // nextActivity stays null if the extra is missing or the class name cannot be
            // resolved.
            String clazz = intent.getStringExtra("NextActivity");
            if (null != clazz) {
                try {
                    nextActivity = Class.forName(clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                    nextActivity = null;
                }
            }

            imageAdapter = new SelectAlbumAdapter(this, listAlbum);
            lv_image = (ListView) findViewById(R.id.project_list);
            if (lv_image != null) {
                lv_image.setAdapter(imageAdapter);
                lv_image.setOnItemClickListener(this);
            }

            Display disp = getWindowManager().getDefaultDisplay();
            Point dp = new Point();
            disp.getSize(dp);
            EpLog.i(Tag, "dp.w = " + dp.x + " / dp.h = " + dp.y);

            // The threshold is 320*320*6 = 614,400 pixels; for example, 1080x1920 (2,073,600) gets
            // 192-pixel thumbnails and 480x800 (384,000) gets 150.
            if (dp.x * dp.y >= 320 * 320 * 6) {
                imageAdapter.setImageSize(192, 192);
            } else {
                imageAdapter.setImageSize(150, 150);
            }

            // Built once and reused for every ALBUM_LOAD_ERROR; OK reports FacebookIsLogin false,
            // so the login screen stays open.
            dialog = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.network_error_mes)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.str_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("FacebookIsLogin", false);
                                    ActivitySelectAlbum.this.setResult(
                                            Activity.RESULT_OK, intent);

                                    finish();
                                }
                            })

                    .create();

            // Loading starts through the handler rather than directly.
            LoadingHandler.sendEmptyMessage(UPDATE);

        }
    }

    @Override
    public void onBackPressed() {
        backPressed(true);
    }

    /**
     * Detaching the callback and cancelling the task stop further album results from reaching a
     * finishing activity. isLogin tells ActivityFacebookLogin whether to close too; the back key
     * passes true.
     */
    private void backPressed(boolean isLogin) {
        mFacebookAlbum.setCallback(null);
        if (null != loadTask) {
            loadTask.cancel(true);
        }

        Intent intent = new Intent();
        intent.putExtra("FacebookIsLogin", isLogin);
        setResult(Activity.RESULT_OK, intent);

        ActivitySelectAlbum.this.finish();
    }

    /**
     * Recycles every thumbnail bitmap still held by listAlbum; called from onDestroy.
     */
    protected void releaseResources() {
        if (null != listAlbum){
            for (int i = 0; i < listAlbum.size(); i++) {
                FacebookAlbumData data = listAlbum.get(i);
                if (null != data) {
                    Bitmap bmp = data.thumbnail;
    
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
    
            }
        }

        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long id) {

        Intent intent = new Intent(this,
                ActivitySelectPhoto.class);

        // Position 0 is the "me photos" entry added in onPreExecute, so it opens the photo screen
        // with that entry.
        FacebookAlbumData data = listAlbum.get(position);
        if (data != null) {
            intent.putExtra("FacebookAlbumData", data);
        }

        // The result of code 238 is handled in onActivityResult.
        startActivityForResult(intent, 238);

    }

    protected void LoadImage() throws NullPointerException, FileNotFoundException {

    }

    public void errorFinish() {
        LoadingHandler.sendEmptyMessage(ERROR_FINISH);
    }

    /**
     * onPreExecute runs before doInBackground, so the "me photos" entry always comes before any
     * album from the request.
     */
    public class LoadProjectTask extends AsyncTask<Void, Void, Void> {

        public LoadProjectTask(Context context) {
        }

        @Override
        protected Void doInBackground(Void... params) {

            mFacebookRequestError = null;
            // Results come back through AlbumCallback, RequestErrorCallback and ThumbnailCallback
            // rather than as this task's result.
            mFacebookAlbum.getAlbums(MY_ALBUMS);

            return null;
        }

        @Override
        protected void onPreExecute() {
            FacebookAlbumData mefile_data = new FacebookAlbumData();
            mefile_data.data.name = getString(R.string.facebook_me_photos);
            listAlbum.add(mefile_data);
            if (null != imageAdapter) {
                imageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(Void Progress) {

        }

    }

    /**
     * A null album signals a failed load. Albums with an empty cover_photo or a count of 0 are
     * listed without a thumbnail, and the rest wait for ThumbnailCallback to add them.
     */
    @Override
    public void AlbumCallback(final FacebookAlbumData data) {
        if (null != data) {
            if (!"".equals(data.data.cover_photo)
                    && (data.data.count != 0)) {
                mFacebookAlbum.getAlbumThumbnail(data);
            } else {

                listAlbum.add(data);
                LoadingHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
            }

        } else {
            LoadingHandler.sendEmptyMessage(ALBUM_LOAD_ERROR);
        }

    }

    @Override
    public void RequestErrorCallback(FacebookRequestError error) {
        mFacebookRequestError = error;        
    }

    /**
     * Downloads the cover image at next on the calling thread, blocking for up to 20 s to connect
     * and 10 s per read. It saves to the path derived from that URL, and localPath is set only
     * after a 200 response has been fully copied.
     */
    @Override
    public void ThumbnailCallback(final FacebookAlbumData data, String next) {
        if (null != data) {
            final String url = next;
            // サムネイル画像取得
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection httpConnection = null;
 
            URL u;
            try {
                u = new URL(next);
                httpConnection = (HttpURLConnection) u.openConnection();

                httpConnection.setReadTimeout(10000);
                httpConnection.setConnectTimeout(20000);
                httpConnection.setRequestMethod("GET");
                // Redirects are not followed, so a 3xx response leaves the album without
                // localPath.
                httpConnection.setInstanceFollowRedirects(false);
                httpConnection.connect();
                if (HttpURLConnection.HTTP_OK == httpConnection.getResponseCode()) {
                    byte[] aryBuf = new byte[4096];
                    int len = 0;
                    inputStream = httpConnection.getInputStream();

                    String fname = FacebookPrintUtils.DownloadPhotoPath(url);
                    outputStream = new FileOutputStream(fname);

                    // Copies in 4096-byte chunks until read returns -1.
                    while (-1 != (len = inputStream.read(aryBuf))) {
                        outputStream.write(aryBuf, 0, len);
                    }

                    data.localPath = fname;
                }
            } catch (final Exception e) {
                e.getStackTrace();
            } finally {
                // The connection and both streams are closed whether the download succeeded or
                // threw, and close failures are ignored.
                if (null != httpConnection) {
                    httpConnection.disconnect();
                }
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (Exception err) {
                    }
                }
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (Exception err) {
                    }
                }
                System.gc();
            }

            // The album is listed even when the download failed, just without localPath.
            listAlbum.add(data);
            LoadingHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);

        } 
    }
    
    /**
     * Created while the activity is constructed, so it runs on the main thread and lets callbacks
     * and the tracker touch the UI safely.
     */
    Handler LoadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case LOGOUT:
                backPressed(false);
                break;
            case UPDATE:
                // Each UPDATE creates and runs a new task; onCreate posts only one.
                loadTask = new LoadProjectTask(mContext);
                if (loadTask != null) {
                    loadTask.execute();
                }
                break;

            case ERROR_FINISH:
                String mesErr = getString(R.string.str_err_msg_out_of_memory_title);
                Toast toast = Toast.makeText(mContext, mesErr,
                        Toast.LENGTH_LONG);
                toast.show();

                finish();
                return;

            case NOTIFY_DATA_CHANGED:
                if (null != imageAdapter) {
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case ALBUM_LOAD_ERROR:
                if (null != dialog) {
                    // The isShowing check keeps repeated load errors from reopening the same
                    // dialog.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                break;
            default:
                break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        EpLog.d("loginx", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        EpLog.d("loginx", "onPause");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EpLog.d("login", "onActivityResult requestCode: " + requestCode
                + " resultCode: " + resultCode);
        if (requestCode == 238) {
            // Result 18 keeps the album list open; any other result that carries data closes this
            // screen and forwards the photo screen's FacebookIsLogin.
            if (resultCode != 18) {
                if (data != null) {
                    boolean isLogin = data.getBooleanExtra("FacebookIsLogin",
                            false);
                    backPressed(isLogin);
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // Tracking and album loading are stopped before the thumbnails are recycled.
        if (null != profileTracker) {
            profileTracker.stopTracking();
        }

        if (null != mFacebookAlbum) {
            mFacebookAlbum.breakTask();
        }

        releaseResources();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(USER_SKIPPED_LOGIN_KEY, userSkippedLogin);
    }

}
