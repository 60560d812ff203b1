/*
 * MaintainTask polls a selected printer's status for a maintenance screen and reports the results
 * as text to a caller-supplied Handler. startLoadConThread waits for a shared service flag to
 * clear, initializes the driver, and probes the stored printer by id, reprobing every 4 seconds
 * while the probe fails. A successful probe posts UPDATE_SELECTED_PRINTER to mUiHandler on the
 * main looper. updateSelectedPrinter then stops the load thread, sets the printer, and starts a
 * background thread whose status readings reach updateStatus. The driver object mPrinter is
 * static, so every instance shares it, and statusPorlingStop tears all threads down.
 */
package com.epson.mobilephone.creative.common.maintain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.epson.mobilephone.common.maintain.MaintainPrinter;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.CommonDataKinds;
import com.epson.mobilephone.creative.common.util.FirmwareVersionTask;
import com.epson.mobilephone.creative.common.util.ProductPreferenceHelper;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.main.EpsonPrintSharedActivity;
import com.epson.sd.common.util.EpLog;

import java.util.Objects;

/**
 * Status text reaches the owner as CALLBACK_STATUS messages, and a missing printer id or name
 * arrives as NO_PRINTER; both go through mCallbackHandler, which must be non-null.
 */
public class MaintainTask {
    public static final String PREFS_NAME = "PrintSetting";
    public static final String TAG = "MaintainTask";
    public static final String SCAN_REFS_SETTINGS_RESEACH = "SCAN_REFS_SETTINGS_RESEACH";
    public static final String SCAN_REFS_USED_SCANNER_PATH = "epson.scanner.SelectedScanner";

    /**
     * Filled by isPrinterReady from the driver. Index 0 holds a state code, where 1 to 3 mean
     * ready and 4 means error. Index 1 holds the error code that is read when the state is 4.
     */
    protected int[] mPrinterStatus;
    protected int[] mInkInfor;
    public static final int NO_PRINTER = 1;
    public static final int ITEM_HEIGHT = 40;
    /**
     * Static and created lazily by the first constructor, so later instances reuse the same driver
     * state, including any printer already set.
     */
    public static MaintainPrinter mPrinter;
    protected Context mContext = null;
    protected Handler mCallbackHandler = null;
    protected String printerName = "";
    protected String printerId = "";
    protected String printerIp = "";
    protected String printerSerial = "";
    protected String printerCommonDeviceName = "";
    protected boolean isGotError = false;
    /**
     * Set by endLoadConThread, statusPorlingStop, or an interrupted wait. The load thread checks
     * it between stages and in its retry loop.
     */
    protected boolean mIsCancelProbe = false;
    protected boolean mStartSearch = false;
    /**
     * Loop condition of the background status thread; clearing it lets the loop end after its
     * current 4-second sleep.
     */
    protected boolean mIsStillUpdate = true;
    protected boolean mHavePrinter = false;

    protected boolean isResearchScanner = false;
    protected boolean mIsStop = false;
    /**
     * Per instance, so the firmware query runs at most once per MaintainTask unless the stored
     * product ids differ.
     */
    private boolean isCheckFwVersion = false;

    public static final int ACTION_PICK_PRINTER = 1;
    public static final int MAINTAIN_OK = 1;
    public static final int MAINTAIN_START = MAINTAIN_OK - 1;
    public static final int CALLBACK_STATUS = 0;
    public static final int HANDLE_ERROR = 4;
    public static final int CLEANING_ERROR = HANDLE_ERROR + 6;
    public static final int UPDATE_SELECTED_PRINTER = 5;
    public static final int START_LOADCONFIG = 6;
    public static final int PROBE_ERROR = 7;
    public static final int UPDATE_STT = 2;
    public static final int UPDATE_INK = 3;
    public static final int NO_PRINTER_NAME = 9;
    public static final int UPDATE_MAINTENANCE_LABEL = 11;

    public static final int EPS_LANG_ESCPR = 1;
    public static final int EPS_COMM_BID = 2;
    public static final int EPS_PRNERR_DISABEL_CLEANING = 108;
    public static final int EPS_PRNERR_CEMPTY = 103;
    public static final int EPS_PRNERR_CFAIL = 104;
    public static final int EPS_PRNERR_COMM = 102;
    public static final int EPS_PRNERR_INKOUT = 0x06;
    public static final int EPS_PRB_BYID = 1;

    public static final int EPS_MNT_CLEANING = 2;
    public static final int EPS_MNT_NOZZLE = 3;
    public static final int EPS_SEARCH_TIMEOUT = 15;

