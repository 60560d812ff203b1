package com.epson.mobilephone.creative.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.common.escpr.StandInPrinter;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.maintain.MaintainActivity;
import com.epson.mobilephone.creative.common.printsetting.SearchPrinterScr;
import com.epson.mobilephone.creative.common.service.EpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonService;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test set-up for the printer jobs: stand-in printers (a folder with printer.properties each,
 * named by the escpr.printers setting), the app's work folders as its start makes them, and
 * EpsonService bound the way Android binds it.
 */
public final class StandInPrinters {
    private StandInPrinters() {
    }

    /** A printer folder under root with these printer.properties entries ("key=value"). */
    public static File printer(File root, String folderName, String... entries) throws IOException {
        File folder = new File(root, folderName);
        folder.mkdirs();
        Properties props = new Properties();
        for (String entry : entries) {
            int eq = entry.indexOf('=');
            props.setProperty(entry.substring(0, eq), entry.substring(eq + 1));
        }
        try (OutputStream out = new FileOutputStream(new File(folder, StandInPrinter.CONFIG_FILE))) {
            props.store(out, null);
        }
        return folder;
    }

    /** Points the app at these printer folders (the setting the stand-in reads). */
    public static void useOnly(File... folders) {
        StringBuilder sb = new StringBuilder();
        for (File folder : folders) {
            if (sb.length() > 0) {
                sb.append(File.pathSeparator);
            }
            sb.append(folder.getAbsolutePath());
        }
        System.setProperty(StandInPrinter.SETTING_PROPERTY, sb.toString());
    }

    public static Properties state(File printerFolder) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(printerFolder, StandInPrinter.CONFIG_FILE))) {
            props.load(in);
        }
        return props;
    }

    /**
     * The ticket of a print job folder (out/job-N): empty until the stand-in has written it, so a
     * wait reads it again on its next try.
     */
    public static Properties ticket(File job) {
        Properties props = new Properties();
        File file = new File(job, "job.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (Exception ignored) {
                // read again on the next try
            }
        }
        return props;
    }

    /** The work folders the app's start makes (IprintHome does this on launch). */
    public static void appFolders() {
        EpFileCP.initTempFolder2();
    }

    /** Creates EpsonService and hands its binder to every bindService call, as Android would. */
    public static IBinder bindEpsonService() {
        Application app = RuntimeEnvironment.getApplication();
        EpsonService service = Robolectric.setupService(EpsonService.class);
        IBinder binder = service.onBind(new Intent(app, EpsonService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EpsonService.class), binder);
        return binder;
    }

    /**
     * Runs the print progress screen that the app started with this intent until the printer's first
     * job is done, then closes it; returns that job's folder.
     */
    public static File printedJob(Intent print, File printerFolder) {
        ActivityController<PhotoBookPrintProgress> progress = Robolectric.buildActivity(PhotoBookPrintProgress.class, print).setup();
        progress.pause().resume(); // back from the Wi-Fi check it opens first
        File job = new File(printerFolder, "out/job-0001");
        waitFor("job done", () -> "done".equals(ticket(job).getProperty("state")), 30000);
        progress.pause().stop().destroy();
        return job;
    }

    /**
     * The app prints on this stand-in printer only, its work folders made and EpsonService bound,
     * and the service has looked the printer up and read its media, as before a print; returns the
     * service.
     */
    public static IEpsonService searchAndReadMedia(File printerFolder, String id) throws RemoteException {
        useOnly(printerFolder);
        appFolders();
        IEpsonService service = IEpsonService.Stub.asInterface(bindEpsonService());
        service.searchPrinters(id);
        waitFor("printer media read", () -> {
            try {
                return service.getSupportedMedia() == 0;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        return service;
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on with real time so that
     * delayed steps come due; worker threads keep running meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idleFor(20);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The app prints on this stand-in printer only, its work folders made and EpsonService bound,
     * with the printer saved as chosen ("PrintSetting", as the printer search leaves it); the
     * caller may put more settings before it commits.
     */
    public static SharedPreferences.Editor choose(File printerFolder, String name, String id) {
        useOnly(printerFolder);
        appFolders();
        bindEpsonService();
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", name).putString("PRINTER_ID", id).putString("PRINTER_IP", "127.0.0.1");
    }

    /**
     * The printer chosen as the app does it from the home screen (the stand-in server must serve
     * the menu data, ShellTestSupport.emptyServer): the Printer area opens MaintainActivity, which
     * opens the printer search (at once with no printer chosen yet, else from its printer row).
     * Once the search has ended, the row of this name is picked, {@code afterPick} answers what
     * the pick opens (a Wi-Fi Direct connection), and the search's result goes back through
     * MaintainActivity to the home screen, which keeps what it gets.
     */
    public static void chooseFromHome(String name, Consumer<SearchPrinterScr> afterPick) {
        Application app = RuntimeEnvironment.getApplication();
        HomeDashboardActivity home = Robolectric.buildActivity(HomeDashboardActivity.class,
                new Intent(app, HomeDashboardActivity.class).putExtra("license_display", true)).setup().get();
        home.findViewById(R.id.home_select_printer).performClick();
        Intent toMaintain = startedForResult(home, MaintainActivity.class);
        MaintainActivity maintain = Robolectric.buildActivity(MaintainActivity.class, toMaintain).setup().get();
        if (shadowOf(maintain).peekNextStartedActivityForResult() == null) {
            maintain.findViewById(R.id.printer).performClick();
        }
        Intent toSearch = startedForResult(maintain, SearchPrinterScr.class);
        SearchPrinterScr search = Robolectric.buildActivity(SearchPrinterScr.class, toSearch).setup().get();
        ListView list = search.findViewById(R.id.printer_list);
        int[] row = {-1};
        waitFor(name + " listed and the search ended", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView text = list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
                if (name.equals(text.getText().toString())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0 && search.findViewById(R.id.search_progress).getVisibility() == View.GONE;
        }, 10000);
        shadowOf(list).performItemClick(row[0]);
        afterPick.accept(search);
        shadowOf(maintain).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idleFor(0);
        if (!maintain.isFinishing()) {
            maintain.onBackPressed();
        }
        shadowOf(home).receiveResult(toMaintain, shadowOf(maintain).getResultCode(), shadowOf(maintain).getResultIntent());
    }

    /** The screen of this class that the activity opened for a result, once it has. */
    private static Intent startedForResult(Activity activity, Class<?> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " opened", () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    started[0] = next.intent;
                }
            }
            return started[0] != null;
        }, 10000);
        return started[0];
    }

    /** Lets the main looper's clock run on (delayed steps such as the end of the print screen). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
