/*
 * Implements the survey consent hooks for the shared license library. It reports whether the user
 * answered and under which statement version, stores new answers through ApplicationRecord, and
 * turns Firebase analytics collection and the GaTrackerData ID on or off to match.
 * stopLoggerIfNotAgreed applies the stored answer at other times.
 */
package com.epson.mobilephone.creative.logger;

import android.content.Context;

import com.epson.mobilephone.common.license.UserSurveyInfo;
import com.epson.mobilephone.common.license.Util;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;

public class MyUserSurveyInfo implements UserSurveyInfo {
    /**
     * Statement version written with every answer. getResponseStatus uses it to tell old answers
     * from current ones.
     */
    private final static int STATEMENT_CHANGE_VERSION_CODE = 50100;

    private final ApplicationRecord mApplicationRecord;

    public MyUserSurveyInfo() {
        mApplicationRecord = ApplicationRecord.getInstance();
    }
    /**
     * 0 means never answered, 1 means answered before version 50100, and 2 means answered at or
     * after it. setUserSurveyAgreement always records 50100, so any new answer gives 2.
     */
    @Override
    public int getResponseStatus(Context context) {
        int status;
        int versionCode = mApplicationRecord.getUserServeryCheckVersion(context);
        if(versionCode==0) {
            status = 0;
        } else {
            if(versionCode < STATEMENT_CHANGE_VERSION_CODE) {
                status = 1;
            } else {
                status = 2;
            }
        }
        return status;
    }

    @Override
    public void setUserSurveyAgreement(Context context, boolean agreement) {
        // Saves the answer first, then sets analytics and the tracker ID to match it.
        mApplicationRecord.setUserServeryAnswer(context, STATEMENT_CHANGE_VERSION_CODE, agreement);
        EpApp.getFirebase().setAnalyticsCollectionEnabled(agreement);
        GaTrackerData.setUUID(agreement);
    }

    @Override
    public String getUserSurveyInvitationText(Context context) {
        return Util.getStringFromRawResource(context, R.raw.user_survey);
    }


    @Override
    public String getButtonString(Context context, int button) {
        return null;
    }


    public boolean getUserSurveyValue(Context context) {
        return mApplicationRecord.getUserSurveyValue(context);
    }

    /**
     * The stored value defaults to false, so collection is also turned off when the user has not
     * answered yet. This method never enables anything.
     */
    public static void stopLoggerIfNotAgreed(Context context) {
        if(!(ApplicationRecord.getInstance().getUserSurveyValue(context))) {
            EpApp.getFirebase().setAnalyticsCollectionEnabled(false);
            GaTrackerData.setUUID(false);
        }
    }

}
