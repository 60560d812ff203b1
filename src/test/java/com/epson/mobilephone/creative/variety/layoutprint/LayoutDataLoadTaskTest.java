/*
 * Packs a layout user file by hand and checks that LayoutDataLoadTask unpacks it. A layout JSON
 * and a thumbnail are written to disk and described by a serialized SaveDataInfo header. They are
 * then concatenated after a marker and the header length. The task runs on that file, and the test
 * checks the LayoutInfo it hands to its callback and the thumbnail it unpacks.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.epson.mobilephone.creative.common.StandInPrinters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A layout user file, in the form LayoutDataSaveTask writes, is read back by the load task: its
 * files land in their folder under the work folder and the layout loads from there.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutDataLoadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSavedUserFileLoadsItsLayoutFromTheWorkFolder() throws Exception {
        // The layout is saved through LayoutInfo itself, so the bytes packed below are exactly
        // what the load task has to parse back; paper size 15 is the value checked after loading.
        LayoutInfo saved = new LayoutInfo(1700000000000L);
        saved.setPaperSizeId(15);
        File layout = new File(tmp.getRoot(), "C_E_1.json");
        assertTrue(saved.saveLayoutInfoFile(layout.getPath()));
        byte[] thumbnail = {1, 2, 3, 4, 5};
        File thumbnailFile = tmp.newFile("thumbnail.jpg");
        Files.write(thumbnailFile.toPath(), thumbnail);
        byte[] layoutBytes = Files.readAllBytes(layout.toPath());

        // The header lists each packed file's path and, at the same index, its byte length; the
        // payloads are appended in that same order, so the reader must split them at 5 bytes (the
        // thumbnail) and then the layout's length.
        SaveDataInfo header = new SaveDataInfo();
        header.setFolderName("C_E_1");
        header.setSaveMode(0);
        header.setCreateTimeStamp(1700000000000L);
        header.setPathName(new ArrayList<>(List.of(thumbnailFile.getPath(), layout.getPath())));
        header.setOffsetImage(new ArrayList<>(List.of(thumbnail.length, layoutBytes.length)));
        ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(headerBytes)) {
            out.writeObject(header);
        }
        // The user file is named like the header's folder, C_E_1, which is also the folder
        // expected under the work folder after loading.
        File userFile = tmp.newFile("C_E_1");
        // Byte order of the file: the four bytes of the marker string, an 8-byte big-endian header
        // length from writeLong, the Java-serialized header, then the two payloads back to back.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(userFile))) {
            out.write("ECC1".getBytes("UTF-8"));
            out.writeLong(headerBytes.size());
            out.write(headerBytes.toByteArray());
            out.write(thumbnail);
            out.write(layoutBytes);
        }

        String workFolder = LayoutDataFile.getWorkFolder(RuntimeEnvironment.getApplication());
        // A one-element array lets the callback lambda pass its result out; the task finishes
        // asynchronously, so the test polls for it with a 10 second limit.
        LayoutInfo[] loaded = new LayoutInfo[1];
        new LayoutDataLoadTask(new LayoutDataFile(), workFolder, info -> loaded[0] = info).execute(userFile.getPath());
        StandInPrinters.waitFor("layout loaded", () -> loaded[0] != null, 10000);

        // The loaded layout must point at the folder inside the work folder, not at the temporary
        // folder the files were written to, and the thumbnail must be copied there byte for byte.
        File folder = new File(workFolder, "C_E_1");
        assertEquals(folder.getPath(), loaded[0].getObjectFolder());
        assertEquals(15, loaded[0].getPaperSizeId());
        assertArrayEquals(thumbnail, Files.readAllBytes(new File(folder, "thumbnail.jpg").toPath()));
    }
}
