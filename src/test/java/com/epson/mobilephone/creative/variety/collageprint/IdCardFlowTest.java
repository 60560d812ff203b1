package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdCardActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawFrame;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.photobook.adapter.PhotoBookEditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

/**
 * Job 10 (ID card): from the home screen's ID card entry, the bundled card layout is chosen on the
 * card paper, photos are put in the frames of both sides, the card is saved and the preview sends
 * it to print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IdCardFlowTest {

    /**
     * These four colours differ by far more than 24 in at least one channel, so count() never
     * matches one pixel to two of them.
     */
    private static final int RED = Color.rgb(220, 30, 30);
    private static final int GREEN = Color.rgb(30, 200, 30);
    private static final int BLUE = Color.rgb(30, 30, 220);
    private static final int YELLOW = Color.rgb(240, 220, 20);

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void aCardOfFourPhotosIsPrintedWholeAndSaved() throws Exception {
        // home: the ID Card tile opens the card editor on its layout list
        Intent start = screen.startFromHome("ID Card", RoleIdCardActivity.class.getName());
        screen.start(RoleIdCardActivity.class, start);
        screen.assertStage("IDCardStageSelectLayoutDataFragment");
        screen.clickItem(0);
        assertEquals("IC_BA_001", CollagePrint.getInstance(false).getCurrentLayoutId());
        CollageLayoutData card = CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData();
        assertEquals(35, card.getPaperSizeId());
        screen.assertStage("IDCardStageEditLayoutDataFragment");

        // the back (Next) gets the blue and yellow photos, the front (Back) the red and green ones
        screen.click(R.id.btn_next);
        putPhotos(BLUE, YELLOW);
        screen.click(R.id.btn_pre);
        putPhotos(RED, GREEN);
        screen.click(R.id.save_layout);

        // preview, then print: the image the printer gets holds the four photos, each whole
        screen.click(R.id.execute_button);
        screen.assertStage("IDCardStagePreviewLayoutDataFragment");
        // the preview has loaded and shows both cards in the tray
        assertEquals(View.GONE, screen.find(R.id.progress).getVisibility());
        Bitmap preview = screen.page();
        for (int color : new int[]{RED, GREEN, BLUE, YELLOW}) {
            assertTrue("the preview lacks a photo", CollageScreen.covers(preview, color));
        }
        screen.click(R.id.execute_button);
        Intent print = screen.waitForStart(PhotoBookPrintProgress.class.getName());
        Bitmap printed = BitmapFactory.decodeFile(print.getStringExtra("PrintSimpleImage"));
        int[] counts = count(printed, RED, GREEN, BLUE, YELLOW);
        // A nonzero red count also guards the ratios below, which divide by it.
        assertTrue("no red photo", counts[0] > 0);
        // each photo fills its frame of the card whole: the back's as the front's, and the wide
        // frame (680 x 200) against the tall one (360 x 460) as on the card
        assertEquals(counts[0], counts[2], counts[0] / 50);
        // Green's wide frame against red's tall one: 136000 / 165600 ≈ 0.821 of red's pixels.
        assertEquals(680 * 200 / (360 * 460.0), counts[1] / (double) counts[0], 0.03);
        assertEquals(680 * 200 / (360 * 460.0), counts[3] / (double) counts[0], 0.03);

        // saved data: the ID Card folder counts the saved card
        screen.start(HomeDashboardActivity.class, null);
        ((BottomNavigationView) screen.find(R.id.bottom_nav_view)).setSelectedItemId(R.id.menuSavedData);
        // Settling lets the saved data tab build its folder list before it is searched.
        screen.settle();
        for (View name : screen.all(R.id.tv_folder_name)) {
            if ("ID Card".contentEquals(((TextView) name).getText())) {
                // The file count sits in the same row as the folder name, so it is found through
                // the name's parent.
                assertEquals("(1)", ((TextView) ((View) name.getParent()).findViewById(R.id.tv_number_files)).getText().toString());
                return;
            }
        }
        // Reached only when no folder row carries the name "ID Card".
        throw new AssertionError("no ID Card folder");
    }

    /** Taps the empty frames of the side on screen, one after another, and picks a photo of each colour for it. */
    private void putPhotos(int... colors) throws Exception {
        ViewPager pager = (ViewPager) screen.find(R.id.edit_layout_viewpager);
        // The pager holds neighbouring pages as children too, so the shown page is the child whose
        // tag equals the adapter's view id for the current item.
        UUID shown = ((PhotoBookEditLayoutViewPagerAdapter) pager.getAdapter()).getCollagePrintLayoutViewId(pager.getCurrentItem());
        for (int color : colors) {
            // The page is looked up afresh for each photo rather than carried over from the
            // previous pass.
            CollagePrintLayoutView page = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (shown.equals(pager.getChildAt(i).getTag())) {
                    page = pager.getChildAt(i).findViewById(R.id.edit_page_layout);
                }
            }
            float[] spot = emptyFrameSpot(page);
            assertNotNull("no empty frame", spot);
            screen.tap(page, spot[0], spot[1]);
            // The file name comes from the colour's hex value, so each colour has its own file:
            // RED gives "ffdc1e1e.jpg".
            screen.pickPhotos(CollageScreen.photo(Integer.toHexString(color) + ".jpg", color));
        }
    }

    /** The number of pixels of the bitmap that are (near) each colour. */
    private static int[] count(Bitmap bitmap, int... colors) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[] counts = new int[colors.length];
        for (int pixel : pixels) {
            for (int i = 0; i < colors.length; i++) {
                // A pixel counts only if all three channels lie strictly within 24 of the colour.
                if (Math.abs(Color.red(pixel) - Color.red(colors[i])) < 24 && Math.abs(Color.green(pixel) - Color.green(colors[i])) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(colors[i])) < 24) {
                    counts[i]++;
                }
            }
        }
        return counts;
    }

    /** A point of the page inside a frame that holds no photo yet. */
    private static float[] emptyFrameSpot(CollagePrintLayoutView page) {
        // The page is drawn once into a throwaway bitmap so its draw engine has frames to
        // hit-test.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        CollagePrintDrawEngine engine = page.getLayoutDrawEngine();
        // This walks a 39 x 39 grid at fortieths of the page, skipping the edges, row by row. So
        // the topmost empty frame is found first; on a 360 px wide page the x step is 9 px.
        for (int y = 1; y < 40; y++) {
            for (int x = 1; x < 40; x++) {
                float px = page.getWidth() * x / 40f;
                float py = page.getHeight() * y / 40f;
                DrawFrame frame = engine.containsDrawFrame(px, py);
                String path = frame == null ? null : engine.getLayoutPhotoData(frame.getIndex()).getImagePath();
                // A frame with a null or empty image path counts as empty.
                if (frame != null && (path == null || path.isEmpty())) {
                    return new float[]{px, py};
                }
            }
        }
        // Null when every frame on the grid holds a photo; the caller asserts against that.
        return null;
    }
}
