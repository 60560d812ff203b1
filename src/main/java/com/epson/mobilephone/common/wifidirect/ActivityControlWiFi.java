/*
 * Gets Wi-Fi switched on and reports whether it is. Every path ends in end(), which sets RESULT_OK
 * or RESULT_CANCELED from the Wi-Fi state at that moment, not from the path taken. Three routes
 * lead there: the state broadcast reaching ENABLED, the 30-second time-out, or the return from the
 * settings screen or panel. end ignores calls once the activity is finishing, so whichever route
 * comes first decides.
 */
package com.epson.mobilephone.common.wifidirect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;

/**
 * Turns Wi-Fi on. Where the platform lets the app switch Wi-Fi on, it does so and waits for it;
 * otherwise (and with "wifisettings") the user turns it on in the platform's Wi-Fi panel or
 * settings. Ends with RESULT_OK when Wi-Fi is on, otherwise RESULT_CANCELED.
 * Extras: "com.epson.iprint.wifidirect.progress" (show the progress screen),
 * "com.epson.iprint.wifidirect.wifisettings" (open the Wi-Fi settings).
 */
public class ActivityControlWiFi extends Activity {
    private static final String TAG = "ActivityControlWiFi";

    static final String EXTRA_PROGRESS = "com.epson.iprint.wifidirect.progress";
    static final String EXTRA_WIFISETTINGS = "com.epson.iprint.wifidirect.wifisettings";

    private static final int REQUEST_WIFI_SETTINGS = 1;
    private static final int TIMEOUT_ENABLING = 30;

    private WifiManager mWifiManager;
    private boolean mRegistered = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Other states such as ENABLING are ignored; the time-out covers a switch that never
     * completes.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                    == WifiManager.WIFI_STATE_ENABLED) {
                end();
            }
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            EPLog.w(TAG, "timeout");
            end();
        }
    };

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager, end reports CANCELED; with Wi-Fi already on, it reports OK
        // without showing anything.
        if (mWifiManager == null || mWifiManager.isWifiEnabled()) {
            end();
            return;
        }
        // Without this extra no layout is set.
        if (getIntent().getBooleanExtra(EXTRA_PROGRESS, false)) {
            setContentView(R.layout.wifidirect_progress);
            ((TextView) findViewById(R.id.wifidirect_message)).setText(R.string.wifidirect_enabling_wifi);
        }

        // The settings route registers no receiver and posts no time-out; the outcome is read when
        // the user comes back.
        if (getIntent().getBooleanExtra(EXTRA_WIFISETTINGS, false)) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
            return;
        }

        // Registered before the request, so an ENABLED broadcast sent right after it still
        // arrives. The receiver also stays registered while the panel is open, so turning Wi-Fi on
        // there can end the screen before the user returns.
        registerReceiver(mReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        mRegistered = true;
        if (mWifiManager.setWifiEnabled(true)) {
            // The switch may complete at once; otherwise the screen waits for the broadcast or 30
            // seconds, after which end reports whatever state Wi-Fi is in.
            if (mWifiManager.isWifiEnabled()) {
                end();
            } else {
                mHandler.postDelayed(mTimeout, TIMEOUT_ENABLING * 1000L);
            }
        } else {
            // apps may no longer switch Wi-Fi: the user does it
            Intent intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? new Intent(Settings.Panel.ACTION_WIFI)
                    : new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, REQUEST_WIFI_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            end();
        }
    }

    private void end() {
        if (isFinishing()) {
            return;
        }
        mHandler.removeCallbacks(mTimeout);
        boolean enabled = mWifiManager != null && mWifiManager.isWifiEnabled();
        EPLog.d(TAG, "Wi-Fi enabled = " + enabled);
        setResult(enabled ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending time-out so end never runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mRegistered) {
            unregisterReceiver(mReceiver);
            mRegistered = false;
        }
        super.onDestroy();
    }
}
