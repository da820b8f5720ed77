/*
 * Sends debug and error lines to the platform log under the caller's tag, and writes a null
 * message as "null".
 */
package com.chinamobile.ots.util.log;

import android.util.Log;

/**
 * The library's log, written to Android's log.
 */
public class OTSLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
