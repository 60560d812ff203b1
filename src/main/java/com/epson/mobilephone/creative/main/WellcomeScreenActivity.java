package com.epson.mobilephone.creative.main;

import android.app.Activity;
import android.os.Bundle;

import com.epson.mobilephone.creative.common.pushnotif.NotificationUtils;

/**
 * The launcher: opens the home dashboard with this intent's extras (those of a tapped push
 * notification, for example) and finishes.
 */
public class WellcomeScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is null for a plain launch, and it is passed on as is.
        NotificationUtils.launchPushNotifActivity(this, HomeDashboardActivity.class, getIntent().getExtras());
        // Finishing here keeps back from the dashboard from returning to this screen.
        finish();
    }
}
