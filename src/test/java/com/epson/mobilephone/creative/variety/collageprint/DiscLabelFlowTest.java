package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDiscLabelActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelBoardSelectLayoutFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStageSelectLayoutDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 8 (disc label), as far as it runs now: the home screen's CD/DVD entry opens the disc label
 * editor at its layout stage, whose board lists the bundled disc label layout; choosing it makes a
 * label document on the disc paper with the default inner and outer diameters and moves on to the
 * edit stage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscLabelFlowTest {

    @Test
    public void aLayoutChosenOnTheLayoutBoardStartsALabelDocument() throws Exception {
        // What IprintHome.onClickCDDVD does: a new label, launched from the home menu (1).
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollagePrint.launchDiscLabelMode(home, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RoleDiscLabelActivity.class.getName(), intent.getComponent().getClassName());

        RoleDiscLabelActivity editor = Robolectric.buildActivity(RoleDiscLabelActivity.class, intent).setup().get();
        Fragment stage = idleUntilStage(editor, DiscLabelStageSelectLayoutDataFragment.class);
        layOut(editor);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(stage.getChildFragmentManager().findFragmentByTag(DiscLabelBoardSelectLayoutFragment.class.getName()));

        // The board holds the one disc label layout of the bundled contents (no collage layouts).
        View layoutItem = editor.findViewById(R.id.object_item);
        assertNotNull(layoutItem);
        layoutItem.performClick();

        CollagePrint collagePrint = CollagePrint.getInstance(false);
        assertEquals("DL_BA_001", collagePrint.getCurrentLayoutId());
        assertEquals("DL_BA_001", CollagePrintSettings.getCurrentLayoutId(editor, "disclabel"));
        CollageLayoutData label = collagePrint.getDocumentData().getPageDataList().get(0).getLayoutData();
        assertEquals(1048576, label.getPaperSizeId());
        assertEquals(43.0, label.getDiscLabelData().getInner(), 0.01);
        assertEquals(116.0, label.getDiscLabelData().getOuter(), 0.01);
        assertEquals(2, editor.getCurrentStagePosition());
    }

    private static Fragment idleUntilStage(FragmentActivity activity, Class<? extends Fragment> stage) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
            if (stage.isInstance(shown) && !shown.getChildFragmentManager().getFragments().isEmpty()) {
                return shown;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("stage " + stage.getSimpleName() + " not shown");
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
