package com.epson.mobilephone.creative.common.print;

import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.TextView;

import com.epson.mobilephone.common.util.epimage.EPImage;
import com.epson.mobilephone.common.wifidirect.ActivityControlWiFi;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.common.data.EPImageList;
import com.epson.mobilephone.creative.common.service.IEpsonService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Job 3: the sheets of a project go to PrintProgress, EpsonService makes each into a print image
 * (decode, turn to the paper, scale into the printable area) and hands it to the printer; the
 * screen shows the progress and the stand-in printer's job folder holds one page per sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintProgressTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void projectSheetsArePrintedAsPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The printer offers one paper size, one paper type, layouts 1 and 2, quality 2 and four
        // inks at 50; the settings saved next use only these values.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series",
                "id=SI0002", "paper_sizes=15", "paper_types=11", "layouts=1,2", "qualities=2",
                "ink=BLACK:50,CYAN:50,MAGENTA:50,YELLOW:50");
        // commit stores the printer and settings before the screen is built.
        StandInPrinters.choose(printerFolder, "EP-901 Series", "SI0002").putInt("PAPER_SIZE", 15).putInt("PAPER_TYPE", 11)
                .putInt("LAYOUT", 2).putInt("QUALITY", 2).putInt("COPIES", 1).commit();

        EPImageList sheets = new EPImageList();
        // The red photo is landscape (300 x 200) and the blue one portrait (200 x 300); indices 0
        // and 1 give the sheet order.
        sheets.add(sheet(photo(app, "red.jpg", 300, 200, Color.RED), 0));
        sheets.add(sheet(photo(app, "blue.jpg", 200, 300, Color.BLUE), 1));

        Intent intent = new Intent(app, PrintProgress.class).putExtra("EPImageList", sheets);
        ActivityController<PrintProgress> controller = Robolectric.buildActivity(PrintProgress.class, intent).setup();
        PrintProgress progress = controller.get();
        // The screen first has Wi-Fi switched on and goes on when it is back in front.
        assertEquals(ActivityControlWiFi.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        // Pausing then resuming stands for returning from the Wi-Fi screen.
        controller.pause().resume();

        File job = new File(printerFolder, "out/job-0001");
        waitFor("job done", () -> "done".equals(StandInPrinters.ticket(job).getProperty("state")), 30000);
        TextView percent = progress.findViewById(R.id.percent);
        // The percent text is awaited apart from the ticket, since the screen may show 100% after
        // the job is already done.
        waitFor("progress shown to the end", () -> percent.getText().toString().endsWith("100%"), 5000);
        assertEquals(app.getString(R.string.page) + ": 2/2",
                ((TextView) progress.findViewById(R.id.page)).getText().toString());

        Properties ticket = StandInPrinters.ticket(job);
        assertEquals("15", ticket.getProperty("paper_size"));
        assertEquals("11", ticket.getProperty("paper_type"));
        assertEquals("2", ticket.getProperty("pages"));
        // Each page is its sheet scaled into L's printable area with borders (1177 x 1716 dots),
        // the landscape photo turned to the portrait paper.
        assertPage(new File(job, "page-001.bmp"), Color.RED);
        assertPage(new File(job, "page-002.bmp"), Color.BLUE);
        // BLACK starts at 50 above and is 48 after the two pages.
        assertEquals("BLACK:48", StandInPrinters.state(printerFolder).getProperty("ink").split(",")[0]);

        // The screen closes a few seconds after the job has ended.
        waitFor("print screen closed", () -> {
            // Each round moves the looper clock one second so the delayed close comes due well
            // within the 20-second limit.
            StandInPrinters.idleFor(1000);
            return progress.isFinishing();
        }, 20000);
        assertEquals(PrintProgress.RESULT_PRINT_END, shadowOf(progress).getResultCode());
        // RESULT_SHEETS carries the count of sheets sent, 2.
        assertEquals(2, shadowOf(progress).getResultIntent().getIntExtra("RESULT_SHEETS", -1));
    }

    @Test
    public void aSecondRequestDoesNotChangeTheSheetsOfTheJobBeforeIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series",
                "id=SI0003", "paper_sizes=15", "paper_types=11", "layouts=1,2", "qualities=2");
        StandInPrinters.choose(printerFolder, "EP-901 Series", "SI0003").putInt("PAPER_SIZE", 15).putInt("PAPER_TYPE", 11)
                .putInt("LAYOUT", 2).putInt("QUALITY", 2).putInt("COPIES", 1).commit();
        // Returns once the printer is found and its media read, so the print calls below have a
        // printer to use.
        IEpsonService service = StandInPrinters.searchAndReadMedia(printerFolder, "SI0003");

        EPImageList red = new EPImageList();
        red.add(sheet(photo(app, "red.jpg", 200, 300, Color.RED), 0));
        EPImageList blue = new EPImageList();
        blue.add(sheet(photo(app, "blue.jpg", 200, 300, Color.BLUE), 0));
        // The second request comes while the first job is still to print.
        service.print(red, false);
        service.print(blue, false);

        // Job folders are numbered in the order the jobs ran, which need not be request order.
        File job1 = new File(printerFolder, "out/job-0001");
        File job2 = new File(printerFolder, "out/job-0002");
        waitFor("both jobs done", () -> "done".equals(StandInPrinters.ticket(job1).getProperty("state"))
                && "done".equals(StandInPrinters.ticket(job2).getProperty("state")), 30000);
        // Each request is printed once, in whichever order the jobs ran.
        Bitmap first = BitmapFactory.decodeFile(new File(job1, "page-001.bmp").getPath());
        // A red channel above 128 at the centre marks job1 as red (the red JPEG is near 255, the
        // blue near 0); job2 must then be the other colour.
        int color = Color.red(first.getPixel(first.getWidth() / 2, first.getHeight() / 2)) > 128 ? Color.RED : Color.BLUE;
        assertPage(new File(job1, "page-001.bmp"), color);
        assertPage(new File(job2, "page-001.bmp"), color == Color.RED ? Color.BLUE : Color.RED);
    }

    /**
     * Unit rectangles for src and dst; with them each page's centre pixel has its photo's colour,
     * which assertPage checks.
     */
    private static EPImage sheet(File file, int index) {
        EPImage image = new EPImage(file.getPath(), index);
        image.src = new RectF(0f, 0f, 1f, 1f);
        image.dst = new RectF(0f, 0f, 1f, 1f);
        return image;
    }

    private static File photo(Context app, String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, which is why assertPage allows a difference of up to 39
            // per channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Decoding gives null for an unreadable file, failing with the page's name; both orientations
     * must come out 1177 x 1716, and only the red and blue channels of the centre pixel are
     * compared.
     */
    private static void assertPage(File page, int color) {
        Bitmap printed = BitmapFactory.decodeFile(page.getPath());
        assertNotNull(page.getName(), printed);
        assertEquals(1177, printed.getWidth());
        assertEquals(1716, printed.getHeight());
        int center = printed.getPixel(printed.getWidth() / 2, printed.getHeight() / 2);
        assertTrue(page.getName() + " red", Math.abs(Color.red(center) - Color.red(color)) < 40);
        assertTrue(page.getName() + " blue", Math.abs(Color.blue(center) - Color.blue(color)) < 40);
    }
}
