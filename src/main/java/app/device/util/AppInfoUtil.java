/*
 * Reads facts about installed packages through PackageManager: a package's version code, and this
 * app's own version name and label. Lookup failures are swallowed, so the version getters fall
 * back to -1 and an empty string.
 */
package app.device.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    /**
     * Works for any installed package name; -1 means the package was not found or the lookup
     * threw.
     */
    public static int getVersionCode(Context context, String pkgName) {
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getAppName(Context context) {
        ApplicationInfo ai = null;
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {
        }
        // If the lookup threw, ai is null here.
        return pm.getApplicationLabel(ai).toString();
    }
}
