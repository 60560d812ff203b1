/*
 * Binds EpsonService, finds the printer saved in preferences, reads its media, prints, and reports
 * the outcome to the caller. onCreate builds imageList from the extras, binds the service and
 * posts CHECK_PRINTER. mHandler then moves on in steps: CHECK_PRINTER, CHECK_PRINTER_CONTINUE,
 * then GET_SUPPORTED_MEDIA once onNotifyContinueable(0) arrives, then START_PRINT. The service
 * callbacks post messages or runnables to mHandler, so page progress, errors and the end of the
 * job are handled on the main thread. Both the normal end and a cancel go through FINISH, which
 * releases the service, and then through a delayed DISABLE_SIMPLEAP_AND_FINISH, which sets the
 * result and closes the screen.
 */
package com.epson.mobilephone.creative.common.print;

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
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.data.EPImageList;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.service.EpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonServiceCallback;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.sd.common.util.EpLog;

import java.util.ArrayList;

/**
 * Print progress screen. It binds {@link EpsonService}, looks for the printer saved in
 * "PrintSetting", reads its media and prints, showing the page's progress and, for more than one
 * sheet or copy, which sheet and copy are printing. What to print comes as extras: a single image
 * file ("PRINT_SIMPLE" with "PrintSimpleImage"), a list of files ("PRINT_SIMPLE_FOR_PHOTOBOOK" with
 * "PrintSimpleImageList"), or the sheets of a layout ("EPImageList"), which the service makes into
 * print images first. The result code is 4 when the job ended, RESULT_CANCELED after a cancel;
 * the result carries RESULT_CURCOPY, RESULT_COPIES, RESULT_CURSHEET and RESULT_SHEETS.
 */
public class PrintProgress extends Activity implements CommonDefine {
    /**
     * Preferences file that holds PRINTER_ID, PRINTER_IP and COPIES; onCreate and
     * CHECK_PRINTER_CONTINUE read it.
     */
    public static final String PREFS_NAME = "PrintSetting";
    /**
     * finishWithResult sets this result code for a job that was not cancelled.
     */
    public static final int RESULT_PRINT_END = 4;

    /**
     * Bundle key that carries the percent from onNotifyPage to the UPDATE_PERCENT step.
     */
    private static final String PERCENT = "PERCENT";
    /**
     * Message codes of mHandler's steps; handleMessage only compares them, so their values just
     * have to be distinct.
     */
    private static final int UPDATE_PERCENT = 0;
    private static final int START_PRINT = 2;
    private static final int ERROR = 4;
    private static final int FINISH = 5;
    private static final int CHECK_PRINTER = 6;
    private static final int PRINT_FINISH = 9;
    private static final int DISABLE_SIMPLEAP_AND_FINISH = 10;
    private static final int CHECK_PRINTER_CONTINUE = 11;
    private static final int GET_SUPPORTED_MEDIA = 12;

    /**
     * Request code given to WiFiDirectManager.reconnect; onActivityResult matches it to pick up
     * the reconnect's result.
     */
    private static final int CONNECTED_SIMPLEAP = 1;
    /**
     * A continueable code equal to this ends the screen after one second, with no error dialog.
     */
    private static final int EPS_JOB_CANCELED = 40;
    /** Time the service gets to finish with the printer before its Wi-Fi link is dropped. */
    private static final long FINISH_DELAY_MS = 5000;

    /**
     * Null until onServiceConnected and again after a disconnect or a release; each step that
     * needs it polls every 100 ms while it is null.
     */
    private IEpsonService mEpsonService;
    private ServiceConnection mEpsonConnection;
    private IEpsonServiceCallback mCallback;

    /**
     * What is printed; its size gives sheets, and it is passed unchanged to print or printSimple.
     */
    private EPImageList imageList;
    private boolean bPrintSimple;
    private boolean bPrintSimpleForPhotoBook;
    /**
     * Retry flag sent with the print call; the Continue button sets it for error 109, and a found
     * printer clears it.
     */
    private boolean isBkRetry;

