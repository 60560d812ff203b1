/*
 * Shows one printer's status, ink levels and maintenance actions, with the printer library called
 * on worker threads that report back through a main-thread Handler. onCreate takes the printer
 * from the intent extras or opens the printer search. onResume starts a load thread that
 * initializes the driver, probes the printer by id (retrying every 4 s until success or
 * cancellation) and posts UPDATE_SELECTED_PRINTER. updateSelectedPrinter sets the printer and
 * starts a status polling thread; its results reach updateStatus, createInkView and the button
 * states through UPDATE_STT and UPDATE_INK. Head cleaning and nozzle check run on a third thread,
 * and onPause, onStop and back press stop the threads through statusPorlingStop.
 */
package com.epson.mobilephone.creative.common.maintain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.maintain.EPS_INK_INFO;
import com.epson.mobilephone.common.maintain.MaintainPrinter;
import com.epson.mobilephone.common.wifidirect.MacAddrUtils;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.backend.BackendMenuDataExecution;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.printsetting.CommonDataKinds;
import com.epson.mobilephone.creative.common.printsetting.SearchPrinterScr;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.DevI;
import com.epson.sd.common.util.Dlg;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;

import java.util.Locale;

/**
 * Serves as its own click listener for the printer row, buy ink, head clean, nozzle check and
 * printer setting views; the static MaintainPrinter below is the state every thread and handler
 * case reads.
 */
public class MaintainActivity extends ActivityIACommon implements CommonDefine, View.OnClickListener, MediaInfo {
    /**
     * Identity of the selected printer, taken from the "myprinter" extra or a search result; an
     * empty printerId or printerName makes the load thread report that no printer is selected.
     */
    protected String printerName = "";
    protected String printerId = "";
    protected String printerIp = "";
    protected String printerSerial = "";
    protected String printerCommonDevicename = "";
    protected Display mDisplay;

    public static final String TAG = "MAINTAIN";
    /**
     * Passed together to EpPref.getPrefBoolean in onCreate to fill isResearchScanner.
     */
    public static final String SCAN_REFS_SETTINGS_RESEACH = "SCAN_REFS_SETTINGS_RESEACH";
    public static final String SCAN_REFS_USED_SCANNER_PATH = "epson.scanner.SelectedScanner";
    /**
     * Status title and detail are written by updateStatus, handlerError and setNoPrinterView.
     */
    protected TextView mTvPrinterName, mTvPrinterStatus, mTvPrinterStatusDetail;
    /**
     * Holds one inflated row per cartridge; createInkView rebuilds it and communication errors
     * empty it.
     */
    protected LinearLayout mInkView;
    /**
     * customPro is shown while a maintenance command runs and mLoadConPro while the printer is
     * probed; cancelling sets each to null, so the next show builds a new dialog.
     */
    protected Dialog customPro;
    protected Dialog mLoadConPro;
    /**
     * One thread per job: probing (load config), status polling, and a maintenance command.
     */
    protected Thread mLoadConfigThread;
    protected Thread mBackGround;
    protected Thread mDoMaintainThread;
    /**
     * Status array from the printer library, assigned only in isPrinterReady; index 0 is compared
     * with status codes and index 1 with error codes.
     */
    protected int[] mPrinterStatus;
    protected EPS_INK_INFO mInkInfor;
    protected LinearLayout mBuyInkView;
    private ProgressDialog mProgressDialog;
    protected LinearLayout mHeadCleanView, mNozzleCheckView, mPrinterSettingView;
    private View mPrinterSettingSeparator;
    protected TextView mHeadCleanText, mNozzleCheckText, mPrinterSettingText;
    /**
     * Static, so it is shared by every instance of this activity and survives between them;
     * onCreate creates it only while it is null.
     */
    public static MaintainPrinter mPrinter;
    /**
     * Bundle key under which PROBE_ERROR messages carry the probe error code.
     */
    public static final String PROBE_RESULT = "PROBE_ERROR";
    protected boolean isGotError = false;
    /**
     * Ends the probe retry loop in the load thread; startLoadConThread clears it, and
     * onPrinterClick, endLoadConThread and statusPorlingStop set it.
     */
    protected boolean mIsCancelProbe = false;
    protected boolean mStartSearch = false;

    /**
     * Shared preferences file read by getPrinterName and getPrinterLanguage and written with
     * RE_SEARCH after a new printer is picked.
     */
    public static final String PREFS_NAME = "PrintSetting";
    /**
     * Values of Message.what handled by mUiHandler.
     */
    public static final int MAINTAIN_START = 0;
    public static final int MAINTAIN_OK = 1;
    public static final int UPDATE_STT = 2;
    public static final int UPDATE_INK = 3;
    public static final int HANDLE_ERROR = 4;
    /**
     * Lowest count of one-second status polls that performMaintain makes after a command, unless
     * the printer reports an error.
     */
    public static final int DELAY_TIME_MAINTAIN = 10;

    public static final int UPDATE_SELECTED_PRINTER = 5;
    public static final int START_LOADCONFIG = 6;
    public static final int PROBE_ERROR = 7;
    public static final int GET_PRINTER_NAME = 8;
    public static final int NO_PRINTER_NAME = 9;
    public static final int CLEANING_ERROR = 10;
    public static final int UPDATE_MAINTENANCE_LABEL = 11;
    public static final int ON_BACKPRESSED = 12;
    /**
     * Per-cartridge status that createInkView answers by hiding the level bar.
     */
    public static final int EPS_INK_NOREAD = -4;
    /**
     * Driver arguments: communication mode for doInitDriver, probe mode and timeout for
     * doProbePrinter, the language value that shows head cleaning and nozzle check, and the
     * cleaning command code.
     */
    public static final int EPS_COMM_BID = 2;
    public static final int EPS_PRB_BYID = 1;
    public static final int EPS_LANG_ESCPR = 1;
    public static final int EPS_MNT_CLEANING = 2;
    public static final int EPS_SEARCH_TIMEOUT = 15;
    public static final int DIALOG_PROGRESS = 1;

    /**
     * Loop flag of the status polling thread; endBackGroundThread clears it.
     */
    protected boolean mIsStillUpdate = true;
    protected boolean mHavePrinter = false;

    protected boolean isResearchScanner = false;
    /**
     * Set by statusPorlingStop and by back in a progress dialog; the load thread exits when it
     * finds it set after its first 500 ms sleep, and showLoadConPro then builds no new dialog.
     * onResume clears it right after starting the load thread.
     */
    protected boolean mIsStop = false;
    /**
     * Gates the nozzle check command and its text color; updateSelectedPrinter sets it to true.
     */
    protected Boolean mIsNozzleCheckEnable = true;

