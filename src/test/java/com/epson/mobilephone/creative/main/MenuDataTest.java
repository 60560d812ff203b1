package com.epson.mobilephone.creative.main;

import static com.epson.mobilephone.creative.main.ShellTestSupport.waitForStart;
import static com.epson.mobilephone.creative.main.ShellTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.backend.BackendServerData;
import com.epson.mobilephone.creative.common.backend.StandInServer;
import com.epson.mobilephone.creative.common.maintain.MaintainActivity;
import com.epson.mobilephone.creative.common.view.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 19 (menu data): before a printer is chosen the menu data comes from the back end, and the
 * home menu then offers the functions that the chosen printer has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MenuDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        File folder = tmp.newFolder("server");
        write(folder, "creative/menudata.json", "{\"Capabilities\":["
                + "{\"DeviceIDs\":[\"XP-TEST Series\"],\"FunctionIDs\":[\"Creative-PhotoBook\",\"Creative-Collage\"]},"
                + "{\"DeviceIDs\":[\"DEFAULT\"],\"FunctionIDs\":[\"Creative-Collage\"]}]}");
        server = StandInServer.start(folder).pointAppHere();
        ShellTestSupport.giveFreeSpace();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void menuDataFromTheBackEndDecidesThePrintersFunctions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HomeDashboardActivity.class).putExtra("license_display", true);
        ActivityController<HomeDashboardActivity> controller = Robolectric.buildActivity(HomeDashboardActivity.class, intent).setup();
        HomeDashboardActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // No printer yet: tapping the printer area fetches the menu data, then opens the search.
        home.findViewById(R.id.home_select_printer).performClick();
        waitForStart(MaintainActivity.class);
        assertTrue(new File(app.getFilesDir(), BackendServerData.MENU_DATA_FILE).isFile());

        // A printer of that model is chosen: only its functions stay on the menu.
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", "XP-TEST Series").putString("PRINTER_IP", "127.0.0.1").commit();
        controller.pause().resume();
        ShellTestSupport.idleUntil(() -> tiles(home).size() == 2);
        assertEquals(List.of(home.getString(R.string.FunctionName_Creative_Collage),
                home.getString(R.string.FunctionName_Creative_PhotoBook)), tiles(home));
    }

    @Test
    public void withoutDownloadedMenuDataTheShippedOneIsRead() {
        MenudataAdapter adapter = new MenudataAdapter();
        adapter.setContext(RuntimeEnvironment.getApplication());
        adapter.parseJSONFile();
        // The shipped data lists every function for any model.
        assertEquals(9, adapter.MenuListfordeviceID("EP-UNKNOWN Series", 0, RuntimeEnvironment.getApplication()).size());
        assertFalse(adapter.JSONArrayToString(adapter.generateJSONFile().optJSONArray("Capabilities")).isEmpty());
    }

    @Test
    public void progressClosedBeforeItIsDrawnGoesAwayAndShowsAgain() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity screen = controller.get();
        CustomProgressDialog progress = new CustomProgressDialog();
        // The menu data comes back before the progress shown for its fetch is drawn.
        progress.showProgress(screen.getSupportFragmentManager());
        progress.dismissProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(CustomProgressDialog.class.getName()));

        // The next fetch shows it again, and closing it after its screen is gone does nothing.
        progress.showProgress(screen.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.getDialog().isShowing());
        controller.pause().stop().destroy();
        progress.dismissProgress();
    }

    /** The names on the menu grid's tiles. */
    private static List<String> tiles(HomeDashboardActivity home) {
        List<String> names = new ArrayList<>();
        for (String text : ShellTestSupport.texts(home.findViewById(R.id.menu_list))) {
            names.add(text);
        }
        return names;
    }
}
