/*
 * Pairs a title string resource id with a raw document resource id, and turns both into text for
 * InfoDisplayActivity when it asks. Only the two ints are kept, so the strings are looked up again
 * against the given Context on every call.
 */
package com.epson.mobilephone.creative.common.support;

import android.content.Context;

import com.epson.mobilephone.common.license.InfoDisplayActivity;
import com.epson.mobilephone.common.license.Util;

import java.io.Serializable;

class LicenseData implements Serializable, InfoDisplayActivity.TitleAndDocument
{
    /* package */LicenseData(final int titleResId, final int documentResId)
    {
        mTitleId = titleResId;
        mDocumentId = documentResId;
    }

    private int mTitleId;
    private int mDocumentId;

    @Override
    public String getTitle(Context context)
    {
        return context.getResources().getString(mTitleId);
    }

    @Override
    public String getDocumentString(Context context)
    {

        return Util.getStringFromRawResource(context, mDocumentId);
    }
}
