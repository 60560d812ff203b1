/*
 * Checks that every function tile on the home dashboard's menu grid starts its own activity. The
 * one test starts HomeDashboardActivity with the "license_display" extra. It then walks a table of
 * label resources and activity classes: it finds the tile showing that label, clicks it and waits
 * through ShellTestSupport.waitForStart for that class to be started. The private tile helper
 * searches the view tree depth first and climbs from the matching TextView to the nearest
 * clickable ancestor. Between tiles the controller pauses and resumes the home screen so the next
 * tap is taken.
 */
package com.epson.mobilephone.creative.main;

import static com.epson.mobilephone.creative.main.ShellTestSupport.waitForStart;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.coloringbookprint.print.ColoringBookPrintActivityViewImageSelect;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleCollageActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDesignPaperActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDiscLabelActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdCardActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdPhotoActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RolePhotoBookActivity;
import com.epson.mobilephone.creative.variety.personalstationeryprint.main.PersonalStationeryPrintHome;
import com.epson.mobilephone.creative.variety.syntheticsheet.ActivityMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 1: each tile of the home menu opens its function.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FunctionMenuTest {

    /**
     * Each test gets a StandInServer on a fresh empty temporary folder with the app pointed at it;
     * the rule stops the server and deletes the folder afterwards.
     */
    @Rule
    public ExternalResource server = ShellTestSupport.emptyServer();

    @Before
    public void freeSpace() {
        // Registers storage stats for the app's external files folder, so the home screen's
        // free-space check finds room before the menu is used.
        ShellTestSupport.giveFreeSpace();
    }

    @Test
    public void menuItemsOpenTheirFunctions() throws Exception {
        // Started as after the licence check (the way the share entry starts it).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeDashboardActivity.class)
                .putExtra("license_display", true);
        // setup() drives the activity through create, start and resume, and the idle below runs
        // the tasks posted during that start-up.
        ActivityController<HomeDashboardActivity> controller = Robolectric.buildActivity(HomeDashboardActivity.class, intent).setup();
        HomeDashboardActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Each row pairs a tile's label resource with the activity class its tap must start; the
        // tiles are tapped in row order, not in grid order.
        Object[][] tiles = {
                {R.string.FunctionName_Creative_Collage, RoleCollageActivity.class},
                {R.string.FunctionName_Creative_DesignPaper, RoleDesignPaperActivity.class},
                {R.string.FunctionName_Creative_IdPhoto, RoleIdPhotoActivity.class},
                {R.string.FunctionName_Creative_DiscLabel, RoleDiscLabelActivity.class},
                {R.string.FunctionName_Creative_IDCard, RoleIdCardActivity.class},
                {R.string.FunctionName_Creative_Coloring, ColoringBookPrintActivityViewImageSelect.class},
                {R.string.FunctionName_Creative_Letter, PersonalStationeryPrintHome.class},
                {R.string.FunctionName_Creative_PhotoBook, RolePhotoBookActivity.class},
                {R.string.FunctionName_Creative_SyntheticSheet, ActivityMain.class},
        };
        for (Object[] tile : tiles) {
            // The label is resolved through the activity, so it is compared with the text the grid
            // actually shows.
            String name = home.getString((Integer) tile[0]);
            // The grid may be filled by work that posts back from other threads, so the looper is
            // run until the tile appears. idleUntil does not fail on timeout, so the assertNotNull
            // below reports a missing tile, with its label as the message.
            ShellTestSupport.idleUntil(() -> tile(home.findViewById(R.id.menu_list), name) != null);
            View cell = tile(home.findViewById(R.id.menu_list), name);
            assertNotNull(name, cell);
            cell.performClick();
            // Drains the queue of started intents, skipping other classes, and throws an
            // AssertionError naming the class if none arrives within 500 rounds.
            waitForStart((Class<?>) tile[1]);
            // Back on the home screen: the menu takes taps again.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The clickable cell of the grid whose text is the name. */
    private static View tile(View view, String name) {
        // contentEquals compares by characters, so a styled CharSequence still matches the plain
        // label.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            View cell = view;
            // Climbs from the label to the nearest view with a click listener; the label itself is
            // returned if it has one.
            while (cell != null && !cell.hasOnClickListeners()) {
                cell = (View) cell.getParent();
            }
            return cell;
        }
        // The search is depth first in child order, so the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when no visible or hidden TextView under this view shows the name.
        return null;
    }
}
