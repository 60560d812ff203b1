/*
 * Runs the home screen fragment of a printing app. It shows a grid of print functions filtered by
 * the selected printer, a printer status bar and a web banner, and it drives a startup chain. On
 * first view it checks free disk space and then either shows a license screen or goes straight on.
 * It then fetches backend notices and shows any, makes sure a bundled update JSON exists, asks for
 * notification permission and finally checks for content updates, each step started from the
 * previous step's callback. The grid, the labels and the status polling all read the
 * "PrintSetting" preferences, which the maintenance result, shared-launch data and the tap
 * handlers write. isPendingStartActivity and backendFunction let a launch that arrives while
 * paused be replayed in onResume, and bMenuItemClicked blocks double taps.
 */
package com.epson.mobilephone.creative.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.common.license.LicenseTopActivity;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.backend.BackendInfoActivity;
import com.epson.mobilephone.creative.common.backend.BackendInfoExecution;
import com.epson.mobilephone.creative.common.backend.BackendInfoParam;
import com.epson.mobilephone.creative.common.backend.BackendMenuDataExecution;
import com.epson.mobilephone.creative.common.backend.BackendServerData;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.maintain.MaintainActivity;
import com.epson.mobilephone.creative.common.maintain.MaintainTask;
import com.epson.mobilephone.creative.common.printsetting.CommonDataKinds;
import com.epson.mobilephone.creative.common.pushnotif.NotificationPermissionHelper;
import com.epson.mobilephone.creative.common.pushnotif.PushNotifManager;
import com.epson.mobilephone.creative.common.support.SupportActivity;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.common.view.CustomProgressDialog;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.logger.MyLicenseInfo;
import com.epson.mobilephone.creative.logger.MyUserSurveyInfo;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.coloringbookprint.print.ColoringBookPrintActivityViewImageSelect;
import com.epson.mobilephone.creative.variety.personalstationeryprint.main.PersonalStationeryPrintHome;
import com.epson.mobilephone.creative.variety.syntheticsheet.ActivityMain;
import com.epson.sd.common.util.DevI;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.Gp;
import com.epson.sd.common.util.view.EpImgHEIF;
import com.felipecsl.asymmetricgridview.library.Utils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IprintHome extends Fragment implements CommonDefine, BottomNavFragmentInterface, NotificationPermissionHelper.INotificationPermissionListener {
    private final String TAG = "IprintHome";
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes, which fits easily in an int. onViewCreated compares
     * it against the long free-space value to decide whether the low-disk warning is due.
     */
    private final int DISK_SPACE_THRESHOLD = 200 * 1024 * 1024; // 200MB
    /**
     * Used both as the request code handed to the CollagePrint launchers and as the "Function"
     * argument value meaning there is no shared function to open.
     */
    protected static final int REQUEST_FUNCTION = 0;
    /**
     * When a function screen started through requestFunctionLauncher returns this code, the host
     * activity is finished.
     */
    public final static int RESULT_APP_TERMINATE = 9;
    /**
     * Guard against double taps: every onClick method returns at once while it is true. It is
     * cleared by the launcher callbacks, by onResume and by createUpdateInfoJsonFile.
     */
    protected boolean bMenuItemClicked;
    /**
     * Becomes true once the maintenance screen returns, even with no printer chosen.
     * isSetupedPrinter reports false only while no printer is set up and this is still false. It
     * is saved and restored across instance state.
     */
    private boolean isSearchPrinterEnd = false;
    private final String SEARCH_PRINTER_STATUS = "SEARCH_PRINTER_STATUS";
    protected Intent receiveIntent = null;
    protected Context mContext = null;
    /**
     * Status polling task. onResume creates it only when null, and stopMaintainTask stops and
     * nulls it on pause or stop, so each resume starts a fresh task for the printer stored at that
     * moment.
     */
    protected MaintainTask maintainTask = null;
    private WebView mWebView = null;
    /**
     * True from the end of onResume until onPause. Backend callbacks check it to choose between
     * launching their screen now and deferring it.
     */
    private boolean isActivityActive = false;
    /**
     * Set when a backend callback could not start its screen because the fragment was paused.
     * onResume clears it and replays the launch that backendFunction names.
     */
    private boolean isPendingStartActivity = false;
    private final int PREFERENCE_INT = 0;
    private final int PREFERENCE_BOOTED = 1;


    /**
     * Records which backend flow left a deferred launch, so onResume knows whether to open the
     * printer search or the information screen.
     */
    private enum BackendFunction {
        BACKEND_MENU_DATA,
        BACKEND_INFORMATION
    }

    /**
     * Written by the two backend callbacks just before they launch or defer; read only when a
     * deferred launch is replayed.
     */
    private BackendFunction backendFunction;

    /**
     * Latest notices from the backend. Each new-notification callback clears and refills this same
     * list, and goToInformationActivity may read it later from onResume.
     */
    private final ArrayList<BackendServerData.BackendInfoData> mInformationArray = new ArrayList<>();

    /**
     * Set in onViewCreated when the fragment is launched with a non-zero Function argument.
     * onResume then calls openSharedFunction, and checkAppShare can cancel it when the shared
     * printer is unsupported.
     */
    private boolean isNeedOpenFunction = false;
    /**
     * When true, pressing OK on the unsupported-printer or unsupported-function dialog resumes the
     * startup chain through startBackendInformation. It is set only on paths where a shared
     * function was pending, so the chain had not yet started.
     */
    private boolean isNeedDisplayAnnouncement = false;

    /**
     * Result handler for function screens. It re-enables taps and closes the host activity on
     * RESULT_APP_TERMINATE.
     */
    private ActivityResultLauncher<Intent> requestFunctionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    bMenuItemClicked = false;
                    if(result.getResultCode() == RESULT_APP_TERMINATE) {
                        requireActivity().finish();
                    }
                }
            }
    );

    /**
     * The photo book result only re-enables taps; its result code is not examined.
     */
    private ActivityResultLauncher<Intent> photoBookLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    bMenuItemClicked = false;
                }
            }
    );

    /**
     * License screen result. RESULT_OK continues startup, with the low-disk warning first if one
     * is pending and otherwise with backend information. Any other result finishes the activity.
     */
    private ActivityResultLauncher<Intent> licenseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    bMenuItemClicked = false;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The flag is cleared before the dialog is shown, so the warning appears
                        // only once. The dialog's OK button then starts backend information
                        // itself.
                        if(mShowNotEnoughDiskSpaceMessage) {
                            mShowNotEnoughDiskSpaceMessage = false;
                            alertDialog_NotEnoughDiskSpace();
                        }else{
                            startBackendInformation();
                        }
                    } else {
                        requireActivity().finish();
                    }
                }
            }
    );

    /**
     * Shared progress dialog. startBackendInformation shows it, and checkUpdateContent passes it
     * to CollagePrint.copyContents.
     */
    CustomProgressDialog progressLyt = CustomProgressDialog.getInstance();

    AsymmetricGridView menulist;
    FrameLayout menulistHeader;
    IconTextArrayAdapter adapter;
    RelativeLayout homeSelectPrinter;
    TextView printerTextView;
    TextView printerStatusTextView;
    private GaTrackerData mGaTrackerData;

    private NotificationPermissionHelper mNotifPermissionHelper;

    /**
     * Computed in onViewCreated as free space below the threshold. Whichever path shows the
     * warning first resets it to false.
     */
    private boolean mShowNotEnoughDiskSpaceMessage;

    /**
     * The permission result goes straight back to the helper, which was given this fragment as its
     * listener in onViewCreated.
     */
    private final ActivityResultLauncher<String> notifPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                mNotifPermissionHelper.onNotificationPermissionResult(isGranted);
            });

    /**
     * Whatever the information screen returns, the startup chain continues at the update-info
     * step.
     */
    private ActivityResultLauncher<Intent> guidanceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    createUpdateInfoJsonFile();
                }
            }
    );
    /**
     * Maintenance screen result: the chosen printer is stored and the home labels are updated.
     */
    private ActivityResultLauncher<Intent> maintenanceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    bMenuItemClicked = false;
                    Intent data = result.getData();
                    CommonDataKinds.MyPrinter printer = null;
                    String ssidPrinterName = null;
                    if (data != null) {
                        printer = data.getExtras().getParcelable("myprinter");
                        ssidPrinterName = data.getStringExtra("PRINTER_SSID");
                    }
                    // Without a "myprinter" extra nothing is stored and the previous selection
                    // stays. With one, the status text is blanked until the next status message
                    // from the handler.
                    if (printer != null) {
                        // These are the same five keys that getPrinterInfo, onMaintainButtonClick,
                        // makeMenu and checkAppShare read.
                        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit();
                        editor.putString("PRINTER_NAME", printer.getName());
                        editor.putString("PRINTER_IP", printer.getIp());
                        editor.putString("PRINTER_ID", printer.getId());
                        editor.putString("PRINTER_SERIAL", printer.getSerialNo());
                        editor.putString("PRINTER_COMMON_DEVICE_NAME", printer.getCommonDeviceName());
                        editor.apply();

                        // Records the printer name together with the returned SSID;
                        // onMaintainButtonClick later reads the "printer" entry back to pass it
                        // into the maintenance screen.
                        WiFiDirectManager.setConnectInfo(requireActivity().getApplicationContext(), printer.getName(), ssidPrinterName);
                        if (printerTextView != null) {
                            printerTextView.setText(printer.getName());
                        }
                        if (printerStatusTextView != null) {
                            printerStatusTextView.setText("");
                        }
                    }
                    // Set even when the screen returns without a printer, so isSetupedPrinter no
                    // longer reports the search as pending.
                    isSearchPrinterEnd = true;
                }
            }
    );

    /**
     * "license_display" true skips the license screen. "Function" selects a shared function to
     * open: 0 means none, and 1 to 8 are mapped in checkSharedFunctionSupport.
     */
    public static IprintHome newInstance(Boolean isLaunchFromRelease, int function) {
        IprintHome fragment = new IprintHome();
        Bundle args = new Bundle();
        args.putBoolean("license_display", isLaunchFromRelease);
        args.putInt("Function", function);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EpLog.d(TAG, "OnCreate");
        super.onCreate(savedInstanceState);
        // The context captured here is used later by callbacks, dialogs, the web client and the
        // menu data adapter.
        mContext = requireContext();
        receiveIntent = requireActivity().getIntent();
        // Marks content copying as needed; checkUpdateContent does its work only while this flag
        // is set.
        CollagePrint.getInstance(false).setNeedCopyContent(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iprint_home_layout, container, false);

        // The launch data is sent each time the view is created, not only on first start.
        mGaTrackerData = GaTrackerData.getInstance(requireActivity());
        GaTrackerData.GaLaunchData launchData =  GaTrackerData.getGaLaunchDataStandard();
        GaSendLaunchData(launchData);

        menulist = view.findViewById(R.id.menu_list);
        menulistHeader = view.findViewById(R.id.fl_header);
        printerTextView = view.findViewById(R.id.home_printer_name);
        printerStatusTextView = view.findViewById(R.id.home_printer_status);
        homeSelectPrinter = view.findViewById(R.id.home_select_printer);

        mWebView = view.findViewById(R.id.epsonsn_web_view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EpLog.d(TAG, "ViewCreated");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // getExternalFilesDir can return null. freeSpace then stays 0, which is below the
        // threshold, so the low-disk warning is shown.
        File f = mContext.getExternalFilesDir(null);
        long freeSpace = 0;
        if(f != null) {
            freeSpace = EPCommonUtil.getFreeSpace(f.getPath());
        }
        mShowNotEnoughDiskSpaceMessage = freeSpace < DISK_SPACE_THRESHOLD;

        // Resets the image-conversion directory and the temporary folders before any function can
        // use them.
        EpImgHEIF.initConvertDirectory(mContext);
        EpFileCP.clearTempFoler(EpImgHEIF.IMAGESELECT_CONVERT_JPEG_PATH);
        EpFileCP.initTempFolder2();
        EPCommonUtil.removeA5PrintFrom(requireActivity());

        // Built before any startup path runs, because every path ends in createUpdateInfoJsonFile,
        // which calls this helper.
        mNotifPermissionHelper = new NotificationPermissionHelper(mContext, notifPermissionLauncher, this);

        webViewInit();

        // With no arguments, none of the startup chain runs; only the banner and the printer-area
        // click are set up.
        if (getArguments() != null) {
            boolean isLaunchFromRelease = getArguments().getBoolean("license_display", false);

            // Normal launch shows the license screen first, and licenseLauncher continues from
            // there.
            if (!isLaunchFromRelease) {
                checkLicenseAgreement();
            } else {
                // With the license skipped, the disk warning takes precedence. Its OK button
                // starts backend information, so on this path isNeedOpenFunction stays false and
                // no shared function is opened.
                if(mShowNotEnoughDiskSpaceMessage) {
                    mShowNotEnoughDiskSpaceMessage = false;
                    alertDialog_NotEnoughDiskSpace();
                } else if(getArguments().getInt("Function", 0) == REQUEST_FUNCTION) {
                    startBackendInformation();
                } else {
                    // Backend information is skipped so that onResume can open the shared function
                    // first. If that fails, the dialogs restart the chain through
                    // isNeedDisplayAnnouncement.
                    isNeedOpenFunction = true;
                }
            }
        }

        iprintHome();
    }

    /**
     * JavaScript is enabled for the banner page. The client intercepts two setup-navigation links
     * and replaces failed pages with a bundled banner.
     */
    private void webViewInit() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SetupNaviWebViewClient());
        updateWebView();
    }

    /**
     * The orientation is passed as a query parameter. The view stays invisible until
     * onPageFinished, so a half-loaded or error page is not shown.
     */
    private void updateWebView() {
        int orientation = getResources().getConfiguration().orientation;
        String orientationAngle = orientation == Configuration.ORIENTATION_LANDSCAPE ?  "landscape" : "portrait";
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.loadUrl("https://support.vendor.example/fun_banner/?orientation=" + orientationAngle);
    }

    /**
     * Web client for the banner. It turns the two setup-navigation links into an external view and
     * falls back to a bundled page when loading fails.
     */
    class SetupNaviWebViewClient extends WebViewClient {

        /**
         * Matching against these targets is exact string equality, so any extra query or a missing
         * trailing slash falls through to normal in-view loading.
         */
        private String SNServerLinkLocal = "https://support.vendor.example/dvc_sn/";
        private String SNServerLinkRemote = "https://support.vendor.example/fun/";

        /**
         * Callback for versions before API 24. It applies the same link rule as the request-based
         * variant, and returning true keeps the page from loading inside the banner.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals(SNServerLinkLocal) || url.equals(SNServerLinkRemote)) {
                onClickEpsonSetupNavi();
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            if (request.getUrl().toString().equals(SNServerLinkLocal) || request.getUrl().toString().equals(SNServerLinkRemote)) {
                onClickEpsonSetupNavi();
                return true;

            } else {
                return super.shouldOverrideUrlLoading(view, request);

            }
        }

        /**
         * A 404 page still finishes loading normally, so this title check is where it gets
         * replaced by the bundled banner. The view is made visible after every finished load,
         * including the fallback page.
         */
        public void onPageFinished(WebView v, String url) {
            if(v.getTitle().equals("404 Not Found")){
                roadLocalHtml(v,mContext);
            }
            mWebView.setVisibility(View.VISIBLE);
            mWebView.clearHistory();
        }

        /**
         * Older error callback: stops the load, steps back if there is history, then shows the
         * bundled banner. Exceptions from stopLoading are swallowed so the fallback still runs.
         */
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                view.stopLoading();
            } catch (Exception e) {
            }
            if (view.canGoBack()) {
                view.goBack();
            }
            roadLocalHtml(view,mContext);
        }

        /**
         * Builds the offline banner. It reads the bundled HTML, replaces a placeholder token with
         * the localized button text, and loads it with a base URL inside the asset folder so
         * relative references resolve to bundled files. A null view or context returns without
         * loading.
         */
        public void roadLocalHtml(WebView v, Context c) {
            if(v == null || c == null) {
                return;
            }
            int orientation = getResources().getConfiguration().orientation;
            String orientationAngle = orientation == Configuration.ORIENTATION_LANDSCAPE ?  "landscape" : "portrait";

            String loadUrl="file:///android_asset/setupnavi/?orientation=" + orientationAngle;
            String downloadButton = c.getString(R.string.epson_sn_gallary_menu_title);
            String html = Gp.getAssetsFileContents(c, "setupnavi/sn_banner.html");
            // String.replace swaps every occurrence of the token, not only the first.
            html = html.replace("epson_sn_gallary_menu_title", downloadButton);
            v.loadDataWithBaseURL(loadUrl, html,"text/html", "utf-8",null);
        }

        /**
         * API 23 and later: only main-frame failures switch to the local page, so a failed image
         * or script inside the banner leaves the page as it is.
         */
        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            if (req.isForMainFrame()) {
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }
                if (view.canGoBack()) {
                    view.goBack();
                }
                roadLocalHtml(view,mContext);
            }
        }

    }

    /**
     * Opens the license screen with license info, survey info and the app code "creative".
     * licenseLauncher handles the outcome.
     */
    private void checkLicenseAgreement() {
        MyLicenseInfo myLicenseInfo = MyLicenseInfo.getInstance();

        MyUserSurveyInfo myUserSurveyInfo = new MyUserSurveyInfo();

        String appUrl = "creative";

        Intent intent = LicenseTopActivity.getStartIntent(requireActivity(), myLicenseInfo, myUserSurveyInfo, appUrl);

        licenseLauncher.launch(intent);
    }

    /**
     * Tapping the printer area opens the maintenance screen.
     */
    private void iprintHome() {
        homeSelectPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMaintainButtonClick();
            }
        });
    }

    /**
     * With a stored printer name, opens the maintenance screen preloaded with that printer: the
     * "SettingScrInitPrinter" flag, a MyPrinter built from the five stored keys, and its saved
     * SSID. Without one, it first runs the backend menu-data step and then opens the screen with
     * no printer.
     */
    protected void onMaintainButtonClick() {
        Intent intent = new Intent(requireActivity(), MaintainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);

        SharedPreferences printSettingPrefs = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);

        if (printSettingPrefs != null) {
            String printerName = printSettingPrefs.getString("PRINTER_NAME", null);
            if (printerName != null) {
                String printerIp = printSettingPrefs.getString("PRINTER_IP", null);
                String printerId = printSettingPrefs.getString("PRINTER_ID", null);
                String printerSerial = printSettingPrefs.getString("PRINTER_SERIAL", null);
                String printerCommonDeviceName = printSettingPrefs.getString("PRINTER_COMMON_DEVICE_NAME", null);

                intent.putExtra("SettingScrInitPrinter", true);

                CommonDataKinds.MyPrinter selectedprinter = new CommonDataKinds.MyPrinter(printerName, printerIp, printerId, printerSerial, printerCommonDeviceName, false);

                intent.putExtra("myprinter", selectedprinter);
                intent.putExtra("PRINTER_SSID", WiFiDirectManager.getConnectInfo(requireActivity(), "printer"));
                GaSendTapData("Home-Maintain");
                maintenanceLauncher.launch(intent);
                return;
            }
        }
        // The completion callback may fire after the fragment has paused. In that case the launch
        // is deferred, and onResume replays it through goToPrinterSearch with an equivalent plain
        // intent.
        BackendMenuDataExecution.execute(mContext, requireActivity().getSupportFragmentManager(), () -> {
            backendFunction = BackendFunction.BACKEND_MENU_DATA;
            if (isActivityActive) {
                isPendingStartActivity = false;
                maintenanceLauncher.launch(intent);
            } else {
                isPendingStartActivity = true;
            }
        });
    }

    /**
     * When a printer is set up, shows its stored name in the printer label. Returns false only
     * when no printer is set up and the maintenance screen has not yet returned. onResume calls it
     * for the label update and does not use the result.
     */
    private boolean isSetupedPrinter() {
        SharedPreferences printSettingPrefs = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);

        if (printSettingPrefs != null) {
            String printerName = printSettingPrefs.getString("PRINTER_NAME", null);

            if (!isPrinterSetup()) {
                if (!isSearchPrinterEnd) {
                    return false;
                }
            } else {
                if (printerTextView != null) {
                    printerTextView.setText(printerName);
                }
            }
        }
        return true;
    }

    /**
     * Resets the print options in "PrintSetting" before any function opens: 1 copy, brightness,
     * contrast and saturation 0, APF 1. The printer keys are left untouched.
     */
    private void clear_printSetting() {
        SharedPreferences printSettingPrefs = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = printSettingPrefs.edit();

        // print_setting
        editor.putInt("COPIES", 1);
        editor.putInt("BRIGHTNESS", 0);
        editor.putInt("CONTRAST", 0);
        editor.putInt("SATURATION", 0);
        editor.putInt("APF", 1);

        editor.apply();
    }

    /**
     * Empties both preference files completely, so a newly opened function starts with no saved
     * photo paths or photo counts.
     */
    private void clear_savePath_settingPhoto(){
        SharedPreferences strSettingPhoto  = requireActivity().getSharedPreferences("strSettingPhoto", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = strSettingPhoto.edit();
        editor.clear(); // Save Path ,all clear
        editor.apply();

        SharedPreferences strSettingPhotoNumber  = requireActivity().getSharedPreferences("strSettingPhotoNumber", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = strSettingPhotoNumber.edit();
        editor2.clear(); // Saved number of photo prints.
        editor2.apply();
    }

    /**
     * The order matters. checkAppShare may first copy a shared printer into "PrintSetting", so the
     * labels, the status task and the menu that follow all see it.
     */
    @Override
    public void onResume() {
        super.onResume();
        EpLog.d(TAG, "");
        checkAppShare();
        EpApp.setViaHome(true);
        bMenuItemClicked = false;
        EpApp.setNeedtoSave(false);
        // Temporary work folders are emptied every time the home screen comes back.
        EpFileCP.clearTempFoler(DEFAULT_FOLDER);
        EpFileCP.clearTempFoler(DOWNLOAD_FOLDER);
        EpFileCP.clearTempFoler(IDCARD_THUMBNAIL_FOLDER);
        EpFileCP.clearTempFoler(WORK_IDCARD_THUMBNAIL_FOLDER);
        EpFileCP.clearTempFoler(POSTER_THUMBNAIL_FOLDER);
        makeMenu("PrintSetting");

        // Replays a backend-triggered launch that arrived while paused. This runs before
        // isActivityActive is set, so no new deferral can interleave.
        if(isPendingStartActivity) {
            isPendingStartActivity = false;
            if(backendFunction == BackendFunction.BACKEND_MENU_DATA) {
                goToPrinterSearch();
            } else if(backendFunction == BackendFunction.BACKEND_INFORMATION) {
                goToInformationActivity();
            }
        }
        isActivityActive = true;

        isSetupedPrinter();

        // Get Printer info and check
        CommonDataKinds.MyPrinter printer = null;
        // Rebuilds the printer from the stored keys. When no name is stored, printer stays null
        // and MaintainTask is still created with it.
        String myPrinter[] = getPrinterInfo("PrintSetting");
        if (myPrinter != null) {
            String name = myPrinter[0];
            String ip = myPrinter[1];
            String id = myPrinter[2];
            String serial = myPrinter[3];
            String commonDeviceName = myPrinter[4];
            printer = new CommonDataKinds.MyPrinter(name, ip, id, serial, commonDeviceName, false);
        }
        // stopMaintainTask nulls the field on pause, so a new polling task starts on each resume.
        if (maintainTask == null) {
            maintainTask = new MaintainTask(printer, requireActivity(), mStatusHandler);
            maintainTask.statusPorlingStart();
        }

        updateMenu();

        GaSendScreenData();

        // openSharedFunction clears this flag, so the shared function opens only once.
        if (isNeedOpenFunction) {
            openSharedFunction();
        }
    }

    /**
     * Opens the function named by the "Function" argument. If it is supported, the startup chain
     * continues at the update-info step, and for function 1 the print options are reset and
     * collage mode opens. If not, a dialog appears whose OK resumes the chain through backend
     * information.
     */
    private void openSharedFunction() {
        int function = getArguments().getInt("Function", 0);
        if (function == REQUEST_FUNCTION) {
            // No shared function
            return;
        }
        boolean isSupport = checkSharedFunctionSupport(function);
        if (isSupport) {
            createUpdateInfoJsonFile();
            switch (function) {
                case 1:
                    clear_printSetting();
                    clear_savePath_settingPhoto();
                    CollagePrint.launchCollageMode(requireActivity(), REQUEST_FUNCTION, 1);
                    break;
                default:
                    break;
            }
        } else {
            isNeedDisplayAnnouncement = true;
            showNotSupportedFunctionDialog();
        }
        isNeedOpenFunction = false;
    }

    /**
     * Checks the stored printer's menu data for the requested number: 1 collage, 2 design paper, 3
     * ID photo, 4 disc label, 5 coloring, 6 letter, 7 photo book, 8 synthetic sheet. Function 8
     * also requires the stored IP not to be "USB". Any other number gives false; for example,
     * function 8 with PRINTER_IP "USB" is false even when listed.
     */
    private boolean checkSharedFunctionSupport(int function) {
        // Check selected printer
        MenudataAdapter dataAdapter = new MenudataAdapter();
        dataAdapter.setContext(mContext);
        dataAdapter.parseJSONFile();

        SharedPreferences printSettingPrefs = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        String nameStr = null;
        String printerIp = null;
        if (printSettingPrefs != null) {
            nameStr = printSettingPrefs.getString("PRINTER_NAME", null);
            printerIp = printSettingPrefs.getString("PRINTER_IP", null);
        }
        String deviceID;
        // A missing name, or one under four characters, uses the "DEFAULT" menu data; "AB" becomes
        // DEFAULT, while a four-character or longer name is used as the device ID as it is.
        if (nameStr == null || nameStr.length() < 4) {
            deviceID = "DEFAULT";
        } else {
            deviceID = nameStr;
        }

        boolean isSupport = false;
        ArrayList<IconTextArrayItem> menuList = dataAdapter.MenuListfordeviceID(deviceID, 0, mContext);
        for (int i=0; i<menuList.size(); i++) {
            IconTextArrayItem item = menuList.get(i);
            if (item == null) { continue; }
            if (item.menuId != 0) {
                if (item.menuId == R.string.FunctionName_Creative_Collage && function == 1) {
                    isSupport = true;
                } else if (item.menuId == R.string.FunctionName_Creative_DesignPaper && function == 2) {
                    isSupport = true;
                } else if (item.menuId == R.string.FunctionName_Creative_IdPhoto && function == 3) {
                    isSupport = true;
                } else if (item.menuId == R.string.FunctionName_Creative_DiscLabel && function == 4) {
                    isSupport = true;
                } else if (item.menuId == R.string.FunctionName_Creative_Coloring && function == 5) {
                    isSupport = true;
                } else if (item.menuId == R.string.FunctionName_Creative_Letter && function == 6) {
                    isSupport = true;
                } else if (item.menuId == R.string.FunctionName_Creative_PhotoBook && function == 7) {
                    isSupport = true;
                } else if (item.menuId == R.string.FunctionName_Creative_SyntheticSheet && function == 8 && !isUsbPrinter(printerIp)) {
                    isSupport = true;
                }
            }
        }
        return isSupport;
    }

    /**
     * Opens maintenance with no preset printer. Used when onResume replays a deferred menu-data
     * launch.
     */
    private void goToPrinterSearch() {
        Intent intent = new Intent(requireActivity(), MaintainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        maintenanceLauncher.launch(intent);
    }

    /**
     * Handles printer info stored under "ShareSetting". If the printer supports any function, its
     * five keys are copied into "PrintSetting"; otherwise an unsupported-printer dialog is shown.
     * ShareSetting is then cleared, so each share is processed once.
     */
    private void checkAppShare() {
        // Get share info
        String[] shareInfo = getPrinterInfo("ShareSetting");
        if (shareInfo != null) {
            // Supported means at least one item has showMenu set. makeMenu sets the flag from the
            // ShareSetting device data, even on entries it later prunes.
            List<IconTextArrayItem> menuList = makeMenu("ShareSetting");
            boolean isSupported = false;
            if (menuList != null) {
                for (IconTextArrayItem item : menuList) {
                    if (item.showMenu) {
                        isSupported = true;
                        break;
                    }
                }
            }

            if (isSupported) {
                SharedPreferences printSettingPrefs = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
                if (printSettingPrefs != null) {
                    SharedPreferences.Editor editor = printSettingPrefs.edit();
                    if (editor != null) {
                        editor.putString("PRINTER_NAME", shareInfo[0]);
                        editor.putString("PRINTER_IP", shareInfo[1]);
                        editor.putString("PRINTER_ID", shareInfo[2]);
                        editor.putString("PRINTER_SERIAL", shareInfo[3]);
                        editor.putString("PRINTER_COMMON_DEVICE_NAME", shareInfo[4]);
                        editor.apply();
                    }
                }
            } else {
                // A pending shared function is dropped; instead, the dialog's OK button resumes
                // the startup chain.
                if(isNeedOpenFunction) {
                    isNeedOpenFunction = false;
                    isNeedDisplayAnnouncement = true;
                }
                showNotSupportedPrinterDialog(shareInfo[0]);
            }

            // Clear share info
            SharedPreferences shareSettingPrefs = requireActivity().getSharedPreferences("ShareSetting", Context.MODE_PRIVATE);
            // Clearing happens on both outcomes, so the next resume does not show the dialog
            // again.
            if (shareSettingPrefs != null) {
                SharedPreferences.Editor editor = shareSettingPrefs.edit();
                if (editor != null) {
                    editor.clear().apply();
                }
            }
        }
    }

    /**
     * Returns name, IP, ID, serial and common device name from the given preferences file, or null
     * when no name is stored. Entries after the name may still be null.
     */
    private String[] getPrinterInfo(String shared_preferences) {
        String[] info = null;
        SharedPreferences printSettingPrefs = requireActivity().getSharedPreferences(shared_preferences, Context.MODE_PRIVATE);
        if (printSettingPrefs != null) {
            String nameStr = printSettingPrefs.getString("PRINTER_NAME", null);
            String ip = printSettingPrefs.getString("PRINTER_IP", null);
            String id = printSettingPrefs.getString("PRINTER_ID", null);
            String serial = printSettingPrefs.getString("PRINTER_SERIAL", null);
            String commonName = printSettingPrefs.getString("PRINTER_COMMON_DEVICE_NAME", null);
            if (nameStr != null) {
                info = new String[]{nameStr, ip, id, serial, commonName};
            }
        }
        return info;
    }

    /**
     * Polling stops before the fragment pauses. isActivityActive turns false so that backend
     * callbacks defer their launches.
     */
    @Override
    public void onPause() {
        stopMaintainTask();
        super.onPause();
        isActivityActive = false;
    }

    @Override
    public void onStop() {
        // Also called on stop; the second call does nothing because onPause already nulled the
        // task.
        stopMaintainTask();
        super.onStop();
    }

    private void stopMaintainTask() {
        if (maintainTask != null) {
            maintainTask.statusPorlingStop();
            maintainTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The only value saved here; onViewStateRestored reads it back.
        outState.putBoolean(SEARCH_PRINTER_STATUS, isSearchPrinterEnd);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isSearchPrinterEnd = savedInstanceState.getBoolean(SEARCH_PRINTER_STATUS);
        }
    }

    /**
     * Clears the via-home flag that onResume sets, then returns false.
     */
    @Override
    public boolean onBackPressed() {
        EpLog.d(TAG, "");
        EpApp.setViaHome(false);
        return false;
    }

    @Override
    public void onDestroy() {
        EpLog.d(TAG, "");
        super.onDestroy();
        EpApp.setViaHome(false);
    }

    /**
     * On an orientation or size change, the banner reloads for the new orientation and the grid
     * margins are recomputed from the new width.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        updateWebView();
        updateMenu();
    }

    /**
     * The information item opens SupportActivity. Every item still passes through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Menu_Show_Information) {
            GaSendTapData("Home-Info");
            Intent intent = new Intent(requireActivity(), SupportActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_menu, menu);
    }

    /**
     * Rebuilds the grid. Each side margin is 10% of the display width, truncated: 1080 px gives
     * 108 px per side. The inner adapter is created once and then given fresh items, but a new
     * wrapping adapter is set on every call. The grid uses three columns with 3 dp spacing.
     */
    private void updateMenu() {
        Point displaySize = DevI.getDefaultDisplaySize(requireActivity());
        int displayWidth = displaySize.x;
        int displayHeight = displaySize.y;

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) menulist.getLayoutParams();
        int margin = (int)(displayWidth * 0.1);
        mlp.setMargins(margin, 0, margin, 0);
        menulist.setLayoutParams(mlp);

        List<IconTextArrayItem> mItems = makeMenu("PrintSetting");

        if (adapter == null){
            adapter = new IconTextArrayAdapter(requireActivity(), R.layout.menu_item_btn, mItems, menulist, mWebView);
        }else{
            adapter.updateItems(mItems);
        }

        menulist.setAdapter(new AsymmetricGridViewAdapter<IconTextArrayItem>(requireActivity(), menulist, adapter));
        menulist.setRequestedColumnCount(3);
        menulist.setRequestedHorizontalSpacing(Utils.dpToPx(requireActivity(), 3));
        menulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // The item is taken from the inner adapter by position.
                IconTextArrayItem item = (IconTextArrayItem) adapter.getItem(position);
                if (item != null) {
                    // Enabled items are dispatched by comparing resolved titles
                    // case-insensitively. Disabled items explain the problem: with no printer, a
                    // dialog whose OK opens maintenance; otherwise the not-supported dialog.
                    if (item.showMenu) {
                        if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_Collage))) {
                            onClickCollage();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_DiscLabel))) {
                            onClickCDDVD();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_Coloring))) {
                            onClickColoring();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_Letter))) {
                            onClickForm();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_SyntheticSheet))) {
                            onClickSheet();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_PhotoBook))) {
                            onClickPhotoBook();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_DesignPaper))) {
                            onClickDesignPaper();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_IdPhoto))) {
                            onClickIdPhoto();
                        } else if (getString(item.menuId).equalsIgnoreCase(getString(R.string.FunctionName_Creative_IDCard))){
                            onClickIdCard();
                        }
                    } else {
                        if(!isPrinterSetup()){
                            showNoPrinterDialog();
                        }else {
                            showNotSupportedFunctionDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the function list for the printer named in the given preferences file. It starts with
     * nine entries in menuFuncPos order, all with disabled images. Each matching item in the
     * device's menu data enables its entry and swaps in that item's image. Synthetic sheet is
     * enabled only when the IP is not "USB".
     */
    protected List<IconTextArrayItem> makeMenu(String sharedPref) {
        // The order of these adds must match the indices in menuFuncPos, because entries are
        // looked up by those positions.
        List<IconTextArrayItem> mItems = new ArrayList<IconTextArrayItem>();
        mItems.add(new IconTextArrayItem(R.drawable.image_collage_disabled, R.string.FunctionName_Creative_Collage, ""));
        mItems.add(new IconTextArrayItem(R.drawable.image_designpaper_disabled, R.string.FunctionName_Creative_DesignPaper, ""));
        mItems.add(new IconTextArrayItem(R.drawable.image_idphoto_disabled, R.string.FunctionName_Creative_IdPhoto, ""));
        mItems.add(new IconTextArrayItem(R.drawable.image_disclabel_disabled, R.string.FunctionName_Creative_DiscLabel, ""));
        mItems.add(new IconTextArrayItem(R.drawable.image_idcard_disabled,R.string.FunctionName_Creative_IDCard,""));
        mItems.add(new IconTextArrayItem(R.drawable.image_coloring_disabled, R.string.FunctionName_Creative_Coloring, ""));
        mItems.add(new IconTextArrayItem(R.drawable.image_letter_disabled, R.string.FunctionName_Creative_Letter, ""));
        mItems.add(new IconTextArrayItem(R.drawable.image_photobook_disabled, R.string.FunctionName_Creative_PhotoBook, ""));
        mItems.add(new IconTextArrayItem(R.drawable.image_syntheticsheet_disabled, R.string.FunctionName_Creative_SyntheticSheet, ""));

        MenudataAdapter dataAdapter = new MenudataAdapter();
        Context context = requireActivity().getApplicationContext();
        dataAdapter.setContext(context);
        dataAdapter.parseJSONFile();
        SharedPreferences printSettingPrefs = requireActivity().getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        String nameStr = null;
        String printerIp = null;
        if (printSettingPrefs != null) {
            nameStr = printSettingPrefs.getString("PRINTER_NAME", null);
            printerIp = printSettingPrefs.getString("PRINTER_IP", null);
        }
        String deviceID;
        // Same device-ID rule as checkSharedFunctionSupport: a name under four characters, or
        // none, maps to "DEFAULT".
        if (nameStr == null || nameStr.length() < 4) {
            deviceID = "DEFAULT";
        } else {
            deviceID = nameStr;
        }

        ArrayList<IconTextArrayItem> menuList = new ArrayList<IconTextArrayItem>();
        // Only the entries matched in this loop go into menuList, and the pruning below relies on
        // that list.
        ArrayList<IconTextArrayItem> deviceMenuList = dataAdapter.MenuListfordeviceID(deviceID, 0, mContext);

        for (int i=0; i<deviceMenuList.size(); i++) {
            IconTextArrayItem item = deviceMenuList.get(i);
            if (item == null) { continue; }
            if (item.menuId != 0) {
                if(item.menuId == R.string.FunctionName_Creative_Collage){
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_COLLAGE.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                } else if(item.menuId == R.string.FunctionName_Creative_DiscLabel){
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_DISKLABEL.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                }else if(item.menuId == R.string.FunctionName_Creative_Coloring){
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_COLORING.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                } else if(item.menuId == R.string.FunctionName_Creative_Letter){
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_LETTER.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                }else if(item.menuId == R.string.FunctionName_Creative_SyntheticSheet){
                    if(!isUsbPrinter(printerIp)){
                        IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_SYNTHETICSHEET.getPos());
                        targetItem.imageID = item.imageID;
                        targetItem.showMenu = true;
                        menuList.add(item);
                    }
                }else if(item.menuId == R.string.FunctionName_Creative_PhotoBook) {
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_PHOTOBOOK.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                }else if(item.menuId == R.string.FunctionName_Creative_DesignPaper) {
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_DESIGNPAPER.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                }else if(item.menuId == R.string.FunctionName_Creative_IdPhoto) {
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_IDPHOTO.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                }else if(item.menuId == R.string.FunctionName_Creative_IDCard){
                    IconTextArrayItem targetItem = mItems.get(menuFuncPos.CREATIVE_IDCARD.getPos());
                    targetItem.imageID = item.imageID;
                    targetItem.showMenu = true;
                    menuList.add(item);
                }
            }
        }

        if ("FC".equals("FFE")) {
            mItems.get(menuFuncPos.CREATIVE_COLLAGE.getPos()).imageID = R.drawable.image_collage;
            mItems.get(menuFuncPos.CREATIVE_COLLAGE.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_DESIGNPAPER.getPos()).imageID = R.drawable.image_designpaper;
            mItems.get(menuFuncPos.CREATIVE_DESIGNPAPER.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_IDPHOTO.getPos()).imageID = R.drawable.image_idphoto;
            mItems.get(menuFuncPos.CREATIVE_IDPHOTO.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_DISKLABEL.getPos()).imageID = R.drawable.image_disclabel;
            mItems.get(menuFuncPos.CREATIVE_DISKLABEL.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_IDCARD.getPos()).imageID = R.drawable.image_idcard;
            mItems.get(menuFuncPos.CREATIVE_IDCARD.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_COLORING.getPos()).imageID = R.drawable.image_coloring;
            mItems.get(menuFuncPos.CREATIVE_COLORING.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_LETTER.getPos()).imageID = R.drawable.image_letter;
            mItems.get(menuFuncPos.CREATIVE_LETTER.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_PHOTOBOOK.getPos()).imageID = R.drawable.image_photobook;
            mItems.get(menuFuncPos.CREATIVE_PHOTOBOOK.getPos()).showMenu = true;
            mItems.get(menuFuncPos.CREATIVE_SYNTHETICSHEET.getPos()).imageID = R.drawable.image_syntheticsheet;
            mItems.get(menuFuncPos.CREATIVE_SYNTHETICSHEET.getPos()).showMenu = true;
        } else {
            // Pruning happens only when "PrintSetting" holds a printer, even if makeMenu was given
            // another file. Without one, all nine entries stay, and the disabled ones lead to the
            // no-printer dialog when tapped.
            String[] myPrinter = getPrinterInfo("PrintSetting");
            if (myPrinter != null) {
                int mitemSize = mItems.size();
                int menulistSize = menuList.size();
                int listHit = menuList.size() - 1;
                int[] hitNumber = new int[menuList.size()];
                int hitIndex = 0;
                // First pass: walking from the last index down, records each mItems index whose
                // menuId appears in menuList, so hitNumber comes out in descending order. With an
                // empty menuList, listHit is -1 and nothing is recorded.
                for (int i = (mitemSize-1); i >= 0; i--) {
                    if (!(listHit < 0)) {
                        for (int v = 0; v < menulistSize; v++) {
                            if (mItems.get(i).menuId == menuList.get(v).menuId) {
                                hitNumber[hitIndex++] = i;
                            }
                        }
                    }
                }
                int mItemSize = mItems.size();
                int[] intArray = new int[mItemSize];
                for (int i = 0; i < mItemSize; i++) {
                    intArray[i] = i;
                }

                // Second pass walks downward and keeps an entry only when its index equals the
                // next recorded hit. Removing from the end keeps the lower indices valid. Example:
                // menuList holds collage and coloring, so hitNumber is [5, 0]; indices 8 to 6 are
                // removed, 5 is kept, 4 to 1 are removed and 0 is kept, leaving [collage,
                // coloring].
                int hitCount = 0;
                for (int i = mItemSize - 1; i >= 0; i--) {
                    if (hitCount < menuList.size()) {
                        if (intArray[i] == hitNumber[hitCount]) {
                            hitCount++;
                        } else {
                            mItems.remove(i);
                        }
                    } else {
                        // Once every hit has been matched, all remaining lower entries are
                        // removed; with an empty menuList, every entry goes.
                        mItems.remove(i);
                    }
                }
            }
        }
        return mItems;
    }

    /**
     * Each function handler follows the same pattern: ignore the tap while one is in flight, log a
     * tap label, reset print options and saved photo data, then open the function. Disc label
     * opens through CollagePrint rather than a launcher here, so onResume is what clears the tap
     * guard.
     */
    public void onClickCDDVD() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;
        GaSendTapData("Home-CD/DVD");
        clear_printSetting();
        clear_savePath_settingPhoto();
        CollagePrint.launchDiscLabelMode(requireActivity(), REQUEST_FUNCTION, 1);
    }

    /**
     * The synthetic sheet screen goes through requestFunctionLauncher, so its terminate result can
     * close the activity.
     */
    public void onClickSheet() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;
        GaSendTapData("Home-GreetingCard");
        clear_printSetting();
        clear_savePath_settingPhoto();
        Intent intent = new Intent(requireActivity().getBaseContext(), ActivityMain.class);
        requestFunctionLauncher.launch(intent);
    }

    /**
     * The stationery screen is launched first; the CollagePrint stationery-mode call follows the
     * launch request.
     */
    public void onClickForm() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;
        GaSendTapData("Home-Stationery");
        clear_printSetting();
        clear_savePath_settingPhoto();
        Intent intent = new Intent(requireActivity().getBaseContext(), PersonalStationeryPrintHome.class);
        requestFunctionLauncher.launch(intent);
        CollagePrint.launchStationeryMode();
    }

    /**
     * Coloring book follows the same launcher pattern, with the CollagePrint coloring mode call
     * made after the launch request.
     */
    public void onClickColoring() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;
        GaSendTapData("Home-ColoringBook");
        clear_printSetting();
        clear_savePath_settingPhoto();
        Intent intent = new Intent(requireActivity().getBaseContext(), ColoringBookPrintActivityViewImageSelect.class);
        requestFunctionLauncher.launch(intent);
        CollagePrint.launchColoringBookMode();
    }

    /**
     * CollagePrint builds the photo book intent, and photoBookLauncher clears the tap guard on
     * return.
     */
    public void onClickPhotoBook() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;
        GaSendTapData("Home-PhotoBook");
        clear_printSetting();
        clear_savePath_settingPhoto();
        Intent intent = CollagePrint.launchPhotoBookMode(requireActivity(), REQUEST_FUNCTION, 1);
        photoBookLauncher.launch(intent);
    }

    /**
     * Reached from the banner links. It opens the setup-navigation page in an external viewer and
     * leaves print options untouched.
     */
    public void onClickEpsonSetupNavi() {
        if(bMenuItemClicked) { return; }
        bMenuItemClicked = true;

        GaSendTapData("Home-Gallery");
        Uri uri = buildEpsonSNUrl();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        EpLog.i(uri.toString());
    }

    /**
     * The query carries DeviceID (the stored printer name, or empty), EXE=Creative and PINF=fun.
     * The host is written into the path string after the scheme, so the built URI text is the
     * scheme followed by that path and the encoded query.
     */
    private Uri buildEpsonSNUrl() {
        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .path("//support.vendor.example/dvc_sn/");

        final String KEY_MODEL_NAME = "DeviceID";
        final String KEY_APP_CODE = "EXE";
        final String VAL_APP_CODE = "Creative";
        final String KEY_OS_ENV = "PINF";
        final String VAL_OS_ENV = "fun";

        builder.appendQueryParameter(KEY_MODEL_NAME, getPrinterName());
        builder.appendQueryParameter(KEY_APP_CODE, VAL_APP_CODE);
        builder.appendQueryParameter(KEY_OS_ENV, VAL_OS_ENV);

        return builder.build();
    }

    /**
     * Uses the EpApp application context. A missing name defaults to "InkjetCommon", and both that
     * default and a stored "InkjetCommon" become "", so DeviceID is sent empty.
     */
    private String getPrinterName(){
        Context context = EpApp.getAppContext();
        SharedPreferences printSettingPrefs  = context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        String modelName  = printSettingPrefs.getString("PRINTER_NAME", "InkjetCommon");
        if(modelName.equals("InkjetCommon")){
            modelName = "";
        }
        return modelName;
    }

    /**
     * Collage opens through CollagePrint without a launcher, so the tap guard is cleared when home
     * resumes.
     */
    public void onClickCollage() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;

        GaSendTapData("Home-Collage");
        clear_printSetting();
        clear_savePath_settingPhoto();
        CollagePrint.launchCollageMode(requireActivity(), REQUEST_FUNCTION, 1);
    }

    /**
     * Design paper uses the same pattern, with CollagePrint given only the request code.
     */
    public void onClickDesignPaper() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;

        GaSendTapData("Home-DesignPaper");
        clear_printSetting();
        clear_savePath_settingPhoto();
        CollagePrint.launchDesignPaperMode(requireActivity(), REQUEST_FUNCTION);
    }

    /**
     * The ID photo handler follows the collage pattern.
     */
    public void onClickIdPhoto() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;

        GaSendTapData("Home-PhotoID");
        clear_printSetting();
        clear_savePath_settingPhoto();
        CollagePrint.launchIdPhotoMode(requireActivity(), REQUEST_FUNCTION, 1);
    }

    /**
     * The ID card handler follows the collage pattern. checkSharedFunctionSupport has no number
     * for this function.
     */
    public void onClickIdCard() {
        if (bMenuItemClicked) { return ; }
        bMenuItemClicked = true;

        GaSendTapData("Home-IDCard");
        clear_printSetting();
        clear_savePath_settingPhoto();
        CollagePrint.launchIdCardMode(requireActivity(), REQUEST_FUNCTION, 1);
    }

    /**
     * Case-sensitive exact match on "USB"; a null IP gives false.
     */
    private boolean isUsbPrinter(String printerIp){
        if("USB".equals(printerIp)){
            return  true;
        }
        return false;
    }

    /**
     * Non-cancelable dialog titled with the printer name. Its message is formatted with the app
     * name using Locale.US. OK dismisses it and, if flagged, resumes the startup chain.
     */
    public void showNotSupportedPrinterDialog(String printerName) {
        final AlertCustomDialog.Builder builder = new AlertCustomDialog.Builder(requireActivity());
        builder.setCancelable(false);
        builder.setTitle(printerName);

        String msg_nw_not_supported = getString(R.string.creative_main_error_not_supprted_printer);
        String exe_name = getString(R.string.app_name);
        msg_nw_not_supported = String.format(Locale.US, msg_nw_not_supported, exe_name);
        builder.setMessage(msg_nw_not_supported);

        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(isNeedDisplayAnnouncement) {
                    isNeedDisplayAnnouncement = false;
                    startBackendInformation();
                }
            }
        });
        builder.show();
    }

    /**
     * Non-cancelable. Like the printer dialog, OK resumes the startup chain only when
     * isNeedDisplayAnnouncement is set.
     */
    public void showNotSupportedFunctionDialog() {
        new AlertCustomDialog.Builder(requireActivity())
                .setCancelable(false)
                .setMessage(getString(R.string.creative_main_error_not_supprted_function))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(isNeedDisplayAnnouncement) {
                            isNeedDisplayAnnouncement = false;
                            startBackendInformation();
                        }
                    }
                })
                .show();
    }

    /**
     * OK leads straight to printer selection through onMaintainButtonClick.
     */
    public void showNoPrinterDialog() {
        new AlertCustomDialog.Builder(requireActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.printer_not_set_error))
                .setMessage(getString(R.string.creative_main_error_not_set_printer))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onMaintainButtonClick();
                    }
                })
                .show();
    }

    /**
     * True only when a name is stored and it differs from the str_lbl_title_scan text; a stored
     * name equal to that text counts as no printer.
     */
    private boolean isPrinterSetup() {
        boolean ret = false;
        SharedPreferences preferences = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        if (preferences != null) {
            String name = preferences.getString("PRINTER_NAME", null);
            if (name != null) {
                if (!name.equals(getResources().getString(R.string.str_lbl_title_scan))) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Shows progress and asks the backend for notices, using one parameter built from the context.
     * New notices are stored and the information screen opens now or is deferred. No notices or a
     * failure both skip to the update-info step.
     */
    private void startBackendInformation() {
        progressLyt.showProgress(requireActivity().getSupportFragmentManager());
        BackendInfoParam backendInfoParam = new BackendInfoParam(mContext);
        ArrayList<BackendInfoParam> params = new ArrayList<>(Arrays.asList(backendInfoParam));
        new BackendInfoExecution(mContext, params, true, new BackendInfoExecution.IBackendInfoCallback() {
            @Override
            public void onNewNotification(ArrayList<BackendServerData.BackendInfoData> infoData) {
                backendFunction = BackendFunction.BACKEND_INFORMATION;
                mInformationArray.clear();
                mInformationArray.addAll(infoData);
                // start information activity
                if (isActivityActive) {
                    isPendingStartActivity = false;
                    goToInformationActivity();
                } else {
                    isPendingStartActivity = true;
                }
            }

            @Override
            public void onEmptyNotification() {
                createUpdateInfoJsonFile();
            }

            @Override
            public void onFailed() {
                createUpdateInfoJsonFile();
            }
        }).execute();
    }

    /**
     * Opens the information screen in "boot" view mode with the stored notices. guidanceLauncher
     * continues the chain when it returns.
     */
    private void goToInformationActivity() {
        if (!mInformationArray.isEmpty()) {
            Intent intent = new Intent(requireActivity(), BackendInfoActivity.class);
            intent.putExtra("backend.info.view.mode.bundle.key", "backend.view.mode.boot");
            intent.putExtra("backend.info.bundle.key", mInformationArray);
            guidanceLauncher.launch(intent);
        }
    }

    /**
     * Clears the tap guard and creates the download folders. It copies the bundled
     * updateinfo_sd.json only when the file is absent, so an existing file is kept. An IOException
     * is only printed, and the chain still goes on to the notification permission request.
     */
    private void createUpdateInfoJsonFile() {
        bMenuItemClicked = false;
        try {
            // Create download folders
            EpFile.createFolder(ContentManager.LOCAL_DOWNLOAD_PATH);
            EpFile.createFolder(ContentManager.LOCAL_DOWNLOAD_TEMP_PATH);

            String createPath = ContentManager.LOCAL_DOWNLOAD_PATH + "/updateinfo_sd.json";
            if (!new File(createPath).exists()) {
                // copy updateinfo_sd.json
                String assetsPath = "download/updateinfo_sd.json";
                EpFileCP.copyFromAssets(assetsPath, createPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Get permission for push notification
        mNotifPermissionHelper.requestNotificationPermission();
    }

    /**
     * Both permission outcomes reach checkUpdateContent; only a grant first initializes push
     * notifications.
     */
    @Override
    public void onNotificationGranted() {
        PushNotifManager.initPushNotif(requireActivity().getApplicationContext());
        checkUpdateContent();
    }

    @Override
    public void onNotificationDenied() {
        checkUpdateContent();
    }

    /**
     * Acts only while CollagePrint flags content copying as needed. copyContents reports back
     * through callbacks: an ask-download callback leads to a confirmation, a download, and a
     * success or failure dialog; an ask-update callback can open the app's store page; the
     * load-layout callback does nothing.
     */
    private void checkUpdateContent() {
        if (CollagePrint.getInstance(false).isNeedCopyContent()) {
            CollagePrint.getInstance(false).copyContents(progressLyt, mContext, new CollagePrint.CheckContentUpdateResult() {

                public void addOnListenerLoadLayout() {
                }

                @Override
                public void addOnListenerAskDownload() {
                    CollagePrint.getInstance(false).AlertDialog_AskDownload(mContext, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CollagePrint.getInstance(false).contentsDownloadUpdateData(mContext, new CollagePrint.ContentUpdateResult() {
                                        @Override
                                        public void addOnListenerSuccess() {
                                            CollagePrint.getInstance(false).AlertDialog_DownloadSuccess(mContext, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }

                                        @Override
                                        public void addOnListenerFailure() {
                                            CollagePrint.getInstance(false).AlertDialog_DownloadError(mContext, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                }

                @Override
                public void addOnListenerAskUpdate() {

                    CollagePrint.getInstance(false).AlertDialog_AskAppUpdate(mContext,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // ストアに飛ばす
                                    Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                                    // The market scheme with this app's own package name opens its
                                    // listing in the installed store app.
                                    updateIntent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
                                    startActivity(updateIntent);
                                    dialog.dismiss();
                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    /**
     * Tracking calls are skipped while the tracker is null.
     */
    private void GaSendTapData(String taplabel){
        if(mGaTrackerData != null){
            mGaTrackerData.sendTapData(mContext, taplabel);
        }
    }

    /**
     * Picks the screen label from the tracker's share-launch data. It stays "Home-STANDARD" when
     * there is no such data or no known source matches.
     */
    private void GaSendScreenData() {
        if (mGaTrackerData != null) {
            String actionLabel = "Home-STANDARD";
            GaTrackerData.GaLaunchData launch = mGaTrackerData.getLaunchDataShare();
            if (launch != null) {
                if (mGaTrackerData.isLaunchDataShare_iPrint(launch)) {
                    actionLabel = "Home-IPRINT";
                } else if (mGaTrackerData.isLaunchDataShare_SetupNavi(launch)) {
                    actionLabel = "Home-SETUPNAVI";
                } else if (mGaTrackerData.isLaunchDataShare_SmartPanel(launch)) {
                    actionLabel = "Home-SMARTPANEL";
                }
            }
            mGaTrackerData.sendScreenData(mContext, actionLabel);
        }
    }

    private void GaSendLaunchData(GaTrackerData.GaLaunchData launchData){
        if(mGaTrackerData != null){
            mGaTrackerData.sendLaunchDataStandard(mContext, launchData);
        }
    }

    /**
     * Non-cancelable, so the user must press OK, which continues the startup chain with backend
     * information.
     */
    private void alertDialog_NotEnoughDiskSpace() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setMessage(R.string.str_not_enough_disk_space);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startBackendInformation();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Main-looper handler passed to MaintainTask in onResume. what 0 carries a String[] whose
     * first element becomes the status text. what 1 swaps both labels for the no-printer texts.
     * Other codes are ignored, and every message is reported as handled.
     */
    protected Handler mStatusHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // printer status update
                    String statusArray[] = (String[]) msg.obj;
                    if (printerStatusTextView != null) {
                        printerStatusTextView.setText(statusArray[0]);
                    }
                    break;
                case 1:
                    // printer not reachable
                    if (printerTextView != null && printerStatusTextView != null) {
                        printerTextView.setText(getString(R.string.str_lbl_title_scan_top_menu));
                        printerStatusTextView.setText(getString(R.string.str_no_printer_top_menu));
                    }
                    makeMenu("PrintSetting");
                    break;
            }
            return true;
        }
    });

    /**
     * Required by BottomNavFragmentInterface; selecting this tab triggers no work here.
     */
    @Override
    public void onTabSelected() {
    }

    /**
     * Index of each function in the list that makeMenu builds. The values must follow the order of
     * its mItems.add calls, from 0 for collage up to 8 for synthetic sheet.
     */
    private enum menuFuncPos{
        CREATIVE_COLLAGE(0),
        CREATIVE_DESIGNPAPER(1),
        CREATIVE_IDPHOTO(2),
        CREATIVE_DISKLABEL(3),
        CREATIVE_IDCARD(4),
        CREATIVE_COLORING(5),
        CREATIVE_LETTER(6),
        CREATIVE_PHOTOBOOK(7),
        CREATIVE_SYNTHETICSHEET(8);

        private final int pos;

        menuFuncPos(int pos) {
            this.pos = pos;
        }
        public int getPos() {
            return pos;
        }
    };
}
