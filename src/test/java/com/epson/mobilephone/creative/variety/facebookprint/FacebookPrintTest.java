/*
 * Exercises the Facebook print screens under Robolectric: a refused or photo-less sign-in, album
 * photos joining the grid, the options list kept in "Prefs_Facebook_Options", and EpText2Bitmap
 * drawing a comment. The @Before hook gives the SDK an executor that drops every task and turns
 * off automatic app-event logging, so SDK background work never runs. The tests share the SDK's
 * static state (current access token, Facebook domain) and the app's preferences. Where a test
 * changes the domain it puts it back in a finally block.
 */
package com.epson.mobilephone.creative.variety.facebookprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.backend.StandInServer;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EpText2Bitmap;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookAlbumData;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookPhotoData;
import com.epson.mobilephone.creative.variety.facebookprint.options.ActivityFacebookOptionsMain;
import com.epson.mobilephone.creative.variety.facebookprint.print.ActivityViewImageSelect;
import com.epson.mobilephone.creative.variety.facebookprint.selectimage.ActivityFacebookLogin;
import com.epson.mobilephone.creative.variety.facebookprint.selectimage.ActivitySelectPhoto;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * Facebook print: the print screen sends the user to the Facebook sign-in, and a refused sign-in
 * (cancelled, or without access to the photos) leaves the user signed out and takes them back.
 * The SDK reads the app's stand-in Facebook settings (stubs/res); its background work (its calls to
 * Facebook's servers) is given an executor that runs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookPrintTest {

    /**
     * Holds the folder served by StandInServer in the album test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void facebookSdkWithoutNetwork() {
        // The lambda ignores its Runnable, so every task the SDK hands to this executor is
        // discarded.
        FacebookSdk.setExecutor(command -> { });
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    @Test
    public void cancelledSignInTakesTheUserBack() {
        ActivityController<ActivityViewImageSelect> preview = Robolectric.buildActivity(ActivityViewImageSelect.class).setup();
        // receiveResult below finds this request by its intent and answers it with the request
        // code asserted here.
        ShadowActivity.IntentForResult login = shadowOf(preview.get()).getNextStartedActivityForResult();
        assertEquals(ActivityFacebookLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(239, login.requestCode);

        // The login screen is built from the preview's own intent, as Android would start it.
        ActivityFacebookLogin signIn = Robolectric.buildActivity(ActivityFacebookLogin.class, login.intent).setup().get();
        assertNotNull(signIn.findViewById(R.id.authButton));
        // The Facebook sign-in comes back refused (cancelled): nobody is signed in, the screen
        // stays for another try.
        signIn.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertFalse(signIn.isFinishing());
        // The current access token is the SDK's static sign-in state; null means no sign-in was
        // kept.
        assertNull(AccessToken.getCurrentAccessToken());

        // Back: no photos came, so the print screen closes too.
        signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
        // The cancelled result goes back to the preview as it would when the login screen
        // finishes.
        shadowOf(preview.get()).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(preview.get().isFinishing());
    }

    @Test
    public void signInWithoutPhotoAccessIsSignedOutAndExplained() {
        // The SDK is initialised here because this test stores and reads the current access token.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The token's granted permissions are only public_profile, and user_photos is passed in
        // the declined list, so the photos are not accessible.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100000000000001", "user1",
                Collections.singletonList("public_profile"), Collections.singletonList("user_photos"), null,
                AccessTokenSource.CHROME_CUSTOM_TAB, null, null, null));

        Robolectric.buildActivity(ActivityFacebookLogin.class).setup();
        // Idling the main looper runs the work the login screen posted; after it the token is
        // cleared and an alert explains the missing photo access.
        ShadowLooper.idleMainLooper();
        assertNull(AccessToken.getCurrentAccessToken());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.str_facebook_cannot_access_to_photos),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void albumPhotosJoinTheGridOnTheMainThread() throws Exception {
        File folder = tmp.newFolder("server");
        new File(folder, "contents").mkdirs();
        Files.write(new File(folder, "contents/p1.jpg").toPath(), new byte[]{1, 2, 3});
        // The photo JSON below points both picture and source at server.url()/contents/p1.jpg.
        StandInServer server = StandInServer.start(folder);
        new File(CommonDefine.DOWNLOAD_FOLDER).mkdirs();
        // The download folder exists and external storage is reported mounted before the screen
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The screen's own album request gets no usable address, so nothing is sent to Facebook.
        String domain = FacebookSdk.getFacebookDomain();
        FacebookSdk.setFacebookDomain("invalid:domain");
        try {
            FacebookAlbumData album = new FacebookAlbumData();
            album.data.id = "1";
            album.data.name = "Trip";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectPhoto.class)
                    .putExtra("FacebookAlbumData", album).putExtra("Number_image", 1);
            // Reflection reads the private loadThread field; joining it for up to 10 s lets the
            // screen's own album load end before the callback is tested.
            ActivitySelectPhoto screen = Robolectric.buildActivity(ActivitySelectPhoto.class, intent).setup().get();
            ((Thread) ReflectionHelpers.getField(screen, "loadThread")).join(10000);
            GridView grid = screen.findViewById(R.id.grv_album_contain);
            // Builds one album photo with an id, an author, local picture and source URLs and an
            // 80x60 size.
            FacebookPhotoData photo = new FacebookPhotoData(new JSONObject("{\"id\":\"11\",\"from\":{\"name\":\"user1\"},"
                    + "\"picture\":\"" + server.url() + "/contents/p1.jpg\",\"source\":\"" + server.url() + "/contents/p1.jpg\","
                    + "\"width\":80,\"height\":60,\"created_time\":\"2024-03-03T14:05:09+0000\"}"));

            // An album photo arrives on the loader thread while the grid shows the list: the list
            // grows only on the main thread, when the grid is told.
            Thread loader = new Thread(() -> screen.PhotoCallback(photo));
            loader.start();
            loader.join();
            // The callback has already returned on the worker thread, yet the adapter still counts
            // 0 until the main looper runs the posted update.
            assertEquals(0, grid.getAdapter().getCount());
            ShadowLooper.idleMainLooper();
            assertEquals(1, grid.getAdapter().getCount());
        } finally {
            // Restored even when an assertion fails, together with stopping the server.
            FacebookSdk.setFacebookDomain(domain);
            server.stop();
        }
    }

    @Test
    public void optionsAreKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the screen is built so the options screen reads a photo QR link at setup.
        app.getSharedPreferences("Prefs_Facebook_Options", Context.MODE_PRIVATE).edit()
                .putString("FBO_PrintQrURL_Photo", "https://www.facebook.com/photo/1").commit();
        ActivityController<ActivityFacebookOptionsMain> controller = Robolectric.buildActivity(ActivityFacebookOptionsMain.class).setup();
        ActivityFacebookOptionsMain options = controller.get();
        ListView list = options.findViewById(R.id.facebook_options_list);
        assertEquals(5, list.getAdapter().getCount());

        // Posted date: third format (dd.mm.yyyy).
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the posted-date dialog is stored as 3 and shown as "dd.mm.yyyy" in the row's
        // second text view.
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(3, null, dialog.getListView()), 3, 3);
        assertEquals(3, app.getSharedPreferences("Prefs_Facebook_Options", Context.MODE_PRIVATE).getInt("FBO_PrintPostedDate", -1));
        TextView value = list.getAdapter().getView(3, null, list).findViewById(android.R.id.text2);
        assertEquals("dd.mm.yyyy", value.getText().toString());

        // An album link is offered only when the frame has one: the choice is not taken.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(2, null, dialog.getListView()), 2, 2);
        // The default passed to getInt is also 1, so this holds whether the key stays unset or
        // stays 1; it only fails if the choice was stored.
        assertEquals(1, app.getSharedPreferences("Prefs_Facebook_Options", Context.MODE_PRIVATE).getInt("FBO_PrintQrCode", 1));

        options.onBackPressed();
        // Leaving the options screen with back reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
    }

    @Test
    public void aCommentEndingInALineBreakIsDrawn() {
        // The print screen draws a post's comment with its line breaks kept.
        Bitmap comment = new EpText2Bitmap().makeText2Bitmap("A day at the beach\n", 30, Color.BLACK, 0, 0,
                true, false, 0, 600, 200);
        // Only checks that a bitmap, not null, comes back for text whose last character is a line
        // break.
        assertNotNull(comment);
    }
}
