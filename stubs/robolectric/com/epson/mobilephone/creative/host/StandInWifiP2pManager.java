/*
 * Host stand-in (a Robolectric shadow) for the phone's Wi-Fi Direct radio behind WifiP2pManager:
 * Robolectric's WifiP2pManager shadow lacks the peer discovery calls, and the real ones stop with
 * "context is null". The radio takes the requests to start and stop discovering peers, to connect
 * and to cancel a connection; the peers it finds (the stand-in printers that have a Wi-Fi Direct
 * name, see StandInPrinter) and the groups it forms with them reach the app as the platform's
 * broadcasts. Registered in src/test/resources/robolectric.properties.
 */
package com.epson.mobilephone.creative.host;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.epson.mobilephone.common.escpr.StandInPrinter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;

@Implements(WifiP2pManager.class)
public class StandInWifiP2pManager extends ShadowWifiP2pManager {
    public static int discoverCalls = 0;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        discoverCalls++;
        // onSuccess runs at once, before the peers broadcast; on a phone both come later on the
        // channel's looper.
        if (listener != null) listener.onSuccess();
        ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        for (StandInPrinter printer : StandInPrinter.inRange()) {
            if (printer.getWifiDirectName() != null) {
                peers.add(device(printer));
            }
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(peers)));
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Always succeeds and changes nothing, while the real call can report onFailure.
        if (listener != null) listener.onSuccess();
    }

    /** The request is taken; a printer in range forms a group with the phone as its owner's client. */
    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        super.connect(channel, config, listener);
        for (StandInPrinter printer : StandInPrinter.inRange()) {
            if (printer.getWifiDirectName() != null && printer.getWifiDirectAddress().equalsIgnoreCase(config.deviceAddress)) {
                printer.formWifiDirectGroup();
                WifiP2pInfo info = new WifiP2pInfo();
                info.groupFormed = true;
                WifiP2pGroup group = new WifiP2pGroup();
                group.setOwner(device(printer));
                RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
            }
        }
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Likewise always succeeds.
        if (listener != null) listener.onSuccess();
    }

    /** The printer as a peer: its Wi-Fi Direct name and address, of the printer device category. */
    private static WifiP2pDevice device(StandInPrinter printer) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = printer.getWifiDirectName();
        device.deviceAddress = printer.getWifiDirectAddress();
        device.primaryDeviceType = "3-0050F204-1";
        return device;
    }
}
