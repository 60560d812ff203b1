/*
 * Runs a photo book print end to end, on a printer folder made by StandInPrinters and saved as
 * reached through a known access point. The print progress screen first opens
 * ActivityConnectSimpleAP (request code 1). The test confirms the saved network was enabled, then
 * plays the phone joining it by setting the WifiInfo and broadcasting a network state change, and
 * hands RESULT_OK back. It then waits in real time for the job ticket to say "done" with its page
 * file written. After that it waits for the access point network to be disabled, by which point
 * the progress screen has finished.
 */
package com.epson.mobilephone.common.wifidirect;

import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Job: printing over the printer's access point: the print screen connects to the saved
 * access point, prints, and afterwards turns Wi-Fi Direct off (DisableWifiDirectTask).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiFiDirectPrintTest {
    /**
     * Each test gets its own empty root for the printer folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String AP = "DIRECT-4A-EPSON-XP-8600";

    @Test
    public void printsOverTheAccessPointAndTurnsItOffAfterwards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each entry is a key=value line in the folder's printer config; the settings chosen below
        // use values from these lists.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=XP-8600 Series",
                "id=SI0002", "paper_sizes=15", "paper_types=11", "layouts=1,2", "qualities=2",
                "ink=BLACK:50,CYAN:50,MAGENTA:50,YELLOW:50");
        // choose points the app at this folder only, binds EpsonService and returns an uncommitted
        // editor; nothing is saved until commit.
        StandInPrinters.choose(printerFolder, "XP-8600 Series", "SI0002").putInt("PAPER_SIZE", 15).putInt("PAPER_TYPE", 11)
                .putInt("LAYOUT", 2).putInt("QUALITY", 2).putInt("COPIES", 1).commit();
        // the printer was chosen over its access point, which the phone knows
        WiFiDirectManager.setConnectInfo(app, "XP-8600 Series", AP);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // Android's WifiConfiguration wants a plain SSID wrapped in double quotes, while the
        // WifiInfo below takes it bare.
        config.SSID = "\"" + AP + "\"";
        // The id returned here is what the connect screen must enable and what the later
        // enabled/disabled checks look at.
        int networkId = wifi.addNetwork(config);

        ArrayList<String> pages = new ArrayList<>();
        pages.add(photo(app).getPath());
        Intent intent = new Intent(app, PhotoBookPrintProgress.class)
                .putExtra("PRINT_SIMPLE_FOR_PHOTOBOOK", true).putExtra("PrintSimpleImageList", pages);
        PhotoBookPrintProgress progress = Robolectric.buildActivity(PhotoBookPrintProgress.class, intent).setup().get();
        // Idling runs the progress screen's queued start-up work, after which it has asked for the
        // connect screen.
        ShadowLooper.idleMainLooper();

        // the phone is not on the access point: the print screen connects first
        Intent connect = SharedFromIPrint.started(progress, ActivityConnectSimpleAP.class, 1);
        Activity screen = Robolectric.buildActivity(ActivityConnectSimpleAP.class, connect).setup().get();
        // The connect screen enabled the saved network by its id, the first element of the
        // recorded pair.
        assertEquals(networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(AP);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
        // Setting the connection info alone is not noticed; the broadcast, delivered by the idle
        // after it, tells the connect screen the network changed.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Only once this result arrives does the progress screen go on to print.
        shadowOf(progress).receiveResult(connect, Activity.RESULT_OK, null);

        File job = new File(printerFolder, "out/job-0001");
        // Both the ticket state and the page file must be present; the ticket reads empty until it
        // is written, so each try reads it again.
        waitFor("the page printed", () -> "done".equals(StandInPrinters.ticket(job).getProperty("state")) && new File(job, "page-001.jpg").isFile(), 30000);
        // Right after the job the network is still enabled, so turning it off comes after the
        // print and not before it.
        assertTrue(shadowOf(wifi).isNetworkEnabled(networkId));

        // after the job the access point is left
        waitFor("Wi-Fi Direct turned off", () -> !shadowOf(wifi).isNetworkEnabled(networkId), 20000);
        // The progress screen has finished only once the access point was left.
        assertTrue(progress.isFinishing());
    }

    /**
     * A 300 by 200 solid green JPEG at quality 95, written to the cache folder as page.jpg, which
     * each call overwrites.
     */
    private static File photo(Context app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(app.getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // NATIVE graphics mode lets this compress produce real JPEG bytes for the printer to
            // receive.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
