package net.jallanor.anysupport.addoption;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApplicationManager {

    /**
     * The app's label, or the package name itself when the package is not installed (e.g. just
     * removed).
     */
    public static String getAppNameByPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appi = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(appi).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
