/*
 * Exercises the start-up path. The launcher screen hands over to HomeDashboardActivity, which
 * starts LicenseTopActivity on a first start. Agreeing leads to BackendInfoActivity showing the
 * news from a JSON file served by StandInServer; disagreeing makes the home screen finish.
 * Robolectric only records started activities, so each step builds the next activity from the
 * intent that waitForStart returns. It then hands results back with receiveResult, and the tests
 * follow that order.
 */
package com.epson.mobilephone.creative.main;

import static com.epson.mobilephone.creative.main.ShellTestSupport.waitForStart;
import static com.epson.mobilephone.creative.main.ShellTestSupport.texts;
import static com.epson.mobilephone.creative.main.ShellTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.epson.mobilephone.common.license.LicenseTopActivity;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.backend.BackendInfoActivity;
import com.epson.mobilephone.creative.common.backend.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * Job 1 (start) and the licence and news parts of jobs 19 and 20: the launcher opens the home
 * dashboard; the first start asks for the licence agreement; once agreed, the news of the
 * back end (the stand-in server) are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set in startServer and used by stopServer, one server per test.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        File folder = tmp.newFolder("server");
        // One news entry; its title and message are the texts the first test later looks for on
        // the news screen.
        write(folder, "creative/information.json", "{\"informations\":[{\"id\":\"n1\",\"title\":\"New stamps\","
                + "\"message\":\"Twenty new stamps to download.\",\"date\":\"2024-05-01\"}]}");
        // The chained call's result is kept so that stopServer can stop the same server.
        server = StandInServer.start(folder).pointAppHere();
        // Gives the app storage enough free space for the home screen's free-space check.
        ShellTestSupport.giveFreeSpace();
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next test's server serves only its own folder.
        server.stop();
    }

    @Test
    public void firstStartAsksLicenceThenShowsHomeAndNews() throws Exception {
        // Started the way the launcher starts it; the welcome screen finishes itself at once after
        // asking for the home screen.
        Activity welcome = Robolectric.buildActivity(WellcomeScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(welcome.isFinishing());
        // The returned intent is used to build the home screen, so home gets exactly the extras
        // the welcome screen set.
        Intent toHome = waitForStart(HomeDashboardActivity.class);

        // Without the "license_display" extra this counts as a first start, so the home screen
        // asks for the licence screen.
        HomeDashboardActivity home = Robolectric.buildActivity(HomeDashboardActivity.class, toHome).setup().get();
        // First start: the licence agreement.
        Intent licence = waitForStart(LicenseTopActivity.class);

        // The home dashboard: printer area, function menu and the three tabs.
        List<String> homeTexts = texts(home.getWindow().getDecorView());
        // On failure each assertion prints every visible text found. "Create+" and "Saved Data"
        // are literal tab labels, compared as shown in the default locale.
        assertTrue(homeTexts.toString(), homeTexts.contains(home.getString(R.string.str_lbl_title_scan_top_menu)));
        assertTrue(homeTexts.toString(), homeTexts.contains(home.getString(R.string.FunctionName_Creative_Collage)));
        assertTrue(homeTexts.toString(), homeTexts.contains("Create+"));
        assertTrue(homeTexts.toString(), homeTexts.contains("Saved Data"));

        LicenseTopActivity licenceScreen = Robolectric.buildActivity(LicenseTopActivity.class, licence).setup().get();
        assertTrue(texts(licenceScreen.getWindow().getDecorView()).contains(licenceScreen.getString(R.string.license_eula_title)));
        // Agreeing opens a dialog, and its negative button is pressed; the licence still ends with
        // RESULT_OK, as asserted below.
        licenceScreen.findViewById(R.id.license_top_agree).performClick();
        Dialog survey = ShadowDialog.getLatestDialog();
        ((AlertDialog) survey).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click handling that was posted to the main looper before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(licenceScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(licenceScreen).getResultCode());
        // The result is not routed back automatically, so it is delivered by hand with the same
        // intent the home screen started.
        shadowOf(home).receiveResult(licence, Activity.RESULT_OK, null);

        // Agreed: the news of the stand-in server.
        Intent news = waitForStart(BackendInfoActivity.class);
        // Built from the intent the home screen started after the agreement.
        BackendInfoActivity newsScreen = Robolectric.buildActivity(BackendInfoActivity.class, news).setup().get();
        List<String> newsTexts = texts(newsScreen.getWindow().getDecorView());
        // Both the title and the message come from the JSON written in startServer.
        assertTrue(newsTexts.toString(), newsTexts.contains("New stamps"));
        assertTrue(newsTexts.toString(), newsTexts.contains("Twenty new stamps to download."));
    }

    @Test
    public void disagreeingWithTheLicenceClosesTheApp() throws Exception {
        // Started without the extra, so the licence screen is requested here too.
        HomeDashboardActivity home = Robolectric.buildActivity(HomeDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeDashboardActivity.class)).setup().get();
        Intent licence = waitForStart(LicenseTopActivity.class);
        LicenseTopActivity licenceScreen = Robolectric.buildActivity(LicenseTopActivity.class, licence).setup().get();
        // Disagreeing finishes the licence screen with RESULT_CANCELED, and no dialog opens.
        licenceScreen.findViewById(R.id.license_top_disagree).performClick();
        assertTrue(licenceScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(licenceScreen).getResultCode());
        // Passing the cancel back makes the home screen finish, which closes the app.
        shadowOf(home).receiveResult(licence, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }
}
