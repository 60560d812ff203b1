package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdCardActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawFrame;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10 (ID card): from the home screen's ID card entry, the bundled card layout is chosen on the
 * card paper, photos are put in its frames and the preview sends the card to print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IdCardFlowTest {

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void aCardMadeFromPhotosGoesToPrint() throws Exception {
        screen.start(FragmentActivity.class, null);
        CollagePrint.launchIdCardMode(screen.activity, 1, 1);
        screen.start(RoleIdCardActivity.class, screen.waitForStart(RoleIdCardActivity.class.getName()));

        screen.assertStage("IDCardStageSelectLayoutDataFragment");
        screen.clickItem(0);
        assertEquals("IC_BA_001", CollagePrint.getInstance(false).getCurrentLayoutId());
        CollageLayoutData card = CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData();
        assertEquals(35, card.getPaperSizeId());
        screen.assertStage("IDCardStageEditLayoutDataFragment");

        // Tap each empty frame of the card's front (the first shown page of the pager) and pick a photo for it.
        for (int photo = 1; photo <= 2; photo++) {
            CollagePrintLayoutView page = (CollagePrintLayoutView) screen.all(R.id.edit_page_layout).get(0);
            float[] spot = emptyFrameSpot(page);
            assertNotNull("no empty frame", spot);
            screen.tap(page, spot[0], spot[1]);
            screen.pickPhotos(CollageScreen.portrait("card" + photo + ".jpg"));
        }
        screen.click(R.id.save_layout);
        assertEquals(0, card.getBlankPhotoFrame());

        // Next: only the front holds photos, so the card asks to copy the front to the back; yes.
        screen.click(R.id.execute_button);
        screen.answerDialog(DialogInterface.BUTTON_POSITIVE);
        screen.assertStage("IDCardStagePreviewLayoutDataFragment");
        screen.click(R.id.execute_button);
        assertNotNull(screen.waitForStart(PhotoBookPrintProgress.class.getName()).getStringExtra("PrintSimpleImage"));
    }

    /** A point of the page inside a frame that holds no photo yet. */
    private static float[] emptyFrameSpot(CollagePrintLayoutView page) {
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        CollagePrintDrawEngine engine = page.getLayoutDrawEngine();
        for (int y = 1; y < 40; y++) {
            for (int x = 1; x < 40; x++) {
                float px = page.getWidth() * x / 40f;
                float py = page.getHeight() * y / 40f;
                DrawFrame frame = engine.containsDrawFrame(px, py);
                String path = frame == null ? null : engine.getLayoutPhotoData(frame.getIndex()).getImagePath();
                if (frame != null && (path == null || path.isEmpty())) {
                    return new float[]{px, py};
                }
            }
        }
        return null;
    }
}
