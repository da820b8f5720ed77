/*
 * Keeps one shared map of installed package names to version names, read from the package manager.
 * init must run before checkInstalledPackage, which reads through the stored context. clear drops
 * that context too, so init must run again before the next check. The check and clear both lock
 * the instance.
 */
package com.chinamobile.ots.util.installedpackage;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The apps installed on the device, by package, with their version names, as last checked.
 */
public class InstalledPackageUtil {
    private static final InstalledPackageUtil instance = new InstalledPackageUtil();

    private Context context;
    private final Map<String, String> installed = new HashMap<String, String>();

    public static InstalledPackageUtil getInstance() {
        return instance;
    }

    public InstalledPackageUtil init(Context context) {
        // Holding the application context, not the one passed in, keeps this static instance from
        // holding on to a screen.
        this.context = context.getApplicationContext();
        return this;
    }

    /** Reads the installed packages anew. */
    public synchronized void checkInstalledPackage() {
        installed.clear();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            installed.put(info.packageName, info.versionName == null ? "" : info.versionName);
        }
    }

    public synchronized void clear() {
        installed.clear();
        context = null;
    }
}
