package com.chinamobile.ots.util.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The version of an installed package, from the package manager.
 */
public class ComponentUtil {

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version name of a package; "" when it is not installed. */
    public static String getAPPVersionName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getSelfVersionName(Context context) {
        return getAPPVersionName(context, context.getPackageName());
    }

    /** This package's version code; "" when it can't be read. */
    public static String getSelfRevision(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }
}
