package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the screens of the collage editor in the job tests: taps, boards, dialogs and the
 * settling of the editor's background work. Use with a phone-sized display
 * ({@code qualifiers = "w360dp-h640dp-xxhdpi"}, 1080 x 1920 px).
 */
final class CollageScreen {

    /**
     * The w360dp-h640dp-xxhdpi qualifier at a density factor of 3 gives 360 * 3 = 1080 and 640 * 3
     * = 1920.
     */
    static final int WIDTH = 1080;
    static final int HEIGHT = 1920;

    FragmentActivity activity;
    private ActivityController<? extends FragmentActivity> controller;
    /**
     * One bitmap is reused for every frame drawn only to run animations; its pixels are never
     * read.
     */
    private final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

    CollageScreen() {
        // the editor checks free space before it saves (Robolectric reports none by default)
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
    }

    /** The home screen, then a tap on one of its function tiles; returns the intent it starts. */
    Intent startFromHome(String tile, String activityClass) throws Exception {
        // The home controller is not kept; only the intents this activity starts are read.
        activity = Robolectric.buildActivity(HomeDashboardActivity.class).setup().get();
        settle();
        clickText(tile);
        return waitForStart(activityClass);
    }

    <T extends FragmentActivity> T start(Class<T> activityClass, Intent intent) throws Exception {
        ActivityController<T> started = Robolectric.buildActivity(activityClass, intent).setup();
        // Kept so that end() can take this activity through pause, stop and destroy.
        controller = started;
        activity = started.get();
        settle();
        return started.get();
    }

