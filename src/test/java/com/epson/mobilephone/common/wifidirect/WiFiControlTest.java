/*
 * Robolectric tests of the Wi-Fi Direct helpers: classifying and cleaning connection strings,
 * saving a connection per device type through WiFiDirectManager with the Robolectric application
 * as context, and turning printer IDs and Wi-Fi Direct addresses into MAC addresses.
 */
package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the Wi-Fi Direct jobs rest on: connection strings, the saved connection, addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiControlTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectionStringsNameTheirType() {
        // A "#P" prefix marks Wi-Fi Direct, a quoted name marks SimpleAP, and a plain IP address
        // is neither.
        assertEquals(WiFiControl.ConnectType.WiFiP2P, WiFiControl.getSSIDType("#PEPSON ET-2850"));
        assertEquals(WiFiControl.ConnectType.SimpleAP, WiFiControl.getSSIDType("\"DIRECT-4A-EPSON\""));
        assertEquals(WiFiControl.ConnectType.NONE, WiFiControl.getSSIDType("192.168.0.20"));
        // The prefix with no name after it is expected to count as NONE.
        assertEquals(WiFiControl.ConnectType.NONE, WiFiControl.getSSIDType("#P"));
        assertEquals("EPSON ET-2850", WiFiControl.removeSSIDPrefix("#PEPSON ET-2850"));
        // rebuildSSID is expected to drop the surrounding spaces and then the quotes.
        assertEquals("DIRECT-4A-EPSON", WiFiControl.rebuildSSID(" \"DIRECT-4A-EPSON\" "));
        assertTrue(WiFiControl.isSimpleAPFY13WiFiDirect("DIRECT-4A-EPSON"));
        // The two names differ only by the hyphen after "4A"; the test expects that hyphen to be
        // required.
        assertFalse(WiFiControl.isSimpleAPFY13WiFiDirect("DIRECT-4AEPSON"));
    }

    @Test
    public void savedConnectionIsKeptPerDeviceTypeAndOnlyForWiFiDirect() {
        // Saved under the device name with a quoted SSID, and expected back unquoted when read by
        // the type "printer".
        WiFiDirectManager.setConnectInfo(app, "XP-8600", "\"DIRECT-4A-EPSON\"");
        assertEquals("DIRECT-4A-EPSON", WiFiDirectManager.getConnectInfo(app, "printer"));
        // "other" falls back to the printer's entry
        assertEquals("DIRECT-4A-EPSON", WiFiDirectManager.getConnectInfo(app, "other"));
        // Unlike "other", "scanner" has no fallback to the printer's entry.
        assertNull(WiFiDirectManager.getConnectInfo(app, "scanner"));

        // a printer on the ordinary network clears the saved Wi-Fi Direct connection
        WiFiDirectManager.setConnectInfo(app, "XP-8600", "192.168.0.20");
        assertNull(WiFiDirectManager.getConnectInfo(app, "printer"));
        assertFalse(WiFiDirectManager.isNeedConnect(app, "printer"));
    }

    @Test
    public void printerAddressesComeFromIdsAndWiFiDirectAddresses() {
        // Twelve hex digits are expected as colon-separated lowercase pairs; the "id:" form with
        // hyphens gives the same address, and a model name gives null.
        assertEquals("00:26:ab:11:22:33", MacAddrUtils.getMacAddressFromPrinterId("0026AB112233"));
        assertEquals("00:26:ab:11:22:33", MacAddrUtils.getMacAddressFromPrinterId("id:00-26-AB-11-22-33"));
        assertNull(MacAddrUtils.getMacAddressFromPrinterId("XP-8600"));
        // The test expects the first octet 02 to come back as 00, with the letters lowercased.
        assertEquals("00:26:ab:11:22:33", WiFiControl.p2pPtrAddr2PtrAddr("02:26:AB:11:22:33"));
        // The all-zero address with first octet 02 and an unparseable string are both expected to
        // be excluded; an ordinary printer address is not.
        assertTrue(MacAddrFilter.getInstance(app).isExcludedMacAddress("02:00:00:00:00:00"));
        assertTrue(MacAddrFilter.getInstance(app).isExcludedMacAddress("not an address"));
        assertFalse(MacAddrFilter.getInstance(app).isExcludedMacAddress("00:26:ab:11:22:33"));
    }
}
