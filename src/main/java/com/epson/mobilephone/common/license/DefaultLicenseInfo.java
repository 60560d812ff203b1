package com.epson.mobilephone.common.license;

import android.content.Context;

/**
 * Base of an app's LicenseInfo: knows no document of its own.
 */
public abstract class DefaultLicenseInfo implements LicenseInfo {

    protected DefaultLicenseInfo() {
    }

    /**
     * @return null: the app has no such document
     */
    @Override
    public String getDocumentString(Context context, int document) {
        // A subclass overrides this for each document it has. InfoDisplayActivity shows null as
        // empty text.
        return null;
    }
}
