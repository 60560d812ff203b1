package com.epson.mobilephone.common.wifidirect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The platform broadcasts by which the host's Wi-Fi Direct radio (StandInWifiP2pManager, stubs/)
 * reports peers and connections.
 */
public class HostWifiP2p {
    public static WifiP2pDevice device(String name, String address, String primaryType) {
        WifiP2pDevice d = new WifiP2pDevice();
        d.deviceName = name;
        d.deviceAddress = address;
        d.primaryDeviceType = primaryType;
        return d;
    }

    /** The radio reports the peers it found. */
    public static void reportPeers(Context context, WifiP2pDevice... devices) {
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        // Delivers the peer list the way the platform's peers-changed broadcast does.
        intent.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(devices))));
        context.sendBroadcast(intent);
        // Runs the receivers queued on the main looper, so their effect is visible when this
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** The radio reports that a group with the printer as owner was formed. */
    static void reportConnectedTo(Context context, WifiP2pDevice printer) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // The phone joins as a client; the printer owns the group.
        info.isGroupOwner = false;
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(printer);
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info);
        intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group);
        // Sticky, so a receiver registered later still gets the connected state when it registers.
        context.sendStickyBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }
}
