/*
 * Runs the ID photo's face check and person-mask background steps on drawn bitmaps, shown in a 240
 * x 240 preview ImageView with a GraphicOverlay stacked over it. Each processor reports through
 * one listener that appends "processor=result" to a shared list, so a test asserts both which
 * steps ran and their order. Every run first gives the overlay the photo's size, then calls
 * processBitmap, then idles the main looper so the posted callbacks arrive. The captures of the
 * two views are then joined, or cut, by BitmapUtils.
 */
package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.BitmapUtils;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.GraphicOverlay;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.MLKitProcessedResultListener;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.facedetector.FaceDetectorProcessor;
import com.epson.mobilephone.creative.variety.collageprint.util.MLKit.segmenter.SegmentationProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The ID photo's own image steps that the edit stage runs on a chosen photo: the face check that
 * decides whether the background may be changed, and the background replaced by the chosen colour
 * through the person mask (overlay over photo, cut to the photo and saved).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdPhotoBackgroundTest {

    /**
     * Three colours far apart in every channel, so that assertClose, with its 12-per-channel
     * margin, tells backdrop, face and shirt apart.
     */
    private static final int BACKDROP = Color.rgb(48, 96, 160);
    private static final int SKIN = Color.rgb(224, 172, 140);
    private static final int SHIRT = Color.rgb(40, 40, 40);

    private Activity activity;
    private ImageView preview;
    private GraphicOverlay overlay;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();
    private final MLKitProcessedResultListener listener = new MLKitProcessedResultListener() {
        @Override
        public void processFinishedCallback(Processor processor, boolean result) {
            // The processor's string form, such as FACE_DETECT or SEGMENTER as the assertions
            // expect, followed by its result.
            results.add(processor + "=" + result);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        preview = new ImageView(activity);
        overlay = new GraphicOverlay(activity);
        root.addView(preview, new FrameLayout.LayoutParams(240, 240));
        root.addView(overlay, new FrameLayout.LayoutParams(240, 240));
        activity.setContentView(root);
        // Measured and laid out by hand so both views have their 240 x 240 size before any capture
        // or scaling reads it.
        root.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 240, 240);
    }

    /** A portrait: a face and shoulders in front of a plain blue backdrop, 120 x 160. */
    private static Bitmap portrait() {
        // The face oval spans x 35 to 85 and y 30 to 100, and the neck (x 52 to 68) joins it to
        // the shirt at the bottom edge, giving one connected person on the backdrop.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKDROP);
        Paint paint = new Paint();
        paint.setColor(SHIRT);
        canvas.drawRect(20, 120, 100, 160, paint);
        paint.setColor(SKIN);
        canvas.drawOval(35, 30, 85, 100, paint);
        canvas.drawRect(52, 95, 68, 122, paint);
        return bitmap;
    }

    @Test
    public void backgroundOfAPortraitIsReplacedByTheChosenColour() throws Exception {
        Bitmap photo = portrait();

        FaceDetectorProcessor faceDetector = new FaceDetectorProcessor(activity, false);
        faceDetector.setFaceDetectResultListener(listener);
        // Gives the overlay the image size, so it can map image coordinates onto its 240-pixel
        // view.
        overlay.setImageSourceInfo(photo.getWidth(), photo.getHeight());
        faceDetector.processBitmap(photo, overlay);
        ShadowLooper.idleMainLooper();
        assertEquals("[FACE_DETECT=true]", results.toString());

        // 255, 255, 0 is the RGB of Color.YELLOW, the colour the saved-image checks expect in
        // place of the backdrop.
        SegmentationProcessor segmenter = new SegmentationProcessor(255, 255, 0,
                CollagePrint.CollageSegmentationMenu.ID_PHOTO);
        segmenter.setFaceDetectResultListener(listener);
        // Clears the face graphics, so the capture holds only the segmentation result.
        overlay.clear();
        preview.setImageBitmap(photo);
        overlay.setImageSourceInfo(photo.getWidth(), photo.getHeight());
        segmenter.processBitmap(photo, overlay);
        ShadowLooper.idleMainLooper();
        assertEquals("[FACE_DETECT=true, SEGMENTER=true]", results.toString());

        String path = BitmapUtils.saveCapture(BitmapUtils.getViewCapture(overlay), BitmapUtils.getViewCapture(preview));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(path, saved);
        // Only the photo's part of the 240 x 240 view is kept: 180 x 240, the photo's 3:4.
        assertEquals(180, saved.getWidth(), 2);
        assertEquals(240, saved.getHeight(), 2);
        // Saved points divide by 1.5 to reach photo points: (8, 8) gives (5, 5) and (170, 120)
        // gives (113, 80), both backdrop; (90, 90) gives (60, 60), inside the face oval; (90, 230)
        // gives (60, 153), the shirt.
        assertClose(Color.YELLOW, saved.getPixel(8, 8));                 // backdrop, top left
        assertClose(Color.YELLOW, saved.getPixel(170, 120));             // backdrop beside the face
        assertClose(SKIN, saved.getPixel(90, 90));                       // face
        assertClose(SHIRT, saved.getPixel(90, 230));                     // shoulders
    }

    @Test
    public void aPhotoWithoutAFaceIsReportedAsSuch() {
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(BACKDROP);

        FaceDetectorProcessor faceDetector = new FaceDetectorProcessor(activity, true);
        faceDetector.setFaceDetectResultListener(listener);
        overlay.setImageSourceInfo(photo.getWidth(), photo.getHeight());
        faceDetector.processBitmap(photo, overlay);
        ShadowLooper.idleMainLooper();

        // With no face found, no segmenter step runs, so the list holds a single entry.
        assertEquals("[FACE_DETECT=false]", results.toString());
        assertFalse(results.contains("SEGMENTER=true"));
    }

    @Test
    public void removedBackgroundBecomesTransparent() {
        Bitmap photo = portrait();
        SegmentationProcessor segmenter = new SegmentationProcessor(255, 255, 255,
                CollagePrint.CollageSegmentationMenu.CUSTOM_IMAGE_REMOVE_BACKGROUND);
        segmenter.setFaceDetectResultListener(listener);
        preview.setImageBitmap(photo);
        overlay.setImageSourceInfo(photo.getWidth(), photo.getHeight());
        segmenter.processBitmap(photo, overlay);
        ShadowLooper.idleMainLooper();
        assertTrue(results.contains("SEGMENTER=true"));

        // ImageView fits the photo into the centre by default, at 180 x 240 with x offset 30.
        // Point (40, 10) maps to photo (7, 7), the backdrop; (120, 90) maps to (60, 60), the face.
        Bitmap removed = BitmapUtils.removeBackground(BitmapUtils.getViewCapture(preview), BitmapUtils.getViewCapture(overlay));
        assertEquals(0, Color.alpha(removed.getPixel(40, 10)));          // backdrop
        assertEquals(255, Color.alpha(removed.getPixel(120, 90)));       // face
    }

    private static void assertClose(int expected, int actual) {
        // Compares only the RGB channels with a margin of 12 each, to allow for scaling and
        // encoding. Alpha is not checked.
        String message = String.format("expected #%08x, got #%08x", expected, actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12);
    }
}
