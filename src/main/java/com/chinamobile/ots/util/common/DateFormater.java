/*
 * Formats epoch milliseconds with fixed patterns in the device's default time zone.
 */
package com.chinamobile.ots.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the library writes them: in file names (format4), as a day (format5) and for people
 * (format7, format11).
 */
public class DateFormater {

    private static String format(String pattern, long ms) {
        // A new SimpleDateFormat is made per call, because its instances must not be shared
        // between threads. Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** e.g. 20261215223012, safe in a file name. */
    public static String format4(long ms) {
        return format("yyyyMMddHHmmss", ms);
    }

    /** The day, e.g. 20261215. */
    public static String format5(long ms) {
        return format("yyyyMMdd", ms);
    }

    /** e.g. 2026-12-15 22:30:12. */
    public static String format7(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    /** e.g. 2026-12-15 22:30. */
    public static String format11(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }
}