    public static final String PROBE_RESULT = "PROBE_ERROR";

    protected Boolean mIsNozzleCheckEnable = true;
    /**
     * -1 until a probe or set succeeds, 0 after success, otherwise the failing doSetPrinter code.
     * updateStatus also rewrites it from each status reading.
     */
    protected int escprSetPrinterSuccessed = -1;
    protected int mStartLoadConfigMessage = START_LOADCONFIG;

    protected Thread mLoadConfigThread;
    protected Thread mDoMaintainThread;
    protected Thread mBackGround;

    public static final int DELAY_TIME_MAINTAIN = 10;

    protected boolean isPrinterSearch = false;

    public void startLoadConThread() {
        mIsCancelProbe = false;
        mLoadConfigThread = new Thread(new Runnable() {
            // The synchronized keyword locks the anonymous Runnable, not the MaintainTask, so it
            // does not exclude the synchronized updateStatus.
            public synchronized void run() {
                // wait while the Epson service is still enabled
                while (EpsonPrintSharedActivity.mEnableEpsonService) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mIsCancelProbe = true;
                    }
                }
                if (!mIsCancelProbe) {
                    EpLog.i(TAG, "new load Config thread");
                    mPrinter.doInitDriver(EpApp.getAppContext(), 2);
                    EpLog.e(TAG, "init_driver");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mIsCancelProbe = true;
                    }
                }
                if (!mIsCancelProbe) {
                    // Both fields must be non-empty; the constructor turns a null name, id or ip
                    // into empty strings, which lands here.
                    if (!printerId.equals("") && !printerName.equals("")) {
                        // With Wi-Fi Direct connection info present, the Wi-Fi Direct status text
                        // is reported and the thread ends without probing, leaving mHavePrinter
                        // unchanged.
                        if (WiFiDirectManager.getConnectInfo(mContext, "printer") != null) {
                            String message = mContext.getString(R.string.wifi_direct_status);
                            callbackStatusString("", message);
                            return;
                        }
                        EpLog.i(TAG, "mPrinter.doProbePrinter");
                        int probeResult = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerId);
                        if (probeResult == -1051) {
                            // reinitialize the driver and probe once more
                            mPrinter.doInitDriver(EpApp.getAppContext(), 2);
                            // Unlike the other waits, an interrupt here does not set
                            // mIsCancelProbe, so the second probe still runs.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            probeResult = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerId);
                        }

                        escprSetPrinterSuccessed = -1;

                        // Each failing result goes to the main thread as PROBE_ERROR, then the
                        // thread sleeps 4 s and reprobes unless cancelled. An interrupt during the
                        // sleep is only logged, so the loop ends only on cancellation or on a
                        // result of 0.
                        while (!mIsCancelProbe && probeResult != 0) {
                            try {
                                Message msg = new Message();
                                msg.what = PROBE_ERROR;
                                Bundle bundle = new Bundle();
                                bundle.putInt(PROBE_RESULT, probeResult);
                                msg.setData(bundle);
                                mUiHandler.sendMessage(msg);
                                Thread.sleep(4000);
                                if (!mIsCancelProbe) {
                                    probeResult = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerId);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The firmware query runs when the stored previous product id differs from
                        // the current one, or on this instance's first pass. Its callback records
                        // the current id as previous and stores the version.
                        if(!Objects.equals(ProductPreferenceHelper.getPreviousProductId(), ProductPreferenceHelper.getCurrentProductId())
                                || !isCheckFwVersion) {
                            isCheckFwVersion = true;
                            new FirmwareVersionTask(fwVersion -> {
                                ProductPreferenceHelper.setPreviousProductId(ProductPreferenceHelper.getCurrentProductId());
                                ProductPreferenceHelper.setFirmwareVersion(fwVersion);
                            }).execute();
                        }

                        EpLog.i(TAG, "Probe Printer result: " + probeResult);
                        // A cancelled probe with a non-zero result posts nothing, so no printer is
                        // set and no polling starts.
                        if (probeResult == 0) {
                            mPrinter.setMSearchPos(0);
                            escprSetPrinterSuccessed = 0;
                            mHavePrinter = true;
                            mUiHandler.sendEmptyMessage(UPDATE_SELECTED_PRINTER);
                        }
                    } else {
                        mHavePrinter = false;
                        mUiHandler.sendEmptyMessage(NO_PRINTER_NAME);
                        EpLog.i(TAG, "not select printer");
                    }
                }
            }
        });
        mLoadConfigThread.start();
    }

    /**
     * Bound to the main looper, so work posted from the worker threads, such as
     * updateSelectedPrinter and the status callbacks, runs on the UI thread. Codes without a case
     * here, such as UPDATE_MAINTENANCE_LABEL, are ignored by this switch.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SELECTED_PRINTER:
                    updateSelectedPrinter();
                    break;
                case HANDLE_ERROR:
                    interrupMaintainThread();
                    break;
                case NO_PRINTER_NAME:
                    Message mesg = new Message();
                    mesg.what = NO_PRINTER;
                    mCallbackHandler.sendMessage(mesg);
                    break;
                case PROBE_ERROR:
                    Bundle bundle = msg.getData();
                    int err = bundle.getInt(PROBE_RESULT);
                    handlerError(err, true);
                    break;
                case UPDATE_STT:
                    bundle = msg.getData();
                    int result = bundle.getInt("GET_STT_RESULT");
                    updateStatus(result);
                    break;
            }
        }
    };

    /**
     * For example, a printer whose ip is null clears all five fields to "" and sets
     * isPrinterSearch. A null currentPrinter keeps the initial empty strings, so isPrinterSearch
     * stays false.
     */
    public MaintainTask(CommonDataKinds.MyPrinter currentPrinter, Context context, Handler callbackHander) {
        isPrinterSearch = false;
        mContext = context;
        mCallbackHandler = callbackHander;
        if (currentPrinter != null) {
            printerName = currentPrinter.getName();
            printerId = currentPrinter.getId();
            printerIp = currentPrinter.getIp();
            printerSerial = currentPrinter.getSerialNo();
            printerCommonDeviceName = currentPrinter.getCommonDeviceName();
        }
        if (printerName == null || printerId == null || printerIp == null) {
            printerName = "";
            printerId = "";
            printerIp = "";
            printerSerial = "";
            printerCommonDeviceName = "";

            isPrinterSearch = true;
        }

        if (mPrinter == null) {
            mPrinter = new MaintainPrinter();
        }

        EpLog.i(TAG, "MaintainTask");

        // Read from the scanner preferences file, separate from PREFS_NAME.
        SharedPreferences prefs = mContext.getSharedPreferences(SCAN_REFS_USED_SCANNER_PATH, Context.MODE_PRIVATE);
        isResearchScanner = prefs.getBoolean(SCAN_REFS_SETTINGS_RESEACH, false);
    }

    /**
     * The service flag is cleared so the wait loop can exit; the join is bounded to 1 s. The field
     * is nulled only when the thread was still alive, and updateSelectedPrinter calls this while
     * the load thread may still be finishing.
     */
    public void endLoadConThread() {
        mIsCancelProbe = true;
        EpsonPrintSharedActivity.mEnableEpsonService = false;
        if (mLoadConfigThread != null && mLoadConfigThread.isAlive()) {
            mLoadConfigThread.interrupt();
            try {
                mLoadConfigThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLoadConfigThread = null;
        }
    }

    /**
     * Sends one reading immediately and then loops, so the first two readings arrive back to back,
     * followed by one every 4 s. Each reading is posted as UPDATE_STT for updateStatus.
     */
    public void startBackgroundThread() {
        mIsStillUpdate = true;
        mBackGround = new Thread(new Runnable() {
            @Override
            public void run() {
                int result = mPrinter.doGetStatus();
                Message mesg = new Message();
                mesg.what = UPDATE_STT;
                Bundle bundle = new Bundle();
                bundle.putInt("GET_STT_RESULT", result);
                mesg.setData(bundle);
                mUiHandler.sendMessage(mesg);
                while (mIsStillUpdate) {
                    try {
                        EpLog.i(TAG, "thread update stt running");
                        result = mPrinter.doGetStatus();
                        mesg = new Message();
                        mesg.what = UPDATE_STT;
                        bundle = new Bundle();
                        bundle.putInt("GET_STT_RESULT", result);
                        mesg.setData(bundle);
                        mUiHandler.sendMessage(mesg);
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        EpLog.w(TAG, "InterruptedException");
                        mIsStillUpdate = false;
                        break;
                    }
                }
            }
        });
        mBackGround.setPriority(Thread.NORM_PRIORITY);
        mBackGround.start();
    }

    /**
     * Interrupting wakes the 4-second sleep, and the catch ends the loop. The join waits at most
     * 500 ms.
     */
    public void endBackGroundThread() {
        mIsStillUpdate = false;
        if (mBackGround != null && mBackGround.isAlive()) {
            mBackGround.interrupt();
            try {
                mBackGround.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBackGround = null;
        }
    }

    /**
     * The load thread is stopped first so no further probe runs against the driver being
     * configured. Polling starts only when doSetPrinter returns 0; any other code goes to
     * handlerError. The doGetLang result is discarded, and printerIp is refreshed from the driver
     * either way.
     */
    public void updateSelectedPrinter() {
        endLoadConThread();
        mIsNozzleCheckEnable = true;
        escprSetPrinterSuccessed = mPrinter.doSetPrinter();
        if (escprSetPrinterSuccessed == 0) {
            startBackgroundThread();
            mIsStillUpdate = true;
        } else {
            mIsStillUpdate = false;
            handlerError(escprSetPrinterSuccessed, false);
        }

        mPrinter.doGetLang();

        printerIp = mPrinter.doGetIp();
    }

    /**
     * Every reading posts UPDATE_MAINTENANCE_LABEL first. With result 0 the status array is
     * refreshed. State 4 with error 102 reports the communication text and keeps
     * escprSetPrinterSuccessed at -1, while another error reports the generic text with 0. A
     * non-error state reports the idle title, and a non-zero result goes to handlerError.
     */
    public synchronized void updateStatus(int result) {
        mUiHandler.sendEmptyMessage(UPDATE_MAINTENANCE_LABEL);
        if (result == 0) {
            isPrinterReady();
            if (mPrinterStatus[0] == 4) { //error
                int err = mPrinterStatus[1];
                escprSetPrinterSuccessed = -1;
                String message = "";
                if (err == 102) { //communication error
                    message = mContext.getString(R.string.str_err_msg_scan_comm_title);
                } else {
                    message = mContext.getString(R.string.str_err_msg_error);
                    escprSetPrinterSuccessed = 0;
                }
                callbackStatusString("", message);
            } else {
                escprSetPrinterSuccessed = 0;
                String message = mContext.getString(R.string.EPS_PRNST_IDLE_TITLE);
                callbackStatusString("", message);
            }
        } else {
            handlerError(result, false);
        }
    }

    /**
     * For example, -1100 and -1351 become -1300 and produce the communication-error text, while a
     * code such as -1051 gives the generic error text.
     */
    public void handlerError(int error, boolean isProbe) {
        int result = error;

        // these errors are reported as a communication error
        if (error == -1351 || error == -1100)
        {
            result = -1300;
        }
        String message;
        if (result == -1300)
        {
            message = mContext.getString(R.string.str_err_msg_scan_comm_title);
        } else {
            message = mContext.getString(R.string.str_err_msg_error);
        }
        String nameMss = "";
        callbackStatusString(nameMss, message);
        mUiHandler.sendEmptyMessage(UPDATE_MAINTENANCE_LABEL);
    }

    /**
     * Returns 0 for states 1 to 3, -1 for state 4 and 1 for anything else. As a side effect it
     * stores the array that updateStatus reads.
     */
    public int isPrinterReady() {
        mPrinterStatus = mPrinter.getMPrinterInfor().getMStatus();

        if (mPrinterStatus[0] == 2 || mPrinterStatus[0] == 1 || mPrinterStatus[0] == 3)// ready states
        {
            return 0;
        } else if (mPrinterStatus[0] == 4)//ERROR
        {
            return -1;
        }

        return 1;
    }

    /**
     * A thread that has already finished is left in the field rather than nulled.
     */
    public void interrupMaintainThread() {
        if (mDoMaintainThread != null && mDoMaintainThread.isAlive()) {
            mDoMaintainThread.interrupt();
            mDoMaintainThread = null;
        }

    }

    /**
     * The array puts title first and message second. Callers pass "" as the message and the text
     * as the title, so receivers get {text, ""}. Returns whether sendMessage queued it.
     */
    protected Boolean callbackStatusString(String message, String title) {
        String[] messageAndTitle = {title, message};
        Message mesg = new Message();
        mesg.what = CALLBACK_STATUS;
        mesg.obj = messageAndTitle;
        return mCallbackHandler.sendMessage(mesg);
    }

    /**
     * Only the load thread starts here; background polling begins later, after a successful probe
     * leads to updateSelectedPrinter.
     */
    public void statusPorlingStart() {
        startLoadConThread();
    }

    /**
     * The cancel flag is set and the driver search cancelled before joining the load thread, so a
     * probe in progress can return and the retry loop sees the cancellation.
     */
    public void statusPorlingStop() {
        EpLog.d(TAG, "statusPorlingStop");
        mIsStop = true;
        mIsCancelProbe = true;
        mPrinter.doCancelFindPrinter();
        endLoadConThread();
        interrupMaintainThread();
        endBackGroundThread();
        EpLog.i(TAG, "release_driver");
    }
}
