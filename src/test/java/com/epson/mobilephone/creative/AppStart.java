/*
 * Finds the launcher activity by matching a regex against the raw manifest text, builds it in
 * Robolectric with an ACTION_MAIN intent, and follows up to five screens that each one starts
 * while finishing. The last screen's decor view is drawn into a bitmap saved as
 * target/start-screen.png, and its visible, non-empty texts are printed depth-first. The regex
 * needs android:name as the first attribute of the activity tag, then intent-filter, MAIN action
 * and LAUNCHER category in that order with only whitespace between them. A manifest laid out
 * otherwise fails with "names no launcher activity".
 */
package com.epson.mobilephone.creative;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric, follows the
 * activities it hands on to, saves a PNG screenshot of the screen that stays and prints its texts.
 * Not part of the test suite (its name doesn't end in Test); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The path is relative to the working folder, so the run must start in the module root.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*"
                + "<action android:name=\"android.intent.action.MAIN\" />\\s*"
                + "<category android:name=\"android.intent.category.LAUNCHER\" />").matcher(manifest);
        if (!m.find()) throw new AssertionError("The manifest names no launcher activity");
        // A name starting with "." is relative to the package: ".main.Home" becomes
        // "com.epson.mobilephone.creative.main.Home".
        String name = m.group(1).startsWith(".") ? "com.epson.mobilephone.creative" + m.group(1) : m.group(1);
        Class<? extends Activity> launcher;
        try {
            // asSubclass throws ClassCastException, which is not caught here, if the named class
            // is no Activity.
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("The launcher " + name + " is not in the build yet (see the exclusion list in pom.xml)");
        }
        Activity activity = Robolectric.buildActivity(launcher, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Follow the screens that an activity starts while it finishes (e.g. the welcome screen).
        for (int hops = 0; hops < 5 && activity.isFinishing(); hops++) {
            // Only an explicit intent is followed; an implicit one, or none at all, stops the walk
            // at the current screen.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Idling lets work posted by the last screen run before it is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out reports 0, so 1080 by 1920 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        // The target folder may not exist yet when this runs first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Screenshot: " + png);
        System.out.println("Texts on screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE cut off the whole subtree, so texts inside a hidden group are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses such as Button and EditText are TextViews too, so their texts are printed as
        // well.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in their index order, which gives a depth-first listing of the
            // screen.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
