/*
 * Shows a remote web page in a WebView as one tab of the bottom navigation, with pull-to-refresh,
 * back-key handling and a "no internet" dialog. generateBaseUrl builds the page address from the
 * user-survey setting and the device locale, and webViewInit, onTabSelected and onResume load it.
 * The fragment and its inner SetupWebViewClient share several flags: isPageError, isErrorHandled,
 * shouldShowErrorDialog and isNeedClearHistory. These let the client hide a failed page, show the
 * dialog only once, put off the dialog until the fragment is resumed, and empty the back history
 * after a reload to the top page. SetupWebChromeClient opens pop-up windows outside the app.
 */
package com.epson.mobilephone.creative.main.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.logger.ApplicationRecord;
import com.epson.mobilephone.creative.main.BottomNavFragmentInterface;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;

import java.util.Locale;

public class CreatePlusFragment extends Fragment implements BottomNavFragmentInterface {
    /**
     * Each %s is filled by String.format: the release template takes only the survey status ("ON"
     * or "OFF"), and the staging template takes that status and then the region code from
     * getLocale.
     */
    private static final String RELEASE_URL = "https://support.epson.net/fun/createplus/app?EXE=BUILTIN_CREATIVE&LOG=%s";
    private static final String STAGING_URL = "https://support.epson.net/rewpznw4eir23xmn/fun/createplus/app?EXE=BUILTIN_CREATIVE&LOG=%s&locale=%s";
    @Nullable
    WebView mWebView;
    @Nullable
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by reloadToTopPage and read in onPageFinished, which clears history once the new top
     * page has loaded, so back from there leaves the tab instead of returning to older pages.
     */
    boolean isNeedClearHistory = false;
    /**
     * Set by onTabSelected; cleared as soon as the reload runs, either at once if resumed or later
     * in onResume.
     */
    boolean isNeedReload = false;
    /**
     * True when a main-frame error arrived while the fragment was not resumed, so onResume must
     * show the dialog it could not show then.
     */
    private boolean shouldShowErrorDialog = false;
    /**
     * Stays true from the first main-frame error until the user presses OK, which blocks repeat
     * dialogs for later failures.
     */
    private boolean isErrorHandled = false;
    /**
     * Marks the current page load as failed; onPageStarted resets it for every new load.
     */
    private boolean isPageError = false;

    /**
     * Values last used to build the URL, refreshed on each generateBaseUrl call.
     */
    String currentLog = null;
    String currentLocale = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_plus, container, false);
        mWebView = view.findViewById(R.id.wv_web_content);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh_layout);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the first page and starts the refresh spinner; onPageFinished or onReceivedError
        // stops it.
        webViewInit();
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshWebContent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Carries out a top-page reload that onTabSelected requested while the fragment was not
        // resumed.
        if (isNeedReload) {
            reloadToTopPage(generateBaseUrl());
            isNeedReload = false;
        }
        // Shows the dialog deferred by onReceivedError; clearing the flag first keeps a later
        // resume from showing it twice.
        if (isErrorHandled && shouldShowErrorDialog) {
            shouldShowErrorDialog = false;
            showDialogNoInternet();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back key was consumed; false leaves default handling
        // to the host activity.
        if (mWebView.canGoBack()) {
            //Handle show error page.
            if (isPageError) {
                if (getActivity() instanceof HomeDashboardActivity) {
                    ((HomeDashboardActivity) getActivity()).switchToHomeScreen();
                    return true;
                } else {
                    return false;
                }
            } else {
                mWebView.goBack();
            }
            return true;
        } else {
            if (getActivity() instanceof HomeDashboardActivity) {
                ((HomeDashboardActivity) getActivity()).switchToHomeScreen();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onTabSelected() {
        // The flag is set before checking isResumed so a tab switch while paused is still honoured
        // in onResume.
        isNeedReload = true;
        if (isResumed()) {
            reloadToTopPage(generateBaseUrl());
            isNeedReload = false;
        }
    }

    //region Private methods
    private String generateBaseUrl() {
        // Both values are re-read on every call, so a survey or locale change takes effect on the
        // next reload.
        currentLog = getLogStatus();
        currentLocale = getLocale();

        if ("FC".equals("FC")) {
            return String.format(RELEASE_URL, currentLog);
        }
        return String.format(STAGING_URL,
                currentLog,
                currentLocale);
    }

    private void reloadToTopPage(String baseUrl) {
        // History is cleared only after this load finishes, in onPageFinished.
        isNeedClearHistory = true;
        mWebView.loadUrl(baseUrl);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private String getLocale() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();

        // Only language "ja" with country "JP" gives "jp"; for example en_JP or ja with no country
        // both give "ww".
        String region = "ww";
        if (lang.equals("ja") && country.equals("JP")) {
            region = "jp";
        }
        return region;
    }

    private String getLogStatus() {
        ApplicationRecord applicationRecord = ApplicationRecord.getInstance();
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // runs only from lifecycle or tab callbacks.
        return applicationRecord.getUserSurveyValue(requireActivity()) ? "ON" : "OFF";
    }

    private void refreshWebContent() {
        // Reloads whatever page is showing, not the top page, and leaves history intact.
        mWebView.reload();
    }

    private void webViewInit() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load and reload fetch fresh content from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new SetupWebViewClient());
        // Multiple-window support routes window.open and target=_blank links to
        // SetupWebChromeClient.onCreateWindow.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebChromeClient(new SetupWebChromeClient());

        mWebView.loadUrl(generateBaseUrl());

        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void showDialogNoInternet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.str_error_no_internet));
        builder.setMessage(getString(R.string.str_error_no_internet_message));
        // Pressing OK is the only way to reset isErrorHandled, because the dialog cannot be
        // cancelled, so the next main-frame error can show it again.
        builder.setPositiveButton(R.string.str_ok, (dialog, which) -> {
            isErrorHandled = false;
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion

    class SetupWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets the error mark so a successful reload after a failure makes the WebView
            // visible again in onPageFinished.
            isPageError = false;
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("intent://")) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        // Adding CATEGORY_BROWSABLE and clearing the component and selector means
                        // the intent resolves only through implicit matching to activities that
                        // accept browsable links, not to a component named in the URL.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        context.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // A malformed URI or a missing target activity ends up here, and the method
                    // falls through to return false.
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mSwipeRefreshLayout.setRefreshing(false);
            // Hides the WebView on a failed load so the engine's built-in error page is not shown.
            if (isPageError) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            if (isNeedClearHistory) {
                mWebView.clearHistory();
                isNeedClearHistory = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mSwipeRefreshLayout.setRefreshing(false);
            // Sub-resource failures such as images only stop the spinner; only a main-frame
            // failure marks the page as failed and raises the dialog.
            if (!isErrorHandled && request.isForMainFrame()) {
                isPageError = true;
                isErrorHandled = true;   // Mark error handled (to ensure show dialog 1 time)
                shouldShowErrorDialog = true;
                // When paused, shouldShowErrorDialog stays true and onResume shows the dialog.
                if (isResumed()) {
                    showDialogNoInternet();
                    shouldShowErrorDialog = false;
                }
            }
        }
    }

    /**
     * For each pop-up request it creates an off-screen WebView, hands it back through the
     * transport message, and then sends that WebView's first navigation to an ACTION_VIEW intent.
     * The link therefore opens in an external app instead of in the fragment.
     */
    static class SetupWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Context context = view.getContext();

            WebView newWebView = new WebView(context);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // The transport must hold the new WebView before the message is sent, or the engine
            // has no window to load the pop-up URL into.
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {
                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
            });

            return true;
        }
    }

}
