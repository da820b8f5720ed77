/*
 * Gathers device facts from Build, ActivityManager, TelephonyManager, WifiManager and files under
 * /proc and /sys. String getters pass through orNA or firstLine, so an empty, missing or
 * unreadable value becomes "N/A". Lookups that need a permission catch the exception the platform
 * throws. Memory values are plain byte counts.
 */
package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Facts of the device: memory in bytes, versions, CPU, screen, identities. What can't be read
 * is "N/A".
 */
public class DeviceInfoUtil {

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getAvailRAMMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** The total memory, from /proc/meminfo; 0 when it can't be read. */
    public static long getTotalRAMMemory() {
        String line = firstLine("/proc/meminfo");
        try {
            // The first line reads like "MemTotal: 3891236 kB". Stripping the non-digits leaves
            // 3891236, and multiplying by 1024 gives bytes. When firstLine gave "N/A", no digits
            // remain and parseLong fails, so the result is 0.
            return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The memory in use: total less available. */
    public static long getOccupyRAMMemory(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // totalMem comes from ActivityManager, not /proc/meminfo, so this can disagree with
        // getTotalRAMMemory. Math.max keeps the result from going negative.
        return Math.max(0, info.totalMem - info.availMem);
    }

    private static String firstLine(String path) {
        try {
            // Any read error, including an empty file whose first line does not exist, gives
            // "N/A".
            return Files.readAllLines(Paths.get(path)).get(0).trim();
        } catch (IOException | RuntimeException e) {
            return "N/A";
        }
    }

    private static String orNA(String value) {
        return value == null || value.isEmpty() ? "N/A" : value;
    }

    /** Whether the device is rooted: an su binary is there. */
    public static boolean checkRoot() {
        // Only these four fixed paths are checked, so an su binary elsewhere is not found.
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceModel() {
        return orNA(Build.MODEL);
    }

    public static String getManufacturer() {
        return orNA(Build.MANUFACTURER);
    }

    public static String getOSVersionName() {
        return orNA(Build.VERSION.RELEASE);
    }

    public static String getBaseVersion() {
        return orNA(Build.getRadioVersion());
    }

    public static String getKernelVersion() {
        return orNA(System.getProperty("os.version"));
    }

    public static String getInternalVersion() {
        return orNA(Build.DISPLAY);
    }

    public static String getCpuName() {
        return orNA(Build.HARDWARE);
    }

    /** The CPU's current frequency in kHz. */
    public static String getCurCpuFreq() {
        // Only cpu0 is read, and its value is returned as the kernel writes it, in kHz.
        return firstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
    }

    /** The screen, width x height in pixels. */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getIMEI(Context context) {
        try {
            // getImei throws SecurityException when the app lacks the phone permission it needs;
            // the exception is caught and "N/A" is returned.
            return orNA(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei());
        } catch (RuntimeException e) {
            return "N/A";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orNA(wm.getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return "N/A";
        }
    }
}
