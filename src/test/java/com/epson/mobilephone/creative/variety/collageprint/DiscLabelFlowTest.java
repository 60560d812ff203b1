package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDiscLabelActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.print.DiscLabelPrintSettingScr;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Job 8 (disc label): the home screen's CD/DVD entry opens the disc label editor; the bundled label
 * layout is chosen, a photo put in it, the inner and outer diameters adjusted and a stamp added; the
 * label is saved; the preview then opens the disc label print settings with the disc paper, and prints
 * the label, its photo included, with its diameters on a stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DiscLabelFlowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void aLabelMadeFromAPhotoIsPrintedWithItsDiameters() throws Exception {
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0040",
                "paper_sizes=0", "paper_types=91", "layouts=4", "ink=BLACK:60,CYAN:60,MAGENTA:60,YELLOW:60");
        StandInPrinters.choose(printer, "EP-901 Series", "SI0040").commit();
        // What IprintHome.onClickCDDVD does: a new label, launched from the home menu (1).
        screen.start(FragmentActivity.class, null);
        CollagePrint.launchDiscLabelMode(screen.activity, 1, 1);
        screen.start(RoleDiscLabelActivity.class, screen.waitForStart(RoleDiscLabelActivity.class.getName()));

        // Layout board: the one bundled disc label layout.
        screen.assertStage("DiscLabelStageSelectLayoutDataFragment");
        screen.clickItem(0);
        CollagePrint collagePrint = CollagePrint.getInstance(false);
        assertEquals("DL_BA_001", collagePrint.getCurrentLayoutId());
        assertEquals("DL_BA_001", CollagePrintSettings.getCurrentLayoutId(screen.activity, "disclabel"));
        CollageLayoutData label = collagePrint.getDocumentData().getPageDataList().get(0).getLayoutData();
        assertEquals(1048576, label.getPaperSizeId());
        screen.assertStage("DiscLabelStageEditLayoutDataFragment");

        // Menu > Photo: the picked photo fills the label's frame.
        screen.click(R.id.select_menu);
        screen.clickText("Photo");
        File photo = CollageScreen.portrait("label.jpg");
        screen.pickPhotos(photo);
        assertEquals(0, label.getBlankPhotoFrame());
        assertEquals(photo.getPath(), label.getPhotoDataList().get(0).getImagePath());

        // Menu > Disc Options: outer 116 -> 119 mm, inner 43 -> 44 mm.
        screen.click(R.id.select_menu);
        screen.clickText("Disc Options");
        for (int i = 0; i < 3; i++) {
            screen.click(R.id.option_outer_diameter_plus_button);
        }
        screen.click(R.id.option_inner_diameter_plus_button);
        assertEquals("119 mm / 4.69 inch", screen.text(R.id.option_outer_diameter_value_text));
        assertEquals(44.0, label.getDiscLabelData().getInner(), 0.01);
        assertEquals(119.0, label.getDiscLabelData().getOuter(), 0.01);
        screen.closeBoard();

        // Menu > Stamp: the first bundled stamp goes on the label.
        screen.click(R.id.select_menu);
        screen.clickText("Stamp");
        screen.clickItem(0);
        assertEquals(1, label.getStampDataList().size());
        assertTrue(label.getStampDataList().get(0).getStampNo().startsWith("ST_BA_001"));

        // Save, then Next: the preview stage, whose print settings open on the disc label settings screen.
        screen.click(R.id.save_layout);
        assertEquals(1, new File(CollagePrint.getUserFolder(screen.activity)).listFiles().length);
        screen.click(R.id.execute_button);
        screen.assertStage("DiscLabelStagePreviewLayoutDataFragment");
        screen.click(R.id.settings_info_panel);
        Intent settings = screen.waitForStart(DiscLabelPrintSettingScr.class.getName());
        assertEquals(CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_DISCLABEL, settings.getIntExtra("COLLAGE_MODE", -1));
        assertEquals(91, screen.activity.getSharedPreferences("PrintSetting", 0).getInt("PAPER_TYPE", -1));  // CD/DVD media

        // Print: the saved label's print image has its photo (the portrait's blue backdrop), and the
        // printer is told the label's diameters.
        screen.click(R.id.execute_button);
        Intent print = screen.waitForStart(PhotoBookPrintProgress.class.getName());
        assertTrue(CollageScreen.covers(BitmapFactory.decodeFile(print.getStringExtra("PrintSimpleImage")), Color.rgb(48, 96, 160)));
        File job = StandInPrinters.printedJob(print, printer);
        assertEquals("119", StandInPrinters.ticket(job).getProperty("cd_outside"));
        assertEquals("44", StandInPrinters.ticket(job).getProperty("cd_inside"));
    }

    @Test
    public void discSettingsTakeTheDiscMediaWhenThePrinterLacksTheLastPaperType() throws Exception {
        // The last print was on photo paper (11); this printer takes plain paper and CD/DVD media.
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0040",
                "paper_sizes=0,1", "paper_types=0,91", "layouts=4", "ink=BLACK:60");
        StandInPrinters.searchAndReadMedia(printer, "SI0040");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PrintSetting", 0);
        prefs.edit().putString("PRINTER_NAME", "EP-901 Series").putString("PRINTER_ID", "SI0040")
                .putString("PRINTER_IP", "127.0.0.1").putInt("PAPER_TYPE", 11).commit();

        DiscLabelPrintSettingScr settings = Robolectric.buildActivity(DiscLabelPrintSettingScr.class).setup().get();
        String cd = settings.getString(R.string.EPS_MTID_CDDVD);
        StandInPrinters.waitFor("CD/DVD media", () -> cd.equals(((TextView) settings.findViewById(R.id.paper_type_info)).getText().toString()), 5000);
        shadowOf(settings).clickMenuItem(R.id.menuSettingsDone);
        assertEquals(91, prefs.getInt("PAPER_TYPE", -1));
    }
}