    /**
     * Set by cancelJob or by a failed reconnect; it gates mHandler and selects RESULT_CANCELED in
     * finishWithResult.
     */
    private boolean mCanceled;
    /**
     * True from searchPrinters until START_PRINT or a cancel; onPrinterError uses it to choose
     * between the two remapped codes.
     */
    private boolean bSearching;
    /**
     * Continuable flag of the last showError; onError reads it to decide which buttons the error
     * dialog gets.
     */
    private boolean isContinue;
    /**
     * True while an error dialog is up; the Cancel button does not open its dialog over it.
     */
    private boolean isDialogOpen;
    /**
     * Starts true and is cleared by the first progress report.
     */
    private boolean isPrinterBusy = true;
    /**
     * Set only by cancelJob; it makes releaseService hold off while the service is still printing.
     */
    private boolean mWaitEpsonServiceForFinish;
    /**
     * Code behind the current error dialog; it goes back to 0 once the user answers.
     */
    private int curError;
    /**
     * 0 before Wi-Fi is switched on, 1 after enableWiFi, 2 after onResume resumed the check, so
     * Wi-Fi is switched on at most once per screen.
     */
    private int checkWiFiStatusCount;

    /**
     * Sheets come from imageList.size(); copies come from preferences, at least 1.
     */
    private int sheets;
    private int copies;
    /**
     * 1-based position shown to the user; updateProgress advances it each time a page starts.
     */
    private int curSheet = 1;
    private int curCopy = 1;
    /**
     * Taken from preferences, replaced by the found printer's address, and used to drop the link
     * after a cancel.
     */
    private String printerIp;
    /**
     * Localized "printing" label placed in front of the percent.
     */
    private String percentString = "";

    private Button mCancelButton;
    private TextView mPercent;
    private ProgressBar mProgressPercent;
    private TextView mCopies;
    private ProgressBar mProgressCopies;
    private TextView mPage;
    private ProgressBar mProgressPage;
    private AlertDialog mAlertDialogCancelPrint;
    private AlertDialog mAlertDialogError;

