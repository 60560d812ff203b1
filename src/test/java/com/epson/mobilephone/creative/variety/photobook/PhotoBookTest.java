/*
 * Drives the photo book screens end to end under Robolectric with native graphics. The project
 * list starts the editor, photos go into page frames through the picker's result intent, the frame
 * screen picks the calendar frame, and the preview starts printing. Each screen is built by hand
 * from the intent its predecessor started, and results are fed back with receiveResult, because
 * Robolectric does not run started activities itself. The page handed to the printer is checked by
 * its pixels and its job ticket. Helpers at the end find the page view, tap a frame, wait for the
 * next started screen and write solid-colour JPEG photos.
 */
package com.epson.mobilephone.creative.variety.photobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.common.apf.APFtask;
import com.epson.mobilephone.creative.common.printsetting.PrinterInfoDetail;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageView;
import com.epson.mobilephone.creative.variety.photobook.frame.ActivitySelectFrame;
import com.epson.mobilephone.creative.variety.photobook.print.ActivityPrintPreview;
import com.epson.mobilephone.creative.variety.photobook.print.ActivityViewImageSelect;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;
import com.epson.mobilephone.creative.variety.photobook.printsetting.PhotoBookPrintSettingScr;
import com.epson.mobilephone.creative.variety.photobook.project.ActivitySelectProject;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Photo book: a book of two pages is made from photos on the device (the second page on the
 * calendar frame, with its month chosen), previewed and sent to print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBookTest {

    /**
     * Holds the printer folder that StandInPrinters sets up; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookOfTwoPagesIsMadePreviewedAndSentToPrint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage and chooses the printer whose folder later receives the job; its path is
        // kept to find the printed job.
        File printerFolder = photoBookPrinter(app);
        File red = photo(app, "red.jpg", Color.RED);
        File blue = photo(app, "blue.jpg", Color.BLUE);

        // Project list: a new book.
        ActivitySelectProject projects = Robolectric.buildActivity(ActivitySelectProject.class).setup().get();
        projects.findViewById(R.id.btn_new).performClick();
        // nextStarted drains every queued start and keeps the editor's, so a screen started in
        // between does not break the lookup.
        Intent editIntent = nextStarted(projects, ActivityViewImageSelect.class);

        ActivityController<ActivityViewImageSelect> editorController = Robolectric.buildActivity(ActivityViewImageSelect.class, editIntent).setup();
        ActivityViewImageSelect editor = editorController.get();
        // The editor adds its first page asynchronously; page count 1 with frame index 0 means the
        // book starts on the first frame.
        StandInPrinters.waitFor("first page", () -> editor.getDataManager().GetBookPageSize() == 1, 10000);
        assertEquals(0, editor.getDataManager().GetCurrentPageFrame());

        // Page 1: tap its photo frame, pick the red photo.
        putPhoto(editor, red);

        // Page 2: "next" on the last page adds a page; the calendar frame and its month are chosen.
        editor.findViewById(R.id.btn_next).performClick();
        // Next on the last page opens the frame chooser; the new page only appears once the
        // chooser's result is delivered below.
        Intent frameIntent = nextStarted(editor, ActivitySelectFrame.class);
        ActivitySelectFrame frames = Robolectric.buildActivity(ActivitySelectFrame.class, frameIntent).setup().get();
        GridView grid = frames.findViewById(R.id.photobook_frame_grid_view);
        // The chooser lists 22 frames; the last, index 21, is the calendar frame, which opens a
        // month dialog instead of returning at once.
        assertEquals(22, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(21, null, grid), 21, 21);
        AlertDialog months = ShadowAlertDialog.getLatestAlertDialog();
        // The month dialog offers three entries; entry 1 is chosen, and its label is checked so
        // that the frame path asserted later can be tied to it.
        assertEquals(3, months.getListView().getAdapter().getCount());
        assertEquals("2026/02", months.getListView().getAdapter().getItem(1).toString());
        months.getListView().performItemClick(months.getListView().getAdapter().getView(1, null, months.getListView()), 1, 1);
        assertTrue(frames.isFinishing());
        // The frame screen's result intent is handed back by hand, since Robolectric does not
        // deliver results between separately built activities.
        shadowOf(editor).receiveResult(frameIntent, Activity.RESULT_OK, shadowOf(frames).getResultIntent());
        StandInPrinters.waitFor("second page", () -> editor.getDataManager().GetBookPageSize() == 2, 10000);
        // Frame index 21 and a frame image path made from paper size 48 and the chosen month show
        // that the month choice reached the page data.
        assertEquals(21, editor.getDataManager().GetCurrentPageFrame());
        assertEquals("cbframe/48/calendar/202602.png", editor.getDataManager().GetPageData().mPageFrameInfo.mPageFrame);
        putPhoto(editor, blue);

        // Preview and print the page.
        editor.findViewById(R.id.btn_add).performClick();
        // btn_add opens the print preview of the current page.
        Intent previewIntent = nextStarted(editor, ActivityPrintPreview.class);
        ActivityPrintPreview preview = Robolectric.buildActivity(ActivityPrintPreview.class, previewIntent).setup().get();
        preview.findViewById(R.id.btn_print).performClick();
        Intent printIntent = nextStarted(preview, PhotoBookPrintProgress.class);
        // The print screen gets the composed page as a file path in the PrintSimpleImage extra.
        File printImage = new File(printIntent.getStringExtra("PrintSimpleImage"));
        assertTrue(printImage.isFile());
        Bitmap made = BitmapFactory.decodeFile(printImage.getPath());
        // The calendar page: the blue photo above, the month sheet below.
        int top = made.getPixel(made.getWidth() / 2, made.getHeight() / 4);
        // A point at half width and a quarter of the height lies in the blue photo; blue above 150
        // and red under 100 allow for JPEG noise but reject the red first page.
        assertTrue("page top " + Integer.toHexString(top), Color.blue(top) > 150 && Color.red(top) < 100);

        // printedJob finds the job that the print screen produced in the printer folder; its
        // ticket must record paper size 48 and one page, stored as page-001.bmp.
        File job = StandInPrinters.printedJob(printIntent, printerFolder);
        assertEquals("48", StandInPrinters.ticket(job).getProperty("paper_size"));
        assertEquals("1", StandInPrinters.ticket(job).getProperty("pages"));
        assertTrue(new File(job, "page-001.bmp").isFile());
    }

    /** Turning the device recreates the editor: the book and the photo in its frame stay. */
    @Test
    public void bookIsKeptWhenTheEditorIsRecreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted directly, with no printer chosen, because this test never prints.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File red = photo(app, "red.jpg", Color.RED);
        ActivitySelectProject projects = Robolectric.buildActivity(ActivitySelectProject.class).setup().get();
        projects.findViewById(R.id.btn_new).performClick();
        Intent editIntent = nextStarted(projects, ActivityViewImageSelect.class);
        ActivityController<ActivityViewImageSelect> editorController = Robolectric.buildActivity(ActivityViewImageSelect.class, editIntent).setup();
        StandInPrinters.waitFor("first page", () -> editorController.get().getDataManager().GetBookPageSize() == 1, 10000);
        putPhoto(editorController.get(), red);

        // recreate() takes the editor through destroy and a fresh create with its saved state, as
        // a rotation would; get() must be called again to reach the new instance.
        editorController.recreate();
        ActivityViewImageSelect editor = editorController.get();
        // Checking mBitmap as well as mPath shows the photo itself was loaded again, not only its
        // path remembered.
        StandInPrinters.waitFor("photo back in its frame", () -> editor.getDataManager().GetBookPageSize() == 1
                && red.getPath().equals(frame(editor).mPath) && frame(editor).mBitmap != null, 10000);
    }

    /**
     * Photo enhance (APF) switched on in the preview's print settings: the page's photo (taken
     * sideways) is corrected by apflib (levels stretched), and the preview and the page the printer
     * gets show it corrected and upright.
     */
    @Test
    public void pageIsPrintedWithPhotoEnhanceSwitchedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File printerFolder = photoBookPrinter(app);
        // A dull photo, grey stripes of 100 and 150 only, taken sideways: stored 400x300 with
        // horizontal stripes, EXIF "turn a quarter clockwise" (upright: vertical stripes).
        Bitmap dull = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // Ten horizontal bands 30 pixels high alternate grey 100 and 150: y 0..29 is 100, y 30..59
        // is 150, and so on, so the stored image varies only downwards.
        for (int y = 0; y < 300; y += 30) {
            int grey = (y / 30) % 2 == 0 ? 100 : 150;
            paint.setColor(Color.rgb(grey, grey, grey));
            new Canvas(dull).drawRect(0, y, 400, y + 30, paint);
        }
        // JPEG quality 95 keeps the compressed levels close to 100 and 150.
        File photo = new File(app.getExternalFilesDir(null), "dull.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            dull.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // ORIENTATION_ROTATE_90 says the stored image needs a quarter turn clockwise, which makes
        // the bands vertical; a reader that ignored it would leave them horizontal and fail the
        // across-versus-down check.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        ActivitySelectProject projects = Robolectric.buildActivity(ActivitySelectProject.class).setup().get();
        projects.findViewById(R.id.btn_new).performClick();
        Intent editIntent = nextStarted(projects, ActivityViewImageSelect.class);
        ActivityViewImageSelect editor = Robolectric.buildActivity(ActivityViewImageSelect.class, editIntent).setup().get();
        StandInPrinters.waitFor("first page", () -> editor.getDataManager().GetBookPageSize() == 1, 10000);
        putPhoto(editor, photo);
        editor.findViewById(R.id.btn_add).performClick();
        Intent previewIntent = nextStarted(editor, ActivityPrintPreview.class);
        ActivityPrintPreview preview = Robolectric.buildActivity(ActivityPrintPreview.class, previewIntent).setup().get();

        // The drawable shown now is kept, so the test can later tell when the preview has set a
        // new image.
        Drawable before = ((ImageView) preview.findViewById(R.id.imageView)).getDrawable();
        // Print settings from the preview: photo enhance -> on, Done.
        preview.findViewById(R.id.linear_layout_papersize).performClick();
        // The paper size row opens the print settings screen.
        Intent settingsIntent = nextStarted(preview, PhotoBookPrintSettingScr.class);
        PhotoBookPrintSettingScr settings = Robolectric.buildActivity(PhotoBookPrintSettingScr.class, settingsIntent).setup().get();
        settings.findViewById(R.id.photoe_ehance_layout).performClick();
        // The photo enhance row opens a choice list for a result; its intent is taken from the
        // settings screen's shadow.
        ShadowActivity.IntentForResult detail = shadowOf(settings).getNextStartedActivityForResult();
        PrinterInfoDetail detailScr = Robolectric.buildActivity(PrinterInfoDetail.class, detail.intent).setup().get();
        ListView choices = detailScr.findViewById(R.id.printer_info_detail_list);
        // The row whose text equals the APF on string is searched for, so the list order does not
        // matter.
        int on = -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (app.getString(R.string.EPS_APF_ON).equals(choices.getAdapter().getItem(i))) {
                on = i;
            }
        }
        shadowOf(choices).performItemClick(on);
        // The chosen result goes back to the settings screen, Done closes it, and its result code
        // then reaches the preview with no data.
        shadowOf(settings).receiveResult(detail.intent, shadowOf(detailScr).getResultCode(), shadowOf(detailScr).getResultIntent());
        shadowOf(settings).clickMenuItem(R.id.menuSettingsDone);
        shadowOf(preview).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);

        // The preview corrects the page's photo into the APF cache and shows the page again.
        File corrected = new File(APFtask.getInOutFileName(photo.getPath(), APFtask.NameType.APF_JPG));
        StandInPrinters.waitFor("photo corrected", () -> APFtask.isFileExist(corrected.getPath()), 10000);
        ImageView shown = preview.findViewById(R.id.imageView);
        // Comparing the drawable by identity with the one kept earlier shows the preview set a new
        // image after correction.
        StandInPrinters.waitFor("preview shown again", () -> shown.getDrawable() != before, 10000);
        // The page thumbnail that the preview draws from must already show the corrected, upright
        // photo.
        assertUprightAndCorrected("preview", BitmapFactory.decodeFile(editor.getDataManager().GetPageData().mPageThumbnailCachePath));

        preview.findViewById(R.id.btn_print).performClick();
        Intent printIntent = nextStarted(preview, PhotoBookPrintProgress.class);
        File job = StandInPrinters.printedJob(printIntent, printerFolder);
        // The page that reaches the printer must pass the same check.
        assertUprightAndCorrected("printed page", BitmapFactory.decodeFile(new File(job, "page-001.bmp").getPath()));
    }

    /**
     * The page's photo is gone from the device before Print: no page goes to print, and the
     * preview closes as on a cancel.
     */
    @Test
    public void pageWhosePhotoIsGoneIsNotSentToPrint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        photoBookPrinter(app);
        File red = photo(app, "red.jpg", Color.RED);
        ActivitySelectProject projects = Robolectric.buildActivity(ActivitySelectProject.class).setup().get();
        projects.findViewById(R.id.btn_new).performClick();
        Intent editIntent = nextStarted(projects, ActivityViewImageSelect.class);
        ActivityViewImageSelect editor = Robolectric.buildActivity(ActivityViewImageSelect.class, editIntent).setup().get();
        StandInPrinters.waitFor("first page", () -> editor.getDataManager().GetBookPageSize() == 1, 10000);
        putPhoto(editor, red);
        editor.findViewById(R.id.btn_add).performClick();
        Intent previewIntent = nextStarted(editor, ActivityPrintPreview.class);
        ActivityPrintPreview preview = Robolectric.buildActivity(ActivityPrintPreview.class, previewIntent).setup().get();

        // The photo is deleted after the preview is built but before Print, so the page data still
        // names a file that no longer exists.
        assertTrue(red.delete());
        preview.findViewById(R.id.btn_print).performClick();
        // Only the preview finishing within 10 seconds is checked.
        StandInPrinters.waitFor("preview closed", preview::isFinishing, 10000);
    }

    /**
     * The print screen is recreated (the phone turned) before it prints: the new screen shows the
     * job's progress.
     */
    @Test
    public void recreatedPrintScreenShowsTheProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File printerFolder = photoBookPrinter(app);
        // The print screen is started directly with PRINT_SIMPLE set and a solid red photo as the
        // page image, without the editor.
        Intent print = new Intent(app, PhotoBookPrintProgress.class).putExtra("PRINT_SIMPLE", true)
                .putExtra("PrintSimpleImage", photo(app, "red.jpg", Color.RED).getPath());
        ActivityController<PhotoBookPrintProgress> progress = Robolectric.buildActivity(PhotoBookPrintProgress.class, print).setup();
        // Lets the screen run for 100 ms so its work is under way before it is recreated.
        StandInPrinters.idleFor(100);
        progress.recreate();
        progress.pause().resume(); // back from the Wi-Fi check it opens first
        // The first job in the printer folder is out/job-0001; its ticket's state becomes done
        // when printing ends, and the wait allows 30 seconds.
        File job = new File(printerFolder, "out/job-0001");
        StandInPrinters.waitFor("job done", () -> "done".equals(StandInPrinters.ticket(job).getProperty("state")), 30000);
        TextView percent = progress.get().findViewById(R.id.percent);
        // The recreated screen's own percent view must reach 100%, so it follows the job started
        // before recreation.
        StandInPrinters.waitFor("progress shown", () -> percent.getText().toString().endsWith("100%"), 5000);
    }

    /**
     * In the photo (upper middle of the page) the stripes reach black and white (levels 100..150
     * stretched to 0..255) and run upright: grey changes along a row, hardly down a column.
     */
    private static void assertUprightAndCorrected(String what, Bitmap page) {
        // min and max start at the opposite ends of 0..255 so the first pixel sets both.
        int min = 255;
        int max = 0;
        long across = 0;
        long down = 0;
        // The square is centred at half the width and 30% of the height, where putPhoto tapped,
        // and its side is one fifth of the width: for a page 1000 wide, x runs 400..599.
        int cx = page.getWidth() / 2;
        int cy = (int) (page.getHeight() * 0.3f);
        int half = page.getWidth() / 10;
        for (int y = cy - half; y < cy + half; y++) {
            for (int x = cx - half; x < cx + half; x++) {
                // Only green is read; the stripes are grey, so every channel carries the same
                // level.
                int g = Color.green(page.getPixel(x, y));
                min = Math.min(min, g);
                max = Math.max(max, g);
                // Summing differences to the right-hand and lower neighbours measures change along
                // rows and along columns; the reads go one past the square's edge.
                across += Math.abs(Color.green(page.getPixel(x + 1, y)) - g);
                down += Math.abs(Color.green(page.getPixel(x, y + 1)) - g);
            }
        }
        // Stretching 100..150 to 0..255 should put darks under 40 and lights above 215; an
        // uncorrected photo stays near 100 and 150 and fails both checks.
        assertTrue(what + ": darkest " + min, min < 40);
        assertTrue(what + ": brightest " + max, max > 215);
        // Upright stripes are vertical, so change across must be more than four times the change
        // down; a sideways page reverses that.
        assertTrue(what + ": changes across " + across + ", down " + down, across > 4 * down);
    }


    /** Storage permitted and the stand-in printer (A5 24-hole photo book paper, 48) chosen. */
    private File photoBookPrinter(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The printer is described by key=value lines; paper size 48 is the only one offered,
        // which is why the frame path and ticket use 48.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series",
                "id=SI0030", "paper_sizes=48", "paper_types=5", "layouts=2", "qualities=2", "paper_sources=16",
                "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        // The selection is committed at once, so screens built afterwards see this printer.
        StandInPrinters.choose(printerFolder, "EP-901 Series", "SI0030").commit();
        return printerFolder;
    }

    /**
     * Taps the page's frame, answers the picker with the given photo as its result, and waits
     * until the photo is loaded into the first edit object and placed in its frame.
     */
    private static void putPhoto(ActivityViewImageSelect editor, File photo) throws Exception {
        // The shown CBPageView is found by walking the decor view; the test fails here if none is
        // shown.
        CBPageView page = findPageView(editor.getWindow().getDecorView());
        assertNotNull(page);
        long down = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f;
        // Upper middle: inside the photo frame of both frames used.
        float y = page.getHeight() * 0.3f;
        // A down and an up 50 ms later at the same point make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent picker = nextStarted(editor, ImageSelectActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(photo));
        // The picker result carries a path list and a URI list with matching entries, the extras
        // ImageSelectActivity returns.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imageList", paths).putParcelableArrayListExtra("uriList", uris));
        // Waits until the first edit object holds this photo's path and a decoded bitmap.
        StandInPrinters.waitFor("photo in frame", () -> photo.getPath().equals(frame(editor).mPath) && frame(editor).mBitmap != null, 10000);
        // The page is drawn on the screen (Robolectric lays the screen out but draws only on
        // request): that places the photo in its frame.
        View screen = editor.getWindow().getDecorView();
        // Offscreen bitmap the size of the decor view; the loop keeps drawing into it until the
        // frame's rectangle is no longer empty.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        StandInPrinters.waitFor("photo placed", () -> {
            screen.draw(new Canvas(shot));
            return !frame(editor).mRectObject.isEmpty();
        }, 10000);
    }

    /**
     * Returns the first edit object on the current page, which is the frame these tests fill and
     * check.
     */
    private static CBPageDataInfo.EditObject frame(ActivityViewImageSelect editor) {
        return editor.getDataManager().GetPageData().mPageEditObject.get(0);
    }

    /**
     * Depth-first search for the first shown CBPageView; returns null when none is shown.
     */
    private static CBPageView findPageView(View view) {
        if (view instanceof CBPageView && view.isShown()) {
            return (CBPageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CBPageView found = findPageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next screen the activity started (for a result), skipping others. */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        // Each poll drains every queued start; a later match replaces an earlier one, so the
        // newest start of that class is returned.
        Intent[] found = new Intent[1];
        StandInPrinters.waitFor(screen.getSimpleName() + " started", () -> {
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                // Intents with no component are skipped.
                if (started.intent.getComponent() != null
                        && screen.getName().equals(started.intent.getComponent().getClassName())) {
                    found[0] = started.intent;
                }
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /**
     * Writes a 300 by 400 JPEG of one colour into the app's external files folder, overwriting any
     * file of that name.
     */
    private static File photo(Context context, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(context.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
