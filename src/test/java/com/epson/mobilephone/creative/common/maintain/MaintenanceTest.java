/*
 * Runs the maintenance features end to end against printers described in temporary folders through
 * StandInPrinters. The first test opens MaintainActivity and reads the ink rows it builds. It then
 * runs a nozzle check and reads the bitmap the printer writes to its out folder, and finally runs
 * a head cleaning and reads the printer's state properties to see the ink used. The second test
 * drives MaintainTask directly with a Handler on the main looper: it starts status polling and
 * reads both the firmware version the task stores and the status message it posts. Every step
 * waits because the screen and the task report asynchronously.
 */
package com.epson.mobilephone.creative.common.maintain;

import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.common.printsetting.CommonDataKinds;
import com.epson.mobilephone.creative.common.util.ProductPreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Properties;

/**
 * Job 4: the maintenance screen shows the chosen printer's state and ink levels, and runs a
 * nozzle check and a head cleaning on it; the home screen's printer check reads its firmware
 * version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaintenanceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void inkLevelsNozzleCheckAndHeadCleaning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Four cartridges give four ink rows; black at 80 and yellow at 20 give the width ratio
        // checked below.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series",
                "id=SI0003", "ink=BLACK:80,CYAN:60,MAGENTA:40,YELLOW:20", "cleaning_seconds=8");
        StandInPrinters.useOnly(printerFolder);
        Intent intent = new Intent(app, MaintainActivity.class).putExtra("myprinter",
                new CommonDataKinds.MyPrinter("EP-901 Series", "127.0.0.1", "SI0003", "SI0003", "EP-901 Series", false));
        MaintainActivity maintain = Robolectric.buildActivity(MaintainActivity.class, intent).setup().get();

        LinearLayout inks = maintain.findViewById(R.id.ink_view_ln);
        waitFor("ink levels shown", () -> inks.getChildCount() == 4, 10000);
        assertEquals(app.getString(R.string.EPS_PRNST_IDLE_TITLE), text(maintain, R.id.printer_status));
        assertEquals(app.getString(R.string.EPS_COLOR_BLACK), text(inks.getChildAt(0), R.id.ink_name));
        assertEquals(app.getString(R.string.EPS_COLOR_YELLOW), text(inks.getChildAt(3), R.id.ink_name));
        // Bar widths scale with the level: 80 over 20 gives 4, checked within 0.1.
        int black = inks.getChildAt(0).findViewById(R.id.ink_level).getLayoutParams().width;
        int yellow = inks.getChildAt(3).findViewById(R.id.ink_level).getLayoutParams().width;
        assertEquals(4.0, black / (double) yellow, 0.1);

        View nozzleCheck = maintain.findViewById(R.id.nozzle_check);
        // The maintenance buttons are enabled by the status read, so the click waits for it.
        waitFor("maintenance enabled", nozzleCheck::isEnabled, 5000);
        nozzleCheck.performClick();
        confirm();
        // The first nozzle check pattern the printer writes is numbered 0001.
        File pattern = new File(printerFolder, "out/nozzle-check-0001.bmp");
        waitFor("nozzle check printed", pattern::isFile, 5000);
        Bitmap printed = BitmapFactory.decodeFile(pattern.getPath());
        assertNotNull(printed);
        // Four cartridges give four bands of 60 rows, 240 rows in all; rows 60 to 119 are the
        // second band.
        assertEquals(4 * 60, printed.getHeight());
        // The second band is the cyan cartridge's nozzle lines.
        assertTrue(hasColor(printed, 60, 120, 0x00A0E0));
        // The executing dialog closes once the printer is idle again.
        waitFor("nozzle check finished", () -> maintain.customPro == null, 20000);

        // Clicked only after the nozzle check's dialog has gone, so the two jobs do not overlap.
        maintain.findViewById(R.id.head_clean).performClick();
        confirm();
        // The printer's state file counts cleanings, so 1 means this click reached it; afterwards
        // each cartridge stands 4 below its start, for example black went from 80 to 76.
        waitFor("cleaning started", () -> "1".equals(state(printerFolder).getProperty("cleanings")), 5000);
        // Cleaning used ink of every cartridge (one page's worth went to the nozzle check).
        assertEquals("BLACK:76,CYAN:56,MAGENTA:36,YELLOW:16", state(printerFolder).getProperty("ink"));
        // The cleaning title shows up on a later status read, so the test waits for it instead of
        // reading it at once.
        waitFor("status shows cleaning", () -> text(maintain, R.id.printer_status)
                .equals(app.getString(R.string.EPS_PRNST_CLEANING_TITLE)), 10000);
    }

    @Test
    public void homeCheckReadsFirmwareVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Main and network firmware parts, which come back joined with a dot as AB12.NC34.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series",
                "id=SI0004", "ink=BLACK:80", "firmware_main=AB12", "firmware_net=NC34");
        StandInPrinters.useOnly(printerFolder);
        // commit, unlike apply, writes the chosen id before the task is created.
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit().putString("PRINTER_ID", "SI0004").commit();
        // A one-slot array lets the handler lambda store the status, since a captured local must
        // be effectively final.
        String[][] status = new String[1][];
        // The handler runs on the main looper and keeps only status messages; returning true marks
        // every message as handled.
        Handler home = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == MaintainTask.CALLBACK_STATUS) {
                status[0] = (String[]) msg.obj;
            }
            return true;
        });
        MaintainTask task = new MaintainTask(
                new CommonDataKinds.MyPrinter("EP-901 Series", "127.0.0.1", "SI0004", "SI0004", "EP-901 Series", false),
                app, home);
        // Polling runs until statusPorlingStop at the end, after both results are in.
        task.statusPorlingStart();
        // Waits for the task to store any version before comparing it.
        waitFor("firmware version read", () -> ProductPreferenceHelper.getFirmwareVersion() != null, 10000);
        assertEquals("AB12.NC34", ProductPreferenceHelper.getFirmwareVersion());
        waitFor("printer status reported", () -> status[0] != null, 10000);
        // Element 0 of the posted array is the status title.
        assertEquals(app.getString(R.string.EPS_PRNST_IDLE_TITLE), status[0][0]);
        task.statusPorlingStop();
    }

    /** Answers Yes in the confirmation dialog. */
    private static void confirm() {
        // The latest dialog is the confirmation that the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Scans rows top to bottom-1 across the full width and returns on the first hit; masking with
     * 0xFFFFFF drops alpha, so only the exact RGB has to match.
     */
    private static boolean hasColor(Bitmap bitmap, int top, int bottom, int rgb) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A read error gives empty properties, so a poll on a half-written file sees no value and the
     * wait goes on instead of failing the test.
     */
    private static Properties state(File printerFolder) {
        try {
            return StandInPrinters.state(printerFolder);
        } catch (Exception e) {
            return new Properties();
        }
    }

    /**
     * Both overloads read a TextView by id, one from the activity and one from a single ink row.
     */
    private static String text(MaintainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
