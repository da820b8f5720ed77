/*
 * Reports true only for MEDIA_MOUNTED; read-only mounts, removed cards and other states give
 * false.
 */
package com.chinamobile.ots.util.common;

import android.os.Environment;

/**
 * External storage.
 */
public class SDcardUtil {

    /** Whether external storage is mounted and writable. */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
