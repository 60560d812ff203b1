/*
 * Shows a list of information items and opens the matching screen or dialog when one is tapped.
 * Each entry in ITEMS is a string id that serves both as a row title and as the key that open
 * compares to decide what to start. Adding an item takes an id in ITEMS and a branch in open.
 */
package com.epson.mobilephone.creative.common.support;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.common.guide.NoticeGuideActivity;
import com.epson.mobilephone.common.license.InfoDisplayActivity;
import com.epson.mobilephone.common.license.LicenseInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.download.DeleteDownloadContentsActivity;
import com.epson.mobilephone.creative.common.util.InformationGuide;
import com.epson.mobilephone.creative.logger.CreativeInfoDisplayActivity;
import com.epson.mobilephone.creative.logger.MyLicenseInfo;
import com.epson.mobilephone.creative.logger.MyUserSurveyInfo;

/**
 * The home screen's information menu: about the app (version), the licence agreement, the
 * privacy statement, the open source licences, the usage data question, the guide, and the
 * deletion of downloaded contents.
 */
public class SupportActivity extends ActivityIACommon {

    /**
     * The order here is the order of the rows. A tapped position maps back to its item through
     * this array.
     */
    private static final int[] ITEMS = {
            R.string.tv_help_about,
            R.string.license_eula_title,
            R.string.license_privacy_statement_title,
            R.string.license_oss_title,
            R.string.license_user_survey_title,
            R.string.support_guide,
            R.string.delete_contents_title,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        setActionBar(R.string.support_title, true);
        ListView list = findViewById(R.id.support_list);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), list);

        // titles[i] is the text of ITEMS[i], so the click position indexes ITEMS directly and
        // gives the id of the tapped row.
        String[] titles = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            titles[i] = getString(ITEMS[i]);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> open(ITEMS[position]));
    }

    /**
     * Compares the id against each known item in turn. An id with no branch does nothing.
     */
    private void open(int item) {
        if (item == R.string.tv_help_about) {
            startActivity(new Intent(this, SupportAboutActivity.class));
        } else if (item == R.string.license_eula_title) {
            // The EULA and the privacy statement share one screen and licence source and differ
            // only in the document constant. The open source licences instead show a raw resource
            // through InfoDisplayActivity.
            startActivity(CreativeInfoDisplayActivity.getStartIntent(this, MyLicenseInfo.getInstance(), LicenseInfo.DOCUMENT_EULA));
        } else if (item == R.string.license_privacy_statement_title) {
            startActivity(CreativeInfoDisplayActivity.getStartIntent(this, MyLicenseInfo.getInstance(), LicenseInfo.DOCUMENT_PRIVACY_STATEMENT));
        } else if (item == R.string.license_oss_title) {
            startActivity(InfoDisplayActivity.getStartIntent(this, new LicenseData(R.string.license_oss_title, R.raw.oss_license)));
        } else if (item == R.string.license_user_survey_title) {
            askUserSurvey();
        } else if (item == R.string.support_guide) {
            // The guide opens in manual mode with the page paths and guide version from
            // InformationGuide.
            Intent intent = new Intent(this, NoticeGuideActivity.class);
            intent.putStringArrayListExtra(NoticeGuideActivity.KEY_HTML_PATH, new InformationGuide(this).getHtmlPath());
            intent.putExtra(NoticeGuideActivity.KEY_BOOT_MODE, NoticeGuideActivity.MODE_MANUAL);
            intent.putExtra(NoticeGuideActivity.KEY_GUIDE_VER, InformationGuide.GUIDE_VER);
            startActivity(intent);
        } else if (item == R.string.delete_contents_title) {
            startActivity(new Intent(this, DeleteDownloadContentsActivity.class));
        }
    }

    /**
     * Asks the usage data question again and records the answer.
     */
    private void askUserSurvey() {
        // Both buttons use this one object. Yes records true and No records false, while closing
        // the dialog without a button records nothing.
        final MyUserSurveyInfo survey = new MyUserSurveyInfo();
        new AlertDialog.Builder(this)
                .setTitle(R.string.license_user_survey_title)
                .setMessage(survey.getUserSurveyInvitationText(this))
                .setPositiveButton(R.string.license_user_survey_yes, (dialog, which) -> survey.setUserSurveyAgreement(this, true))
                .setNegativeButton(R.string.license_user_survey_no, (dialog, which) -> survey.setUserSurveyAgreement(this, false))
                .show();
    }
}
