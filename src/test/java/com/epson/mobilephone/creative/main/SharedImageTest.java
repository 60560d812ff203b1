/*
 * Checks that a photo shared into the app reaches RoleShareActivity once the licence is agreed. It
 * also checks that EpApp's stored image paths are replaced, not merged, when a shorter list
 * follows a longer one. The first test puts a generated JPEG behind a content URI, starts
 * EpsonPrintSharedActivity with an ACTION_SEND intent and agrees to the licence. After returning
 * the result by hand, it compares the file at the path EpApp reports, byte for byte, with the
 * JPEG. Native graphics mode is set for the class.
 */
package com.epson.mobilephone.creative.main;

import static com.epson.mobilephone.creative.main.ShellTestSupport.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.epson.mobilephone.common.license.LicenseTopActivity;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleShareActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

/**
 * Job 21: a photo shared from another app (ACTION_SEND) opens in the app's print flow, after
 * the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedImageTest {

    /**
     * Each test gets a StandInServer on an empty temporary folder with the app pointed at it.
     */
    @Rule
    public ExternalResource server = ShellTestSupport.emptyServer();

    @Test
    public void sharedPhotoOpensInThePrintFlow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A printer name and address in the "PrintSetting" preferences mean a printer counts as
        // already chosen. apply() updates the in-memory preferences at once, so later reads see
        // the values.
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", "EP-TEST Series").putString("PRINTER_IP", "127.0.0.1").apply();

        // The same byte array is compared with the stored file at the end.
        byte[] jpeg = jpeg();
        // The URI serves only as a key for the shadow content resolver.
        Uri photo = Uri.parse("content://com.example.gallery/photos/7");
        // Opening this URI through the app's content resolver yields these bytes; a
        // ByteArrayInputStream can be read through once.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg));
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, photo);
        // The system hands a shared stream on as clip data too.
        share.setClipData(ClipData.newRawUri("", photo));

        // The share screen asks for the licence before anything else.
        Activity shared = Robolectric.buildActivity(EpsonPrintSharedActivity.class, share).setup().get();
        Intent licence = waitForStart(LicenseTopActivity.class);
        LicenseTopActivity licenceScreen = Robolectric.buildActivity(LicenseTopActivity.class, licence).setup().get();
        licenceScreen.findViewById(R.id.license_top_agree).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(licenceScreen).getResultCode());
        // Delivered by hand because Robolectric does not return results between activities.
        shadowOf(shared).receiveResult(licence, Activity.RESULT_OK, null);

        waitForStart(RoleShareActivity.class);
        // Once the print flow has been started, the share screen has finished itself.
        assertTrue(shared.isFinishing());
        ArrayList<String> paths = EpApp.getImagePath();
        // Exactly one path is held, and its file's bytes equal the shared JPEG, so the stream was
        // written to a local file unchanged.
        assertEquals(1, paths.size());
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(paths.get(0))));
    }

    @Test
    public void aShorterShareLeavesNoEarlierPathToRestore() {
        // Five paths are set and then three, so the entries keyed 3 and 4 from the first call must
        // be gone.
        EpApp.setImagePath(new ArrayList<>(Arrays.asList("/a/1.jpg", "/a/2.jpg", "/a/3.jpg", "/a/4.jpg", "/a/5.jpg")));
        EpApp.setImagePath(new ArrayList<>(Arrays.asList("/b/1.jpg", "/b/2.jpg", "/b/3.jpg")));

        // what getImagePath restores after a restart
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("shared_image", Context.MODE_PRIVATE);
        // Only the keys of the second list remain, so a restart could not bring back "/a/4.jpg" or
        // "/a/5.jpg".
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2")), stored.getAll().keySet());
    }

    /** A small JPEG photo, as the other app would hand it over. */
    private static byte[] jpeg() throws Exception {
        // A 64 by 48 RGB image of one colour, encoded as JPEG by ImageIO; the exact bytes do not
        // matter, because the test compares against this same array.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(30, 120, 200));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
