package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.common.backend.StandInServer;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleShareActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleShareWebContentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job: what another app shares to the app opens in the share editor: a photo becomes a collage
 * that is previewed and sent to print as one image made from it; a create-plus link opens the
 * design it names, downloaded from the contents server; a shared .etdx design file opens as it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareJobTest {

    /**
     * The two colours sit far apart so covers() can tell the shared photo from the design's
     * background; MAGENTA is the patternColor 200,40,160 written into design().
     */
    private static final int GREEN = Color.rgb(40, 160, 60);
    private static final int MAGENTA = Color.rgb(200, 40, 160);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test method, so each test drives its own
     * CollageScreen.
     */
    private final CollageScreen screen = new CollageScreen();

    @Before
    public void chooseAPrinter() {
        // each test starts as a new process of the app would, with no share going on
        EpApp.setShared(false);
        // the app takes shares only once a printer has been chosen
        RuntimeEnvironment.getApplication().getSharedPreferences("PrintSetting", 0).edit()
                .putString("PRINTER_NAME", "EP-880A").commit();
    }

    @Test
    public void aSharedPhotoBecomesACollageThatIsSentToPrint() throws Exception {
        // another app shares the photo; after the licence screen the app opens the share editor
        Intent editor = share(sendPhoto(CollageScreen.photo("poster.jpg", GREEN)));
        // The manifest picks the receiver, so this catches a shared photo being routed to the
        // design editor instead.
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
        // The print screen gets a file path rather than a bitmap, so decoding that file checks the
        // image that is actually printed.
        Bitmap printed = BitmapFactory.decodeFile(print.getStringExtra("PrintSimpleImage"));
        assertNotNull(printed);
        assertTrue(CollageScreen.covers(printed, GREEN));

        // the share ends; the next photo shared is taken into the share editor again
        screen.click(R.id.select_home);
        // The first editor is ended before the second share; a refused share shows up as a null
        // intent from share().
        screen.end();
        Intent second = share(sendPhoto(CollageScreen.photo("second.jpg", GREEN)));
        assertNotNull("the second share was refused", second);
        assertEquals(RoleShareActivity.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void aCreatePlusLinkOpensTheDownloadedDesignInTheEditor() throws Exception {
        // The folder mirrors the server path contents/Create_Plus_Contents/templates/<design
        // id>/<id>_<size>.etdx; the link's design_id "D01" and media_size 0 must lead here, and
        // the layout id checked below is "D01_A4".
        File server = tmp.newFolder("server");
        File designs = new File(server, "contents/Create_Plus_Contents/templates/D01");
        designs.mkdirs();
        Files.write(new File(designs, "D01_A4.etdx").toPath(), design());
        StandInServer stand = StandInServer.start(server).pointAppHere();
        try {
            // the app's first start keeps the shipped update info as the one downloaded so far
            new File(ContentManager.LOCAL_DOWNLOAD_PATH).mkdirs();
            // The copied update info is what the app compares against when it decides what to
            // download.
            EpFileCP.copyFromAssets("download/updateinfo_sd.json", ContentManager.LOCAL_DOWNLOAD_PATH + "/" + ContentManager.UPDATEINFO_JSON);

            // media_size goes in as an int extra.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.epson.mobilephone.creative.createplus.v1://open"))
                    .putExtra("design_id", "D01").putExtra("media_size", 0);
            Intent editor = share(link);
            assertEquals(RoleShareWebContentActivity.class.getName(), editor.getComponent().getClassName());

            // the design is not here yet: the editor asks, downloads it and opens it
            screen.start(RoleShareWebContentActivity.class, editor);
            // Agrees to the download the editor asks about.
            screen.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // The design arrives some time after the answer, so the test polls for the collage
            // fragment for up to 10000 ms.
            StandInPrinters.waitFor("the design", () -> screen.activity.getSupportFragmentManager()
                    .findFragmentById(R.id.collage_fragment_container) != null, 10000);
            // Lets pending work draw the page before its pixels are read.
            screen.settle();
            screen.assertStage("WebContentShareStageEditLayoutDataFragment");
            assertEquals("D01_A4", CollagePrint.getInstance(true).getCurrentLayoutId());
            assertTrue(CollageScreen.covers(screen.page(), MAGENTA));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running into
            // later tests.
            stand.stop();
        }
    }

    @Test
    public void aSharedEtdxFileOpensInTheEditor() throws Exception {
        Uri file = Uri.parse("content://com.example.files/document/D01_A4.etdx");
        // Robolectric's content resolver hands back the zipped design bytes for this URI, so the
        // app reads it the way it reads a file shared from a provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(file, new ByteArrayInputStream(design()));
        // The manifest sends this generic type with a stream to RoleShareWebContentActivity, as
        // the assertion below checks.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, file);
        Intent editor = share(send);
        assertEquals(RoleShareWebContentActivity.class.getName(), editor.getComponent().getClassName());

        screen.start(RoleShareWebContentActivity.class, editor);
        screen.assertStage("WebContentShareStageEditLayoutDataFragment");
        assertEquals("D01_A4", CollagePrint.getInstance(true).getCurrentLayoutId());
        assertTrue(CollageScreen.covers(screen.page(), MAGENTA));
    }

    private static Intent sendPhoto(File photo) {
        Uri uri = Uri.fromFile(photo);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        // The clip carries the same URI, so the photo is found whether the receiver reads
        // EXTRA_STREAM or the clip data.
        send.setClipData(ClipData.newRawUri("", uri));
        return send;
    }

    /**
     * Sends the intent as another app does: the system gives it to the activity that the
     * manifest names for it. After the licence screen, returns the screen that activity opens
     * (null when it opens none).
     */
    private static Intent share(Intent intent) throws Exception {
        // MATCH_DEFAULT_ONLY keeps only filters with CATEGORY_DEFAULT, as the system does when it
        // starts an implicit intent.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity takes " + intent, target);
        // Makes the intent explicit, like the one the system delivers to the chosen activity.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Activity shared = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        // The licence screen is the first thing the receiving activity starts for a result; if it
        // starts none, this is null and the next line throws.
        ShadowActivity.IntentForResult license = shadowOf(shared).getNextStartedActivityForResult();
        // RESULT_OK accepts the licence, after which the activity opens its screen.
        shadowOf(shared).receiveResult(license.intent, Activity.RESULT_OK, new Intent());
        Intent next;
        // filterEquals compares action, data, type, component and categories but not extras, so
        // repeated starts of the licence screen are skipped; the loop ends on the first other
        // start, or null.
        do {
            next = shadowOf(shared).getNextStartedActivity();
        } while (next != null && next.filterEquals(license.intent));
        return next;
    }

    /** A design file (.etdx): its layout, one A4 page with a magenta background and a photo frame. */
    private static byte[] design() throws Exception {
        // The page is 2976x4209 (4209/2976 ≈ 1.414, the A4 ratio). The frame spans x 150..2826 and
        // y 150..2030, so the magenta background shows everywhere else on the page.
        String info = "{\"id\":\"D01\",\"version\":3,\"thumbnail\":\"D01_A4.png\",\"function\":\"LA\","
                + "\"restrictionInfo\":{\"canSave\":false,\"editable\":true,\"editabilityByFunction\":{\"additionalPhoto\":true}},"
                + "\"paperSizeList\":[{\"paperSizeId\":\"A4\",\"size\":[2976,4209],\"orientation\":0,\"topleft\":[0,0],"
                + "\"defaultAddTextFontSize\":48,\"backgroundData\":{\"backgroundImage\":\"\",\"backgroundPattern\":{\"type\":\"C\","
                + "\"size\":\"L\",\"patternColor\":[200,40,160,255],\"patternName\":\"\",\"layout\":\"\",\"angle\":0,\"scale\":1,\"density\":100}},"
                + "\"imageFrames\":[{\"index\":1,\"topleft\":[150,150],\"size\":[2676,1880],\"defaultTopleft\":[150,150],"
                + "\"defaultSize\":[2676,1880]}],\"photos\":[],\"cliparts\":[],\"messages\":[]}]}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip writes its central directory, so this block must end before
        // toByteArray().
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("_info.json"));
            zip.write(info.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
