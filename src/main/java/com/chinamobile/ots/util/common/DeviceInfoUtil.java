package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory, in bytes.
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

    public static long getTotalRAMMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    /** The memory in use: total less available. */
    public static long getOccupyRAMMemory(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return Math.max(0, info.totalMem - info.availMem);
    }
}
