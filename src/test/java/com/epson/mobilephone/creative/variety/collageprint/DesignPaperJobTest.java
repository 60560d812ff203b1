package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDesignPaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job: a design paper is previewed, another design chosen, and the paper sent to print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DesignPaperJobTest {

    /** The colours of the two bundled designs: stripes (01-01, the default) and dots (02-01). */
    private static final int STRIPES = Color.rgb(170, 225, 200);
    /**
     * Matched with covers(), within 24 per channel.
     */
    private static final int DOTS = Color.rgb(255, 244, 214);

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void aDesignPaperIsPreviewedAndSentToPrint() throws Exception {
        String tile = RuntimeEnvironment.getApplication().getString(R.string.FunctionName_Creative_DesignPaper);
        // Robolectric only records a started activity, so the activity from the tile's intent is
        // built here.
        Intent start = screen.startFromHome(tile, RoleDesignPaperActivity.class.getName());
        screen.start(RoleDesignPaperActivity.class, start);

        // the preview shows the default design on the paper of the print settings
        screen.assertStage("DesignPaperStagePreviewDesignPaperFragment");
        // A4 comes from the print settings, which are still their defaults.
        assertEquals("A4", screen.text(R.id.paper_info));
        assertTrue(CollageScreen.covers(screen.page(), STRIPES));

        // another design from the list
        screen.clickItem(1);
        Bitmap page = screen.page();
        assertTrue(CollageScreen.covers(page, DOTS));
        // Stripes must be gone, so the preview was replaced, not drawn over.
        assertTrue(!CollageScreen.covers(page, STRIPES));

        // print: the print data is made from the paper and handed to the print screen
        screen.click(R.id.execute_button);
        Intent print = screen.waitForStart("com.epson.mobilephone.creative.common.print.PrintProgress");
        assertTrue(print.getBooleanExtra("PRINT_SIMPLE", false));
        // decodeFile gives null when no image file is at the path.
        Bitmap printed = BitmapFactory.decodeFile(print.getStringExtra("PrintSimpleImage"));
        assertNotNull(printed);
        assertTrue(CollageScreen.covers(printed, DOTS));
    }
}
