// Stands in for the cn.finalteam toolsfinal library's ManifestUtils.
package cn.finalteam.toolsfinal;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
            return "";
        }
    }
}
