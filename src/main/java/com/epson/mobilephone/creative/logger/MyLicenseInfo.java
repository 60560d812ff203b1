/*
 * Gives the shared license library the app's documents, its name, and how the stored agreement
 * compares with the current EULA and privacy statement versions. The latest version codes are
 * static fields filled by setLatestLicencesVersion, so it must run before getLicenseAgreement or
 * setLicenceAgreement return meaningful results. The agreement itself is read and written through
 * the ApplicationRecord singleton. One lazily created instance is shared, and readResolve keeps
 * deserialized copies pointing to it.
 */
package com.epson.mobilephone.creative.logger;

import android.content.Context;

import com.epson.mobilephone.common.license.DefaultLicenseInfo;
import com.epson.mobilephone.common.license.Util;
import com.epson.mobilephone.creative.R;

import java.io.ObjectStreamException;

public class MyLicenseInfo extends DefaultLicenseInfo {

    public static final String API_APPLICATION_ID = "creative";
    private static MyLicenseInfo sMyLicenseInfo;
    private static final String END_USER_LICENSE_URL = "https://support.example/appinfo/creative/eula/index.php";
    private static final String PRIVACY_STATEMENT_URL = "https://support.example/appinfo/creative/privacy/PrivacyStatement.php";
    /**
     * Both start at 0 until setLatestLicencesVersion is called, and are shared by all instances.
     */
    private static int LICENSE_VERSION_CODE;
    private static int PRIVACY_STATEMENT_VERSION_CODE;

    private ApplicationRecord mApplicationRecord;

    private MyLicenseInfo() {
        super();
        mApplicationRecord = ApplicationRecord.getInstance();
    }

    public static MyLicenseInfo getInstance() {
        if(sMyLicenseInfo == null) {
            sMyLicenseInfo = new MyLicenseInfo();
        }
        return sMyLicenseInfo;
    }

    /**
     * Returns -1 for a new install. Returns 0 when only the old-version flag is set or the stored
     * version is older than both documents, 1 when only the EULA is newer, 2 when only the privacy
     * statement is newer, and 3 when both are agreed. Example with EULA 20 and privacy 30: stored
     * 25 gives 2, stored 30 gives 3, stored 15 gives 0. With privacy 10 and EULA 20, stored 15
     * gives 1.
     */
    @Override
    public int getLicenseAgreement(Context context) {
        int result = 0;
        final int versionCode = mApplicationRecord.getLicenseAgreementVersion(context);
        if(versionCode == 0) {
            if(mApplicationRecord.getLicenseScreenShown(context)) {
                // 旧バージョンの設定で画面表示済み
                return 0;
            }
            // まだ保存の設定なし、新規インストール
            return -1;
        }
        if(versionCode < LICENSE_VERSION_CODE) {
            //　旧ライセンス同意済み
            if(versionCode >= PRIVACY_STATEMENT_VERSION_CODE) {
                result = 1;
            }
        } else {
            if(versionCode < PRIVACY_STATEMENT_VERSION_CODE) {
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    @Override
    public void setLatestLicencesVersion(Context context, int privacyStatementVersionCode, int EULA_VersionCode) {
        LICENSE_VERSION_CODE = EULA_VersionCode;
        PRIVACY_STATEMENT_VERSION_CODE = privacyStatementVersionCode;
    }

    @Override
    public void setLicenceAgreement(Context context) {
        // Stores the larger of the two codes, so getLicenseAgreement with the same codes then
        // returns 3. If both codes are still 0, 0 is stored and reads back as nothing recorded.
        mApplicationRecord.setLicenseAgreementVersion(
                context, Math.max(LICENSE_VERSION_CODE, PRIVACY_STATEMENT_VERSION_CODE));
    }

    @Override
    public String getDocumentString(Context context, int document) {
        String result = null;
        // 1 and 2 return web addresses, 3 returns the open-source license text from a raw
        // resource, and any other value goes to the base class.
        switch(document) {
            case 1:
                result = END_USER_LICENSE_URL;
                break;
            case 2:
                result = PRIVACY_STATEMENT_URL;
                break;
            case 3:
                result = Util.getStringFromRawResource(context, R.raw.oss_license);
                break;
            default:
                result = super.getDocumentString(context, document);
                break;
        }
        return result;
    }

    @Override
    public String getApplicationName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * True exactly when getLicenseAgreement would return -1, that is, no stored version and no
     * old-version flag.
     */
    public boolean isFirstLaunch(Context context) {
        boolean result = false;
        if(mApplicationRecord.getLicenseAgreementVersion(context) == 0) {
            result = !mApplicationRecord.getLicenseScreenShown(context);
        }
        return result;
    }

    /**
     * Deserialization returns the shared instance instead of a new copy.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }
}
