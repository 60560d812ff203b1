/*
 * Shows the shared license information screen and builds the Intent that opens it. Phones are
 * locked to portrait, while tablets follow the device orientation.
 */
package com.epson.mobilephone.creative.logger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.epson.mobilephone.common.license.InfoDisplayActivity;
import com.epson.mobilephone.common.license.LicenseInfo;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;

public class CreativeInfoDisplayActivity extends InfoDisplayActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is set after super.onCreate. Tablets get unspecified, so they rotate freely.
        if(EPCommonUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Puts the license info and the document type into extras under fixed keys. Callers start the
     * activity with the returned Intent.
     */
    public static Intent getStartIntent(Context context, LicenseInfo licenseInfo, int documentType) {
        Intent intent = new Intent(context, CreativeInfoDisplayActivity.class);
        intent.putExtra("license_info", licenseInfo);
        intent.putExtra("document_type", documentType);
        return intent;
    }
}
