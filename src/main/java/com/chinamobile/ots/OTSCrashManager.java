/*
 * Calls to enable() after the first return at once, because of the static flag and the class lock,
 * so only one handler is installed. It hands each crash on to whatever default handler existed at
 * that first call.
 */
package com.chinamobile.ots;

import android.content.Context;

import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes each uncaught exception to a crash log in the library's log folder
 * (crash-<time>.log), then lets the handler that was there before have it.
 */
public class OTSCrashManager {
    private static boolean enabled = false;

    public static synchronized void enable(Context context) {
        if (enabled) {
            return;
        }
        enabled = true;
        // This is read before the new handler replaces it. It is null when no default handler was
        // set, and then the crash is only logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            // Each crash gets its own file, named from the current time as formatted by format4.
            // The file holds the failing thread's name on the first line and then the full stack
            // trace.
            FileUtils.WriteFile(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR),
                    "crash-" + DateFormater.format4(System.currentTimeMillis()) + ".log",
                    thread.getName() + "\n" + trace, false);
            // The previous handler runs only after the log is written, so the trace is on disk
            // even if that handler ends the process.
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
