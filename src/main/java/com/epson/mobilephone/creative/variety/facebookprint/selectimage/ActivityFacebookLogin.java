/*
 * Logs the user in to Facebook and makes sure the user_photos permission is granted before opening
 * the album list. The LoginButton asks for user_photos, and its results pass through
 * mCallbackManager into facebookCallback. Every access token, whether present at creation or
 * returned by a successful login, goes through checkPermission. With the permission it starts
 * ActivitySelectAlbum with request code 239. Without it, it logs out and offers a retry that asks
 * for the permission again. When the album screen returns FacebookIsLogin true, this screen closes
 * as well.
 */
package com.epson.mobilephone.creative.variety.facebookprint.selectimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.sd.common.util.EpLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.Set;

public class ActivityFacebookLogin extends ActivityIACommon {

    private CallbackManager mCallbackManager;
    private boolean isResumed = false;

    private static final String USER_SKIPPED_LOGIN_KEY = "user_skipped_login";
    private boolean userSkippedLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag that onSaveInstanceState wrote under the same key.
        if (savedInstanceState != null) {
            userSkippedLogin = savedInstanceState.getBoolean(USER_SKIPPED_LOGIN_KEY);
        }

        // The SDK is initialized before the layout holding the LoginButton is inflated and before
        // any SDK object is created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.facebook_login_layout);
        setActionBar(R.string.photo_btn_label, true);

        // This same CallbackManager instance must receive the SDK results in onActivityResult, or
        // facebookCallback never fires.
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
        if (authButton != null) {
            authButton.setReadPermissions(Arrays.asList("user_photos"));
            authButton.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        }
        authButton.registerCallback(mCallbackManager, facebookCallback);

        // A session that already exists skips the button and goes straight to the permission
        // check, which can open the album list at once.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null != accessToken){
            checkPermission(accessToken);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        EpLog.d("login", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        EpLog.d("login", "onPause");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EpLog.d("login", "onActivityResult requestCode: " + requestCode
                + " resultCode: " + resultCode + " data: " + data);
        // Code 239 is the album list started by checkPermission, and its result is not passed to
        // the SDK. Only FacebookIsLogin true closes this screen; false or missing data leaves the
        // user here to log in again.
        if (requestCode == 239) {

        	if (data != null){
	            boolean isLogin = data.getBooleanExtra("FacebookIsLogin", false);
	            if (isLogin == true){
	            	onBackPressed();
	            }
        	}
        } else {
            // Any other code is treated as an SDK login result, which reaches facebookCallback
            // through the manager.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Success leads to the permission check, cancel only logs, and any error is shown as a network
     * error.
     */
    FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            EpLog.d("login", "onSuccess: " + loginResult);
            checkPermission(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            EpLog.d("login", "onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            EpLog.d("login", "onError: " + e);
            alertDialog_ERR_INTERNET_DISCONNECTED();
        }
    };

    private void alertDialog_ERR_INTERNET_DISCONNECTED() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.network_error_mes);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(USER_SKIPPED_LOGIN_KEY, userSkippedLogin);
    }

    /**
     * The token must be non-null, and the result depends only on whether the exact string
     * user_photos is among the granted permissions.
     */
    private void checkPermission(AccessToken accessToken) {
        boolean state = false;

        Set<String> permissions = accessToken.getPermissions();
        EpLog.d("login", "checkPermission: " + permissions);
        for (String permission : permissions) {
            if (permission.equals("user_photos")) {
                state = true;
                break;
            }
        }
        if (state) {
        	startActivityForResult(new Intent(getBaseContext(), ActivitySelectAlbum.class), 239);
        } else {
            // The token without user_photos is dropped before the retry dialog, so a retry starts
            // a fresh login.
            LoginManager.getInstance().logOut();
            alertPermission();
        }
    }

    /**
     * The result of this login comes back through onActivityResult and then checkPermission again,
     * so the user loops until the permission is granted or they cancel.
     */
    private void requestPermission() {
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("user_photos"));
    }

    private void alertPermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.str_facebook_cannot_access_to_photos);
        dialog.setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        });

        // Cancel only dismisses the dialog and leaves the user on the login screen, already logged
        // out.
        dialog.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setCancelable(false);
        dialog.create().show();
    }
}
