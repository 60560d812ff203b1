package com.epson.mobilephone.creative.variety.collageprint;

import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.click;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.tap;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.pickPhotos;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.portrait;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdCardActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawFrame;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStageSelectLayoutDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10 (ID card): from the home screen's ID card entry, the bundled card layout is chosen on the
 * card paper, photos are put in its frames and the preview sends the card to print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardFlowTest {

    @Test
    public void aCardMadeFromPhotosGoesToPrint() throws Exception {
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollagePrint.launchIdCardMode(home, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RoleIdCardActivity.class.getName(), intent.getComponent().getClassName());
        RoleIdCardActivity editor = Robolectric.buildActivity(RoleIdCardActivity.class, intent).setup().get();
        settle(editor);

        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) instanceof IDCardStageSelectLayoutDataFragment);
        click(editor, R.id.object_item);
        assertEquals("IC_BA_001", CollagePrint.getInstance(false).getCurrentLayoutId());
        CollageLayoutData card = CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData();
        assertEquals(35, card.getPaperSizeId());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) instanceof IDCardStageEditLayoutDataFragment);

        // Tap each empty frame of the card's front and pick a photo for it.
        for (int photo = 1; photo <= 2; photo++) {
            CollagePrintLayoutView page = pageView(editor);
            float[] spot = emptyFrameSpot(page);
            assertNotNull("no empty frame", spot);
            tap(page, spot[0], spot[1]);
            settle(editor);
            pickPhotos(editor, portrait(editor, "card" + photo + ".jpg"));
        }
        click(editor, R.id.save_layout);
        assertEquals(0, card.getBlankPhotoFrame());

        // Next: only the front holds photos, so the card asks to copy the front to the back; yes.
        click(editor, R.id.execute_button);
        android.app.Dialog copy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("copy question", copy);
        ((androidx.appcompat.app.AlertDialog) copy).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(editor);
        settle(editor);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) instanceof IDCardStagePreviewLayoutDataFragment);
        shadowOf(editor).clearNextStartedActivities();
        click(editor, R.id.execute_button);
        settle(editor);
        Intent print = shadowOf(editor).getNextStartedActivity();
        assertNotNull("print not started", print);
        assertNotNull(print.getStringExtra("PrintSimpleImage"));
    }

    /** The shown page of the editor's pager (the pager keeps its pages as tagged children). */
    private static CollagePrintLayoutView pageView(Activity editor) {
        ViewGroup pager = editor.findViewById(R.id.edit_layout_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.edit_page_layout);
            if (page != null && page.isShown()) {
                return (CollagePrintLayoutView) page;
            }
        }
        throw new AssertionError("no page shown");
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
