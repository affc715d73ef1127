/*
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager (a licence service, not
 * rebuilt here). It always refuses: activateLicense activates nothing and answers with the
 * KNOX_LICENSE_STATUS broadcast carrying a non-zero error code, so the app's licence check stays
 * in force and the waiting caller ends on its failure path.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    private static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";

    /**
     * Non-zero: the licence was refused.
     */
    private static final int ERROR_LICENSE_REFUSED = 1;

    private final Context mContext;

    private KnoxEnterpriseLicenseManager(Context context) {
        mContext = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String licenseKey, String packageName) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_LICENSE_REFUSED);
        mContext.sendBroadcast(intent);
    }
}
