package com.epson.mobilephone.common.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches Wi-Fi Direct printers: printer access points (SimpleAP) among the Wi-Fi scan results
 * and printers among the Wi-Fi Direct (P2P) peers that the platform finds.
 * <p>
 * Every interval the results are read, and each printer not reported yet is sent to the handler
 * as MESSAGE_PRINTER_FOUND with KEY_PRINTER_NAME, KEY_CONNECT_INFO (its connection string, see
 * WiFiControl) and KEY_MAC_ADDRESS (the printer's MAC address). When the timeout ends the search,
 * MESSAGE_SEARCH_FINISHED is sent. interrupt() ends it without that message.
 * </p>
 */
public class SearchWiFiDirectPrinterTask {
    private static final String TAG = "SearchWiFiDirectPrinterTask";

    /** Search type bits */
    static final int SEARCH_SIMPLEAP = 1;
    static final int SEARCH_P2P = 2;

    public static final int MESSAGE_PRINTER_FOUND = 1001;
    public static final int MESSAGE_SEARCH_FINISHED = 1002;

    public static final String KEY_PRINTER_NAME = "name";
    public static final String KEY_CONNECT_INFO = "ssid";
    public static final String KEY_MAC_ADDRESS = "macaddr";

    /** WPS primary device type category of printers (category-OUI-subcategory) */
    private static final String P2P_CATEGORY_PRINTER = "3-";

    private static SearchWiFiDirectPrinterTask instance = null;

    private final Context mAppContext;
    private final WifiManager mWifiManager;
    private final WiFiScanner mWiFiScanner = new WiFiScanner();
    /**
     * The poll and timeout runnables, and the scan receiver registered without a handler, all run
     * on the main thread. mSearching and mReported go without locks only while start and interrupt
     * are called there too.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());

    private Handler mMessageHandler = null;
    private int mSearchType = 0;
    private int mInterval = 1;
    private boolean mSearching = false;
    /**
     * Connection strings already sent in this search. A printer seen in many rounds is reported
     * once.
     */
    private final Set<String> mReported = new HashSet<>();

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The next scan, after the platform's scan interval
            if (mSearching) {
                mWiFiScanner.startScan(mWifiManager);
            }
        }
    };

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            // A run queued before stop ends here, without collecting or posting itself again.
            if (!mSearching) {
                return;
            }
            collect();
            // Long arithmetic keeps a large interval from overflowing: interval 3 gives 3000 ms.
            mTimerHandler.postDelayed(this, mInterval * 1000L);
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mSearching) {
                return;
            }
            // One last collect, so a printer that turned up after the last poll is still reported
            // before the finish message.
            collect();
            // Taken before stop(), which sets mMessageHandler to null.
            Handler handler = mMessageHandler;
            stop();
            handler.sendEmptyMessage(MESSAGE_SEARCH_FINISHED);
        }
    };

    private SearchWiFiDirectPrinterTask(Context context) {
        mAppContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized SearchWiFiDirectPrinterTask getInstance(Context context) {
        if (instance == null || instance.mAppContext != context.getApplicationContext()) {
            instance = new SearchWiFiDirectPrinterTask(context);
        }
        return instance;
    }

    /**
     * @param searchType SEARCH_SIMPLEAP and/or SEARCH_P2P
     * @param messageHandler Handler which receives search results
     * @param timeout Search timeout period [seconds]
     * @param interval Interval of obtaining search results [seconds]
     * @return TRUE: started; FALSE: a search is already running or the arguments are not valid
     */
    @SuppressWarnings("deprecation")
    public boolean start(int searchType, Handler messageHandler, int timeout, int interval) {
        // Refused while a search runs; the running search keeps its own handler. A type with
        // neither bit set, e.g. 4, is refused as well.
        if (mSearching || messageHandler == null || timeout <= 0 || interval <= 0
                || (searchType & (SEARCH_SIMPLEAP | SEARCH_P2P)) == 0) {
            EPLog.w(TAG, "start refused");
            return false;
        }
        EPLog.d(TAG, "start type=" + searchType + " timeout=" + timeout + " interval=" + interval);
        mSearching = true;
        mSearchType = searchType;
        mMessageHandler = messageHandler;
        mInterval = interval;
        // Cleared so that printers reported by an earlier search are reported again.
        mReported.clear();

        if ((mSearchType & SEARCH_SIMPLEAP) != 0 && mWifiManager != null) {
            // Registered under the same condition that stop() uses to unregister. Both conditions
            // must change together, because unregistering a receiver that was never registered
            // throws IllegalArgumentException.
            mAppContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            if (!mWifiManager.startScan()) {
                // too many scans: the platform's last results are read, and a later scan is asked
                mWiFiScanner.startScan(mWifiManager);
            }
        }
        if ((mSearchType & SEARCH_P2P) != 0) {
            WifiP2pUtils.getInstance(mAppContext).discoverPeers(null);
        }
        // The first collect runs on the next main-looper turn, then every interval seconds.
        mTimerHandler.post(mPoll);
        // For example, timeout 30 ends the search after 30000 ms.
        mTimerHandler.postDelayed(mTimeout, timeout * 1000L);
        return true;
    }

    /**
     * Ends the search.
     */
    public void interrupt() {
        if (mSearching) {
            EPLog.d(TAG, "interrupt");
            stop();
        }
    }

    private void stop() {
        mSearching = false;
        mTimerHandler.removeCallbacks(mPoll);
        mTimerHandler.removeCallbacks(mTimeout);
        // mSearchType is left unchanged, so this condition matches what start() registered.
        if ((mSearchType & SEARCH_SIMPLEAP) != 0 && mWifiManager != null) {
            mAppContext.unregisterReceiver(mScanReceiver);
        }
        if ((mSearchType & SEARCH_P2P) != 0) {
            WifiP2pUtils.getInstance(mAppContext).stopPeerDiscovery();
        }
        // report() is reached only from collect() while searching, so this null is never used for
        // sending.
        mMessageHandler = null;
    }

    @SuppressWarnings("deprecation")
    private void collect() {
        MacAddrFilter filter = MacAddrFilter.getInstance(mAppContext);

        if ((mSearchType & SEARCH_SIMPLEAP) != 0 && mWifiManager != null) {
            List<ScanResult> results = null;
            try {
                // A SecurityException leaves results null. The SimpleAP part then finds nothing
                // this round, and the P2P part still runs.
                results = mWifiManager.getScanResults();
            } catch (SecurityException e) {
                EPLog.w(TAG, "getScanResults: " + e);
            }
            if (results != null) {
                for (ScanResult result : results) {
                    if (!WiFiControl.isSimpleAP(result.SSID)) {
                        continue;
                    }
                    // The unquoted SSID serves as the SimpleAPInfoDB key and as the connection
                    // string.
                    String ssid = WiFiControl.rebuildSSID(result.SSID);
                    // The BSSID carries the locally administered bit. Clearing it gives the
                    // printer's MAC, e.g. "02:11:22:33:44:55" becomes "00:11:22:33:44:55".
                    String macAddr = WiFiControl.p2pPtrAddr2PtrAddr(result.BSSID);
                    if (filter.isExcludedMacAddress(macAddr)) {
                        continue;
                    }
                    SimpleAPInfoDB.SimpleAPInfo apInfo = SimpleAPInfoDB.getSimpleAPInfoDB(mAppContext, ssid);
                    // Falls back to the SSID when no printer name is stored for it.
                    String name = (apInfo != null && apInfo.printerName != null) ? apInfo.printerName : ssid;
                    report(name, ssid, macAddr);
                }
            }
        }

        if ((mSearchType & SEARCH_P2P) != 0) {
            for (WifiP2pDevice device : WifiP2pUtils.getInstance(mAppContext).getPeers()) {
                // Only printers with a non-empty name are kept, because the name becomes the
                // connection string.
                if (device.primaryDeviceType == null || !device.primaryDeviceType.startsWith(P2P_CATEGORY_PRINTER)
                        || device.deviceName == null || device.deviceName.isEmpty()) {
                    continue;
                }
                String macAddr = WiFiControl.p2pPtrAddr2PtrAddr(device.deviceAddress);
                if (filter.isExcludedMacAddress(macAddr)) {
                    continue;
                }
                report(device.deviceName, WiFiControl.PREFIX_P2P + device.deviceName, macAddr);
            }
        }
    }

    private void report(String name, String connectInfo, String macAddr) {
        // Duplicates are found by connection string, not by MAC. A printer seen both as SimpleAP
        // and as P2P is reported once for each.
        if (!mReported.add(connectInfo)) {
            return;
        }
        EPLog.d(TAG, "found " + name + " " + connectInfo + " " + macAddr);
        Bundle data = new Bundle();
        data.putString(KEY_PRINTER_NAME, name);
        data.putString(KEY_CONNECT_INFO, connectInfo);
        data.putString(KEY_MAC_ADDRESS, macAddr);
        Message msg = mMessageHandler.obtainMessage(MESSAGE_PRINTER_FOUND);
        msg.setData(data);
        mMessageHandler.sendMessage(msg);
    }
}