    /**
     * Every step runs here on the main thread. Once the user has cancelled, only FINISH and
     * DISABLE_SIMPLEAP_AND_FINISH are handled, so a late report cannot open a dialog.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mCanceled && msg.what != FINISH && msg.what != DISABLE_SIMPLEAP_AND_FINISH) {
                return true;
            }
            switch (msg.what) {
                case CHECK_PRINTER:
                    // The counters are reset on every pass, including the second pass after Wi-Fi
                    // was switched on.
                    curSheet = 1;
                    curCopy = 1;
                    // A saved Wi-Fi Direct / Simple AP link is reconnected first; its result
                    // comes back in onActivityResult. Without one, Wi-Fi is switched on once and
                    // onResume comes back here.
                    if (!WiFiDirectManager.isNeedConnect(PrintProgress.this, "printer")) {
                        // First pass without a saved link: Wi-Fi is switched on and the step stops
                        // here until onResume posts CHECK_PRINTER again.
                        if (checkWiFiStatusCount == 0) {
                            checkWiFiStatusCount++;
                            WiFiDirectManager.enableWiFi(PrintProgress.this, -1);
                            break;
                        }
                    } else if (WiFiDirectManager.reconnect(PrintProgress.this, "printer", CONNECTED_SIMPLEAP)) {
                        break;
                    }
                    // Reached on the second Wi-Fi pass, or when reconnect returned false, so the
                    // search goes on without waiting for an activity result.
                    mHandler.sendEmptyMessage(CHECK_PRINTER_CONTINUE);
                    break;

                case CHECK_PRINTER_CONTINUE:
                    // The saved printer is looked for; onNotifyContinueable(0) reports it ready.
                    if (mEpsonService == null) {
                        // The service is not bound yet; the same step is tried again in 100 ms.
                        mHandler.sendEmptyMessageDelayed(CHECK_PRINTER_CONTINUE, 100);
                        break;
                    }
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    String printerId = settings.getString("PRINTER_ID", null);
                    printerIp = settings.getString("PRINTER_IP", null);
                    // With no saved printer id no search is made, and the screen only shows the
                    // error.
                    if (printerId == null) {
                        showError(-1351, false);
                        break;
                    }
                    try {
                        // Set before the call so that errors reported during the search are
                        // remapped as search errors.
                        bSearching = true;
                        mEpsonService.searchPrinters(printerId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                case GET_SUPPORTED_MEDIA:
                    if (mEpsonService == null) {
                        mHandler.sendEmptyMessageDelayed(GET_SUPPORTED_MEDIA, 100);
                        break;
                    }
                    try {
                        // A non-zero result stops here with an error; if the call throws, the code
                        // falls through and printing still starts.
                        if (mEpsonService.getSupportedMedia() != 0) {
                            showError(-11006, false);
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(START_PRINT);
                    break;

                case START_PRINT:
                    if (mEpsonService == null) {
                        mHandler.sendEmptyMessageDelayed(START_PRINT, 100);
                        break;
                    }
                    // The search phase is over, so later communication errors are mapped to -1300
                    // instead of -13001.
                    bSearching = false;
                    try {
                        // Single files and photobook lists go to printSimple; layout sheets go to
                        // print, where the service first turns them into print images.
                        if (bPrintSimple || bPrintSimpleForPhotoBook) {
                            mEpsonService.printSimple(imageList, isBkRetry);
                        } else {
                            mEpsonService.print(imageList, isBkRetry);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_PERCENT:
                    // Any progress means the printer took the job, so busy errors after this are
                    // real conditions.
                    isPrinterBusy = false;
                    updateProgress(msg.getData().getInt(PERCENT));
                    break;

                case ERROR:
                    onError();
                    break;

                case PRINT_FINISH:
                    // Forwarding to FINISH lets the normal end and a cancel share one release
                    // path.
                    mHandler.sendEmptyMessage(FINISH);
                    break;

                case FINISH:
                    // false means a cancelled job is still printing; FINISH is tried again every
                    // 500 ms until the release succeeds.
                    if (!releaseService()) {
                        mHandler.sendEmptyMessageDelayed(FINISH, 500);
                        break;
                    }
                    // The screen closes FINISH_DELAY_MS (5000 ms) after the release, not at once.
                    mHandler.sendEmptyMessageDelayed(DISABLE_SIMPLEAP_AND_FINISH, FINISH_DELAY_MS);
                    break;

                case DISABLE_SIMPLEAP_AND_FINISH:
                    finishWithResult();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while printing; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // With no extras the layout branch runs on an empty list, so sheets is 0.
        if (extras == null) {
            extras = new Bundle();
        }
        bPrintSimple = extras.getBoolean("PRINT_SIMPLE", false);
        bPrintSimpleForPhotoBook = extras.getBoolean("PRINT_SIMPLE_FOR_PHOTOBOOK", false);
        // When both flags are set, the photobook list wins over the single image.
        if (bPrintSimpleForPhotoBook) {
            imageList = new EPImageList();
            @SuppressWarnings("unchecked")
            ArrayList<String> files = (ArrayList<String>) extras.getSerializable("PrintSimpleImageList");
            // A missing list leaves imageList empty rather than null.
            if (files != null) {
                for (String file : files) {
                    imageList.add(file);
                }
            }
        } else if (bPrintSimple) {
            imageList = new EPImageList();
            imageList.add(extras.getString("PrintSimpleImage"));
        } else {
            imageList = extras.getParcelable("EPImageList");
            if (imageList == null) {
                imageList = new EPImageList();
            }
        }
        sheets = imageList.size();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A stored 0 or a negative count becomes 1, so showCopy never divides by zero; showSheet
        // only runs when sheets is above 1.
        copies = Math.max(1, settings.getInt("COPIES", 1));

        setContentView(R.layout.progress_layout);
        setFinishOnTouchOutside(false);
        mProgressPercent = findViewById(R.id.progress_percent);
        mPercent = findViewById(R.id.percent);
        mProgressCopies = findViewById(R.id.progress_copies);
        mCopies = findViewById(R.id.copies);
        mPage = findViewById(R.id.page);
        mProgressPage = findViewById(R.id.progress_page);
        // The sheet and copy rows appear only when there is more than one to count.
        if (sheets > 1) {
            showSheet();
        } else {
            mProgressPage.setVisibility(View.GONE);
            mPage.setVisibility(View.GONE);
        }
        if (copies > 1) {
            showCopy();
        } else {
            mProgressCopies.setVisibility(View.GONE);
            mCopies.setVisibility(View.GONE);
        }
        mCancelButton = findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel question is not shown over an open error dialog.
                if (!isDialogOpen) {
                    mAlertDialogCancelPrint.show();
                }
            }
        });
        // Created after the listener is set, but a click can only come once onCreate has returned,
        // by which time the dialog exists.
        mAlertDialogCancelPrint = createCancelDialog();

        percentString = getString(R.string.printing);
        mPercent.setText(percentString + "         " + "0%");
        mProgressPercent.setProgress(0);

        // Binding is started before CHECK_PRINTER is posted; the steps that need the service wait
        // for onServiceConnected by polling.
        bindEpsonService();
        mHandler.sendEmptyMessage(CHECK_PRINTER);
    }

    private void showSheet() {
        mPage.setText(getString(R.string.page) + ": " + curSheet + "/" + sheets);
        // Example: sheet 2 of 4 gives 2 * 100 / 4 = 50.
        mProgressPage.setProgress(curSheet * 100 / sheets);
    }

    private void showCopy() {
        mCopies.setText(getString(R.string.Copies) + ": " + curCopy + "/" + copies);
        mProgressCopies.setProgress(curCopy * 100 / copies);
    }

    /**
     * A percent of 0 starts a page: the sheet and copy shown move on, and after the last sheet
     * the next copy starts at sheet 1.
     */
    private void updateProgress(int percent) {
        // A percent above 100, such as 130, is shown as 100.
        percent = Math.min(percent, 100);
        // Zero or a negative value is treated as the start of a new page.
        if (percent <= 0) {
            mProgressPercent.setProgress(0);
            mPercent.setText(percentString + "         " + "0%");
            if (sheets > 1) {
                showSheet();
            }
            if (copies > 1) {
                showCopy();
            }
            // Example with 2 sheets and 2 copies: the four page starts show 1/1, 2/1, 1/2, 2/2 and
            // leave curSheet 1 and curCopy 3.
            curSheet++;
            if (curSheet > sheets) {
                curSheet = 1;
                curCopy++;
            }
        } else {
            mProgressPercent.setProgress(percent);
            mPercent.setText(percentString + "         " + percent + "%");
        }
    }

