/*
 * Drives the personal stationery screens end to end under Robolectric with native graphics,
 * against a printer folder set up through StandInPrinters. Each test first writes the printer
 * folder and the chosen-printer settings. Where printing is involved, EscprLib then finds the
 * printer and reads its media before any screen opens. The first test follows the line paper
 * button to the sheet screen, waits for the print button and captures the PrintProgress intent. It
 * checks the rendered bitmap, then runs PrintProgress and reads the job ticket it writes. The
 * other tests check the paper size picked under a US locale and that the remaining categories show
 * content.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.common.print.PrintProgress;
import com.epson.mobilephone.creative.variety.personalstationeryprint.main.PersonalStationeryPrintHome;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Personal stationery: a line paper sheet (frame art of the frame set plus the ruled lines that
 * the app draws from the set's draw commands) is made and printed on the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationeryPrintTest {

    /**
     * Gives each test a fresh folder, so printer folders and job output from one test are not seen
     * by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void linePaperIsMadeAndPrinted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes a printer with two paper sizes (0 and 1) and one type, layout and quality; the
        // print job is later looked for under this folder's out directory.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series",
                "id=SI0020", "paper_sizes=0,1", "paper_types=0", "layouts=2", "qualities=2",
                "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        // Makes this printer the chosen one and stores paper size 0, type 0 and one copy as print
        // settings; commit writes them at once, before any screen reads them.
        StandInPrinters.choose(printerFolder, "EP-901 Series", "SI0020").putInt("PAPER_SIZE", 0).putInt("PAPER_TYPE", 0)
                .putInt("COPIES", 1).commit();
        // The printer as the printer screens leave it chosen: found, and its media read.
        readPrinterMedia(app);

        // The stationery menu opens the line paper screen.
        PersonalStationeryPrintHome home = Robolectric.buildActivity(PersonalStationeryPrintHome.class).setup().get();
        home.findViewById(R.id.personalstationeryprint_category1_btn).performClick();
        // Robolectric does not start the activity itself, so the intent is taken from the shadow
        // and built by hand below, which also lets the test check its category extra first.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalStationeryPrintActivityViewImageSelect.class.getName(), open.getComponent().getClassName());
        // 0 is the fallback for a missing extra, so reading 1 shows the first category button set
        // it.
        assertEquals(1, open.getIntExtra("PSP_CATEGORY", 0));

        PersonalStationeryPrintActivityViewImageSelect sheet =
                Robolectric.buildActivity(PersonalStationeryPrintActivityViewImageSelect.class, open).setup().get();
        View print = sheet.findViewById(R.id.btn_print);
        // Polls until the print button is enabled, taken here as the sign that the sheet is shown,
        // with a limit of 20000.
        StandInPrinters.waitFor("sheet shown", print::isEnabled, 20000);

        print.performClick();
        ShadowActivity shadow = shadowOf(sheet);
        // A one-element array, so the lambda below can store the intent it finds.
        Intent[] printIntentHolder = new Intent[1];
        // Each poll drains every activity started for result, since the queue can hold more than
        // one start, and keeps the PrintProgress one; polling repeats until it is found, with a
        // limit of 30000.
        StandInPrinters.waitFor("print data made", () -> {
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                if (PrintProgress.class.getName().equals(started.intent.getComponent().getClassName())) {
                    printIntentHolder[0] = started.intent;
                }
            }
            return printIntentHolder[0] != null;
        }, 30000);
        Intent printIntent = printIntentHolder[0];
        assertEquals(PrintProgress.class.getName(), printIntent.getComponent().getClassName());
        // The sheet image is passed as a file path in the PrintSimpleImage extra; decoding gives
        // null for a missing or unreadable file, which assertNotNull catches.
        Bitmap made = BitmapFactory.decodeFile(printIntent.getStringExtra("PrintSimpleImage"));
        assertNotNull(made);
        // 1414 / 1000 is about 1.414, close to the square root of 2.
        assertEquals(1000, made.getWidth());
        assertEquals(1414, made.getHeight());
        // The frame's border and the first ruled line (y 150, grey) are in the sheet.
        assertEquals(Color.rgb(70, 130, 180), made.getPixel(10, 700) | 0xff000000);
        // Red below 200 on row 150 marks the dark ruled line, while red above 240 on row 180 shows
        // near-white paper between lines, so a sheet dark all over would not pass.
        assertTrue(Color.red(made.getPixel(500, 150)) < 200);
        assertTrue(Color.red(made.getPixel(500, 180)) > 240);

        // Runs the print screen with the captured intent, so it gets the image path and settings
        // the sheet passed.
        ActivityController<PrintProgress> controller = Robolectric.buildActivity(PrintProgress.class, printIntent).setup();
        controller.pause().resume();
        File job = new File(printerFolder, "out/job-0001");
        // The ticket in the first job folder is reread on each poll until its state is done, with
        // a limit of 30000.
        StandInPrinters.waitFor("job done", () -> "done".equals(StandInPrinters.ticket(job).getProperty("state")), 30000);
        assertEquals("1", StandInPrinters.ticket(job).getProperty("pages"));
        // Paper size 0 matches the size stored in the print settings at the start.
        assertEquals("0", StandInPrinters.ticket(job).getProperty("paper_size"));
        assertTrue(new File(job, "page-001.bmp").isFile());
        // Ends the activity's lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * In the US, with a printer that takes neither Letter nor A5 (here A4 only), the line paper
     * screen opens on the size that the printer takes.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void usPrinterWithoutLetterOpensOnItsOwnSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This printer lists only paper size 0, so the screen must settle on that size.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series",
                "id=SI0020", "paper_sizes=0", "paper_types=0", "layouts=2", "qualities=2",
                "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        // Only the chosen printer is stored here, with no paper size, so the size asserted below
        // is the one the screen writes.
        StandInPrinters.choose(printerFolder, "EP-901 Series", "SI0020").commit();
        readPrinterMedia(app);

        PersonalStationeryPrintHome home = Robolectric.buildActivity(PersonalStationeryPrintHome.class).setup().get();
        home.findViewById(R.id.personalstationeryprint_category1_btn).performClick();
        Robolectric.buildActivity(PersonalStationeryPrintActivityViewImageSelect.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // -1 is a fallback that is not a size, so the assert also shows that the screen wrote a
        // value; 0 is the printer's only size.
        assertEquals(0, app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).getInt("PAPER_SIZE", -1));
    }

    /**
     * Outside the US and Canada the menu shows all five categories; the other four open with their
     * sheets: frames in the gallery, or for the schedule the calendar the app draws.
     */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void otherCategoriesOpenWithTheirSheets() {
        PersonalStationeryPrintHome home = Robolectric.buildActivity(PersonalStationeryPrintHome.class).setup().get();
        // Buttons 2 to 5; the first, line paper, is covered by the first test.
        for (int button : new int[]{R.id.personalstationeryprint_category2_btn, R.id.personalstationeryprint_category3_btn,
                R.id.personalstationeryprint_category4_btn, R.id.personalstationeryprint_category5_btn}) {
            assertEquals(View.VISIBLE, home.findViewById(button).getVisibility());
            home.findViewById(button).performClick();
            PersonalStationeryPrintActivityViewImageSelect sheet = Robolectric.buildActivity(
                    PersonalStationeryPrintActivityViewImageSelect.class, shadowOf(home).getNextStartedActivity()).setup().get();
            RecyclerView gallery = sheet.findViewById(R.id.gallery);
            ImageView schedule = sheet.findViewById(R.id.scheduleImageView);
            // A sheet counts as shown when the gallery has an adapter with items or, if it has no
            // adapter, when the schedule image has a drawable; the limit is 20000.
            StandInPrinters.waitFor("sheets shown", () -> gallery.getAdapter() != null
                    ? gallery.getAdapter().getItemCount() > 0 : schedule.getDrawable() != null, 20000);
        }
    }

    /** Finds the chosen stand-in printer and reads its media, as the printer screens leave it. */
    private static void readPrinterMedia(Context app) {
        // The state set here is on the same EscprLib instance that the app's screens get from
        // getInstance.
        EscprLib escpr = EscprLib.getInstance();
        escpr.init_driver(app, CommonDefine.SUPPORT_MEDIA_FOLDER);
        // 0 is the success result; the id is the one written into the printer folder.
        assertEquals(0, escpr.search_printer("SI0020"));
        // Media is read into the same folder that init_driver was given.
        assertEquals(0, escpr.get_supported_media(CommonDefine.SUPPORT_MEDIA_FOLDER));
    }
}
