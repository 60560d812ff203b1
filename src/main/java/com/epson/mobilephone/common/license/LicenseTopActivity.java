package com.epson.mobilephone.common.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;

/**
 * The licence agreement asked for before the app is used. It shows the app's licence agreement
 * and privacy statement (each opens in {@link InfoDisplayActivity}) with Agree and Disagree.
 * Agreeing records the agreement through the {@link LicenseInfo}, then asks the user survey
 * question once if it has not been answered, and ends with RESULT_OK. Disagreeing (or Back)
 * ends with RESULT_CANCELED. When the latest documents are already agreed to, the screen ends at
 * once with RESULT_OK after the survey question.
 */
public class LicenseTopActivity extends AppCompatActivity {

    /**
     * This has the same value as InfoDisplayActivity.KEY_LICENSE_INFO but is a separate constant.
     * The two must be changed together only if both screens are meant to share extras.
     */
    private static final String KEY_LICENSE_INFO = "license_info";
    private static final String KEY_USER_SURVEY_INFO = "user_survey_info";
    private static final String KEY_APP_URL = "app_url";

    private LicenseInfo mLicenseInfo;
    private UserSurveyInfo mUserSurveyInfo;

    /**
     * @param appUrl the app's name in the addresses of its documents (kept with the intent)
     */
    public static Intent getStartIntent(Context context, LicenseInfo licenseInfo,
                                        UserSurveyInfo userSurveyInfo, String appUrl) {
        Intent intent = new Intent(context, LicenseTopActivity.class);
        intent.putExtra(KEY_LICENSE_INFO, licenseInfo);
        intent.putExtra(KEY_USER_SURVEY_INFO, userSurveyInfo);
        intent.putExtra(KEY_APP_URL, appUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null. An extra of another type throws ClassCastException here.
        mLicenseInfo = (LicenseInfo) getIntent().getSerializableExtra(KEY_LICENSE_INFO);
        mUserSurveyInfo = (UserSurveyInfo) getIntent().getSerializableExtra(KEY_USER_SURVEY_INFO);
        // Without a LicenseInfo nothing can be asked or recorded, so this counts as disagreement.
        if (mLicenseInfo == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // This must come before getLicenseAgreement, because "current" in that result means agreed
        // to the versions given here.
        mLicenseInfo.setLatestLicencesVersion(this,
                getResources().getInteger(R.integer.license_privacy_statement_version),
                getResources().getInteger(R.integer.license_eula_version));

        int agreement = mLicenseInfo.getLicenseAgreement(this);
        // Already agreed: no layout is set, and the screen at most shows the survey dialog before
        // it finishes.
        if (agreement == LicenseInfo.AGREEMENT_CURRENT) {
            askUserSurvey();
            return;
        }

        setContentView(R.layout.license_top);
        setSupportActionBar((Toolbar) findViewById(R.id.navigation_bar));
        setTitle(mLicenseInfo.getApplicationName(this));

        TextView message = findViewById(R.id.license_top_message);
        // States 1 and 2 say which document changed. AGREEMENT_NONE (-1) and 0 get the general
        // message.
        message.setText(messageOf(agreement));

        findViewById(R.id.license_top_eula).setOnClickListener(v ->
                startActivity(documentIntent(LicenseInfo.DOCUMENT_EULA)));
        findViewById(R.id.license_top_privacy_statement).setOnClickListener(v ->
                startActivity(documentIntent(LicenseInfo.DOCUMENT_PRIVACY_STATEMENT)));
        findViewById(R.id.license_top_disagree).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        // The agreement is recorded before the survey question. It stays recorded even if the
        // screen ends before the question is answered.
        findViewById(R.id.license_top_agree).setOnClickListener(v -> {
            mLicenseInfo.setLicenceAgreement(this);
            askUserSurvey();
        });
    }

    /**
     * Only 1 and 2 have their own message. Any other value, including -1, 0 and 3, falls to the
     * general one.
     */
    private static int messageOf(int agreement) {
        switch (agreement) {
            case 1:
                return R.string.license_top_message_eula_updated;
            case 2:
                return R.string.license_top_message_privacy_statement_updated;
            default:
                return R.string.license_top_message;
        }
    }

    private Intent documentIntent(int documentType) {
        Intent intent = new Intent(this, InfoDisplayActivity.class);
        intent.putExtra(InfoDisplayActivity.KEY_LICENSE_INFO, mLicenseInfo);
        intent.putExtra(InfoDisplayActivity.KEY_DOCUMENT_TYPE, documentType);
        return intent;
    }

    /**
     * Asks the user survey question unless the current one is answered, then ends with
     * RESULT_OK.
     */
    private void askUserSurvey() {
        // Without a UserSurveyInfo, or when the current question is already answered, there is no
        // dialog, and agreeing ends straight away with RESULT_OK.
        if (mUserSurveyInfo == null
                || mUserSurveyInfo.getResponseStatus(this) == UserSurveyInfo.RESPONSE_CURRENT) {
            finishAgreed();
            return;
        }
        String yes = mUserSurveyInfo.getButtonString(this, UserSurveyInfo.BUTTON_YES);
        String no = mUserSurveyInfo.getButtonString(this, UserSurveyInfo.BUTTON_NO);
        // Not cancelable: Back and taps outside do not dismiss it, so the screen ends only through
        // Yes or No, and always with RESULT_OK.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.license_user_survey_title)
                .setMessage(mUserSurveyInfo.getUserSurveyInvitationText(this))
                .setPositiveButton(yes != null ? yes : getString(R.string.license_user_survey_yes), (dialog, which) -> {
                    mUserSurveyInfo.setUserSurveyAgreement(this, true);
                    finishAgreed();
                })
                .setNegativeButton(no != null ? no : getString(R.string.license_user_survey_no), (dialog, which) -> {
                    mUserSurveyInfo.setUserSurveyAgreement(this, false);
                    finishAgreed();
                })
                .show();
    }

    private void finishAgreed() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
