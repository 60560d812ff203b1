package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

/**
 * Job: a connection to the saved Wi-Fi Direct printer is asked for and its result handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWifiP2p.class)
public class WiFiDirectConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startedFor(Activity caller, int requestCode, Class<?> screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void reconnectsToTheSavedP2pPrinterAndReportsSuccess() {
        WiFiDirectManager.setConnectInfo(app, "EPSON ET-2850", "#PEPSON ET-2850");
        assertTrue(WiFiDirectManager.isNeedConnect(app, WiFiDirectManager.DEVICE_TYPE_PRINTER));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(WiFiDirectManager.reconnect(caller, "printer", 18));
        Intent intent = startedFor(caller, 18, ActivityConnectP2P.class);
        assertEquals("EPSON ET-2850", intent.getStringExtra("com.epson.iprint.wifidirect.apname"));

        Activity screen = Robolectric.buildActivity(ActivityConnectP2P.class, intent).setup().get();
        WifiP2pDevice printer = HostWifiP2p.device("EPSON ET-2850", "06:aa:bb:cc:dd:ee", "3-0050F204-1");
        HostWifiP2p.reportPeers(app, printer);
        assertFalse(screen.isFinishing());
        HostWifiP2p.reportConnectedTo(app, printer);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the caller's checks now see the connection
        assertFalse(WiFiDirectManager.isNeedConnect(app, WiFiDirectManager.DEVICE_TYPE_PRINTER));
        assertTrue(WiFiDirectManager.isWifiDirectP2P(app));
        assertEquals("#PEPSON ET-2850", WiFiDirectManager.getCurConnectInfo(app,
                MacAddrUtils.getMacAddressFromPrinterId("04AABBCCDDEE")));
    }

    @Test
    public void aPrinterThatDoesNotAnswerEndsCancelledWithAnError() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WiFiDirectManager.connect(caller, "#PEPSON XP-8600", false, 5);
        Intent intent = startedFor(caller, 5, ActivityConnectP2P.class);

        Activity screen = Robolectric.buildActivity(ActivityConnectP2P.class, intent).setup().get();
        ShadowLooper.idleMainLooper(WiFiDirectManager.TIMEOUT_CONNECTING + 1, TimeUnit.SECONDS);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void joinsThePrintersAccessPointWithItsPassword() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WiFiDirectManager.connectSimpleAP(caller, "DIRECT-4A-EPSON-XP-8600", "12345678", 7);
        Intent intent = startedFor(caller, 7, ActivityConnectSimpleAP.class);

        Activity screen = Robolectric.buildActivity(ActivityConnectSimpleAP.class, intent).setup().get();
        int networkId = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(networkId);
        assertEquals("\"DIRECT-4A-EPSON-XP-8600\"", config.SSID);
        assertFalse(screen.isFinishing());

        // the radio joins the access point
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DIRECT-4A-EPSON-XP-8600");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(WiFiDirectManager.isSimpleAP(app));
        WiFiDirectManager.setConnectInfo(app, "EPSON XP-8600", "DIRECT-4A-EPSON-XP-8600");
        assertFalse(WiFiDirectManager.isNeedConnect(app, "printer"));
    }
}
