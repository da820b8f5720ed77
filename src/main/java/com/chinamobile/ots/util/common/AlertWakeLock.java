/*
 * Holds one static partial wake lock, shared by all callers, from acquire until release.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a test runs.
 */
public class AlertWakeLock {
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context) {
        // A second acquire while a lock exists does nothing, so one release ends it however many
        // acquires came before. The lock is taken without a timeout.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ots:test");
            wakeLock.acquire();
        }
    }

    public static synchronized void release() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Cleared so that the next acquire makes a fresh lock.
            wakeLock = null;
        }
    }
}