    /**
     * 0 when the printer was set and is reachable, -1 otherwise; UPDATE_MAINTENANCE_LABEL enables
     * the maintenance buttons only at 0.
     */
    protected int escprSetPrinterSuccessed = -1;
    /**
     * Error codes compared with mPrinterStatus[1] or with the result of a maintenance command.
     */
    public static final int EPS_PRNERR_INKOUT = 6;
    public static final int EPS_PRNERR_COMM = 102;
    public static final int EPS_PRNERR_CEMPTY = 103;
    public static final int EPS_PRNERR_CFAIL = 104;
    public static final int EPS_PRNERR_DISABEL_CLEANING = 108;
    public static final int ACTION_PICK_PRINTER = 1;

    protected Context mContext = null;

    /**
     * Message the load thread posts right after driver initialization; START_LOADCONFIG shows the
     * loading dialog.
     */
    protected int mStartLoadConfigMessage = START_LOADCONFIG;
    /**
     * Number of one-second online checks disableSimpleApAndWait makes.
     */
    public static int MAX_WAIT_CONNECTING_3G = 10;

    /**
     * True when started without a printer: onCreate opens the search at once, onResume starts no
     * load thread, and the search result sends the activity back to its caller.
     */
    protected boolean isPrinterSearch = false;

    /**
     * Set when the user confirms opening the web settings over the printer's own access point, so
     * statusPorlingStop leaves the Wi-Fi connection up; onResume clears it.
     */
    protected boolean isKeepSimpleAPConnection = false;

    /**
     * Lets the load thread try to connect to the printer's network only once per mismatch, so a
     * later run probes instead of reconnecting again.
     */
    protected boolean isTryConnectSimpleAp = false;

    /**
     * "PRINTER_SSID" extra; it is passed on to the search screen and returned to the caller with
     * the printer.
     */
    private String connectInfo = null;

    /**
     * True between onResume and onPause; while false, a finished backend fetch sets
     * isPendingStartActivity and onResume opens the search instead.
     */
    private boolean isActivityActive = false;

