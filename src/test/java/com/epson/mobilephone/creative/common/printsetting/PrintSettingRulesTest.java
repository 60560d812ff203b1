/*
 * Checks how the print setting screens weigh stored values against what a printer offers. Most
 * tests describe a printer with StandInPrinters and run searchAndReadMedia so its media lists are
 * loaded for the id. They then store the chosen printer in the PrintSetting preferences, open
 * SettingScr or CollagePrintSettingScr, and read the shown labels and row states. The copies and
 * page range tests need no printer and check only the bounds those screens keep. The last test
 * runs the origami printer search over two printers and checks which model is listed.
 */
package com.epson.mobilephone.creative.common.printsetting;

import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintSettingScr;
import com.epson.mobilephone.creative.variety.personalstationeryprint.printsetting.OrigamiSearchPrinterScr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Rules the print settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storedSettingsThePrinterCannotDoFallBackToItsOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two paper sizes, one paper type and two qualities.
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0005",
                "paper_sizes=3,0", "paper_types=0", "qualities=1,2");
        StandInPrinters.searchAndReadMedia(printer, "SI0005");
        // A3 and high quality were kept from another printer.
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", "EP-901 Series").putString("PRINTER_ID", "SI0005")
                .putInt("PAPER_SIZE", 62).putInt("QUALITY", 4).commit();

        SettingScr settings = Robolectric.buildActivity(SettingScr.class).setup().get();
        // Media is read asynchronously, so the size this printer lists is waited for; the stored
        // size and quality are replaced, and here they show as A5 and draft.
        waitFor("media loaded", () -> text(settings, R.id.paper_size_info).equals(app.getString(R.string.EPS_MSID_A5)), 5000);
        assertEquals(app.getString(R.string.EPS_MQID_DRAFT), text(settings, R.id.quality_info));
        // One paper type only: nothing to choose, so the row takes no taps.
        assertFalse(settings.findViewById(R.id.paper_type_layout).isClickable());
        // Two sizes leave a choice, so this row stays tappable.
        assertTrue(settings.findViewById(R.id.paper_size_layout).isClickable());
    }

    @Test
    public void aCollageWhosePaperSizesThePrinterLacksOffersThePrintersOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One paper size and two paper types.
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0006",
                "paper_sizes=0", "paper_types=0,11", "qualities=1,2");
        StandInPrinters.searchAndReadMedia(printer, "SI0006");
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putString("PRINTER_NAME", "EP-901 Series").putString("PRINTER_ID", "SI0006").commit();

        // The collage's layout is made for 2L only; this printer takes A4 only.
        Intent open = new Intent(app, CollagePrintSettingScr.class).putExtra("COLLAGE_MODE", 1)
                .putIntegerArrayListExtra("LAYOUT_PAPER_SIZE_ID_LIST", new ArrayList<>(Arrays.asList(28)));
        // COLLAGE_MODE 1, with a layout list holding one size id that this printer does not list.
        CollagePrintSettingScr settings = Robolectric.buildActivity(CollagePrintSettingScr.class, open).setup().get();
        // The collage falls back to the printer's only size, shown as A4.
        waitFor("media loaded", () -> text(settings, R.id.paper_size_info).equals(app.getString(R.string.EPS_MSID_A4)), 5000);
    }

    @Test
    public void copiesStayBetweenOneAndThirty() {
        Context app = RuntimeEnvironment.getApplication();
        // 29 is one below the upper bound, so the two taps below test the cap.
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit().putInt("COPIES", 29).commit();
        SettingScr settings = Robolectric.buildActivity(SettingScr.class,
                new Intent(app, SettingScr.class).putExtra("SHEETS", 2)).setup().get();
        settings.findViewById(R.id.copies_plus_button).performClick();
        settings.findViewById(R.id.copies_plus_button).performClick();
        // The first tap goes from 29 to 30; the second changes nothing, and reaching 30 disables
        // plus.
        assertEquals("30", text(settings, R.id.copies));
        assertFalse(settings.findViewById(R.id.copies_plus_button).isEnabled());
        settings.findViewById(R.id.copies_minus_button).performClick();
        // One step below the cap enables plus again.
        assertEquals("29", text(settings, R.id.copies));
        assertTrue(settings.findViewById(R.id.copies_plus_button).isEnabled());
    }

    @Test
    public void pageRangeStartNeverPassesEnd() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE).edit()
                .putInt("START_PAGE", 3).putInt("END_PAGE", 9).commit();
        PageRangeSetting range = Robolectric.buildActivity(PageRangeSetting.class,
                new Intent(app, PageRangeSetting.class).putExtra("SHEETS", 4)).setup().get();
        // The stored end is past the last sheet.
        assertEquals("4", text(range, R.id.end_page_value));
        // Start goes from 3 to 4 and meets the end of 4.
        range.findViewById(R.id.start_page_plus_button).performClick();
        assertEquals("4", text(range, R.id.start_page_value));
        // With start equal to end, start cannot rise and end cannot fall, so both buttons are
        // disabled.
        assertFalse(range.findViewById(R.id.start_page_plus_button).isEnabled());
        assertFalse(range.findViewById(R.id.end_page_minus_button).isEnabled());
    }

    @Test
    public void origamiSearchLeavesOutModelsItCannotPrintOn() throws Exception {
        // Two printers in separate folders a and b; the search keeps EP-901 and leaves out PF-70.
        File supported = StandInPrinters.printer(tmp.getRoot(), "a", "name=EP-901 Series");
        File photoOnly = StandInPrinters.printer(tmp.getRoot(), "b", "name=PF-70 Series");
        StandInPrinters.useOnly(supported, photoOnly);
        // The folders and the service binding are set up before the screen is built.
        StandInPrinters.appFolders();
        StandInPrinters.bindEpsonService();
        OrigamiSearchPrinterScr search = Robolectric.buildActivity(OrigamiSearchPrinterScr.class).setup().get();
        ListView list = search.findViewById(R.id.printer_list);
        // Once the search has ended, the status reads str_printer_found with a count of 1.
        waitFor("search ended", () -> text(search, R.id.search_status)
                .equals(search.getString(R.string.str_printer_found, 1)), 10000);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's items are FoundPrinter entries, and the one kept is the EP-901.
        assertEquals("EP-901 Series", ((SearchPrinterScr.FoundPrinter) list.getAdapter().getItem(0)).name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
