/*
 * Formats a byte count with Android's Formatter, using the context's locale for units and digits.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.text.format.Formatter;

/**
 * A byte count as people read it, e.g. "1.50 GB".
 */
public class FileSizeFormatter {

    public static String formatFileSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
