package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.click;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.clickText;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.pickPhotos;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.portrait;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDiscLabelActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.print.DiscLabelPrintSettingScr;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel.DiscLabelStageSelectLayoutDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 8 (disc label): the home screen's CD/DVD entry opens the disc label editor; the bundled label
 * layout is chosen, a photo put in it, the inner and outer diameters adjusted and a stamp added; the
 * preview then opens the disc label print settings with the disc paper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscLabelFlowTest {

    @Test
    public void aLabelMadeFromAPhotoGoesToPrintSettings() throws Exception {
        // What IprintHome.onClickCDDVD does: a new label, launched from the home menu (1).
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollagePrint.launchDiscLabelMode(home, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RoleDiscLabelActivity.class.getName(), intent.getComponent().getClassName());
        RoleDiscLabelActivity editor = Robolectric.buildActivity(RoleDiscLabelActivity.class, intent).setup().get();
        settle(editor);

        // Layout board: the one bundled disc label layout.
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) instanceof DiscLabelStageSelectLayoutDataFragment);
        click(editor, R.id.object_item);
        CollagePrint collagePrint = CollagePrint.getInstance(false);
        assertEquals("DL_BA_001", collagePrint.getCurrentLayoutId());
        assertEquals("DL_BA_001", CollagePrintSettings.getCurrentLayoutId(editor, "disclabel"));
        CollageLayoutData label = collagePrint.getDocumentData().getPageDataList().get(0).getLayoutData();
        assertEquals(1048576, label.getPaperSizeId());
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) instanceof DiscLabelStageEditLayoutDataFragment);

        // Menu > Photo: the picked photo fills the label's frame.
        click(editor, R.id.select_menu);
        clickText(editor, "Photo");
        String photo = portrait(editor, "label.jpg");
        pickPhotos(editor, photo);
        assertEquals(0, label.getBlankPhotoFrame());

        // Menu > Disc Options: outer 116 -> 115 mm, inner 43 -> 44 mm.
        click(editor, R.id.select_menu);
        clickText(editor, "Disc Options");
        click(editor, R.id.option_outer_diameter_minus_button);
        click(editor, R.id.option_inner_diameter_plus_button);
        assertEquals("115 mm / 4.53 inch", ((TextView) editor.findViewById(R.id.option_outer_diameter_value_text)).getText().toString());
        assertEquals(44.0, label.getDiscLabelData().getInner(), 0.01);
        assertEquals(115.0, label.getDiscLabelData().getOuter(), 0.01);
        click(editor, R.id.close_button);

        // Menu > Stamp: the first bundled stamp goes on the label.
        click(editor, R.id.select_menu);
        clickText(editor, "Stamp");
        click(editor, R.id.object_item);
        assertEquals(1, label.getStampDataList().size());
        assertTrue(label.getStampDataList().get(0).getStampNo().startsWith("ST_BA_001"));

        // Next: the preview stage, whose print settings open on the disc label settings screen.
        click(editor, R.id.execute_button);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) instanceof DiscLabelStagePreviewLayoutDataFragment);
        shadowOf(editor).clearNextStartedActivities();
        click(editor, R.id.settings_info_panel);
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(DiscLabelPrintSettingScr.class.getName(), settings.getComponent().getClassName());
        assertEquals(CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL, settings.getIntExtra("COLLAGE_MODE", -1));
        assertEquals(photo, label.getPhotoDataList().get(0).getImagePath());
        assertEquals(91, editor.getSharedPreferences("PrintSetting", 0).getInt("PAPER_TYPE", -1));  // CD/DVD media
    }
}
