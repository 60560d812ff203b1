/*
 * Drives one connection attempt on the main thread. onCreate reads the target name and time-out,
 * posts a time-out runnable and calls the subclass's startConnect; the subclass reports back
 * through onConnected or onConnectFailed. The mDone flag lets only the first of success, failure,
 * time-out or Back set the result, and later calls return at once. The time-out is removed
 * whenever the attempt ends, and all handler callbacks are removed again in onDestroy, so none
 * runs on a destroyed screen.
 */
package com.epson.mobilephone.common.wifidirect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;

/**
 * Common part of the connection screens (ActivityConnectP2P, ActivityConnectSimpleAP): shows the
 * progress, ends with RESULT_OK when connected, and with RESULT_CANCELED on failure, time-out or
 * Back (after an error dialog when "showerror" is set).
 * Extras: "com.epson.iprint.wifidirect.apname" (name to connect to), ".showerror", ".timeout"
 * (seconds).
 */
abstract class ActivityConnectBase extends Activity {
    static final String EXTRA_APNAME = "com.epson.iprint.wifidirect.apname";
    static final String EXTRA_APPASS = "com.epson.iprint.wifidirect.appass";
    static final String EXTRA_CREATE = "com.epson.iprint.wifidirect.create";
    static final String EXTRA_SHOWERROR = "com.epson.iprint.wifidirect.showerror";
    static final String EXTRA_TIMEOUT = "com.epson.iprint.wifidirect.timeout";

    protected String mApName;
    private boolean mShowError;
    /**
     * Set once the result is decided; subclasses read it through isDone to ignore events that
     * arrive late.
     */
    private boolean mDone = false;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            EPLog.w(getClass().getSimpleName(), "timeout " + mApName);
            onConnectFailed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifidirect_progress);

        mApName = getIntent().getStringExtra(EXTRA_APNAME);
        mShowError = getIntent().getBooleanExtra(EXTRA_SHOWERROR, false);
        // In seconds; it is multiplied by 1000L below as a long, so 60 gives a 60000 ms delay.
        int timeout = getIntent().getIntExtra(EXTRA_TIMEOUT, WiFiDirectManager.TIMEOUT_CONNECTING);
        ((TextView) findViewById(R.id.wifidirect_message)).setText(
                getString(R.string.wifidirect_connecting, mApName == null ? "" : mApName));

        // A missing or empty name fails before the timer is posted and before startConnect runs,
        // so subclasses can treat mApName as non-null and non-empty.
        if (mApName == null || mApName.isEmpty()) {
            onConnectFailed();
            return;
        }
        mHandler.postDelayed(mTimeout, timeout * 1000L);
        startConnect();
    }

    /** Starts the connection; calls onConnected or onConnectFailed (possibly later). */
    protected abstract void startConnect();

    /** Gives up a connection that is still under way. */
    protected void cancelConnect() {
    }

    protected boolean isDone() {
        return mDone;
    }

    protected void onConnected() {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        EPLog.d(getClass().getSimpleName(), "connected " + mApName);
        setResult(RESULT_OK);
        finish();
    }

    protected void onConnectFailed() {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        cancelConnect();
        setResult(RESULT_CANCELED);
        // The result is already CANCELED; with the dialog, finish waits until the dialog is
        // dismissed, and no dialog is built for an activity that is already finishing.
        if (mShowError && !isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.wifidirect_connect_error, mApName == null ? "" : mApName))
                    .setPositiveButton(R.string.str_ok, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the attempt has already ended, Back keeps the result that was set then.
        if (!mDone) {
            mDone = true;
            mHandler.removeCallbacks(mTimeout);
            cancelConnect();
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also removes a time-out that may still be pending when the screen closes for another
        // reason.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
