/*
 * Checks printer choice end to end through the real screens under Robolectric. A settings screen
 * with no printer starts the search for a result. The test builds each started screen from its
 * recorded intent and feeds each result back by hand. A pick ends up in the screen's fields, in
 * the "PrintSetting" preferences and, for Wi-Fi Direct, in the stored connect info. Printers are
 * folders made under the temporary folder by StandInPrinters, which also limits the search to the
 * listed ones; a failed Wi-Fi Direct connection must leave the earlier choice untouched.
 */
package com.epson.mobilephone.creative.common.printsetting;

import static com.epson.mobilephone.creative.common.StandInPrinters.idleFor;
import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.common.wifidirect.ActivityConnectP2P;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.main.ShellTestSupport;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: with no printer chosen yet the print settings open the printer search; the user picks a
 * stand-in printer, the settings show it, and its details (the paper sizes it takes) are offered.
 * From the home screen the search also lists the printers that the host's Wi-Fi Direct radio
 * finds; one picked there is connected, found on that connection, kept and printed on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterChoiceTest {
    /**
     * Each test's printer folders live under this root and go when the test ends; a printer's
     * folder also holds its printer.properties and the out/ jobs it receives.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public ExternalResource server = ShellTestSupport.emptyServer();

    @Test
    public void userSearchesPicksPrinterAndSeesItsPaperSizes() throws Exception {
        // Each call makes a printer folder named by its second argument and written with the
        // key=value lines after it; the two printers differ in name and in the sizes and types
        // they list.
        File office = StandInPrinters.printer(tmp.getRoot(), "office", "name=EP-901 Series",
                "paper_sizes=0,15", "paper_types=0,11", "ink=BLACK:80");
        File photo = StandInPrinters.printer(tmp.getRoot(), "photo", "name=PM-400 Series",
                "paper_sizes=15,28", "paper_types=11");
        // Limits the search to these two folders, so the list count waited for below is exactly 2.
        StandInPrinters.useOnly(office, photo);
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();

        // setup() runs create, start and resume; with no printer kept yet, the settings screen
        // starts the search for a result during these.
        SettingScr settings = Robolectric.buildActivity(SettingScr.class).setup().get();
        // The recorded request keeps the intent that receiveResult needs later to route the pick
        // back to this screen.
        ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
        assertNotNull("no printer yet: the search opens", search);
        assertEquals(SearchPrinterScr.class.getName(), search.intent.getComponent().getClassName());

        SearchPrinterScr searchScr = Robolectric.buildActivity(SearchPrinterScr.class, search.intent).setup().get();
        ListView list = searchScr.findViewById(R.id.printer_list);
        // Both waits poll for up to 10 seconds; the second holds until the status shows the found
        // string for a count of 2, so the search has ended and no late row can shift the positions
        // read below.
        waitFor("both printers listed", () -> list.getAdapter().getCount() == 2, 10000);
        waitFor("search ended", () -> ((TextView) searchScr.findViewById(R.id.search_status)).getText()
                .toString().equals(searchScr.getString(R.string.str_printer_found, 2)), 10000);

        // Row order is not fixed, so the photo printer's row is looked up by name; with no match
        // the click would land on row 0.
        int photoRow = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SearchPrinterScr.FoundPrinter) list.getAdapter().getItem(i)).name.equals("PM-400 Series")) {
                photoRow = i;
            }
        }
        // A row click ends the search with RESULT_OK and the chosen printer as the parcelable
        // "myprinter" extra.
        shadowOf(list).performItemClick(photoRow);
        assertTrue(searchScr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(searchScr).getResultCode());
        Intent picked = shadowOf(searchScr).getResultIntent();
        CommonDataKinds.MyPrinter printer = picked.getParcelableExtra("myprinter");
        assertEquals("PM-400 Series", printer.getName());
        // The printer is reached on the loopback address with some port, so only the prefix is
        // checked.
        assertTrue(printer.getIp().startsWith("127.0.0.1:"));

        // Robolectric does not pass results between separately built screens, so the search's
        // result is delivered to the settings screen here.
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
        // One row per size the printer lists, in that order; the checked row 0 matches the L the
        // settings fell back to.
        assertEquals(2, sizeList.getAdapter().getCount());
        assertEquals(sizes.getString(R.string.EPS_MSID_L), sizeList.getAdapter().getItem(0));
        assertEquals(sizes.getString(R.string.EPS_MSID_2L), sizeList.getAdapter().getItem(1));
        assertEquals(0, sizeList.getCheckedItemPosition());
    }

    @Test
    public void wiFiDirectPrinterIsChosenFromTheHomeScreenConnectedAndPrintedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This printer has only a mac; the other also has a Wi-Fi Direct group name, which is how
        // the search reaches it.
        File office = StandInPrinters.printer(tmp.getRoot(), "office", "name=EP-901 Series", "mac=00:26:AB:11:22:33");
        File direct = StandInPrinters.printer(tmp.getRoot(), "direct", "name=ET-2850 Series", "mac=04:AA:BB:CC:DD:EE",
                "wifi_direct=DIRECT-EE-ET-2850", "paper_sizes=15", "paper_types=11", "ink=BLACK:80");
        StandInPrinters.useOnly(office, direct);
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();

        // The first argument is the entry picked in the search; the lambda then runs against that
        // search screen.
        StandInPrinters.chooseFromHome("DIRECT-EE-ET-2850", search -> {
            // The search found the network printer, and the other one only through Wi-Fi Direct.
            assertEquals(2, ((ListView) search.findViewById(R.id.printer_list)).getAdapter().getCount());
            // Picking the Wi-Fi Direct entry started ActivityConnectP2P for a result, built here
            // from that intent.
            Intent connect = shadowOf(search).getNextStartedActivityForResult().intent;
            Activity screen = Robolectric.buildActivity(ActivityConnectP2P.class, connect).setup().get();
            waitFor("connected", screen::isFinishing, 10000);
            // The connect screen's result code is handed back by hand, with no data.
            shadowOf(search).receiveResult(connect, shadowOf(screen).getResultCode(), null);
            // The search finishes only after it finds the printer over the new connection.
            waitFor("the printer found on the connection", search::isFinishing, 10000);
        });
        // The kept name is the group name, not the model name, and the id is the printer's mac in
        // lower case.
        SharedPreferences chosen = app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        assertEquals("DIRECT-EE-ET-2850", chosen.getString("PRINTER_NAME", null));
        assertEquals("04:aa:bb:cc:dd:ee", chosen.getString("PRINTER_ID", null));
        assertTrue(chosen.getString("PRINTER_IP", "").startsWith("127.0.0.1:"));
        assertEquals("#PDIRECT-EE-ET-2850", WiFiDirectManager.getConnectInfo(app, "printer"));

        // A page printed afterwards reaches that printer.
        Bitmap page = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A 300 by 200 green page, saved as a JPEG at quality 95 in the cache folder, is the one
        // image handed to the print screen.
        page.eraseColor(Color.GREEN);
        File file = new File(app.getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Robolectric.buildActivity(PhotoBookPrintProgress.class, new Intent(app, PhotoBookPrintProgress.class)
                .putExtra("PRINT_SIMPLE_FOR_PHOTOBOOK", true)
                .putExtra("PrintSimpleImageList", new ArrayList<>(List.of(file.getPath())))).setup().pause().resume();
        // The first job the direct printer receives lands in out/job-0001; the test waits up to 30
        // seconds for its ticket's state to read "done".
        File job = new File(direct, "out/job-0001");
        waitFor("the page printed", () -> "done".equals(StandInPrinters.ticket(job).getProperty("state")), 30000);
        assertTrue(new File(job, "page-001.jpg").isFile());
    }

    @Test
    public void aWiFiDirectConnectionThatFailsKeepsThePreviousPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This id is what later shows up as the kept PRINTER_ID.
        File office = StandInPrinters.printer(tmp.getRoot(), "office", "name=EP-901 Series", "id=SI0001");
        File direct = StandInPrinters.printer(tmp.getRoot(), "direct", "name=ET-2850 Series", "mac=04:AA:BB:CC:DD:EE",
                "wifi_direct=DIRECT-EE-ET-2850");
        StandInPrinters.useOnly(office, direct);
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();
        // An empty lambda: the network printer needs no connection step, so this only makes it the
        // kept choice.
        StandInPrinters.chooseFromHome("EP-901 Series", search -> { });
        SharedPreferences chosen = app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        // Kept to show the failed switch leaves the address as it was.
        String address = chosen.getString("PRINTER_IP", null);

        StandInPrinters.chooseFromHome("DIRECT-EE-ET-2850", search -> {
            // The printer is switched off before the connection is made: no group forms.
            assertTrue(new File(direct, "printer.properties").delete());
            Intent connect = shadowOf(search).getNextStartedActivityForResult().intent;
            Activity screen = Robolectric.buildActivity(ActivityConnectP2P.class, connect).setup().get();
            // Moves Robolectric's clock one second past the connecting timeout, scaled by 1000 to
            // milliseconds, so the connect screen gives up.
            idleFor((WiFiDirectManager.TIMEOUT_CONNECTING + 1) * 1000L);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            // After the cancel is handed back the search finishes at once, with no pick.
            shadowOf(search).receiveResult(connect, Activity.RESULT_CANCELED, null);
            assertTrue(search.isFinishing());
        });
        // Name, id and address stay as the office pick left them, and no connect info was stored.
        assertEquals("EP-901 Series", chosen.getString("PRINTER_NAME", null));
        assertEquals("SI0001", chosen.getString("PRINTER_ID", null));
        assertEquals(address, chosen.getString("PRINTER_IP", null));
        assertNull(WiFiDirectManager.getConnectInfo(app, "printer"));
    }
}