    private void bindEpsonService() {
        mCallback = new IEpsonServiceCallback.Stub() {
            @Override
            public void onFindPrinterResult(String productName, String modelName, String location,
                                            String ipAddress, String macAddress) {
                // The search result replaces the saved address, so a later disconnect uses the
                // address that was actually found.
                printerIp = ipAddress;
            }

            @Override
            public void onNotifyPage(int percent) {
                // Progress goes through the handler, so UPDATE_PERCENT also honours the cancel
                // gate.
                Message msg = Message.obtain(mHandler, UPDATE_PERCENT);
                Bundle data = new Bundle();
                data.putInt(PERCENT, percent);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onGetInkState() {
            }

            @Override
            public void onGetStatusState() {
            }

            @Override
            public void onNotifyContinueable(int errorCode) {
                // 0: the printer is there, so its media are read and the job starts.
                if (errorCode == 0) {
                    // A fresh start of the job never carries the retry flag over from an earlier
                    // error.
                    isBkRetry = false;
                    mHandler.sendEmptyMessage(GET_SUPPORTED_MEDIA);
                } else if (errorCode == EPS_JOB_CANCELED) {
                    // The job was cancelled, so the screen releases the service after a second
                    // instead of showing an error.
                    mHandler.sendEmptyMessageDelayed(FINISH, 1000);
                } else {
                    // showError is posted rather than called, so curError and isContinue are only
                    // written on the main thread.
                    mHandler.post(() -> showError(errorCode, false));
                }
            }

            @Override
            public void onNotifyError(int status, int errorCode, boolean continuable) {
                // Remapping and the dialog happen on the main thread.
                mHandler.post(() -> onPrinterError(status, errorCode, continuable));
            }

            @Override
            public void onNotifyEndJob(int result) {
                // Only result 0 ends the job here; after a cancel it skips PRINT_FINISH and goes
                // straight to FINISH.
                if (result == 0) {
                    mHandler.sendEmptyMessage(mCanceled ? FINISH : PRINT_FINISH);
                }
            }
        };
        mEpsonConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mEpsonService = IEpsonService.Stub.asInterface(service);
                if (mEpsonService != null) {
                    try {
                        // Reports reach this screen only once the callback is registered.
                        mEpsonService.registerCallback(mCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes the steps wait again instead of calling a dead
                // binder.
                mEpsonService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, EpsonService.class), mEpsonConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A printer error: communication errors read as "printer not found" while looking for the
     * printer; a busy report before the job has started is shown as busy. Error 0 means the
     * condition has cleared.
     */
    private void onPrinterError(int status, int errorCode, boolean continuable) {
        if (errorCode == 0) {
            if (isDialogOpen && mAlertDialogError != null) {
                mAlertDialogError.dismiss();
                isDialogOpen = false;
            }
            return;
        }
        // Example: code 102 during the search becomes -13001, and after the search it becomes
        // -1300.
        if (errorCode == -1100 || errorCode == -1300 || errorCode == -1351 || errorCode == 102) {
            errorCode = bSearching ? -13001 : -1300;
        } else if ((errorCode == 28 || errorCode == 29) && isPrinterBusy) {
            errorCode = 100;
        }
        showError(errorCode, continuable);
    }

    private void showError(int errorCode, boolean continuable) {
        // The code and flag are stored and the dialog is built in the ERROR step, so the cancel
        // gate still applies.
        curError = errorCode;
        isContinue = continuable;
        mHandler.sendEmptyMessage(ERROR);
    }

    private void onError() {
        EpLog.e("Epson", "NOTIFY ERROR:" + curError);
        // A newer error replaces the dialog that is showing.
        if (isDialogOpen && mAlertDialogError != null) {
            mAlertDialogError.dismiss();
        }
        // A pending cancel question is closed so the error dialog is the only dialog left.
        if (mAlertDialogCancelPrint != null && mAlertDialogCancelPrint.isShowing()) {
            mAlertDialogCancelPrint.dismiss();
        }
        isDialogOpen = true;
        mAlertDialogError = createErrorDialog(isContinue);
        mAlertDialogError.show();
    }

    /**
     * Unregisters and unbinds once the service is idle; while it still searches or prints for a
     * cancelled job, false is returned so FINISH comes back later.
     */
    private boolean releaseService() {
        // Already released or never connected: there is nothing to undo.
        if (mEpsonService == null) {
            return true;
        }
        try {
            boolean busy = false;
            // A running search is stopped whether or not the job was cancelled.
            if (mEpsonService.isSearchingPrinter()) {
                mEpsonService.cancelSearchPrinter();
            }
            if (mEpsonService.isPrinting()) {
                // A running print is told to cancel; only the cancel path then waits for it to
                // stop.
                mEpsonService.confirmCancel(true);
                busy = true;
            }
            // On other paths, such as a failed reconnect, the callback is removed even while the
            // service is still printing.
            if (busy && mWaitEpsonServiceForFinish) {
                return false;
            }
            mEpsonService.unregisterCallback(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // unbindService throws IllegalArgumentException when the connection is no longer bound; it
        // is caught so the release still completes.
        try {
            unbindService(mEpsonConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mEpsonService = null;
        return true;
    }

    /**
     * curCopy has already moved past the copy in progress, so curCopy - 1 copies are reported as
     * done.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("RESULT_CURCOPY", curCopy - 1);
        result.putExtra("RESULT_COPIES", copies);
        // curSheet is the next sheet to start, not the last finished one.
        result.putExtra("RESULT_CURSHEET", curSheet);
        result.putExtra("RESULT_SHEETS", sheets);
        setResult(mCanceled ? RESULT_CANCELED : RESULT_PRINT_END, result);
        if (mCanceled) {
            // The Wi-Fi Direct or Simple AP link to the printer is dropped only after a cancel.
            WiFiDirectManager.disconnect(this, "printer", printerIp);
        }
        finish();
    }

    /**
     * The service is asked to cancel first, and then FINISH keeps retrying until the service has
     * stopped.
     */
    private void cancelJob() {
        try {
            if (mEpsonService != null) {
                mEpsonService.confirmCancel(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mCanceled = true;
        bSearching = false;
        // Hiding and disabling the button keeps a second cancel from starting.
        mCancelButton.setVisibility(View.INVISIBLE);
        mCancelButton.setEnabled(false);
        mWaitEpsonServiceForFinish = true;
        mHandler.sendEmptyMessage(FINISH);
    }

    private AlertDialog createCancelDialog() {
        AlertCustomDialog.Builder builder = new AlertCustomDialog.Builder(this);
        // The dialog can only be left with Yes or No; No simply closes it.
        builder.setCancelable(false);
        builder.setMessage(R.string.str_msg_scan_cancel);
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelJob();
            }
        });
        builder.setNegativeButton(R.string.str_no, null);
        return builder.create();
    }

    /** The error's title and message; a job that can go on offers Continue and Cancel, else OK. */
    private AlertDialog createErrorDialog(boolean continuable) {
        // getStringId returns the message id at index 0 and the title id at index 1; an unknown
        // code falls back to the NOT_IMPLEMENT texts.
        Integer[] text = MediaInfo.ErrorTable.getStringId(curError);
        if (text == null) {
            text = new Integer[]{R.string.NOT_IMPLEMENT, R.string.NOT_IMPLEMENT_TITLE};
        }
        AlertCustomDialog.Builder builder = new AlertCustomDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(text[1]));
        builder.setMessage(getString(text[0]));
        if (continuable) {
            builder.setPositiveButton(getString(R.string.str_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDialogOpen = false;
                    try {
                        // Error 109 needs the job sent again with the retry flag.
                        if (curError == 109) {
                            isBkRetry = true;
                            mHandler.sendEmptyMessage(GET_SUPPORTED_MEDIA);
                        }
                        // The service is told to go on for every continuable error, and for 109
                        // the job is also sent again.
                        mEpsonService.confirmContinueable(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    curError = 0;
                }
            });
            builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDialogOpen = false;
                    try {
                        // The service is told not to go on before the cancel starts.
                        mEpsonService.confirmContinueable(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    curError = 0;
                    cancelJob();
                }
            });
        } else {
            builder.setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDialogOpen = false;
                    try {
                        // This dialog can be reached before the service is bound, for example when
                        // no printer is saved, so the call is only made with a bound service.
                        if (mEpsonService != null) {
                            mEpsonService.confirmContinueable(false);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    curError = 0;
                    cancelJob();
                }
            });
        }
        return builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from switching Wi-Fi on: the printer check goes on.
        if (checkWiFiStatusCount == 1) {
            checkWiFiStatusCount++;
            mHandler.sendEmptyMessageDelayed(CHECK_PRINTER, 300);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of WiFiDirectManager.reconnect, started in CHECK_PRINTER.
        if (requestCode == CONNECTED_SIMPLEAP) {
            if (resultCode == RESULT_OK) {
                mHandler.sendEmptyMessage(CHECK_PRINTER_CONTINUE);
            } else {
                // A reconnect that did not succeed ends the screen as cancelled, and
                // finishWithResult then drops the link.
                mCanceled = true;
                mHandler.sendEmptyMessage(FINISH);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pending steps are dropped so that none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mEpsonService != null) {
            try {
                mEpsonService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mEpsonService = null;
        }
        try {
            // Unbinding again after releaseService throws IllegalArgumentException; it is caught.
            unbindService(mEpsonConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The job is ended with the Cancel button only.
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Search key is consumed, and every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH || super.onKeyDown(keyCode, event);
    }
}
