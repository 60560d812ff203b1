/*
 * Builds the help-about screen: it inflates the layout, sets a titled action bar and applies
 * window insets to the toolbar and content. It then shows the installed version with the build
 * type and count appended. A fixed registration number appears only when the default locale is
 * simplified Chinese for China.
 */
package com.epson.mobilephone.creative.common.support;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;

import java.util.Locale;

public class SupportAboutActivity extends ActivityIACommon {
    private static final String CHINA_REGISTRATION_NUMBER = "沪ICP备14007641号-18A";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_about);

        setActionBar(R.string.tv_help_about, true);

        // Configure the window insets
        Toolbar mBar = findViewById(R.id.navigation_bar);
        LinearLayout linear_layout = findViewById(R.id.linear_layout);
        setWindowInsets(mBar, linear_layout);

        // Application's version
        TextView ver = findViewById(R.id.version);

        // If the package lookup fails, the version view keeps its layout text and only a stack
        // trace is printed.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;

            // Add the build management version after version's name
            versionName += " (" + getString(R.string.build_type) + getString(R.string.build_count) + ")";

            // For example, version 1.2 with build type R and count 5 reads Version:1.2 (R5).
            ver.setText("Version:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // China Registration-Number:
        TextView number = findViewById(R.id.registration_number);
        // The empty string clears any text the layout gives this view.
        number.setText(isSimplifiedChinese() ? CHINA_REGISTRATION_NUMBER : "");

    }

    /**
     * Language and country must match exactly, while the script is compared ignoring case.
     */
    private boolean isSimplifiedChinese() {

        // Get language tag
        Locale current = Locale.getDefault();
        String language = current.getLanguage();   // Get the language code - "zh"
        String country = current.getCountry();     // Get the country code - "CN"
        String script = current.getScript();       // Get the script - "Hans"

        // Is it simplified Chinese ?
        return language.equals("zh")
                && country.equals("CN")
                && script.equalsIgnoreCase("Hans");
    }
}
