package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.variety.collageprint.activity.RolePhotoBookActivity;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void bookOfTwoPagesFromHomeIsPreviewedAndPrinted() throws Exception {
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0030",
                "paper_sizes=0", "paper_types=90", "paper_sources=128", "duplex=1",
                "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        StandInPrinters.choose(printer, "EP-901 Series", "SI0030").commit();
        File red = CollageScreen.photo("red.jpg", Color.RED);
        File blue = CollageScreen.photo("blue.jpg", Color.BLUE);
        File green = CollageScreen.photo("green.jpg", Color.GREEN);

        // home: the Photo Book tile opens the photo book editor on its layout list
        Intent start = screen.startFromHome("Photo Book", RolePhotoBookActivity.class.getName());
        screen.start(RolePhotoBookActivity.class, start);
        screen.assertStage("PhotoBookStageSelectLayoutDataFragment");

        // page 1: the photo book layout (A4, the printer's photo book paper), two photos
        screen.clickItem(0);
        screen.assertStage("PhotoBookStageEditLayoutDataFragment");
        assertEquals("A4", screen.text(R.id.paper_info));
        addPhotos(red, blue);

        // page 2: next on the last page adds a page on the chosen layout; one photo
        screen.click(R.id.btn_next);
        screen.assertStage("PhotoBookStageSelectLayoutDataFragment");
        screen.clickItem(0);
        screen.assertStage("PhotoBookStageEditLayoutDataFragment");
        assertEquals(2, CollagePrint.getInstance(false).getDocumentData().getPageDataList().size());
        addPhotos(green);

        // preview, then print: the print data is one image per page
        screen.click(R.id.execute_button);
        screen.assertStage("PhotoBookStagePreviewLayoutDataFragment");
        assertEquals("Print all pages", screen.text(R.id.tv_print_range));
        assertEquals("A4", screen.text(R.id.tv_paper_size));
        screen.click(R.id.execute_button);
        Intent print = screen.waitForStart(PhotoBookPrintProgress.class.getName());
        ArrayList<String> pages = print.getStringArrayListExtra("PrintSimpleImageList");
        assertEquals(2, pages.size());
        Bitmap page1 = BitmapFactory.decodeFile(pages.get(0));
        Bitmap page2 = BitmapFactory.decodeFile(pages.get(1));
        assertTrue(covers(page1, Color.RED) && covers(page1, Color.BLUE) && !covers(page1, Color.GREEN));
        assertTrue(covers(page2, Color.GREEN) && !covers(page2, Color.RED));

        // the printer receives both pages, two-sided on A4
        File job = StandInPrinters.printedJob(print, printer);
        assertEquals("0", StandInPrinters.ticket(job).getProperty("paper_size"));
        assertEquals("2", StandInPrinters.ticket(job).getProperty("pages"));
        assertEquals("1", StandInPrinters.ticket(job).getProperty("duplex"));
        assertTrue(new File(job, "page-001.bmp").isFile() && new File(job, "page-002.bmp").isFile());
    }

    /**
     * A custom background made from an ordinary photo (no transparency) goes on the page: the
     * print image shows it around the photo frames.
     */
    @Test
    public void customBackgroundIsPrintedAroundThePhotos() throws Exception {
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0030",
                "paper_sizes=0", "paper_types=90", "paper_sources=128", "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        StandInPrinters.choose(printer, "EP-901 Series", "SI0030").commit();
        File red = CollageScreen.photo("red.jpg", Color.RED);
        int orange = Color.rgb(240, 140, 20);
        File background = new File(CollagePrint.getCustomBackgroundFolder(RuntimeEnvironment.getApplication()), "BG1");
        background.mkdirs();
        Bitmap tile = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        tile.eraseColor(orange);
        try (FileOutputStream out = new FileOutputStream(new File(background, "CB_BG1_LF"))) {
            tile.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        screen.start(RolePhotoBookActivity.class, screen.startFromHome("Photo Book", RolePhotoBookActivity.class.getName()));
        screen.clickItem(0);
        addPhotos(red);
        // as the background board's custom item does
        screen.stage().setBackgroundCustom("BG1", null);
        screen.settle();
        screen.click(R.id.execute_button);
        screen.click(R.id.execute_button);
        Intent print = screen.waitForStart(PhotoBookPrintProgress.class.getName());
        Bitmap page = BitmapFactory.decodeFile(print.getStringArrayListExtra("PrintSimpleImageList").get(0));
        assertTrue(covers(page, Color.RED));
        // the page's margin shows the background (lightened by its density), not white paper
        int margin = page.getPixel(30, page.getHeight() / 2);
        assertTrue("margin " + Integer.toHexString(margin), Color.red(margin) > Color.blue(margin) + 60);
    }

    /** The edit menu's Photo opens the picker; it answers with the photos. */
    private void addPhotos(File... photos) throws Exception {
        screen.click(R.id.select_menu);
        screen.clickText("Photo");
        ShadowActivity.IntentForResult picker = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals("com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity",
                picker.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        for (File photo : photos) {
            paths.add(photo.getPath());
            uris.add(Uri.fromFile(photo));
        }
        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imageList", paths).putParcelableArrayListExtra("uriList", uris));
        screen.settle();
    }

    /** Whether at least a fiftieth of the print image is (near) the colour. */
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
}
