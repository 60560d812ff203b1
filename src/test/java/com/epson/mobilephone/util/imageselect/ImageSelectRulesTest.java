/*
 * Robolectric tests for the photo picker's rules: which photos and folders the finder lists, how
 * the pager enforces its selection limit and returns the selection, the temporary copy of a chosen
 * photo, the local preview path of an Instagram photo, and how JavaConcurrent tasks report their
 * status and failures. Each test adds its photos through TestMediaStore.addPhoto, which returns
 * the photo's file path, and then compares that path with what the code under test reports. setUp
 * installs the media store before every test and tearDown shuts it down after it.
 */
package com.epson.mobilephone.util.imageselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.epson.mobilephone.util.imageselect.common.JavaConcurrent;
import com.epson.mobilephone.util.imageselect.print.Util.PathPreferencesUtil;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFileInfo;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderInfo;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelector;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageViewPagerActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.PhotoImageFinder;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageData;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageDataList;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageManager;
import com.epson.mobilephone.util.imageselect.print.imgsel.temp.ImageTemp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules the picker's jobs rest on: which photos and folders are listed, the pager's limit, and the
 * temporary copy of a chosen photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectRulesTest {
    private Application app;
    /**
     * Installed fresh in setUp, so the photos added by one test are not expected to appear in the
     * next.
     */
    private TestMediaStore mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mediaStore = TestMediaStore.install();
    }

    @After
    public void tearDown() {
        mediaStore.shutdown();
    }

    /**
     * Reduces the finder's results to their canonical paths so they can be compared directly with
     * the paths addPhoto returned.
     */
    private static List<String> paths(List<ImageFileInfo> infos) {
        List<String> paths = new ArrayList<>();
        for (ImageFileInfo info : infos) {
            paths.add(info.mCanonicalPath);
        }
        return paths;
    }

    @Test
    public void finderListsPhotoFilesOnlyAndJoinsSameNamedFolders() throws Exception {
        String phone = TestMediaStore.addPhoto(app, "DCIM/Camera", "a.jpg", Color.RED, 300);
        String card = TestMediaStore.addPhoto(app, "sdcard1/DCIM/Camera", "b.jpg", Color.GREEN, 200);
        TestMediaStore.addPhoto(app, "DCIM/Camera/Edited", "c.jpg", Color.BLUE, 100);
        TestMediaStore.addPhoto(app, "Pictures/Screenshots", "shot.png", Color.GRAY, 400);
        PhotoImageFinder finder = new PhotoImageFinder();

        // PNG is not a photo file; the two "Camera" folders make one entry (newest first).
        List<ImageFolderInfo> folders = new ArrayList<>(finder.getFolderPhotoList(() -> false, app.getContentResolver()));
        // Four photos give two folders: both "Camera" directories merge into one group holding
        // a.jpg and b.jpg, "Edited" holds c.jpg, and Screenshots is absent because its only file
        // is a PNG.
        assertEquals(2, folders.size());
        assertEquals("Camera", folders.get(0).mFolderGroup);
        assertEquals(2, folders.get(0).getImageCount());
        // Within the joined group the phone's photo comes first, then the card's.
        assertEquals(Arrays.asList(phone, card), Arrays.asList(folders.get(0).getFileName(0), folders.get(0).getFileName(1)));
        assertEquals("Edited", folders.get(1).mFolderGroup);

        // A folder's photos do not include its sub folders.
        File cameraDir = new File(phone).getParentFile();
        // Searching DCIM/Camera returns only a.jpg: c.jpg sits in the Edited sub folder and b.jpg
        // is in the other Camera directory.
        assertEquals(Arrays.asList(phone), paths(finder.findImageInDirectory(cameraDir.getPath(), app.getContentResolver(), () -> false)));
        // A cancelled search gives nothing.
        assertEquals(null, finder.getFolderPhotoList(() -> true, app.getContentResolver()));
    }

    @Test
    public void pagerTogglesPhotosUpToTheLimitAndReturnsTheSelection() throws Exception {
        String first = TestMediaStore.addPhoto(app, "DCIM/Camera", "a.jpg", Color.RED, 300);
        String second = TestMediaStore.addPhoto(app, "DCIM/Camera", "b.jpg", Color.GREEN, 200);
        // These uris are stored in the same order as the file paths below, so firstUri is paired
        // with first and secondUri with second.
        Uri firstUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        Uri secondUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        // What the grid hands over: its photos, and the one photo already chosen (the limit is one).
        PathPreferencesUtil.setFileList(app, new ArrayList<>(Arrays.asList(first, second)));
        PathPreferencesUtil.setUriList(app, new ArrayList<>(Arrays.asList(firstUri, secondUri)));
        PathPreferencesUtil.setSelectFileList(app, new ArrayList<>(Arrays.asList(first)));
        PathPreferencesUtil.setSelectUriList(app, new ArrayList<>(Arrays.asList(firstUri)));
        // Position 1 opens the pager on the second photo, and select_max_number 1 means the
        // selection is already full because first is chosen.
        Intent intent = new Intent(app, ImageViewPagerActivity.class)
                .putExtra("position", 1)
                .putExtra("single_file_mode", false)
                .putExtra("select_max_number", 1);
        ImageViewPagerActivity pager = Robolectric.buildActivity(ImageViewPagerActivity.class, intent).setup().get();
        // Runs the pending main-thread work so the pager's fragments exist and have views before
        // they are searched.
        shadowOf(Looper.getMainLooper()).idle();

        View page = null;
        // Finds the page showing the second photo by its "file_name" argument; page stays null if
        // no fragment shows it.
        for (androidx.fragment.app.Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (second.equals(fragment.getArguments().getString("file_name"))) {
                page = fragment.getView();
            }
        }
        assertNotNull(page);
        View toggle = page.findViewById(R.id.imgsel_myToggle);

        // Full: the second photo is refused with a message.
        toggle.performClick();
        // Lets the dialog raised by the refused click appear before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.max_image), shadowOf(dialog).getMessage().toString());
        assertFalse(page.findViewById(R.id.myToggleImage).isSelected());
        // The refusal leaves the selection as it was, still holding only the first photo.
        assertEquals(Arrays.asList(first), pager.getSelector().getFileArrayList());

        // Room again after taking the first one out.
        pager.getSelector().remove(first);
        pager.getSelector().remove(firstUri);
        toggle.performClick();
        assertTrue(page.findViewById(R.id.myToggleImage).isSelected());

        // Going back ends the pager with RESULT_OK, and its result carries the new selection as
        // paths and as uris.
        pager.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        Intent result = shadowOf(pager).getResultIntent();
        assertEquals(Arrays.asList(second), result.getStringArrayListExtra("return_selector"));
        assertEquals(Arrays.asList(secondUri), result.getParcelableArrayListExtra("return_selector_uri"));
    }

    @Test
    public void chosenPhotoIsCopiedToATemporaryFileAndDeleted() throws Exception {
        String photo = TestMediaStore.addPhoto(app, "DCIM/Camera", "a.jpg", Color.RED, 300);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);

        // Copies the content behind the uri and returns the copy's path.
        String copy = ImageTemp.copyTempImage(app, uri);
        assertNotNull(copy);
        assertTrue(copy.endsWith("a.jpg"));
        // The copy lives under the app's cache directory and keeps the original file name a.jpg.
        assertTrue(copy.startsWith(app.getCacheDir().getPath()));
        // Byte-for-byte comparison shows the copy holds exactly the original photo.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(photo).toPath()), Files.readAllBytes(new File(copy).toPath())));

        ImageTemp.deleteTempImage(copy);
        assertFalse(new File(copy).exists());
        // Nothing to delete is no error.
        ImageTemp.deleteTempImage(null);
        ImageTemp.deleteTempImage("");
    }

    @Test
    public void anInstagramPhotoWithoutAFileExtensionGetsAPreviewPath() throws Exception {
        InstagramImageManager.getInstance().init(app);
        InstagramImageDataList photos = new InstagramImageDataList();
        // The second URL ends in "1?ig=2", with no file extension, only a query.
        InstagramImageData photo = new InstagramImageData("https://cdn.test/t/1.jpg", "https://cdn.test/m/1?ig=2");
        photos.add(photo);
        InstagramImageGridFragment grid = new InstagramImageGridFragment();
        grid.onImageFindTaskFinished(photos, false);
        // Sets the private selector field directly, so makeImageList has a selector to read
        // without the fragment being attached.
        ReflectionHelpers.setField(grid, "mImageSelector", new ImageSelector(1));

        // The preview list is made for the chosen photos; the name is kept whole.
        grid.makeImageList(null);
        // Polls up to 500 times with 10 ms pauses, about five seconds, idling the main looper each
        // time so background results can be delivered.
        for (int i = 0; i < 500 && photo.getLocalStandardImagePath() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expected path is the preview prefix plus the whole last segment, query included:
        // prefix + "1?ig=2".
        assertEquals(InstagramImageManager.INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH + "1?ig=2", photo.getLocalStandardImagePath());
    }

    /**
     * Builds a task with an empty background step, so its status shows only its own lifecycle.
     */
    private static JavaConcurrent<Void, Void, Void> task() {
        return new JavaConcurrent<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };
    }

    @Test
    public void aTaskReportsItsOwnStatusNotAnotherTasks() throws Exception {
        // The grid starts its thumbnail task, and the Instagram grid stops waiting, by the status.
        JavaConcurrent<Void, Void, Void> done = task();
        done.executeJob();
        // Waits at most about five seconds for the background step to finish, idling the main
        // looper so completion can be posted.
        for (int i = 0; i < 500 && done.getStatus() != JavaConcurrent.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(JavaConcurrent.Status.FINISHED, done.getStatus());
        // A new task is still PENDING while another task has FINISHED, so status is kept per
        // instance.
        assertEquals(JavaConcurrent.Status.PENDING, task().getStatus());
    }

    @Test
    public void aTaskThatFailsReportsItsFailure() throws Exception {
        // The thumbnail and Instagram tasks run on JavaConcurrent; a failure in the background is
        // not kept silent.
        AtomicReference<Throwable> reported = new AtomicReference<>();
        // The previous handler is saved so the finally block can restore it and later tests keep
        // their usual handling.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Captures any uncaught exception from any thread, including the task's background thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.set(e));
        try {
            new JavaConcurrent<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    throw new IllegalStateException("no folder");
                }
            }.executeJob();
            // Polls up to about five seconds; this loop does not idle the main looper, so the
            // failure has to reach the handler without it.
            for (int i = 0; i < 500 && reported.get() == null; i++) {
                Thread.sleep(10);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The captured exception is the one thrown in doInBackground, message and all.
        assertEquals("no folder", reported.get().getMessage());
    }
}
