/*
 * Host stand-in (a Robolectric shadow) for the phone's Wi-Fi Direct radio behind WifiP2pManager:
 * Robolectric's WifiP2pManager shadow lacks the peer discovery calls, and the real ones stop with
 * "context is null". The radio takes the requests to start and stop discovering peers and to cancel
 * a connection; the peers it finds and the groups it forms reach the app as the platform's
 * broadcasts. Registered in src/test/resources/robolectric.properties.
 */
package com.epson.mobilephone.creative.host;

import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class StandInWifiP2pManager extends ShadowWifiP2pManager {
    public static int discoverCalls = 0;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        discoverCalls++;
        if (listener != null) listener.onSuccess();
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) listener.onSuccess();
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) listener.onSuccess();
    }
}
