package com.epson.mobilephone.common.license;

import android.content.Context;

import java.io.Serializable;

/**
 * What the user survey question (consent to send usage data) needs from the app. It travels in
 * intents, so it is Serializable.
 */
public interface UserSurveyInfo extends Serializable {

    /** Answer status: the current question has been answered. */
    int RESPONSE_CURRENT = 2;

    /** Button of the question: agree. */
    int BUTTON_YES = 1;
    /** Button of the question: decline. */
    int BUTTON_NO = 2;

    /**
     * 0: never answered, 1: answered an older question, {@link #RESPONSE_CURRENT}: answered.
     */
    int getResponseStatus(Context context);

    /**
     * This is called with true for Yes and false for No, once per answer, just before the licence
     * screen ends.
     */
    void setUserSurveyAgreement(Context context, boolean agreement);

    /**
     * Shown as the message of the survey dialog, under the title from resources.
     */
    String getUserSurveyInvitationText(Context context);

    /**
     * Label of {@link #BUTTON_YES} or {@link #BUTTON_NO}; null keeps the default label.
     */
    String getButtonString(Context context, int button);
}
