/*
 * Keeps the app's license and user-survey answers in a private SharedPreferences file, and reads
 * one flag that older app versions left in the default preferences. getInstance creates one shared
 * instance on first use. It holds no state of its own: every getter reads storage, and every
 * setter writes through apply, which commits in the background. Missing values read back as 0 or
 * false, and callers treat that as nothing recorded.
 */
package com.epson.mobilephone.creative.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

public class ApplicationRecord implements Serializable {

    private static final String PREFERENCE_NAME = "application record";
    private static final String PREFS_KEY_LICENSE_AGREEMENT_VERSION = "license_agreement_version";
    private static final String PREFS_KEY_USER_SURVEY_CHECK_VERSION = "user_survey_check_version";
    private static final String PREFS_KEY_USER_SURVEY_VALUE = "user_survey_value";

    private static final String OLD_VERSION_LICENSESCREENSHOWNPREF = "licenseScreenShown";


    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ApplicationRecord sApplicationRecord;
    public static ApplicationRecord getInstance() {
        if(sApplicationRecord == null) {
            sApplicationRecord = new ApplicationRecord();
        }
        return sApplicationRecord;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ApplicationRecord() {
    }

    public int getLicenseAgreementVersion(Context context) {
        return getSharedPreferences(context).getInt(PREFS_KEY_LICENSE_AGREEMENT_VERSION, 0);
    }

    public void setLicenseAgreementVersion(Context context, int version) {
        getSharedPreferences(context).edit()
                .putInt(PREFS_KEY_LICENSE_AGREEMENT_VERSION, version)
                .apply();
    }
    public int getUserServeryCheckVersion(Context context) {
        return getSharedPreferences(context).getInt(PREFS_KEY_USER_SURVEY_CHECK_VERSION, 0);
    }

    /**
     * Writes the survey version and the answer in one edit, so they are stored together.
     */
    public void setUserServeryAnswer(Context context, int version, boolean answer) {
        getSharedPreferences(context).edit()
                .putInt(PREFS_KEY_USER_SURVEY_CHECK_VERSION, version)
                .putBoolean(PREFS_KEY_USER_SURVEY_VALUE, answer)
                .apply();
    }

    public boolean getUserSurveyValue(Context context) {
        return getSharedPreferences(context).getBoolean(PREFS_KEY_USER_SURVEY_VALUE, false);
    }

    /**
     * Reads the license-shown flag from the default preferences, not from PREFERENCE_NAME, so it
     * reflects only what older versions wrote there.
     */
    @SuppressWarnings("deprecation")
    public boolean getLicenseScreenShown(Context context) {
        // 旧バージョンのSharedPreferenceを読出す
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean(OLD_VERSION_LICENSESCREENSHOWNPREF, false);
    }

    /**
     * Opens the named file on each call instead of caching it.
     */
    SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
