package com.epson.mobilephone.common.license;

import android.content.Context;

import java.io.Serializable;

/**
 * What the licence screens need to know from the app: which documents it has, which versions of
 * them the user agreed to, and where that agreement is recorded. It travels in intents, so it is
 * Serializable.
 */
public interface LicenseInfo extends Serializable {

    /** End user licence agreement. */
    int DOCUMENT_EULA = 1;
    /** Privacy statement. */
    int DOCUMENT_PRIVACY_STATEMENT = 2;
    /** Open source software licences. */
    int DOCUMENT_OSS_LICENSE = 3;

    /** Agreement state: never shown (fresh install). */
    int AGREEMENT_NONE = -1;
    /** Agreement state: both documents agreed in their latest versions. */
    int AGREEMENT_CURRENT = 3;

    /**
     * State of the user's agreement: {@link #AGREEMENT_NONE}, 0 (nothing current), 1 (licence
     * old, privacy statement current), 2 (licence current, privacy statement old) or
     * {@link #AGREEMENT_CURRENT}.
     */
    int getLicenseAgreement(Context context);

    /**
     * Tells the versions of the documents that the user is asked to agree to now.
     */
    void setLatestLicencesVersion(Context context, int privacyStatementVersionCode, int eulaVersionCode);

    /**
     * Records that the user agreed to the latest documents.
     */
    void setLicenceAgreement(Context context);

    /**
     * The document: an address (http or https) to show, or its text.
     */
    String getDocumentString(Context context, int document);

    /**
     * LicenseTopActivity uses this as the title of the agreement screen.
     */
    String getApplicationName(Context context);
}
