/*
 * Turns TrafficStats byte counters into non-negative totals since boot, counting Wi-Fi as the
 * device total minus the mobile count.
 */
package com.chinamobile.ots.util.common;

import android.net.TrafficStats;

/**
 * Bytes sent and received since boot, on mobile data and on Wi-Fi (all but mobile).
 */
public class TrafficStatsUtil {

    private static long positive(long value) {
        // TrafficStats returns UNSUPPORTED (-1) for a counter it can't read; clamping turns that
        // into 0.
        return Math.max(0, value);
    }

    public static long getMobileDownFlux() {
        return positive(TrafficStats.getMobileRxBytes());
    }

    public static long getMobileUpFlux() {
        return positive(TrafficStats.getMobileTxBytes());
    }

    public static long getWifiDownFlux() {
        // Example: a total of 900 bytes with 300 on mobile gives 600; an unreadable total, or a
        // mobile count above it, gives 0.
        return positive(positive(TrafficStats.getTotalRxBytes()) - getMobileDownFlux());
    }

    /** Wi-Fi bytes sent. */
    public static long getWifiFlux() {
        return positive(positive(TrafficStats.getTotalTxBytes()) - getMobileUpFlux());
    }
}
