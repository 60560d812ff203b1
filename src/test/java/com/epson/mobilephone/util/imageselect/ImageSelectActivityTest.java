/*
 * Tests the photo picker against photos placed in a test MediaStore. It covers the folder list,
 * the folder grid, the single-photo pager, multi-selection with its limit, the result intent of
 * paths and content URIs, the missing-permission path and the empty case. Each test adds photos
 * and grants permission as it needs, then starts the picker through startAddImageSelect from a
 * plain caller activity. waitUntil idles the main looper between polls, so work posted by loader
 * threads lands before each check. One test checks that the album screen adds loaded photos only
 * on the main thread.
 */
package com.epson.mobilephone.util.imageselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.common.selectimage.ActivityViewImage;
import com.epson.mobilephone.util.imageselect.common.ScalableImageView;
import com.epson.mobilephone.util.imageselect.common.permissions.ActivityRequestPermission;
import com.epson.mobilephone.util.imageselect.print.imgsel.Alt2ViewImageAdapter;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderAdapter;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderListFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageViewBaseFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageViewPagerActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.TabItemFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The photo picker as the app's screens start it (ImageSelectActivity.startAddImageSelect), on
 * photos put into the device's MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectActivityTest {
    private Application app;
    private TestMediaStore mediaStore;
    /**
     * Paths returned by addPhotos, kept to compare with grid contents and result intents.
     */
    private String camera1;
    private String camera2;
    private String camera3;
    private String trip1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh store for each test; tearDown shuts it down so no photos carry over into the
        // next test.
        mediaStore = TestMediaStore.install();
    }

    @After
    public void tearDown() {
        mediaStore.shutdown();
    }

    private void addPhotos() throws Exception {
        camera1 = TestMediaStore.addPhoto(app, "DCIM/Camera", "IMG_0001.jpg", Color.RED, 3000);
        camera2 = TestMediaStore.addPhoto(app, "DCIM/Camera", "IMG_0002.jpg", Color.GREEN, 2000);
        camera3 = TestMediaStore.addPhoto(app, "DCIM/Camera", "IMG_0003.jpg", Color.BLUE, 1500);
        trip1 = TestMediaStore.addPhoto(app, "Pictures/Trip", "beach.jpg", Color.YELLOW, 1000);
    }

    private void grantStorage() {
        // Only READ_MEDIA_IMAGES is granted; the permission test checks that the picker asks for
        // exactly that one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Starts the picker the way the app's screens do. */
    private ImageSelectActivity startPicker(int maxSelectNumber) {
        // A bare Activity is the caller; the intent startAddImageSelect returns is then built into
        // the picker by hand.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = ImageSelectActivity.startAddImageSelect(caller, maxSelectNumber, null,
                ImageSelectActivity.SELECT_MODE_IPRINT, 1, -1);
        return Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 1000 times, idling the main looper before each check and sleeping 10 ms after a
     * miss, so it waits about 10 seconds plus idle time before failing.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Returns the first TabItemFragment attached to the picker; the folder list and grid are its
     * child fragments.
     */
    private static TabItemFragment tab(ImageSelectActivity picker) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabItemFragment) {
                return (TabItemFragment) fragment;
            }
        }
        throw new AssertionError("no album tab");
    }

    private static ImageFolderListFragment folderList(ImageSelectActivity picker) {
        // Null while the tab has not yet added the folder_list fragment; callers wait for it.
        return (ImageFolderListFragment) tab(picker).getChildFragmentManager().findFragmentByTag("folder_list");
    }

    private static ListView shownFolders(ImageSelectActivity picker, int count) throws InterruptedException {
        // The fragment, its adapter and the expected count appear at different times, so all three
        // are checked.
        waitUntil(count + " folders", () -> folderList(picker) != null
                && folderList(picker).getListAdapter() != null
                && folderList(picker).getListAdapter().getCount() == count);
        return folderList(picker).getListView();
    }

    private static Alt2ViewImageAdapter gridAdapter(ImageGridFragment grid) {
        return (Alt2ViewImageAdapter) ((GridView) grid.getView().findViewById(R.id.imgsel_gridView)).getAdapter();
    }

    /** Taps the folder row whose name is shown as folderName and waits for its photos. */
    private static ImageGridFragment openFolder(ImageSelectActivity picker, int folderCount, String folderName, int photoCount)
            throws InterruptedException {
        ListView list = shownFolders(picker, folderCount);
        ImageFolderAdapter adapter = (ImageFolderAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by the last part of the canonical folder name, so Camera matches
            // DCIM/Camera.
            if (new File(adapter.getFolderInfo(i).mCanonicalName).getName().equals(folderName)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                // The grid fragment and its view arrive after the tap; the wait ends when the grid
                // adapter holds the expected number of photos.
                waitUntil("grid of " + folderName, () -> tab(picker).getGridFragment() != null
                        && tab(picker).getGridFragment().getView() != null
                        && gridAdapter(tab(picker).getGridFragment()).getCount() == photoCount);
                return tab(picker).getGridFragment();
            }
        }
        throw new AssertionError("no folder " + folderName);
    }

    private static void tapPhoto(ImageGridFragment grid, int position) {
        GridView gridView = grid.getView().findViewById(R.id.imgsel_gridView);
        gridView.performItemClick(gridView.getAdapter().getView(position, null, gridView), position, position);
        // Idles the looper so the work the tap posts, opening the pager or changing the selection,
        // runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageViewBaseFragment page(ImageViewPagerActivity pager, String path) {
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            // Pager pages are told apart by their file_name argument; null means no page for that
            // path is attached yet.
            if (fragment instanceof ImageViewBaseFragment
                    && path.equals(fragment.getArguments().getString("file_name"))) {
                return (ImageViewBaseFragment) fragment;
            }
        }
        return null;
    }

    private static Uri mediaUri(String path) {
        // The test store numbers the photos in the order they were added.
        String[] order = {"IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg", "beach.jpg"};
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Arrays.asList(order).indexOf(new File(path).getName()) + 1);
    }

    @Test
    public void listsThePhotoFolders() throws Exception {
        addPhotos();
        grantStorage();
        ImageSelectActivity picker = startPicker(1);

        ListView list = shownFolders(picker, 2);
        // Newest photos first: the camera folder, then the trip folder, each with its photo count.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Camera", ((TextView) first.findViewById(R.id.imgsel_folderNameText)).getText().toString());
        assertEquals("3", ((TextView) first.findViewById(R.id.imgsel_imageVolumeText)).getText().toString());
        assertEquals("Trip", ((TextView) second.findViewById(R.id.imgsel_folderNameText)).getText().toString());
        assertEquals("1", ((TextView) second.findViewById(R.id.imgsel_imageVolumeText)).getText().toString());
    }

    @Test
    public void showsTheFolderPhotosInTheGrid() throws Exception {
        addPhotos();
        grantStorage();
        ImageSelectActivity picker = startPicker(1);

        ImageGridFragment grid = openFolder(picker, 2, "Camera", 3);
        // The grid lists the camera photos in the order 1, 2, 3, and the title becomes the folder
        // name.
        assertEquals(Arrays.asList(camera1, camera2, camera3), gridAdapter(grid).getFileList());
        assertEquals("Camera", picker.getTitle().toString());
    }

    @Test
    public void opensATappedPhotoInThePager() throws Exception {
        addPhotos();
        grantStorage();
        ImageSelectActivity picker = startPicker(1);
        ImageGridFragment grid = openFolder(picker, 2, "Camera", 3);

        // Outside selection mode, tapping position 1 opens IMG_0002.jpg in the pager.
        tapPhoto(grid, 1);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImageViewPagerActivity.class.getName(), started.intent.getComponent().getClassName());

        ImageViewPagerActivity pager = Robolectric.buildActivity(ImageViewPagerActivity.class, started.intent).setup().get();
        assertEquals("IMG_0002.jpg", pager.getTitle().toString());
        // Passes once the page for that path has a decoded bitmap in its image view.
        waitUntil("the photo in the pager", () -> page(pager, camera2) != null
                && ((ScalableImageView) page(pager, camera2).getView().findViewById(R.id.imgsel_imageView)).getBitmap() != null);
    }

    @Test
    public void selectsOnePhotoAndHandsItsPathBack() throws Exception {
        addPhotos();
        grantStorage();
        ImageSelectActivity picker = startPicker(1);
        ImageGridFragment grid = openFolder(picker, 2, "Trip", 1);
        tapPhoto(grid, 0);
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        ImageViewPagerActivity pager = Robolectric.buildActivity(ImageViewPagerActivity.class, started.intent).setup().get();

        // The select button appears once the photo has loaded.
        waitUntil("the select button", () -> page(pager, trip1) != null
                && page(pager, trip1).getView().findViewById(R.id.imgsel_selectButton).getVisibility() == View.VISIBLE);
        // Select finishes the pager with RESULT_GO_NEXT; passing that result back makes the picker
        // finish with this one photo.
        page(pager, trip1).getView().findViewById(R.id.imgsel_selectButton).performClick();
        assertTrue(pager.isFinishing());
        assertEquals(ImageViewPagerActivity.RESULT_GO_NEXT, shadowOf(pager).getResultCode());

        // The pager's result is delivered by hand, and idling runs the picker's handling of it.
        shadowOf(picker).receiveResult(started.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result pairs each path with its content URI at the same index.
        assertEquals(new ArrayList<>(Arrays.asList(trip1)), result.getStringArrayListExtra("imageList"));
        assertEquals(new ArrayList<>(Arrays.asList(mediaUri(trip1))), result.getParcelableArrayListExtra("uriList"));
    }

    @Test
    public void selectsSeveralPhotosUpToTheLimit() throws Exception {
        addPhotos();
        grantStorage();
        ImageSelectActivity picker = startPicker(2);
        ImageGridFragment grid = openFolder(picker, 2, "Camera", 3);

        // action_select switches to multi-selection, so taps mark photos instead of opening the
        // pager.
        shadowOf(picker).clickMenuItem(R.id.action_select);
        tapPhoto(grid, 2);
        tapPhoto(grid, 0);
        assertTrue(gridAdapter(grid).getImageItem(0).getSelected() != 0);
        // A third photo is over the limit of two: refused with a message.
        tapPhoto(grid, 1);
        // A refused tap leaves the photo's selection at 0 and shows the max_image message.
        assertEquals(0, gridAdapter(grid).getImageItem(1).getSelected());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.max_image), shadowOf(dialog).getMessage().toString());

        shadowOf(picker).clickMenuItem(R.id.action_go_preview);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Results follow tap order, camera3 then camera1, not grid order.
        assertEquals(Arrays.asList(camera3, camera1), result.getStringArrayListExtra("imageList"));
        assertEquals(Arrays.asList(mediaUri(camera3), mediaUri(camera1)), result.getParcelableArrayListExtra("uriList"));
    }

    @Test
    public void theAlbumScreenTakesItsPhotosOnTheMainThread() throws Exception {
        addPhotos();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The album screen is started directly, with the camera folder as its album extra.
        Intent intent = new Intent(app, ActivityViewImage.class).putExtra("album", new File(camera1).getParent());
        ActivityViewImage screen = Robolectric.buildActivity(ActivityViewImage.class, intent).setup().get();
        GridView grid = screen.findViewById(com.epson.mobilephone.creative.R.id.grv_album_contain);

        // The loader thread reads the folder while the grid shows it: the grid's list grows only
        // on the main thread, when the grid is told.
        ((Thread) ReflectionHelpers.getField(screen, "loadThread")).join(10000);
        // After the loader thread has ended, the grid still counts 0, because its additions are
        // posted to the main looper and have not run.
        assertEquals(0, grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper applies them, and all three camera photos appear.
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void withoutTheStoragePermissionShowsThePermissionScreen() throws Exception {
        addPhotos();
        ImageSelectActivity picker = startPicker(1);

        // With no permission granted, the picker first starts the permission screen.
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ActivityRequestPermission.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES), started.getStringArrayListExtra("KEY_PERMISSIONS"));
        // The folder list exists but is empty, so nothing was read.
        assertEquals(0, folderList(picker).getListAdapter().getCount());
    }

    @Test
    public void withNoPhotosSaysSo() throws Exception {
        grantStorage();
        ImageSelectActivity picker = startPicker(1);

        // With an empty store the folder list shows a dialog tagged no_image_dialog.
        waitUntil("the no-photo message", () -> folderList(picker) != null
                && folderList(picker).getChildFragmentManager().findFragmentByTag("no_image_dialog") != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_no_photo), shadowOf(dialog).getMessage().toString());
        assertEquals(0, folderList(picker).getListAdapter().getCount());
    }
}
