/*
 * Runs the greeting card flow from the first menu to finished jobs, under Robolectric with native
 * graphics, against a printer folder set up through StandInPrinters. The printer is set up and
 * chosen through the app's search before ActivityMain opens. A photo is fed back as the picker's
 * result, then the card screen, the option screen and the confirm dialog are driven in turn, each
 * result intent handed to the next. The job's job.properties and image and the printer's state are
 * checked, then a second job is sent from the menu's second item. A second test opens the card
 * screen with a saved-state bundle.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.main.ShellTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Greeting card, its printer chosen through the app's search: photo, the printer's own combo
 * options, printed as a template job; then the same photo sent to the printer (second item).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingCardTest {
    /**
     * A fresh folder per test holds the printer folder and the photo.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public ExternalResource server = ShellTestSupport.emptyServer();

    @Test
    public void greetingCardIsMadeWithThePrintersOptionsAndPrinted() throws Exception {
        // Marks shared storage as mounted, so code that checks the storage state before using it
        // goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two sizes, the postcard size with its own paper types; the option screen below expects
        // these two sizes and the ticket expects the postcard's first type.
        File printerFolder = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-881A Series",
                "id=GC0001", "ink=BLACK:80,CYAN:70,MAGENTA:70,YELLOW:70",
                "combo_media_sizes=iso_a4_210x297mm,jpn_hagaki_100x148mm",
                "combo_media_types=stationery,photographic",
                "combo_media_types.jpn_hagaki_100x148mm=photographic-glossy,stationery-inkjet",
                "combo_layouts=standard,borderless", "combo_frames=none,oval");
        StandInPrinters.useOnly(printerFolder);
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();
        // Chooses the printer by name through the app's search; the callback does nothing with the
        // search screen.
        StandInPrinters.chooseFromHome("EP-881A Series", search -> { });

        // The first screen, as IprintHome opens it; its first item asks for a photo.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        ListView menu = main.get().findViewById(R.id.project_list);
        // Item 0 starts the photo picker for result, which the test answers itself.
        menu.performItemClick(null, 0, 0);
        ShadowActivity mainShadow = shadowOf(main.get());
        ShadowActivity.IntentForResult picker = mainShadow.getNextStartedActivityForResult();
        File photo = photo(new File(tmp.getRoot(), "DCIM/card.jpg"));
        // The result carries the photo both as a path list under imageList and as a file URI list
        // under uriList.
        Intent picked = new Intent()
                .putStringArrayListExtra("imageList", new ArrayList<>(java.util.List.of(photo.getPath())))
                .putParcelableArrayListExtra("uriList", new ArrayList<>(java.util.List.of(Uri.fromFile(photo))));
        // Delivers the picked photo to the main screen as if the picker had returned RESULT_OK.
        mainShadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        main.pause().resume();

        // Once the printer answers the probe, the card screen opens with the printer's address.
        ShadowActivity.IntentForResult[] card = new ShadowActivity.IntentForResult[1];
        // The assignment inside the poll keeps the started intent once it appears; the one-element
        // array lets the lambda store it.
        StandInPrinters.waitFor("the card screen", () -> (card[0] = mainShadow.getNextStartedActivityForResult()) != null, 20000);
        ActivityController<ActivitySyntheticsheet> sheet =
                Robolectric.buildActivity(ActivitySyntheticsheet.class, card[0].intent).setup();
        ActivitySyntheticsheet activity = sheet.get();
        TextView size = activity.findViewById(R.id.paper_size_info);
        // Waits until the size text is filled and the add button is enabled, taken as the signs
        // that the printer's options have arrived.
        StandInPrinters.waitFor("the printer's options", () -> size.getText().length() > 0
                && activity.findViewById(R.id.btn_add).isEnabled(), 20000);

        // Paper size: the printer's second size (postcard), chosen on the option screen.
        ShadowActivity sheetShadow = shadowOf(activity);
        activity.findViewById(R.id.paper_size_view_layout).performClick();
        ShadowActivity.IntentForResult choose = sheetShadow.getNextStartedActivityForResult();
        // Two choices, one per size in combo_media_sizes.
        assertEquals(2, choose.intent.getStringArrayListExtra("OptionStringList").size());
        ActivitySelectOption select = Robolectric.buildActivity(ActivitySelectOption.class, choose.intent).setup().get();
        ListView options = select.findViewById(R.id.project_list);
        // Position 1 is the second size, jpn_hagaki_100x148mm.
        options.performItemClick(null, 1, 1);
        // Hands the option screen's result code and intent back to the card screen, as the system
        // would on return.
        sheetShadow.receiveResult(choose.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        TextView type = activity.findViewById(R.id.paper_type_info);
        // The A4 type text is kept so the poll below can see it change.
        String a4Type = type.getText().toString();
        // The paper types follow the printer's answer for the new size.
        StandInPrinters.waitFor("the postcard's paper types", () -> !type.getText().toString().equals(a4Type), 20000);

        activity.findViewById(R.id.btn_add).performClick();
        // The latest dialog is the confirmation, accepted with its positive button.
        AlertDialog a4Check = (AlertDialog) ShadowDialog.getLatestDialog();
        a4Check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File job = new File(printerFolder, "out/job-0001");
        // The job counts as printed once image-0001.jpg exists in the first job folder.
        StandInPrinters.waitFor("the card printed", () -> new File(job, "image-0001.jpg").isFile(), 30000);
        // The job ends well: the card's guide is shown.
        StandInPrinters.waitFor("the guide", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.guide_text1) != null, 10000);
        Properties ticket = new Properties();
        try (InputStream in = new FileInputStream(new File(job, "job.properties"))) {
            ticket.load(in);
        }
        // The ticket expects the postcard size, the first paper type listed for it and the first
        // layout in combo_layouts.
        assertEquals("jpn_hagaki_100x148mm", ticket.getProperty("print-media-size"));
        assertEquals("photographic-glossy", ticket.getProperty("print-media-type"));
        assertEquals("standard", ticket.getProperty("layout"));
        Bitmap sent = BitmapFactory.decodeFile(new File(job, "image-0001.jpg").getPath());
        assertNotNull(sent);
        // 320 is the photo's own width, so the image went out at its original width.
        assertEquals(320, sent.getWidth());
        assertEquals("1", StandInPrinters.state(printerFolder).getProperty("pages_printed"));
        // Black ink started at 80, so 79 shows the printed page drew on it.
        assertTrue(StandInPrinters.state(printerFolder).getProperty("ink").startsWith("BLACK:79"));

        // The second item sends the photo to the printer at the address the search saved.
        menu.performItemClick(null, 1, 1);
        Intent photoSend = mainShadow.getNextStartedActivityForResult().intent;
        assertEquals("PhotoSend", photoSend.getStringExtra("ComboTypeName"));
        ActivitySyntheticsheet send = Robolectric.buildActivity(ActivitySyntheticsheet.class, photoSend).setup().get();
        StandInPrinters.waitFor("the printer's options for the photo", () -> send.findViewById(R.id.btn_add).isEnabled(), 20000);
        send.findViewById(R.id.btn_add).performClick();
        File second = new File(printerFolder, "out/job-0002");
        // The second job goes into out/job-0002, after the card's job-0001.
        StandInPrinters.waitFor("the photo sent", () -> new File(second, "image-0001.jpg").isFile(), 30000);
        // The printer's page count goes from 1 to 2.
        assertEquals("2", StandInPrinters.state(printerFolder).getProperty("pages_printed"));
    }

    /** The card screen brought back by the system (saved state) closes itself without a crash. */
    @Test
    public void cardScreenRestoredFromSavedStateClosesQuietly() {
        ActivityController<ActivitySyntheticsheet> sheet =
                Robolectric.buildActivity(ActivitySyntheticsheet.class, new Intent()).create(new Bundle());
        assertTrue(sheet.get().isFinishing());
        // Destroy ends the lifecycle that create started.
        sheet.destroy();
    }

    private static File photo(File file) throws Exception {
        // Makes the folder under the temporary root if it is missing, since FileOutputStream does
        // not create parent folders.
        file.getParentFile().mkdirs();
        // A photo with detail, so its JPEG is of a photo's size rather than a few bytes.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The fixed seed 7 gives the same noise on every run, so the photo's pixels do not change
        // between runs.
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // Red rises with x and blue with y, e.g. x 319 gives 319 * 255 / 320 = 254, while
                // green is random noise.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / 320, random.nextInt(256), y * 255 / 240));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 keeps much of the noise, so the file has a photo's size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
