package com.epson.mobilephone.creative.variety.photobook;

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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.RolePhotoBookActivity;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.After;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Photo book from the home screen's Photo Book tile (the collage editor in photo book mode): the
 * photo book layout is chosen, photos from the device go on two pages (the second added with the
 * next-page button), the book is previewed and printed, and the printer receives both pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoBookHomeRouteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FragmentActivity activity;

    /** Robolectric's BitmapFactory.decodeFile creates the photo names the editor probes here. */
    @After
    public void removeFilesMadeByDecodeFile() {
        File[] made = new File(".").listFiles((dir, name) -> name.matches("P\\d{4}_I\\d{4}_[-0-9a-f]{36}"));
        for (File file : made == null ? new File[0] : made) {
            if (file.length() == 0) {
                file.delete();
            }
        }
    }

    @Test
    public void bookOfTwoPagesFromHomeIsPreviewedAndPrinted() throws Exception {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
        Context app = RuntimeEnvironment.getApplication();
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0030",
                "paper_sizes=0", "paper_types=90", "paper_sources=128", "duplex=1",
                "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        StandInPrinters.useOnly(printer);
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", "EP-901 Series").putString("PRINTER_ID", "SI0030")
                .putString("PRINTER_IP", "127.0.0.1").commit();
        File red = photo("red.jpg", Color.RED);
        File blue = photo("blue.jpg", Color.BLUE);
        File green = photo("green.jpg", Color.GREEN);

        // home: the Photo Book tile opens the photo book editor on its layout list
        activity = Robolectric.buildActivity(HomeDashboardActivity.class).setup().get();
        settle();
        clickText("Photo Book");
        Intent start = nextStarted(RolePhotoBookActivity.class);
        activity = Robolectric.buildActivity(RolePhotoBookActivity.class, start).setup().get();
        settle();
        assertStage("PhotoBookStageSelectLayoutDataFragment");

        // page 1: the photo book layout (A4, the printer's photo book paper), two photos
        click(items(R.id.object_item).get(0));
        assertStage("PhotoBookStageEditLayoutDataFragment");
        assertEquals("A4", ((TextView) activity.findViewById(R.id.paper_info)).getText().toString());
        addPhotos(red, blue);

        // page 2: next on the last page adds a page on the chosen layout; one photo
        click(activity.findViewById(R.id.btn_next));
        assertStage("PhotoBookStageSelectLayoutDataFragment");
        click(items(R.id.object_item).get(0));
        assertStage("PhotoBookStageEditLayoutDataFragment");
        assertEquals(2, CollagePrint.getInstance(false).getDocumentData().getPageDataList().size());
        addPhotos(green);

        // preview, then print: the print data is one image per page
        click(activity.findViewById(R.id.execute_button));
        assertStage("PhotoBookStagePreviewLayoutDataFragment");
        assertEquals("Print all pages", ((TextView) activity.findViewById(R.id.tv_print_range)).getText().toString());
        assertEquals("A4", ((TextView) activity.findViewById(R.id.tv_paper_size)).getText().toString());
        click(activity.findViewById(R.id.execute_button));
        Intent print = nextStarted(PhotoBookPrintProgress.class);
        ArrayList<String> pages = print.getStringArrayListExtra("PrintSimpleImageList");
        assertEquals(2, pages.size());
        Bitmap page1 = BitmapFactory.decodeFile(pages.get(0));
        Bitmap page2 = BitmapFactory.decodeFile(pages.get(1));
        assertTrue(covers(page1, Color.RED) && covers(page1, Color.BLUE) && !covers(page1, Color.GREEN));
        assertTrue(covers(page2, Color.GREEN) && !covers(page2, Color.RED));

        // the printer receives both pages, two-sided on A4
        ActivityController<PhotoBookPrintProgress> progress = Robolectric.buildActivity(PhotoBookPrintProgress.class, print).setup();
        progress.pause().resume(); // back from the Wi-Fi check it opens first
        File job = new File(printer, "out/job-0001");
        StandInPrinters.waitFor("job done", () -> "done".equals(ticket(job).getProperty("state")), 30000);
        assertEquals("0", ticket(job).getProperty("paper_size"));
        assertEquals("2", ticket(job).getProperty("pages"));
        assertEquals("1", ticket(job).getProperty("duplex"));
        assertTrue(new File(job, "page-001.bmp").isFile() && new File(job, "page-002.bmp").isFile());
        progress.pause().stop().destroy();
    }

    /** The edit menu's Photo opens the picker; it answers with the photos. */
    private void addPhotos(File... photos) throws Exception {
        click(activity.findViewById(R.id.select_menu));
        clickText("Photo");
        Intent picker = nextStarted(com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        for (File photo : photos) {
            paths.add(photo.getPath());
            uris.add(Uri.fromFile(photo));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imageList", paths).putParcelableArrayListExtra("uriList", uris));
        settle();
    }

    private void assertStage(String name) {
        assertEquals(name, activity.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container)
                .getClass().getSimpleName());
    }

    /** The next screen started for the class (others started meanwhile are passed over). */
    private Intent nextStarted(Class<?> screen) throws Exception {
        for (int i = 0; i < 40; i++) {
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (screen.getName().equals(started.intent.getComponent().getClassName())) {
                    return started.intent;
                }
            }
            settle();
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /**
     * Lays the window out at phone size and runs the main looper until the editor is quiet (no
     * view animating, no worker running), drawing frames while the boards animate.
     */
    private void settle() throws Exception {
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (int i = 0, quiet = 0; i < 40 && quiet < 3; i++) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            boolean animating = animating(root);
            if (animating) {
                Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
                if (attachInfo != null) {
                    ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                }
                root.draw(new Canvas(frame));
            }
            boolean busy = animating || !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE;
            }
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static boolean animating(View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (animating(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void click(View view) throws Exception {
        assertNotNull(view);
        assertTrue(view.performClick());
        settle();
    }

    /** Taps the shown view with the text (its nearest clickable parent). */
    private void clickText(String text) throws Exception {
        List<View> hits = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), hits);
        assertTrue("no view shows " + text, !hits.isEmpty());
        View view = hits.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private List<View> items(int id) {
        List<View> hits = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), v -> v.getId() == id, hits);
        return hits;
    }

    private static void collect(View view, java.util.function.Predicate<View> test, List<View> out) {
        if (view.isShown() && test.test(view)) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), test, out);
        }
    }

    /** Whether at least a fiftieth of the bitmap is (near) the colour. */
    private static boolean covers(Bitmap bitmap, int color) {
        int hits = 0;
        int total = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 16) {
            for (int x = 0; x < bitmap.getWidth(); x += 16) {
                int pixel = bitmap.getPixel(x, y);
                total++;
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40) {
                    hits++;
                }
            }
        }
        return hits * 50 >= total;
    }

    private File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(tmp.newFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Properties ticket(File job) {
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
}
