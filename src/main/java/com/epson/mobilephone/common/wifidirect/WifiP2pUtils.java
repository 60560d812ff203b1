package com.epson.mobilephone.common.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Wi-Fi Direct (P2P) side of the connections, on the platform's WifiP2pManager.
 * The state of the P2P group and the peers the platform has found are kept from the platform's
 * broadcasts (the connection broadcast is sticky, so the state is known from the start).
 */
public class WifiP2pUtils {
    private static final String TAG = "WifiP2pUtils";

    /**
     * The current P2P connection to a printer.
     */
    public static class ConnectionInfo {
        /** TRUE: this device is the group owner and the printer is its client */
        public boolean isGroupOwnerThisDevice;
        /** P2P device address of the printer */
        public String p2PMacAdder;
        /** P2P device name of the printer */
        public String printerName;
    }

    /** Called on the main thread when the connection or the peers change */
    interface Listener {
        void onWifiP2pChanged();
    }

    /**
     * One instance for the process; getInstance makes a new one when it is called with a different
     * application context.
     */
    private static WifiP2pUtils instance = null;

    private final Context mAppContext;
    private final WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel = null;

    private ConnectionInfo mConnectionInfo = null;
    private final List<WifiP2pDevice> mPeers = new ArrayList<>();
    private final List<Listener> mListeners = new ArrayList<>();

    /**
     * This receiver is registered on the application context in the constructor, so broadcasts
     * reach it for as long as the process runs.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    private WifiP2pUtils(Context context) {
        mAppContext = context.getApplicationContext();
        mManager = (WifiP2pManager) mAppContext.getSystemService(Context.WIFI_P2P_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        // For the sticky connection broadcast, registerReceiver returns the last one sent. It is
        // handled here, on the caller's thread, so the connection is known before the first
        // getConnectionInfo.
        Intent sticky = mAppContext.registerReceiver(mReceiver, filter);
        if (sticky != null) {
            handleIntent(sticky);
        }
    }

    public static synchronized WifiP2pUtils getInstance(Context context) {
        if (instance == null || instance.mAppContext != context.getApplicationContext()) {
            instance = new WifiP2pUtils(context);
        }
        return instance;
    }

    /**
     * @return TRUE: connected to a printer over Wi-Fi Direct (P2P)
     */
    public boolean isConnectedWiFiP2P() {
        return getConnectionInfo() != null;
    }

    /**
     * @return the current P2P connection, or null when there is none
     */
    public synchronized ConnectionInfo getConnectionInfo() {
        return mConnectionInfo;
    }

    /** Peers the platform reported last */
    synchronized List<WifiP2pDevice> getPeers() {
        // This is a copy, so callers can walk it while a peers broadcast replaces mPeers.
        return new ArrayList<>(mPeers);
    }

    synchronized void addListener(Listener listener) {
        // A listener added twice is kept once, so it is called once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The channel is made on first use, with callbacks on the main looper. It stays null when the
     * platform has no P2P service, and every action then does nothing.
     */
    private WifiP2pManager.Channel getChannel() {
        if (mChannel == null && mManager != null) {
            mChannel = mManager.initialize(mAppContext, Looper.getMainLooper(), null);
        }
        return mChannel;
    }

    /**
     * Starts the platform's peer discovery; peers come with the peers broadcast.
     *
     * @return TRUE: asked
     */
    boolean discoverPeers(WifiP2pManager.ActionListener listener) {
        WifiP2pManager.Channel channel = getChannel();
        if (channel == null) {
            return false;
        }
        try {
            // The platform throws SecurityException when the permission is missing. Callers then
            // get false instead of a crash.
            mManager.discoverPeers(channel, listener);
        } catch (SecurityException e) {
            // no nearby devices / location permission
            EPLog.w(TAG, "discoverPeers: " + e);
            return false;
        }
        return true;
    }

    void stopPeerDiscovery() {
        WifiP2pManager.Channel channel = getChannel();
        if (channel != null) {
            // With a null listener, the outcome of the stop is not reported.
            mManager.stopPeerDiscovery(channel, null);
        }
    }

    /**
     * Asks the platform to connect to the device; the result comes with the connection broadcast.
     *
     * @return TRUE: asked
     */
    boolean connect(WifiP2pDevice device, WifiP2pManager.ActionListener listener) {
        WifiP2pManager.Channel channel = getChannel();
        if (channel == null || device == null) {
            return false;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        try {
            mManager.connect(channel, config, listener);
        } catch (SecurityException e) {
            EPLog.w(TAG, "connect: " + e);
            return false;
        }
        return true;
    }

    void cancelConnect() {
        WifiP2pManager.Channel channel = getChannel();
        if (channel != null) {
            mManager.cancelConnect(channel, null);
        }
    }

    /**
     * Leaves the current P2P group.
     */
    void disconnect(WifiP2pManager.ActionListener listener) {
        WifiP2pManager.Channel channel = getChannel();
        if (channel != null) {
            mManager.removeGroup(channel, listener);
        }
    }

    @SuppressWarnings("deprecation")
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
            ConnectionInfo info = toConnectionInfo(p2pInfo, group);
            EPLog.d(TAG, "connection changed: " + (info == null ? "none" : info.printerName));
            // The new state is built outside the lock and only assigned under it. An absent or
            // unformed group sets it to null.
            synchronized (this) {
                mConnectionInfo = info;
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
            synchronized (this) {
                // The peer list is replaced whole. A broadcast without a list leaves it empty.
                mPeers.clear();
                if (list != null) {
                    mPeers.addAll(list.getDeviceList());
                }
            }
        } else {
            // Other actions change nothing, so no listener is called.
            return;
        }
        List<Listener> listeners;
        // Listeners are copied under the lock and called outside it. A listener may then add or
        // remove listeners, or read the state, during its own call.
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (Listener listener : listeners) {
            listener.onWifiP2pChanged();
        }
    }

    /**
     * A connection counts only when a group is formed. If this device owns the group, the printer
     * is a client; otherwise it is the owner. Returns null while an owner has no client yet.
     */
    private static ConnectionInfo toConnectionInfo(WifiP2pInfo p2pInfo, WifiP2pGroup group) {
        if (p2pInfo == null || !p2pInfo.groupFormed || group == null) {
            return null;
        }
        WifiP2pDevice printer = null;
        if (p2pInfo.isGroupOwner) {
            Collection<WifiP2pDevice> clients = group.getClientList();
            if (clients != null && !clients.isEmpty()) {
                // With several clients, only the first the group lists is taken as the printer.
                printer = clients.iterator().next();
            }
        } else {
            printer = group.getOwner();
        }
        if (printer == null) {
            return null;
        }
        ConnectionInfo info = new ConnectionInfo();
        info.isGroupOwnerThisDevice = p2pInfo.isGroupOwner;
        info.p2PMacAdder = printer.deviceAddress;
        info.printerName = printer.deviceName;
        return info;
    }
}
