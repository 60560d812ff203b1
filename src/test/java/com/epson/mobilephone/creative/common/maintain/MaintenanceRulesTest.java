/*
 * Opens the maintenance screen against a printer described with StandInPrinters and checks what
 * the printer's reported state permits. Each test describes one printer in a temporary folder and
 * makes it the only reachable one with useOnly. It then opens MaintainActivity through open with a
 * printer id and waits for the screen to show the result of its asynchronous status reads. The id
 * passed to open decides whether the screen finds that printer at all.
 */
package com.epson.mobilephone.creative.common.maintain;

import static com.epson.mobilephone.creative.common.StandInPrinters.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.StandInPrinters;
import com.epson.mobilephone.creative.common.printsetting.CommonDataKinds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Rules the maintenance screen rests on: what the printer's state allows and how it is shown. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the activity with a MyPrinter extra under "myprinter". The id goes in twice and the
     * address is loopback, so which printer answers depends on the id matching a prepared folder.
     */
    private MaintainActivity open(String id) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MaintainActivity.class).putExtra("myprinter",
                new CommonDataKinds.MyPrinter("EP-901 Series", "127.0.0.1", id, id, "EP-901 Series", false));
        return Robolectric.buildActivity(MaintainActivity.class, intent).setup().get();
    }

    @Test
    public void headCleaningIsRefusedWhenACartridgeIsLow() throws Exception {
        // Yellow at 5, against black at 80, is the low cartridge that gets cleaning refused.
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0010",
                "ink=BLACK:80,YELLOW:5");
        StandInPrinters.useOnly(printer);
        MaintainActivity maintain = open("SI0010");
        View headClean = maintain.findViewById(R.id.head_clean);
        // The click only means something once the status read has enabled the button, hence the
        // wait.
        waitFor("maintenance enabled", headClean::isEnabled, 10000);
        headClean.performClick();
        // Confirms the cleaning prompt; the refusal comes after this, as a second dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Context app = RuntimeEnvironment.getApplication();
        waitFor("refusal shown", () -> {
            // Each round rereads the latest dialog, since the refusal replaces the confirmation as
            // the latest one.
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The message box shows its text in a view of its own.
            return latest != null && shadowOf(latest).getView() instanceof TextView
                    && app.getString(R.string.EPS_PRNERR_DISABEL_CLEANING_MSG)
                    .equals(((TextView) shadowOf(latest).getView()).getText().toString());
        }, 5000);
    }

    @Test
    public void emptyCartridgeIsShownAsInkOut() throws Exception {
        // Cyan at 0 is the empty cartridge; black at 70 is not.
        File printer = StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0011",
                "ink=BLACK:70,CYAN:0");
        StandInPrinters.useOnly(printer);
        MaintainActivity maintain = open("SI0011");
        Context app = RuntimeEnvironment.getApplication();
        LinearLayout inks = maintain.findViewById(R.id.ink_view_ln);
        // The status title and both ink rows must be in place before the row checks below.
        waitFor("ink out shown", () -> ((TextView) maintain.findViewById(R.id.printer_status)).getText().toString()
                .equals(app.getString(R.string.EPS_PRNERR_INKOUT_TITLE)) && inks.getChildCount() == 2, 10000);
        // Rows follow the ink list, so row 1 is cyan and shows the error mark, while black's mark
        // in row 0 stays hidden.
        assertEquals(View.VISIBLE, inks.getChildAt(1).findViewById(R.id.ink_error).getVisibility());
        assertEquals(View.GONE, inks.getChildAt(0).findViewById(R.id.ink_error).getVisibility());
    }

    @Test
    public void printerThatDoesNotAnswerIsACommunicationError() throws Exception {
        // The only reachable printer answers to SI0012.
        StandInPrinters.useOnly(StandInPrinters.printer(tmp.getRoot(), "printer", "name=EP-901 Series", "id=SI0012"));
        // Opening with OTHER1 leaves no printer with that id, so no status arrives.
        MaintainActivity maintain = open("OTHER1");
        Context app = RuntimeEnvironment.getApplication();
        waitFor("error shown", () -> ((TextView) maintain.findViewById(R.id.printer_status)).getText().toString()
                .equals(app.getString(R.string.EPS_PRNERR_COMM_TITLE1)), 10000);
        // The button exists but stays disabled when the printer cannot be reached.
        assertNotNull(maintain.findViewById(R.id.head_clean));
        assertEquals(false, maintain.findViewById(R.id.head_clean).isEnabled());
    }
}
