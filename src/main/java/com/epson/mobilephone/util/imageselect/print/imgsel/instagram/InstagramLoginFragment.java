/*
 * Runs the Instagram sign-in inside an embedded WebView and reports success through
 * LoginTaskCallback. A background LoginTask first asks the UI thread to load the login page, then
 * polls once a second for mCodeDone. MyViewClient sets that flag when a redirected URL yields an
 * access code. The task then exchanges the code for a token; on success the token is saved and the
 * callback runs, and on failure an alert dialog is shown. Web errors cancel the task and bring
 * back the layout holding the login button, so the user can start over with the same task path.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.LocalAlertDialogFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

public class InstagramLoginFragment extends Fragment implements View.OnClickListener  {
    private static final String FRAGMENT_TAG_NO_IMAGE_DIALOG = "no_image_dialog";
    public static final String TAG_FRAGMENT_INSTAGRAM_LOGIN = "tag_fragment_instagram_login";

    /**
     * Optional; if unset, a successful login only saves the token.
     */
    LoginTaskCallback loginTaskCallback = null;

    protected LoginTask loginTask = null;

    protected View rootView = null;
    protected LinearLayout linearLayout = null;
    protected Button loginButton = null;
    protected WebView loginWebView = null;
    /**
     * Set by the web client on the UI thread and read by the polling loop in the background task.
     */
    protected boolean mCodeDone = false;

    public class LoginTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Resets the flag so a code from an earlier attempt does not end the new wait at once.
            mCodeDone = false;
            // Loading the URL must happen on the UI thread, so it is requested through
            // onProgressUpdate.
            publishProgress((Void) null);

            try {
                // Wait until the web view has received the access code
                while (!mCodeDone) {
                    try {
                        Thread.sleep(1000);
                        // cancel(true) from onPageFinished or onDestroyView ends the loop here or
                        // by interrupting the sleep. The method then returns 1, but AsyncTask
                        // skips onPostExecute for a cancelled task.
                        if (isCancelled()) {
                            return 1;
                        }
                    } catch (InterruptedException e) {
                        return 1;
                    }
                }

                InstagramLoginManager.getInstance().getAccessTokenFromServer(getActivity());

            } catch (AccessTokenExpiredException e) {
                e.printStackTrace();
                // Result codes are reused as error types: 0 is success, 1 is an access error and 2
                // is an expired token, and onPostExecute passes them to onShowErrorMessage.
                return 2;
            } catch (AccessErrorException e) {
                e.printStackTrace();
                return 1;
            }

            return 0;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            enableLoginView(true);
            if (loginWebView != null) {

                ImageSelectActivity msa;
                msa = (ImageSelectActivity) getActivity();
                // Assumes the host activity is an ImageSelectActivity, since it supplies the API
                // key for the login URL.
                String url = InstagramLoginManager.getInstance().getLoginURL(msa.getInstaApiKey());
                loginWebView.loadUrl(url);
            }
        }

        @Override
        protected void onPostExecute(Integer errCode) {
            // Hides the progress and web view and shows the login button layout whatever the
            // result, so a retry is possible.
            enableLoginView(false);
            if (errCode != 0) {
                onShowErrorMessage(errCode);
            } else {
                InstagramLoginManager.getInstance().saveAccessToken();

                if (loginTaskCallback != null) {
                    loginTaskCallback.onFinishedLoginTask();
                }
            }
        }
    }

    public class MyViewClient extends WebViewClient {
        /**
         * Set by load errors and reset at each page start. onPageFinished reads it to decide
         * between showing the page and aborting the login.
         */
        protected boolean isWebViewClientError = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrlLoading(url);
        }

        private boolean shouldOverrideUrlLoading(String url) {
            try {
                isWebViewClientError = false;
                // Store links are handed to an external viewer instead of opening inside the login
                // view.
                if (url.startsWith("http://play.google.com/")
                        || url.startsWith("https://play.google.com/")) {

                    Uri parseUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, parseUri);
                    startActivity(intent);
                    return true;
                }

                // A URL that carries the access code is not loaded. Setting mCodeDone releases the
                // polling loop, which then fetches the token.
                if (InstagramLoginManager.getInstance().setAccessCodeFromUrl(url)) {
                    enableProgress(true);
                    mCodeDone = true;
                    return true;
                }

                // Returning false lets the WebView load every other URL itself.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                isWebViewClientError = true;
                // Any failure while handling a URL shows the generic access error (type 1) and
                // blocks the load.
                onShowErrorMessage(1);
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onReceivedError(errorCode);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-page failures count, so a broken image or script inside the login page
            // does not abort the sign-in.
            if (request.isForMainFrame()) {
                onReceivedError(error.getErrorCode());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isWebViewClientError = false;
        }

        private void onReceivedError(int errorCode) {
            isWebViewClientError = true;
            int errType;
            // Connection and DNS failures map to type 0, the offline message. Every other error
            // code maps to type 1, the access error.
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                errType = 0;
            } else {
                errType = 1;
            }
            onShowErrorMessage(errType);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            enableProgress(false);
            if (isWebViewClientError) {

                // Clears the failed page, cancels the waiting task and brings back the login
                // button layout.
                loginWebView.loadUrl(null);

                loginTask.cancel(true);
                enableLoginView(false);
            } else {
                if (loginWebView != null) {
                    // The web view is revealed only after a page finishes without error; until
                    // then it stays invisible.
                    loginWebView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The login starts automatically once the activity exists, because onProgressUpdate needs
        // getActivity to get the API key.
        runLoginTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_instagram_login, container, false);

        if (rootView != null) {
            linearLayout = (LinearLayout) rootView.findViewById(R.id.imgsel_login_item);
            loginButton = (Button) rootView.findViewById(R.id.imgsel_login_button);
            loginWebView = (WebView) rootView.findViewById(R.id.imgsel_login_webView);

            if (loginButton != null) {
                loginButton.setOnClickListener(this);
            }

            if (loginWebView != null) {
                loginWebView.setWebViewClient(new MyViewClient());
                WebSettings webSettings = loginWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // Kept hidden until the first page loads successfully, so a blank or error page is
                // never shown.
                loginWebView.setVisibility(View.INVISIBLE);
            }

            enableProgress(false);
        }

        return rootView;
    }

    public void reload() {
        runLoginTask();
    }

    @Override
    public void onClick(View view) {
        runLoginTask();
    }

    /**
     * Does nothing while a task is running, so repeated taps or reloads cannot start two polling
     * loops.
     */
    public void runLoginTask() {
        if ((loginTask != null) && (loginTask.getStatus() == AsyncTask.Status.RUNNING)) {

            return;
        } else {
            loginTask = new LoginTask();
            loginTask.execute((Void)null);
        }
    }

    public void setCallback(LoginTaskCallback callback) {
        loginTaskCallback = callback;
    }

    public interface LoginTaskCallback {
        void onFinishedLoginTask();
    }


    /**
     * true shows the progress and hides both the button layout and the web view while the page
     * loads; false hides the progress and shows the button layout. The web view is hidden in both
     * cases.
     */
    public void enableLoginView(boolean mode) {
        if (mode) {
            enableProgress(true);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.INVISIBLE);
            }
            if (loginWebView != null) {
                loginWebView.setVisibility(View.INVISIBLE);
            }
        } else {
            enableProgress(false);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
            }
            if (loginWebView != null) {
                loginWebView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onShowErrorMessage(int errType) {
        String message = null;

        if (errType == 0) {
            message = getString(R.string.instagram_error_network_offline);
        } else if (errType == 2) {
            message = getString(R.string.instagram_accesstoken_expired);
        } else {
            message = getString(R.string.instagram_error_access_error);
        }

        // The error type is also passed as the dialog's result code.
        LocalAlertDialogFragment  newFragment = LocalAlertDialogFragment.newInstance(message, errType);

        newFragment.show(getChildFragmentManager(), FRAGMENT_TAG_NO_IMAGE_DIALOG);
    }

    public void onShowErrorMessage(int errType, int errCode) {
        String message = null;

        if (errType == 0) {
            message = getString(R.string.instagram_error_network_offline);
        } else if (errType == 2) {
            message = getString(R.string.instagram_accesstoken_expired);
        } else {
            // Only the generic access error carries the numeric code; the offline and expired
            // messages ignore it.
            message = getString(R.string.instagram_error_access_error) + "(code: " + errCode + ")";
        }

        LocalAlertDialogFragment  newFragment = LocalAlertDialogFragment.newInstance(message, errType);

        newFragment.show(getChildFragmentManager(), FRAGMENT_TAG_NO_IMAGE_DIALOG);
    }

    @Override
    public void onDestroyView() {
        if (loginTask != null) {
            // Cancelling with interrupt wakes the polling sleep, so the task stops instead of
            // waiting for a code after the view is gone.
            loginTask.cancel(true);
        }
        super.onDestroyView();
    }

    private void enableProgress(boolean progress) {
        FragmentActivity act = getActivity();
        // getActivity is null once detached, and only an ImageSelectActivity provides the progress
        // indicator, so other hosts are skipped.
        if (act != null && act instanceof ImageSelectActivity) {
            ((ImageSelectActivity)act).enableProgress(progress);
        }
    }
}
