/*
 * Drives the Wi-Fi Direct connection flow in Robolectric. The shared activity is started for a
 * "#P"-prefixed printer name and opens ActivityConnectP2P for a result. The test plays the host's
 * peer and connection reports through HostWifiP2p, then feeds the connect screen's result back
 * into the shared activity. The first two tests grant the location and nearby-devices permissions
 * and bind EpsonService before starting. Success must save the connection under "printer",
 * findable by the printer's MAC. A timeout must save nothing and finish the shared activity. A
 * last test checks that ActivityControlWiFi turns Wi-Fi on.
 */
package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;

import com.epson.mobilephone.creative.common.service.EpsonService;
import com.epson.mobilephone.creative.main.EpsonPrintSharedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job: a connection to the Wi-Fi Direct printer is asked for and its result handled.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectConnectTest {

    /**
     * JUnit makes a new instance for each test method, so this is the application Robolectric set
     * up for that test; permissions and bindings set on its shadow do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedP2pPrinterIsConnectedAndTheResultHandled() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        EpsonService service = Robolectric.setupService(EpsonService.class);
        // Without this mapping a bindService call for EpsonService would not connect; with it, the
        // call gets the binder of the in-process service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EpsonService.class),
                service.onBind(new Intent(app, EpsonService.class)));

        EpsonPrintSharedActivity shared = SharedFromIPrint.start("#P" + SharedFromIPrint.PRINTER_NAME);
        // Idling a whole second runs the delayed steps the shared activity posts on start, so its
        // request for the connect screen has been made before the test looks for it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the printer is not connected: the shared activity asks for the connection
        Intent intent = SharedFromIPrint.started(shared, ActivityConnectP2P.class, 18);
        // The connect screen gets the bare printer name: the "#P" prefix given to the shared
        // activity is not part of the access point name passed on.
        assertEquals(SharedFromIPrint.PRINTER_NAME, intent.getStringExtra("com.epson.iprint.wifidirect.apname"));

        Activity screen = Robolectric.buildActivity(ActivityConnectP2P.class, intent).setup().get();
        WifiP2pDevice printer = HostWifiP2p.device(SharedFromIPrint.PRINTER_NAME, "06:aa:bb:cc:dd:ee", "3-0050F204-1");
        HostWifiP2p.reportPeers(app, printer);
        // Peers alone do not end the screen; it stays open until a connection to the listed device
        // is reported.
        assertFalse(screen.isFinishing());
        HostWifiP2p.reportConnectedTo(app, printer);
        assertTrue(screen.isFinishing());
        // RESULT_OK is set on the connect screen only after the connection report, as the two
        // checks around it show.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // receiveResult calls the shared activity's onActivityResult with the request code of this
        // intent (18), just as the system would after the connect screen finishes.
        shadowOf(shared).receiveResult(intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // the connection is kept and the printer is reached over it
        assertEquals("#P" + SharedFromIPrint.PRINTER_NAME, WiFiDirectManager.getConnectInfo(app, "printer"));
        // With the connection saved, isNeedConnect reports that no new connection is needed for
        // "printer".
        assertFalse(WiFiDirectManager.isNeedConnect(app, "printer"));
        // The current connection is also found by the MAC address derived from the printer id, and
        // it keeps the "#P" form.
        assertEquals("#P" + SharedFromIPrint.PRINTER_NAME, WiFiDirectManager.getCurConnectInfo(app,
                MacAddrUtils.getMacAddressFromPrinterId(SharedFromIPrint.PRINTER_ID)));
        // A successful connection leaves the shared activity running, unlike the failure case
        // below, which finishes it.
        assertFalse(shared.isFinishing());
    }

    @Test
    public void aFailedConnectionIsHandledByGoingOnWithoutIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        EpsonService service = Robolectric.setupService(EpsonService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EpsonService.class),
                service.onBind(new Intent(app, EpsonService.class)));
        EpsonPrintSharedActivity shared = SharedFromIPrint.start("#P" + SharedFromIPrint.PRINTER_NAME);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = SharedFromIPrint.started(shared, ActivityConnectP2P.class, 18);

        // the printer never answers
        Activity screen = Robolectric.buildActivity(ActivityConnectP2P.class, intent).setup().get();
        // Moving the clock one second past TIMEOUT_CONNECTING, with no peer ever reported, lets a
        // delay of exactly the timeout come due on the connect screen.
        ShadowLooper.idleMainLooper(WiFiDirectManager.TIMEOUT_CONNECTING + 1, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The failed connection is shown to the user in an alert dialog besides the
        // RESULT_CANCELED result.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(shared).receiveResult(intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // A cancelled connection leaves no connect info saved for "printer", and the shared
        // activity ends.
        assertNull(WiFiDirectManager.getConnectInfo(app, "printer"));
        assertTrue(shared.isFinishing());
    }

    @Test
    public void wifiThatIsOffIsTurnedOnFirst() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off in the shadow WifiManager, enableWiFi has to go through the control
        // screen instead of returning at once.
        wifi.setWifiEnabled(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code given here must come back on the ActivityControlWiFi intent, which
        // started() checks.
        WiFiDirectManager.enableWiFi(caller, 19);
        Intent intent = SharedFromIPrint.started(caller, ActivityControlWiFi.class, 19);

        Activity screen = Robolectric.buildActivity(ActivityControlWiFi.class, intent).setup().get();
        // Building the control screen is enough to switch Wi-Fi on; no user action is played.
        assertTrue(wifi.isWifiEnabled());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