    private boolean isPendingStartActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceStater) {
        super.onCreate(savedInstanceStater);
        setContentView(R.layout.maintain);
        mContext = this;
        setActionBar(R.string.str_maintenance, true);

        Toolbar toolbar = findViewById(R.id.navigation_bar);
        RelativeLayout layout = findViewById(R.id.relative_layout);
        setWindowInsets(toolbar, layout);

        isPrinterSearch = false;

        Intent intent = getIntent();
        if (intent != null) {
            CommonDataKinds.MyPrinter myPrinter = null;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                myPrinter = bundle.getParcelable("myprinter");
                if (myPrinter != null) {
                    printerName = myPrinter.getName();
                    printerId = myPrinter.getId();
                    printerIp = myPrinter.getIp();
                    printerSerial = myPrinter.getSerialNo();
                    printerCommonDevicename = myPrinter.getCommonDeviceName();
                }
            }
            connectInfo = intent.getStringExtra("PRINTER_SSID");
            // Without extras or a "myprinter" parcel all printer fields are emptied and the
            // activity switches to search mode.
            if (bundle == null || myPrinter == null) {
                printerName = "";
                printerId = "";
                printerIp = "";
                printerSerial = "";
                printerCommonDevicename = "";

                isPrinterSearch = true;
            }
        }

        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        mDisplay = display;

        View printerView = findViewById(R.id.printer);
        printerView.setOnClickListener(this);
        mTvPrinterName = (TextView) findViewById(R.id.printer_name);
        mTvPrinterStatus = (TextView) findViewById(R.id.printer_status);
        mTvPrinterStatusDetail = (TextView) findViewById(R.id.printer_status_detail);
        mInkView = (LinearLayout) findViewById(R.id.ink_view_ln);

        // Buy Ink button
        mBuyInkView = (LinearLayout) findViewById(R.id.maintenance_buy_ink_frame);
        mBuyInkView.setOnClickListener(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.EPS_PRNERR_INTERFACE_MSG));

        mHeadCleanView = (LinearLayout) findViewById(R.id.head_clean);

        mHeadCleanView.setOnClickListener(this);
        mHeadCleanText = (TextView) findViewById(R.id.text_head_clean);
        mNozzleCheckView = (LinearLayout) findViewById(R.id.nozzle_check);
        mNozzleCheckView.setOnClickListener(this);
        mNozzleCheckText = (TextView) findViewById(R.id.text_nozzle_check);

        mPrinterSettingView = (LinearLayout) findViewById(R.id.printer_setting);
        mPrinterSettingSeparator = findViewById(R.id.printer_setting_separator);
        mPrinterSettingView.setOnClickListener(this);
        mPrinterSettingText = (TextView) findViewById(R.id.text_printer_setting);
        // A USB printer has "USB" in place of an address, so the row that opens its web page at
        // that address is hidden.
        if (isUsbPrinter()) {
            mPrinterSettingView.setVisibility(View.GONE);
            mPrinterSettingSeparator.setVisibility(View.GONE);
        }

        // The buttons stay off until UPDATE_MAINTENANCE_LABEL or updateSelectedPrinter finds the
        // printer usable.
        mHeadCleanView.setEnabled(false);
        mNozzleCheckView.setEnabled(false);
        setPrinterSettingButtonClickable(false);

        if (null == mPrinter) {
            mPrinter = new MaintainPrinter();
        }
        EpLog.i(TAG, "onCreate");

        isResearchScanner = EpPref.getPrefBoolean(getApplicationContext(), SCAN_REFS_USED_SCANNER_PATH,
                SCAN_REFS_SETTINGS_RESEACH);

        // activityResultLauncher is registered in a field initializer, so it can already be
        // launched here.
        if (isPrinterSearch) {
            onPrinterClick();
        }
    }

    /**
     * Runs the probe on its own thread and reports each stage to mUiHandler; on success
     * UPDATE_SELECTED_PRINTER makes the main thread set the printer and start status polling.
     */
    public void startLoadConThread() {
        mIsCancelProbe = false;
        mLoadConfigThread = new Thread(new Runnable() {

            // synchronized locks this Runnable, which is new on every call, so two load threads do
            // not wait for each other.
            public synchronized void run() {
                EpLog.i(TAG, "new load Config thread");

                mPrinter.doInitDriver(EpApp.getAppContext(), EPS_COMM_BID);
                mUiHandler.sendEmptyMessage(mStartLoadConfigMessage);
                // The pause lets the loading dialog appear; an interrupt from endLoadConThread
                // lands here and sets mIsStop, so the thread ends without probing.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                    mIsStop = true;
                }
                if(mIsStop) {
                    EpLog.d("mIsStop == true;");
                    return;
                }
                mUiHandler.sendEmptyMessage(GET_PRINTER_NAME);
                // With no printer selected, NO_PRINTER_NAME shows the placeholder texts and ends
                // this thread from the main thread.
                if (printerId.equals("")
                        || printerName.equals("")) {
                    mHavePrinter = false;
                    mUiHandler.sendEmptyMessage(NO_PRINTER_NAME);
                    EpLog.i(TAG, "not select printer");
                } else {

                    // If an SSID was given and the current connection for the printer's MAC
                    // address differs from it, one connect attempt is made; when connect returns
                    // true the thread ends here without probing.
                    if(connectInfo != null) {

                        if (!connectInfo.equals(WiFiDirectManager.getCurConnectInfo(MaintainActivity.this,
                                MacAddrUtils.getMacAddressFromPrinterId(printerId)))) {
                            if (!isTryConnectSimpleAp) {
                                isTryConnectSimpleAp = true;
                                if (WiFiDirectManager.connect(MaintainActivity.this, connectInfo, false, -1)) {
                                    return;
                                }
                            }
                        } else {
                            isTryConnectSimpleAp = false;
                        }
                    } else {
                        isTryConnectSimpleAp = false;
                    }
                    mUiHandler.sendEmptyMessage(GET_PRINTER_NAME);

                    EpLog.i("startLoadConThread", "mPrinter.doProbePrinter");
                    // Probes by printer id; 0 means found.
                    int finResult = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerId);
                    // For this one result code the driver is initialized again and a single
                    // further probe is made before the retry loop.
                    if (finResult == -1051) {
                        mPrinter.doInitDriver(EpApp.getAppContext(), EPS_COMM_BID);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        finResult = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerId);
                    }

                    // Reset before the loop so that a probe that never succeeds leaves the flag at
                    // -1.
                    escprSetPrinterSuccessed = -1;
                    // Each failure posts PROBE_ERROR with its code (handlerError shows it with
                    // isClearInk true), waits 4 s and probes again; an interrupt is caught and the
                    // loop keeps going, so only mIsCancelProbe ends it early.
                    while (!mIsCancelProbe && finResult != 0) {
                        try {
                            Message message = new Message();
                            message.what = PROBE_ERROR;
                            Bundle bundle = new Bundle();
                            bundle.putInt(PROBE_RESULT, finResult);
                            message.setData(bundle);
                            mUiHandler.sendMessage(message);
                            Thread.sleep(4000);
                            if (!mIsCancelProbe) {
                                finResult = mPrinter.doProbePrinter(
                                        EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerId);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    EpLog.i(TAG, "Probe Printer result: " + finResult);
                    // Only a successful probe posts UPDATE_SELECTED_PRINTER; a cancelled loop ends
                    // with nothing posted.
                    if (finResult == 0) {
                        mPrinter.setMSearchPos(0);
                        escprSetPrinterSuccessed = 0;
                        mHavePrinter = true;
                        mUiHandler.sendEmptyMessage(UPDATE_SELECTED_PRINTER);

                    }
                }
            }
        });
        mLoadConfigThread.start();
    }

    /**
     * Shows the same cleaning-disabled message box for any argument; the handler calls it for
     * CLEANING_ERROR.
     */
    protected void setupErrorMessage(int error) {
        Dlg.makeMessageBox(this,
                getString(R.string.EPS_PRNERR_DISABEL_CLEANING_TITLE),
                getString(R.string.EPS_PRNERR_DISABEL_CLEANING_MSG),
                getString(R.string.str_ok)).show();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.printer:
                // Blocks repeated taps until the search result or onResume clears the flag.
                if(bPrinterClicked){
                    return;
                }
                bPrinterClicked = true;
                fetchingBackendMenuData();
                break;
            case R.id.printer_setting:
                // Over the printer's own access point the user must confirm first; confirming sets
                // isKeepSimpleAPConnection so leaving for the browser does not disconnect that
                // network.
                if(WiFiDirectManager.isSimpleAP(this) && !isKeepSimpleAPConnection){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(false)
                            .setMessage(R.string.str_webconfig_warn_message)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isKeepSimpleAPConnection = true;
                                    // The address is read again from the printer library just
                                    // before the web page is opened.
                                    printerIp = mPrinter.doGetIp();
                                    Uri uri = Uri.parse("http://" + printerIp + "/");
                                    Intent webConfigIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(webConfigIntent);
                                }
                            });
                    builder.create().show();
                }else {
                    printerIp = mPrinter.doGetIp();
                    Uri uri = Uri.parse("http://" + printerIp + "/");
                    Intent webConfigIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(webConfigIntent);
                }
                break;
            case R.id.nozzle_check:
            case R.id.head_clean:
                // One confirm dialog serves both commands, with the title picked by the view id;
                // Yes runs the command on the maintenance thread and No does nothing.
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this).setIcon(R.drawable.ic_action_warning)
                                .setTitle(v.getId() == R.id.nozzle_check ? R.string.Nozzle_Check
                                        : R.string.Head_Cleaning)
                                .setCancelable(false)
                                .setPositiveButton(R.string.str_yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (v.getId()) {
                                                    case R.id.head_clean:
                                                        performMaintain(EPS_MNT_CLEANING);
                                                        break;
                                                    case R.id.nozzle_check:
                                                        if (mIsNozzleCheckEnable) {
                                                            performMaintain(EPS_MNT_NOZZLE);
                                                        }
                                                        break;
                                                }

                                            }
                                        })
                                .setNegativeButton(R.string.str_no,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                builder.show();
                break;
            case R.id.maintenance_buy_ink_frame:
                // Runs as a background job because disableSimpleApAndWait can sleep up to
                // MAX_WAIT_CONNECTING_3G seconds.
                new MaintainBuyInkTask().executeJobSingle();
                break;
            default:
                break;
        }
    }

    protected boolean bPrinterClicked = false;

    /**
     * Hands a success callback to BackendMenuDataExecution.execute; the callback opens the printer
     * search at once while the activity is active, or leaves it for onResume.
     */
    private void fetchingBackendMenuData() {
        BackendMenuDataExecution.execute(
                this,
                getSupportFragmentManager(),
                () -> {
                    // onSuccess()
                    if (isActivityActive) {
                        isPendingStartActivity = false;
                        onPrinterClick();
                    } else {
                        isPendingStartActivity = true;
                    }
                }
        );
    }

    /**
     * Cancels the probe loop and stops status polling before opening the search screen, passing
     * the current id and SSID; the result comes back in launcherActivityResult.
     */
    private void onPrinterClick() {
        mStartSearch = true;
        mIsCancelProbe = true;
        endBackGroundThread();
        Intent searchPrinterScrIntent = new Intent(this, SearchPrinterScr.class);
        Bundle bundle2 = new Bundle();
        bundle2.putString("PRINTER_ID", printerId);
        searchPrinterScrIntent.putExtras(bundle2);
        searchPrinterScrIntent.putExtra("StartActivityFrom", true);
        searchPrinterScrIntent.putExtra("PRINTER_SSID",connectInfo);
        activityResultLauncher.launch(searchPrinterScrIntent);
    }

    /**
     * Reuses the maintenance dialog until cancelProDia drops it.
     */
    public void showProDia() {
        if (customPro == null) {
            customPro = new CustomProDialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar,
                    R.layout.maintain_executing_dialog);
        }
        customPro.show();
    }

    public void cancelProDia() {
        if (customPro != null && customPro.isShowing()) {
            customPro.cancel();
            customPro = null;
        }
    }

    /**
     * No new dialog is built once mIsStop is set, though one that already exists is still shown.
     */
    public void showLoadConPro() {
        if (mLoadConPro == null && !mIsStop) {
            mLoadConPro = new CustomProDialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar,
                    R.layout.load_config_dialog);
        }
        if (mLoadConPro != null) {
            mLoadConPro.show();
        }
    }

    public void cancelLoadConPro() {
        if (mLoadConPro != null && mLoadConPro.isShowing()) {
            mLoadConPro.cancel();
            mLoadConPro = null;
        }
    }

    /**
     * Sets the cancel flag before interrupting, so the retry loop ends even though it catches the
     * interrupt; join blocks the caller until the thread's current library call returns.
     */
    public void endLoadConThread() {
        mIsCancelProbe = true;
        if (mLoadConfigThread != null && mLoadConfigThread.isAlive()) {
            mLoadConfigThread.interrupt();
            try {
                mLoadConfigThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLoadConfigThread = null;
        }
    }

    /**
     * Reads status and supply information once, then only status every 4 s until mIsStillUpdate is
     * cleared or the sleep is interrupted; later ink refreshes come from updateStatus.
     */
    public void startBackgroundThread() {
        mIsStillUpdate = true;
        mBackGround = new Thread(new Runnable() {
            public void run() {
                Message msgStt;
                int resutStt = mPrinter.doGetStatus();
                msgStt = new Message();
                msgStt.what = UPDATE_STT;
                Bundle b2 = new Bundle();
                b2.putInt("GET_STT_RESULT", resutStt);
                msgStt.setData(b2);
                mUiHandler.sendMessage(msgStt);

                int resultInk = mPrinter.doGetSupplyInfo();
                Message msgInk = new Message();
                msgInk.what = UPDATE_INK;
                Bundle b = new Bundle();
                b.putInt("GET_INK_RESULT", resultInk);
                msgInk.setData(b);
                mUiHandler.sendMessage(msgInk);
                while (mIsStillUpdate) {
                    try {

                        EpLog.i(TAG, "thread update stt running");
                        resutStt = mPrinter.doGetStatus();

                        msgStt = new Message();
                        msgStt.what = UPDATE_STT;
                        b = new Bundle();
                        b.putInt("GET_STT_RESULT", resutStt);
                        msgStt.setData(b);
                        mUiHandler.sendMessage(msgStt);
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        EpLog.w("startBackgroundThread", "InterruptedException");
                        mIsStillUpdate = false;
                    }
                }
            }
        });
        mBackGround.setPriority(Thread.NORM_PRIORITY);
        mBackGround.start();
    }

    /**
     * Clears the loop flag, breaks the 4 s sleep with an interrupt and waits for the thread to
     * finish before dropping it.
     */
    public void endBackGroundThread() {
        mIsStillUpdate = false;
        if (mBackGround != null && mBackGround.isAlive()) {
            mBackGround.interrupt();
            try {
                mBackGround.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBackGround = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (printerName != null && !printerName.equals("")) {
            int resutStt = mPrinter.doGetStatus();
            Message msgStt = new Message();
            msgStt.what = UPDATE_STT;
            Bundle b2 = new Bundle();
            b2.putInt("GET_STT_RESULT", resutStt);
            msgStt.setData(b2);
            mUiHandler.sendMessage(msgStt);
        }

    }

    /**
     * Registered during construction, as the Activity Result API requires registration before the
     * activity is started.
     */
    private ActivityResultLauncher activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            launcherActivityResult(result);
                        }
                    });

    /**
     * Clears bPrinterClicked; on RESULT_OK takes the picked printer and SSID, records RE_SEARCH
     * and hides the settings row for USB. The load thread then restarts with the new printer in
     * onResume, which runs after this result.
     */
    private void launcherActivityResult(ActivityResult result) {

        bPrinterClicked = false;
        Intent data = result.getData();
        CommonDataKinds.MyPrinter myPrinter = null;
        if (result.getResultCode() == RESULT_OK) {
            myPrinter = data.getExtras().getParcelable("myprinter");
            if (myPrinter != null) {
                printerName = myPrinter.getName();
                printerId = myPrinter.getId();
                printerIp = myPrinter.getIp();
                printerSerial = myPrinter.getSerialNo();
                printerCommonDevicename = myPrinter.getCommonDeviceName();

                EpPref.savePref(getApplicationContext(),PREFS_NAME,"RE_SEARCH",true);

                if (isUsbPrinter()) {
                    mPrinterSettingView.setVisibility(View.GONE);
                    mPrinterSettingSeparator.setVisibility(View.GONE);
                }
            }
            connectInfo = data.getStringExtra("PRINTER_SSID");
        }
        // In search mode 12, the value of ON_BACKPRESSED, makes the handler call onBackPressed,
        // returning the picked printer to the caller at once.
        if (isPrinterSearch) {
            mUiHandler.sendEmptyMessage(12);
        }
    }

    /**
     * "USB" is compared first, so a null printerIp yields false.
     */
    private boolean isUsbPrinter() {
        return "USB".equals(printerIp);
    }

    /**
     * Runs on the main looper, so every view change requested by the worker threads happens on the
     * UI thread.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAINTAIN_START:
                    showProDia();
                    break;
                // The command is finished or has failed: the thread is interrupted and the
                // progress dialog closed.
                case MAINTAIN_OK:
                    EpLog.i("Maintain", "********Maintain finish********");
                    interrupMaintainThread();
                    cancelProDia();
                    break;
                case ON_BACKPRESSED:
                    onBackPressed();
                    break;
                case UPDATE_SELECTED_PRINTER:
                    updateSelectedPrinter();
                    break;
                case HANDLE_ERROR:
                    interrupMaintainThread();
                    break;
                case GET_PRINTER_NAME:
                    mTvPrinterName.setText(printerName);
                    break;
                case START_LOADCONFIG:
                    showLoadConPro();
                    break;
                case UPDATE_STT:
                    Bundle b2 = msg.getData();
                    updateStatus(b2.getInt("GET_STT_RESULT"));
                    break;
                case UPDATE_INK:
                    Bundle b = msg.getData();
                    updateInkInfo(b.getInt("GET_INK_RESULT"));
                    break;
                // Shows the placeholder, closes the loading dialog and ends the load thread, which
                // has already sent its last message.
                case NO_PRINTER_NAME:
                    setNoPrinterView();
                    cancelLoadConPro();
                    endLoadConThread();
                    break;
                case CLEANING_ERROR:
                    setupErrorMessage(CLEANING_ERROR);
                    interrupMaintainThread();
                    break;
                // Recomputes visibility and enablement of all action rows; it is posted by
                // updateStatus and handlerError, so it runs after they return and sees the
                // escprSetPrinterSuccessed value they set.
                case UPDATE_MAINTENANCE_LABEL:
                    if (isUsbPrinter()) {
                        mPrinterSettingView.setVisibility(View.GONE);
                        mPrinterSettingSeparator.setVisibility(View.GONE);
                    } else {
                        mPrinterSettingView.setVisibility(View.VISIBLE);
                        mPrinterSettingSeparator.setVisibility(View.VISIBLE);
                    }
                    mBuyInkView.setVisibility(View.VISIBLE);
                    mBuyInkView.setEnabled(true);
                    if (escprSetPrinterSuccessed != 0) {
                        mHeadCleanView.setEnabled(false);
                        mNozzleCheckView.setEnabled(false);
                        mPrinterSettingView.setEnabled(false);
                    } else {
                        if (mPrinter.doGetLang() != EPS_LANG_ESCPR) {
                            // Head cleaning and nozzle check are only shown for ESC/P-R printers
                            mHeadCleanView.setVisibility(View.GONE);
                            mNozzleCheckView.setVisibility(View.GONE);
                        } else {
                            mHeadCleanView.setVisibility(View.VISIBLE);
                            mNozzleCheckView.setVisibility(View.VISIBLE);
                        }
                        mHeadCleanView.setEnabled(true);
                        mNozzleCheckView.setEnabled(true);
                        setPrinterSettingButtonClickable(true);
                    }
                    break;
                // isClearInk true: a probe failure mapped to -1300 also empties the ink view.
                case PROBE_ERROR:
                    b2 = msg.getData();
                    handlerError(b2.getInt(PROBE_RESULT), true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread after a successful probe: closes the loading dialog, ends the load
     * thread and calls doSetPrinter. A result of 0 starts status polling and enables the buttons;
     * any other result is shown by handlerError.
     */
    public void updateSelectedPrinter() {
        cancelLoadConPro();
        endLoadConThread();
        mIsNozzleCheckEnable = true;
        int ret = mPrinter.doSetPrinter();
        escprSetPrinterSuccessed = ret;
        if (ret == 0) {
            startBackgroundThread();
            mIsStillUpdate = true;
            setButtonClickable(true);
        } else {
            mIsStillUpdate = false;
            handlerError(ret, false);

        }
        if (mPrinter.doGetLang() != EPS_LANG_ESCPR) {
            // Head cleaning and nozzle check are only shown for ESC/P-R printers
            mHeadCleanView.setVisibility(View.GONE);
            mNozzleCheckView.setVisibility(View.GONE);
        } else {
            mHeadCleanView.setVisibility(View.VISIBLE);
            mNozzleCheckView.setVisibility(View.VISIBLE);
        }
        // The address now comes from the printer library; it is used for the web page, for
        // disconnecting and in the back result.
        printerIp = mPrinter.doGetIp();
    }

    /**
     * Called from the handler with each polled status. isPrinterReady refreshes mPrinterStatus,
     * and the buttons are clickable only when it returns 1, in which case supply info is fetched
     * at once. For example, status [4, 102] sets the flag to -1, empties the ink view and turns
     * off the settings row.
     */
    public synchronized void updateStatus(int sttResult) {

        mUiHandler.sendEmptyMessage(UPDATE_MAINTENANCE_LABEL);
        if (sttResult == 0) {
            if (isPrinterReady() != 1) {
                setButtonClickable(false);
                setPrinterSettingButtonClickable(false);
            } else {
                setButtonClickable(true);
                setPrinterSettingButtonClickable(true);
                int resultInk = mPrinter.doGetSupplyInfo();
                Message msgInk = new Message();
                msgInk.what = UPDATE_INK;
                Bundle b = new Bundle();
                b.putInt("GET_INK_RESULT", resultInk);
                msgInk.setData(b);
                mUiHandler.sendMessage(msgInk);
            }

            // Status 4 is the error case: index 1 is looked up in ErrorTable, whose entry holds
            // the detail at 0 and the title at 1.
            if (mPrinterStatus[0] == 4) {
                if (mPrinterStatus[1] == EPS_PRNERR_COMM) {
                    escprSetPrinterSuccessed = -1;
                } else {
                    escprSetPrinterSuccessed = 0;
                }
                Integer[] resultErr = MediaInfo.ErrorTable.getStringId(mPrinterStatus[1]);
                if (resultErr != null) {
                    mTvPrinterStatus.setText(getString(resultErr[1]));
                    EpLog.i(TAG, "Stt title: " + getString(resultErr[1]));
                    mTvPrinterStatusDetail.setText(getString(resultErr[0]));
                    EpLog.i(TAG, "Stt detail: " + getString(resultErr[0]));
                    if (mPrinterStatus[1] == EPS_PRNERR_COMM) {
                        mInkView.removeAllViews();
                        setPrinterSettingButtonClickable(false);
                    }
                } else {
                    mTvPrinterStatus.setText("Stt Code: " + mPrinterStatus[0]);
                    mTvPrinterStatusDetail.setText("Err Code: " + mPrinterStatus[1]);
                }
                // These three errors change the cartridge state, so supply info is read again.
                if (mPrinterStatus[1] == EPS_PRNERR_INKOUT || mPrinterStatus[1] == EPS_PRNERR_CEMPTY
                        || mPrinterStatus[1] == EPS_PRNERR_CFAIL) {
                    int resultInk = mPrinter.doGetSupplyInfo();
                    Message msgInk = new Message();
                    msgInk.what = UPDATE_INK;
                    Bundle b = new Bundle();
                    b.putInt("GET_INK_RESULT", resultInk);
                    msgInk.setData(b);
                    mUiHandler.sendMessage(msgInk);
                }

            } else {
                // StatusTable entries are read the other way round: title at 0, detail at 1; codes
                // found in neither table are shown as raw numbers.
                escprSetPrinterSuccessed = 0;
                Integer[] resultStt = MediaInfo.StatusTable.getStringId(mPrinterStatus[0]);
                if (resultStt != null) {
                    mTvPrinterStatus.setText(getString(resultStt[0]));
                    mTvPrinterStatusDetail.setText(getString(resultStt[1]));
                } else {
                    mTvPrinterStatus.setText("Stt Code: " + mPrinterStatus[0]);
                    mTvPrinterStatusDetail.setText("Err Code: " + mPrinterStatus[1]);
                }
            }
        } else {
            // A failed status read is shown without emptying the ink view.
            handlerError(sttResult, false);
        }
    }

    /**
     * Reads the ink part of the library's supply info; when it is null the current ink view stays
     * as it is.
     */
    public void updateInkInfo(int inkResult) {

        mInkInfor = mPrinter.getMPrinterInfor().getMSupplyInfo().ink;
        if (mInkInfor != null) {
            createInkView(mInkInfor, inkResult);
        }
    }

    public void handlerError(int error, boolean isClearInk) {
        // Closes the loading dialog in case the error came from probing.
        cancelLoadConPro();

        // These two codes are folded into -1300 before lookup, so they show the same message; a
        // code not in ErrorTable leaves the status texts unchanged.
        if (error == -1351 || error == -1100) {
            error = -1300;
        }
        Integer[] resultErr = MediaInfo.ErrorTable.getStringId(error);
        if (resultErr != null) {
            mTvPrinterStatus.setText(getString(resultErr[1]));
            EpLog.i(TAG, "Stt title: " + getString(resultErr[1]));
            mTvPrinterStatusDetail.setText(getString(resultErr[0]));
            EpLog.i(TAG, "Stt detail: " + getString(resultErr[0]));
        }
        setButtonClickable(false);
        mUiHandler.sendEmptyMessage(UPDATE_MAINTENANCE_LABEL);

        if (isClearInk && error == -1300) {
            mInkView.removeAllViews();
            setPrinterSettingButtonClickable(false);
        }
    }

    // Returns 1 when the printer can accept a command, 0 while busy, -1 on error
    public int isPrinterReady() {
        // Refreshes mPrinterStatus, which updateStatus and the maintenance thread then read;
        // status 0 and any code other than 1 to 4 count as ready.
        mPrinterStatus = mPrinter.getMPrinterInfor().getMStatus();
        switch (mPrinterStatus[0]) {
            case 2:
            case 1:
            case 3:
                return 0;
            case 4:
                return -1;
            default:
                return 1;

        }
    }

    /**
     * Interrupts the maintenance thread without waiting for it and drops the reference.
     */
    public void interrupMaintainThread() {
        if (mDoMaintainThread != null && mDoMaintainThread.isAlive()) {
            mDoMaintainThread.interrupt();
            mDoMaintainThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EpLog.i(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        EpLog.e("MaintainActivity2", "onResume()");
        super.onResume();

        if (isPendingStartActivity) {
            isPendingStartActivity = false;
            onPrinterClick();
        }

        isActivityActive = true;

        bPrinterClicked = false;
        isKeepSimpleAPConnection = false;

        if (!isPrinterSearch) {
            startLoadConThread();
            mIsStop = false;
        }
    }

    @Override
    protected void onPause() {
        EpLog.d("MaintainActivity2", "onPause");
        super.onPause();

        statusPorlingStop();

        isActivityActive = false;
    }
    @Override
    protected void onStop() {
        super.onStop();

        statusPorlingStop();
    }

    /**
     * Teardown runs when either flag is still clear. doCancelFindPrinter asks the library to stop
     * the search before endLoadConThread joins the thread that may be inside it.
     */
    private void statusPorlingStop() {
        if(!mIsStop ||!mIsCancelProbe) {
            EpLog.e("");
            mIsStop = true;
            mIsCancelProbe = true;
            cancelLoadConPro();
            mPrinter.doCancelFindPrinter();

            endLoadConThread();
            interrupMaintainThread();
            endBackGroundThread();
        }

        // Disconnects both kinds of printer connection unless isKeepSimpleAPConnection was set in
        // onClick.
        if (!isKeepSimpleAPConnection) {
            WiFiDirectManager.disconnect(this,"printer", printerIp);
            WiFiDirectManager.disconnectSimpleAP(this,connectInfo, printerIp);
        }
    }

    @Override
    public void onBackPressed() {
        statusPorlingStop();

        if (!printerName.equals("") && !printerIp.equals("") && !printerId.equals("")) {
            Intent mCallIntent = new Intent();
            mCallIntent.putExtra("myprinter",
                    new CommonDataKinds.MyPrinter(printerName, printerIp, printerId, printerSerial,
                            printerCommonDevicename, false));
            mCallIntent.putExtra("PRINTER_SSID",connectInfo);
            setResult(RESULT_OK, mCallIntent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    public static final int EPS_MNT_NOZZLE = 3;

    /**
     * Runs only when isPrinterReady returns 1. MAINTAIN_START shows the dialog and the thread
     * sends the command, then polls status once a second until MAINTAIN_OK. Example: the printer
     * is idle from the first poll, so checkStatus is false and the loop runs while count is 0..10,
     * 11 s in all.
     */
    public void performMaintain(final int cmd) {
        if (isPrinterReady() == 1) {
            mUiHandler.sendEmptyMessage(MAINTAIN_START);
            mDoMaintainThread = new Thread(new Runnable() {

                public void run() {
                    int result = mPrinter.doDoMainteCmd(cmd);
                    System.out.printf("1:result = mPrinter.doDoMainteCmd(cmd): %d\n", result);
                    boolean checkStatus = true;
                    int count = 0;

                    // Cleaning disabled: count is pushed past DELAY_TIME_MAINTAIN and checkStatus
                    // cleared, so the loop is skipped and only CLEANING_ERROR and MAINTAIN_OK are
                    // sent.
                    if (result == EPS_PRNERR_DISABEL_CLEANING) {
                        isGotError = true;
                        mUiHandler.sendEmptyMessage(CLEANING_ERROR);
                        count = DELAY_TIME_MAINTAIN + 1;
                        checkStatus = false;
                    }
                    // Poll the status while busy or for at least DELAY_TIME_MAINTAIN seconds; stop on error
                    while (checkStatus || count <= DELAY_TIME_MAINTAIN) {
                        try {
                            Thread.sleep(1000);
                            count++;

                            if (result == EPS_PRNERR_DISABEL_CLEANING) {
                                isGotError = true;
                                mUiHandler.sendEmptyMessage(CLEANING_ERROR);
                                checkStatus = false;
                                break;
                            } else {
                                // Reads mPrinterStatus after the call; status 4 posts HANDLE_ERROR
                                // and leaves the loop at once.
                                mPrinter.doGetStatus();
                                if (mPrinterStatus[0] == 4) {
                                    isGotError = true;
                                    mUiHandler.sendEmptyMessage(HANDLE_ERROR);
                                } else {
                                    isGotError = false;
                                }
                                // The loop keeps running while the printer is neither idle (0) nor
                                // in error (4).
                                checkStatus = (mPrinterStatus[0] != 0 &&
                                        mPrinterStatus[0] != 4);
                                if (isGotError) {
                                    break;
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    mUiHandler.sendEmptyMessage(MAINTAIN_OK);

                }
            });
            mDoMaintainThread.start();
        }
    }

    /**
     * Rebuilds one row per cartridge. Each holder is half the display width less 15 px, e.g. a
     * 1080 px display gives (1080 - 30) / 2 = 525 px, and the bar gets calcInkWidth(level, 521).
     */
    public void createInkView(final EPS_INK_INFO inkInfo, int inkResult) {
        LayoutInflater inflater = LayoutInflater.from(this);
        int maxW = (DevI.getDefaultDisplaySize(EpApp.getAppContext()).x - 30) / 2;
        int numItem = 0;
        // Sized for 20 cartridges; inkInfo.number gives how many entries are read.
        int[] colour = new int[20];
        int[] level = new int[20];
        if (mInkView != null) {
            mInkView.removeAllViews();
        }
        numItem = inkInfo.number;
        for (int i = 0; i < numItem; i++) {
            colour[i] = inkInfo.names[i];
            level[i] = inkInfo.remaining[i];
            Integer[] inkColor = MediaInfo.ColorTable.getColorName(colour[i]);
            // An unknown color falls back to the composite entry with a blank name; if that entry
            // is missing too, the loop stops and no further cartridges are drawn.
            if (inkColor == null) {
                inkColor = MediaInfo.ColorTable.getColorName(Constants.ColorName.EPS_COLOR_COMPOSITE
                        .ordinal());
                if (inkColor == null) {
                    break;
                }
                // This clears the label resource in a copy of the entry returned by the table.
                inkColor = new Integer[]{inkColor[0], 0};
            }
            View newItem = inflater.inflate(R.layout.ink_item, null);

            TextView inkName = (TextView) newItem.findViewById(R.id.ink_name);
            inkName.setText(inkColor[1] != 0 ? getString(inkColor[1]) : "");

            RelativeLayout absHolder = (RelativeLayout) newItem.findViewById(R.id.ink_holder);
            ViewGroup.LayoutParams inkHolder = absHolder.getLayoutParams();
            inkHolder.width = maxW;

            LinearLayout inkLevel = (LinearLayout) newItem.findViewById(R.id.ink_level);
            inkLevel.setBackgroundResource(inkColor[0]);
            inkLevel.getLayoutParams().width = calcInkWidth(
                    level[i], maxW - 4);

            // An unreadable cartridge hides its bar. Level 0 with a successful read shows the
            // error mark next to a 1 px bar; any other level of 0 or below, or a failed read,
            // shows the mark and hides the bar.
            if (inkInfo.status[i] == EPS_INK_NOREAD) {
                inkLevel.setVisibility(View.INVISIBLE);
            } else {
                if (level[i] == 0 && inkResult == 0) {
                    View error = newItem.findViewById(R.id.ink_error);
                    error.setVisibility(View.VISIBLE);
                } else if ((level[i] <= 0 || inkResult < 0) && inkInfo.status[i] != EPS_INK_NOREAD) {
                    View error = newItem.findViewById(R.id.ink_error);
                    error.setVisibility(View.VISIBLE);
                    inkLevel.setVisibility(View.INVISIBLE);
                }
            }
            mInkView.addView(newItem);
        }
    }

    /**
     * Placeholder state when no printer is chosen: search title and prompt texts, no ink rows, all
     * actions off.
     */
    public void setNoPrinterView() {
        mTvPrinterName.setText(getString(R.string.str_lbl_title_scan));
        String pStatus = getString(R.string.select_printer_title);
        String pStatusDetail = getString(R.string.select_printer_msg);

        mTvPrinterStatus.setText(pStatus);
        mTvPrinterStatusDetail.setText(pStatusDetail);
        if (mInkView != null) {
            mInkView.removeAllViews();
        }
        setButtonClickable(false);
        setPrinterSettingButtonClickable(false);
    }

    /**
     * Changes only clickability and text color; UPDATE_MAINTENANCE_LABEL sets enablement
     * separately. The nozzle check text stays gray while mIsNozzleCheckEnable is false.
     */
    public void setButtonClickable(boolean isClickable) {
        mNozzleCheckView.setClickable(isClickable);
        mHeadCleanView.setClickable(isClickable);
        if (isClickable) {
            if (!mIsNozzleCheckEnable) {
                mNozzleCheckText.setTextColor(ContextCompat.getColor(mContext,R.color.light_gray));
            } else {
                mNozzleCheckText.setTextColor(ContextCompat.getColor(mContext,R.color.black));
            }
            mHeadCleanText.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        } else {
            mNozzleCheckText.setTextColor(ContextCompat.getColor(mContext,R.color.light_gray));
            mHeadCleanText.setTextColor(ContextCompat.getColor(mContext,R.color.light_gray));
        }
    }

    /**
     * Unlike setButtonClickable, this sets both enabled and clickable on the settings row.
     */
    public void setPrinterSettingButtonClickable(boolean isClickable) {
        mPrinterSettingView.setEnabled(isClickable);
        mPrinterSettingView.setClickable(isClickable);
        if (isClickable) {
            mPrinterSettingText.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        } else {
            mPrinterSettingText.setTextColor(ContextCompat.getColor(mContext,R.color.light_gray));
        }
    }

    /**
     * Builds the support query from locale language and country, a content code, the model name,
     * an Android marker, the SDK version and the device model with spaces as underscores; for
     * "buyink" the content code comes from getPrinterLanguage.
     */
    public String urlSupport(String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://support.example/redirect.aspx?LG2=");
        sb.append(Locale.getDefault().getLanguage());
        sb.append("&CN2=");
        sb.append(Locale.getDefault().getCountry());
        sb.append("&CTC=");
        if (type.equals("buyink")) {
            sb.append(getPrinterLanguage());
        } else {
            sb.append(type);
        }
        sb.append("&PRN=");
        sb.append(getPrinterName());
        sb.append("&OSC=ARD&OSV=");
        sb.append(getArdVer());
        sb.append("&OATR=");
        sb.append(Build.MODEL.replace(" ", "_"));
        return sb.toString();
    }

    /**
     * Stored model name with a fallback of "InkjetCommon", which also replaces the search
     * placeholder title. Spaces become underscores and a leading word equal to R.string.epson is
     * dropped, e.g. with that string being "Brand", "Brand Model 1" becomes "Model_1". Without
     * "_", indexOf gives -1 and substring throws, which is caught.
     */
    private String getPrinterName() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String modelName = settings.getString("PRINTER_NAME", "InkjetCommon");
        if (modelName.equals(getString(R.string.str_lbl_title_scan))) {
            modelName = "InkjetCommon";
        }

        modelName = modelName.replace(" ", "_");

        try {
            String s = modelName.substring(0, modelName.indexOf("_"));
            if (s.equals(getString(R.string.epson))) {
                modelName = modelName.substring(modelName.indexOf("_") + 1);
            }
        } catch (StringIndexOutOfBoundsException e) {
            // No "_" in the name: keep it unchanged
        }

        return modelName;
    }

    /**
     * Stored LANG values 2 to 6 give "BUYLPSUPPLY"; any other value, including the default 1,
     * gives "buyink".
     */
    private String getPrinterLanguage() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final int lang = settings.getInt("LANG", 1);
        String PrinterLang;

        switch (lang) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                PrinterLang = "BUYLPSUPPLY";
                break;
            default:
                PrinterLang = "buyink";
                break;
        }
        return PrinterLang;
    }

    /**
     * SDK level appended to a fixed prefix, e.g. SDK 33 gives "ARDAPI_1.0.33".
     */
    private String getArdVer() {
        StringBuilder sb = new StringBuilder();
        sb.append("ARDAPI_1.0.");
        sb.append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    /**
     * Blocks the calling thread; only the buy ink task calls it, from doInBackground.
     */
    void disableSimpleApAndWait() {
        disableSimpleApAndWait(this, printerIp);
    }

    /**
     * Drops the printer connection, then checks once a second, at most MAX_WAIT_CONNECTING_3G
     * times, whether the device is online. Returns true once it is; false if the disconnect
     * failed, it stays offline all 10 checks, or the wait is interrupted.
     */
    public static boolean disableSimpleApAndWait(Context context, String ipAddress) {
        boolean ret = false;

        boolean isDisconnectSuccess =
                WiFiDirectManager.disconnect(context, "printer",
                        ipAddress);
        if (isDisconnectSuccess) {
            try {
                for (int i = 0; i < MAX_WAIT_CONNECTING_3G; i++) {
                    if (DevI.isOnline(context)) {
                        ret = true;
                        break;
                    } else {
                        EpLog.d(TAG, "Wait Connection 3G");
                        Thread.sleep(1000);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Clamps the level to 1..100 and scales it, e.g. level 50 with maxW 521 gives 260, and level 0
     * gives 5; the final check keeps the bar at least 1 px wide for small maxW.
     */
    private static int calcInkWidth(final int level, final float maxW) {
        final int drawLevel;
        if (level <= 0) {
            drawLevel = 1;
        } else if (level > 100) {
            drawLevel = 100;
        } else {
            drawLevel = level;
        }
        int ret = (int) (maxW / 100.0f * drawLevel);
        if (ret <= 0) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Shows a progress dialog, then in the background drops the printer network and opens the buy
     * ink page in a browser, and dismisses the dialog when done.
     */
    class MaintainBuyInkTask extends JavaConcurrent<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            //show progress dialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            disableSimpleApAndWait();
            Uri uri = Uri.parse(urlSupport("buyink"));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids){
            //cancel progress dialog
            super.onPostExecute(voids);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Full-screen translucent dialog built from the given layout and not cancelable by the user;
     * only the maintenance layout gets a close button, which also interrupts the maintenance
     * thread.
     */
    protected class CustomProDialog extends Dialog {
        protected int mLayoutId;
        public CustomProDialog(Context context, int theme, int layoutId) {
            super(context, theme);
            mLayoutId = layoutId;
            setCancelable(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(mLayoutId,
                    null);
            if (mLayoutId == R.layout.maintain_executing_dialog) {
                Button close = (Button) layout.findViewById(R.id.close_btn);
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancel();
                        interrupMaintainThread();
                    }
                });
            }
            setContentView(layout);

        }
        @Override
        public void onBackPressed() {
            EpLog.d("MaintainActivity2", "onBackPressed");
            mIsStop = true;
            mIsCancelProbe = true;
            cancelLoadConPro();
            mPrinter.doCancelFindPrinter();
            endLoadConThread();
            interrupMaintainThread();
            endBackGroundThread();

            Message message = new Message();
            message.what = PROBE_ERROR;
            Bundle bundle = new Bundle();
            bundle.putInt(PROBE_RESULT, -1100);
            message.setData(bundle);
            mUiHandler.sendMessage(message);
            super.onBackPressed();
        }
    }
}
