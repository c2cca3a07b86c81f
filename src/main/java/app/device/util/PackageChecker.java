/*
 * Reports whether a package is installed by asking PackageManager for its info; a null name or any
 * lookup exception counts as not installed.
 */
package app.device.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageChecker {
    public static boolean isPackageInstalled(Context context,
                                             String pkgName) {
        if (pkgName == null) {
            return false;
        }
        PackageInfo pkgInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            pkgInfo = pm.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
        }
        return pkgInfo != null;
    }
}
