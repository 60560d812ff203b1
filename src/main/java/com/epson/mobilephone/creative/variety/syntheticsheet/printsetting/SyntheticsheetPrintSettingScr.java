/*
 * Adapts the shared print settings screen for synthetic sheet printing. initLayout hides the
 * sections this mode does not offer, and launchPrinterActivityResult takes the printer picker's
 * result. On an OK result it copies the chosen printer's name, id, IP, serial number and common
 * device name into the inherited fields, shows the name, sets a preference that asks for a new
 * printer search, and posts message 2 to the inherited handler.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet.printsetting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.CommonDataKinds;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.sd.common.util.EpPref;

public class SyntheticsheetPrintSettingScr extends SettingScr {
    @Override
    protected void initLayout() {
        // Passing View.GONE rather than INVISIBLE asks for each section to take no space, so the
        // remaining settings close up.
        setVisibilityLayout(R.id.papersize_area_layout, View.GONE);
        setVisibilityLayout(R.id.color_area_layout, View.GONE);
        setVisibilityLayout(R.id.printdate_area_layout, View.GONE);
        setVisibilityLayout(R.id.density_area_layout, View.GONE);
        setVisibilityLayout(R.id.copies_page_range_setting_layout, View.GONE);
        setVisibilityLayout(R.id.color_adjust_layout, View.GONE);
        setVisibilityLayout(R.id.duplex_view_layout, View.GONE);
        setVisibilityLayout(R.id.photoe_ehance_layout, View.GONE);
    }


    @Override
    protected void launchPrinterActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // Any other result code leaves the current printer fields and the displayed name as they
        // were.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Take over the printer chosen on the printer selection screen
            printer = (CommonDataKinds.MyPrinter) data.getExtras().getParcelable("myprinter");
            // The label is updated straight away so the screen shows the newly chosen printer.
            printerName = printer.getName();
            printerNameInfo.setText(printerName);
            printerId = printer.getId();
            printerIp = printer.getIp();
            printerSerial = printer.getSerialNo();
            printerCommonDeviceName = printer.getCommonDeviceName();

            // Request a new printer search
            EpPref.savePref(getApplicationContext(), "PrintSetting", "RE_SEARCH", true);
            
            // The message is sent after the printer fields and the RE_SEARCH flag are set, so they
            // already hold the new values when the handler runs.
            mHandler.sendEmptyMessage(2);
            // Page range cannot be changed when the print area is disabled
            if(disablePrintArea) {
                ((LinearLayout)findViewById(R.id.page_range_setting_layout)).setClickable(false);
                ((ImageView)findViewById(R.id.page_range_next_screen_imv)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.page_range_value)).setVisibility(View.GONE);
            }
        }
    }

}
