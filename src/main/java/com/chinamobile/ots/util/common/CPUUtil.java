/*
 * Measures overall CPU load by reading the aggregate cpu line of /proc/stat twice, 200 ms apart,
 * and dividing the busy time by the total time that passed between the two readings.
 */
package com.chinamobile.ots.util.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * CPU load, from the kernel's counters in /proc/stat.
 */
public class CPUUtil {
    private static final long SAMPLE_MS = 200;

    /** Busy time over total time of the first line of /proc/stat: {busy, total}. */
    private static long[] readTimes() throws IOException {
        String[] fields = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
        long total = 0;
        // Starts at 1 to skip the "cpu" label. Every counter after it, irq and steal included,
        // adds to the total.
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        // idle and iowait are the 4th and 5th counters
        long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
        return new long[] {total - idle, total};
    }

    /** The CPU load over a short sample, e.g. "12%"; "N/A" when the counters can't be read. */
    public static String getCPUPercent() {
        try {
            long[] first = readTimes();
            Thread.sleep(SAMPLE_MS);
            long[] second = readTimes();
            long total = second[1] - first[1];
            // Integer division rounds down: a busy delta of 30 over a total delta of 200 gives
            // "15%". When the total did not move, the result is "0%" rather than a division by
            // zero.
            return total <= 0 ? "0%" : (second[0] - first[0]) * 100 / total + "%";
        } catch (IOException | RuntimeException e) {
            return "N/A";
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
            return "N/A";
        }
    }
}
