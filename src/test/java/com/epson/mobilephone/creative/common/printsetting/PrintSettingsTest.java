/*
 * Walks through one full settings session on SettingScr for a chosen printer, then opens a fresh
 * SettingScr to check what was kept. The @Before method describes the printer's media, runs
 * searchAndReadMedia, and stores the printer's name, id and address in PrintSetting, so each test
 * starts from a chosen printer. Choices go through PrinterInfoDetail and PageRangeSetting. Their
 * results are handed back by hand with receiveResult, because Robolectric does not run started
 * screens on its own; pick does this for list rows. Done then writes the values that the test
 * reads back from the preferences.
 */
package com.epson.mobilephone.creative.common.printsetting;

import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Job 2: the user changes paper size, paper type, quality, copies and page range on the print
 * settings of the chosen printer; after Done they are kept and shown again next time.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;

    @Before
    public void chosenPrinter() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Two sizes, two types and three qualities; suffixed keys tie a list to one size or type,
        // and paper_types.15=11 matches the size 15 and type 11 saved after picking L.
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0001",
                "paper_sizes=0,15", "paper_types=0,11", "paper_types.15=11", "qualities=1,2,4",
                "layouts=2", "layouts.11=1,2", "colors=0,1", "ink=BLACK:80");
        StandInPrinters.searchAndReadMedia(printer, "SI0001");
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", "EP-901 Series").putString("PRINTER_ID", "SI0001")
                .putString("PRINTER_IP", "127.0.0.1").commit();
    }

    @Test
    public void changedSettingsAreKept() {
        // Five sheets, so the page range runs 1..5 before any change.
        Intent open = new Intent(app, SettingScr.class).putExtra("SHEETS", 5);
        SettingScr settings = Robolectric.buildActivity(SettingScr.class, open).setup().get();
        assertEquals(label(R.string.EPS_MSID_A4), text(settings, R.id.paper_size_info));
        assertEquals(label(R.string.EPS_MTID_PLAIN), text(settings, R.id.paper_type_info));

        pick(settings, R.id.paper_size_layout, label(R.string.EPS_MSID_L));
        // L goes with photo paper, which this printer takes on L.
        assertEquals(label(R.string.EPS_MTID_PGPHOTO), text(settings, R.id.paper_type_info));
        pick(settings, R.id.quality_layout, label(R.string.EPS_MQID_HIGH));
        assertEquals(label(R.string.EPS_MQID_HIGH), text(settings, R.id.quality_info));

        // Two taps from one give three copies.
        settings.findViewById(R.id.copies_plus_button).performClick();
        settings.findViewById(R.id.copies_plus_button).performClick();
        assertEquals("3", text(settings, R.id.copies));

        settings.findViewById(R.id.page_range_setting_layout).performClick();
        // The tap starts PageRangeSetting for a result, and the test builds that screen from the
        // same intent.
        ShadowActivity.IntentForResult range = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PageRangeSetting.class.getName(), range.intent.getComponent().getClassName());
        PageRangeSetting rangeScr = Robolectric.buildActivity(PageRangeSetting.class, range.intent).setup().get();
        assertEquals("5", text(rangeScr, R.id.end_page_value));
        // Start goes from 1 to 2 and end from 5 to 4, giving 2..4.
        rangeScr.findViewById(R.id.start_page_plus_button).performClick();
        rangeScr.findViewById(R.id.end_page_minus_button).performClick();
        shadowOf(rangeScr).clickMenuItem(R.id.menuSettingsDone);
        // No data intent comes back, yet the settings screen shows 2..4.
        shadowOf(settings).receiveResult(range.intent, shadowOf(rangeScr).getResultCode(), null);
        assertEquals("2..4", text(settings, R.id.page_range_value));

        shadowOf(settings).clickMenuItem(R.id.menuSettingsDone);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        SharedPreferences saved = app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        // Picking L stored size 15 with the matching type 11, and high quality stored 4.
        assertEquals(15, saved.getInt("PAPER_SIZE", -1));
        assertEquals(11, saved.getInt("PAPER_TYPE", -1));
        assertEquals(4, saved.getInt("QUALITY", -1));
        assertEquals(3, saved.getInt("COPIES", -1));
        assertEquals(2, saved.getInt("START_PAGE", -1));
        assertEquals(4, saved.getInt("END_PAGE", -1));

        // Same intent as the first screen; the values shown come back from the saved preferences.
        SettingScr again = Robolectric.buildActivity(SettingScr.class, open).setup().get();
        // Media loads after create, so quality is waited for before the other rows are read.
        waitFor("media loaded", () -> text(again, R.id.quality_info).equals(label(R.string.EPS_MQID_HIGH)), 5000);
        assertEquals(label(R.string.EPS_MSID_L), text(again, R.id.paper_size_info));
        assertEquals(label(R.string.EPS_MTID_PGPHOTO), text(again, R.id.paper_type_info));
        assertEquals("3", text(again, R.id.copies));
        assertEquals("2..4", text(again, R.id.page_range_value));
    }

    /** Opens the row's choices and picks the one with this label. */
    private void pick(SettingScr settings, int row, String choice) {
        // The row tap starts PrinterInfoDetail for a result.
        settings.findViewById(row).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(settings).getNextStartedActivityForResult();
        PrinterInfoDetail detailScr = Robolectric.buildActivity(PrinterInfoDetail.class, detail.intent).setup().get();
        ListView list = detailScr.findViewById(R.id.printer_info_detail_list);
        int position = -1;
        // Searches the whole list: if the label appears twice, the last position wins; if it is
        // absent, position stays -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (choice.equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        shadowOf(list).performItemClick(position);
        // Hands the detail screen's result code and intent back to the settings screen as its
        // result for the started screen.
        shadowOf(settings).receiveResult(detail.intent, shadowOf(detailScr).getResultCode(),
                shadowOf(detailScr).getResultIntent());
    }

    private String label(int id) {
        return app.getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