    /** The activity has finished, and the system ends it (as it does a finished activity). */
    void end() {
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Lays the window out at phone size and runs the main looper until the editor is quiet: no
     * view animating, no worker thread running, nothing due on the main looper. While views
     * animate it draws frames (the board animations end on a drawn frame); like a device, it does
     * not redraw a window that is not animating, so a page is drawn when a test looks at it.
     */
    void settle() throws Exception {
        int quiet = 0;
        // At most 40 rounds. It stops after 3 quiet rounds in a row, and any busy round starts the
        // count again, since one quiet round may only be a gap between two jobs.
        for (int i = 0; i < 40 && quiet < 3; i++) {
            View root = activity.getWindow().getDecorView();
            // Measured and laid out every round because background work may have changed the
            // views.
            root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, WIDTH, HEIGHT);
            boolean busy = animating(root) || workersBusy();
            if (animating(root)) {
                // View animations take their time from the attach info's drawing time; setting it
                // to now lets them advance to their end on this frame.
                Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
                if (attachInfo != null) {
                    ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                }
                root.draw(new Canvas(frame));
            }
            // Read before idling, so tasks pending at this point count as busy for the round.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            // First what is due now, then the clock moves 100 ms so delayed posts run too.
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Pool threads run on real time, so a real sleep gives them time to finish.
            Thread.sleep(30);
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Whether a worker thread of the app (its executors' pool threads) is running a job. */
    private static boolean workersBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Executors' default thread factory names its threads "pool-N-thread-M"; idle pool
            // threads wait and are not RUNNABLE.
            if (thread.getName().startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static boolean animating(View view) {
        // Only view animations are seen here, not property animators.
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (animating(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the activity starts one of the named class, and returns its intent; other
     * activities it starts meanwhile (the licence check of a resumed screen) are passed over.
     */
    Intent waitForStart(String className) throws Exception {
        // Every started intent is read; one not of the class is used up and will not be seen
        // again.
        for (int i = 0; i < 20; i++) {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                // An implicit intent has no component and is passed over.
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            settle();
        }
        throw new AssertionError(className + " was not started");
    }

    View find(int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        // The failure message is the resource name of the id.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    void click(View view) throws Exception {
        // performClick gives false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        settle();
    }

    void click(int id) throws Exception {
        click(find(id));
    }

    /** Taps the clickable view that shows the text. */
    void clickText(String text) throws Exception {
        List<View> hits = new ArrayList<>();
        collectText(activity.getWindow().getDecorView(), text, hits);
        assertTrue("no view shows \"" + text + "\"", !hits.isEmpty());
        View view = hits.get(0);
        // The text is often inside a clickable row, so the nearest ancestor with a listener is
        // tapped; only the first match in layout order counts.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("\"" + text + "\" is not clickable", view);
        click(view);
    }

    boolean shows(String text) {
        List<View> hits = new ArrayList<>();
        collectText(activity.getWindow().getDecorView(), text, hits);
        return !hits.isEmpty();
    }

    private static void collectText(View view, String text, List<View> out) {
        // isShown excludes views that are hidden themselves or by an ancestor; children of hidden
        // groups are still visited but filtered out here.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    /** The shown views with the id, in layout order. */
    List<View> all(int id) {
        List<View> out = new ArrayList<>();
        collectId(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collectId(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectId(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** A finger tap at (x, y) of the view, once it has been drawn (as the user sees it first). */
    void tap(View view, float x, float y) throws Exception {
        // Coordinates are in the view's own space. The up event comes 50 ms after the down, so it
        // is read as a tap rather than a long press.
        view.draw(new Canvas(frame));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Answers the photo picker the editor opened with the photos, as the picker does (paths and uris). */
    void pickPhotos(File... photos) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no photo picker opened", picker);
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        for (File photo : photos) {
            paths.add(photo.getPath());
            uris.add(Uri.fromFile(photo));
        }
        // The editor reads the photos from the "imageList" and "uriList" extras.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imageList", paths).putParcelableArrayListExtra("uriList", uris));
        settle();
    }

    /** Taps the n-th (from 0) item of the item list that is showing (layouts, stamps, backgrounds). */
    void clickItem(int n) throws Exception {
        List<View> items = all(R.id.object_item);
        assertTrue("only " + items.size() + " items", items.size() > n);
        click(items.get(n));
    }

    void closeBoard() throws Exception {
        List<View> buttons = all(R.id.close_button);
        assertTrue("no board is open", !buttons.isEmpty());
        // The first close button in layout order.
        click(buttons.get(0));
    }

    void answerDialog(int which) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    CollageStageFragment stage() {
        return (CollageStageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
    }

    void assertStage(String name) {
        Fragment stage = activity.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
        assertNotNull("no stage", stage);
        assertEquals(name, stage.getClass().getSimpleName());
    }

    /** The page as the editor draws it on the screen. */
    Bitmap page() {
        View view = find(R.id.edit_page_layout);
        // The view must already be laid out; createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether at least a hundredth of the bitmap is (near) the colour. */
    static boolean covers(Bitmap bitmap, int color) {
        int hits = 0;
        int total = 0;
        // Every 8th pixel each way, 1/64 of them: a 1080 x 1920 bitmap gives 135 * 240 = 32400
        // samples, and 324 hits are enough.
        for (int y = 0; y < bitmap.getHeight(); y += 8) {
            for (int x = 0; x < bitmap.getWidth(); x += 8) {
                int pixel = bitmap.getPixel(x, y);
                total++;
                // The tolerance of 24 per channel absorbs JPEG loss and scaling blur.
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 24
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    hits++;
                }
            }
        }
        return hits * 100 >= total;
    }

    /** A photo of one colour in a camera folder of the device. */
    static File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return inCamera(name, bitmap);
    }

    /** A portrait photo in a camera folder of the device: a face and shoulders before a plain blue backdrop. */
    static File portrait(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(48, 96, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 40, 40));
        canvas.drawRect(50, 300, 250, 400, paint);
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(90, 80, 210, 250, paint);
        canvas.drawRect(130, 240, 170, 305, paint);
        return inCamera(name, bitmap);
    }

    /**
     * Saves the bitmap as a JPEG in a camera folder of the device. (Not under Robolectric's external
     * storage folder: that is also the app's external cache, which the home screen empties.)
     */
    private static File inCamera(String name, Bitmap bitmap) throws Exception {
        // A fresh temporary folder on each call, so the same name never clashes.
        File device = java.nio.file.Files.createTempDirectory("device").toFile();
        File folder = new File(device, "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        // Files registered for deleteOnExit are deleted in reverse order of registration, so the
        // file goes first and the emptied folders after it.
        device.deleteOnExit();
        folder.getParentFile().deleteOnExit();
        folder.deleteOnExit();
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so pixels are only near the colour, never exact.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Writes the window as a PNG (to look at a screen while writing a test). */
    void shot(String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must have been laid out by settle() first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
