/*
 * Checks print jobs end to end. PrintProgress is opened for one generated JPEG and sends it to a
 * printer described in a temporary folder; the test then reads either the dialogs the screen shows
 * or the job folder and ticket the printer writes. setUp creates the printer and stores a chosen
 * printer id, which may or may not match that printer, and print then opens the screen. Each print
 * test waits for the screen to finish before it returns. The last test calls the HEIF to JPEG
 * conversion directly.
 */
package com.epson.mobilephone.creative.common.print;

import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.sd.common.util.view.EpImgHEIF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

/** Rules printing rests on: errors from the printer, and the settings a job is sent with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by setUp, or directly in the test that needs no printer, before any helper uses it.
     */
    private Context app;

    private File setUp(String printerId, String... printer) throws Exception {
        app = RuntimeEnvironment.getApplication();
        File folder = StandInPrinters.printer(tmp.getRoot(), "printer", printer);
        // The stored id need not be the printer's own; with a mismatch, no printer answers.
        StandInPrinters.choose(folder, "EP-901 Series", printerId).commit();
        return folder;
    }

    /** Opens the print screen for one image file, back from switching Wi-Fi on. */
    private PrintProgress print(File image) {
        Intent intent = new Intent(app, PrintProgress.class)
                .putExtra("PRINT_SIMPLE", true).putExtra("PrintSimpleImage", image.getPath());
        ActivityController<PrintProgress> controller = Robolectric.buildActivity(PrintProgress.class, intent).setup();
        // pause then resume replays a return to the screen after setup.
        controller.pause().resume();
        return controller.get();
    }

    private File image() throws Exception {
        // A 40 by 60 solid green bitmap, saved as JPEG at quality 90 into the cache folder under a
        // fixed name, so each call overwrites the last.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(app.getCacheDir(), "page.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void printerThatIsNotThereEndsTheJobWithAnError() throws Exception {
        // The chosen id GONE01 is set against a printer that answers as SI0006, so the chosen
        // printer is never found.
        setUp("GONE01", "name=EP-901 Series", "id=SI0006");
        PrintProgress progress = print(image());
        waitFor("error shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.EPS_PRNERR_COMM2), shadowOf(dialog).getMessage().toString());
        // The negative button ends the job, and the screen then closes with RESULT_CANCELED.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("print screen closed", () -> {
            // idleFor(1000) lets pending work run before each check of isFinishing.
            StandInPrinters.idleFor(1000);
            return progress.isFinishing();
        }, 20000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
    }

    @Test
    public void paperOutWaitsForTheUserAndThenPrints() throws Exception {
        // The printer starts in an error state that the screen shows as paper out; the paper size
        // list and the paper type list each hold one entry.
        File printer = setUp("SI0007", "name=EP-901 Series", "id=SI0007", "paper_sizes=0", "paper_types=0",
                "error=4");
        PrintProgress progress = print(image());
        waitFor("paper out shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.EPS_PRNERR_PAPEROUT_MSG), shadowOf(dialog).getMessage().toString());

        // The user loads paper and goes on.
        Properties state = StandInPrinters.state(printer);
        // The state is rewritten before the positive button is pressed, so the retry that follows
        // finds the error cleared.
        state.setProperty("error", "0");
        try (OutputStream out = new FileOutputStream(new File(printer, "printer.properties"))) {
            state.store(out, null);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first job folder, holding one file per printed page.
        File job = new File(printer, "out/job-0001");
        waitFor("page printed", () -> new File(job, "page-001.jpg").isFile(), 10000);
        waitFor("print screen closed", () -> {
            StandInPrinters.idleFor(1000);
            return progress.isFinishing();
        }, 20000);
        // The finished job's result code is RESULT_PRINT_END, unlike the cancel in the failing
        // test.
        assertEquals(PrintProgress.RESULT_PRINT_END, shadowOf(progress).getResultCode());
    }

    @Test
    public void jobIsSentWithSettingsThePrinterCanDo() throws Exception {
        // Qualities 1 and 2 only, with duplex offered.
        File printer = setUp("SI0008", "name=EP-901 Series", "id=SI0008", "paper_sizes=0", "paper_types=0",
                "qualities=1,2", "duplex=1");
        // High quality is not offered by this printer; 2-sided is, and one sheet in two copies
        // needs a blank back between the copies.
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putInt("QUALITY", 4).putInt("DUPLEX", 1).putInt("COPIES", 2).commit();
        PrintProgress progress = print(image());
        File job = new File(printer, "out/job-0001");
        // The ticket's state reads done once the printer has taken the whole job.
        waitFor("job done", () -> "done".equals(StandInPrinters.ticket(job).getProperty("state")), 10000);
        Properties ticket = StandInPrinters.ticket(job);
        // The stored quality 4 is not in the printer's list, so the ticket carries 2.
        assertEquals("2", ticket.getProperty("quality"));
        assertEquals("1", ticket.getProperty("duplex"));
        // File.list gives no fixed order, so the names are sorted; two 2-sided copies of one sheet
        // give the image as pages 1 and 3 and a blank back as page 2.
        String[] pages = job.list((dir, name) -> name.startsWith("page-"));
        Arrays.sort(pages);
        assertArrayEquals(new String[]{"page-001.jpg", "page-002.blank", "page-003.jpg"}, pages);
        // The screen lets go of the service (its callback is in a static list) before the next test.
        waitFor("print screen closed", () -> {
            StandInPrinters.idleFor(1000);
            return progress.isFinishing();
        }, 20000);
    }

    @Test
    public void photoThatCannotBeDecodedLeavesNoEmptyJpegToPrint() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Four bytes that are not a HEIF image.
        File photo = new File(app.getCacheDir(), "broken.heic");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        File jpeg = new File(app.getCacheDir(), "broken.jpg");
        assertFalse(EpImgHEIF.convertHEIFtoJPEG(photo.getPath(), jpeg.getPath()));
        // Asked again, the conversion fails again rather than taking a left-over file as done.
        assertFalse(EpImgHEIF.convertHEIFtoJPEG(photo.getPath(), jpeg.getPath()));
        // Neither attempt leaves a JPEG behind.
        assertFalse(jpeg.exists());
    }
}
