package com.epson.mobilephone.creative.common.printsetting;

import static com.epson.mobilephone.creative.common.StandInPrinters.idleFor;
import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.common.wifidirect.HostWifiP2p;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Job 2: with no printer chosen yet the print settings open the printer search; the user picks a
 * stand-in printer, the settings show it, and its details (the paper sizes it takes) are offered.
 * The search also lists the Wi-Fi Direct printers that the host's radio reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterChoiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void userSearchesPicksPrinterAndSeesItsPaperSizes() throws Exception {
        File office = StandInPrinters.printer(tmp.getRoot(), "office", "name=EP-901 Series",
                "paper_sizes=0,15", "paper_types=0,11", "ink=BLACK:80");
        File photo = StandInPrinters.printer(tmp.getRoot(), "photo", "name=PM-400 Series",
                "paper_sizes=15,28", "paper_types=11");
        StandInPrinters.useOnly(office, photo);
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();

        SettingScr settings = Robolectric.buildActivity(SettingScr.class).setup().get();
        ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
        assertNotNull("no printer yet: the search opens", search);
        assertEquals(SearchPrinterScr.class.getName(), search.intent.getComponent().getClassName());

        SearchPrinterScr searchScr = Robolectric.buildActivity(SearchPrinterScr.class, search.intent).setup().get();
        ListView list = searchScr.findViewById(R.id.printer_list);
        waitFor("both printers listed", () -> list.getAdapter().getCount() == 2, 10000);
        waitFor("search ended", () -> ((TextView) searchScr.findViewById(R.id.search_status)).getText()
                .toString().equals(searchScr.getString(R.string.str_printer_found, 2)), 10000);

        int photoRow = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SearchPrinterScr.FoundPrinter) list.getAdapter().getItem(i)).name.equals("PM-400 Series")) {
                photoRow = i;
            }
        }
        shadowOf(list).performItemClick(photoRow);
        assertTrue(searchScr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(searchScr).getResultCode());
        Intent picked = shadowOf(searchScr).getResultIntent();
        CommonDataKinds.MyPrinter printer = picked.getParcelableExtra("myprinter");
        assertEquals("PM-400 Series", printer.getName());
        assertEquals("127.0.0.1", printer.getIp());

        shadowOf(settings).receiveResult(search.intent, Activity.RESULT_OK, picked);
        waitFor("settings show the printer", () -> ((TextView) settings.findViewById(R.id.printer_name))
                .getText().toString().equals("PM-400 Series"), 5000);
        // The printer takes no A4: the size falls back to its first, L.
        assertEquals(settings.getString(R.string.EPS_MSID_L),
                ((TextView) settings.findViewById(R.id.paper_size_info)).getText().toString());

        settings.findViewById(R.id.paper_size_layout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PrinterInfoDetail.class.getName(), detail.intent.getComponent().getClassName());
        PrinterInfoDetail sizes = Robolectric.buildActivity(PrinterInfoDetail.class, detail.intent).setup().get();
        ListView sizeList = sizes.findViewById(R.id.printer_info_detail_list);
        assertEquals(2, sizeList.getAdapter().getCount());
        assertEquals(sizes.getString(R.string.EPS_MSID_L), sizeList.getAdapter().getItem(0));
        assertEquals(sizes.getString(R.string.EPS_MSID_2L), sizeList.getAdapter().getItem(1));
        assertEquals(0, sizeList.getCheckedItemPosition());
    }

    @Test
    public void wiFiDirectPrinterTheHostReportsIsListedAndPickedWithItsConnection() throws Exception {
        StandInPrinters.useOnly(StandInPrinters.printer(tmp.getRoot(), "office", "name=EP-901 Series",
                "mac=00:26:AB:11:22:33"));
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();

        SearchPrinterScr searchScr = Robolectric.buildActivity(SearchPrinterScr.class).setup().get();
        ListView list = searchScr.findViewById(R.id.printer_list);
        waitFor("network printer listed", () -> list.getAdapter().getCount() == 1, 10000);
        // the radio finds the same printer (its P2P address) and another one
        HostWifiP2p.reportPeers(RuntimeEnvironment.getApplication(),
                HostWifiP2p.device("EP-901 Series", "02:26:ab:11:22:33", "3-0050F204-1"),
                HostWifiP2p.device("EPSON ET-2850", "06:aa:bb:cc:dd:ee", "3-0050F204-1"));
        waitFor("Wi-Fi Direct printer listed", () -> list.getAdapter().getCount() == 2, 10000);
        idleFor(2000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("EPSON ET-2850", ((SearchPrinterScr.FoundPrinter) list.getAdapter().getItem(1)).name);

        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(searchScr).getResultCode());
        Intent picked = shadowOf(searchScr).getResultIntent();
        assertEquals("#PEPSON ET-2850", picked.getStringExtra("PRINTER_SSID"));
        assertEquals("EPSON ET-2850", ((CommonDataKinds.MyPrinter) picked.getParcelableExtra("myprinter")).getName());
    }
}
