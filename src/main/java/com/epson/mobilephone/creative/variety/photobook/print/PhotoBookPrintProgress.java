/*
 * Runs one print job through the bound EpsonService and shows its progress for pages, copies and
 * percent. onCreate reads copies from the PrintSetting preferences, builds the image list from
 * intent extras, binds the service through init() and posts CHECK_PRINTER. mHandler then acts as a
 * state machine. CHECK_PRINTER prepares Wi-Fi and searches for the saved printer. A callback with
 * code 0 from onNotifyContinueable goes through GET_SUPPORTED_MEDIA to START_PRINT. Page callbacks
 * become UPDATE_PERCENT, errors become ERROR dialogs, and the end of the job or a cancel leads to
 * FINISH. FINISH releases the service, and DISABLE_SIMPLEAP_AND_FINISH later returns counters to
 * the caller and tears down the printer network. The binding, the callback and the error fields
 * are static and shared by every instance.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.wifidirect.DisableWifiDirectTask;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.data.EPImageList;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.service.EpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonServiceCallback;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.variety.photobook.common.PhotoBookUtils;
import com.epson.sd.common.util.EpLog;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class PhotoBookPrintProgress extends Activity implements CommonDefine{
    public static final String PREFS_NAME = "PrintSetting";
    /**
     * mLock is held while bSearchingPrinter is checked together with the service's search or print
     * state, in both FINISH and onNotifyError; mLockInit wraps the null check of the static
     * binding in init() and the call from onCreate.
     */
    private static final Object mLock = new Object();
    private static final Object mLockInit = new Object();


    /**
     * Once true, mHandler drops every message except FINISH and DISABLE_SIMPLEAP_AND_FINISH, and
     * turns SHOW_COMPLETE_DIALOG into FINISH; it also selects RESULT_CANCELED and the disconnect
     * path at the end.
     */
    boolean mCanceled = false;
    boolean bCancel = false;
    /**
     * Static and only read here: while it is true, FINISH does not cancel a running search or
     * print job before releasing the service.
     */
    private static boolean bRestartactivity = false; // true if activity restarted
    private AlertDialog mAlertDialogCancelPrint;
    private AlertDialog mAlertDialogError;
    /**
     * isContinue picks the buttons of the next error dialog, curError is the code that dialog
     * shows, and isBkRetry is passed to print()/printSimple(); as statics they carry over between
     * instances, which is why onCreate resets curError.
     */
    static boolean isContinue;
    static boolean bPrintSimpleForPhotoBook = false;
    static boolean bPrintsimple = false;
    static int curError = 0;
    static boolean isBkRetry = false;


    private final int EPS_DUPLEX_NONE = 0;
    private final int EPS_JOB_CANCELED = 40;
    int duplex = EPS_DUPLEX_NONE;
    private EPImageList imageList = null;

    private String percentString = "";
    private Context context = null;
    Button mCancelButton;
    TextView mPercent;
    static ProgressBar mProgressPercent;
    TextView mCopies;
    TextView mPage;
    static ProgressBar mProgressPage;
    static ProgressBar mProgressCopies;
    static int fileIndex;
    static int copies;
    private static final Object lockBCancel = new Object();
    private boolean bSearching = false;
    private boolean bSearchingPrinter =false;
    /**
     * Counts Wi-Fi enabling attempts: CHECK_PRINTER moves it from 0 to 1 while it enables Wi-Fi,
     * and onResume moves it from 1 to 2 while it reposts CHECK_PRINTER, so Wi-Fi is enabled at
     * most once per onCreate.
     */
    private int checkWiFiStatusCount = 0;
    /**
     * Number of images in the job, which is the number of pages per copy; the page counter wraps
     * at this value.
     */
    private int sheets;
    private String printerIp;
    private String mPrinterName = null;
    private boolean isNeedGuide = true;
    private int mPageNo = 0;
    private boolean isPortrait;
    /**
     * Starts true and is cleared by the first UPDATE_PERCENT, so errors 28 or 29 before any page
     * progress are reported as error 100 instead of taking the guidance path.
     */
    private boolean isPrinterBusy = true;

    private AlertDialog guideDialog = null;
    private GaTrackerData mGaTrackerData;

    /**
     * Set only by the user's cancel, cancel-error and OK-error buttons; it makes FINISH poll every
     * 500 ms until the service stops searching or printing, while other FINISH senders release the
     * service at once.
     */
    private volatile boolean mWaitEpsonServiceForFinish = false;


    /**
     * Static, so the binding outlives a single instance; any handler step that needs the service
     * posts itself again after 100 ms while this is still null.
     */
    private static IEpsonService mEpsonService = null;
    private static ServiceConnection mEpsonConnection;
    private static IEpsonServiceCallback mCallback;

    /**
     * Key under which onNotifyPage stores its value in the message Bundle for UPDATE_PERCENT.
     */
    private final String PERCENT = "PERCENT";
    private final int UPDATE_PERCENT = 0;
    private final int PRINT_NEXT_PAGE = 1;
    private final int START_PRINT = 2;
    private final int CONTINUE_PRINT = 3;
    private final int ERROR = 4;
    private final int FINISH = 5;
    private final int CHECK_PRINTER = 6;
    private final int CONFIRM = 7;
    private final int SHOW_COMPLETE_DIALOG = 8;
    private final int PRINT_FINISH = 9;
    private final int DISABLE_SIMPLEAP_AND_FINISH = 10;
    private final int CHECK_PRINTER_CONTINUE = 11;
    private final int GET_SUPPORTED_MEDIA = 12;

    /**
     * Request code given to WiFiDirectManager.reconnect; onActivityResult checks for the same
     * value 1.
     */
    private final int CONNECTED_SIMPLEAP = 1;


    /**
     * One-based counters for the next page and copy to display; UPDATE_PERCENT advances them and
     * DISABLE_SIMPLEAP_AND_FINISH reports them back.
     */
    private int curSheet = 1;
    private int curCopy = 1;

    /**
     * Every step of the job runs as a message on the thread that created the activity; service
     * callbacks post here instead of driving the job themselves.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After a cancel, queued steps and late errors are ignored, so no dialog or print
            // start can appear once the user has chosen to stop.
            if (mCanceled) {
                if (msg.what == SHOW_COMPLETE_DIALOG) { // stop showing error dialog/confirm dialog if cancel by user
                    mHandler.sendEmptyMessage(FINISH);
                    return true;
                } else if (msg.what != FINISH && msg.what != DISABLE_SIMPLEAP_AND_FINISH) {
                    return true;
                }
            }

            switch (msg.what) {
                // Checks supported media before each print start; a nonzero result ends with the
                // non-continuable error -11006, while a RemoteException still falls through to
                // START_PRINT.
                case GET_SUPPORTED_MEDIA:
                    if (mEpsonService != null) {
                        try {
                            if (mEpsonService.getSupportedMedia() != 0) {
                                isContinue = false;
                                curError = -11006;
                                mHandler.sendEmptyMessage(ERROR);
                                return true;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(START_PRINT);
                    } else {
                        mHandler.sendEmptyMessageDelayed(GET_SUPPORTED_MEDIA, 100);
                    }

                    break;

                // Resets the counters, because a new pass starts the job from page 1 of copy 1.
                case CHECK_PRINTER:
                    curSheet = 1;
                    curCopy = 1;

                    // When no connection step is needed, the first pass enables Wi-Fi and waits
                    // for onResume to repost this message; on the second pass it falls through to
                    // the search.
                    if (!WiFiDirectManager.isNeedConnect(context, "printer")) {
                        if(checkWiFiStatusCount == 0){
                            checkWiFiStatusCount++;
                            WiFiDirectManager.enableWiFi(PhotoBookPrintProgress.this, -1);
                            break;
                        }
                    } else {
                         // When reconnect returns true, a connection screen was started and the
                         // flow resumes in onActivityResult; when it returns false, execution
                         // falls through to the search below.
                         if(WiFiDirectManager.reconnect(PhotoBookPrintProgress.this, "printer", CONNECTED_SIMPLEAP)){
                               break;
                         }
                    }

                // Reached by fall-through from CHECK_PRINTER or directly from onActivityResult; it
                // searches for the printer saved in preferences, and a missing PRINTER_ID ends
                // with the non-continuable error -1351.
                case CHECK_PRINTER_CONTINUE:
                    if (mEpsonService != null) {
                        try {
                            //----Anaytics: check network WiFi Default/SimpleAP/WiFiDirect------------------------------------------//
                            checkNetworkType();
                            EpLog.e("Epson", "begin probe printer before printing");
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                            String printerId = settings.getString("PRINTER_ID", null);
                            // printerIp is kept so that a cancel can disconnect from this address
                            // in DISABLE_SIMPLEAP_AND_FINISH; onFindPrinterResult may replace it.
                            printerIp = settings.getString("PRINTER_IP", null);
                            mPrinterName = settings.getString("PRINTER_NAME", null);

                            if (printerId != null) {
                                // bSearching stops onNotifyError with a zero error code from
                                // finishing the activity while the search is still running.
                                // bSearchingPrinter makes a communication error read as -13001
                                // and lets FINISH cancel the search. START_PRINT clears both.
                                bSearching = true;
                                bSearchingPrinter = true;
                                mEpsonService.searchPrinters(printerId);
                            } else {
                                isContinue = false;
                                curError = -1351;
                                mHandler.sendEmptyMessage(ERROR);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(CHECK_PRINTER_CONTINUE, 100);
                    }

                    break;

                // Clears both search flags so later communication errors map to -1300; either
                // simple-print flag routes the job to printSimple.
                case START_PRINT:
                    if (mEpsonService != null) {
                        try {
                            bSearching = false;
                            bSearchingPrinter = false;
                            if (bPrintSimpleForPhotoBook || bPrintsimple) {
                                mEpsonService.printSimple(imageList, isBkRetry);
                            } else {
                                mEpsonService.print(imageList, isBkRetry);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        EpLog.i("Epson", "Service or resource file not ready, please wait...");
                        mHandler.sendEmptyMessageDelayed(START_PRINT, 100);
                    }
                    break;
                case CONTINUE_PRINT:
                    break;

                // A value of 0 or less marks the start of a page and advances the counters; a
                // positive value only updates the percent bar. For example, with 3 sheets and 2
                // copies, successive page starts show pages 1/3, 2/3 and 3/3, and then curSheet
                // wraps to 1 while curCopy becomes 2; the page bar shows 1*100/3 = 33 at the first
                // page.
                case UPDATE_PERCENT:
                    isPrinterBusy = false;
                    int percent = msg.getData().getInt(PERCENT);
                    if (percent >= 100)
                        percent = 100;
                    if (percent <= 0) {
                        mProgressPercent.setProgress(0);
                        mPercent.setText(percentString + "         " + "0%");
                        if (sheets > 1) {
                            mPage.setText(getString(R.string.page) + ": " + curSheet + "/" + sheets);
                            mProgressPage.setProgress(curSheet * 100 / sheets);
                        }
                        if (copies > 1) {
                            mCopies.setText(getString(R.string.Copies) + ": " + curCopy + "/" + copies);
                            mProgressCopies.setProgress(curCopy * 100 / copies);
                        }
                        // The counters advance after they are displayed, so they always point one
                        // page past the page now shown.
                        curSheet++;
                        if (curSheet > sheets) {
                            curSheet = 1;
                            curCopy++;
                        }
                    } else {
                        mProgressPercent.setProgress(percent);
                        mPercent.setText(percentString + "         " + String.valueOf(percent) + "%");
                    }
                    break;
                // Sent by onNotifyEndJob when the job ends normally.
                case PRINT_FINISH:
                    mHandler.sendEmptyMessage(FINISH);
                    break;

                case ERROR:
                    EpLog.e("Epson", "NOTIFY ERROR:" + curError);
                    EpLog.i("Epson", "isPrinterBusy =" + isPrinterBusy);

                    // Only while the printer is still busy are 28 and 29 reported as error 100;
                    // once progress has arrived, they lead to the guidance path below.
                    if (((curError == 28) || (curError == 29)) && (isPrinterBusy)) {
                        // The printer is still busy, report it as a busy error
                        curError = 100;
                    } else if ((curError == 28) || (curError == 29)) {
                        // Reported as NeedGuidDialog when the activity finishes without a parent.
                        isNeedGuide = false;

                        // Only when the caller is RolePhotoBookActivity does this show a photobook
                        // guidance dialog built from the page number, paper size, print range and
                        // orientation; the break skips the generic error dialog.
                        // getCallingActivity requires the activity to have been started for a
                        // result.
                        if (getCallingActivity().getShortClassName().equals(".variety.collageprint.activity.RolePhotoBookActivity")) {
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                            int size_index = settings.getInt("PAPER_SIZE", 0);
                            boolean bIsAllPages = settings.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
                            AlertDialog.Builder alertDialog = PhotoBookUtils.createNewPhotoBookGuidance(context, mPageNo, size_index, bIsAllPages, isPortrait, getString(R.string.str_continue),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Continue tells the service to go on and clears the
                                                // error, so the next ERROR starts from a clean code.
                                                mEpsonService.confirmContinueable(true);
                                                curError = 0;
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    }, getString(R.string.str_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            boolean isPrinting = false;

                                            dialog.dismiss();
                                            try {
                                                if (mEpsonService != null) {
                                                    mEpsonService.confirmCancel(true);

                                                    isPrinting = mEpsonService.isPrinting();
                                                }
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                            
                                            mCanceled = true; // don't process other error after user confirm to cancel printing
                                            bSearching = false;

                                            mCancelButton.setVisibility(View.INVISIBLE);
                                            mCancelButton.setEnabled(false);
                                            // If the service is still printing, FINISH is left to
                                            // onNotifyEndJob, which sends it because mCanceled is
                                            // now true.
                                            if(!isPrinting){
                                                mHandler.sendEmptyMessage(FINISH); // finish activity

                                            }                                            
                                        }
                                    });
                            guideDialog = alertDialog.show();

                            break;
                        }
                    }

                    // A fresh dialog is built for each error, so any error dialog already showing
                    // is hidden first and only the newest code stays visible.
                    if (!isDialogOpen) {
                        //Dialog not yet opened
                        EpLog.e("Epson", "Show Error code:" + curError);
                    } else {
                        //Dialog is open, remove before showing
                        EpLog.e("Epson", "Remove and show Error code:" + curError);
                        removeDialog_Inform();
                    }

                    isDialogOpen = true;
                    // The cancel confirmation is hidden so it cannot stack over the error dialog.
                    removeDialog_Confirm();

                    //Setting the AlertDialog
                    mAlertDialogError = alertDialog_Error(isContinue);

                    //Show the dilog
                    mAlertDialogError.show();
                    break;

                case SHOW_COMPLETE_DIALOG:
                    mHandler.sendEmptyMessage(FINISH);

                    break;

                case CONFIRM:
                    break;

                // Cancels a search this activity started and any running print job, then either
                // polls every 500 ms or releases the service; the 5 s delay before
                // DISABLE_SIMPLEAP_AND_FINISH leaves time for that teardown.
                case FINISH:
                    if (mEpsonService != null) {
                        boolean needWait = false;
                        try {
                            synchronized (mLock) {
                                // The check and the cancel are done under mLock, because
                                // onNotifyError reads and clears bSearchingPrinter under the same
                                // lock.
                                if (bSearchingPrinter && !bRestartactivity && mEpsonService.isSearchingPrinter()) {
                                    EpLog.e("Epson", "onDestroy(): cancel probe printer");
                                    mEpsonService.cancelSearchPrinter();
                                    needWait = true;
                                }
                            }
                            if (mEpsonService != null && mEpsonService.isPrinting() && !bRestartactivity) {
                                EpLog.e("Epson", "onDestroy(): cancel printint");
                                mEpsonService.confirmCancel(true);
                                needWait = true;
                            }
                            // wait for the service to stop before releasing it
                            if (needWait && mWaitEpsonServiceForFinish) {
                                EpLog.e("Epson", "onDestroy(): sendEmptyMessageDelayed(FINISH...)");
                                mHandler.sendEmptyMessageDelayed(FINISH, 500);
                                return true;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (mEpsonService != null) {
                                EpLog.e("Epson", "unregisterCallback() call");
                                mEpsonService.unregisterCallback(mCallback);
                                // unbindService throws IllegalArgumentException when the
                                // connection is not bound, which the catch below absorbs.
                                unbindService(mEpsonConnection);
                                mEpsonService = null;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(DISABLE_SIMPLEAP_AND_FINISH, 5000);
                    break;
                // Returns the counters to the caller and ends the network session. For example,
                // after all 6 page starts of 3 sheets and 2 copies, curSheet has wrapped to 1 and
                // curCopy is 3, so RESULT_CURCOPY is 2 and RESULT_CURSHEET is 1.
                case DISABLE_SIMPLEAP_AND_FINISH:
                    Intent Intent = new Intent();
                    Intent.putExtra("RESULT_CURCOPY", curCopy - 1);
                    Intent.putExtra("RESULT_COPIES", copies);
                    Intent.putExtra("RESULT_CURSHEET", curSheet);
                    Intent.putExtra("RESULT_SHEETS", sheets);
                    // A job that was not canceled uses result code 4; when the activity has a
                    // parent, the result goes to the parent and NeedGuidDialog is not added.
                    if (getParent() == null) {
                        if (mCanceled) {
                            setResult(RESULT_CANCELED, Intent);
                        } else {
                            Intent.putExtra("NeedGuidDialog", isNeedGuide);
                            setResult(4, Intent);
                        }
                    } else {
                        if (mCanceled)
                            getParent().setResult(RESULT_CANCELED, Intent);
                        else
                            getParent().setResult(4, Intent);
                    }

                    bSearching = false;
                    // A canceled job disconnects from the printer; otherwise a simple-AP
                    // connection is switched off in the background, and a rejected execution is
                    // ignored so that finish() still runs.
                    if(mCanceled){
                        WiFiDirectManager.disconnect(context, "printer", printerIp);
                    }else{
                        if(WiFiDirectManager.isSimpleAP(context)) {
                            DisableWifiDirectTask disableWifiDirectTask = new DisableWifiDirectTask(context);
                            try {
                                disableWifiDirectTask.executeJob(new Void[0]);
                            } catch (RejectedExecutionException ignored) {
                            }
                        }
                    }

                    finish();
                    break;
            }
            return true;
        }
    });

    /**
     * True while an error dialog is up; it blocks the cancel confirmation and is cleared by the
     * dialog's buttons or by an onNotifyError with code 0.
     */
    private boolean isDialogOpen = false;

    /**
     * The service binding and callback are static. FINISH or onDestroy releases them, so each
     * instance binds its own. If a binding already exists, nothing is rebuilt.
     */
    private void init(){
        synchronized (mLockInit){
            if (mEpsonService != null) {
                return;
            }
        }

        // The callback and connection are static, so they are replaced here for the new instance
        // and carry references to its handler and views.
        if (mEpsonService == null) {
            EpLog.e("Epson", "mEpsonService = null");
            mCallback = new IEpsonServiceCallback.Stub() {
                @Override
                public void onFindPrinterResult(String printerId, String printerIpAddress, String printerMacAddress, String printerName, String path) throws RemoteException {
                    // Only the address is kept; it is used when a canceled job disconnects.
                    printerIp = printerIpAddress;

                }

                @Override
                public void onNotifyPage(int nCurrentPage) throws RemoteException {
                    Message msg = Message.obtain();
                    msg.what = UPDATE_PERCENT;
                    Bundle data = new Bundle();
                    data.putInt(PERCENT, nCurrentPage);
                    msg.setData(data);
                    mHandler.sendMessageDelayed(msg, 100);
                }

                @Override
                public void onGetInkState() throws RemoteException {

                }

                @Override
                public void onGetStatusState() throws RemoteException {

                }

                @Override
                public void onNotifyContinueable(int errorno) throws RemoteException {
                    EpLog.e("Epson", "onNotifyContinueable() CALL");
                    synchronized (mLock) {
                    }
                    if (errorno == 0) {
                        isBkRetry = false;
                        triggerPrint();
                    } else if (errorno == EPS_JOB_CANCELED) {
                        curError = 0;
                        mHandler.sendEmptyMessageDelayed(FINISH, 1000);
                    } else {
                        curError = errorno;
                        isContinue = false;
                        mHandler.sendEmptyMessage(ERROR);
                    }
                }

                @Override
                public void onNotifyError(int result, int errorno, boolean continuable) throws RemoteException {
                    String strLog = "onNotifyError() call from printprogress.java: ";
                    strLog += "status: " + result + " err code: " + errorno + " continue: " + continuable;
                    System.out.println(strLog);

                    if (errorno != 0) {
                        synchronized (mLock) {
                            // During the printer search, the communication codes -1100, -1300,
                            // -1351 and 102 become -13001, and afterwards they become -1300; 28 or
                            // 29 while the service is not printing become 100.
                            if ((-1100 == errorno || -1300 == errorno || -1351 == errorno || 102 == errorno) && bSearchingPrinter) {
                                errorno = -13001;
                            } else if ((-1100 == errorno || -1300 == errorno || -1351 == errorno || 102 == errorno) && !bSearchingPrinter) {
                                errorno = -1300;
                            } else if (!mEpsonService.isPrinting() && ((errorno == 28) || (errorno == 29))) {
                                errorno = 100;
                            }
                        }
                        // Cleared after the first error, so later communication errors map to
                        // -1300 and FINISH no longer cancels the search.
                        bSearchingPrinter = false;

                        isContinue = continuable;
                        curError = errorno;

                        mHandler.sendEmptyMessage(ERROR);
                    } else {
                        if (guideDialog != null) {
                            if (guideDialog.isShowing()) {
                                guideDialog.dismiss();
                            }
                        }

                        if (isDialogOpen) {
                            removeDialog_Inform();
                            isDialogOpen = false;
                        }
                        // Job done, finish
                        if (result == -1 && !continuable & !bSearching) {
                            mHandler.sendEmptyMessage(FINISH);
                        }
                    }

                }

                @Override
                public void onNotifyEndJob(int result) throws RemoteException {
                    if (result == 0) {
                        if (mCanceled)
                            mHandler.sendEmptyMessage(FINISH);
                        else
                            mHandler.sendEmptyMessage(PRINT_FINISH);
                    }
                }
            };

            // Registering the callback when the service connects is what lets search, page and
            // error events reach mHandler.
            mEpsonConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    try {
                        EpLog.e("Epson", "onServiceDisconnected() call");
                        if (mEpsonService != null) {
                            mEpsonService.unregisterCallback(mCallback);
                        }
                        EpLog.e("Epson", "onServiceDisconnected() finish");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mEpsonService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mEpsonService = IEpsonService.Stub.asInterface(service);
                    if (mEpsonService != null) {
                        try {
                            mEpsonService.registerCallback(mCallback);
                            EpLog.e("Epson", "onServiceConnected() call");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        EpLog.e("Epson", "onServiceConnected() call, mEpsonService = null");
                    }
                }
            };
            EpLog.e("Epson", "bindService() call");
            // BIND_AUTO_CREATE starts the service if it is not running; the handler's 100 ms
            // retries cover the time until onServiceConnected.
            bindService(new Intent(this, EpsonService.class), mEpsonConnection, Context.BIND_AUTO_CREATE);
            EpLog.e("Epson", "bindService() finish");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EpLog.e("Epson", "PrintProgress.java: onCreate() call");
        EpLog.e("Epson", "addFlags : FLAG_KEEP_SCREEN_ON ");
        // The screen stays on for the whole job; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // curError is static, so an error left by an earlier instance is cleared before this job
        // starts.
        curError = 0;
        checkWiFiStatusCount = 0;
        mGaTrackerData = GaTrackerData.getInstance(this);
        // Built once and reused; CancelPrint shows it and removeDialog_Confirm only hides it.
        mAlertDialogCancelPrint = alertDialog_CancelPrint();
        synchronized (mLockInit){
            EpLog.e("Epson", "PrintProgress.java: onCreate() call init() funciton");
            init();
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        copies = settings.getInt("COPIES", 1);
    
        duplex = settings.getInt("DUPLEX", 0);
    
        // getExtras() is used without a null check, so the caller must always pass extras.
        bPrintsimple = getIntent().getExtras().getBoolean("PRINT_SIMPLE", false);
        bPrintSimpleForPhotoBook = getIntent().getExtras().getBoolean("PRINT_SIMPLE_FOR_PHOTOBOOK", false);
        isPortrait = getIntent().getExtras().getBoolean("BUNDLE_KEY_IS_PORTRAIT", true);
        // The images come from a serializable list of paths for photobook simple print, one path
        // for simple print, or a parcelable EPImageList otherwise; sheets is its size.
        if(bPrintSimpleForPhotoBook) {
            ArrayList<String> fileList = (ArrayList<String>)getIntent().getExtras().getSerializable("PrintSimpleImageList");
            imageList = new EPImageList();
            for (String filePath : fileList) {
                imageList.add(filePath);
            }
        } else if (bPrintsimple) {
            String fileName = getIntent().getExtras().getString("PrintSimpleImage");
            imageList = new EPImageList();
            imageList.add(fileName);
        } else {
            imageList = getIntent().getExtras().getParcelable("EPImageList");
        }
        sheets = imageList.size();
    
        mPageNo = getIntent().getIntExtra("PageNo", 0);
        setContentView(R.layout.progress_layout);
        setFinishOnTouchOutside(false);
        mWaitEpsonServiceForFinish = false;

        context = this;
        mProgressPercent = (ProgressBar)findViewById(R.id.progress_percent);
        mPercent = (TextView)findViewById(R.id.percent);
        mProgressCopies = (ProgressBar)findViewById(R.id.progress_copies);
        mCopies = (TextView)findViewById(R.id.copies);
        mPage = (TextView)findViewById(R.id.page);
        mProgressPage = (ProgressBar)findViewById(R.id.progress_page);
        // The page row appears only for more than one sheet and the copies row only for more than
        // one copy.
        if (sheets > 1) {
            mPage.setText(getString(R.string.page) + ": " + curSheet + "/" + sheets);
            mProgressPage.setProgress(curSheet * 100 / sheets);
        } else {
            mProgressPage.setVisibility(View.GONE);
            mPage.setVisibility(View.GONE);
        }
        if (copies > 1) {
            mCopies.setText(getString(R.string.Copies) + ": " + curCopy + "/" + copies);
            mProgressCopies.setProgress(curCopy * 100 / copies);
        } else {
            mProgressCopies.setVisibility(View.GONE);
            mCopies.setVisibility(View.GONE);
            // Any stored value of 1 or less becomes 1, so the end result and the copy counter
            // never work with zero or negative copies.
            copies = 1;
        }

        mCancelButton = (Button)findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpLog.i("Epson", "printProgress.java: onCreate() finish");
                CancelPrint();
            }
        });

        bSearching = false;
        percentString = getString(R.string.printing);
        mPercent.setText(percentString + "         " + "0%");
        mProgressPercent.setProgress(0);
        // Starts the state machine; the service may not be bound yet, which the handler steps
        // tolerate by retrying.
        mHandler.sendEmptyMessage(CHECK_PRINTER);

        EpLog.i("Epson", "printProgress.java: onCreate() finish");
    }

    /**
     * Printing always goes through the media check first, both for the first start and for the
     * retry after error 109.
     */
    private void triggerPrint() {
        mHandler.sendEmptyMessage(GET_SUPPORTED_MEDIA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EpLog.e("Epson", "PrintProgress.java: onDestroy()call");
        EpLog.e("Epson", "clearFlags : FLAG_KEEP_SCREEN_ON ");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Pending print steps and errors are dropped so they cannot run against a destroyed
        // activity.
        mHandler.removeMessages(PRINT_NEXT_PAGE);
        mHandler.removeMessages(CONTINUE_PRINT);
        mHandler.removeMessages(START_PRINT);
        mHandler.removeMessages(ERROR);

        // The binding and its callback lead to this instance's views, so they are released here
        // and a recreated activity binds its own in init().
        try {
            if (mEpsonService != null) {
                mEpsonService.unregisterCallback(mCallback);
                unbindService(mEpsonConnection);
                mEpsonService = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        EpLog.e("Epson", "PrintProgress.java: onDestroy() finish");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mEpsonService == null) {
            EpLog.e("Epson", "set bRestartactivity = true (2)");
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        EpLog.e("Epson", "PrintProgress.java call onResume()");
        // Runs once, when CHECK_PRINTER has just enabled Wi-Fi, and reposts it after 300 ms to
        // continue the connection check.
        if(checkWiFiStatusCount == 1){
            checkWiFiStatusCount++;
            mHandler.sendEmptyMessageDelayed(CHECK_PRINTER,300);
            EpLog.d("PrintProgress","Send CHECK_PRINTER Message.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the CONNECTED_SIMPLEAP reconnect: success continues with the printer
        // search, and cancellation ends the job as canceled.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                mHandler.sendEmptyMessage(CHECK_PRINTER_CONTINUE);
            } else if (resultCode == RESULT_CANCELED) {
                mCanceled = true;

                mHandler.sendEmptyMessage(FINISH);
            }
        }
    }

    /**
     * The confirmation is not shown while an error dialog is open, so the two never stack.
     */
    private void CancelPrint() {
        if (!isDialogOpen)
            mAlertDialogCancelPrint.show();
    }

    /**
     * super is not called, so the back key cannot leave the activity during a job.
     */
    @Override
    public void onBackPressed() {
        EpLog.e("Epson", "onBackPressed()call");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        EpLog.e("Epson", "onKeyDown() call");
        // The search key is consumed; other keys return false without calling super.
        if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH) {
            EpLog.e("Epson", "onKeyDown() KEYCODE_SEARCH key press");
            return true;
        }
        return false;
    }

    /**
     * Its single OK button ends the activity through FINISH.
     */
    public void showErrorDialog(String title, String msg) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        mHandler.sendEmptyMessage(FINISH);
                    }
                })
                .create()
                .show();
    }

    private void checkNetworkType()
    {
        mGaTrackerData.checkNetworkType(this);
    }

    /**
     * Builds the cancel confirmation: Yes asks the service to cancel, hides the cancel button and
     * sends FINISH with waiting enabled; No just closes the dialog.
     */
    private AlertDialog alertDialog_CancelPrint() {
        AlertCustomDialog.Builder builder = new AlertCustomDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.str_msg_scan_cancel);

        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mHandler.removeMessages(PRINT_NEXT_PAGE);
                try {
                    EpLog.e("Epson", "user choice cancel print from GUI");
                    int result = 0;
                    if (mEpsonService != null) {
                        result = mEpsonService.confirmCancel(true);
                    }
                    if (result == 0)
                        synchronized(lockBCancel) {
                            EpLog.e("Epson", "===> set bCancel = true");
                        }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                mCanceled = true; // don't process other error after user confirm to cancel printing

                mCancelButton.setVisibility(View.INVISIBLE);
                mCancelButton.setEnabled(false);
                bSearching = false;

                mCanceled = true;

                mWaitEpsonServiceForFinish = true;
                mHandler.sendEmptyMessage(FINISH); // finish activity
            }
        });

        builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Swallows the search key so it cannot act while the dialog is open.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                    return true;
                return false;
            }
        });

        return builder.create();
    }

    /**
     * Looks up the message and title for curError in MediaInfo.ErrorTable (index 0 is the message,
     * 1 the title) and falls back to NOT_IMPLEMENT strings for unknown codes.
     */
    private AlertDialog alertDialog_Error(boolean continuable) {
        AlertCustomDialog.Builder builder;
        EpLog.e("Epson", "show str_ok button");
        Integer[] resId = MediaInfo.ErrorTable.getStringId(curError);
        if(resId == null){
            resId = new Integer[]{R.string.NOT_IMPLEMENT,R.string.NOT_IMPLEMENT_TITLE,1};
        }
        builder = new AlertCustomDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(resId[1]));
        builder.setMessage(getString(resId[0]));
        if (continuable) {

            builder.setPositiveButton(getString(R.string.str_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // For error 109, printing is started again with the retry flag before the
                        // service is told to continue.
                        if (curError == 109) {
                            isBkRetry = true;
                            triggerPrint();
                        }

                        mEpsonService.confirmContinueable(true);
                        curError = 0;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    isDialogOpen = false;
                }
            });
            builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    isDialogOpen = false;
                    try {
                        // Cancel declines to continue and ends the job with waiting enabled, so
                        // FINISH polls until the service stops.
                        mEpsonService.confirmContinueable(false);
                        curError = 0;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (bSearching) {
                        bSearching = false;
                    }
                    // don't process other error after user confirm to cancel printing
                    mCanceled = true;
                    mCancelButton.setVisibility(View.INVISIBLE);
                    mCancelButton.setEnabled(false);

                    mWaitEpsonServiceForFinish = true;
                    mHandler.sendEmptyMessage(FINISH);
                }
            });
        } else {
            // A non-continuable error offers only OK, which declines to continue and ends the job
            // the same way as Cancel.
            builder.setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        mEpsonService.confirmContinueable(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (bSearching) {
                        bSearching = false;
                    }
                    EpLog.e("Epson", "user click str_ok button");
                    curError = 0;
                    isDialogOpen = false;
                    mCanceled = true;
                    mCancelButton.setVisibility(View.INVISIBLE);
                    mCancelButton.setEnabled(false);

                    mWaitEpsonServiceForFinish = true;
                    mHandler.sendEmptyMessage(FINISH);
                    return;
                }
            });
        }
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                    return true;
                return false;
            }
        });
        return builder.create();
    }

    /**
     * Uses hide() rather than dismiss(), so the same dialog instance can be shown again by
     * CancelPrint.
     */
    private void removeDialog_Confirm() {
        if (mAlertDialogCancelPrint != null) {
            if (mAlertDialogCancelPrint.isShowing())
                mAlertDialogCancelPrint.hide();
        }
    }

    /**
     * Hides the current error dialog; ERROR replaces mAlertDialogError with a new one each time.
     */
    private void removeDialog_Inform() {
        if (mAlertDialogError != null) {
            if (mAlertDialogError.isShowing())
                mAlertDialogError.hide();
        }
    }

}
