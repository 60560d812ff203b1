package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** Drives the collage editor's screens in the ID photo, ID card and disc label flow tests. */
final class CollageFlowDriver {

    private CollageFlowDriver() {
    }

    /** Runs the main looper (and the editor's worker threads) until things settle, at phone size. */
    static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(30);
        }
    }

    static void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        settle(activity);
    }

    /** Clicks the shown item whose text reads {@code text} (its nearest clickable parent). */
    static void clickText(Activity activity, String text) throws InterruptedException {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no item " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(activity);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger tap at (x, y) of the view, once it has been drawn (as the user sees it first). */
    static void tap(View view, float x, float y) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Answers the photo picker the editor opened last with the given photos. */
    static void pickPhotos(Activity activity, String... paths) throws InterruptedException {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no photo picker opened", pick);
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths) {
            list.add(path);
        }
        Intent picked = new Intent();
        picked.putStringArrayListExtra("imageList", list);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        settle(activity);
    }

    /** A portrait photo saved as JPEG: a face and shoulders before a plain blue backdrop. */
    static String portrait(Activity activity, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(48, 96, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 40, 40));
        canvas.drawRect(50, 300, 250, 400, paint);
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(90, 80, 210, 250, paint);
        canvas.drawRect(130, 240, 170, 305, paint);
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
