package com.epson.mobilephone.creative.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.mobilephone.creative.common.backend.StandInServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Small helpers of the app shell tests. */
public final class ShellTestSupport {
    /**
     * Static helpers only, never instantiated.
     */
    private ShellTestSupport() {
    }

    /** Gives the app's storage 1 GB of free space (the home screen warns below 200 MB). */
    public static void giveFreeSpace() {
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // With Robolectric's 4096-byte blocks, 262144 free blocks × 4096 = 1 GiB free of 1048576
        // blocks (4 GiB) in total.
        ShadowStatFs.registerStats(files, 1 << 20, 1 << 18, 1 << 18);
    }

    /** For each test, the stand-in server on an empty folder, the app pointed at it. */
    public static ExternalResource emptyServer() {
        return new ExternalResource() {
            // Used outside @Rule, so create and delete are called by hand in before and after.
            private final TemporaryFolder folder = new TemporaryFolder();
            private StandInServer server;

            @Override
            protected void before() throws Throwable {
                folder.create();
                server = StandInServer.start(folder.getRoot()).pointAppHere();
            }

            @Override
            protected void after() {
                // The server is stopped before its folder is deleted, so it never serves from a
                // removed folder.
                server.stop();
                folder.delete();
            }
        };
    }

    static void write(File root, String relative, String text) throws IOException {
        File file = new File(root, relative);
        // Creates parent folders for relative paths such as "creative/menudata.json".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. A timeout is not an error; the caller asserts
        // afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass, so work posted by the last round runs even if the condition held from the
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until an activity of the class is started (by any activity) and
     * returns its intent; started activities of other classes are passed over.
     */
    static Intent waitForStart(Class<?> activityClass) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500; i++) {
            Intent intent;
            // Every recorded start is drained. Unmatched intents are gone for good, so waiting
            // later for a class that was started earlier fails.
            while ((intent = app.getNextStartedActivity()) != null) {
                // Implicit intents have no component and are passed over.
                if (intent.getComponent() != null && activityClass.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Reached after about 5 s (500 × 10 ms) without a matching start.
        throw new AssertionError(activityClass.getSimpleName() + " was not started");
    }

    /** The texts of the visible text views under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
