/*
 * Reads version facts through PackageManager.getPackageInfo, turning a package that is not
 * installed into "" or 0. It also finds this app's top activity from the app's own task list.
 */
package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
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

    /** This package's revision, "R" and its version code; "" when it can't be read. */
    public static String getSelfRevision(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        // For example, version code 42 gives "R42".
        return info == null ? "" : "R" + info.getLongVersionCode();
    }

    /** This package's version code; 0 when it can't be read. */
    public static int getSelfVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        // getLongVersionCode holds versionCodeMajor in its high 32 bits. The int cast keeps only
        // the low 32 bits, the plain versionCode.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /** The class name of this app's activity on top; "" when there is none. */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks, so another app's activity is never reported.
        // The first task that has a top activity is used.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info != null && info.topActivity != null) {
                return info.topActivity.getClassName();
            }
        }
        return "";
    }
}
