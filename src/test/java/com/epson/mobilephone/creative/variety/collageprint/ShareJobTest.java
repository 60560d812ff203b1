package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpsonPrintSharedActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Job: a photo shared to the app by another app (the share intent carries the image) becomes a
 * collage project, which is previewed and sent to print as one image made from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareJobTest {

    private static final int GREEN = Color.rgb(40, 160, 60);

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void aSharedPhotoBecomesACollageThatIsSentToPrint() throws Exception {
        File photo = CollageScreen.photo("poster.jpg", GREEN);
        // the app takes shares only once a printer has been chosen
        RuntimeEnvironment.getApplication().getSharedPreferences("PrintSetting", 0).edit()
                .putString("PRINTER_NAME", "EP-880A").commit();

        // another app shares the photo; after the licence screen the app opens the share editor
        Uri uri = Uri.fromFile(photo);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        send.setClipData(ClipData.newRawUri("", uri));
        send.setClass(RuntimeEnvironment.getApplication(), EpsonPrintSharedActivity.class);
        EpsonPrintSharedActivity shared = Robolectric.buildActivity(EpsonPrintSharedActivity.class, send).setup().get();
        ShadowActivity.IntentForResult license = shadowOf(shared).getNextStartedActivityForResult();
        shadowOf(shared).receiveResult(license.intent, Activity.RESULT_OK, new Intent());
        Intent editor = shadowOf(shared).getNextStartedActivity();
        assertEquals(RoleShareActivity.class.getName(), editor.getComponent().getClassName());

        // layout, then the editor with the shared photo in the first frame
        screen.start(RoleShareActivity.class, editor);
        screen.assertStage("ShareStageSelectLayoutDataFragment");
        screen.clickItem(0);
        screen.assertStage("ShareStageEditLayoutDataFragment");
        assertTrue(CollageScreen.covers(screen.page(), GREEN));

        // preview, then print: the image made from the collage goes to the print screen
        screen.click(R.id.execute_button);
        screen.assertStage("ShareStagePreviewLayoutDataFragment");
        assertTrue(CollageScreen.covers(screen.page(), GREEN));
        screen.click(R.id.execute_button);
        Intent print = screen.waitForStart("com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress");
        Bitmap printed = BitmapFactory.decodeFile(print.getStringExtra("PrintSimpleImage"));
        assertNotNull(printed);
        assertTrue(CollageScreen.covers(printed, GREEN));
    }
}
