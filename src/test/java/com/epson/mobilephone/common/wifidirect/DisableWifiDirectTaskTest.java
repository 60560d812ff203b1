package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Job: after printing, Wi-Fi Direct (the printer's access point) is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class DisableWifiDirectTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void leavesThePrintersAccessPointAfterPrinting() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"DIRECT-4A-EPSON-XP-8600\"";
        int networkId = wifi.addNetwork(config);
        wifi.enableNetwork(networkId, true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DIRECT-4A-EPSON-XP-8600");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
        assertTrue(WiFiDirectManager.isSimpleAP(app));
        assertTrue(shadowOf(wifi).isNetworkEnabled(networkId));

        DisableWifiDirectTask task = new DisableWifiDirectTask(app);
        task.executeJob();
        for (int i = 0; i < 100 && task.getStatus() != JavaConcurrent.Status.FINISHED; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(JavaConcurrent.Status.FINISHED, task.getStatus());
        assertFalse(shadowOf(wifi).isNetworkEnabled(networkId));
    }
}
