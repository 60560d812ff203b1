/*
 * Drives the colouring book screens under Robolectric with native graphics. A printer folder is
 * described through StandInPrinters and chosen in preferences, and a synthetic photo is written
 * and returned through the picker result. The test then reads the line drawing saved in
 * CommonDefine.TEMP_VIEW_FOLDER and the print image handed to PrintProgress, checking decoded
 * pixels and bounds, and finally reads the page the printer job wrote. The order of steps matters:
 * the template and print intent are only read after the print button turns enabled. A second test
 * checks that the settings screen shows a paper type for a printer offering only one type.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.print.PrintProgress;
import com.epson.mobilephone.creative.variety.coloringbookprint.print.ColoringBookPrintActivityViewImageSelect;
import com.epson.mobilephone.creative.variety.coloringbookprint.printsetting.ColoringBookPrintSettingScr;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Colouring book: a photo picked on the device becomes a line drawing (OpenCV edges) that is
 * previewed and handed to the print screen at the paper's print size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringBookPrintTest {

    /**
     * Each test gets a fresh root, so the first job of the printer folder is always out/job-0001
     * and no job from another test can be found there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photoBecomesLineDrawingAndIsSentToPrint() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The printer offers only paper size 0 and paper type 0, so the PAPER_SIZE and PAPER_TYPE
        // of 0 stored below name settings it actually takes.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=XP-8700 Series",
                "id=SI0010", "paper_sizes=0", "paper_types=0", "layouts=1,2", "qualities=2",
                "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        // commit() writes the preferences synchronously, so they are in place before the activity
        // is built and reads them.
        StandInPrinters.choose(printerFolder, "XP-8700 Series", "SI0010").putInt("PAPER_SIZE", 0).putInt("PAPER_TYPE", 0)
                .putInt("QUALITY", 2).putInt("COPIES", 1).commit();
        File photo = writePhoto(app);

        // setup() runs create, start and resume; the picker must already be queued afterwards,
        // which is why the next started activity is read straight away.
        ColoringBookPrintActivityViewImageSelect activity =
                Robolectric.buildActivity(ColoringBookPrintActivityViewImageSelect.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The screen opens the photo picker first.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(ImageSelectActivity.class.getName(), picker.intent.getComponent().getClassName());

        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(photo));
        Intent picked = new Intent().putStringArrayListExtra("imageList", paths).putParcelableArrayListExtra("uriList", uris);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);

        final Button print = activity.findViewById(R.id.btn_print);
        // waitFor polls the condition for up to 20000 ms; an enabled print button is taken as the
        // sign that the drawing for strength 0 has been produced.
        StandInPrinters.waitFor("print enabled", () -> print.isEnabled(), 20000);

        // Line strength 0: dark lines on the shape's edges, white paper elsewhere.
        File template = new File(CommonDefine.TEMP_VIEW_FOLDER, "coloringbook_0.jpg");
        // The template is decoded from disk, so a null bitmap means the file was never written.
        Bitmap drawing = BitmapFactory.decodeFile(template.getPath());
        assertNotNull(drawing);
        // Width 400 equals the source photo's width, so the drawing keeps the photo's size.
        assertEquals(400, drawing.getWidth());
        // The grey square spans x 100 to 300 and y 50 to 250, so (100,150) is on its left edge,
        // (200,150) is its flat centre and (30,30) is white background.
        assertTrue("edge drawn dark", luminance(drawing.getPixel(100, 150)) < 128);
        assertTrue("flat area stays white", luminance(drawing.getPixel(200, 150)) > 200);
        assertTrue("background stays white", luminance(drawing.getPixel(30, 30)) > 200);

        // Another strength is tapped: the strip is bound again and still draws.
        RecyclerView gallery = activity.findViewById(R.id.gallery);
        // Scrolling to position 1 and idling 100 ms lets the list lay out again; child 0 is then
        // the first visible item, whose thumbnail click picks another strength.
        gallery.scrollToPosition(1);
        StandInPrinters.idleFor(100);
        gallery.getChildAt(0).findViewById(R.id.thumbnail_item).performClick();
        StandInPrinters.waitFor("strength 1 previewed", () -> print.isEnabled(), 20000);
        // Drawing the gallery into an off-screen bitmap renders every bound item once, so an error
        // while drawing a rebound thumbnail would surface here.
        gallery.draw(new Canvas(Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888)));

        print.performClick();
        // peek leaves the intent queued, so getNextStartedActivityForResult on the next line still
        // returns it.
        StandInPrinters.waitFor("print screen started", () -> shadow.peekNextStartedActivityForResult() != null, 20000);
        Intent printIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PrintProgress.class.getName(), printIntent.getComponent().getClassName());
        assertTrue(printIntent.getBooleanExtra("PRINT_SIMPLE", false));
        File printImage = new File(printIntent.getStringExtra("PrintSimpleImage"));
        assertTrue(printImage.isFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(printImage.getPath(), bounds);
        // Size id 0 matches the printer's only paper size.
        Info_paper a4 = new MediaInfo.PaperSize_constants().getStringId(0);
        // A4 plain paper on this printer is printed borderless, across because the photo is landscape.
        assertEquals(a4.getPaper_height_boderless(), bounds.outWidth);
        assertEquals(a4.getPaper_width_boderless(), bounds.outHeight);

        // The print screen sends it to the printer, which prints one page.
        ActivityController<PrintProgress> controller = Robolectric.buildActivity(PrintProgress.class, printIntent).setup();
        controller.pause().resume();
        // waitFor polls the job ticket's state for up to 30000 ms before the page count and bitmap
        // are read.
        File job = new File(printerFolder, "out/job-0001");
        StandInPrinters.waitFor("job done", () -> "done".equals(StandInPrinters.ticket(job).getProperty("state")), 30000);
        assertEquals("1", StandInPrinters.ticket(job).getProperty("pages"));
        Bitmap page = BitmapFactory.decodeFile(new File(job, "page-001.bmp").getPath());
        assertNotNull(page);
        // The page centre falls inside the square's flat interior, which a line drawing leaves
        // white.
        assertTrue("paper stays white", luminance(page.getPixel(page.getWidth() / 2, page.getHeight() / 2)) > 200);
        // The print screen is taken through pause, stop and destroy so nothing of it runs on after
        // the test.
        controller.pause().stop().destroy();
    }

    /** A printer that takes photo paper only: the print settings still open. */
    @Test
    public void settingsOpenForPrinterWithoutPlainOrMattePaper() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=XP-8700 Series",
                "id=SI0010", "paper_sizes=0", "paper_types=11", "layouts=1,2", "qualities=2");
        // The media is read for SI0010 without a PAPER_TYPE being stored, so the screen must
        // choose a type on its own.
        StandInPrinters.searchAndReadMedia(printer, "SI0010");
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", "XP-8700 Series").putString("PRINTER_ID", "SI0010").commit();

        ColoringBookPrintSettingScr settings = Robolectric.buildActivity(ColoringBookPrintSettingScr.class).setup().get();
        // With no type of its own to offer, the screen keeps the printer's first type.
        String glossy = app.getString(new MediaInfo.PaperType().getStringId(11));
        TextView type = settings.findViewById(R.id.paper_type_info);
        StandInPrinters.waitFor("media loaded", () -> type.getText().toString().equals(glossy), 5000);
    }

    /** 400x300 photo: a dark grey square on white. */
    private static File writePhoto(Context context) throws Exception {
        // 400x300 with a 200x200 square centred at (200,150), giving the edge and interior points
        // checked above.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 40, 40));
        canvas.drawRect(100, 50, 300, 250, paint);
        File file = new File(context.getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static int luminance(int color) {
        // Integer weights 30, 59 and 11 sum to 100, so white gives 255 and rgb(40,40,40) gives 40,
        // well under the 128 edge threshold.
        return (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
    }
}
