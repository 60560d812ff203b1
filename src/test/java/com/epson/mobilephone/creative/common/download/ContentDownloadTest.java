package com.epson.mobilephone.creative.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.epson.mobilephone.creative.common.backend.StandInServer;
import com.epson.mobilephone.creative.common.support.SupportActivity;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job 18: the content list (update info and the _info.json lists) comes from the contents
 * server (the stand-in) through its redirect, and a content (a stamp set) is fetched and
 * unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    /**
     * JUnit deletes this folder after each test, so the server files of one test never carry into
     * the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    /**
     * Root of what the server serves, folder/contents/Photo_Plus_Template; write and zip resolve
     * their paths against it, so it is set before they run.
     */
    private File contents;

    @Before
    public void startServer() throws Exception {
        File folder = tmp.newFolder("server");
        contents = new File(folder, "contents/Photo_Plus_Template");
        // The update check below is expected to report new contents against the copy taken from
        // the assets.
        write("updateinfo_sd.json", "{\"version\":3,\"directories\":[{\"directory\":\"CreativeDesign\",\"version\":\"2\",\"size\":1}]}");
        // Category 101 lists star.png; the first test looks for "101" in the downloaded copy of
        // this list.
        String stamps = "{\"version\":3,\"categories\":[{\"id\":\"101\",\"objects\":[{\"fileName\":\"star.png\"}]}]}";
        write("CreativeDesign/stamps/_info.json", stamps);
        write("CreativeDesign/templates/_info.json", "{\"version\":3,\"categories\":[]}");
        write("CreativeDesign/backgrounds/_info.json", "{\"version\":3,\"categories\":[]}");
        // The stamp set sits beside the stamps list as 101.zip with a single star.png entry.
        zip(new File(contents, "CreativeDesign/stamps/101.zip"), "star.png", png());
        // The server starts only once every file exists, so no request finds a missing file.
        server = StandInServer.start(folder).pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void contentListDownloadsAndAStampSetIsFetched() throws Exception {
        // The app's first start keeps the shipped update info as the one downloaded so far.
        EpFileCP.copyFromAssets("download/updateinfo_sd.json", ContentManager.LOCAL_DOWNLOAD_PATH + "/" + ContentManager.UPDATEINFO_JSON);

        // -1 means not reported yet; the callback overwrites it and waitUntil polls for the
        // change.
        AtomicInteger check = new AtomicInteger(-1);
        new CheckContentUpdateTask(RuntimeEnvironment.getApplication(), check::set).executeJob();
        waitUntil(() -> check.get() != -1);
        assertEquals(ContentManager.CHECK_NEW_CONTENT_RESULT_NEW_CONTENTS, check.get());

        assertTrue(ContentManager.getInstance().updateContentsInfoJson());
        // Refreshed lists go to the temporary download path, not the final one.
        File stampList = new File(ContentManager.LOCAL_DOWNLOAD_TEMP_PATH + "/CreativeDesign/stamps/_info.json");
        assertTrue(new String(Files.readAllBytes(stampList.toPath()), StandardCharsets.UTF_8).contains("\"101\""));

        // The download task takes an Activity, so a set-up SupportActivity is given.
        Activity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        AtomicInteger download = new AtomicInteger(-1);
        new DownloadStampContentsTask(activity, download::set,
                new ArrayList<>(Arrays.asList("CreativeDesign")), new ArrayList<>(Arrays.asList("101"))).executeJob();
        waitUntil(() -> download.get() != -1);
        assertEquals(DownloadStampContentsTask.DOWNLOAD_RESULT_SUCCESS, download.get());
        File star = new File(ContentManager.LOCAL_DOWNLOAD_PATH + "/CreativeDesign/stamps/101/star.png");
        assertTrue(star.isFile());
        // Equal length to freshly encoded PNG bytes shows the entry was unpacked whole.
        assertEquals(png().length, star.length());
        assertFalse("the zip is removed once unpacked", new File(star.getParentFile(), "101.zip").exists());
    }

    @Test
    public void aContentTheServerDoesNotHaveFailsAndLeavesNothing() {
        assertFalse(ContentManager.getInstance().getStampPrintContents("CreativeDesign", "999", false));
        assertFalse(new File(ContentManager.LOCAL_DOWNLOAD_PATH + "/CreativeDesign/stamps/999").exists());
    }

    @Test
    public void aJobThatFailsReportsItsFailure() throws Exception {
        // The download jobs run on JavaConcurrent; a failure in the background is not kept silent.
        AtomicReference<Throwable> reported = new AtomicReference<>();
        // The previous handler is restored in finally, so later tests in the same JVM keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.set(e));
        try {
            new JavaConcurrent<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    throw new IllegalStateException("no list");
                }
            }.executeJob();
            // If nothing is reported within the limit, reported stays null and getMessage below
            // throws, failing the test.
            waitUntil(() -> reported.get() != null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("no list", reported.get().getMessage());
    }

    private void write(String relative, String text) throws Exception {
        File file = new File(contents, relative);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An 8x8 yellow bitmap encoded as PNG; the test compares an unpacked file's length with a new
     * call's bytes.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void zip(File file, String name, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        // Closing the stream in try-with-resources also writes the zip's end records.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(data);
            out.closeEntry();
        }
    }

    /**
     * Up to 500 rounds of idling the main looper then sleeping 10 ms, about five seconds; it
     * returns without failing, leaving the next assertion to catch a timeout.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
