/*
 * Acts as a pass-through screen: if it is the root of its task, it starts HomeDashboardActivity;
 * otherwise it reads the "contents_id" and "url" extras from the launching intent. In both cases
 * it finishes at once.
 */
package com.epson.mobilephone.creative.common.pushnotif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.sd.common.util.EpLog;

public class PushNotifActivity extends Activity {

    private static final String Tag = "PushNotifActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        EpLog.d(Tag, "onCreate()");
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // Launch HomeDashboardActivity when PushNotifActivity is root
        // Else read extras from PushNotification
        if(isTaskRoot()) {
            Intent intent = new Intent(this, HomeDashboardActivity.class);
            startActivity(intent);
        } else {
            // Both default to empty strings when the intent has no extras, but getString returns
            // null for a missing key, so either may still end up null.
            String contentsId = "";
            String urlString = "";
            if(extras != null){
                contentsId = extras.getString("contents_id");
                urlString = extras.getString("url");
            }
            if(urlString != null && !urlString.isEmpty()) {
            }
        }

        // Runs after either branch, so this activity never stays on the back stack.
        finish();
    }
}
