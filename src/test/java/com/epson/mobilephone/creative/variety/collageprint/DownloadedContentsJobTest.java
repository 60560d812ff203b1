/*
 * Lays out two downloaded stamp sets on disk as a download leaves them, then walks from the
 * delete-downloaded-contents screen to the stamp maintenance stage. There it deletes the first set
 * after confirming, and reopens the list to check that only the other set is left. The helpers do
 * the setup in a fixed order. They first link the download record folder to the app's files
 * folder, then write the update info and the sets' _info.json. Last, they draw one-colour PNGs for
 * each stamp's large image and thumbnail and for each set's thumbnail.
 */
package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.download.DeleteDownloadContentsActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleMaintainContentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job: the downloaded stamp sets are listed, and one of them is deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DownloadedContentsJobTest {

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void downloadedStampsAreListedAndOneIsDeleted() throws Exception {
        File stamps = downloadStamps();

        // Settings > delete downloaded contents > stamps
        screen.start(DeleteDownloadContentsActivity.class, null);
        screen.click(R.id.linearLayoutStamps);
        Intent maintain = screen.waitForStart(RoleMaintainContentsActivity.class.getName());
        screen.start(RoleMaintainContentsActivity.class, maintain);
        screen.assertStage("MaintainContentsStageMaintainStampFragment");
        // The two tabs come from the two categories, ST_DL and ST_DM, written into _info.json.
        assertEquals(2, screen.all(R.id.item_image_view).size());   // one tab per downloaded set
        // Three items are the two ST_DL stamps plus the one ST_DM stamp, as the category counts 2
        // and 1 give.
        assertEquals(3, screen.all(R.id.object_item).size());       // their stamps

        // delete the set that is showing (the first), after the confirmation
        screen.click(R.id.select_category_contents_button);
        // The positive button confirms the deletion; only after it should the ST_DL folder be
        // gone, while ST_DM stays.
        screen.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(stamps, "ST_DL").exists());
        assertTrue(new File(stamps, "ST_DM").exists());

        // the list, opened again, has the other set only
        screen.activity.finish();
        screen.start(RoleMaintainContentsActivity.class, maintain);
        assertEquals(1, screen.all(R.id.item_image_view).size());
        assertEquals(1, screen.all(R.id.object_item).size());
    }

    /**
     * Two downloaded stamp sets, as the download leaves them: the sets and their list in the
     * download folder, registered in the download record.
     */
    private static File downloadStamps() throws Exception {
        // The link is made before anything is written, so the update info and stamps land in the
        // folder the record points to.
        linkSupportFolder();
        // The update info goes one level above the download contents folder, next to it.
        File local = new File(CollagePrint.getDownloadContentsFolder(RuntimeEnvironment.getApplication())).getParentFile();
        write(new File(local, ContentManager.UPDATEINFO_JSON),
                "{\"directories\":[{\"directory\":\"" + ContentManager.CREATIVE_DIRECTORY + "\"}]}");
        File stamps = new File(CollagePrint.getDownloadContentsFolder(RuntimeEnvironment.getApplication()), "stamps");
        write(new File(stamps, "_info.json"), "{\"version\":1,\"categories\":["
                + category("ST_DL", "Flowers", 2) + "," + category("ST_DM", "Hearts", 1) + "]}");
        int[] colors = {Color.RED, Color.MAGENTA, Color.BLUE};
        int n = 0;
        for (String set : new String[] {"ST_DL", "ST_DL", "ST_DM"}) {
            // The counter only moves for ST_DL, so the names are ST_DL_001, ST_DL_002 and
            // ST_DM_001, matching the file names category() lists.
            String name = set + "_00" + (set.equals("ST_DL") ? ++n : 1);
            // The colours come from n % 3: MAGENTA for n = 1, then BLUE for n = 2, and ST_DM
            // reuses n = 2, so it is BLUE too.
            png(new File(stamps, set + "/" + name + "-L.png"), 200, colors[n % 3]);
            png(new File(stamps, "infofiles/" + set + "/" + name + "-S.png"), 60, colors[n % 3]);
            // The set thumbnail is rewritten on each pass, so ST_DL keeps the one from its second
            // stamp.
            png(new File(stamps, "infofiles/" + set + ".png"), 60, colors[n % 3]);
        }
        return stamps;
    }

    private static String category(String id, String name, int count) {
        StringBuilder objects = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Each object after the first is preceded by a comma, so a count of 2 gives two
            // entries, _001 and _002.
            objects.append(i > 1 ? "," : "").append("{\"fileName\":\"").append(id).append("_00").append(i)
                    .append("-L.png\",\"thumbnail\":\"").append(id).append("_00").append(i)
                    .append("-S.png\",\"paperSizeIds\":[\"L\"],\"newContents\":false}");
        }
        return "{\"id\":\"" + id + "\",\"function\":\"ST\",\"names\":[{\"lang\":\"en\",\"name\":\"" + name
                + "\"}],\"note\":\"\",\"thumbnail\":\"" + id + ".png\",\"layout\":0,\"root\":true,\"subids\":[],"
                + "\"newContents\":false,\"objects\":[" + objects + "]}";
    }

    /**
     * On a device the app's cache and files folders are siblings, and the download record
     * (CommonDefine.SUPPORT_MEDIA_FOLDER, next to the cache) is the files folder the editor reads.
     * Robolectric puts them apart, so the record's folder is made a link to the files folder.
     */
    private static void linkSupportFolder() throws Exception {
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File support = new File(CommonDefine.SUPPORT_MEDIA_FOLDER);
        // When the two paths are already the same folder, for example through an earlier link,
        // nothing is changed.
        if (!support.getCanonicalPath().equals(files.getCanonicalPath())) {
            support.getParentFile().mkdirs();
            // An existing folder or link is removed first, because Files.createSymbolicLink fails
            // when the path already exists.
            delete(support);
            Files.createSymbolicLink(support.toPath(), files.toPath());
        }
    }

    private static void delete(File file) throws Exception {
        // A link is not followed, so deleting it leaves the files folder it points to intact.
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        Files.deleteIfExists(file.toPath());
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void png(File file, int size, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
