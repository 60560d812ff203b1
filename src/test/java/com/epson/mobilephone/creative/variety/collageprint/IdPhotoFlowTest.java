package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdPhotoActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Job 9 (ID photo): from the home screen's ID photo entry, the photo size is chosen (31 x 40 mm on
 * L paper), a portrait is put in the frame (face found, photo cut through the person mask), its
 * background colour changed, and the preview makes the print page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IdPhotoFlowTest {

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void anIdPhotoIsFramedRecolouredAndLaidOutForPrint() throws Exception {
        screen.start(FragmentActivity.class, null);
        CollagePrint.launchIdPhotoMode(screen.activity, 1, 1);
        // Robolectric only records the intent the launch starts, so the ID photo activity is
        // started here with it.
        screen.start(RoleIdPhotoActivity.class, screen.waitForStart(RoleIdPhotoActivity.class.getName()));

        // Size: 30 -> 31 mm wide, 40 mm high, on L paper.
        screen.click(R.id.btn_width_plus);
        assertEquals("31", screen.text(R.id.text_width));
        assertEquals("L (89 x 127 mm)", screen.text(R.id.paper_size_info));
        screen.click(R.id.execute_button);
        assertEquals("ID_S_017", CollagePrint.getInstance(false).getCurrentLayoutId());
        assertEquals(15, CollagePrint.getInstance(false).getCurrentPaperSize());
        // The stage is kept so its photo list can be read after the recolouring.
        IDPhotoStageEditLayoutDataFragment edit = (IDPhotoStageEditLayoutDataFragment) screen.stage();

        // Tap the empty frame and pick a portrait: the face is found and the photo goes in.
        View layoutView = screen.find(R.id.edit_page_layout);
        // The centre of the page falls in the one frame.
        screen.tap(layoutView, layoutView.getWidth() / 2f, layoutView.getHeight() / 2f);
        screen.pickPhotos(CollageScreen.portrait("face.jpg"));

        // Select the photo, Change background, and the second colour of the colour board.
        screen.tap(layoutView, layoutView.getWidth() / 2f, layoutView.getHeight() / 2f);
        screen.click(R.id.button_apply_background_photo);
        screen.clickItem(1);
        int colour = screen.activity.getSharedPreferences("prefs_image_processing", 0).getInt("extra_color_int", 0);
        // The stored colour must be neither the missing default of 0 nor opaque white.
        assertTrue(colour != 0 && colour != 0xffffffff);
        // The private photo list is read by reflection; its one value is the path of the
        // recoloured photo.
        String recoloured = ReflectionHelpers.<Map<Integer, String>>getField(edit, "selectedPhotoList").values().iterator().next();
        assertTrue(recoloured, recoloured.contains("idphoto_capture"));
        assertNotNull(BitmapFactory.decodeFile(recoloured));

        // Next: the preview; Print lays the photo out on the L sheet and hands the page to printing.
        screen.click(R.id.execute_button);
        screen.assertStage("IDPhotoStagePreviewLayoutDataFragment");
        screen.click(R.id.execute_button);
        String page = screen.waitForStart(PhotoBookPrintProgress.class.getName()).getStringExtra("PrintSimpleImage");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, so the page's pixels are never loaded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page, bounds);
        // The page keeps the L sheet's shape: 89 / 127 ≈ 0.701.
        assertEquals(89.0 / 127.0, bounds.outWidth / (double) bounds.outHeight, 0.02);
    }
}
