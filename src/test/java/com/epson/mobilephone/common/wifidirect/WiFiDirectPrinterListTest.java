/*
 * Exercises WiFiDirectPrinterListUtils against an in-memory rows list that a ListController writes
 * into. The search test fills the shadow WifiManager with scan results and the SimpleAPInfoDB with
 * one known access point. It then starts SearchWiFiDirectPrinterTask through WiFiDirectManager,
 * routing its found-printer messages into listUtils.addPrinter from a main-looper Handler.
 * HostWifiP2p peer reports add P2P printers as well. Only one search may run at a time, and a new
 * one may start after the finish message. The second test checks that an access point belonging to
 * a network printer already listed is not added again.
 */
package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.epson.mobilephone.creative.host.StandInWifiP2pManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: the printer list shows the Wi-Fi Direct printers that the host's radio reports.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectPrinterListTest {

    /**
     * A new instance per test method means rows and the SimpleAPInfoDB entry start over in each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The printer list of a search screen: rows are added through the ListController. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * The printer type argument is ignored; replacing writes over the row at that index, and
     * adding appends to the end.
     */
    private final WiFiDirectPrinterListUtils.ListController controller = new WiFiDirectPrinterListUtils.ListController() {
        @Override
        public void replacePrinter(int index, Object printerInfo, int type) {
            // List.set throws IndexOutOfBoundsException if the utils ever replace an index that
            // was never added.
            rows.set(index, printerInfo);
        }

        @Override
        public void addPrinter(Object printerInfo, int type) {
            rows.add(printerInfo);
        }
    };

    /**
     * Only SSID and BSSID are filled in; every other ScanResult field keeps its default.
     */
    private static ScanResult accessPoint(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        return r;
    }

    @Test
    public void searchListsTheWiFiDirectPrintersTheHostReports() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // SSIDs are given in quoted form; only the DIRECT- access point is expected to become a
        // row, and HomeNetwork never.
        shadowOf(wifi).setScanResults(Arrays.asList(
                accessPoint("\"DIRECT-4A-EPSON-XP-8600\"", "02:26:ab:11:22:33"),
                accessPoint("\"HomeNetwork\"", "00:11:22:33:44:55")));
        // a printer that was connected over its access point before is known by name
        SimpleAPInfoDB.SimpleAPInfo known = new SimpleAPInfoDB.SimpleAPInfo();
        // Stored unquoted; the known printerName is what appears in the list for this access
        // point.
        known.ssid = "DIRECT-4A-EPSON-XP-8600";
        known.printerName = "EPSON XP-8600";
        SimpleAPInfoDB.updateSimpleAPInfoDB(app, known);

        // A read-only view over rows (AbstractList throws on add), so the utils see exactly what
        // the controller wrote.
        WiFiDirectPrinterListUtils listUtils = new WiFiDirectPrinterListUtils(app, new java.util.AbstractList<Object>() {
            @Override public Object get(int i) { return rows.get(i); }
            @Override public int size() { return rows.size(); }
        }, controller, null);
        List<Integer> finished = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The found message's bundle carries the name, connect info and MAC, all handed to
                // addPrinter with type 0 so the same dedup rules apply as in the second test.
                if (msg.what == SearchWiFiDirectPrinterTask.MESSAGE_PRINTER_FOUND) {
                    String name = msg.getData().getString(SearchWiFiDirectPrinterTask.KEY_PRINTER_NAME);
                    listUtils.addPrinter(name, 0, msg.getData().getString(SearchWiFiDirectPrinterTask.KEY_CONNECT_INFO),
                            msg.getData().getString(SearchWiFiDirectPrinterTask.KEY_MAC_ADDRESS));
                } else if (msg.what == SearchWiFiDirectPrinterTask.MESSAGE_SEARCH_FINISHED) {
                    // Only the count of finish messages matters; it must reach exactly one.
                    finished.add(msg.what);
                }
            }
        };

        // The task must be non-null and must have asked the host for peer discovery at least once.
        SearchWiFiDirectPrinterTask task = WiFiDirectManager.searchWiFiDirectPrinter(app, handler, 10, 1);
        assertTrue(task != null);
        assertTrue(StandInWifiP2pManager.discoverCalls > 0);
        // a second search while one runs is refused
        assertEquals(null, WiFiDirectManager.searchWiFiDirectPrinter(app, handler, 10, 1));

        // Two peers are reported, but only the printer is expected to become a row; the phone is
        // left out.
        HostWifiP2p.reportPeers(app,
                HostWifiP2p.device("EPSON ET-2850", "06:aa:bb:cc:dd:ee", "3-0050F204-1"),
                HostWifiP2p.device("Someone's phone", "06:12:34:56:78:9a", "10-0050F204-5"));
        // Two seconds lets the queued found messages reach the handler.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The scan-result printer comes first, under its saved name, then the P2P printer; no
        // other row was added.
        assertEquals(Arrays.asList("EPSON XP-8600", "EPSON ET-2850"), rows);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten more seconds bring the search to its end, which is reported once.
        assertEquals(1, finished.size());
        // after the search a new one may start
        SearchWiFiDirectPrinterTask again = WiFiDirectManager.searchWiFiDirectPrinter(app, handler, 10, 1);
        assertTrue(again != null);
        // Interrupting the second search keeps its task from running on after the test.
        again.interrupt();
    }

    @Test
    public void aPrinterFoundOnTheNetworkIsNotListedAgainAsItsAccessPoint() {
        WiFiDirectPrinterListUtils listUtils = new WiFiDirectPrinterListUtils(app, new java.util.AbstractList<Object>() {
            @Override public Object get(int i) { return rows.get(i); }
            @Override public int size() { return rows.size(); }
        }, controller, null);

        // The network printer is listed first, with its own MAC address.
        listUtils.addPrinter("XP-8600 (network)", 0, "192.168.0.20", "00:26:ab:11:22:33");
        // the same printer's access point: its BSSID is the MAC with the local bit set
        listUtils.addPrinter("XP-8600 (Wi-Fi Direct)", 0, "DIRECT-4A-EPSON-XP-8600",
                WiFiControl.p2pPtrAddr2PtrAddr("02:26:ab:11:22:33"));
        // A null MAC address does not stop a printer from being listed.
        listUtils.addPrinter("USB printer", 0, "USB", null);

        // The network printer keeps its row, the access point entry was dropped, and the USB
        // printer was appended after it.
        assertEquals(Arrays.asList("XP-8600 (network)", "USB printer"), rows);
    }
}
